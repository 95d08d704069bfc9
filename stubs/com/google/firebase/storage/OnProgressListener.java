// Stand-in for OnProgressListener of firebase-storage, which the registries here do not serve.
// Written from the app's anonymous implementations.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {

    void onProgress(ProgressT snapshot);
}
