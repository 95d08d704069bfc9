// Stand-in for com.google.firebase.dynamiclinks.FirebaseDynamicLinks (firebase-dynamic-links 18.0.0).
// The served one needs a FirebaseApp initialised with a Google project config, and resolves links
// through Google Play services. This one builds long links locally and reads an incoming link from
// the "link" query parameter of the intent's data (a long dynamic link); otherwise there is none.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        PendingDynamicLinkData data = null;
        Uri uri = intent != null ? intent.getData() : null;
        if (uri != null && uri.isHierarchical() && uri.getQueryParameter("link") != null) {
            data = new PendingDynamicLinkData(Uri.parse(uri.getQueryParameter("link")));
        }
        return Tasks.forResult(data);
    }
}
