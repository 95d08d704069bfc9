/*
 * Lets a business user fill in their account fields, upload a profile picture and a logo, and save
 * the result. onCreateView fills the form from CurrentUser and from one read of the account
 * settings node, and wires the buttons. The two pick buttons open the content picker;
 * onActivityResult decodes the chosen image with Glide and hands the bitmap to FirebaseMethods,
 * with this fragment as its done, progress and failed listener. onLoadingDone stores the returned
 * URL in the settings prefs, where the Done button later reads the profile image URL before
 * writing the user and settings records and restarting MainActivity as a fresh task.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SetupActivity;

/**
 * Account setup for a business account, hosted by SetupActivity. As the standard one, with the
 * business description and website, and a profile image uploaded with FirebaseMethods from 22 whose
 * URL is kept in the settings pref profile_image (which the callers clear before opening setup). A
 * logo picture is uploaded with from 23, kept in the settings pref official_logo (cleared with
 * profile_image) and filed as a request_logo request in request/{uid}, the queue the artist works
 * from (FirebaseMethods from 33).
 */
public class SetupBizFragment extends Fragment implements FirebaseMethods.OnLoadingDoneListener,
        FirebaseMethods.OnLoadingProgressListener, FirebaseMethods.OnLoadingFailedListener {

    /**
     * Request codes for the two picker launches; onActivityResult tells them apart to choose the
     * upload mode.
     */
    private static final int Gallery_Pick = 1;
    private static final int Logo_Pick = 2;
    private Context mContext;
    private SharedPreferences settingsPref;
    private EditText mUsername, mDescription, mStatus, mWebsite;
    private ImageView mPhoto;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_biz, container, false);
        mContext = getContext();
        // The same prefs file holds the splash flag read below and the URLs stored by
        // onLoadingDone, so Done sees whatever upload finished last.
        settingsPref = mContext.getSharedPreferences(mContext.getString(R.string.settings), Context.MODE_PRIVATE);

        mUsername = view.findViewById(R.id.setup_username);
        mDescription = view.findViewById(R.id.setup_description);
        mStatus = view.findViewById(R.id.setup_status);
        mWebsite = view.findViewById(R.id.setup_website);
        mPhoto = view.findViewById(R.id.setup_photo);
        mProgressBar = view.findViewById(R.id.setup_progress);
        Button change = view.findViewById(R.id.setup_change_photo);
        TextView policy = view.findViewById(R.id.setup_policy);
        Button done = view.findViewById(R.id.setup_done);

        // A missing splash key counts as an existing user, so the form is prefilled from
        // CurrentUser; newUser is final because the Done listener captures it.
        final boolean newUser = settingsPref.getBoolean(mContext.getString(R.string.splash), false);
        if (!newUser) {
            mStatus.setText(CurrentUser.user(mContext).getStatus());
            String photo = CurrentUser.user(mContext).getProfile_photo();
            // An empty URL means no photo yet, so Glide is skipped and the view keeps its layout
            // image.
            if (!photo.equals("")) {
                Glide.with(mContext).load(photo).into(mPhoto);
            }
        }
        final DatabaseReference settingsRef = FirebaseDatabase.getInstance().getReference()
                .child(mContext.getString(R.string.database_user_account_settings))
                .child(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // A single read, not a live listener: later changes to the settings node do not reach the
        // form.
        settingsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // text() turns a missing child into an empty string, so an absent field shows as
                // an empty box.
                mUsername.setText(text(dataSnapshot, R.string.field_username));
                mDescription.setText(text(dataSnapshot, R.string.feild_description));
                mWebsite.setText(text(dataSnapshot, R.string.feild_website));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType(mContext.getString(R.string.star_image));
                // Launched from the fragment, so the result comes back to this fragment's
                // onActivityResult with the same request code.
                startActivityForResult(photoPickerIntent, Gallery_Pick);
            }
        });
        view.findViewById(R.id.setup_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType(mContext.getString(R.string.star_image));
                startActivityForResult(photoPickerIntent, Logo_Pick);
            }
        });

        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity is cast to SetupActivity, so this only works while the
                // fragment is hosted there.
                Setup_standard_fragment.showPolicy(mContext, (SetupActivity) getActivity());
            }
        });

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = mUsername.getText().toString().trim();
                // A blank or all-space username saves nothing and leaves the screen open; the
                // other fields may be empty.
                if (username.equals("")) {
                    return;
                }
                String description = mDescription.getText().toString();
                String status = mStatus.getText().toString();
                // An empty string means no picture was uploaded on this screen; it is passed on as
                // null rather than as an empty URL.
                String photo = settingsPref.getString(mContext.getString(R.string.profile_image), "");
                // The null listeners mean this instance reports no progress or result back to the
                // fragment.
                FirebaseMethods firebaseMethods = new FirebaseMethods(mContext, 2, null, null, null);
                // A new user is written with mode 1 and a false verify flag; an existing user with
                // mode 2 and the verify request already stored for them.
                if (newUser) {
                    // from 1 writes only the users document, so the settings username is set here.
                    firebaseMethods.updateUsername(username, photo.equals("") ? null : photo, status, 1, false, true, "");
                    settingsRef.child(mContext.getString(R.string.field_username)).setValue(username);
                } else {
                    firebaseMethods.updateUsername(username, photo.equals("") ? null : photo, status, 2,
                            CurrentUser.user(mContext).getVerify_req(), true, "");
                }
                // An empty description would turn the account standard, so it is left as stored.
                firebaseMethods.updateUserAccountSettings(username, null, mWebsite.getText().toString(),
                        description.equals("") ? null : description, 0, null, null, null);

                // NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity does
                // not return to setup. The writes above are started but not awaited.
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((SetupActivity) getActivity()).isFinished();
            }
        });
        return view;
    }

    /**
     * Reads one child of the settings snapshot by its string resource name.
     */
    private String text(DataSnapshot dataSnapshot, int key) {
        Object value = dataSnapshot.child(mContext.getString(key)).getValue();
        return value == null ? "" : value.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without data is ignored.
        if ((requestCode == Gallery_Pick || requestCode == Logo_Pick) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            // For example, Logo_Pick (2) gives mode 23 and Gallery_Pick (1) gives mode 22.
            final int from = requestCode == Logo_Pick ? 23 : 22;
            // Glide delivers the decoded bitmap to the CustomTarget on the main thread, so the
            // progress bar can be touched here.
            Glide.with(mContext).asBitmap().load(data.getData()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                    new FirebaseMethods(mContext, from, SetupBizFragment.this, SetupBizFragment.this, SetupBizFragment.this)
                            .uploadNewPhoto(resource, null, null, 0);
                }

                // Nothing keeps the bitmap after it is handed to the upload, so there is nothing
                // to release.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    @Override
    public void onLoadingDone(String sharedUrl, boolean press) {
        // A false press marks the logo upload; the profile picture goes on to the code below.
        if (!press) {
            // from 23: the logo picture, filed for the artist as SelfeyEmojiActivity.saveInfo files a Talkey request.
            settingsPref.edit().putString(mContext.getString(R.string.official_logo), sharedUrl).commit();
            mProgressBar.setVisibility(View.GONE);
            String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
            Notifications notifications = new Notifications();
            notifications.setBackground(true);
            notifications.setType(Constants.LOGO_REQ);
            notifications.setSeen(1);
            notifications.setRated(0.0f);
            notifications.setPost_url(sharedUrl);
            notifications.setUser_id(uid);
            notifications.setUser_post_id(uid);
            notifications.setPost_comment_key("");
            // set() replaces any document at request/{uid}, so a second logo replaces the earlier
            // request rather than adding one.
            FirebaseFirestore.getInstance().collection(mContext.getString(R.string.request)).document(uid).set(notifications);
            // The toast shows as soon as the write is started, not when it completes.
            Toast.makeText(mContext, R.string.req_sent, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedPreferences.Editor editor = settingsPref.edit();
        // This URL replaces any earlier upload, so Done always uses the latest picture.
        editor.putString(mContext.getString(R.string.profile_image), sharedUrl);
        editor.apply();
        editor.commit();
        mProgressBar.setVisibility(View.GONE);
        // Shows the uploaded picture as a preview.
        Glide.with(mContext).load(sharedUrl).into(mPhoto);
    }

    @Override
    public void onLoadingProgress(double progress) {
        // The fraction is dropped, for example 57.9 shows as 57.
        mProgressBar.setProgress((int) progress);
    }

    @Override
    public void onLoadingFailed() {
        // Failure only hides the bar; the prefs are left as they were, so Done uses the previous
        // URL, if any.
        mProgressBar.setVisibility(View.GONE);
    }
}
