/*
 * A fragment that lets the user pick images from folders on external storage, the media store, the
 * system picker or the camera, shows a preview, and then either hands the pick to the host through
 * IEditor or uploads it with FirebaseMethods. onCreateView wires the buttons, restores saved
 * state, and chooses between init (a spinner of folders) and setUpGridView (a grid for one
 * folder). Grid taps come back through setSelListAdapter, which updates mSelectedImages and the
 * preview. The Next button writes the pick into SharedPreferences before it routes onward.
 * imageHoldUri, set by a gallery pick, takes precedence over mSelectedImages, and user_id must be
 * set through newInstance or saved state before onCreateView runs.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.Stickers;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.BitmapSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;
import com.yahoo.mashebem.yoyoemojination.Utils.Constants;
import com.yahoo.mashebem.yoyoemojination.Utils.EndlessRecyclerViewScrollListener;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.MainThreadListener;
import com.yahoo.mashebem.yoyoemojination.Utils.Permissions;
import com.yahoo.mashebem.yoyoemojination.Utils.StickerSelAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareDrawableImageView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the callbacks it gives to others: OkayDialog's positive button asks for permissions,
 * FirebaseMethods reports upload done, failure and progress, StickerSelAdapter reports grid taps,
 * and the touch listener marks that the user has touched the grid.
 */
