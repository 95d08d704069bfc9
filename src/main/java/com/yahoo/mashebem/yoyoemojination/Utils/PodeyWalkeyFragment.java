/*
 * Displays one post's image in a zoomable ImageViewTouch with sticker frames laid over it, and
 * asks the host IEditor to start media playback once those stickers are in place. onCreateView
 * reads the poster, user and current flag from the fragment arguments. onResume and setCurrentView
 * call findID, which gets stickers from one of four sources: built-in drawables, a local SQLite
 * helper, sticker URLs read from Firestore documents, or sticker URLs after Glide loads the post's
 * image. Each sticker path ends in a permission check that either calls initPlay or requests
 * permissions. Position, parsed from the post's other path, picks the first frame shown.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows one post's image with a sticker overlay and plays its media when the post is the current
 * one. The host activity must implement IEditor. If it does not, mIEditor stays null and playback
 * and the tap's toggle are skipped.
 */
public class PodeyWalkeyFragment extends Fragment implements ImageViewTouch.OnImageViewTouchSingleTapListener, OkayDialog.OnPositiveButtonListener{

    public static final String TAG = "pwf";
    private ImageViewTouch imageView;
    private ProgressBar mProgress;
    /**
     * Filled only by addYellowTalkey, which clears it first so repeated calls do not pile up
     * frames.
     */
    private ArrayList<Bitmap> mStickers = new ArrayList<>();
    private IEditor mIEditor;
    private Context mContext;
    private Poster poster;
    private User user;
    /**
     * True when this fragment's post is the current one; initPlay starts playback only while this
     * holds. It is set from the arguments and by setCurrentView.
     */
    private Boolean inView = false;
    /**
     * Frame index parsed in findID from the post's other path, and used by addYellowTalkey(true)
     * and loadBitmap. The walkey branch forces it back to 0.
     */
    private int Position;

