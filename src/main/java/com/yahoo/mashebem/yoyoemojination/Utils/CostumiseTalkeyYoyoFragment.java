/*
 * Hosts an editor where the user places stickers over a series of stored images one at a time,
 * saves each result to external storage and offers an upload once the save folder holds five
 * files. Sticker choices come from a Firestore collection sorted by a priority field, and each
 * pick raises that field by one. The chosen sticker is fetched with Glide into a StickerView, and
 * the check mark stamps it onto the gallery image, captures the result and moves on to the next
 * image slot. Flags such as setSquared and setPlayTalkey carry UI state between click handlers and
 * are written to shared preferences on save.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Assets;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareDrawableImageView;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareImageTouch;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CostumiseTalkeyYoyoFragment extends Fragment implements View.OnTouchListener,
        SquareDrawableImageView.OnHideWidgetsListener,
        SquareDrawableImageView.OnShowWidgetsListener,StickerView.OnTrashStickerListener,
        OkayDialog.OnPositiveButtonListener,TalkeyoListAdapter.OnTalkeyoListAdapterListener,
        FirebaseMethods.OnLoadingDoneListener,FirebaseMethods.OnLoadingFailedListener,
        FirebaseMethods.OnLoadingProgressListener{

    /**
     * The number of columns in the sticker grid
     */
    private static final int NUM_GRID_COLUMNS = 7;

    /**
     * The duration of the icon fade effects
     */
    private static final int ICON_FADE_DURATION = 400;

    private ImageView mCheck;
    private SquareDrawableImageView galleryImage;
    private ScalingTextureView mTextureView;
    private StickerView mStickerView;
    private Context mContext;
    private ImageView addSticker;
    private TextView share;
    private SquareImageTouch gridView;

    /**
     * Firestore collection of sticker assets; frontSticker reads it sorted by priority, and each
     * grid pick updates one of its documents.
     */
    private CollectionReference myUserRef;
    /**
     * Set true by setImage, which runs in onCreateView, so onTouch sends touches to galleryImage
     * from then on; nothing in this class sets it back to false.
     */
    private boolean mIsImageAvailable = false;
    /**
     * Guards the fade animations so that a hide or a show runs only once until the opposite call
     * resets the flag.
     */
    private boolean mIsCurrentlyDrawing = false;
    private ICallback mICallback;
    /**
     * Holds every bitmap committed by the check mark, in order; its size decides whether leaving
     * the editor asks for confirmation first.
     */
    private List<Bitmap> mREPenList = new ArrayList<>();
    /**
     * Starts as the default string and is only written out in onSaveInstanceState.
     */
    private String bf;
    private Boolean setPlayTalkey = false;
    private Boolean textChecker = false;
    private Boolean CheckerOnce = false;
    private Boolean CheckerTalkey = false;
    /**
     * Drives the add-sticker icon. When true, a click reopens the grid through frontSticker; when
     * false, a click discards the sticker through onTrashSticker.
     */
    private Boolean setSquared = false;
    /**
     * Index of the last entry in mREPenList, persisted on save.
     */
    private int clear = 0;
    /**
     * Current image slot; it picks the backup image shown and the number that goes into the saved
     * file name.
     */
    private int index = 0;

    private ProgressBar mProgressBar;

    private ProgressDialog loadingBar;

    private TalkeyoListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_talkey_yoyo_editor,
                container, false);

        // The cached context is used by every later callback, including the Firestore and Glide
        // ones that may run after this method returns.
        mContext = getContext();

        /*This captures all the created objects in the associated xml fragment*/
        galleryImage = (SquareDrawableImageView) view.findViewById(R.id.galleryImageView);
        mTextureView = (ScalingTextureView) view.findViewById(R.id.texture);
        mStickerView = (StickerView) view.findViewById(R.id.stickerImageView);
        bf = mContext.getString(R.string.defaulted);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBarZ);

        /*This registers two listeners as defined in the SquareDrawableImageView*/
        galleryImage.setListeners(this, this);

        /*These two creates access to the imageview initiating the sticker and the check box*/
        addSticker = (ImageView) view.findViewById(R.id.init_sticker_icon);
        mCheck = (ImageView) view.findViewById(R.id.init_checked_icon);

        RecyclerView listView = view.findViewById(R.id.result_list);
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL, false);
        listView.setLayoutManager(layoutManager);

        /*this creates accesses to the database*/
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        /*this call to the device screen to stay active*/
        galleryImage.setKeepScreenOn(true);

        /*This creates a reference to the database collection passed in as a parameter*/
        myUserRef = db.collection(mContext.getString(R.string.customize));

        // The user is rebuilt from shared preferences. The list shows getWalkeys, while the editor
        // image comes from getWalkeys_backup.
        User user = CurrentUser.user(mContext);
        mAdapter = new TalkeyoListAdapter(user.getWalkeys(),this,  mContext);
        listView.setAdapter(mAdapter);

        gridView = (SquareImageTouch) view.findViewById(R.id.gridView);
        share = (TextView) view.findViewById(R.id.tvView);

        TextView mNext = (TextView) view.findViewById(R.id.tvNext);

        mNext.setText(mContext.getString(R.string.edit_photo));

        share.setText(mContext.getString(R.string.uploader));

        /*This listens for the sticker being trashed*/
        mStickerView.setTrashStickerListener(this);


        galleryImage.setOnTouchListener(this);
        mTextureView.setOnTouchListener(this);

        /*The back arrow leaves the editor, asking first if there are unsaved edits*/
        ImageView backArrow = (ImageView) view.findViewById(R.id.backArrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToTheFuture();
            }
        });

        // The upload text stays hidden until savePostFromDataBase counts five saved files.
        share.setVisibility(View.GONE);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                upload();
            }
        });

        /*The check mark applies the current sticker to the image*/
        mCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mStickerView.wrecked();

                /*Save the drawings as a bitmap*/
                Bitmap newBitmap = BitmapUtils.
                        getBitmapFromView(mStickerView);

                galleryImage.setVisibility(View.VISIBLE);

                if (CheckerOnce) {galleryImage.setDragKeyLa(false);}
                if (CheckerTalkey) {
                    galleryImage.setStickerFramed(false);
                }

                /*This adds the sticker to the galleryImageView*/
                galleryImage.addNewSticker(newBitmap, mStickerView.recT());

                /*This disables drawing on the galleryImageView*/
                galleryImage.setDrawingIsEnabled(false);

                textChecker = false;

                /*This saves the edits as a Bitmap*/
                Bitmap bMap = BitmapUtils
                        .getBitmapFromView(galleryImage);

                // Every committed edit is kept; two or more entries make the back arrow ask before
                // the edits are discarded.
                mREPenList.add(bMap);

                /*This saves the final bitmap*/
                savePostFromDataBase(bMap);

                // clear points at the newest entry, e.g. after the third commit a size of 3 gives
                // clear 2.
                clear = mREPenList.size() - 1;

                // The gallery view is reset only after its bitmap has been captured and saved, so
                // the saved image still holds the edits.
                galleryImage.reset();

                setPlayTalkey = false;
            }
        });

        // Both icons stay hidden until a sticker bitmap arrives in stickerMapper.
        addSticker.setVisibility(View.INVISIBLE);
        mCheck.setVisibility(View.INVISIBLE);
        addSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The click alternates between two actions. frontSticker clears the sticker view,
                // reopens the grid and sets setSquared to false; onTrashSticker hides the grid and
                // sets it back to true. stickerMapper also sets it true, so once a sticker has
                // loaded, a click reopens the grid.
                if (setSquared) {

                    frontSticker();

                } else {

                    onTrashSticker();

                }

            }
        });

        // Starts at slot 0 of the backup list, which is read with get(0), so the list must hold at
        // least one entry here.
        List<String> walkeys = user.getWalkeys_backup();
        setImage(walkeys.get(0));

        // Opens the sticker grid straight away.
        frontSticker();

        return view;
    }

    /**
     * Shows a progress dialog at 0 and starts the upload through FirebaseMethods, with this
     * fragment receiving the done, failed and progress callbacks. It needs a signed-in
     * FirebaseAuth user, because getUid is called directly on getCurrentUser.
     */
    private void upload() {

        loadingBar = new ProgressDialog(mContext);
        loadingBar.setTitle(getString(R.string.uploading));
        loadingBar.setMessage(getString(R.string.upload_progress) + "0"
                + getString(R.string.percent));
        loadingBar.setCanceledOnTouchOutside(false);
        loadingBar.show();

        FirebaseMethods db = new FirebaseMethods(mContext, 3,
                CostumiseTalkeyYoyoFragment.this, CostumiseTalkeyYoyoFragment.this
                , CostumiseTalkeyYoyoFragment.this);

        db.uploadNewPhoto(null, FirebaseAuth.getInstance()
                .getCurrentUser().getUid(), null, 0);
    }


    /**
     * Writes the bitmap under a name that joins the tooned string, the under_score string, the
     * slot index and the png string, inside the tooned folder. On success it calls
     * mAdapter.changes for the slot and moves to the next slot, capped at 4: from index 4 it stays
     * at 4, so later saves reuse the last file name. It then counts the files under the toon path
     * and shows the upload text when exactly five are present. On failure only an error toast
     * appears.
     */
    private void savePostFromDataBase(Bitmap bMap) {

        /*Save the edited bitmap*/
        if (BitmapUtils.
                saveBitmap(bMap, mContext.getString(R.string.tooned)
                                + mContext.getString(R.string.under_score) + index + mContext.getString(R.string.png),
                        mContext, mContext.getString(R.string.slash)
                                + mContext.getString(R.string.tooned))) {
            mAdapter.changes(index);
            setTalkeyoListAdapter(Math.min(index + 1, 4));

            int num = getNumPaths(Environment.getExternalStorageDirectory().getPath()
                    + mContext.getString(R.string.toon_path)
            );

            if (num == 5){

                share.setVisibility(View.VISIBLE);

            }

            Toast.makeText(mContext, mContext.getString(R.string.saver),
                    Toast.LENGTH_SHORT).show();

        } else {

            Toast.makeText(mContext, mContext.getString(R.string.error),
                    Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Returns how many entries listFiles gives for the directory, counting files and folders
     * alike.
     */
    private static int getNumPaths(String path) {
        File f = new File(path);
        File[] files = f.listFiles(); // create file array of path
        return files.length; // return length of array (num of files)
    }

    /**
     * Shows an OkayDialog with this fragment as its positive listener, so confirming it leads to
     * sendPositiveClicked.
     */
    private void okayDialog(String title, String message) {

        OkayDialog dialog = OkayDialog.newInstance(title, message, "",
                this, null);
        dialog.show(getActivity().getFragmentManager(),
                mContext.getString(R.string.okay_log));

    }

    /**
     * Resets the sticker view by adding a blank drawable and then clearing it, and queries the
     * sticker assets by descending priority. The grid is made visible at once, before the query
     * returns; a failed query hides it again and shows an error toast.
     */
    private void frontSticker() {
        setSquared = false;
        mCheck.setVisibility(View.INVISIBLE);
        mStickerView.setVisibility(View.VISIBLE);


        Bitmap bitmap = BitmapFactory.decodeResource(mContext
                .getResources(), R.drawable.ic_empty);

        mStickerView.addBitImage(bitmap);
        mStickerView.clear();

        addSticker.setImageResource(R.drawable.ic_backarrow);

        myUserRef.orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                        // The grid is built only when the counter reaches the result size, that
                        // is, after the last document. With no documents the loop never runs and
                        // setupImageGrid is not called.
                        int i = 0;

                        ArrayList<Assets> assets = new ArrayList<>();
                        ArrayList<String> paths = new ArrayList<>();


                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Assets asset = documentSnapshot.toObject(Assets.class);
                            String id = documentSnapshot.getId();
                            // The document id is stored on the asset so that a later grid click
                            // can update that document's priority.
                            asset.setId(id);
                            i++;
                            paths.add(asset.getPath());
                            assets.add(asset);

                            if (i == queryDocumentSnapshots.size()) {

                                setupImageGrid(paths, assets);

                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {

                gridView.setVisibility(View.GONE);
                Toast.makeText(mContext, mContext.getString(R.string.error),
                        Toast.LENGTH_SHORT).show();
            }
        });

        gridView.setVisibility(View.VISIBLE);


    }

    /**
     * Column width is the screen width split seven ways by integer division, e.g. 1080 px gives
     * 154 px. A click position indexes both the URL list and the asset list, since both were
     * filled in the same order.
     */
    private void setupImageGrid(ArrayList<String> paths, ArrayList<Assets> assets) {

        final ArrayList<String> stickerURLs;
        stickerURLs = paths;
        //setup grid
        final int gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        int imageWidth = gridWidth / NUM_GRID_COLUMNS;
        gridView.setColumnWidth(imageWidth);
        gridView.setAlpha(0.9f);
        gridView.setNumColumns(NUM_GRID_COLUMNS);

        //use the grid adapter to adapter the images to gridview
        GridImageAdapter adapter = new GridImageAdapter(mContext,
                R.layout.layout_sticker_list_item,
                null, stickerURLs, "");
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {


                gridView.setVisibility(View.GONE);
                galleryImage.setDragging(false);

                // Raises the stored priority by one on the server. The write is not awaited
                // before loading the sticker.
                myUserRef.document(assets.get(position).getId())
                        .update(mContext.getString(R.string.priority),
                                FieldValue.increment(1L));



                loadStickerBitmap(stickerURLs.get(position));
            }
        });
    }

    /**
     * Loads the URL as a Bitmap with no view target, and the listener hands a ready bitmap to
     * stickerMapper. Both callbacks return false, so Glide goes on with its own handling, and a
     * failed load changes nothing on screen.
     */
    private void loadStickerBitmap(String stickerUrl) {

        Glide.with(mContext)
                .asBitmap()
                .load(stickerUrl)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {

                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        stickerMapper(resource);
                        return false;
                    }
                })).submit();
    }

    /**
     * Puts the loaded bitmap into the sticker view and shows both icons. It sets setSquared, so
     * the next click on the add icon reopens the grid.
     */
    private void stickerMapper(Bitmap bitmap) {


        setSquared = true;
        mProgressBar.setVisibility(View.GONE);

        mCheck.setVisibility(View.VISIBLE);
        addSticker.setVisibility(View.VISIBLE);

        mStickerView.addBitImage(bitmap);
        setPlayTalkey = true;
        mCheck.setVisibility(View.VISIBLE);
        addSticker.setImageResource(R.drawable.ic_backarrow);
    }

    /**
     * Marks the image as available before Glide has finished loading it into galleryImage.
     */
    private void setImage(String imgURL) {
        mIsImageAvailable = true;
        Glide.with(mContext)
                .load(imgURL)
                .into(galleryImage);

    }

    /**
     * Returns whatever the chosen view's handler reports as consumed.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (mIsImageAvailable) {
            return galleryImage.touchEvent(event);
        } else {
            return mTextureView.onTouch(event);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host activity does not implement ICallback, the exception is swallowed and
        // mICallback stays null.
        try {
            mICallback = (ICallback) context;
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State goes to a private preferences file rather than to outState. clear_bit is reset to
        // 0, sticker_position to -1 and set_state to true, and the current flags are saved
        // alongside them.
        final SharedPreferences preferences =
                mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit),
                        Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = preferences.edit();

        editor.putString(mContext.getString(R.string.bf), bf);
        editor.putInt(mContext.getString(R.string.clear),
                clear);
        editor.putInt(mContext.getString(R.string.clear_bit),
                0);
        editor.putInt(getString(R.string.sticker_position),
                -1);
        editor.putBoolean(mContext.getString(R.string.set_state), true);
        editor.putBoolean(mContext.getString(R.string.set_play_talkey),
                setPlayTalkey);
        editor.putBoolean(mContext.getString(R.string.text_checker),
                textChecker);
        editor.putBoolean(mContext.getString(R.string.checker_once),
                CheckerOnce);
        editor.putBoolean(mContext.getString(R.string.checker_talkey),
                CheckerTalkey);
        editor.putBoolean(mContext.getString(R.string.set_squared),
                setSquared);

        editor.apply();
        editor.commit();

    }

    @Override
    public void sendPositiveClicked(String title, String message) {
        // Confirming the lost-changes dialog leaves the editor.
        mICallback.removeSelYoyoFragment();

    }

    public void backToTheFuture() {

        // A single committed edit does not count as unsaved work: a size of 1 exits at once, while
        // a size of 2 asks first.
        if (mREPenList.size() > 1) {

            lostChangesDialog();

        } else {

            mICallback.removeSelYoyoFragment();
        }
    }

    @Override
    public void onHideStillshotWidgets() {
        // Fades both icons over ICON_FADE_DURATION on the first hide only; the flag stops repeats
        // until a show resets it.
        if (!mIsCurrentlyDrawing) {
            // animate the disappearance of the icons
            addSticker.animate().alpha(0f).setDuration(
                    ICON_FADE_DURATION);
            mCheck.animate().alpha(0f).setDuration(
                    ICON_FADE_DURATION);
            mIsCurrentlyDrawing = true;
        }


    }

    @Override
    public void onShowStillshotWidgets(boolean widgetsVisible, boolean animated) {

        // Restores both icons instantly with a zero-length animation.
        if (mIsCurrentlyDrawing) {

            addSticker.animate().alpha(1f).setDuration(0);
            mCheck.animate().alpha(1f).setDuration(0);
            mIsCurrentlyDrawing = false;
        }


    }

    @Override
    public void onTrashSticker() {
        // the trash sticker was removed
        mStickerView.clear();
        setPlayTalkey = false;
        addSticker.setImageResource(R.drawable.ic_sticker);
        setPlayTalkey = false;
        gridView.setVisibility(View.GONE);
        setSquared = true;
    }

    private void lostChangesDialog() {

        okayDialog(mContext.getString(R.string.lost_image),
                mContext.getString(R.string.okay));

    }

    /**
     * Called by the list adapter and after each save. It reads the backup list afresh and loads
     * that slot's image, so index must fall within the list.
     */
    @Override
    public void setTalkeyoListAdapter(int index) {
        User user = CurrentUser.user(mContext);
        List<String> walkeys = user.getWalkeys_backup();
        setImage(walkeys.get(index));

        // The stored index becomes the number in the next saved file name.
        this.index = index;
    }

    @Override
    public void onLoadingDone(String imgUrl, boolean update) {
        // Closes the dialog and leaves the editor once the upload finishes.
        loadingBar.dismiss();
        mICallback.removeSelYoyoFragment();
    }

    @Override
    public void onLoadingFailed() {
        // On failure only the dialog closes; the editor stays open.
        loadingBar.dismiss();
    }

    @Override
    public void onLoadingProgress(double progress) {
        // Creates the dialog if a progress report arrives before upload has made one.
        if (loadingBar == null) {
            loadingBar = new ProgressDialog(mContext);
            loadingBar.setTitle(getString(R.string.uploading));
            loadingBar.setMessage(getString(R.string.upload_progress) + "0"
                    + getString(R.string.percent));
            loadingBar.setCanceledOnTouchOutside(false);
            loadingBar.show();
        }
        // The double is appended as it is, e.g. 37.5 shows as 37.5 between the two strings.
        loadingBar.setMessage(getString(R.string.upload_progress)
                + progress
                + getString(R.string.percent));
    }
}
