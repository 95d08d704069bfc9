/*
 * Lets the user take a photo with the camera or pick one from the gallery, shows it in the round
 * selfie view, and sends it as a request. Both sources are loaded through Glide into
 * imageHoldBitmap, and each loaded bitmap is turned into bytes on a background task and replaces
 * the single stored row that onCreate reads back after recreation. Sending shows the progress
 * dialog and hands the bitmap to FirebaseMethods; the public setUploadProgress, saveInfo and
 * loadingFailed then update the dialog, write the request document keyed by the user ID, or close
 * the dialog. The explanation, skip, permission and gallery dialogs all answer through
 * sendPositiveClicked, which tells them apart by their message text. Lifecycle callbacks record
 * time-in and time-out through TimeStamper until CheckerOnline is set.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentWalkeysDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;
import com.yahoo.mashebem.yoyoemojination.Utils.TimeStamper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Screen where the user takes or picks a selfie and sends it as a request. The latest bitmap is
 * kept in imageHoldBitmap and also stored locally so it survives recreation. Every OkayDialog here
 * reports its positive click to sendPositiveClicked.
 */
public class SelfeyEmojiActivity extends AppCompatActivity implements OkayDialog.OnPositiveButtonListener{
    /**
     * Request code for requestPermissions, matched again in onRequestPermissionsResult; it differs
     * from the activity-result codes 1 and 3.
     */
    private static final int VERIFY_PERMISSIONS_REQUEST = 4;
    private Context context;
    private Bitmap imageHoldBitmap = null;
    private FirebaseAuth mAuth;
    private CircleImageView selfie;
    private FirebaseMethods mFirebaseMethods;
    /**
     * Once set to true, by the back arrow or by saveInfo, the onPause, onStop and onPostResume
     * calls to TimeStamper stop; nothing here sets it back to false.
     */
    private Boolean CheckerOnline = false;
    /**
     * Set when an upload starts and written into the saved-instance bundle under the
     * checker_upload key.
     */
    private Boolean CheckerUpload = false;
    private ProgressDialog loadingBar;
    private String currentUserID;