public class PostActivity extends Fragment implements OkayDialog.OnPositiveButtonListener,
        FirebaseMethods.OnLoadingDoneListener, FirebaseMethods.OnLoadingFailedListener,
        FirebaseMethods.OnLoadingProgressListener, StickerSelAdapter.OnSelListAdapterListener, View.OnTouchListener {

    /**
     * Set in onAttach only when the host context implements IEditor; otherwise it stays null.
     */
    private IEditor mIEditor;

    private static final int NUM_GRID_COLUMNS = 3;
    /**
     * mSelectedImage holds the camera output path from createImageFile. An empty user_id means
     * local picking; a non-empty one means upload mode, and that changes the nextGallery label and
     * the caching in setImage.
     */
    private String mSelectedImage = "", user_id;
    /**
     * Ordered picked paths. In the single-selection modes index 0 is the current pick; otherwise
     * the list is a toggled set. It is joined with the coma resource for the preferences and for
     * saved state.
     */
    private ArrayList<String> mSelectedImages = new ArrayList<>();
    private Spinner directorySpinner;
    private RecyclerView gridView;
    private SquareDrawableImageView galleryImage;
    /**
     * Request code for the system picker, kept apart from REQUEST_TAKE_PHOTO so onActivityResult
     * can tell the two results apart.
     */
    private static final int Gallery_Pick = 2;
    private ImageView Image;
    /**
     * Created by upload, or lazily in onLoadingProgress if progress arrives first.
     */
    private ProgressDialog loadingBar;
    /**
     * Matters only in upload mode. When true the grid shows the toon_path folder and upload sends
     * a null bitmap with 3; when false the spinner is used and a decoded bitmap is sent with 33.
     */
    private Boolean setUpload = false;
    /**
     * Spinner entries by index. Entry 0 is a made-up path, not a real folder, so setUpGridView
     * falls through to a media store query for it.
     */
    private ArrayList<String> directories;
    private TextView nextScreen, editor, nextGallery;
    private SharedPreferences pref;
    private Context mContext;
    /**
     * Content Uri from the system picker. When non-null, Next, toEditor and upload use it instead
     * of mSelectedImages; every grid tap resets it to null.
     */
    private Uri imageHoldUri = null;
    /**
     * Paths in the same order as the adapter's stickers, so an adapter position indexes straight
     * into this list.
     */
    private ArrayList<String> imgURLs = new ArrayList<>();
    /**
     * Set by onTouch and used up by the scroll listener in setUpGridView.
     */
    private Boolean mTouched = false;
    private StickerSelAdapter mAdapter;

    public PostActivity() {
    }

    /**
     * Sets the fields directly rather than through an arguments Bundle, so they survive recreation
     * only through onSaveInstanceState. A Poster, when present, comes separately from
     * getArguments.
     */
    public static PostActivity newInstance(String uid, boolean upload) {
        PostActivity sendTextFragment = new PostActivity();

        sendTextFragment.user_id = uid;
        sendTextFragment.setUpload = upload;
        return sendTextFragment;
    }

    public static final String TAG = "post";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_post, container, false);

        mContext = getContext();

        galleryImage = view.findViewById(R.id.galleryImageView);
        galleryImage.setKeepScreenOn(true);
        Image = view.findViewById(R.id.camera);
        gridView = view.findViewById(R.id.gridView);
        directorySpinner = view.findViewById(R.id.spinnerDirectory);
        directories = new ArrayList<>();
        ImageView backArrow = view.findViewById(R.id.backArrow);
        gridView.setHasFixedSize(true);
        // Marks user touches so the endless scroll listener can tell a user scroll apart from
        // layout.
        gridView.setOnTouchListener(this);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIEditor.removePostFragment();
            }
        });

        Image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Every permission in Permissions.PERMISSIONS must be granted; otherwise the
                 // dialog's positive button requests them and the user taps again.
                 if (!checkPermissionsArray(Permissions.PERMISSIONS)) {
                    showPermissionDailog();
                } else {
                    dispatchTakePictureIntent();
                }
            }
        });

        nextScreen = view.findViewById(R.id.ivPostComment);
        editor = view.findViewById(R.id.ivPostEdit);
        nextGallery = view.findViewById(R.id.tvGallery);
        nextGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label is the mode switch. onCreateView sets it to upload_as when user_id is
                // non-empty, and then a tap uploads; otherwise a tap opens the system picker.
                if (nextGallery.getText().toString().equals(mContext.getString(R.string.upload_as)))
                    upload();
                else if (!checkPermissionsArray(Permissions.PERMISSIONS))
                    showPermissionDailog();
                else {
                    noCropIntent();
                }
            }
        });
        // This preferences file is shared with other screens. Its from and add_challenge flags
        // select single-selection mode and decide where Next goes.
        pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);

        if (pref.getBoolean(mContext.getString(R.string.add_challenge), false))
            editor.setVisibility(View.INVISIBLE);

        // The preview stays only when both from and add_challenge are set and no Poster argument
        // exists. Otherwise it is hidden until a camera result or a gallery pick shows it again.
        if(!(pref.getBoolean(mContext.getString(R.string.from), false)
                && pref.getBoolean(mContext.getString(R.string.add_challenge), false)
                    && getPostFromBuundle() == null))
            galleryImage.setVisibility(View.GONE);

        editor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toEditor();
            }
        });

        nextScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Writes the current pick into the shared preferences, then routes on the from and
                // add_challenge flags.
                SharedPreferences.Editor editor = pref.edit();

                editor.putInt(mContext.getString(R.string.edit_photo), -1);

                editor.putBoolean(mContext.getString(R.string.talkey_x), false);

                StringBuilder stringBuilder= new StringBuilder();

                // Joins the paths with the coma resource and then drops the final character. For
                // paths A and B this gives A, separator, B once the trailing separator is cut.
                for (String image : mSelectedImages) {
                    stringBuilder.append(image);
                    stringBuilder.append(getString(R.string.coma));
                }

                editor.putString(getString(R.string.read_more), stringBuilder.toString().substring(0, stringBuilder.toString().length()-1));

                // With a Poster argument the joined list is cleared, so only the single selection
                // in selected_image or selected_more is passed on.
                if (getPostFromBuundle() != null)
                    editor.putString(getString(R.string.read_more), "");

                Bitmap bitmap = null;

                // Exactly one of selected_image and selected_more gets a value and the other is
                // emptied, so a reader can tell whether a file path or a picker Uri was chosen.
                if (imageHoldUri == null) {
                    String path = mSelectedImages.get(0);
                    editor.putString(mContext.getString(R.string.selected_image), path);
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    bitmap = BitmapUtils.getBitmapFromFile(path);
                }
                else {
                    editor.putString(mContext.getString(R.string.selected_image), "");
                    editor.putString(mContext.getString(R.string.selected_more), imageHoldUri.toString());

                    try {
                        // On IOException the bitmap stays null. That skips the transparency check
                        // and the challenge branch below, so nothing happens after the toast-free
                        // return path.
                        bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageHoldUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // apply and commit both write the same pending edits.
                editor.apply();
                editor.commit();

                // challenge stickers must have a transparent background
                if (pref.getBoolean(mContext.getString(R.string.add_challenge), false) && bitmap != null && !bitmap.hasAlpha()) {
                    Toast.makeText(mContext, mContext.getString(R.string.must_transparent), Toast.LENGTH_SHORT).show();
                    return;
                }

                // from takes priority and opens the editor. A non-challenge pick goes to the next
                // fragment with the Poster and bitmap. A challenge pick reaches the sponsor
                // fragment only with a non-null bitmap that has alpha.
                if (pref.getBoolean(mContext.getString(R.string.from), false))
                    toEditor();
                else if (!pref.getBoolean(mContext.getString(R.string.add_challenge), false))
                    mIEditor.inflateNextFragment(getPostFromBuundle(), bitmap);
                else if (pref.getBoolean(mContext.getString(R.string.add_challenge), false) && bitmap != null && bitmap.hasAlpha())
                    mIEditor.inflateSponsorFragment();
            }
        });

        // Rebuilds the list from the joined string. An empty saved string splits into one empty
        // entry, and the entries are added after whatever the list already holds.
        if (savedInstanceState != null) {

            String[] array = savedInstanceState.getString(mContext.getString(R.string.read_more), "")
                    .split(mContext.getString(R.string.coma));

            Collections.addAll(mSelectedImages, array);
            mSelectedImage = savedInstanceState.getString(mContext.getString(R.string.selected_image));
            user_id = savedInstanceState.getString(mContext.getString(R.string.text));
            setUpload = savedInstanceState.getBoolean(mContext.getString(R.string.uploading));
        }

        String path = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.toon_path);

        // Without permissions it requests them asynchronously and still builds the screen. When
        // permissions are granted and user_id is non-empty, setUpload picks the fixed grid or the
        // spinner, and both upload paths relabel nextGallery.
        if (!checkPermissionsArray(Permissions.PERMISSIONS)) {
            verifyPermissions(Permissions.PERMISSIONS);
            if (!user_id.equals("")) {
                setUpGridView(path);
                nextGallery.setText(mContext.getString(R.string.upload_as));
            }
            else {
                init();
            }
        }
        else if (!user_id.equals("")) {
            if (setUpload)
                setUpGridView(path);
            else
                init();

            nextGallery.setText(mContext.getString(R.string.upload_as));
        }
        else
            init();

        return view;
    }

    /**
     * Returns the Poster stored under the post key in the arguments, or null when there are no
     * arguments. A non-null result turns on single-selection behaviour in several places.
     */
    private Poster getPostFromBuundle() {
        Bundle bundle = getArguments();

        Poster post = null;

        if (bundle != null) {
            post = bundle.getParcelable(getString(R.string.post));
        }

        return post;
    }

    /**
     * Calls deleteMentioned when the helper reports data available. It records the pick the same
     * way Next does but empties read_more, resets set_state in recycle_edit, and hides the camera
     * button until setCamViz or onResume shows it again.
     */
    private void toEditor() {

        BitmapSqliteHelper sqliteHelper = new BitmapSqliteHelper(mContext);
        if (sqliteHelper.isAvailable(mContext)) {

            sqliteHelper.deleteMentioned(mContext);
        }

        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
        editor.putString(getString(R.string.read_more), "");

        if (imageHoldUri == null) {
            // Expects at least one selected path when no picker Uri is held.
            editor.putString(mContext.getString(R.string.selected_image), mSelectedImages.get(0));
            editor.putString(mContext.getString(R.string.selected_more), "");
        }
        else {
            editor.putString(mContext.getString(R.string.selected_image), "");
            editor.putString(mContext.getString(R.string.selected_more), imageHoldUri.toString());
        }

        editor.apply();
        editor.apply();

        SharedPreferences.Editor editor2 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE).edit();

        editor2.putBoolean(mContext.getString(R.string.set_state), false);

        editor2.apply();
        editor2.commit();
        Image.setVisibility(View.INVISIBLE);

        mIEditor.inflateEditorFragment(getPostFromBuundle());
    }

    /**
     * Lets the host show the camera button again after toEditor hid it.
     */
    public void setCamViz() {
        Image.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the progress dialog at 0, which taps outside cannot cancel, then starts the upload.
     * This fragment is passed as the done, failed and progress listener, so those callbacks close
     * the dialog or update it.
     */
    private void upload() {

        loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(getString(R.string.uploading));
        loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.show();

        if (setUpload) {
            FirebaseMethods firebaseMethods = new FirebaseMethods(mContext, 3, this, this, this);
            firebaseMethods.uploadNewPhoto(null, user_id, null, 0);
        } else {
            Bitmap bitmap = null;
            if (imageHoldUri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), imageHoldUri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Only the first selected path is decoded and uploaded, even when several are
                // selected.
                bitmap = BitmapUtils.getBitmapFromFile(mSelectedImages.get(0));
            }

            FirebaseMethods firebaseMethods = new FirebaseMethods(mContext, 33, this, this, this);
            firebaseMethods.uploadNewPhoto(bitmap, user_id, null, 0);
        }
    }

    /**
     * Requests through the activity, so the result goes to the activity and not to this fragment's
     * onRequestPermissionsResult.
     */
    public void verifyPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(getActivity(), permissions, Constants.VERIFY_PERMISSIONS_REQUEST );
    }

    private void showPermissionDailog() {

        // The dialog's positive button calls sendPositiveClicked, which makes the actual
        // permission request.
        OkayDialog okayDialog = OkayDialog.newInstance(mContext.getString(R.string.grant_permissions),
                mContext.getString(R.string.okay), "", this, null);

        okayDialog.show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Nothing reacts to the result here; every action checks the permissions again when it is
     * tapped.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,@NonNull int[] grantResults) {

    }

    /**
     * Returns true only when every listed permission is granted, and true for an empty array.
     */
    public boolean checkPermissionsArray(String[] permissions){
        for(String check: permissions){
            if(!checkPermissions(check)){
                return false;
            }
        }
        return true;
    }

    public boolean checkPermissions(String permission){
        int permissionRequest = ActivityCompat.checkSelfPermission(mContext, permission);
        return permissionRequest == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Lists the folders directly under pic_path on external storage. When listFiles returns null,
     * the caught NullPointerException leaves the list empty. The result reverses listFiles order,
     * so A, B, C becomes C, B, A.
     */
    private ArrayList<String> getDirectoryPaths() {
        ArrayList<String> directories = new ArrayList<>();
        String pathName = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.pic_path);
        File file = new File(pathName);

        if (file.exists()) {
            File[] listFiles = file.listFiles();

            try {
                for (File listFile : listFiles) {
                    if (listFile.isDirectory()) {
                        directories.add(listFile.getAbsolutePath());
                    }
                }
            } catch (NullPointerException e) {}
        }

        // reversed order
        ArrayList<String> clone = new ArrayList<>();

        for (int i = directories.size(); i > 0; i--) {
            clone.add(directories.get(i-1));
        }

        return clone;
    }

    /**
     * Returns regular files only, with no type filter and no subfolders. A missing or unreadable
     * folder gives null from listFiles, which is caught, so the result is an empty list.
     */
    private static ArrayList<String> getFilePaths(String folder) {
        ArrayList<String> imageList = new ArrayList<>();
        File targetDirector = new File(folder);

        File[] files = targetDirector.listFiles();

        try {
            for (File file : files) {
                if (file.isFile()) {
                    imageList.add(file.getAbsolutePath());
                }
            }
        } catch (NullPointerException e) {}

        return imageList;
    }


    /**
     * Builds the spinner: index 0 is the all-images entry, then the reversed pic_path folders,
     * then the camera folder last. A spinner reports its first selection after layout, which loads
     * entry 0 into the grid.
     */
    private void init() {

        String cameraPath = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.camera_path);

        // getDirectoryPaths returns a new list on each call, so directories is replaced and then
        // extended at both ends.
        if (getDirectoryPaths() != null) {
            directories = getDirectoryPaths();
        }
        directories.add(0, mContext.getString(R.string.slash) + mContext.getString(R.string.all_imgs));
        directories.add(cameraPath);

        galleryImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (directories.size() == 0) {
                    if (!checkPermissionsArray(Permissions.PERMISSIONS))
                        showPermissionDailog();
                    else
                        noCropIntent();
                }
            }
        });

        ArrayList<String> directoryNames = new ArrayList<>();

        for (int i=0; i < directories.size(); i++) {
            // Each label is the text from the last slash-resource match onward, so it keeps the
            // separator. A 12-character name keeps its first 10 characters plus the dot_three
            // suffix.
            int index = directories.get(i).lastIndexOf(mContext.getString(R.string.slash));

            String name = directories.get(i).substring(index);

            if (name.length() > 10) {
                name = name.substring(0, 10) + mContext.getString(R.string.dot_three);
            }
            directoryNames.add(name);
        }


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, directoryNames);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        directorySpinner.setAdapter(arrayAdapter);

        directorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                setUpGridView(directories.get(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    /**
     * Reads only the DATA column from the external and then the internal image tables and appends
     * them. Reversing the combined list puts internal rows ahead of external ones. Without read
     * permission the SecurityException gives an empty list.
     */
    private ArrayList<String> getAllImages() {

        try {
            ArrayList<String> listOfAllImages = new ArrayList<>();

            listOfAllImages.clear();
            Uri uri;
            Cursor cursor;
            int column_index_data;

            String absolutePathImages;
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};

            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            while (cursor.moveToNext()) {
                absolutePathImages = cursor.getString(column_index_data);

                listOfAllImages.add(absolutePathImages);
            }
            cursor.close();

            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;

            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            while (cursor.moveToNext()) {
                absolutePathImages = cursor.getString(column_index_data);

                listOfAllImages.add(absolutePathImages);
            }
            cursor.close();

            // newest entries first
            ArrayList<String> clone = new ArrayList<>();

            for (int i = listOfAllImages.size(); i > 0; i--) {
                clone.add(listOfAllImages.get(i-1));
            }
            return clone;
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Same as getAllImages but reads the video tables, and logs each path while reversing.
     */
    private ArrayList<String> getAllVideos() {
        try {
            ArrayList<String> listOfAllImages = new ArrayList<>();

            listOfAllImages.clear();
            Uri uri;
            Cursor cursor;
            int column_index_data;

            String absolutePathImages;
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

            String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};

            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            while (cursor.moveToNext()) {
                absolutePathImages = cursor.getString(column_index_data);

                listOfAllImages.add(absolutePathImages);
            }
            cursor.close();

            uri = MediaStore.Video.Media.INTERNAL_CONTENT_URI;

            cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);

            column_index_data = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);

            while (cursor.moveToNext()) {
                absolutePathImages = cursor.getString(column_index_data);

                listOfAllImages.add(absolutePathImages);
            }
            cursor.close();

            // newest entries first
            ArrayList<String> clone = new ArrayList<>();

            for (int i = listOfAllImages.size(); i > 0; i--) {
                Log.d(TAG, "getAllVideos: get path " + listOfAllImages.get(i - 1));
                clone.add(listOfAllImages.get(i - 1));
            }

            return clone;
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    /**
     * A real folder lists its files. Any other value is a made-up entry: the all_videos name
     * queries videos, and everything else, including all_imgs, queries images. Each path becomes a
     * Stickers with an empty id.
     */
    private void setUpGridView(String directory) {
        File file = new File(directory);

        if (file.isDirectory()) {
            imgURLs = getFilePaths(directory);
        } else {
            if  (directory.equals(mContext.getString(R.string.slash) + mContext.getString(R.string.all_videos)))
                imgURLs = getAllVideos();
            else
                imgURLs = getAllImages();
        }

        ArrayList<Stickers> stickers = new ArrayList<>();
        for (String url : imgURLs) {
            Stickers sticker = new Stickers();
            sticker.setId("");
            sticker.setUrl(url);
            stickers.add(sticker);

        }

        mAdapter = new StickerSelAdapter(stickers, this, mContext, 2);

        gridView.setAdapter(mAdapter);

        // A new grid resets the selection, so Next and the editor button hide; with a Poster the
        // editor button shows again at once.
        nextScreen.setVisibility(View.GONE);

        editor.setVisibility(View.GONE);

        mSelectedImages.clear();

        if (getPostFromBuundle() != null) {
            editor.setVisibility(View.VISIBLE);
        }

        GridLayoutManager manager = new GridLayoutManager(mContext, NUM_GRID_COLUMNS);
        gridView.setLayoutManager(manager);

        // Removes the earlier listener so repeated calls don't stack scroll listeners.
        gridView.clearOnScrollListeners();
        gridView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager, false) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Hides the preview once per touch when the list loads more while the user is
                // scrolling; resetting mTouched means the next hide needs a new touch.
                if (mTouched) {
                    mTouched = false;
                    galleryImage.setVisibility(View.GONE);
                }
            }
        });

        // single-selection modes preselect the first image
        if(pref.getBoolean(mContext.getString(R.string.from), false)
                || pref.getBoolean(mContext.getString(R.string.add_challenge), false)
                    || getPostFromBuundle() != null) {
            // An empty grid throws IndexOutOfBoundsException here, which is caught, so nothing is
            // preselected and Next stays hidden.
            try {
                mSelectedImages.add(0, imgURLs.get(0));
                nextScreen.setVisibility(View.VISIBLE);
                imageHoldUri = null;
            } catch (IndexOutOfBoundsException e) {}
        }
    }

    @Override
    public void setSelListAdapter(int aPosition) {
        if (pref.getBoolean(mContext.getString(R.string.from), false)
                || pref.getBoolean(mContext.getString(R.string.add_challenge), false)
                    || getPostFromBuundle() != null) {
            for (int i=0; i<imgURLs.size(); i++) {
                if (imgURLs.get(i).equals(mSelectedImages.get(0)))
                    mAdapter.changes(i, false, "");
            }
            mAdapter.changes(aPosition, true, "");
            mSelectedImages.add(0, imgURLs.get(aPosition));
            imageHoldUri = null;
        } else {
            // Multi-selection toggles. Tapping A then B gives size 2, a Next badge of 2 and a
            // hidden editor; tapping B again gives size 1, and the editor shows with a badge of 1.
            if (mSelectedImages.contains(imgURLs.get(aPosition))){
                mSelectedImages.remove(imgURLs.get(aPosition));
                mAdapter.changes(aPosition, false, "");
            } else {
                mSelectedImages.add(imgURLs.get(aPosition));
                mAdapter.changes(aPosition, true, "");
            }
            imageHoldUri = null;
            int size = mSelectedImages.size();

            if (size > 0) {
                nextScreen.setVisibility(View.VISIBLE);

                if (size == 1) {
                    editor.setVisibility(View.VISIBLE);
                    renderNote(editor, String.valueOf(size));
                }
                else
                    editor.setVisibility(View.GONE);

                renderNote(nextScreen, String.valueOf(size));
            } else {
                nextScreen.setVisibility(View.GONE);
                editor.setVisibility(View.GONE);
            }
        }

        // Passes false, so the preview changes without adding to the list or changing its
        // visibility.
        setImage(imgURLs.get(aPosition), false);
    }

    /**
     * Replaces the whole text with one ImageSpan, a bitmap drawn by BitmapUtils from the thirty
     * dimension and half of it. The view's own ascent, descent and stroke are used so the badge
     * fits its font.
     */
    private void renderNote(TextView textView, String text) {

        SpannableString note = new SpannableString(text);
        float ascent = textView.getPaint().ascent();
        float descent = textView.getPaint().descent();
        float stroke = textView.getPaint().getStrokeWidth();
        int size = (int) getResources().getDimension(R.dimen.thirty);

        Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(size, size/2, text, stroke, ascent, descent, true, null, ContextCompat.getColor(mContext, R.color.blue));

        note.setSpan(new ImageSpan(bitmap, ImageSpan.ALIGN_BASELINE), 0, text.length(), 0);

        textView.setText(note);
    }

    /**
     * callBack is true only for a camera result; it puts the path first and shows the preview. In
     * local mode, with the from flag set, the image stored under pic_path is also loaded as a
     * bitmap and passed to the preview view.
     */
    private void setImage(String imgUrl, boolean callBack) {

        if (callBack) {
            mSelectedImages.add(0, imgUrl);
            galleryImage.setVisibility(View.VISIBLE);
        }

        Log.d(TAG, "setImage: get url " + user_id);
        if (user_id.equals("")) {
            Log.d(TAG, "setImage: get url in " + user_id);
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
            Glide.with(mContext).load(imgUrl).into(galleryImage);

            if (pref.getBoolean(mContext.getString(R.string.from), false)) {
                Log.d(TAG, "setImage: get url inner " + user_id);

                final int moji = (int) mContext.getResources().getDimension(R.dimen.three_fifty);

                Glide.with(mContext).asBitmap().load(pref.getString(mContext.getString(R.string.pic_path), "")).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // Integer division sets the side length: a 300 px dimension gives 100 by
                        // 100, and 350 gives 116.
                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, (moji / 3) * 1, (moji / 3) * 1, true);
                        galleryImage.resetTalkey();
                        galleryImage.setDragKeyLa(false);
                        galleryImage.setPosition(4);
                        galleryImage.addNewBitMoji(bitmap);
                        galleryImage.setStickerFramed(true);
                        galleryImage.addNewBitTalkey2(0);

                        return false;
                    }
                })).submit();
            }
        } else {
            Log.d(TAG, "setImage: get url out " + user_id);
            // Upload mode skips the disk and memory caches, so a file rewritten at the same path
            // shows its current content.
            Glide.with(mContext).load(imgUrl).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)).into(galleryImage);
        }
    }


    /**
     * Asks any app for content of the star_image MIME type; the Uri comes back in onActivityResult
     * under Gallery_Pick.
     */
    private void noCropIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType(mContext.getString(R.string.star_image));
        startActivityForResult(intent, Gallery_Pick);
    }

    static final int REQUEST_TAKE_PHOTO = 1;

    /**
     * Launches only when some app handles the capture intent and the file was created. The
     * FileProvider Uri lets the camera write the full image to that file.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }

            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(mContext,
                        mContext.getString(R.string.file_provider),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
    }

    private File createImageFile() throws IOException {
        String timeStamp = mContext.getString(R.string.jpeg_timestamp);
        File storageDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds random characters between the prefix and the suffix, so each call
        // gets a new file even though the prefix is a fixed resource.
        File image = File.createTempFile(timeStamp, mContext.getString(R.string.jnp), storageDir);

        // Recorded before launch because onActivityResult reads it to show the captured photo.
        mSelectedImage = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        StringBuilder stringBuilder= new StringBuilder();

        for (String image : mSelectedImages) {
            stringBuilder.append(image);
            stringBuilder.append(getString(R.string.coma));
        }
        String joined = stringBuilder.toString();
        // Same join as Next, but an empty list saves an empty string instead of cutting one
        // character. The keys match the restore step in onCreateView.
        outState.putString(getString(R.string.read_more), joined.isEmpty() ? "" : joined.substring(0, joined.length()-1));
        outState.putString(mContext.getString(R.string.selected_image), mSelectedImage);
        outState.putString(mContext.getString(R.string.text), user_id);
        outState.putBoolean(mContext.getString(R.string.uploading), setUpload);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

                // A camera result counts only with RESULT_OK. A picker result counts whenever data
                // is non-null, whatever the result code.
                if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
                    setImage(mSelectedImage, true);
                } else if (requestCode == Gallery_Pick && data != null) {
                    galleryImage.setVisibility(View.VISIBLE);
                    imageHoldUri = data.getData();
                    SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    Glide.with(this).load(imageHoldUri).into(galleryImage);

                    if (pref.getBoolean(mContext.getString(R.string.from), false)) {

                        final int moji = (int) mContext.getResources().getDimension(R.dimen.three_fifty);

                        // Tied to the view's lifecycle through Glide.with. The bitmap is scaled
                        // and handed to the preview the same way as in setImage.
                        Glide.with(galleryImage).asBitmap().load(pref.getString(mContext.getString(R.string.pic_path), "")).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                Bitmap bitmap = Bitmap.createScaledBitmap(resource, (moji / 3) * 1, (moji / 3) * 1, true);
                                galleryImage.resetTalkey();
                                galleryImage.setDragKeyLa(false);
                                galleryImage.setPosition(4);
                                galleryImage.addNewBitMoji(bitmap);
                                galleryImage.setStickerFramed(true);
                                galleryImage.addNewBitTalkey2(0);

                                return false;
                            }
                        })).submit();
                    }
                }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner and camera button are shown in onResume and hidden in onStop, so they hide
        // while the fragment is stopped.
        directorySpinner.setVisibility(View.VISIBLE);
        Image.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStop() {
        super.onStop();
        directorySpinner.setVisibility(View.INVISIBLE);
        Image.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAttach(Context context) {

        try {
            // A host that does not implement IEditor leaves mIEditor null.
            mIEditor  = (IEditor) context;
        } catch (ClassCastException e) {
        }
        super.onAttach(context);
    }

    @Override
    public void sendPositiveClicked(String email, String pass) {
        try {
            verifyPermissions(Permissions.PERMISSIONS);
        } catch (Exception e) {}
    }

    @Override
    public void onLoadingDone(String path, boolean done) {
        // Closes the fragment through the host whatever path and done hold.
        loadingBar.dismiss();

        mIEditor.removePostFragment();
    }

    @Override
    public void onLoadingFailed() {
        // Only dismisses the dialog, so the fragment stays open.
        loadingBar.dismiss();
    }

    @Override
    public void onLoadingProgress(double progress) {
        // Progress can arrive before upload has made a dialog, so one is created here. The raw
        // double is shown: 42.5 gives upload_progress text, then 42.5, then the percent text.
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(mContext);
            loadingBar.setTitle(getString(R.string.uploading));
            loadingBar.setMessage(getString(R.string.upload_progress) + "0" + getString(R.string.percent));
            loadingBar.setCanceledOnTouchOutside(false);
            loadingBar.show();
        }

        loadingBar.setMessage(getString(R.string.upload_progress) + progress + getString(R.string.percent));
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        mTouched = true;
        // Returning false lets RecyclerView handle the event and keep scrolling.
        return false;
    }
}
