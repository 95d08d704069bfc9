/*
 * Decides where a signed-in user goes at app start, using a Firestore user document to fill local
 * preferences and a local image cache. onStart sends signed-out users to the welcome screen;
 * otherwise CheckUserExistence loads the user's document. A missing document or a failed read
 * leads to SetupActivity. A found document is copied into the walkey preferences, backfills a few
 * server fields, and creates default account settings in the Realtime Database if none exist. Then
 * it either enters MainActivity at once, when the cached images match, or downloads every walkey
 * image, stores each through SaveImageToDB, and enters main once the counter finalI reaches the
 * walkey count.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Models.UserAccountSettings;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;
import com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Fragment that runs the start-up check each time it starts and hands control to another screen or
 * to MainActivity.init; it must be hosted by MainActivity, because the last step casts its context
 * to that class.
 */
public class SplashActivity extends Fragment {

    private FirebaseAuth mAuth;
    public static final String TAG = "splash";
    /**
     * Replaced by the Firestore document in CheckUserExistence; SaveImageToDB later reads its
     * walkey count to know when all downloads have finished.
     */
    private User user = new User();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private CollectionReference myUserRef;
    /**
     * Captured in onCreateView and used by every later callback, so onCreateView must run before
     * onStart.
     */
    private Context mContext;
    /**
     * Shared completion counter: reset to 0 before the downloads start and raised once per
     * finished image in SaveImageToDB.onPostExecute.
     */
    private int finalI;
    /**
     * Bundled images used in place of a walkey image that fails to download, picked by the
     * walkey's position in the list.
     */
    private Integer[] mImageIds = {
                R.drawable.talkey1,
                R.drawable.talkey3,
                R.drawable.talkey5,
                R.drawable.talkey7,
            R.drawable.talkey9,
        };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View root= inflater.inflate(R.layout.fragment_splash,container,false);
        mContext = getContext();

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to this fragment repeats the whole check and its
        // writes.
        mAuth = FirebaseAuth.getInstance();

        myUserRef = db.collection(getString(R.string.database_user));