    //For Camera
    static final int REQUEST_TAKE_PHOTO = 1;
    //For File Chooser
    static final int Gallery_Pick = 3;
    //Path of the photo taken by the camera
    String mCurrentPhotoPath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yoyo_selfey_request);
        context = SelfeyEmojiActivity.this;
        //Get instance
        mAuth = FirebaseAuth.getInstance();
        // Created once here; saveProfilePic sets its title and shows it, and both saveInfo's
        // success path and loadingFailed dismiss it.
        loadingBar = new ProgressDialog(this); //Progress dialog for loading
        FirebaseStorage mStorageReference = FirebaseStorage.getInstance();//imageStorageProfile ref
        mStorageReference.getReference();
        // Requires a signed-in user; this UID is both the request document's key and the user_id
        // stored in it.
        currentUserID = mAuth.getCurrentUser().getUid();
        mFirebaseMethods = new FirebaseMethods(SelfeyEmojiActivity.this,2,null,null,null);

        // Must run before the restore below, because it assigns selfie, which is the Glide target
        // there.
        getIDs();

        // Show the selfie explanation when opened from the talkey screen
        if (getIntent().hasExtra(getString(R.string.activity_talkey)))
            SignOut();

        //Restore the selfie after recreation
        if(savedInstanceState != null){
            //load the stored selfie from the local database
            List<Bitmap> bitList = new CurrentWalkeysDBHelper(this).getBitList(this);
            // The list is empty when no photo was stored before recreation; imageHoldBitmap then
            // stays null, and Send only shows the take-a-selfie toast.
            if(!bitList.isEmpty()){
                imageHoldBitmap = bitList.get(0);
                Glide.with(this).load(imageHoldBitmap).into(selfie);
            }
        }
    }



    /**
     * Binds the views and their listeners; the camera option, the gallery option and a tap on the
     * selfie image all check every permission in Permissions.PERMISSIONS first.
     */
    private void getIDs(){
        ImageView backArrow = findViewById(R.id.backArrow);
        selfie = findViewById(R.id.post_profile_image);
        TextView camera_option = findViewById(R.id.textView2);
        TextView gallery_option = findViewById(R.id.textView3);
        TextView skip_option = findViewById(R.id.textView4);
        TextView save_option = findViewById(R.id.tvNext);
        save_option.setText(R.string.selfey_emoji);
        TextView sendTv = findViewById(R.id.tvView);
        sendTv.setText(R.string.send_req);
        sendTv.setVisibility(View.VISIBLE);

        // mCurrentPhotoPath is set as soon as the temp file is created, before the camera returns.
        // So only a loaded bitmap in imageHoldBitmap allows sending.
        sendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Validate the selfey
                if(imageHoldBitmap != null)
                    saveProfilePic();
                else
                    Toast.makeText(SelfeyEmojiActivity.this,R.string.take_selfie_toast,Toast.LENGTH_SHORT).show();
            }
        });

        //gallery option
        gallery_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If any permission is missing, the grant dialog appears and its OK requests
                // permissions; otherwise the gallery explanation appears and its OK opens the
                // picker.
                if(!checkPermissionsArray(Permissions.PERMISSIONS)){
                    showPermissionDailog();
                }else {
                    gallery();
                }
            }
        });

        //Skip profile pic
        skip_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {skip();
            }
        });

        //camera
        camera_option.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkPermissionsArray(Permissions.PERMISSIONS))
                    showPermissionDailog();
                else
                    dispatchTakePictureIntent(); //take pic
            }
        });

        // Tapping the picture behaves exactly like the camera option.
        selfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!checkPermissionsArray(Permissions.PERMISSIONS))
                    showPermissionDailog();
                else
                    dispatchTakePictureIntent(); //take pic
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before finish so the following onPause and onStop skip the time-out call.
                CheckerOnline = true;
                finish();
            }
        });


    }

    /**
     * Its message matches none of the specific branches in sendPositiveClicked, so OK falls to the
     * final else there, which requests any missing permissions.
     */
    private void SignOut(){
        OkayDialog d2 = OkayDialog.newInstance(getString(R.string.take_selfie_the_selfie_will_be_use_as_refer_for_creating_your_talkey_yoyo), getString(R.string.okay),
                getString(R.string.skip), SelfeyEmojiActivity.this,null);
        d2.show(getFragmentManager(), getString(R.string.okay_log));
    }

    //Dialog to skip
    private void skip(){
        // OK on this dialog reaches skipper through the sure_skip branch of sendPositiveClicked.
        OkayDialog d2 = OkayDialog.newInstance(getString(R.string.sure_skip), getString(R.string.okay),
                "",SelfeyEmojiActivity.this,null);
        d2.show(getFragmentManager(),getString(R.string.okay_log));
    }


    //Show permission box
    private void showPermissionDailog(){
        OkayDialog d2 = OkayDialog.newInstance(getString(R.string.grant_permissions), getString(R.string.okay),
                "",SelfeyEmojiActivity.this,null);
        d2.show(getFragmentManager(),getString(R.string.okay_log));

    }


    //Show Gallery permissions box
    private void gallery(){
        OkayDialog d = OkayDialog.newInstance(getString(R.string.selfie_gallery), getString(R.string.okay),
                "",SelfeyEmojiActivity.this,null);
        d.show(getFragmentManager(),getString(R.string.okay_log));
    }


    //save info
    public void saveInfo(final String post_url){
        // The request reuses the Notifications model: post_url is the address passed in, and
        // user_id and user_post_id both hold the current user's ID.
        final Notifications notifications = new Notifications();
        notifications.setBackground(true);
        notifications.setType(getString(R.string.req_talkey));
        notifications.setSeen(1);
        notifications.setRated(0.0f);
        notifications.setPost_url(post_url);
        notifications.setUser_id(currentUserID);
        notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
        notifications.setPost_comment_key("");
        CheckerOnline = true;
        // set() on request/{currentUserID} replaces the whole document, so each user has at most
        // one request and a new one overwrites the old.
        FirebaseFirestore.getInstance().collection(getString(R.string.request))
                .document(currentUserID)
                .set(notifications)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    // Success closes the loading bar, confirms, and leaves via skipper.
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingBar.dismiss();
                        Toast.makeText(SelfeyEmojiActivity.this,R.string.req_sent,Toast.LENGTH_SHORT).show();
                        skipper();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        loadingFailed();
                        Toast.makeText(SelfeyEmojiActivity.this,R.string.error,Toast.LENGTH_SHORT).show();
                    }
                });
    }



    //set percentage
    public void setUploadProgress(double progress){
        // Builds a dialog only if none exists, then appends the raw double; progress 42.5 shows
        // update_profile_image + "42.5" + percent.
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(this);
            loadingBar.setTitle(getString(R.string.profile)); //updatingProfile image
            loadingBar.setMessage(getString(R.string.update_profile_image)+ "0" + getString(R.string.percent));
            loadingBar.setCanceledOnTouchOutside(true);
            loadingBar.show();
        }
        loadingBar.setMessage(getString(R.string.update_profile_image)+ progress + getString(R.string.percent));
    }

    //save profile pic
    private void saveProfilePic() {
        // Starts at 0.0 and cannot be closed by touching outside, so the dialog stays up until
        // saveInfo or loadingFailed dismisses it.
        loadingBar.setTitle(getString(R.string.selfey_emoji)); //updating profile image
        loadingBar.setMessage(getString(R.string.update_profile_image)+ 0.0 + getString(R.string.percent));
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.show();
        CheckerUpload = true;
        mFirebaseMethods.uploadNewPhoto(imageHoldBitmap,null,null,0);
    }

    //this for camera intent
    private void dispatchTakePictureIntent() {
        // The camera writes the full-size image to the FileProvider URI below. If the file cannot
        // be created, the camera is not opened.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //create the file
        File photoFile = null;
        // An IOException leaves photoFile null, which skips both the URI setup and the camera
        // launch.
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            //Error occured while creating file
        }
        //Continue on file is created
        if (photoFile != null) {
            // The camera gets a content URI from FileProvider, and the file path is kept in
            // mCurrentPhotoPath so onActivityResult can load the image from disk.
            Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider), photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // On API 19 and lower, read access to the URI is granted explicitly to each activity
            // that can handle the capture intent; revokeFileReadPermission removes it once a
            // result arrives.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                List<ResolveInfo> resInfoList = context.getPackageManager()
                        .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
                for (ResolveInfo resInfo : resInfoList) {
                    String packageName = resInfo.activityInfo.packageName;
                    context.grantUriPermission(packageName, photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                }
            }

        }
        //only start when a camera app can handle the intent
        if (photoFile != null && takePictureIntent.resolveActivity(getPackageManager()) != null)
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
    }


    //To create image file
    private File createImageFile() throws IOException {
        //Create an image file name
        String imageFileName = getString(R.string.jpeg_timestamp);
        // App-specific external pictures folder; createTempFile puts random digits between prefix
        // and suffix, so each capture gets its own file.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mCurrentPhotoPath is overwritten on every attempt, even one the user then cancels.
        File image = File.createTempFile(imageFileName, getString(R.string.jnp), storageDir);
        //Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }


    //To create image file
    private File createFile() throws IOException {
        //Create an image file name
        String imageFileName = getString(R.string.jpeg_timestamp);
        // Same naming and folder as createImageFile, but it leaves mCurrentPhotoPath unchanged.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, getString(R.string.jnp), storageDir);

        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, including gallery picks and cancellations; it does nothing unless
        // the device is on API 19 or lower and a camera file path exists.
        revokeFileReadPermission(context);//remove permission to file URI from other types
        // The camera result is read from the file at mCurrentPhotoPath rather than from data; any
        // cancelled or failed result from either source falls to the final else and shows the
        // gallery dialog again.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            Glide.with(this).asBitmap().load(mCurrentPhotoPath).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false lets Glide handle the failure itself. imageHoldBitmap keeps its
                    // previous value.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    imageHoldBitmap = resource;
                    // Storing happens off the main thread; returning false still lets Glide put
                    // the bitmap into selfie.
                    new SaveImageToDB().execute(resource);
                    return false;
                }
            }).into(selfie);
        } else if (requestCode == Gallery_Pick &&
                resultCode == RESULT_OK && data != null) {
            // The picked image's URI comes from data, which this branch requires to be non-null.
            Uri imageUri = data.getData();
            Glide.with(this).asBitmap().load(imageUri).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    imageHoldBitmap = resource;
                    new SaveImageToDB().execute(resource);
                    return false;
                }
            }).into(selfie);
        } else
            gallery();
    }


    /**
     * Converts the bitmap to bytes in doInBackground, then writes to the database in onPostExecute
     * on the main thread; the cancel and pre-execute overrides only call super.
     */
    private final class SaveImageToDB extends AsyncTask<Bitmap,Void, byte[]>{

        @Override
        protected byte[] doInBackground(Bitmap... bitmaps) {
            //transform pic to byte
            return  BitmapUtils.bitmapTobytesNoCompress(bitmaps[0]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(byte[] data) {
            super.onCancelled(data);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] data) {
            super.onPostExecute(data);
            // Null bytes leave the stored image unchanged.
            if(data != null){
                //delete all the others
                CurrentWalkeysDBHelper currentWalkeysDBHelper = new CurrentWalkeysDBHelper(SelfeyEmojiActivity.this);
                // Deleting before inserting keeps at most one stored image, which onCreate reads
                // back as element 0.
                if(currentWalkeysDBHelper.isAvailable(SelfeyEmojiActivity.this))
                    currentWalkeysDBHelper.deleteMentioned(SelfeyEmojiActivity.this);
                //save it as the only one in the data base
                currentWalkeysDBHelper.insertItem(SelfeyEmojiActivity.this,data);
            }
        }
    }

    //revoke Permission to deal with some kitkat issues
    private void revokeFileReadPermission(Context context) {
        // Undoes the per-package read grants made in dispatchTakePictureIntent for the same file
        // URI.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT && mCurrentPhotoPath != null) {
            File photoFile = new File(mCurrentPhotoPath);

            Uri photoUri = FileProvider.getUriForFile(this, getString(R.string.file_provider), photoFile);
            context.revokeUriPermission(photoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    public void loadingFailed(){
        loadingBar.dismiss();
    }

    @Override
    public void onStop(){
        super.onStop();
        if(mAuth.getCurrentUser() != null && !CheckerOnline ) {
            String currentuser = mAuth.getCurrentUser().getUid();
            TimeStamper.timeOut(currentuser,this);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Records time-in on every resume, paired with the time-out in onPause, until
        // CheckerOnline is set.
        if(mAuth.getCurrentUser() != null && !CheckerOnline ) {
            String currentuser = mAuth.getCurrentUser().getUid();
            TimeStamper.timeIn(currentuser,this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mAuth.getCurrentUser() != null && !CheckerOnline ) {
            String currentuser = mAuth.getCurrentUser().getUid();
            TimeStamper.timeOut(currentuser,this);
        }
    }


    //Get the permissions required
    public void verifyPermissions(String[] permission) {
        ActivityCompat.requestPermissions(
                SelfeyEmojiActivity.this, permission, VERIFY_PERMISSIONS_REQUEST);
    }

    //Permission results
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           int[] grantResults) {
        // Reads grantResults[0] to [2] in order, and shows the permitted toast only when all three
        // are granted.
        if (requestCode == VERIFY_PERMISSIONS_REQUEST && grantResults.length > 0) {
            boolean cameraQ = false, readQ = false, writeQ = false;
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                cameraQ = true;

            if ((grantResults[1] == PackageManager.PERMISSION_GRANTED))
                readQ = true;

            if ((grantResults[2] == PackageManager.PERMISSION_GRANTED))
                writeQ = true;

            if (cameraQ && writeQ && readQ)
                Toast.makeText(this, getString(R.string.permitted), Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(this, getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
        }

    }

    //---------------------------Check Requests permissions------------------------
    /**
     * Check an array of permission
     *
     * @return true if every permission has been granted
     */
    public boolean checkPermissionsArray(String[] permission) {
        // Returns false at the first missing permission; an empty array returns true.
        for (String check : permission) {
            if (!checkPermissions(check))
                return false;
        }
        return true;
    }

    /**
     * Check a single permission if it has been verified
     *
     * @param permission the permission to check
     * @return true if the permission has been granted
     */
    public boolean checkPermissions(String permission) {
        int permissionRequest = ActivityCompat.checkSelfPermission(
                SelfeyEmojiActivity.this, permission);

        if (permissionRequest != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else
            return true;
    }

    @Override
    public void sendPositiveClicked(String okay_log, String destination) {
        // Each branch compares okay_log with the message text one of the dialogs above was created
        // with.
        if (okay_log.equals(getString(R.string.grant_permissions))) {
            try {
                verifyPermissions(Permissions.PERMISSIONS);
            } catch (Exception e) {
            }

        } else if(okay_log.equals(getString(R.string.selfie_gallery))){
            // ACTION_GET_CONTENT with the star_image type opens a chooser, and the picked item
            // comes back to onActivityResult under Gallery_Pick.
            Intent galleryIntent = new Intent();
            galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType(getString(R.string.star_image));
            startActivityForResult(galleryIntent, Gallery_Pick);
        } else if(okay_log.equals(getString(R.string.sure_skip))){
            //Skip
            skipper();
        } else {
            // This branch handles the SignOut explanation dialog and any other message not matched
            // above.
            if (!checkPermissionsArray(Permissions.PERMISSIONS)) {
                verifyPermissions(Permissions.PERMISSIONS);
            }

        }
    }



    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(getString(R.string.checker_upload),CheckerUpload);
        super.onSaveInstanceState(outState);
    }

    private void skipper(){
        // When opened from the talkey screen, MainActivity is started before finishing; otherwise
        // the activity just finishes.
        if(getIntent().hasExtra(getString(R.string.activity_talkey))) {
            //send to main activity
            Intent mainAct = new Intent(this, MainActivity.class);
            startActivity(mainAct);
        }
        finish();
    }

    /**
     * Public alias that leaves the screen the same way skipper does.
     */
    public void otherDialog(){
        skipper();
    }
}