    public PodeyWalkeyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_talkey_podey, container, false);

        // Must be assigned before the bundle getters below, because they look up their keys
        // through mContext.getString.
        mContext = getContext();

        imageView = view.findViewById(R.id.smileyImageView);
        // Keeps the screen on for as long as this image view is showing.
        imageView.setKeepScreenOn(true);

        mProgress = view.findViewById(R.id.progressBarZ);
        // Stays visible until the default branch of findID loads an image for a post that has no
        // stickers.
        mProgress.setVisibility(View.VISIBLE);

        // A confirmed single tap reaches onSingleTapConfirmed, which asks the host to toggle its
        // extra views for this post's key.
        imageView.setSingleTapListener(this);

        poster = getPostFromBuundle();
        user = getUserFromBuundle();
        inView = getCurrentFromBuundle();

        return view;
    }

    /**
     * Returns null when there are no arguments. The default branch of findID reads this user's
     * walkeys.
     */
    private User getUserFromBuundle(){

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelable(mContext.getString(R.string.user));
        }

        return null;
    }

    /**
     * Without arguments this returns false, so playback waits until setCurrentView marks the post
     * current.
     */
    private boolean getCurrentFromBuundle(){

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getBoolean(mContext.getString(R.string.share_current));
        }

        return false;
    }

    private Poster getPostFromBuundle(){

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelable(mContext.getString(R.string.post));
        }

        return null;
    }

    //Request Permissions
    private void RequestPermissions() {

        // The order of this array fixes the grantResults indexes read in
        // onRequestPermissionsResult: 0 write storage, 1 record audio, 2 modify audio settings, 3
        // read storage.
        ActivityCompat.requestPermissions(getActivity(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.MODIFY_AUDIO_SETTINGS,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.RequestPermissionsCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // RequestPermissionsCode is the only one sent by RequestPermissions. Playback starts only when all
        // four permissions are granted.
        switch (requestCode) {
            case Constants.RequestPermissionsCode:
                if (grantResults.length > 0) {
                    boolean external = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean audio = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean audioSettings = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean readExternal = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    if (external && audio && audioSettings && readExternal) {
                        Toast.makeText(mContext, mContext.getString(R.string.permitted), Toast.LENGTH_SHORT).show();
                        initPlay();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Plays only when this post is current and the host implements IEditor; it passes the post key
     * from the arguments.
     */
    private void initPlay(){
        if (inView){
            if(mIEditor != null){
                mIEditor.initMediaPlayer(getKeyFromBuundle(), true);
            }
        }
    }

    private boolean CheckPermissions() {

        int external = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int audio = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int audioSettings = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS);
        // Starts at 0, which is the value of PackageManager.PERMISSION_GRANTED, so on versions
        // below Jelly Bean read access counts as granted.
        int readExternal = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            readExternal = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (external == PackageManager.PERMISSION_GRANTED && audio == PackageManager.PERMISSION_GRANTED && audioSettings == PackageManager.PERMISSION_GRANTED && readExternal == PackageManager.PERMISSION_GRANTED)  {
            return true;
        } else {
            return false;
        }
    }

    /**
     * If imageView has not been created yet, the NullPointerException is caught and the call does
     * nothing.
     */
    void talkeyNum(int num) {
        try {
            imageView.addNewBitTalkey2(num);
        } catch (NullPointerException e) {
        }
    }

    /**
     * Does nothing when called before onCreateView has set mProgress.
     */
    void setProgressBarVis(boolean vis) {
        try {
            if (vis) {
                mProgress.setVisibility(View.VISIBLE);
            } else {
                mProgress.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Needs poster to be set. When other_path is not empty it must hold a decimal integer; for
     * example "2" gives Position 2.
     */
    private void findID(){

        imageView.setVisibility(View.VISIBLE);

        if(!poster.getOther_path().equals("")){
            Position = Integer.parseInt(poster.getOther_path());
        }
        // "talkey" uses the built-in yellow stickers, "walkey" loads the user's stickers, anything else is an image URL
        switch (poster.getImage_path()) {
            case "talkey":
                // false starts at frame 0 rather than at the parsed Position.
                addYellowTalkey(false);

                break;
            case "walkey":
                // Both resets clear earlier stickers before new ones are added asynchronously.
                imageView.resetTalkey();
                imageView.reset();
                final CollectionReference mUserL = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
                Log.d(TAG, "findID: walkey " + poster.getSponsorship());
                // Walkey posts always start at frame 0, whatever other_path held.
                Position = 0;
                // Three sources for "11": the current user's own post reads local stickers; a post
                // sponsored by its owner reads the owner's user document; any other post reads the
                // owner's following entry for the sponsor.
                if(poster.getOther_path().equals("11")){

                    if(poster.getSponsorship().equals(poster.getUser_id()) && poster.getSponsorship().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){

                        int reqWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                        CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(mContext);
                        // Every local bitmap is processed and added. The permission check runs
                        // once, on the last index, so an empty list starts no playback.
                        ArrayList<Bitmap> currentList = currentYoyoSqliteHelper.getBitList(mContext);
                        for(int i=0;i<currentList.size();i++){
                            Bitmap bitm = BitmapUtils.setChallengeBitmap(currentList.get(i),
                                    currentList.get(i),
                                    reqWidth,
                                    "",
                                    0,
                                    0,
                                    0,
                                    0,
                                    mContext,
                                    false,
                                    false,
                                    "11");
                            Log.d(TAG, "onResourceReady: mapped inner " + reqWidth + " " + bitm);

                            imageView.addNewBitMoji(bitm, false);
                            imageView.setPosition(0);
                            imageView.setStickerFramed(true);
                            imageView.addNewBitTalkey2(0);

                            if(i == currentList.size()-1){
                                if (CheckPermissions()) {
                                    initPlay();
                                } else {
                                    RequestPermissions();
                                }
                            }

                        }
                    } else if(poster.getSponsorship().equals(poster.getUser_id())){

                        // On success the owner's full emoji icon is put in front of the walkeys,
                        // so [a, b] becomes [icon, a, b] and the icon is frame 0.
                        mUserL.document(poster.getUser_id()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if(documentSnapshot.exists()){
                                            User user = documentSnapshot.toObject(User.class);
                                            user.setUser_id(documentSnapshot.getId());
                                            user.setBlocked(false);
                                            List<String> walkeys  = user.getWalkeys();
                                            walkeys.add(0, user.getFull_emoji_icon());
                                            user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                            addTalkey(walkeys, false);

                                            // When the post's vid_path equals the first sticker
                                            // path, updatePath writes that value to vid_path in
                                            // both post documents.
                                            if(poster.getVid_path() != null &&
                                                    poster.getVid_path().equals(walkeys.get(0))){
                                                updatePath(walkeys.get(0));

                                            }
                                        }
                                    }
                                });
                    } else {
                        String u_n = poster.getMentioned().get(0).split(mContext.getString(R.string.separator))[0];
                        // Reads users/{owner}/following/{sponsor}. Unlike the other branches, no
                        // icon is put in front of these walkeys.
                        mUserL.document(poster.getUser_id()).collection(mContext.getString(R.string.database_following)).document(poster.getSponsorship()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if(documentSnapshot.exists()){
                                            Follow follow  = documentSnapshot.toObject(Follow.class);
                                            Log.d(TAG, "findID: walkey paths in" + poster.getSponsorship());

                                            if(follow != null && follow.getWalkeys() != null){
                                                List<String> walkeys = follow.getWalkeys();


                                                addTalkey(walkeys, false);

                                                if(poster.getVid_path() != null &&
                                                        poster.getVid_path().equals(walkeys.get(0))){
                                                    updatePath(walkeys.get(0));

                                                }
                                            }

                                        }
                                    }
                                });
                    }
                } else {
                    // When other_path is not "11", the owner's walkeys are loaded with the icon
                    // first, as in the sponsored case above.
                    Log.d(TAG, "findID: walkey outer" + poster.getSponsorship());
                    mUserL.document(poster.getUser_id()).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if(documentSnapshot.exists()){
                                        User user = documentSnapshot.toObject(User.class);
                                        user.setUser_id(documentSnapshot.getId());
                                        user.setBlocked(false);
                                        List<String> walkeys  = user.getWalkeys();
                                        walkeys.add(0, user.getFull_emoji_icon());
                                        user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                        addTalkey(walkeys, false);

                                        if(poster.getVid_path() != null &&
                                                poster.getVid_path().equals(walkeys.get(0))){
                                            updatePath(walkeys.get(0));

                                        }
                                    }
                                }
                            });
                }
                break;
            default:

                // Both callbacks return false, so Glide still puts the result into imageView
                // itself. On failure the progress bar stays visible.
                RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // A non-empty talkey_path means the post has stickers. A pathey equal to
                        // the talkey string picks the built-in set and keeps Position; otherwise
                        // the user's walkeys load with firstTime true.
                        if (!poster.getTalkey_path().equals("")) {
                            if (poster.getPathey().equals(mContext.getString(R.string.talkey))) {
                                addYellowTalkey(true);
                            } else {

                                addTalkey(user.getWalkeys(), true);

                            }

                        } else {
                            // For a post without stickers the spinner is hidden and playback
                            // starts at once, with false as the second argument.
                            mProgress.setVisibility(View.GONE);
                            if (inView && mIEditor != null) {
                                mIEditor.initMediaPlayer(getKeyFromBuundle(), false);
                            }
                        }
                        return false;
                    }
                };

                Glide.with(mContext)
                        .load(poster.getImage_path())
                        .listener(requestListener)
                        .into(imageView);
        }

        // Runs right after the branches start their work, so the async sticker loads finish after
        // the display type is set.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

    }

    /**
     * Writes vid_path to users/{user_id}/posts/{post_id} and to posts/{post_id}. The two updates
     * are independent and have no listeners, so neither result is checked.
     */
    private void updatePath(String type) {
        FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user))
                .document(poster.getUser_id()).collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .update(mContext.getString(R.string.vid_path), type);

        FirebaseFirestore.getInstance().collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .update(mContext.getString(R.string.vid_path), type);
    }

    /**
     * Replaces the stickers with the five built-in drawables. first=true keeps the parsed Position;
     * false starts at sticker 0.
     */
    private void addYellowTalkey(boolean first){

        mStickers.clear();
        imageView.resetTalkey();
        mStickers.add(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.talkey1));
        mStickers.add(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.talkey3));
        mStickers.add(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.talkey5));
        mStickers.add(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.talkey7));
        mStickers.add(BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.talkey9));
        // Five frames, at indexes 0 to 4. The permission check that follows starts playback or
        // asks for access.
        imageView.addNewBitTalkey(mStickers, first);
        if(first){
            imageView.setPosition(Position);
        } else {
            imageView.setPosition(0);
        }
        imageView.setStickerFramed(true);
        imageView.addNewBitTalkey2(0);
        if(CheckPermissions()){
            initPlay();
        } else {
            RequestPermissions();
        }

    }

    /**
     * Replaces the poster and marks it current. A post with stickers only restarts playback, while
     * one without reloads through findID. A NullPointerException, for example before the view
     * exists, is swallowed.
     */
    public void setCurrentView(Poster poster){
        this.poster = poster;
        inView = true;
        try{
            if (!this.poster.getTalkey_path().equals("")) {

                initPlay();

            } else {
                findID();
            }
        } catch (NullPointerException e){
        }
    }

    @Override
    public void onSingleTapConfirmed() {
        toggleRecVisibility();
    }

    @Override
    public void onAttach(Context context) {
        try{
            mIEditor = (IEditor)context;
        }catch(ClassCastException e){

        }
        super.onAttach(context);
    }

    /**
     * Saves the bitmap that BitmapUtils.getBitmapFromView takes from imageView, stickers included.
     */
    public void saveBitmap(){
        savePostFromDataBase(BitmapUtils.getBitmapFromView(imageView));

    }

    private void savePostFromDataBase(Bitmap bitmap){


        // The name is a resource prefix, a timestamp and a resource suffix, so saves made at
        // different formatted times get different files.
        String filename = mContext.getString(R.string.yoyo_emoji_) + getTimestamp() + mContext.getString(R.string.png);
        String filePath = mContext.getString(R.string.yoyo_file);

        if(BitmapUtils.saveBitmap(bitmap, filename, mContext, filePath)){
            Toast.makeText(mContext, mContext.getString(R.string.saver), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            // After a failed save, permissions are requested again so a later save can succeed.
            RequestPermissions();

        }
    }

    private String getTimestamp(){

        // The pattern comes from resources and is applied in the default locale.
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        return sdf.format(new Date());
    }

    /**
     * Returns "" without arguments, and null when the arguments lack the key.
     */
    private String getKeyFromBuundle(){

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getString(mContext.getString(R.string.key_post));
        }

        return "";
    }

    private void toggleRecVisibility(){
        if(mIEditor != null){
            mIEditor.toggleViewMore(getKeyFromBuundle());
        }
    }

    /**
     * Submits one Glide request per path. Stickers are added in the order the requests complete,
     * and the permission check runs when the request for the last index finishes, whichever
     * finishes last. A failed request adds nothing, and if the last index fails, playback is not
     * started from here.
     */
    private void loadBitmap(final List<String> paths, final boolean firstTime){
        for(int i=0;i<paths.size();i++){

            final int finalI = i;

            RequestListener<Bitmap> requestListener = MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(final GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {



                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource){

                    int reqWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    Bitmap bitmap;

                    // Posts sponsored by their owner go through setChallengeBitmap. Others are
                    // scaled to a square of screen width, for example 1080 by 1080 on a 1080 pixel
                    // wide display, and are passed firstTime.
                    if(poster.getSponsorship().equals(poster.getUser_id())){
                        bitmap = BitmapUtils.setChallengeBitmap(resource,
                                resource,
                                reqWidth,
                                "",
                                0,
                                0,
                                0,
                                0,
                                mContext,
                                false,
                                false,
                                "11");

                        imageView.addNewBitMoji(bitmap, false);
                    } else {

                        bitmap = Bitmap.createScaledBitmap(resource, reqWidth, reqWidth,true);

                        imageView.addNewBitMoji(bitmap, firstTime);
                    }
                    // Position and framing are applied again after each sticker arrives, so the
                    // last completion decides the frame shown.
                    imageView.setPosition(Position);
                    imageView.setStickerFramed(true);
                    imageView.addNewBitTalkey2(0);

                    Log.d(TAG, "findID: walkey paths inner " + paths.get(finalI) + finalI);

                    if(finalI == paths.size()-1){
                        Log.d(TAG, "findID: walkey paths inned " + paths.get(finalI) + finalI);

                        if (CheckPermissions()) {
                            initPlay();
                        } else {
                            RequestPermissions();
                        }
                    }



                    return false;
                }
            });

            Glide.with(mContext)
                    .asBitmap()
                    .load(paths.get(finalI))
                    .listener(requestListener)
                    .submit();


        }
    }

    /**
     * Clears the view before loading so frames from an earlier load do not mix with the new ones.
     */
    private void addTalkey(List<String> walkeys, boolean firstTime){
        Log.d(TAG, "findID: walkey paths add " + walkeys.size());
        imageView.resetTalkey();
        imageView.reset();
        loadBitmap(walkeys, firstTime);

    }

    @Override
    public void onResume() {
        super.onResume();
        // findID runs on every resume, so stickers are reloaded each time the fragment returns to
        // the foreground.
        if(isAdded()){
            findID();
        }
    }

    @Override
    public void sendPositiveClicked(String tag, String input) {
        // Only the dialog tagged with the grant_permissions string triggers a new permission
        // request.
        if(tag.equals(mContext.getString(R.string.grant_permissions))){
            RequestPermissions();
        }
    }
}