        if (mAuth.getCurrentUser() != null){
            CheckUserExistence();
        }else {
            startActivity(new Intent(mContext, WelcomeActivity.class));
        }
    }

    /**
     * Reads the signed-in user's document by UID; the rest of the flow continues inside the
     * asynchronous completion callback.
     */
    private void CheckUserExistence() {
        final FirebaseUser current_user_id = mAuth.getCurrentUser();
        myUserRef.document(current_user_id.getUid()).get()
            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                    if (task.isSuccessful()){
                        // A successful read of a document that does not exist is treated the same
                        // as a failed read: both go to setup.
                        if (task.getResult().exists()){
                            final DocumentSnapshot documentSnapshot = task.getResult();
                            user = documentSnapshot.toObject(User.class);
                            user.setUser_id(current_user_id.getUid());

                            // The UID is taken from the auth user rather than from the document
                            // fields.
                            user.setFrom_id(0);

                            // Builds the comma-joined walkey string: the full emoji icon first,
                            // then each walkey, each followed by the separator. Its last character
                            // is cut off before it is stored.
                            StringBuilder walkey = new StringBuilder();
                            walkey.append(user.getFull_emoji_icon()).append(getString(R.string.coma));
                            for (int i = 0; i < user.getWalkeys().size(); i++){
                                walkey.append(user.getWalkeys().get(i)).append(getString(R.string.coma));
                            }

                            // Formatting su_date and parsing it back through the same pattern
                            // keeps only the fields the pattern holds. If su_date is null, the
                            // NullPointerException is swallowed and last_su_dated keeps its prior
                            // value.
                            SimpleDateFormat spf = new SimpleDateFormat(getString(R.string.date_format));
                            String newDateString = null;
                            try {
                                newDateString = spf.format(user.getSu_date());

                                Date date = null;
                                try {
                                    date = spf.parse(newDateString);
                                    user.setLast_su_dated(date.getTime());
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } catch (NullPointerException e) {
                                //nothing to do
                            }
                            SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE).edit();

                            //main set up

                            editor.putLong(mContext.getString(R.string.index), user.getPriority());
                            editor.putString(mContext.getString(R.string.status), user.getStatus());
                            editor.putBoolean(mContext.getString(R.string.verify), user.getVerify_req());
                            editor.putBoolean(mContext.getString(R.string.send_verification_code), user.getVerified());
                            editor.putBoolean(mContext.getString(R.string.add_meme_text_option), user.getAdmin());
                            editor.putBoolean(mContext.getString(R.string.choose_from_library), user.getArtist());

                            List<String> walkeys = user.getWalkeys();
                            // Puts the emoji icon at position 0, so this list matches the walkey
                            // string order and the image cache order used below.
                            walkeys.add(0, user.getFull_emoji_icon());

                            // With no backup, or a backup that starts with the fixed default icon
                            // address, the backup is written only when the first walkey is also
                            // that default. In that case the current walkey string becomes the
                            // local backup and the list is saved to the document.
                            if (user.getWalkeys_backup() == null || user.getWalkeys_backup().get(0).equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")){

                                if (user.getWalkeys().get(0).equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")){

                                    editor.putString(mContext.getString(R.string.walkeys_backup), walkey.toString().substring(0, walkey.toString().length()-1));

                                    myUserRef.document(current_user_id.getUid()).update(mContext.getString(R.string.walkeys_backup), walkeys);
                                }
                            }else {
                                // Otherwise the existing backup list is joined the same way and
                                // its trailing separator is removed before it is stored.
                                StringBuilder walkeys_backup = new StringBuilder();

                                for (int i = 0; i < user.getWalkeys_backup().size(); i++) {
                                    walkeys_backup.append(user.getWalkeys_backup().get(i)).append(mContext.getString(R.string.coma));
                                }

                                editor.putString(mContext.getString(R.string.walkeys_backup), walkeys_backup.toString().substring(0, walkeys_backup.toString().length()-1));
                            }

                            // Fills the document's phone number from the auth account only when
                            // the document lacks one and the account has one.
                            if (user.getPhone_number() == null && current_user_id.getPhoneNumber() != null){
                                myUserRef.document(current_user_id.getUid()).update(mContext.getString(R.string.feild_phone_number), current_user_id.getPhoneNumber());
                            }

                            // A missing referral number is set to the first four characters of the
                            // UID, with a referred count of 0. The same four characters are always
                            // stored locally below.
                            if (user.getRef_number() == null){
                                myUserRef.document(current_user_id.getUid()).update(mContext.getString(R.string.ref_number), current_user_id.getUid().substring(0, 4));
                                myUserRef.document(current_user_id.getUid()).update(mContext.getString(R.string.referred), 0);
                            }

                            editor.putString(mContext.getString(R.string.ref_number), current_user_id.getUid().substring(0, 4));
                            // These getters can yield null; if storing one throws a
                            // NullPointerException, the catch stores a default instead (false, or
                            // an empty end date).
                            try {
                                editor.putBoolean(mContext.getString(R.string.publically), user.getPublish());
                            } catch (NullPointerException e){
                                editor.putBoolean(mContext.getString(R.string.publically), false);
                            }
                            try {
                                editor.putBoolean(mContext.getString(R.string.s_posts), user.getSponsor());
                            } catch (NullPointerException e){
                                editor.putBoolean(mContext.getString(R.string.s_posts), false);
                            }
                            try {
                                editor.putBoolean(mContext.getString(R.string.new_business_account), user.getBiz());
                            } catch (NullPointerException e){
                                editor.putBoolean(mContext.getString(R.string.new_business_account), false);
                            }
                            try {
                                editor.putString(mContext.getString(R.string.end_date), user.getEnd_date());
                            } catch (NullPointerException e){
                                editor.putString(mContext.getString(R.string.end_date), "");
                            }

                            editor.putString(mContext.getString(R.string.username), user.getUsername());
                            editor.putString(mContext.getString(R.string.field_user_id), user.getUser_id());
                            editor.putString(mContext.getString(R.string.profile), user.getProfile_photo());
                            editor.putLong(mContext.getString(R.string.date_format), user.getLast_su_dated());
                            editor.putString(mContext.getString(R.string.walkey), walkey.toString().substring(0, walkey.toString().length()-1));

                            // Set bulk upload message to false
                            editor.putBoolean(mContext.getString(R.string.upload_smiley_successful), false);

                            // Looks up the user's account settings in the Realtime Database and
                            // writes a default settings object only if none exist. A cancelled
                            // read is ignored, and the flow does not wait for this.
                            DatabaseReference UsersRef = FirebaseDatabase.getInstance().getReference().child(mContext.getString(R.string.database_user_account_settings)).child(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            UsersRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                    if (!dataSnapshot.exists()){
                                        UserAccountSettings settings = new UserAccountSettings(
                                                "",
                                                user.getUsername(),
                                                0,
                                                0,
                                                0,
                                                user.getUsername(),
                                                "",
                                                user.getUser_id(),
                                                mContext.getString(R.string.single_marry),
                                                "",
                                                "",
                                                ""
                                        );

                                        UsersRef.setValue(settings);
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull DatabaseError databaseError) {

                                }
                            });

                            // This local user comes from CurrentUser, the locally held profile,
                            // and shadows the field; the field still holds the fresh document that
                            // SaveImageToDB reads.
                            User user = CurrentUser.user(mContext);
                            CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(mContext);

                            // Cached yoyo images are reused unless the first walkey changed or the cache is missing
                            if ((user.getWalkeys() == null || walkeys.get(0).equals(user.getWalkeys().get(0))) && currentYoyoSqliteHelper.isAvailable(mContext)){
                                // Preferences are committed before entering main, since main's
                                // init may read them right away.
                                editor.commit();
                                SendUserToMainActivity();
                            } else {
                                // The first walkey changed or the cache is missing, so any old
                                // cached images are removed before the new set is inserted.
                                if (currentYoyoSqliteHelper.isAvailable(mContext)){
                                    currentYoyoSqliteHelper.deleteMentioned(mContext);
                                }

                                // Marks that the images are being re-stored, overwriting the false
                                // set earlier; it is saved by the apply and commit after the loop.
                                editor.putBoolean(mContext.getString(R.string.upload_smiley_successful), true);
                                Log.d(TAG, "onComplete: yoyo maps true size " + walkeys.size());
                                // Must be zero before any download finishes, because each finished
                                // image raises it and entry to main happens when it equals the
                                // walkey count.
                                finalI = 0;
                                for (int i = 0; i < walkeys.size(); i++){
                                    Log.d(TAG, "onComplete: yoyo maps for i " + i + " " + walkeys.get(i));

                                    // Copy of the loop index for the listener, which picks the
                                    // fallback image from the same position.
                                    int finalI1 = i;
                                    // Each walkey URL is loaded in the background. Every result,
                                    // whether downloaded or a fallback, goes through
                                    // SaveImageToDB, so rows are inserted in the order the loads
                                    // finish, not in list order.
                                    Glide.with(mContext)
                                        .asBitmap()
                                        .load(walkeys.get(i))
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                Log.d(TAG, "onLoadFailed: yoyo maps false");
                                                // Fall back to a bundled image when the download fails
                                                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[finalI1]);
                                                new SaveImageToDB().execute(bitmap);
                                                // Returning false lets Glide carry on with its
                                                // normal handling of the failure after the fallback
                                                // has been queued.
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                new SaveImageToDB().execute(resource);
                                                return false;
                                            }
                                        }).submit();
                                }
                            }
                            // The cached path has saved the above before entering main;
                            // otherwise nothing is saved until here. commit writes
                            // synchronously after apply.
                            editor.apply();
                            editor.commit();
                        }else{
                            Log.d(TAG, "onComplete: yoyo maps false");
                            // Found document missing: same exit as a failed read.
                            SendUserToSetupActivity();
                        }
                    }else {
                        SendUserToSetupActivity();
                    }
                }
            });
    }

    /**
     * Resets the profile image and logo settings, marks the splash flag, and opens setup in a new
     * task that clears the current one, so back navigation cannot return here.
     */
    private void SendUserToSetupActivity() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.settings), Context.MODE_PRIVATE).edit();
        editor.putString(mContext.getString(R.string.profile_image), "");
        editor.putString(mContext.getString(R.string.official_logo), "");
        editor.putBoolean(mContext.getString(R.string.splash), true);
        editor.apply();
        editor.commit();
        Intent intent = new Intent(mContext, SetupActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Clears any stored mentions, sets the recycle mode to not_editor, then calls init on the
     * hosting MainActivity. It is reached either directly from the cached path or from the final
     * SaveImageToDB completion.
     */
    private void SendUserToMainActivity() {
        Log.d(TAG, "SendUserToMainActivity: yoyo maps done");
        MentionDBHelper mentionDBHelper = new MentionDBHelper(mContext);
        if (mentionDBHelper.isAvailable(mContext)){
            mentionDBHelper.deleteMentioned(mContext);
        }

        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Context.MODE_PRIVATE).edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.not_editor));
        editor.apply();
        editor.commit();

        ((MainActivity)mContext).init();
    }

    /**
     * Converts one bitmap to bytes off the main thread, then inserts the bytes into the current
     * yoyo cache on the main thread and advances the shared counter.
     */
    private final class SaveImageToDB extends AsyncTask<Bitmap, Void, byte[]> {

        protected byte[] doInBackground(Bitmap... params) {
            return BitmapUtils.bitmapTobytesNoCompress(params[0]);
        }

        protected void onCancelled(){
            super.onCancelled();
        }

        protected void onCancelled(byte[] value){
            super.onCancelled(value);
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onPostExecute(byte[] output) {
            super.onPostExecute(output);
            // A null result skips the insert but still counts, so one failed conversion does not
            // stop the flow from reaching main.
            if (output != null) {
                CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(mContext);
                boolean result = currentYoyoSqliteHelper.insertItem(mContext, output);
                Log.d(TAG, "onPostExecute: yoyo maps " + result);
            }

            // Count finished images; continue once all walkeys are stored
            finalI = finalI + 1;

            Log.d(TAG, "onPostExecute: yoyo maps int " + finalI + " " + user.getWalkeys().size());

            // Compares with the walkey count of the field user, which includes the emoji icon
            // added at position 0. For example, an icon plus two walkeys starts three loads, and
            // main opens after the third completion.
            if (finalI == user.getWalkeys().size()){
                Log.d(TAG, "onPostExecute: yoyo maps into " + finalI + " " + user.getWalkeys().size());
                SendUserToMainActivity();
            }
        }
    }
}
