/*
 * Uploads a user's pictures and recorded audio to Firebase Storage, then turns the download URLs
 * into Firestore posts or comments, and keeps likes, shares, follows, mentions, hashtags and
 * priority counters in step across Firestore and the Realtime Database. The constructor's request
 * id (from) decides storage paths, what happens after each upload and where progress, results and
 * failures are reported. The add_comment preferences carry URLs and choices from one step to the
 * next, while the fields num, walkeys and mPhotoUploadProgress build up across recursive
 * uploadNewPhoto calls. A post typically runs uploadNewPhoto, perhaps several times, then
 * uploadNewTalkeyPod, then checkSponsor and addPhotoToDatabase; a comment ends in addingNewComment
 * instead. The like and follow methods commit a write batch first and only then adjust counters
 * through transactions and read-then-write updates, writing Realtime Database entries that are
 * removed again right after.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.yahoo.mashebem.yoyoemojination.LoginActivity;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Assets;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Models.UserAccountSettings;
import com.yahoo.mashebem.yoyoemojination.PhoneLogin;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.RegisterActivity;
import com.yahoo.mashebem.yoyoemojination.SelfeyEmojiActivity;
import com.yahoo.mashebem.yoyoemojination.SettingsActivity;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentWalkeysDBHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.WelcomeActivity;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

public class FirebaseMethods {

    /**
     * Firestore handle used for the users and posts collections and for the daily hashtag
     * collections; batches and transactions below call FirebaseFirestore.getInstance() directly
     * instead.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    public static final String TAG = "fm";
    /**
     * Root of Firebase Storage. Pictures go below photos/users/ and recordings below
     * talkeys/users/, each under a freshly generated key.
     */
    private StorageReference mStorageReference;
    private FirebaseAuth mAuth = FirebaseAuth.getInstance();
    /**
     * Overall progress figure for one chain of uploads. It carries over from the picture uploads
     * into the following audio upload, so each stage adds its share to the same number, and both
     * progress listeners compare new events against it before reporting.
     */
    private double mPhotoUploadProgress = 0;
    /**
     * Realtime Database root, used to mint push keys, write account settings and hold the
     * short-lived notification trigger entries.
     */
    private DatabaseReference myRef;
    /**
     * userID is the signed-in uid read at construction and replaced by registerNewEmail and
     * addNewUser; url holds the first picture's download URL in the from == 3 chain until all five
     * uploads are done.
     */
    private  String userID,url;
    /**
     * Host activity when the context is an Activity. Most callbacks test its class before routing
     * progress and results to it, though a few branches cast it directly.
     */
    private Activity mHostActivity = null;
    private Context mContext;
    /**
     * from is the caller's request id; the values tested below are 0, 1, 3, 6, 10, 22, 23 and 33.
     * num is the index of the picture being uploaded in a multi-picture chain and is advanced by
     * the success callback before the next recursive upload.
     */
    private int from, num = 0;
    /**
     * Download URLs collected over a chain of picture uploads. addPhotoToDatabase saves this list
     * as the post's imgs, the from == 3 chain writes it to a user document, and the position 11
     * chain writes it to a following document.
     */
    private List<String> walkeys = new ArrayList<>();
    /**
     * myUserRef is the users collection and myPostRef the global posts collection; a post is
     * written to both, once here and once under its owner's posts subcollection, with the same id.
     */
    private CollectionReference myUserRef, myPostRef;
    /**
     * Caller callbacks used when the host is not one of the known activities: from 1, 3, 22 and 33
     * get progress and failure through the first two, from 1, 3, 22, 23 and 33 get completion
     * through the done listener.
     */
    private OnLoadingFailedListener mOnLoadingFailedListener;
    private OnLoadingProgressListener mOnLoadingProgressListener;
    private OnLoadingDoneListener mOnLoadingDoneListener;
    /**
     * Hand-off between steps: uploads store img_url, talkey_url, duration and all_videos here, and
     * addingNewComment and addPhotoToDatabase read them back together with comment, mentioned_you,
     * position, talkey_type and poster_id.
     */
    private SharedPreferences addComment;
    /**
     * Follow state for batchedFollow, kept in a field so the commit callback can read it; when a
     * blocked value is passed, the callback overwrites it with that value after the commit.
     */
    private boolean exists;
    /**
     * Raised when an upload fails and from is 1, 3, 22 or 33 (only from 1 for the audio upload).
     */
    public interface OnLoadingFailedListener {
        void onLoadingFailed();
    }
    /**
     * sharedUrl is the picture's download URL for from 22 and 23 and empty after the from 3 and 33
     * jobs and after a comment is saved; press is false only for from == 23.
     */
    public interface OnLoadingDoneListener {
        void onLoadingDone(String sharedUrl, boolean press);
    }
    /**
     * Receives mPhotoUploadProgress, the combined percentage of the chain so far, not the raw
     * percentage of the current file.
     */
    public interface OnLoadingProgressListener {
        void onLoadingProgress(double progress);
    }

    /**
     * Builds the collection references and opens the add_comment preferences before any upload;
     * the uid is read once here and stays null if nobody is signed in.
     */
    public FirebaseMethods(Context context, int userRequestId,
                           OnLoadingProgressListener onLoadingProgressListener,
                           OnLoadingDoneListener onLoadingDoneListener,
                           OnLoadingFailedListener onLoadingFailedListener) {
        FirebaseDatabase mFirebaseDatabase = FirebaseDatabase.getInstance();
        mStorageReference = FirebaseStorage.getInstance().getReference();
        myRef = mFirebaseDatabase.getReference();
        mContext = context;
        mOnLoadingProgressListener = onLoadingProgressListener;
        mOnLoadingDoneListener = onLoadingDoneListener;
        mOnLoadingFailedListener = onLoadingFailedListener;
        // Stored once and never changed, so one instance serves one kind of request for its whole
        // life.
        from = userRequestId;
        myPostRef = db.collection(mContext.getString(R.string.posts));
        myUserRef = db.collection(mContext.getString(R.string.database_user));
        addComment = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
        // Only an Activity context gives a host that the callbacks can route results to; any other
        // context leaves mHostActivity null and only the listeners are used.
        if(mContext instanceof Activity){
            mHostActivity = (Activity) mContext;
        }
        if(mAuth.getCurrentUser()!=null){
            userID = mAuth.getCurrentUser().getUid();
        }
    }

    /**
     * Uploads the recorded audio, stores its download URL and formatted length in add_comment and
     * then finishes the chain: from == 1 saves a comment, and from == 0 saves a comment when a
     * poster_id is stored or otherwise goes through checkSponsor to create a post. isAfterUpload
     * is true when pictures were uploaded first, so the progress listener adds the audio's share
     * to the existing figure instead of replacing it.
     */
    public void uploadNewTalkeyPod(final boolean isAfterUpload) {
        if(mContext instanceof Activity){
            mHostActivity = (Activity) mContext;
        }
        String user_id = null;
        // If nobody is signed in the exception is swallowed and user_id stays null, which string
        // concatenation below turns into the text null inside the storage path.
        try {
            user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        } catch (NullPointerException ignored){}
        // The recording is read from a fixed path under external storage, so the recorder must
        // have written the file there before this call.
        String fi_path = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.slash) +
                mContext.getString(R.string.rec_path);
        // push().getKey() only generates a unique key on the client; nothing is written under
        // database_photos.
        String talkeyId = myRef.child(mContext.getString(R.string.database_photos)).push().getKey();
        final StorageReference finalStorageReference = mStorageReference.child("talkeys/users/" +
                mContext.getString(R.string.slash) + user_id + mContext.getString(R.string.slash)
                + mContext.getString(R.string.talkey) + talkeyId);
        Uri audio_uri = Uri.fromFile(new File(fi_path));
        // The retriever reports the duration as a string of milliseconds; if the file has no
        // duration metadata the string is null and parseInt below throws before the upload starts.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(mContext,audio_uri);
        final String durationStr = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // A failure to release the retriever is only printed and does not stop the upload.
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The millisecond count goes through AudioDuration.timeDifference, and that result is what
        // gets stored under duration for the post or comment.
        final String max = AudioDuration.timeDifference(Integer.parseInt(durationStr));
        // The upload is followed by a second request for the download URL, because later steps
        // store the URL rather than the storage path.
        finalStorageReference.putFile(audio_uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                finalStorageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadAudioUrl) {
                        // apply() updates the in-memory preferences at once, so addingNewComment
                        // and checkSponsor, called right after in the same callback, already read
                        // the new talkey_url and duration.
                        SharedPreferences.Editor edit = addComment.edit();
                        edit.putString(mContext.getString(R.string.talkey_url), downloadAudioUrl.toString());
                        edit.putString(mContext.getString(R.string.duration), max);
                        edit.apply();
                        edit.commit();
                        Log.d(TAG, "onProgress: mentioned straight talkey ");
                        // from == 1 is always a comment; for from == 0 an empty poster_id means a
                        // new post and any stored id means a comment on that post.
                        if (from == 1){

                            addingNewComment();

                        }else if(from == 0){
                            if (addComment.getString(mContext.getString(R.string.poster_id), "").equals("")) {
                                checkSponsor();
                            } else {
                                addingNewComment();
                            }
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failures are reported the same way as successes are routed: the listener for
                // from == 1, the MainActivity host for from == 0; the toast below follows in every
                // case.
                if (from == 1){
                    mOnLoadingFailedListener.onLoadingFailed();
                }else if(from == 0){
                    if(mHostActivity instanceof MainActivity){
                        ((MainActivity)mHostActivity).loadingFailed();
                    }
                }
                Toast.makeText(mContext, mContext.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            // Last raw percentage this listener accepted; a new listener is made for each upload,
            // so it starts at 0 and the first accepted event counts the whole progress so far.
            private double lastProgress = 0;
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Both byte counts are longs, so the division truncates before the value becomes a
                // double: 1,000 of 3,000 bytes gives 33, not 33.33.
                double progress = (100 *  taskSnapshot.getBytesTransferred()) / (taskSnapshot.getTotalByteCount());
                // only report when the upload has moved on by more than 15 percent
                if ((progress-15)>mPhotoUploadProgress){
                    // With no pictures before it the audio owns the whole bar and the raw
                    // percentage is shown as it is.
                    if (!isAfterUpload) {
                        mPhotoUploadProgress = progress;
                    } else if (addComment.getString(mContext.getString(R.string.position), "").equals("11")) {
                        SharedPreferences oAtual = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Activity.MODE_PRIVATE);
                        if (userID.equals(oAtual.getString(mContext.getString(R.string.field_user_id), ""))) {
                            // When the audio follows a single picture for the next_gifey user it
                            // adds thirds; after the five-picture run it adds sixths. A rise of
                            // 60 percent therefore adds 20 points in the first case and 10 in the
                            // second.
                            mPhotoUploadProgress = mPhotoUploadProgress + (progress - lastProgress)/3;
                        } else {
                            mPhotoUploadProgress = mPhotoUploadProgress + (progress - lastProgress)/6;
                        }
                    } else {
                        // After a yoyo's two pictures the audio adds a third of its progress,
                        // after a single picture it adds half. Example: the picture left the
                        // figure at 50; an audio event at 70 percent with lastProgress 0 passes
                        // the gate (70 - 15 > 50) and gives 50 + 70 / 2 = 85.
                        if (addComment.getString(mContext.getString(R.string.talkey_type), "").equals(mContext.getString(R.string.talkey_yoyo))) {
                            mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 3);
                        } else {
                            mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 2);
                        }
                    }
                    // lastProgress moves only when an event passes the gate, so the next accepted
                    // delta also covers the events that were skipped.
                    lastProgress = progress;
                    // Routing matches the failure handler: the progress listener for from == 1,
                    // the MainActivity host for from == 0, nothing for other values.
                    if(from == 1){
                        mOnLoadingProgressListener.onLoadingProgress(mPhotoUploadProgress);
                    }else if(from == 0){
                        if(mHostActivity instanceof MainActivity){
                            ((MainActivity)mHostActivity).setUploadProgress(mPhotoUploadProgress);
                        }
                    }
                }
            }
        });
    }

    /**
     * Uploads one picture and then, depending on from and the add_comment state, reports the URL
     * to the caller, starts the next picture, starts the audio upload or moves on to saving the
     * post. n is the picture's index within a chain, toon holds file paths for the from == 10
     * chain, and talkey_type is either a talkey type or, for from 3 and 33, the id of the user
     * document that receives the URLs.
     */
    public void uploadNewPhoto(Bitmap imgHoldBitmap, final String talkey_type, String[] toon, final int n) {
        // num is taken from the argument on every call and incremented by the success callback
        // before it recurses, so a chain started with n = 0 uploads indexes 0, 1, 2 and so on in
        // order.
        num = n;
        // A signed-in user is needed here; the uid is read from the current user without a check.
        String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Only a key is generated; nothing is written to the Realtime Database.
        String image_id = myRef.child(mContext.getString(R.string.database_photos)).push().getKey();
        Bitmap bitmap;
        final StorageReference storageReference;
        if (imgHoldBitmap != null) {
            // With a bitmap, from 0 and 1 store the file as a photo and every other from value
            // stores it as a profile image.
            if(from == 1||from == 0){
                storageReference = mStorageReference.child("photos/users/" + mContext.getString(R.string.slash) + user_id +
                        mContext.getString(R.string.slash) + mContext.getString(R.string.photo) + image_id);
            }else{
                storageReference = mStorageReference.child("photos/users/" + mContext.getString(R.string.slash) + user_id +
                        mContext.getString(R.string.slash) + mContext.getString(R.string.profile_image) + image_id);
            }
            // A null talkey_type uploads the bitmap unchanged; the yoyo second pass passes
            // talkey_yoyo here so the same bitmap is combined with the stored picture before
            // upload.
            if (talkey_type == null) {
                bitmap = imgHoldBitmap;
            } else {
                CurrentYoyoSqliteHelper db = new CurrentYoyoSqliteHelper(mContext);
                // The CurrentYoyoSqliteHelper list needs at least two entries; index 1 is the
                // picture composited onto imgHoldBitmap.
                Bitmap voice = db.getBitList(mContext).get(1);
                int width = imgHoldBitmap.getWidth();
                bitmap = BitmapUtils.setChallengeBitmap(imgHoldBitmap, voice, width, "", 0, 0, 0, 0, mContext,
                        false, false, addComment.getString(mContext.getString(R.string.position),""));
            }
        } else {
            // Without a bitmap the picture comes from elsewhere: position 11 takes entry num of
            // the walkeys database, from == 10 loads the file toon[num], and any other case loads
            // the file numbered n under toon_paths and stores it under a path built from
            // talkey_type.
            if (addComment.getString(mContext.getString(R.string.position), "").equals("11")) {
                storageReference = mStorageReference.child("photos/users/" + mContext.getString(R.string.slash) + user_id +
                        mContext.getString(R.string.slash) + mContext.getString(R.string.photo) + image_id);
                CurrentWalkeysDBHelper db = new CurrentWalkeysDBHelper(mContext);
                bitmap = db.getBitList(mContext).get(num);
            }else if(from == 10){
                storageReference = mStorageReference.child("photos/users/" + mContext.getString(R.string.slash) + user_id +
                        mContext.getString(R.string.slash) + mContext.getString(R.string.photo) + image_id);
                bitmap = BitmapUtils.getBitmapFromFile(toon[num]);
            } else {
                storageReference = mStorageReference.child("photos/users/" +
                        mContext.getString(R.string.slash) + talkey_type + mContext.getString(R.string.toon_file) + image_id + mContext.getString(R.string.png));
                bitmap = BitmapUtils.getBitmapFromFile(Environment.getExternalStorageDirectory().getPath() +
                        mContext.getString(R.string.toon_paths) + n + mContext.getString(R.string.png));
            }
        }
        // When no bitmap could be obtained the zero-length array is what gets passed to putBytes.
        byte[] bytes = new byte[0];
        if (bitmap != null) {
            bytes = BitmapUtils.bitmapTobytesNoCompress(bitmap);
        }
        // All routing happens inside the download URL callback, because the later steps store
        // URLs, not storage paths.
        storageReference.putBytes(bytes).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                storageReference.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {

                        // One editor collects the values for the branches below; each branch
                        // applies it before starting the next step, so that step already reads
                        // them.
                        final SharedPreferences.Editor edit = addComment.edit();
                        // from 0 and 1 share the post and comment flows; the stored position and
                        // talkey_type choose between the walkey, plain picture and yoyo variants.
                        if(from == 1 || from ==0){
                            // position 11: if the next_gifey user is the signed-in user, one
                            // picture becomes all_videos and the audio follows; otherwise five
                            // pictures are uploaded one after another and their URLs saved on the
                            // following document for that user before the audio.
                            if (addComment.getString(mContext.getString(R.string.position), "").equals("11")) {
                                Log.d(TAG, "onSuccess: uploaded 11");
                                final SharedPreferences oAtual = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Activity.MODE_PRIVATE);
                                if (userID.equals(oAtual.getString(mContext.getString(R.string.field_user_id), ""))) {
                                    edit.putString(mContext.getString(R.string.all_videos), downloadUrl.toString());
                                    edit.apply();
                                    edit.commit();
                                    uploadNewTalkeyPod(true);
                                } else {
                                    // URLs pile up in walkeys while num counts on from the
                                    // starting index; with a chain started at 0 the fifth success
                                    // makes num 5.
                                    walkeys.add(downloadUrl.toString());
                                    num++;
                                    if (num == 5) {
                                        edit.putString(mContext.getString(R.string.all_videos), walkeys.get(0));
                                        edit.apply();
                                        edit.commit();
                                        // The list is written to the signed-in user's following
                                        // document for the next_gifey user; update fails when that
                                        // document does not exist, and then the audio upload does
                                        // not start.
                                        myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following))
                                                .document(oAtual.getString(mContext.getString(R.string.field_user_id), "")).update(mContext.getString(R.string.walkeys), walkeys).addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Clearing happens before the audio upload and the
                                                // post write that follow, so the post's own imgs
                                                // list is empty and the five URLs live on the
                                                // following document.
                                                walkeys.clear();
                                                uploadNewTalkeyPod(true);
                                            }
                                        });
                                    } else {
                                        // Next picture: bitmap, type and toon are null and num is
                                        // the incremented index, so the null-bitmap branch above
                                        // picks walkeys database entry num.
                                        uploadNewPhoto(null, null, null, num);
                                    }
                                }
                            } else if (addComment.getString(mContext.getString(R.string.talkey_type), "").equals("")) {
                                Log.d(TAG, "onSuccess: uploaded BLANKO " + addComment.getString(mContext.getString(R.string.comment), ""));
                                edit.putString(mContext.getString(R.string.img_url), downloadUrl.toString());
                                edit.putString(mContext.getString(R.string.duration), "");
                                edit.putString(mContext.getString(R.string.talkey_url), "");
                                edit.apply();
                                edit.commit();

                                if (from == 1){
                                        addingNewComment();
                                }else if(from == 0){
                                        checkSponsor();
                                }
                            } else if (addComment.getString(mContext.getString(R.string.talkey_type), "").equals(mContext.getString(R.string.talkey_yoyo))) {
                                Log.d(TAG, "onSuccess: uploaded talkey_type");
                                // First pass: the plain picture becomes img_url and the same
                                // bitmap is uploaded again with talkey_yoyo, which makes the
                                // upload combine it; the second pass stores the combined picture
                                // as all_videos and starts the audio with isAfterUpload true.
                                if (talkey_type == null) {
                                    edit.putString(mContext.getString(R.string.img_url), downloadUrl.toString());
                                    edit.putString(mContext.getString(R.string.duration), "");
                                    edit.putString(mContext.getString(R.string.talkey_url), "");
                                    edit.apply();
                                    edit.commit();
                                    uploadNewPhoto(imgHoldBitmap, mContext.getString(R.string.talkey_yoyo), null, 0);
                                } else {
                                    SharedPreferences.Editor edit11 = addComment.edit();
                                    edit11.putString(mContext.getString(R.string.all_videos), downloadUrl.toString());
                                    edit11.apply();
                                    edit11.commit();
                                    uploadNewTalkeyPod(true);
                                }
                            }
                        }else if(from == 10){

                            // from == 10 uploads every path in toon: the first URL also becomes
                            // img_url, and every URL, the first included, goes into walkeys for
                            // the post's imgs. With three paths, indexes 0, 1 and 2 are uploaded
                            // and checkSponsor runs when num reaches 3.
                            if (num == 0) {
                                edit.putString(mContext.getString(R.string.img_url), downloadUrl.toString());
                                edit.putString(mContext.getString(R.string.duration), "");
                                edit.putString(mContext.getString(R.string.talkey_url), "");
                                edit.apply();
                                edit.commit();
                            }
                            walkeys.add(downloadUrl.toString());
                            num++;
                            if (num == toon.length){
                                checkSponsor();
                            }else{
                                uploadNewPhoto(null,null,toon,num);
                            }
                        }else if(from == 23){

                            // from 23 and 22 both just hand the URL to the done listener and
                            // differ only in the press flag.
                            mOnLoadingDoneListener.onLoadingDone(downloadUrl.toString(),false);

                        }else if(from == 22){

                            mOnLoadingDoneListener.onLoadingDone(downloadUrl.toString(),true);

                        }else if(from == 33){
                            // from 33 writes the URL as full_emoji_icon on the user document named
                            // by talkey_type; after that succeeds, the request document with the
                            // same id gets seened 0 and the signed-in uid, and the caller is told
                            // the job is done.
                            DocumentReference reference = null;
                            if (talkey_type != null){
                                reference = myUserRef.document(talkey_type);
                            }
                            reference.update(mContext.getString(R.string.full_emoji_icon),downloadUrl.toString())
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            FirebaseFirestore mSend = FirebaseFirestore.getInstance();
                                            mSend.collection(mContext.getString(R.string.request)).document(talkey_type)
                                                    .update(mContext.getString(R.string.seened),0
                                                            ,mContext.getString(R.string.field_user_id), userID);
                                            Toast.makeText(mHostActivity, mContext.getString(R.string.complete_job), Toast.LENGTH_SHORT).show();
                                            mOnLoadingDoneListener.onLoadingDone("",true);
                                        }
                                    });

                        } else {
                            // Among the remaining from values a SelfeyEmojiActivity host is
                            // checked first, so for that host saveInfo runs instead of the from 3
                            // and from 6 handling.
                            if(mHostActivity instanceof SelfeyEmojiActivity){
                                ((SelfeyEmojiActivity)mHostActivity).saveInfo(downloadUrl.toString());
                            }else if(from == 3){

                                // from 3 uploads five pictures for the user document talkey_type:
                                // with a chain started at 0, index 0 becomes full_emoji_icon and
                                // is kept in url, indexes 1 to 4 collect in walkeys, and after the
                                // fifth the list is written as walkeys.
                                DocumentReference reference;
                                reference = myUserRef.document(talkey_type);
                                if (num == 0) {
                                    url = downloadUrl.toString();
                                    reference.update(mContext.getString(R.string.full_emoji_icon), downloadUrl.toString());
                                } else {
                                    walkeys.add(downloadUrl.toString());
                                }
                                num++;
                                if (num == 5) {
                                    reference.update(mContext.getString(R.string.walkeys), walkeys).addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            // Joins url and every walkey, each followed by the
                                            // coma separator, and the substring calls below drop
                                            // the last character; with a one-character separator
                                            // and URLs a to e this gives a,b,c,d,e.
                                            StringBuilder stringBuilder = new StringBuilder();
                                            stringBuilder.append(url);
                                            stringBuilder.append(mContext.getString(R.string.coma));
                                            for (int i = 0; i < walkeys.size(); i++) {
                                                stringBuilder.append(walkeys.get(i));
                                                stringBuilder.append(mContext.getString(R.string.coma));
                                            }
                                            SharedPreferences edit_3 = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Activity.MODE_PRIVATE);
                                            SharedPreferences.Editor new_updates = edit_3.edit();
                                            // Only when the target is another user are
                                            // walkeys_backup stored in preferences and on the
                                            // document and an emoji_rating_notifications
                                            // notification written to that user; its post_url is
                                            // walkeys item 0, the second upload, since the first
                                            // went to url.
                                            if (!FirebaseAuth.getInstance().getCurrentUser().getUid().equals(talkey_type)){
                                                new_updates.putString(mContext.getString(R.string.walkeys_backup), stringBuilder.toString().substring(0,stringBuilder.toString().length()-1));
                                                new_updates.apply();
                                                new_updates.commit();
                                                reference.update(mContext.getString(R.string.walkeys_backup),walkeys);
                                                Notifications notifications = new Notifications();
                                                notifications.setPost_url(walkeys.get(0));
                                                notifications.setUser_id(talkey_type);
                                                notifications.setSeen(1);
                                                notifications.setType("emoji_rating_notifications");
                                                notifications.setBackground(true);
                                                notifications.setUser_post_id(talkey_type);
                                                notifications.setPost_comment_key("");
                                                reference.collection(mContext.getString(R.string.notifications)).document(mContext.getString(R.string.talkey_note))
                                                        .set(notifications);
                                            }
                                            // The walkey preference is written for both the
                                            // signed-in user and another target.
                                            new_updates.putString(mContext.getString(R.string.walkey), stringBuilder.toString().substring(0,stringBuilder.toString().length()-1));
                                            new_updates.apply();
                                            new_updates.commit();
                                            // The request document for the target is marked the
                                            // same way as in the from == 33 flow before the caller
                                            // is told.
                                            FirebaseFirestore mSend = FirebaseFirestore.getInstance();
                                            mSend.collection(mContext.getString(R.string.request)).document(talkey_type)
                                                    .update(mContext.getString(R.string.seened),0
                                                            ,mContext.getString(R.string.field_user_id), userID);
                                            Toast.makeText(mHostActivity, mContext.getString(R.string.complete_job), Toast.LENGTH_SHORT).show();
                                            mOnLoadingDoneListener.onLoadingDone("",true);
                                        }
                                    });
                                } else {
                                    // Next picture: a null bitmap with talkey_type kept, so unless
                                    // position is 11 the picture is loaded from the toon_paths
                                    // file numbered num.
                                    uploadNewPhoto(null, talkey_type, null, num);
                                }
                            }else if(from == 6){
                                ((SettingsActivity)mHostActivity).sendUri(downloadUrl.toString());
                            }
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Failures go back the way results would have: listener for 1, 3, 22 and 33,
            // MainActivity for 0 and 10, SettingsActivity for 6, and a SelfeyEmojiActivity host
            // for anything else, from 23 included.
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(mContext, mContext.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
                if (from == 1 || from == 22 || from == 3||from == 33) {
                    mOnLoadingFailedListener.onLoadingFailed();
                } else if (from == 0 || from == 10) {
                    if(mHostActivity instanceof MainActivity){
                        ((MainActivity)mHostActivity).loadingFailed();
                    }
                } else if(from == 6){
                    ((SettingsActivity)mHostActivity).loadingFailed();
                } else {
                    if(mHostActivity instanceof SelfeyEmojiActivity){
                        ((SelfeyEmojiActivity)mHostActivity).loadingFailed();
                    }
                }
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            private double lastProgress = 0;
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress;
                // A zero total byte count, as for the empty-array upload, makes the long division
                // throw ArithmeticException and the event is skipped.
                try {
                    progress = (100 *  taskSnapshot.getBytesTransferred()) / (taskSnapshot.getTotalByteCount());
                } catch (ArithmeticException ignored) {
                    return;
                }
                // The raw percentage of this file is compared with the combined figure, e.g. with
                // mPhotoUploadProgress at 20 nothing changes until this file passes 35 percent.
                if ((progress-15)>mPhotoUploadProgress){
                    if (addComment.getString(mContext.getString(R.string.talkey_type), "").equals("")) {
                        // from 10 splits the bar evenly over toon.length files. With four files:
                        // file 0 at 60 percent gives 15, at 100 gives 15 + 40 / 4 = 25; file 1 at
                        // 50 percent passes (35 > 25) and gives 25 + 50 / 4 = 37.5.
                        if (from == 10) {
                            if (num == 0) {
                                mPhotoUploadProgress = (progress / toon.length);
                            } else {
                                mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / toon.length);
                            }
                        } else {
                            // A single plain picture owns the whole bar, since no audio upload
                            // follows it.
                            mPhotoUploadProgress = progress;
                        }
                    } else {
                        // from 3 gives each of its five pictures up to 20 points; index 0
                        // overwrites instead of adding, which drops any figure left by an earlier
                        // chain.
                        if (from == 3) {
                            if (num == 0) {
                                mPhotoUploadProgress = (progress / 5);
                            } else {
                                mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 5);
                            }
                        } else if (addComment.getString(mContext.getString(R.string.talkey_type), "").equals(mContext.getString(R.string.talkey_yoyo))) {
                            if (talkey_type == null) {
                                mPhotoUploadProgress = (progress / 3);
                            } else {
                                mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 3);
                            }
                        } else if (addComment.getString(mContext.getString(R.string.position), "").equals("11")) {
                            final SharedPreferences oAtual = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Activity.MODE_PRIVATE);
                            if (userID.equals(oAtual.getString(mContext.getString(R.string.field_user_id), ""))) {
                                mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 3);
                            } else {
                                mPhotoUploadProgress = (mPhotoUploadProgress) + ((progress - lastProgress) / 6);
                            }
                        } else {
                            mPhotoUploadProgress = (progress / 2);
                        }
                    }
                    lastProgress = progress;
                    // Same routing as the failure handler, except that from 23 and any other value
                    // only reach a SelfeyEmojiActivity host.
                    if(from == 1||from == 22 || from == 3||from == 33){
                        mOnLoadingProgressListener.onLoadingProgress(mPhotoUploadProgress);
                    }else if(from == 0 || from == 10){
                        if(mHostActivity instanceof MainActivity){
                            ((MainActivity)mHostActivity).setUploadProgress(mPhotoUploadProgress);
                        }
                    }else if(from == 6){
                        ((SettingsActivity)mHostActivity).setUploadProgress(mPhotoUploadProgress);
                    }else if(mHostActivity instanceof SelfeyEmojiActivity){
                        ((SelfeyEmojiActivity)mHostActivity).setUploadProgress(mPhotoUploadProgress);
                    }
                }
            }
        });
    }
    /**
     * True when myDate, in epoch milliseconds, is now or later; checkSponsor passes 0 when the end
     * date could not be parsed, which lies in the past and so gives false.
     */
    private boolean checkDates(long myDate) {
        GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        long currentTime = gregorianCalendar.getTimeInMillis();
        try {
            return (myDate >= currentTime);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Decides the two flags passed to addPhotoToDatabase. A business user whose end date has not
     * passed gets both true when they have no earlier non-sponsor post, or when their latest one
     * reads as yesterday or days ago, or is official; everyone else gets both false.
     */
    private void checkSponsor() {
        // The stored end date has its fin separator replaced by the slash before it is parsed with
        // date_time_format.
        String mEnd = CurrentUser.user(mContext).getEnd_date().replace(mContext.getString(R.string.fin), mContext.getString(R.string.slash));
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.date_time_format));
        // Stays 0 if parsing fails, which makes checkDates return false and sends the post down
        // the unsponsored path.
        long milliseconds = 0;
        try {
            Date mDate = simpleDateFormat.parse(mEnd);
            milliseconds = mDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (CurrentUser.user(mContext).getBiz() && checkDates(milliseconds)) {
            // Fetches only the newest post of the signed-in user whose sponsor flag is false.
            myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                    collection(mContext.getString(R.string.posts)).orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .whereEqualTo(mContext.getString(R.string.sponsor), false).limit(1).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            if (queryDocumentSnapshots.isEmpty()) {
                                addPhotoToDatabase(true, true);
                            } else {
                                Poster poster = queryDocumentSnapshots.getDocuments().get(0).toObject(Poster.class);
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                try {
                                    // The post's creation date is formatted and passed to
                                    // LastSeenTime.getTimestamp, and the age text it returns is
                                    // searched for the days_ago and yestaday strings.
                                    String pattern = simpleDateFormat.format(poster.getDate_created());
                                    String sort = LastSeenTime.getTimestamp(pattern, mContext);
                                    if ((sort != null && sort.contains(mContext.getString(R.string.days_ago)))||(sort != null && sort.contains(mContext.getString(R.string.yestaday)))||poster.getOfficial()) {
                                        addPhotoToDatabase(true, true);
                                    } else {
                                        addPhotoToDatabase(false, false);
                                    }
                                } catch (NullPointerException ignored){}
                            }
                        }
                    });
        } else {
            addPhotoToDatabase(false, false);
        }
    }

    /**
     * Current local time in date_format; callers keep only its first ten characters as part of the
     * daily hashtag collection name.
     */
    private String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        return sdf.format(new Date());
    }

    /**
     * Builds a Poster from the add_comment and next_gifey preferences and the cached user, writes
     * it to the global posts collection and to the owner's posts in one batch, and only after that
     * commit hands it to the host, clears the challenge preferences and updates hashtags, the
     * challenger, mentioned users and the post count. priorityUp forces publish on and sponsorUp
     * marks the post sponsored and hands it to loadingAd.
     */
    private void addPhotoToDatabase(boolean priorityUp, boolean sponsorUp) {
        String comment = addComment.getString(mContext.getString(R.string.comment), "");
        String mention = addComment.getString(mContext.getString(R.string.mentioned_you), "");
        String edit_tag = StringMunipulation.getTags(comment, mContext);
        // Splitting on commas with surrounding whitespace turns a , b into [a, b]; an empty string
        // gives one empty entry, which is why the tag and mention loops below first test for an
        // empty string.
        String[] tags = edit_tag.split("\\s*,\\s*");
        String[] mentions = mention.split("\\s*,\\s*");
        // document().getId() only makes a new id on the client; the same id is used for both post
        // copies, the mention notifications, the shout copy and the reports key.
        String newPhotoKey = myPostRef.document().getId();
        User user = CurrentUser.user(mContext);
        final Poster photo = new Poster();
        // The caption carries the post id after the separator, so the id can be recovered from the
        // caption text.
        photo.setCaption(comment + mContext.getString(R.string.separator) + newPhotoKey);
        photo.setImage_path(addComment.getString(mContext.getString(R.string.img_url), ""));
        photo.setDuration(addComment.getString(mContext.getString(R.string.duration), ""));
        photo.setVid_path(addComment.getString(mContext.getString(R.string.all_videos), ""));
        SharedPreferences oAtual = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Activity.MODE_PRIVATE);
        boolean official = oAtual.getBoolean(mContext.getString(R.string.official_logo), false);
        boolean value;
        // publish is on for users with publish set or for official posts, and otherwise follows
        // priorityUp.
        if (user.getPublish() || official) {
            value = true;
        } else {
            value = priorityUp;
        }
        String userID = user.getUser_id();
        String id = oAtual.getString(mContext.getString(R.string.field_user_id), "");
        // An empty next_gifey user id falls back to the signed-in user's id.
        photo.setSponsorship(!id.equals("") ? id : userID);
        // reports starts at 0 for ordinary posts; challenge entries and sponsorUp posts get the
        // large fixed value instead.
        photo.setReports(!(oAtual.getBoolean(mContext.getString(R.string.add_challenge), false) || sponsorUp) ? 0L : 333333333L);
        photo.setChallenge(0L);
        String mTags = oAtual.getString(mContext.getString(R.string.tag_id), "");
        String tag_photos = StringMunipulation.getTags(mTags, mContext);
        String[] challenge = tag_photos.split("\\s*,\\s*");
        // tag_id goes through the same getTags step and comma split as the caption's tags.
        photo.setTagged(Arrays.asList(challenge));
        photo.setAbout(oAtual.getString(mContext.getString(R.string.about_challenge), ""));
        photo.setOfficial(oAtual.getBoolean(mContext.getString(R.string.official_logo), false));
        photo.setStickey_path(oAtual.getString(mContext.getString(R.string.pic_path), ""));
        photo.setPublish(value);
        // walkeys is whatever the upload chain collected, e.g. every toon URL for from == 10.
        photo.setImgs(walkeys);
        boolean semiPro = oAtual.getBoolean(mContext.getString(R.string.semi_pro), false);
        // sponsor is on when the user is a sponsor, the semi_pro flag is set or sponsorUp was
        // passed.
        boolean next = user.getSponsor() || semiPro;
        next = next || sponsorUp;
        photo.setPac(oAtual.getInt(mContext.getString(R.string.packages), 0));
        photo.setSponsor(next);
        photo.setOther_path(addComment.getString(mContext.getString(R.string.position), ""));
        photo.setSeen(0L);
        photo.setShared(0L);
        photo.setLikes(0L);
        photo.setPlays(0L);
        photo.setBackground(oAtual.getString(mContext.getString(R.string.background), ""));
        photo.setComments(0L);
        photo.setPriority(oAtual.getLong(mContext.getString(R.string.priority), 0));
        photo.setEnd_date(oAtual.getString(mContext.getString(R.string.ends), ""));
        photo.setTalkey_path(addComment.getString(mContext.getString(R.string.talkey_url), ""));
        photo.setTags(Arrays.asList(tags));
        photo.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        photo.setPathey(addComment.getString(mContext.getString(R.string.talkey_type), ""));
        photo.setMentioned(Arrays.asList(mentions));
        // Both copies are written in one batch, so either both exist afterwards or neither does.
        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();
        writeBatch.set(myPostRef.document(newPhotoKey), photo);
        writeBatch.set(myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).
                collection(mContext.getString(R.string.posts)).document(newPhotoKey), photo);
        writeBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                // Read before loadingGone below: the profile a shout-out was sent from clears it in
                // loadingFailed.
                final String challenger_id = oAtual.getString(mContext.getString(R.string.challenge_user_id), "");
                // A challenge entry is not announced; instead a reports document keyed by post id,
                // uid and add_challenge is written, and the user sees the pending approval message
                // once it is stored.
                if (oAtual.getBoolean(mContext.getString(R.string.add_challenge), false)) {
                    CollectionReference reportsRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.reports));
                    String key = newPhotoKey + mContext.getString(R.string.separator) + FirebaseAuth.getInstance().getCurrentUser().getUid() +
                            mContext.getString(R.string.separator) + mContext.getString(R.string.add_challenge);
                    Notifications notifications = new Notifications();
                    notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    notifications.setSeen(1);
                    notifications.setPosition(1);
                    notifications.setFollow_current(true);
                    notifications.setBackground(true);
                    notifications.setPriority(33L);
                    notifications.setType(mContext.getString(R.string.add_challenge));
                    notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    notifications.setPost_comment_key("");
                    // The host is released before the reports write, which is not awaited for
                    // that.
                    if(mHostActivity instanceof MainActivity){
                        ((MainActivity)mHostActivity).loadingGone(null);
                    }
                    reportsRef.document(key).set(notifications).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(mContext, mContext.getString(R.string.pending_approval), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // sponsorUp hands the post with its id to loadingAd, otherwise loadingGone
                    // gets the global post reference; both cast the host to MainActivity directly,
                    // so this path needs a MainActivity host.
                    if(sponsorUp){
                        photo.setPost_id(newPhotoKey);
                        ((MainActivity)mHostActivity).loadingAd(photo);
                    }else {
                        ((MainActivity)mHostActivity).loadingGone(myPostRef.document(newPhotoKey));
                    }
                }
                // Clears the challenge context in next_gifey so the next post starts plain;
                // challenge_user_id and challenge_post_id are not among the cleared keys, which is
                // why they can still be read below.
                SharedPreferences.Editor edit = oAtual.edit();
                edit.putString(mContext.getString(R.string.pic_path), "");
                edit.putString(mContext.getString(R.string.challenge), "");
                edit.putString(mContext.getString(R.string.field_user_id), "");
                edit.putString(mContext.getString(R.string.about_challenge), "");
                edit.putBoolean(mContext.getString(R.string.official_logo), false);
                edit.putBoolean(mContext.getString(R.string.add_challenge), false);
                edit.putBoolean(mContext.getString(R.string.semi_pro), false);
                edit.putString(mContext.getString(R.string.all_videos), "");
                edit.putString(mContext.getString(R.string.tag_id), "");
                edit.apply();
                edit.commit();
                if (!edit_tag.equals("")) {
                    // substring(1) drops the first character of each tag before it becomes the
                    // document id in the day's collection.
                    for (String tag : tags) {
                        String tagname = tag.substring(1);
                        DocumentReference tagRef = db.collection(mContext.getString(R.string.zulu)
                                + getTimestamp().substring(0, 10)).document(tagname);
                        // A tag seen for the first time that day is created with priority 0; later
                        // uses read the document and write its priority plus 1.
                        tagRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    Assets assets = documentSnapshot.toObject(Assets.class);
                                    tagRef.update(mContext.getString(R.string.priority), assets.getPriority() + 1);
                                } else {
                                    Assets assets = new Assets();
                                    assets.setId(tagname);
                                    assets.setPriority(0);
                                    tagRef.set(assets);
                                }
                            }
                        });
                    }
                }
                // Work for the user being challenged, skipped when there is none or when it is the
                // signed-in user.
                if (!challenger_id.equals("") && !challenger_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    myUserRef.document(challenger_id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if(documentSnapshot.exists()){
                                User user = documentSnapshot.toObject(User.class);
                                if(user!=null){
                                    // An existing challenger gets a copy of the post in its shout
                                    // subcollection and priority plus 3.
                                    myUserRef.document(challenger_id).collection(mContext.getString(R.string.shout))
                                            .document(newPhotoKey).set(photo);
                                    myUserRef.document(challenger_id).update(mContext.getString(R.string.priority), FieldValue.increment(3));
                                }
                            }
                        }
                    });
                    // Both follow entries between the signed-in user and the challenger gain 1 if
                    // they exist.
                    final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .collection(mContext.getString(R.string.database_following))
                            .document(challenger_id);
                    final DocumentReference followerRef = myUserRef.document(challenger_id)
                            .collection(mContext.getString(R.string.database_followers))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                followingRef.update(mContext.getString(R.string.priority), FieldValue.increment(1));
                            }
                        }
                    });
                    followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                followerRef.update(mContext.getString(R.string.priority), FieldValue.increment(1));
                            }
                        }
                    });
                }
                final String challenger_post = oAtual.getString(mContext.getString(R.string.challenge_post_id), "");
                if (!challenger_post.equals("")) {
                    // Marks the challenged post in the recycle preferences as changed, keyed by
                    // its id.
                    SharedPreferences recyclePref = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Activity.MODE_PRIVATE);
                    SharedPreferences.Editor recycleEdit = recyclePref.edit();
                    recycleEdit.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
                    recycleEdit.putBoolean(mContext.getString(R.string.changed), true);
                    recycleEdit.putString(mContext.getString(R.string.key), challenger_post);
                    recycleEdit.apply();
                    recycleEdit.commit();
                    myPostRef.document(challenger_post).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if(documentSnapshot.exists()){
                                Poster poster = documentSnapshot.toObject(Poster.class);
                                if(poster!=null){
                                    // Adds 1 to priority and challenge on both the challenger's
                                    // copy and the global copy in one transaction; both need
                                    // numeric fields, since getLong returns null for a missing
                                    // field and unboxing it into long throws, failing the
                                    // transaction.
                                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                        @Override
                                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                            DocumentReference chaPost = myUserRef.document(challenger_id).collection(mContext.getString(R.string.posts))
                                                    .document(challenger_post);
                                            final DocumentSnapshot post = transaction.get(chaPost);
                                            long newPriority = post.getLong(mContext.getString(R.string.priority));
                                            long challengers = post.getLong(mContext.getString(R.string.challenge));
                                            DocumentReference chaOriPost = myPostRef.document(challenger_post);
                                            final DocumentSnapshot orPost = transaction.get(chaOriPost);
                                            long orNewPriority = orPost.getLong(mContext.getString(R.string.priority));
                                            long orChallengers = orPost.getLong(mContext.getString(R.string.challenge));
                                            transaction.update(chaPost, mContext.getString(R.string.priority), newPriority +1);
                                            transaction.update(chaPost, mContext.getString(R.string.challenge), challengers +1);
                                            transaction.update(chaOriPost, mContext.getString(R.string.priority), orNewPriority +1);
                                            transaction.update(chaOriPost, mContext.getString(R.string.challenge), orChallengers +1);
                                            return null;
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                if (!mention.equals("")) {
                    // Each mention entry is split on the separator and its first part used as the
                    // user id; an id that is not a valid document path makes document() throw
                    // IllegalArgumentException and only that mention is skipped.
                    for (String men : mentions) {
                        try {
                            String[] username = men.split(mContext.getString(R.string.separator));
                            String mentionedID = username[0];
                            final CollectionReference notificationRef = myUserRef.document(mentionedID)
                                    .collection(mContext.getString(R.string.notifications));
                            Notifications notifications = new Notifications();
                            notifications.setPost_comment_key("");
                            notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            notifications.setSeen(1);
                            notifications.setType("mentioned_notifications");
                            notifications.setBackground(true);
                            // The notification sits in the mentioned user's notifications under
                            // the post id and is only sent with the batch commit after the loop.
                            batch.set(notificationRef.document(newPhotoKey), notifications);
                            // followingRef is the signed-in user's following entry for the
                            // mentioned user and gains 3; followerRef is the signed-in user's own
                            // followers entry for that user, read and written back plus 3.
                            final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .collection(mContext.getString(R.string.database_following))
                                    .document(mentionedID);
                            final DocumentReference followerRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .collection(mContext.getString(R.string.database_followers))
                                    .document(mentionedID);
                            followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        followingRef.update(mContext.getString(R.string.priority), FieldValue.increment(3));
                                    }
                                }
                            });
                            followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        Follow follow = documentSnapshot.toObject(Follow.class);
                                        long newPrio = follow.getPriority() + 3;
                                        followerRef.update(mContext.getString(R.string.priority), newPrio);
                                    }
                                }
                            });
                            // followingRefx points at the same document as followingRef, so a
                            // mentioned user the signed-in user follows gains 3 and then 1, 4 in
                            // all; followerRefx is the mentioned user's followers entry for the
                            // signed-in user.
                            final DocumentReference followingRefx = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .collection(mContext.getString(R.string.database_following))
                                    .document(mentionedID);
                            final DocumentReference followerRefx = myUserRef.document(mentionedID).collection(mContext.getString(R.string.database_followers))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            followingRefx.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        followingRefx.update(mContext.getString(R.string.priority), FieldValue.increment(1));
                                    }
                                }
                            });
                            followerRefx.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        followerRefx.update(mContext.getString(R.string.priority), FieldValue.increment(1));
                                    }
                                }
                            });
                            // An existing mentioned user's own priority gains 1.
                            myUserRef.document(mentionedID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if(documentSnapshot.exists()){
                                        User mentionedUser = documentSnapshot.toObject(User.class);
                                        if(mentionedUser!=null){
                                            myUserRef.document(mentionedID).update(mContext.getString(R.string.priority), FieldValue.increment(1));
                                        }
                                    }
                                }
                            });
                        } catch (IllegalArgumentException ignored) {
                        }
                    }
                }
                // Commits all the mention notifications together; the commit result is not
                // awaited.
                batch.commit();
                // The post count is recounted from the posts subcollection, not incremented, and
                // written to the Realtime Database settings node; with 12 posts including this one
                // it writes 12.
                DatabaseReference userNodeRef = FirebaseDatabase.getInstance().getReference()
                        .child(mContext.getString(R.string.database_user_account_settings))
                        .child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child(mContext.getString(R.string.posts));
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(mContext.getString(R.string.posts))
                        .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        userNodeRef.setValue(queryDocumentSnapshots.size());
                    }
                });
            }
        });
    }

    /**
     * Saves a comment on the post named by poster_id, owned by field_user_id in add_comment,
     * together with the post owner's notification in one batch. After the commit it releases the
     * caller, then sends a trigger entry, counts hashtags, notifies viewers, the replied user and
     * mentioned users, and raises the post's comment count and priorities.
     */
    public void addingNewComment() {
        String comm = addComment.getString(mContext.getString(R.string.comment), "");
        String mention = addComment.getString(mContext.getString(R.string.mentioned_you), "");
        // Both ids come from add_comment and form the document path, so both must be non-empty
        // before the call.
        String postID = addComment.getString(mContext.getString(R.string.poster_id), "");
        String postUserID = addComment.getString(mContext.getString(R.string.field_user_id), "");
        String edited = StringMunipulation.getTags(comm, mContext);
        String[] mentions = mention.split("\\s*,\\s*");
        String[] separated = edited.split("\\s*,\\s*");
        CollectionReference myPostNodeRef = myUserRef.document(postUserID)
                .collection(mContext.getString(R.string.posts))
                .document(postID).collection(mContext.getString(R.string.field_comments));
        // The id is generated on the client and appended to the comment text below, so it can be
        // read back from the comment itself.
        String commentID = myPostNodeRef.document().getId();
        Comments comments = new Comments();
        comments.setComment(comm + mContext.getString(R.string.separator) + commentID);
        comments.setDuration(addComment.getString(mContext.getString(R.string.duration), ""));
        comments.setReports(0);
        // reply holds the id of the comment being answered, or an empty string for a top-level
        // comment.
        comments.setReplied(addComment.getString(mContext.getString(R.string.reply), ""));
        comments.setReplies(false);
        comments.setLikes(0);
        comments.setImage_path(addComment.getString(mContext.getString(R.string.img_url), ""));
        comments.setOther_path(addComment.getString(mContext.getString(R.string.position), ""));
        comments.setTalkey_path(addComment.getString(mContext.getString(R.string.talkey_url), ""));
        comments.setTalkey_created(addComment.getString(mContext.getString(R.string.talkey_type), ""));
        comments.setTags(Arrays.asList(separated));
        comments.setMentioned(Arrays.asList(mentions));
        comments.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        final CollectionReference notificationRef = myUserRef.document(postUserID)
                .collection(mContext.getString(R.string.notifications));
        final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_following))
                .document(postUserID);
        final DocumentReference followerRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_followers))
                .document(postUserID);
        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();
        writeBatch.set(myPostNodeRef.document(commentID), comments);
        // The owner is notified only when someone else comments; the notification id is the post
        // id, so a later comment on the same post replaces the earlier notification.
        if (!postUserID.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            Notifications notifications = new Notifications();
            notifications.setPost_comment_key(commentID);
            notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
            notifications.setSeen(1);
            notifications.setType("comment_notifications");
            notifications.setBackground(true);
            writeBatch.set(notificationRef.document(postID), notifications);
        }
        writeBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                // The user preference holds a comma-separated list of uids to notify about the new
                // comment.
                final String viewers = addComment.getString(mContext.getString(R.string.user), "");
                SharedPreferences mRec = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit_m = mRec.edit();
                edit_m.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
                edit_m.putBoolean(mContext.getString(R.string.changed), true);
                edit_m.putString(mContext.getString(R.string.key), postID);
                edit_m.apply();
                edit_m.commit();
                // The caller is released before the follow-up writes run; none of them is awaited.
                if (from == 1){

                    mOnLoadingDoneListener.onLoadingDone("", true);

                }else if(from == 0){
                    if(mHostActivity instanceof MainActivity){
                        ((MainActivity)mHostActivity).loadingGone(null);
                    }
                }
                final String[] names = viewers.split("\\s*,\\s*");
                final HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), mContext.getString(R.string.trued));
                hashMap.put(mContext.getString(R.string.note_key), postID);
                // setValue replaces the whole comment_notifications entry for the owner with the
                // signed-in uid and note_key; on success only the uid child is removed again, so
                // note_key stays.
                myRef.child("comment_notifications").child(postUserID).setValue(hashMap)
                        .addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if (task.isSuccessful()) {
                                    // busy-wait before the trigger entry is removed again
                                    for (int i = 0 ; i<3000; i++){}
                                    myRef.child("comment_notifications").child(postUserID).child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                                }
                            }
                        });

                if (!edited.equals("")) {
                    // Same daily hashtag counting as for posts: substring(1) drops each tag's
                    // first character and a new tag starts at priority 0.
                    for (String s : separated) {
                        String tagName = s.substring(1, s.length());
                        DocumentReference mHastagRef = db.collection(mContext.getString(R.string.zulu)
                                + getTimestamp().substring(0, 10)).document(tagName);
                        final DocumentReference finalMHastagRef = mHastagRef;
                        final String finalTagName = tagName;
                        mHastagRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    Assets assets = documentSnapshot.toObject(Assets.class);
                                    finalMHastagRef.update(mContext.getString(R.string.priority), assets.getPriority() + 1);
                                } else {
                                    Assets assets = new Assets();
                                    assets.setId(finalTagName);
                                    assets.setPriority(0);
                                    finalMHastagRef.set(assets);
                                }
                            }
                        });
                    }
                }
                // Each uid in the list gets an others_comment_notifications entry under the post
                // id; an empty entry makes document() throw IllegalArgumentException and is
                // skipped.
                for (String name : names) {
                    try {
                        final CollectionReference notificationRef = myUserRef.document(name)
                                .collection("notifications");
                        Notifications notifications = new Notifications();
                        notifications.setPost_comment_key(commentID);
                        notifications.setUser_post_id(postUserID);
                        notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        notifications.setSeen(1);
                        notifications.setType("others_comment_notifications");
                        notifications.setBackground(true);
                        batch.set(notificationRef.document(postID), notifications);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                String reply = addComment.getString(mContext.getString(R.string.reply), "");
                if (!reply.equals("")) {
                    // The replied user is notified only when it is not the signed-in user, but the
                    // replied comment is marked as having replies in both cases.
                    if (!addComment.getString(mContext.getString(R.string.reply_id), "").equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        String replied_user_id = addComment.getString(mContext.getString(R.string.reply_id), "");
                        final CollectionReference notificationRefx = myUserRef.document(replied_user_id)
                                .collection(mContext.getString(R.string.notifications));
                        Notifications notifications = new Notifications();
                        notifications.setPost_comment_key(commentID);
                        notifications.setUser_post_id(postUserID);
                        notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        notifications.setSeen(1);
                        notifications.setType("replied_comment_notifications");
                        notifications.setBackground(true);
                        batch.set(notificationRefx.document(postID), notifications);
                    }
                    myUserRef.document(postUserID)
                            .collection(mContext.getString(R.string.posts))
                            .document(postID).collection(mContext.getString(R.string.field_comments))
                            .document(addComment.getString(mContext.getString(R.string.reply), ""))
                            .update(mContext.getString(R.string.replies), true);
                }
                if (!mention.equals("")) {
                    // Each mentioned user gets a notification under the post id; the signed-in
                    // user's following entry gains 3 via increment, while the mentioned user's
                    // followers entry and the mentioned user's priority are read and written back
                    // as value plus 3 and plus 1.
                    for (String mentioned : mentions) {
                        String[] user = mentioned.split(mContext.getString(R.string.separator));
                        String mentionedUserID = user[0];
                        final CollectionReference notificationRefx = myUserRef.document(mentionedUserID)
                                .collection(mContext.getString(R.string.notifications));
                        Notifications notifications = new Notifications();
                        notifications.setPost_comment_key(commentID);
                        notifications.setUser_post_id(postUserID);
                        notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        notifications.setSeen(1);
                        notifications.setType("mentioned_comment_notifications");
                        notifications.setBackground(true);
                        batch.set(notificationRefx.document(postID), notifications);
                        final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .collection(mContext.getString(R.string.database_following))
                                .document(mentionedUserID);
                        final DocumentReference followerRef = myUserRef.document(mentionedUserID)
                                .collection(mContext.getString(R.string.database_followers))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    followingRef.update(mContext.getString(R.string.priority), FieldValue.increment(3));
                                }
                            }
                        });
                        followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    Follow follow = documentSnapshot.toObject(Follow.class);
                                    long newPrio = follow.getPriority() + 3;
                                    followerRef.update(mContext.getString(R.string.priority), newPrio);
                                }
                            }
                        });
                        myUserRef.document(mentionedUserID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if(documentSnapshot.exists()){
                                    User mentionedUser = documentSnapshot.toObject(User.class);
                                    if(mentionedUser!=null){
                                        myUserRef.document(mentionedUserID).update(mContext.getString(R.string.priority), mentionedUser.getPriority()+1);
                                    }
                                }
                            }
                        });
                    }
                }
                // Commits the viewer, reply and mention notifications together; the success
                // handler does nothing.
                batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });

                // Adds 1 to priority and comments on the owner's copy and on the global copy. The
                // preference write sits inside the transaction function, which Firestore may run
                // more than once under contention; each run writes the count it read plus 1.
                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        DocumentReference profileRef = myUserRef.document(postUserID)
                                .collection(mContext.getString(R.string.posts)).document(postID);
                        final DocumentSnapshot profile = transaction.get(profileRef);
                        long newPriorityI = profile.getLong(mContext.getString(R.string.priority));
                        long commentCount = profile.getLong(mContext.getString(R.string.comments));
                        final DocumentReference commentRef = myPostRef.document(postID);
                        final DocumentSnapshot poster = transaction.get(commentRef);
                        long newPriorityII = poster.getLong(mContext.getString(R.string.priority));
                        long commentCountI = poster.getLong(mContext.getString(R.string.comments));
                        SharedPreferences mComm = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Activity.MODE_PRIVATE);
                        SharedPreferences.Editor edit_cm = mComm.edit();
                        edit_cm.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
                        edit_cm.putBoolean(mContext.getString(R.string.changed), true);
                        edit_cm.putString(mContext.getString(R.string.key), postID);
                        edit_cm.putLong(mContext.getString(R.string.comments), commentCount + 1);
                        edit_cm.putString(mContext.getString(R.string.caption), "");
                        edit_cm.apply();
                        edit_cm.commit();
                        transaction.update(profileRef, mContext.getString(R.string.priority), newPriorityI + 1);
                        transaction.update(profileRef, mContext.getString(R.string.comments), commentCount + 1);
                        transaction.update(commentRef, mContext.getString(R.string.priority), newPriorityII + 1);
                        transaction.update(commentRef, mContext.getString(R.string.comments), commentCountI + 1);
                        return null;
                    }
                });

                // Both follow entries between commenter and owner gain 1 when they exist; the
                // second is the commenter's own followers entry for the owner.
                followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            followingRef.update(mContext.getString(R.string.priority), FieldValue.increment(1));
                        }
                    }
                });
                followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Follow follow = documentSnapshot.toObject(Follow.class);
                            long newPrio = follow.getPriority() + 1;
                            followerRef.update(mContext.getString(R.string.priority), newPrio);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes a follow, an unfollow or a block change between the signed-in user and id in one
     * batch, then refreshes both follower counts in the Realtime Database. blocked non-null
     * changes only the blocked flag, already_following true deletes both entries and the request
     * notification, and otherwise both entries and a request notification are created with the
     * given status and priority.
     */
    public void batchedFollow(boolean already_following, final DocumentReference mFollowRef, final String id,
                              Boolean status, final Boolean blocked, final int priority) {
        exists = already_following;
        final CollectionReference notificationRef = myUserRef.document(id)
                .collection(mContext.getString(R.string.notifications));
        final DocumentReference followerRef = myUserRef.document(id)
                .collection(mContext.getString(R.string.database_followers))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        final DatabaseReference UsersRef = FirebaseDatabase.getInstance().getReference()
                .child(mContext.getString(R.string.database_user_account_settings));
        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();
        // The request notification id combines get_post_id, the signed-in uid and request, so each
        // follower has at most one request notification per target.
        final String note = mContext.getString(R.string.get_post_id) + mContext.getString(R.string.separator)
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + mContext.getString(R.string.separator)
                + mContext.getString(R.string.request);
        if (blocked != null) {
            writeBatch.update(followerRef, mContext.getString(R.string.blocked), blocked,
                    mContext.getString(R.string.field_user_id), FirebaseAuth.getInstance().getCurrentUser().getUid());
            writeBatch.update(mFollowRef, mContext.getString(R.string.blocked), blocked,
                    mContext.getString(R.string.field_user_id), FirebaseAuth.getInstance().getCurrentUser().getUid());
        } else {
            if (exists) {
                writeBatch.delete(mFollowRef);
                writeBatch.delete(followerRef);
                writeBatch.delete(notificationRef.document(note));
            } else {
                // The same Follow object goes to both sides, so both entries carry the signed-in
                // uid, status and priority.
                Follow follow = new Follow();
                follow.setNote_key(note);
                follow.setPriority(priority);
                follow.setStatus(status);
                follow.setBlocked(false);
                follow.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                writeBatch.set(mFollowRef, follow);
                writeBatch.set(followerRef, follow);
                Notifications notifications = new Notifications();
                notifications.setPost_comment_key("");
                notifications.setSeen(1);
                notifications.setBackground(true);
                notifications.setType(mContext.getString(R.string.request));
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setPost_comment_key("");
                writeBatch.set(notificationRef.document(note), notifications);
            }
        }
        writeBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Only a new follow without a block change sends the follower_notification trigger
                // entry, removed again once the write succeeds.
                if (!exists && blocked == null) {
                    final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), mContext.getString(R.string.trued));
                    hashMap.put(mContext.getString(R.string.note_key), note);
                    reference.child(mContext.getString(R.string.follower_notification)).child(id).setValue(hashMap)
                            .addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(Task task) {
                                    if (task.isSuccessful()) {
                                        for (int i = 0; i < 3000; i++) {
                                        }
                                        reference.child(mContext.getString(R.string.follower_notification)).child(id).
                                                child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                                    }
                                }
                            });
                }
                // After a block change exists holds the blocked value, read by the next
                // batchedFollow call only if it passes no value of its own.
                if (blocked != null) {
                    exists = blocked;
                }
                // Counts are recomputed from entries whose status is true, so entries with status
                // false are not counted as followers or followings.
                myUserRef.document(id).collection(mContext.getString(R.string.database_followers))
                        .whereEqualTo(mContext.getString(R.string.status), true)
                        .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        UsersRef.child(id).child(mContext.getString(R.string.database_followers))
                                .setValue(queryDocumentSnapshots.size());
                    }
                });
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(mContext.getString(R.string.database_following))
                        .whereEqualTo(mContext.getString(R.string.status), true)
                        .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        UsersRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(mContext.getString(R.string.database_following))
                                .setValue(queryDocumentSnapshots.size());
                    }
                });
            }
        });
    }

    /**
     * Adds or removes a like or share by the signed-in user on post id owned by other_id, then
     * moves the post's counters and priority by num. After the batch commits, one transaction
     * updates both post copies and the two follow entries between the users are read and written
     * back with num added to their priority.
     */
    public void batched(boolean already_like, final DocumentReference mLikeRef, final String id,
                        final String other_id, final String note_key, final String path, final int num) {
        final CollectionReference notificationRef = myUserRef.document(other_id)
                .collection(mContext.getString(R.string.notifications));
        final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_following))
                .document(other_id);
        final DocumentReference followerRef = myUserRef.document(other_id)
                .collection(mContext.getString(R.string.database_followers))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();
        // likex marks the Like's type; both likex and likes update the likes field below, and only
        // shared updates the shared field.
        final boolean current = path.equals(mContext.getString(R.string.likex));
        // Undoing deletes the like and the notification, which shares the post id as its document
        // id.
        if (already_like) {
            writeBatch.delete(mLikeRef);
            writeBatch.delete(notificationRef.document(id));
        } else {
            Like like = new Like();
            like.setType(current);
            writeBatch.set(mLikeRef, like);
            // Own posts get no notification or trigger entry.
            if (!other_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                Notifications notifications = new Notifications();
                notifications.setPost_comment_key("");
                notifications.setSeen(1);
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setType(note_key);
                notifications.setBackground(true);
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                writeBatch.set(notificationRef.document(id), notifications);
            }
        }
        writeBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        String field;
                        if (path.equals(mContext.getString(R.string.shared))) {
                            field = mContext.getString(R.string.shared);
                        } else {
                            field = mContext.getString(R.string.likes);
                        }
                        DocumentReference docRef = myUserRef.document(other_id).collection(mContext.getString(R.string.posts))
                                .document(id);
                        final DocumentSnapshot post = transaction.get(docRef);
                        long newPriority = post.getLong(mContext.getString(R.string.priority));
                        long likesCount = post.getLong(field);
                        final DocumentReference docRefx = myPostRef.document(id);
                        final DocumentSnapshot postx = transaction.get(docRefx);
                        long newPriorityx = postx.getLong(mContext.getString(R.string.priority));
                        long likesCountx = postx.getLong(field);
                        // A share counts three times towards priority: num 1 on a share gives
                        // shared plus 1 and priority plus 3; on a like it gives likes plus 1 and
                        // priority plus 1, and a negative num lowers both the same way.
                        if (path.equals(mContext.getString(R.string.shared))) {
                            transaction.update(docRefx, mContext.getString(R.string.shared), likesCountx + num);
                            transaction.update(docRef, mContext.getString(R.string.shared), likesCount + num);
                            transaction.update(docRef, mContext.getString(R.string.priority), newPriority + (num * 3));
                            transaction.update(docRefx, mContext.getString(R.string.priority), newPriorityx + (num * 3));
                        } else {
                            transaction.update(docRefx, mContext.getString(R.string.likes), likesCountx + num);
                            transaction.update(docRef, mContext.getString(R.string.likes), likesCount + num);
                            transaction.update(docRef, mContext.getString(R.string.priority), newPriority + num);
                            transaction.update(docRefx, mContext.getString(R.string.priority), newPriorityx + num);
                        }
                        // The trigger entry is written from inside the transaction function, which
                        // Firestore may run more than once, so the entry can be written more than
                        // once.
                        if (!already_like) {
                            if (!other_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), mContext.getString(R.string.trued));
                                hashMap.put(mContext.getString(R.string.note_key), id);
                                reference.child(note_key).child(other_id).setValue(hashMap)
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(Task task) {
                                                if (task.isSuccessful()) {
                                                    for (int i = 0; i < 3000; i++) {
                                                    }
                                                    reference.child(note_key).child(other_id).child(FirebaseAuth.getInstance().
                                                            getCurrentUser().getUid()).removeValue();
                                                }
                                            }
                                        });
                            }
                        }
                        return null;
                    }
                });

                // Both follow entries move by num, read and written back rather than incremented.
                followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Follow follow = documentSnapshot.toObject(Follow.class);
                            long newPrio = follow.getPriority() + num;
                            followingRef.update(mContext.getString(R.string.priority), newPrio);
                        }
                    }
                });
                followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Follow follow = documentSnapshot.toObject(Follow.class);
                            long newPrio = follow.getPriority() + num;
                            followerRef.update(mContext.getString(R.string.priority), newPrio);
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds or removes a like by the signed-in user on comment position of post id owned by
     * other_id, weighting the change by path, then moves the post copies' priority, the comment's
     * likes and the two follow entries by that weight. user_id is compared with the signed-in uid
     * to skip notifications, while the notification goes to other_id's notifications.
     */
    public void batchedComLike(boolean already_like, final DocumentReference mLikeRef, final String id, final String other_id,
                               final String note_key, final String path, final String position, final String user_id) {
        final CollectionReference notificationRef = myUserRef.document(other_id)
                .collection(mContext.getString(R.string.notifications));
        final DocumentReference followingRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_following))
                .document(other_id);
        final DocumentReference followerRef = myUserRef.document(other_id)
                .collection(mContext.getString(R.string.database_followers))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        WriteBatch writeBatch = FirebaseFirestore.getInstance().batch();
        boolean liked = path.equals(mContext.getString(R.string.likex));
        long num;
        boolean current = false;
        // Weight by path: likex counts 2 and sets the Like's type, likes counts 1 and any other
        // path counts 3.
        if (liked) {
            num = 2;
            current = true;
        } else {
            num = path.equals(mContext.getString(R.string.likes)) ? 1 : 3;
        }
        if (already_like) {
            writeBatch.delete(mLikeRef);
            // Undoing removes the like and the notification under the post id; the transactions
            // below subtract the same weight.
            writeBatch.delete(notificationRef.document(id));
        } else {
            Like like = new Like();
            like.setType(current);
            writeBatch.set(mLikeRef, like);
            if (!user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                Notifications notifications = new Notifications();
                notifications.setPost_comment_key(position);
                notifications.setSeen(1);
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setType(note_key);
                notifications.setBackground(true);
                notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                writeBatch.set(notificationRef.document(id), notifications);
            }
        }
        final long finalNum = num;
        writeBatch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Both post copies gain or lose the weight in priority, e.g. likex adds 2 and
                // undoing it takes 2 away.
                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        DocumentReference docRef = myUserRef.document(other_id).collection(mContext.getString(R.string.posts))
                                .document(id);
                        final DocumentSnapshot post = transaction.get(docRef);
                        long newPriority = post.getLong(mContext.getString(R.string.priority));
                        final DocumentReference docRefx = myPostRef.document(id);
                        final DocumentSnapshot postx = transaction.get(docRefx);
                        long newPriorityx = postx.getLong(mContext.getString(R.string.priority));
                        if (!already_like) {
                            if (!user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                final DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
                                HashMap<String, Object> hashMap = new HashMap<>();
                                hashMap.put(FirebaseAuth.getInstance().getCurrentUser().getUid(), mContext.getString(R.string.trued));
                                hashMap.put(mContext.getString(R.string.note_key), id);
                                reference.child(note_key).child(other_id).setValue(hashMap)
                                        .addOnCompleteListener(new OnCompleteListener() {
                                            @Override
                                            public void onComplete(Task task) {
                                                if (task.isSuccessful()) {
                                                    for (int i = 0; i < 3000; i++) {
                                                    }
                                                    reference.child(note_key).child(other_id).
                                                            child(FirebaseAuth.getInstance().getCurrentUser().getUid()).removeValue();
                                                }
                                            }
                                        });
                            }
                            transaction.update(docRef, mContext.getString(R.string.priority), newPriority + finalNum);
                            transaction.update(docRefx, mContext.getString(R.string.priority), newPriorityx + finalNum);
                        } else {
                            transaction.update(docRef, mContext.getString(R.string.priority), newPriority - finalNum);
                            transaction.update(docRefx, mContext.getString(R.string.priority), newPriorityx - finalNum);
                        }
                        return null;
                    }
                });
                // The comment's likes move by the weight too, so a likex like adds 2 to its likes,
                // not 1.
                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        DocumentReference commentRef = myUserRef.document(other_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(id)
                                .collection(mContext.getString(R.string.field_comments))
                                .document(position);
                        final DocumentSnapshot comment = transaction.get(commentRef);
                        long likeCount = comment.getLong(mContext.getString(R.string.likes));
                        if (!already_like) {
                            transaction.update(commentRef, mContext.getString(R.string.likes), likeCount + finalNum);
                        } else {
                            transaction.update(commentRef, mContext.getString(R.string.likes), likeCount - finalNum);
                        }
                        return null;
                    }
                });
                // Both follow entries move by the weight as well, read and written back, up for a
                // new like and down for an undo.
                followingRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Follow follow = documentSnapshot.toObject(Follow.class);
                            long newPrio = follow.getPriority() + finalNum;
                            if (already_like) {
                                newPrio = follow.getPriority() - finalNum;
                            }
                            followingRef.update(mContext.getString(R.string.priority), newPrio);
                        }
                    }
                });
                followerRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            Follow follow = documentSnapshot.toObject(Follow.class);
                            long newPrio = follow.getPriority() + finalNum;
                            if (already_like) {
                                newPrio = follow.getPriority() - finalNum;
                            }
                            followerRef.update(mContext.getString(R.string.priority), newPrio);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the given settings fields for the signed-in user after one read of the settings node;
     * null strings and a phone number of 0 are left untouched. A missing node is first created
     * with defaults, and the field writes wait for that write to succeed.
     */
    public void updateUserAccountSettings(String displayName, String country, String website, String description, long phoneNumber, String sex, String dob, String relation) {
        myRef.child(mContext.getString(R.string.database_user_account_settings))
                .child(userID)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Each non-null field is written on its own, so fields not passed keep
                        // their stored values.
                        if (dataSnapshot.exists()) {
                            if (displayName != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.feild_display_name))
                                        .setValue(displayName);
                            }
                            if (website != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.feild_website))
                                        .setValue(website);
                            }
                            if (description != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.feild_description))
                                        .setValue(description);
                            }
                            if (country != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.country))
                                        .setValue(country);
                            }
                            if (sex != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.sex))
                                        .setValue(sex);
                            }
                            if (dob != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.dob))
                                        .setValue(dob);
                            }
                            if (relation != null) {
                                myRef.child(mContext.getString(R.string.database_user_account_settings))
                                        .child(userID)
                                        .child(mContext.getString(R.string.relationship))
                                        .setValue(relation);
                            }
                            // The phone number goes to the user node, not to the settings node.
                            if (phoneNumber!=0) {
                                myRef.child(mContext.getString(R.string.database_user))
                                        .child(userID)
                                        .child(mContext.getString(R.string.feild_phone_number))
                                        .setValue(phoneNumber);
                            }
                        } else {
                            // A whole-node setValue replaces the node, so the field writes run
                            // only after it succeeds to keep them from being overwritten.
                            UserAccountSettings settings = new UserAccountSettings("", "", 0L, 0L, 0L, "", "", userID,
                                    mContext.getString(R.string.single_marry), "", "", "");
                            myRef.child(mContext.getString(R.string.database_user_account_settings))
                                    .child(userID).setValue(settings).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    if (displayName != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.feild_display_name))
                                                .setValue(displayName);
                                    }
                                    if (website != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.feild_website))
                                                .setValue(website);
                                    }
                                    if (description != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.feild_description))
                                                .setValue(description);
                                    }
                                    if (country != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.country))
                                                .setValue(country);
                                    }
                                    if (sex != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.sex))
                                                .setValue(sex);
                                    }
                                    if (dob != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.dob))
                                                .setValue(dob);
                                    }
                                    if (relation != null) {
                                        myRef.child(mContext.getString(R.string.database_user_account_settings))
                                                .child(userID)
                                                .child(mContext.getString(R.string.relationship))
                                                .setValue(relation);
                                    }
                                    if (phoneNumber!=0) {
                                        myRef.child(mContext.getString(R.string.database_user))
                                                .child(userID)
                                                .child(mContext.getString(R.string.feild_phone_number))
                                                .setValue(phoneNumber);
                                    }
                                }
                            });
                        }
                    }

                    // A cancelled read is ignored and nothing is written.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * With from == 1 creates the signed-in user's Firestore document with defaults and the
     * messaging token; otherwise updates the given fields. The parameter from hides the field of
     * the same name inside this method.
     */
    public void updateUsername(String username, String photo, String status, int from, boolean publish, boolean biz,
                               String dob) {
        final List<String> walkies = new ArrayList<>();
        DocumentReference myDocx = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user)).document(userID);
        // New user: walkeys gets four copies of the default icon URL and walkeys_backup five, as
        // the default is inserted at the front only after walkeys got its copy.
        if (from == 1) {
            String token = FirebaseInstanceId.getInstance().getToken();
            String stats = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN";
            for (int i =1; i< 5; i++){
                walkies.add(stats);
            }
            List<String> tokens = new ArrayList<>();
            tokens.add(token);
            User user = new User();
            user.setFull_emoji_icon(stats);
            user.setProfile_photo(photo == null ? stats : photo);
            user.setUsername(username);
            user.setStatus(status);
            user.setOnline(true);
            user.setVerified(false);
            user.setArtist(false);
            user.setAdmin(false);
            user.setPriority(0);
            user.setReferred(0);
            user.setDob(dob);
            user.setBiz(biz);
            user.setVerify_req(publish);
            user.setWalkeys(new ArrayList<>(walkies));
            // ref_number is the first four characters of the uid, so the uid needs at least four
            // characters.
            user.setRef_number(userID.substring(0,4));
            walkies.add(0, stats);
            user.setWalkeys_backup(walkies);
            // set runs before update, since update fails on a document that does not exist; the
            // token list is then written into the new document.
            myDocx.set(user);
            myDocx.update(mContext.getString(R.string.note_token), tokens);
        } else {
            // Each non-null value is its own update; an empty dob is skipped as well.
            if (username != null) {
                myDocx.update(mContext.getString(R.string.username), username);
            }
            if (photo != null) {
                myDocx.update(mContext.getString(R.string.profile_photo), photo);
            }
            if (status != null) {
                myDocx.update(mContext.getString(R.string.status), status);
            }
            if (dob != null) {
                if (!dob.equals("")) {
                    myDocx.update(mContext.getString(R.string.dob), dob);
                }
            }
            // verify_req is always written; the Realtime Database username is set only when a
            // username is given.
            myDocx.update(mContext.getString(R.string.verify_req), publish);
            if (username != null) {
                myRef.child(mContext.getString(R.string.database_user_account_settings)).child(userID).
                        child(mContext.getString(R.string.field_username)).setValue(username);
            }
        }
    }

    /**
     * Sends the verification mail; on success a RegisterActivity host shows its loading bar and
     * checks the username, on failure a toast is shown.
     */
    private void sendVerificationEmail(final String username) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            user.sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Activity activity = null;
                        if (mContext instanceof Activity) {
                            activity = (Activity) mContext;
                        }
                        if (activity != null && activity instanceof RegisterActivity) {
                            ((RegisterActivity) activity).setLoadingBar();
                            ((RegisterActivity) activity).checkIfUsernameExists(username);
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.not_verified_email), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Creates an email account; on success the verification mail is requested and userID switches
     * to the new user's uid.
     */
    public void registerNewEmail(final String email, String password, final String username) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            Toast.makeText(mContext, mContext.getString(R.string.auth_failed),
                                    Toast.LENGTH_SHORT).show();
                        } else if (task.isSuccessful()) {
                            sendVerificationEmail(username);
                            userID = mAuth.getCurrentUser().getUid();
                        }
                    }
                });
    }

    /**
     * Writes the settings node for user_id, or for the current userID when user_id is null, with
     * zero counters and the condensed username, then sends a known host activity on to its
     * toSplash step.
     */
    public void addNewUser(String user_id, String username, String displayname, String profile_photo) {
        if (user_id!=null){
            userID = user_id;
        }
        UserAccountSettings settings = new UserAccountSettings(displayname, username, 0L, 0L, 0L,
                StringMunipulation.condenseUsername(username, mContext),
                profile_photo, userID,
                mContext.getString(R.string.single_by_default)
                , mContext.getString(R.string.country)
                , mContext.getString(R.string.sex)
                , mContext.getString(R.string.date_of_birth_day_month_year));
        myRef.child(mContext.getString(R.string.database_user_account_settings)).child(userID).setValue(settings)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The context is cast to Activity before the class checks, so this
                        // callback needs an Activity context.
                        Activity activity = (Activity) mContext;
                        if (activity instanceof PhoneLogin) {
                            ((PhoneLogin) mContext).toSplash();
                        } else if (activity instanceof WelcomeActivity) {
                            ((WelcomeActivity) mContext).toSplash();
                        } else if (activity instanceof RegisterActivity) {
                            ((RegisterActivity) mContext).toSplash();
                        } else if (activity instanceof LoginActivity) {
                            ((LoginActivity) mContext).toSplash();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }

    /**
     * The report count once the signed-in user's report is in: the reporters already listed in
     * a report's ids (one document per uid), plus one unless this user is among them.
     */
    public static int reportCount(QuerySnapshot reporters) {
        String reporterId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // Starts by counting the new report, e.g. three reporters listed gives 4.
        int count = reporters.size() + 1;
        for (DocumentSnapshot reporter : reporters) {
            // If the signed-in user already reported, the extra report is taken back: three
            // reporters including this user gives 3.
            if (reporter.getId().equals(reporterId)) {
                count -= 1;
            }
        }
        return count;
    }
}
