/*
 * Edits the profile of a standard account and saves it without waiting for the writes to finish.
 * onCreate fills username, status, date of birth and photo from the User extra, and the other
 * fields from the settings extra or a one-time database read. A new photo is picked from the
 * gallery, decoded to a bitmap by Glide and uploaded by FirebaseMethods, whose callbacks drive the
 * progress bar and set photoUrl. saveSettings sends the fields to the two FirebaseMethods update
 * calls, caches the nav-header values in SharedPreferences and finishes at once.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Models.UserAccountSettings;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;

/**
 * Edits the profile of a standard account. It gets the User under database_user, and from the
 * profile also the UserAccountSettings under acc_settings; without them the settings node is read.
 * The photo is uploaded with FirebaseMethods from 6, which calls back sendUri, loadingFailed and
 * setUploadProgress.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the gallery pick.
     */
    private static final int Gallery_Pick = 1;
    private FirebaseMethods firebaseMethods;
    private User user;
    private EditText mDisplayName, mUsername, mStatus, mWebsite, mDob, mCountry, mSex, mRelation;
    private ImageView mPhoto;
    private ProgressBar mProgressBar;
    /**
     * The uploaded photo's download URL; null keeps the stored photo.
     */
    private String photoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        firebaseMethods = new FirebaseMethods(this, 6, null, null, null);

        mPhoto = findViewById(R.id.settings_photo);
        mProgressBar = findViewById(R.id.settings_progress);
        mDisplayName = findViewById(R.id.settings_display_name);
        mUsername = findViewById(R.id.settings_username);
        mStatus = findViewById(R.id.settings_status);
        mWebsite = findViewById(R.id.settings_website);
        mDob = findViewById(R.id.settings_dob);
        mCountry = findViewById(R.id.settings_country);
        mSex = findViewById(R.id.settings_sex);
        mRelation = findViewById(R.id.settings_relation);
        Button change = findViewById(R.id.settings_change_photo);
        Button save = findViewById(R.id.settings_save);

        // The User extra is used without a null check, so every caller must supply it under
        // database_user.
        user = getIntent().getParcelableExtra(getString(R.string.database_user));
        mUsername.setText(user.getUsername());
        mStatus.setText(user.getStatus());
        mDob.setText(user.getDob());
        // A null or empty photo URL leaves the image view as the layout defines it.
        if (user.getProfile_photo() != null && !user.getProfile_photo().equals("")) {
            Glide.with(this).load(user.getProfile_photo()).into(mPhoto);
        }

        UserAccountSettings settings = getIntent().getParcelableExtra(getString(R.string.acc_settings));
        if (settings != null) {
            showSettings(settings.getDisplay_name(), settings.getWebsite(), settings.getCountry(),
                    settings.getSex(), settings.getRelation());
        } else {
            // The fallback reads the current user's settings node once. It does not listen for
            // later changes.
            FirebaseDatabase.getInstance().getReference().child(getString(R.string.database_user_account_settings))
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            // Missing children come back from text as "", so absent settings show
                            // as empty fields.
                            showSettings(text(dataSnapshot, R.string.feild_display_name), text(dataSnapshot, R.string.feild_website),
                                    text(dataSnapshot, R.string.country), text(dataSnapshot, R.string.sex),
                                    text(dataSnapshot, R.string.relationship));
                        }

                        // On cancellation the five settings fields simply stay empty.
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
        }

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent photoPickerIntent = new Intent();
                photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                photoPickerIntent.setType(getString(R.string.star_image));
                startActivityForResult(photoPickerIntent, Gallery_Pick);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
            }
        });
    }

    /**
     * getValue may return a String, a Long or another type, and toString gives each as text. A
     * missing child returns null, which becomes "".
     */
    private String text(DataSnapshot dataSnapshot, int key) {
        Object value = dataSnapshot.child(getString(key)).getValue();
        return value == null ? "" : value.toString();
    }

    private void showSettings(String displayName, String website, String country, String sex, String relation) {
        mDisplayName.setText(displayName);
        mWebsite.setText(website);
        mCountry.setText(country);
        mSex.setText(sex);
        mRelation.setText(relation);
    }

    /**
     * The description is left as it is (null), so a standard account stays standard. verify_req is
     * always written by updateUsername, so the user's present value is passed on.
     */
    private void saveSettings() {
        // Only the username is required; an empty username makes Save do nothing, with no message.
        String username = mUsername.getText().toString().trim();
        if (username.equals("")) {
            return;
        }
        String status = mStatus.getText().toString();
        String dob = mDob.getText().toString();
        // Boolean.TRUE.equals turns a null getter result into false, so a user with no verify_req
        // value is saved with false rather than failing.
        firebaseMethods.updateUsername(username, photoUrl, status, 2, Boolean.TRUE.equals(user.getVerify_req()),
                Boolean.TRUE.equals(user.getBiz()), dob);
        // An empty date of birth is sent here as null, while updateUsername above received the
        // same empty string as it is.
        firebaseMethods.updateUserAccountSettings(mDisplayName.getText().toString(), mCountry.getText().toString(),
                mWebsite.getText().toString(), null, 0, mSex.getText().toString(), dob.equals("") ? null : dob,
                mRelation.getText().toString());

        // The cached user feeds the nav header; dischange makes MainActivity redraw it on return.
        SharedPreferences.Editor editor = getSharedPreferences(getString(R.string.walkey), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.username), username);
        editor.putString(getString(R.string.status), status);
        // The cached photo changes only after a successful upload; otherwise the earlier cached
        // value remains.
        if (photoUrl != null) {
            editor.putString(getString(R.string.profile), photoUrl);
        }
        // Tells MainActivity to redraw the nav header from these cached values when it resumes.
        editor.putBoolean(getString(R.string.dischange), true);
        editor.apply();
        editor.commit();
        // The toast and finish do not wait for the database writes above to complete.
        Toast.makeText(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one that returns no data is ignored.
        if ((requestCode == Gallery_Pick) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            Uri setImage = data.getData();
            // A CustomTarget delivers the bitmap on the main thread, where the bar is shown.
            Glide.with(this).asBitmap().load(setImage).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Resets the bar so it does not start at the previous upload's value.
                    mProgressBar.setProgress(0);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // The result arrives later through sendUri or loadingFailed, and progress
                    // through setUploadProgress.
                    firebaseMethods.uploadNewPhoto(resource, null, null, 0);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Called by FirebaseMethods (from 6) with the uploaded photo's download URL.
     */
    public void sendUri(String downloadUrl) {
        // The last successful upload wins: a second photo replaces photoUrl before Save is
        // pressed.
        photoUrl = downloadUrl;
        mProgressBar.setVisibility(View.GONE);
        // The preview loads the uploaded URL, not the local bitmap, so it shows exactly what will
        // be saved.
        Glide.with(this).load(downloadUrl).into(mPhoto);
    }

    public void loadingFailed() {
        // photoUrl is left unchanged, so a failed upload keeps either the stored photo or an
        // earlier successful upload.
        mProgressBar.setVisibility(View.GONE);
    }

    public void setUploadProgress(double progress) {
        // The cast truncates the value, so 57.9 shows as 57.
        mProgressBar.setProgress((int) progress);
    }
}
