/*
 * Shows a swipeable run of posts or comments, one PodeyWalkeyFragment per page, with a horizontal
 * thumbnail strip, an owner header, a caption, and like, double-like and reyoyo counters that
 * write to Firestore. onCreateView takes the opening Poster from the arguments, getIDs binds the
 * views and listeners, and setupViewPager puts that Poster at index 0. It then loads cached users
 * from SQLite and runs searchForTag, whose results addPoster and skipPoster count against listSize
 * before addAll adds the remaining pages. mItemList, the pager adapter and the thumbnail adapter
 * share indices, so page i, thumbnail i and mItemList.get(i) describe one item. Audio is played
 * through init(true), which prepares a MediaPlayer, a Visualizer and a sampling thread, while type
 * 4 instead runs a timer that moves to the next page. onSaveInstanceState writes the items to
 * SQLite and the flags to the bundle, and onCreateView reads them back on recreation.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.WriteBatch;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.Stickers;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.SwippySqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The overrides setSelListAdapter, sendPositiveClicked, handleProClicks, handleListClicks and
 * onTouch fulfil these interfaces. Passing this to StickerSelAdapter, OkayDialog and
 * CustomSpannableString routes thumbnail taps, dialog confirmations and caption links back to this
 * fragment.
 */
public class FragmentSwippy extends Fragment implements StickerSelAdapter.OnSelListAdapterListener
        ,OkayDialog.OnPositiveButtonListener, CustomSpannableString.OnProfileListener,
        CustomSpannableString.OnMoreListener , View.OnTouchListener {
    public static final String TAG = "mainfrag";
    private SwippySqliteHelper dbHelper;
    private TextView toolBarHeader, caption, postLike, post_likes,post_yoyo, post_comment;
    /**
     * likesCount and doubleCountShared hold the last counts computed by the like and reyoyo
     * handlers. onSaveInstanceState stores them, and onCreateView copies them back into the Poster
     * on recreation.
     */
    private long likesCount, doubleCountShared;
    private SectionPagerAdapter adapter;
    private Context mContext;
    private FirebaseMethods firebaseMethods;
    private ViewPager viewPager;
    private CollectionReference myPostRef, myUserRef;
    private Poster poster;
    /**
     * commentKey is the comment key of the poster in the header, set in setPoster. When it is
     * non-null, the like handlers write under the comment instead of the post. max and pos are the
     * formatted total and elapsed play times, shown as pos, slash, max.
     */
    private String commentKey, max, pos;
    /**
     * seekPermission lets onProgressChanged forward one programmatic progress change after a user
     * seek. seekMore allows the type-4 timer to run. setPic records that initAudio has run, which
     * toggleRecVisibility needs before it shows the play icon. seekLike, seekLiked and seekYoyo
     * mirror the poster's like, double-like and reyoyo flags for the saved state. isLoaded turns
     * true once addAll has built the pages.
     */
    private Boolean setPlayTalkeyTime = false, seekMore=false, seekPermission = false,
            setPlayTalkey = false, isLoaded = false, setPic=false,mLikeComment = false, seekLiked = false, seekLike = false, seekYoyo = false;
    private IEditor mIEditor;
    /**
     * mFrom is the tag whose posts the outer query in searchForTag loads. data holds the opening
     * post id, so that addPoster can recognise a query result that repeats it.
     */
    private String mFrom = "", data = "";
    /**
     * listSize is the number of items expected once every query result is handled, and num is the
     * loudness level from 0 to 4. page is the selected pager index, mediaPos and mediaMax are
     * milliseconds, and plus is the elapsed time of the type-4 timer. type is set by newInstance
     * and chooses the query in searchForTag and the timed mode.
     */
    private int listSize = 0,num = 0,page =0, mediaPos, mediaMax, plus=0, type;
    private StickerSelAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private CircleImageView pic;
    private ImageView mTalkeyTime;
    private TextView mDuration;
    private SeekBar seekBar;
    /**
     * Labels of the download dialog. The click handlers compare the chosen label by text, not by
     * index, so the order of each array can differ without changing what an option does.
     */
    private String[] animals;
    /**
     * Index 0 is the opening poster. Index i here matches page i of adapter and item i of
     * mAdapter, so adding or removing entries must keep the three in step.
     */
    private ArrayList<Poster> mItemList = new ArrayList<>();
    private List<User> mMentionedList = new ArrayList<>();
    /**
     * Shared by Roll and runSeekThread. Each loop tests this field rather than its own thread
     * object, and amped starts a new Roll only when the field is null or its thread has finished.
     */
    private Thread thread;
    /**
     * 75 ms is both the sampling period of Roll and the step of the type-4 timer. STICKEY_DELAY is
     * 70 * 225 = 15750 ms, an exact multiple of 75 (210 steps), so plus lands exactly on
     * STICKEY_DELAY and the equality test in runSeekThread fires.
     */
    private static final int SAMPLE_DELAY = 75;
    /**
     * EMA_FILTER is the weight of the newest magnitude in the moving average. EMAD is static, so
     * the average carries over between instances of this fragment.
     */
    private static final double EMA_FILTER = 0.6;
    private static final int STICKEY_DELAY = 70 * 225;
    private static double EMAD = 0.0;
    private MediaPlayer mediaPlayer;
    private Visualizer mVisualizer;
    private Boolean isOnline;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * dB and magnitude are written by the visualizer callback and read by the Roll thread. A
     * magnitude of 0 makes that thread stop.
     */
    private double dB = 0;
    private double magnitude = 0;
    private MentionDBHelper mentionDBHelper;

    /**
     * type goes into a field, not into the arguments, so after recreation it comes from the saved
     * state instead. The Poster must be put into the arguments under R.string.post by the caller,
     * since getPostFromBuundle reads it from there and onCreateView uses it straight away.
     */
    public static FragmentSwippy newInstance(int Position){

        FragmentSwippy fragment = new FragmentSwippy();
        fragment.type = Position;
        return fragment;
    }

    /**
     * On a first creation, the like, double-like and reyoyo flags come from the Poster and getIDs
     * builds the view. On recreation, the flags, counts, tag and type come from the bundle written
     * by onSaveInstanceState, and mItemList is reloaded from SQLite. The Poster is updated with
     * those values and the host is asked to reflate the post fragment; getIDs is not called on
     * that path.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_swippy,container,false);
        mContext = getContext();
        myPostRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.posts));
        firebaseMethods = new FirebaseMethods(mContext, 2, null, null, null);
        dbHelper = new SwippySqliteHelper(mContext);
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        // Null when no arguments were set; the rest of the setup reads poster at once, so the
        // arguments must carry it.
        poster = getPostFromBuundle();
        Log.d(TAG, "onCreateView: get link ");
        if (savedInstanceState == null){
            seekLike = poster.getLikeCurrent();
            seekLiked = poster.getLikexCurrent();
            seekYoyo = poster.getSharedCurrent();
            getIDs(view);
        }else {
            seekLike = savedInstanceState.getBoolean(mContext.getString(R.string.checker_walkey),false);
            seekLiked = savedInstanceState.getBoolean(mContext.getString(R.string.double_likes),false);
            seekYoyo = savedInstanceState.getBoolean(mContext.getString(R.string.reyoyo),false);
            mFrom = savedInstanceState.getString(mContext.getString(R.string.from),"");
            doubleCountShared = savedInstanceState.getLong(mContext.getString(R.string.shared),0);
            likesCount = savedInstanceState.getLong(mContext.getString(R.string.likes),0);
            type = savedInstanceState.getInt(mContext.getString(R.string.type_text),0);
            // These rows are the ones onSaveInstanceState wrote with deleteCart followed by
            // insertItem.
            mItemList = dbHelper.getPost(mContext);
            poster.setLikes(likesCount);
            poster.setShared(doubleCountShared);
            poster.setLikeCurrent(seekLike);
            poster.setLikexCurrent(seekLiked);
            poster.setSharedCurrent(seekYoyo);
            // mIEditor is set in onAttach, which runs before onCreateView.
            mIEditor.reflatePostFragment(poster, poster.getUser_data(), type);
        }
        return view;

    }
    /**
     * Binds the views and their listeners, then calls setupViewPager last, so every view and
     * mAdapter exist before loading starts. initAdapters must run before setupViewPager, because
     * it replaces mItemList and creates the strip adapter that setupViewPager fills at index 0.
     * mentionDBHelper is created here because getDataFromSQLite, reached through setupViewPager,
     * reads it.
     */
    private void getIDs(View view){
        post_comment = view.findViewById(R.id.comments);
        post_yoyo = view.findViewById(R.id.reyoyo);
        post_likes = view.findViewById(R.id.likes);
        toolBarHeader = view.findViewById(R.id.profileName);
        caption = view.findViewById(R.id.post_caption);
        postLike = view.findViewById(R.id.post_likes);
        viewPager = view.findViewById(R.id.viewPager_container);
        mentionDBHelper = new MentionDBHelper(mContext);
        mTalkeyTime = view.findViewById(R.id.talkeyIcon);
        mDuration = view.findViewById(R.id.animaTime);
        seekBar = (SeekBar)view.findViewById(R.id.soSeek);
        // Stays hidden until onPrepared knows the duration or the type-4 timer starts.
        seekBar.setVisibility(View.GONE);
        mRecyclerView = view.findViewById(R.id.result_list);
        initAdapters();
        pic = view.findViewById(R.id.backArrow);
        ImageView saveComment = view.findViewById(R.id.save_image);
        ImageView edit = view.findViewById(R.id.savechanges);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadDialog();
            }
        });
        // The editor is keyed by the comment key for a comment and by the post id otherwise, the
        // same choice setFrag makes for its page key.
        saveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = poster.getPost_id();
                if (poster.getComment_key() != null) {
                    key = poster.getComment_key();
                }
                mIEditor.toggleViewEditFragment(key);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser covers drags. seekPermission covers the one programmatic update that
                // follows a user seek, since setSeekPos clears it after each setProgress.
                if (fromUser || seekPermission) {
                    sendSeekerProgress(progress);
                }
            }
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mTalkeyTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // plus above 0 means the type-4 timer has already run, so the tap resumes it from
                // where it stopped and hides the icon. Otherwise the tap plays or pauses audio
                // through sendPlay.
                if (plus >0){
                    seekMore = true;
                    runSeekThread();
                    mTalkeyTime.setVisibility(View.GONE);
                }else {
                    sendPlay();
                }
            }
        });
        caption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caption holds the see-more text until setCaption replaces it with the full
                // caption. The strip is hidden so the caption gets the space.
                if (caption.getText().equals(mContext.getString(R.string.see_more))){
                    setCaption();
                    mRecyclerView.setVisibility(View.GONE);
                }
            }        });
        // A long press toggles the double like, which counts as two. delta is the change sent to
        // the counter: -2 when removing a double like, +2 when adding one with no like present,
        // and +1 when adding one over a single like, since the single like is cleared. For
        // example, 10 likes with a single like becomes 11 with a double like, and a second press
        // gives 9 with none. Nothing happens while the double-like flag is null.
        post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int delta = 2;
                if (poster.getLikexCurrent() != null) {
                    likesCount = 0;
                    if (poster.getLikexCurrent()) {
                        delta = -2;
                        likesCount = poster.getLikes() - 2;
                    } else {
                        if (poster.getLikeCurrent()) {
                            delta=1;
                            likesCount = poster.getLikes() + 1;
                            poster.setLikeCurrent(false);
                        } else {
                            likesCount = poster.getLikes() + 2;
                        }
                    }
                    // The flag is flipped after the count is worked out, so likeComment and
                    // likePhoto below receive its negation, which is the state before the press.
                    poster.setLikexCurrent(!poster.getLikexCurrent());
                    poster.setLikes(likesCount);
                    SetIcons setIcons = new SetIcons();
                    setIcons.setAlike(post_likes, poster.getLikeCurrent(), poster.getLikexCurrent(), mContext);
                    // The button shows only the formatted number, or the plain likes label at
                    // zero. The label with the like or likes word appended is built afterwards and
                    // goes only to the thumbnail strip.
                    post_likes.setText("");
                    String likes = mContext.getString(R.string.likes);
                    String like_form = LastSeenTime.coolFormat(likesCount, 0);
                    if (likesCount > 0) {
                        likes = "" + like_form;
                    }
                    post_likes.setText(likes);
                    if (likesCount == 1) {
                        likes += " " + mContext.getString(R.string.like);
                    } else if (likesCount > 1) {
                        likes += " " + mContext.getString(R.string.likes);
                    }
                    if (commentKey != null) {
                        likeComment(!poster.getLikexCurrent(),
                                "comment_like_notifications",
                                mContext.getString(R.string.likes), delta);
                    } else {
                        likePhoto(!poster.getLikexCurrent(),
                                "double_likes",
                                mContext.getString(R.string.likex), delta);
                    }
                    // A multi-image post puts the same Poster at every index, so every thumbnail
                    // gets the same count. Otherwise only the current page's thumbnail changes.
                    if (poster.getImgs() != null && poster.getImgs().size() > 1) {
                        for (int l = 0; l < poster.getImgs().size(); l++) {
                            mAdapter.changeLike(likes, l);
                        }
                    } else {
                        mAdapter.changeLike(likes, page);
                    }
                }
                // Returning true consumes the long press, so the click listener below does not
                // also run for it.
                return true;
            }
        });
        post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the post is double-liked, a tap does nothing; the double like has to be
                // removed with another long press first.
                if (mLikeComment || poster.getLikexCurrent()) {
                    mLikeComment = false;
                    return;
                }
                int delta = 1;
                // liked is the state before the tap and is what likeComment or likePhoto receive.
                // delta is -1 when removing the like and +1 when adding it, and the displayed
                // count moves by the same amount.
                boolean liked = poster.getLikeCurrent();
                if (liked) {
                    poster.setLikeCurrent(false);
                    likesCount = poster.getLikes() - 1;
                    delta = -1;
                } else {
                    poster.setLikeCurrent(true);
                    likesCount = poster.getLikes() + 1;
                }
                poster.setLikes(likesCount);
                SetIcons setIcons = new SetIcons();
                setIcons.setAlike(post_likes, poster.getLikeCurrent(), poster.getLikexCurrent(), mContext);
                post_likes.setText("");
                String likes = mContext.getString(R.string.likes);
                String like_form = LastSeenTime.coolFormat(likesCount, 0);
                if (likesCount > 0) {
                    likes = "" + like_form;
                }
                post_likes.setText(likes);
                if (likesCount == 1) {
                    likes += " " + mContext.getString(R.string.like);
                } else if (likesCount > 1) {
                    likes += " " + mContext.getString(R.string.likes);
                }
                if (commentKey != null) {
                    likeComment(liked,
                            "comment_like_notifications",
                            mContext.getString(R.string.likes), delta);
                } else {
                    likePhoto(liked,
                            "single_likes",
                            mContext.getString(R.string.likes), delta);
                }
                if (poster.getImgs() != null && poster.getImgs().size() > 1) {
                    for (int l = 0; l < poster.getImgs().size(); l++) {
                        mAdapter.changeLike(likes, l);
                    }
                } else {
                    mAdapter.changeLike(likes, page);
                }
            }
        });
        // Opens the list of users who liked, keyed by owner, post and comment key.
        postLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.inflateUserListFragment(poster.getUser_id(), poster.getPost_id(), mContext.getString(R.string.likes), poster.getComment_key());
            }
        });
        // Toggles the reyoyo: an existing one is removed with delta -1, otherwise one is added
        // with delta +1. The count text follows the same rule as likes: the number when above
        // zero, otherwise the reyoyo label. SetReyoyoSource runs after the flag has changed.
        post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int delta =1;
                if (poster.getSharedCurrent()) {
                    doubleCountShared = poster.getShared() - 1;
                    poster.setSharedCurrent(false);
                    post_yoyo.setTextColor(Color.GRAY);
                    delta =-1;
                } else {
                    doubleCountShared = poster.getShared() + 1;
                    post_yoyo.setTextColor(Color.BLACK);
                    poster.setSharedCurrent(true);
                }
                poster.setShared(doubleCountShared);
                post_yoyo.setText("");
                if (poster.getSharedCurrent()){
                    post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo_orange, 0, 0);
                    post_yoyo.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
                }else {
                    post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo, 0, 0);
                    post_yoyo.setTextColor(Color.WHITE);

                }
                String double_count = mContext.getString(R.string.reyoyo);
                String double_form = LastSeenTime.coolFormat(doubleCountShared, 0);
                if (poster.getShared() > 0) {
                    double_count = "" + double_form;
                }
                post_yoyo.setText(double_count);
                SetReyoyoSource(delta);
            }
        });
        setupViewPager();
    }
    /**
     * Starts playback of the prepared player. setStopRec false allows elStoppo and sendPlay to
     * pause it, and setSpecialRec false lets the Roll loop move the seek bar and time. The icon is
     * hidden during playback.
     */
    private void recordNow(){
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        mediaPlayer.start();
        setPlayTalkey = true;
        setStopRec = false;
        setSpecialRec = false;
        setPlayWidget(true);
        mTalkeyTime.setVisibility(View.GONE);
    }
    /**
     * Pauses playback once: the setStopRec guard makes repeated calls do nothing, for example one
     * from onPause after completion. Setting setSpecialRec ends the Roll loop on its next check,
     * and the play icon is shown again.
     */
    private void elStoppo(){
        if (!setStopRec) {
            setSpecialRec = true;
            setStopRec = true;
            setPlayTalkey = false;
            mediaPlayer.pause();
            setPlayWidget(false);
            setPlayVis();
        }
    }
    /**
     * No listener is passed, so the dialog only informs.
     */
    private void showNetworkDailog(){
        OkayDialog dialog = OkayDialog.newInstance(mContext.getString(R.string.check_network),
                mContext.getString(R.string.okay),
                "", null,
                null);
        dialog.show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }
    /**
     * Any previous Visualizer is released first, since one is created per initAudio call and each
     * is bound to a player's audio session. Only the FFT callback does work, and it feeds amped.
     */
    private void setupVisualizerFxAndUI() {
        try {
            if (mVisualizer != null) {
                mVisualizer.release();
                mVisualizer = null;
            }
            mVisualizer = new Visualizer(mediaPlayer.getAudioSessionId());
            // Index 1 of the range is the largest allowed capture size. Only FFT data is
            // requested, at half the maximum capture rate. A RuntimeException from attaching to
            // the session is logged here.
            mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
            mVisualizer.setDataCaptureListener(
                    new Visualizer.OnDataCaptureListener() {
                        public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                                          int samplingRate) {
                        }
                        public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate) {
                            amped(bytes);
                        }
                    }, Visualizer.getMaxCaptureRate() / 2, false, true);
        } catch (RuntimeException e) {
            Log.w(TAG, "setupVisualizerFxAndUI", e);
        }
    }
    /**
     * Reduces each FFT capture to a loudness in decibels. The first two bytes are squared and
     * summed, smoothed by the moving average, truncated to an integer and converted with 20·log10.
     * For bytes 3 and 4 with an average of 0: magnitude 25, average 0.6·25 = 15, dB = 20·log10(15)
     * ≈ 23.5. The bytes are signed, so the magnitude is at most 2·128² = 32768, about 90 dB. An
     * average below 1 truncates to 0 and gives negative infinity, which matches none of the bands
     * in Roll.
     */
    private void amped(byte[] bytes) {
        byte rfk = bytes[0];
        byte ifk = bytes[1];
        magnitude = (rfk * rfk + ifk * ifk);
        EMAD = EMA_FILTER * magnitude + (1.0 - EMA_FILTER) * EMAD;
        double amp = (int) EMAD;
        dB = 20.0 * Math.log10(amp / 1.0);
        // Only one sampling thread runs at a time. A finished one, for example after a pause or a
        // zero magnitude, is replaced.
        if (thread == null || !thread.isAlive()) {
            Roll();
        }
    }
    /**
     * Every 75 ms, maps dB to a level: 0 for (0,30], 1 for (30,40], 2 for (40,50], 3 for (50,60]
     * and 4 above 60, leaving num unchanged at 0 dB or less. While playing, it also moves the seek
     * bar and elapsed time, then posts the level and time to the current page on the UI thread.
     * The loop ends when magnitude is 0, when setSpecialRec is set by a pause, or when the thread
     * is interrupted.
     */
    private void Roll() {
        thread = new Thread(new Runnable() {
            @Override
            public void run() throws NullPointerException {
                while (thread != null && !thread.isInterrupted()) {
                    if (magnitude == 0){
                        break;
                    }
                    if (setSpecialRec){
                        break;
                    }
                    try {
                        Thread.sleep(SAMPLE_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (dB > 0 && dB <= 30) {
                        num = 0;
                    } else if (dB > 30 && dB <= 40) {
                        num = 1;
                    } else if (dB > 40 && dB <= 50) {
                        num = 2;
                    } else if (dB > 50 && dB <= 60) {
                        num = 3;
                    } else if (dB > 60) {
                        num = 4;
                    }
                    // Every page comes from setFrag, so the cast holds. The page is looked up on
                    // each tick, so after a swipe the level goes to the new page.
                    final PodeyWalkeyFragment fragment = (PodeyWalkeyFragment) adapter.getItem(viewPager.getCurrentItem());
                    if (!setSpecialRec){
                        // The player may have been released or set to null by a page change while
                        // this thread runs. Those exceptions are ignored and the last values are
                        // kept.
                        try {
                            mediaPos = mediaPlayer.getCurrentPosition();
                            setSeekPos(mediaPos);
                            pos = AudioDuration.timeDifference(mediaPos);
                        }catch (IllegalStateException e){

                        }catch (NullPointerException e){

                        }
                    }
                    try {
                        // getActivity is null once the fragment is detached. The
                        // NullPointerException is caught, so the loop keeps going until one of its
                        // exits is reached.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                fragment.talkeyNum(num);
                                if (!setSpecialRec){
                                    setDuration(pos, max);
                                }
                            }
                        });

                    } catch (NullPointerException e) {
                    }
                }
            }
        });
        thread.start();

    }

    /**
     * Sets up playback of the current item's audio. A previous call-state listener is removed
     * before the new one is registered, so only one is active, and a ringing or off-hook call
     * pauses playback. Without a mobile or wifi connection, only the network dialog appears.
     * Otherwise a player is prepared asynchronously from the item's audio path, the Visualizer is
     * attached to its session, and the listeners are added; MediaPlayer delivers its callbacks
     * through the calling thread's looper, so they are in place before onPrepared can run.
     */
    private void initAudio(){
        setPic = true;
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK){
                    if (mediaPlayer != null && mediaPlayer.isPlaying()){
                        mediaPlayer.pause();
                    }
                }
            }
        };
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        checkConnectivity();
        if (isOnline) {
            final PodeyWalkeyFragment fragment = (PodeyWalkeyFragment) adapter.getItem(viewPager.getCurrentItem());
            getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            try {
                // The mItemList index follows the pager index, so this is the item on screen.
                String path = mItemList.get(viewPager.getCurrentItem()).getTalkey_path();
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                // An IOException from setDataSource is only printed; the player then never
                // prepares and onPrepared does not run.
                e.printStackTrace();
            }
            setupVisualizerFxAndUI();
            if (mVisualizer != null) {
                mVisualizer.setEnabled(true);
            }
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Two error codes show a toast. The pager then advances when there is a next
                    // item with an audio path, or in type-4 mode. On the last item, get(i + 1)
                    // throws, the exception is swallowed and the pager stays.
                    switch (what){
                        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                            Toast.makeText(mContext, mContext.getString(R.string.media_unknow)
                                    , Toast.LENGTH_SHORT).show();
                            break;
                        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                            Toast.makeText(mContext, mContext.getString(R.string.media_error)
                                    , Toast.LENGTH_SHORT).show();
                            break;
                    }

                    try {
                        if (!mItemList.get(viewPager.getCurrentItem() + 1).getTalkey_path().equals("")
                        || type == 4) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                        }
                    }catch (IndexOutOfBoundsException e){

                    }
                    return false;
                }
            });
            // When playback ends, the player is paused through elStoppo, the icon shows the played
            // state, and the pager advances under the same rule as in onError.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    elStoppo();
                    setPlayWidget(false);
                    setPlayVis();
                    try {
                        if (!mItemList.get(viewPager.getCurrentItem() + 1).getTalkey_path().equals("")
                        || type == 4) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        }
                    }catch (IndexOutOfBoundsException e){

                    }
                }
            });
            // Runs once the source is ready. It hides the page's progress bar, records the
            // duration and, the first time this poster is played, records the play. It then sets
            // up the time text and seek bar, and either resumes from a saved position or starts
            // playback.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    fragment.setProgressBarVis(false);
                    mediaMax = mediaPlayer.getDuration();
                    // played is set before the write, so a later prepare of the same poster in
                    // this list does not count again.
                    if (!poster.getPlayed()) {
                        poster.setPlayed(true);
                        Like like = new Like();
                        like.setType(true);
                        if (poster.getComment_key() == null) {
                            // For a post, the play is a document keyed by the current uid in the
                            // post's play collection, so repeat plays by one user overwrite the
                            // same document. The counters change only after that write succeeds.
                            final DocumentReference playRef = myUserRef.document(poster.getUser_id())
                                    .collection(mContext.getString(R.string.posts))
                                    .document(poster.getPost_id());
                            playRef.collection(mContext.getString(R.string.play))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .set(like).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    ((MainActivity) mContext).changePlayerColor(poster);
                                    // Both copies of the post, the one under the owner and the
                                    // top-level one, get plays +1 and priority +3 in one
                                    // transaction; plays 7 and priority 20 become 8 and 23.
                                    // Firestore requires all reads of a transaction before its
                                    // writes, which is why both gets come first.
                                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                        @Override
                                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                            long plays = 0, big_plays = 0, priority, big_priority;
                                            DocumentReference sfDocRef = myUserRef.document(poster.getUser_id())
                                                    .collection(mContext.getString(R.string.posts))
                                                    .document(poster.getPost_id());
                                            DocumentSnapshot snapshot = transaction.get(sfDocRef);
                                            DocumentReference bigRef = myPostRef.document(poster.getPost_id());
                                            DocumentSnapshot bigSnapshot = transaction.get(bigRef);
                                            priority = snapshot.getLong(mContext.getString(R.string.priority));
                                            // A missing plays field leaves the count at 0, so it
                                            // is written as 1.
                                            try {
                                                plays = snapshot.getLong(mContext.getString(R.string.plays));
                                                big_plays = bigSnapshot.getLong(mContext.getString(R.string.plays));
                                            } catch (NullPointerException e) {

                                            }
                                            big_priority = bigSnapshot.getLong(mContext.getString(R.string.priority));
                                            priority += 3;
                                            big_priority += 3;
                                            plays += 1;
                                            big_plays += 1;
                                            transaction.update(bigRef, mContext.getString(R.string.plays), big_plays);
                                            transaction.update(sfDocRef, mContext.getString(R.string.plays), plays);
                                            transaction.update(sfDocRef, mContext.getString(R.string.priority), priority);
                                            transaction.update(bigRef, mContext.getString(R.string.priority), big_priority);
                                            return null;
                                        }
                                    });
                                    // Each follow relation between the current user and the post's
                                    // owner that exists gets its priority raised by one, for
                                    // example 4 to 5. A missing document is left alone.
                                    final DocumentReference likeFollowing = myUserRef.document(FirebaseAuth.getInstance().
                                            getCurrentUser().getUid())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(poster.getUser_id());
                                    final DocumentReference likeFollower = myUserRef.document(FirebaseAuth.getInstance().
                                            getCurrentUser().getUid())
                                            .collection(mContext.getString(R.string.database_followers))
                                            .document(poster.getUser_id());
                                    likeFollowing.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                long priority = follow.getPriority() + 1;
                                                likeFollowing.update(mContext.getString(R.string.priority),
                                                        priority);
                                            }
                                        }
                                    });
                                    likeFollower.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                long priority = follow.getPriority() + 1;
                                                likeFollower.update(mContext.getString(R.string.priority),
                                                        priority);

                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            // For a comment, the play is recorded under the comment, and the
                            // transaction raises only that comment's own plays. Post priority and
                            // post plays are not touched.
                            final DocumentReference playRef = myUserRef.document(poster.getUser_id())
                                    .collection(mContext.getString(R.string.posts)).document(poster.getPost_id())
                                    .collection(mContext.getString(R.string.field_comments))
                                    .document(poster.getComment_key());
                            playRef.collection(mContext.getString(R.string.play))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                    .set(like).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    ((MainActivity) mContext).changePlayerColor(poster);
                                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                        @Override
                                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                            long plays = 0;
                                            DocumentSnapshot snapshot = transaction.get(playRef);
                                            try {
                                                plays = snapshot.getLong(mContext.getString(R.string.plays));
                                            } catch (NullPointerException e) {

                                            }
                                            plays += 1;
                                            transaction.update(playRef, mContext.getString(R.string.plays), plays);
                                            return null;
                                        }
                                    });
                                    final DocumentReference likeFollowing = myUserRef.document(FirebaseAuth.getInstance().
                                            getCurrentUser().getUid())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(poster.getUser_id());
                                    final DocumentReference likeFollower = myUserRef.document(FirebaseAuth.getInstance().
                                            getCurrentUser().getUid())
                                            .collection(mContext.getString(R.string.database_followers))
                                            .document(poster.getUser_id());
                                    likeFollowing.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                long priority = follow.getPriority() + 1;
                                                likeFollowing.update(mContext.getString(R.string.priority),
                                                        priority);
                                            }
                                        }
                                    });
                                    likeFollower.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                long priority = follow.getPriority() + 1;
                                                likeFollower.update(mContext.getString(R.string.priority),
                                                        priority);

                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                    // The formatted total is shown at once; Roll later replaces it with elapsed,
                    // slash, total.
                    max = AudioDuration.timeDifference(mediaMax);
                    mDuration.setText(max);
                    seekBar.setMax(mediaMax);
                    seekBar.setVisibility(View.VISIBLE);
                    setPlayWidget(false);
                    mDuration.setVisibility(View.VISIBLE);
                    mDuration.setText(max);
                    AudioManager audioManager =
                            (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    // Only a warning: playback still goes ahead when the music stream volume is 0.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                        Toast.makeText(mContext, mContext.getString(R.string.zero_vol),
                                Toast.LENGTH_SHORT).show();
                    }
                    // The set_state flag and the position are written by onSaveInstanceState. When
                    // the flag is set, the player stays paused at the saved position with the play
                    // icon showing; otherwise playback starts at once.
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),
                            Context.MODE_PRIVATE);
                    if (preferences.getBoolean(mContext.getString(R.string.set_state), false)) {
                        mediaPos = preferences.getInt(mContext.getString(R.string.media_pos), 0);
                        setPlayVis();
                        setSeekPos(mediaPos);
                    } else {
                        recordNow();
                    }
                }
            });
        }else {
            showNetworkDailog();
        }


    }
    private void setDuration(String remained, String total){
        mDuration.setText(remained
                + mContext.getString(R.string.slash) +total);
    }

    /**
     * setProgress calls onProgressChanged immediately, while seekPermission still holds its old
     * value. Clearing it afterwards means only the first programmatic update after a user seek
     * reaches sendSeekerProgress. This method is called from the Roll thread as well as from
     * onPrepared.
     */
    private void setSeekPos(int position){
        seekBar.setProgress(position);
        seekPermission = false;
    }
    /**
     * When not playing, a played poster gets the played icon, a recoloured progress bar and a 20
     * px oval thumb, and an unplayed one gets the play icon. When playing, the icon gets the pause
     * image and ends visible through setPlayVis; recordNow hides it again right after.
     */
    private void setPlayWidget(boolean isPlaying){
        if (!isPlaying) {
            if (poster.getPlayed()) {
                mTalkeyTime.setImageResource(R.drawable.ic_played);
                seekBar.getProgressDrawable().setColorFilter(ContextCompat
                        .getColor(mContext, R.color.colorPrimaryDark), PorterDuff.Mode.
                        SRC_IN);

                ShapeDrawable shape = new ShapeDrawable( new OvalShape());
                shape.getPaint().setColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
                shape.setIntrinsicHeight( 20 );
                shape.setIntrinsicWidth( 20 );
                seekBar.setThumb( shape );
            }else {
                mTalkeyTime.setImageResource(R.drawable.ic_play);
            }
        }else {
            mTalkeyTime.setVisibility(View.GONE);
            mTalkeyTime.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
            setPlayVis();
        }
    }
    private void setPlayVis(){
        mTalkeyTime.setVisibility(View.VISIBLE);
    }

    /**
     * isOnline is true when either the mobile or the wifi network is connected or connecting.
     * initAudio reads it right after this call.
     */
    private void checkConnectivity() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.isConnectedOrConnecting()) ||
                (wifi != null && wifi.isConnectedOrConnecting())) {
            isOnline = true;
        } else {
            isOnline = false;
        }
    }
    /**
     * The fragment is the listener, so the positive button reaches sendPositiveClicked with this
     * message.
     */
    private void showPermissionDailog(){
        OkayDialog dialog = OkayDialog.newInstance(mContext.getString(R.string.grant_permissions),
                mContext.getString(R.string.okay),
                "", this,
                null);
        dialog.show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }
    /**
     * Endorses a reported item. The owner's su_date is cleared and, when the noted preferences
     * mark a pending report, the report's ids collection is read and its seened field reset to 0.
     * The stored from value then decides who is told. "Ad" and "add challenge" notify the owner
     * through sendNote, with a challenge first copied into the small stickers collection. Any
     * other value notifies each reporter with the given type.
     */
    private void sendVioNote(final String mUserId, final String type){
        myUserRef.document(mUserId).update(mContext.getString(R.string.su_date), null);
        Toast.makeText(mContext, mContext.getString(R.string.approved),
                Toast.LENGTH_SHORT).show();
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.noted),
                Context.MODE_PRIVATE);
        boolean noted = preferences.getBoolean(mContext.getString(R.string.note), false);
        final String postKey = preferences.getString(mContext.getString(R.string.key_post), "");
        // This local mFrom shadows the field, so the tag used by searchForTag is not changed here.
        final String mFrom = preferences.getString(mContext.getString(R.string.from), "");
        if (noted) {
            final CollectionReference rePostRef = FirebaseFirestore.getInstance()
                    .collection(mContext.getString(R.string.reports));
            rePostRef.document(postKey).collection(mContext.getString(R.string.ids))
                    .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot documentSnapshots) {
                    rePostRef.document(postKey).update(mContext.getString(R.string.seened), 0);
                    switch (mFrom) {
                        case "Ad":
                            sendNote("Ad", true);
                            break;
                        case "add challenge":
                            // The challenge gets reports -1, and its priority becomes the owner's
                            // priority plus its own, for example 5 + 2 = 7. The owner's end date
                            // and priority are then set from the poster.
                            myUserRef.document(poster.getUser_id()).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            if (documentSnapshot.exists()) {
                                                User user = documentSnapshot.toObject(User.class);
                                                poster.setReports(-1);
                                                long existed = user.getPriority() + poster.getPriority();
                                                poster.setPriority(existed);
                                                FirebaseFirestore.getInstance().collection(getString(R.string.small_stickers))
                                                        .document(poster.getPost_id()).set(poster).
                                                        addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                sendNote("add challenge", true);
                                                            }
                                                        });
                                                myUserRef.document(poster.getUser_id())
                                                        .update(mContext.getString(R.string.end_date),
                                                                poster.getEnd_date(),
                                                                mContext.getString(R.string.priority),
                                                                poster.getPriority());

                                            }
                                        }
                                    });


                            break;
                        default:
                            // Each document in the ids collection is named by a reporter's uid, as
                            // confirm_report writes them. So each reporter gets a notification
                            // keyed by the post id, which replaces any earlier one for the same
                            // post.
                            for (DocumentSnapshot snapshot : documentSnapshots) {
                                CollectionReference mRef = myUserRef.document(snapshot.getId()).collection(mContext.getString(R.string.notifications));
                                Notifications notifications = new Notifications();
                                notifications.setPost_url(poster.getImage_path());
                                notifications.setUser_id(poster.getUser_id());
                                notifications.setPost_id(poster.getPost_id());
                                notifications.setPost_comment_key(poster.getComment_key());
                                notifications.setSeen(1);
                                notifications.setType(type);
                                notifications.setBackground(true);
                                mRef.document(poster.getPost_id()).set(notifications);
                            }
                            break;
                    }
                }
            });
        }

    }
    /**
     * Writes a notification for the post's owner keyed by the post id, so a second note about the
     * same post replaces the first. The first argument is stored as the notification type.
     * followCurrent tells the callers apart: true from the endorse path, false from the ban path.
     */
    private void sendNote(final String mUserId, boolean followCurrent){
        final CollectionReference mRef = myUserRef.document(poster.getUser_id()).collection(mContext.getString(R.string.notifications));
        Notifications notifications = new Notifications();
        notifications.setUser_id(poster.getUser_id());
        notifications.setPost_id(poster.getPost_id());
        notifications.setUser_post_id(poster.getUser_id());
        notifications.setPriority(33);
        notifications.setPost_comment_key(poster.getComment_key());
        notifications.setSeen(1);
        notifications.setPosition(1);
        notifications.setFollow_current(followCurrent);
        notifications.setType(mUserId);
        notifications.setBackground(true);
        mRef.document(poster.getPost_id()).set(notifications);
    }

    /**
     * Notifies about a ban. A pending "add challenge" or "Ad" report only gets a note to the
     * owner. For anything else, the owner's su_date becomes the server time and the owner gets a
     * violation notification. When a report is pending, its user_id field is also set to the
     * current user and every reporter gets the same notification.
     */
    private void sendVioNote(final String mUserId){
        final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.noted)
                , Context.MODE_PRIVATE);
        // The stored from value counts only while the note flag is set; otherwise the default
        // branch runs.
        String mFrom = preferences.getBoolean(mContext.getString(R.string.note), false)
                ? preferences.getString(mContext.getString(R.string.from), "") : "";
        if (mFrom.equals("add challenge")){
            sendNote("add challenge", false);
        }else if (mFrom.equals("Ad")){
            sendNote("Ad", false);
        }else {
            myUserRef.document(mUserId).update(mContext.getString(R.string.su_date), FieldValue.serverTimestamp())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            final CollectionReference mRef = myUserRef.document(mUserId).collection(mContext.getString(R.string.notifications));
                            Notifications notifications = new Notifications();
                            notifications.setUser_id(mUserId);
                            notifications.setPost_url(poster.getImage_path());
                            notifications.setSeen(1);
                            notifications.setType(mContext.getString(R.string.violation_notifications));
                            notifications.setBackground(true);
                            mRef.document(poster.getPost_id()).set(notifications);
                            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.noted), Context.MODE_PRIVATE);
                            boolean noted = preferences.getBoolean(mContext.getString(R.string.note), false);
                            final String postKey = preferences.getString(mContext.getString(R.string.key_post), "");
                            if (noted) {
                                final CollectionReference rePostRef = FirebaseFirestore.getInstance()
                                        .collection(mContext.getString(R.string.reports));
                                final DocumentReference rePostRer = rePostRef.document(postKey);
                                rePostRer.collection(mContext.getString(R.string.ids))
                                        .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot documentSnapshots) {
                                        rePostRer.update(mContext.getString(R.string.field_user_id), FirebaseAuth.getInstance().getCurrentUser().getUid());
                                        for (DocumentSnapshot snapshot : documentSnapshots) {
                                            CollectionReference loveRef = myUserRef.document(snapshot.getId()).collection(mContext.getString(R.string.notifications));
                                            Notifications notifications = new Notifications();
                                            notifications.setUser_id(mUserId);
                                            notifications.setPost_url(poster.getImage_path());
                                            notifications.setSeen(1);
                                            notifications.setType(mContext.getString(R.string.violation_notifications));
                                            notifications.setBackground(true);
                                            loveRef.document(poster.getPost_id()).set(notifications);
                                        }


                                    }
                                });
                            }
                        }
                    });

        }

    }
    /**
     * The file name is a prefix, the current time from getTimestamp and the png suffix. Type 1
     * saves into the image folder and any other type into the sticker folder. A failed save shows
     * an error and asks for the permissions listed in RequestPermissions.
     */
    private void savePostFromDataBase(Bitmap bitmap, int type){
        String path;
        String pathname = mContext.getString(R.string.yoyo_emoji_) + getTimestamp() + mContext.getString(R.string.png);
        if (type == 1){
            path = mContext.getString(R.string.yoyo_file);
        }else {
            path = mContext.getString(R.string.stickers_path);
        }
        boolean success = BitmapUtils.saveBitmap(bitmap,pathname,mContext,path);
        if (success){
            Toast.makeText(mContext, mContext.getString(R.string.saver), Toast.LENGTH_SHORT).show();
        }else {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            RequestPermissions();
        }
    }
    /**
     * Formats the current time with the app's date format string, giving unique file names for
     * saved images.
     */
    private String getTimestamp(){
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        return sdf.format(new Date());
    }
    /**
     * Records the edited comment's current values in the recycle_comment preferences, where
     * another screen can read them. mentioned is the result of getMentionedList, and change is
     * stored under changed. The likex count is always written as 0.
     */
    private void changeComment(String mentioned, boolean change){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_comment),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
        editor.putInt(mContext.getString(R.string.pos), poster.getPosition());
        editor.putString(mContext.getString(R.string.key),poster.getPost_id());
        editor.putBoolean(mContext.getString(R.string.like_current), poster.getLikeCurrent());
        editor.putLong(mContext.getString(R.string.likes), poster.getLikes());
        editor.putLong(mContext.getString(R.string.shared), poster.getShared());
        editor.putBoolean(mContext.getString(R.string.likex_current),poster.getLikexCurrent());
        editor.putBoolean(mContext.getString(R.string.changed),change);
        editor.putLong(mContext.getString(R.string.likex),0);
        editor.putString(mContext.getString(R.string.comment_id),poster.getComment_key());
        editor.putString(mContext.getString(R.string.caption),poster.getCaption());
        editor.putString(mContext.getString(R.string.mentioned_you),mentioned);
        editor.apply();
        editor.commit();
    }

    /**
     * Same as changeComment but for a post, written to the recycle preferences. It also stores the
     * reyoyo flag and the comment count, and change goes under both pro and changed.
     */
    private void changePhoto(String mentioned, boolean change){
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
        editor.putBoolean(mContext.getString(R.string.pro), change);
        editor.putInt(mContext.getString(R.string.pos), poster.getPosition());
        editor.putString(mContext.getString(R.string.key),poster.getPost_id());
        editor.putBoolean(mContext.getString(R.string.like_current), poster.getLikeCurrent());
        editor.putLong(mContext.getString(R.string.likes), poster.getLikes());
        editor.putLong(mContext.getString(R.string.shared), poster.getShared());
        editor.putBoolean(mContext.getString(R.string.share_current), poster.getSharedCurrent());
        editor.putBoolean(mContext.getString(R.string.likex_current),poster.getLikexCurrent());
        editor.putBoolean(mContext.getString(R.string.changed),change);
        editor.putLong(mContext.getString(R.string.likex),0);
        editor.putLong(mContext.getString(R.string.comments),poster.getComments());
        editor.putString(mContext.getString(R.string.caption),poster.getCaption());
        editor.putString(mContext.getString(R.string.mentioned_you),mentioned);
        editor.apply();
        editor.commit();
    }
    /**
     * Likes or unlikes the post through firebaseMethods.batched; the like document is keyed by the
     * current uid in the post's likes collection. isUp is the state before the tap, and delta is
     * the count change chosen by the caller. Only when the poster's priority is 1 are the new
     * values also written to the recycle preferences.
     */
    private void likePhoto(boolean isUp, String notification, String node, int delta){
        DocumentReference addCollection = myUserRef.document(poster.getUser_id())
                .collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String mentioned = getMentionedList(poster.getmData(), poster.getCaption());
        if (poster.getPriority() == 1) {
            changePhoto(mentioned, true);
        }
        firebaseMethods.batched(isUp, addCollection, poster.getPost_id(),
                poster.getUser_id(), notification, node, delta);
    }
    /**
     * Comment version of likePhoto: the like document sits under the comment. Preferences are
     * written for priority 1, which searchForTag gives comment items, and for 11, which getQuery
     * gives query results.
     */
    public void likeComment(boolean isUp, String notification, String node, int delta){
        DocumentReference addCollection = myUserRef.document(poster.getUser_id())
                .collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .collection(mContext.getString(R.string.field_comments))
                .document(poster.getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String mentioned = getMentionedList(poster.getmData(), poster.getCaption());
        if (poster.getPriority() == 1 || poster.getPriority() == 11) {
            changeComment(mentioned, true);
        }
        firebaseMethods.batchedComLike(isUp, addCollection,poster.getPost_id(), poster.getUser_id(),
                notification, node, poster.getComment_key(), poster.getUser_id());
    }
    /**
     * Adds or removes the reyoyo document keyed by the current uid under the post, with delta +1
     * or -1 from the click handler.
     */
    private void SetReyoyoSource(int delta){
        DocumentReference addCollection = myUserRef.document(poster.getUser_id())
                .collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .collection(mContext.getString(R.string.reyoyo))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String mentioned = getMentionedList(poster.getmData(), poster.getCaption());
        if (poster.getPriority() == 1) {
            changePhoto(mentioned, true);
        }
        // The click has already toggled the flag, so the state before it is its negation.
        firebaseMethods.batched(!poster.getSharedCurrent(), addCollection, poster.getPost_id(),
                poster.getUser_id(), mContext.getString(R.string.share_notifications),
                mContext.getString(R.string.shared), delta);
    }

    /**
     * Builds the mention list of a caption as entries of uid, separator, N, joined by the coma
     * string. Each ":map_N" with one or two digits is matched to the user in list whose position
     * is N; for ":map_3" and a user at position 3 with id u1, the entry is u1, separator, 3. The
     * loop also rewrites the local caption text, but only the built list is returned. A null list
     * throws inside the try, and that match adds nothing.
     */
    private String getMentionedList(ArrayList<User> list, String about){
        StringBuilder stringBuilder = new StringBuilder();
        Pattern MY_PATTERN = Pattern.compile(":map_(\\d\\d?)");
        Matcher mat = MY_PATTERN.matcher(about);
        while (mat.find()){
            String unMap = mContext.getString(R.string.temp_) + mat.group(1) + mContext.getString(R.string.full_colon);
            try {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getPosition() == Integer.parseInt(mat.group(1))) {
                        String sign = mContext.getString(R.string.at_sign);
                        String name = list.get(i).getUsername();
                        String map_ = mContext.getString(R.string.map_);
                        String tagSubString =  sign + name + map_ + mat.group(1) + mContext.getString(R.string.full_colon) + " ";
                        stringBuilder.append(list.get(i).getUser_id());
                        stringBuilder.append(mContext.getString(R.string.separator));
                        stringBuilder.append(mat.group(1));
                        stringBuilder.append(mContext.getString(R.string.coma));
                        about = about.replace(tagSubString,unMap);
                    }
                }
            }catch (NullPointerException e){

            }
        }
        // Removes the last character, which the loop leaves as a trailing separator when the coma
        // string is one character long.
        if (stringBuilder.toString().length() > 0) {
            return stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
        }
        return "";
    }
    /**
     * RequestPermissionsCode is handled in onRequestPermissionsResult, which reads the four results in
     * this order.
     */
    private void RequestPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
                        , Manifest.permission.MODIFY_AUDIO_SETTINGS,Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.RequestPermissionsCode);

    }

    /**
     * Toasts whether all four permissions were granted. Indexes 0 to 3 follow the request order in
     * RequestPermissions. An empty result, as Android gives when the request is interrupted, shows
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            case Constants.RequestPermissionsCode:
                if (grantResults.length > 0){
                    boolean WriteExt = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordAudio = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean audioSet = grantResults[2] == PackageManager.PERMISSION_GRANTED;
                    boolean readSet = grantResults[3] == PackageManager.PERMISSION_GRANTED;
                    if (WriteExt && RecordAudio && audioSet && readSet){
                        Toast.makeText(mContext, mContext.getString(R.string.
                                permitted), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(mContext, mContext.getString(R.string.
                                not_permitted), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


    /**
     * Makes the given poster current and draws its header, counters and click targets. Every call
     * replaces the field poster, so the like and reyoyo handlers act on whichever item was passed
     * last. Comments hide the reyoyo and comment buttons and count a view, while posts show their
     * reyoyo state and counts. The like state is then fetched from Firestore.
     */
    private void setPoster(Poster poster){
        this.poster = poster;
        pic.setVisibility(View.VISIBLE);
        String pic_link = poster.getUser_data().getProfile_photo();
        // With no profile photo, a round bitmap of size fifty_dp showing the first letter of the
        // username is drawn, using the header's text metrics.
        if (pic_link.equals("")){
            float txtSize = toolBarHeader.getPaint().ascent();
            float ds = toolBarHeader.getPaint().descent();
            float textHeight = toolBarHeader.getTextSize();
            float brder = toolBarHeader.getPaint().getStrokeWidth();
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(((int)mContext.getResources().
                            getDimension(R.dimen.fifty_dp)), textHeight,
                    poster.getUser_data().getUsername().substring(0,1),
                    brder, txtSize, ds, false,
                    null, ContextCompat.getColor(mContext,R.color.transparent_black));
            Glide.with(mContext).load(bitmap).into(pic);
        }else {
            Glide.with(mContext).load(poster.getUser_data().getProfile_photo()).into(pic);
        }
        // The header's second line is the relative time, followed by the slash string, the count
        // and the views label once seen is above 1. A name longer than 10 characters keeps its
        // first 10 plus dot_three, so "abcdefghijkl" shows as "abcdefghij" and the dots.
        String lt = LastSeenTime.getTimestamp(this.poster.getLong_time(),mContext);
        long seen = this.poster.getSeen();
        String views = "";
        if (seen > 1){
            views = mContext.getString(R.string.slash) + seen + mContext.getString(R.string.views);
        }
        String name =  poster.getUser_data().getUsername();
        if (name.length() > 10){
            name = name.substring(0,10) + mContext.getString(R.string.dot_three);
        }
        String destiny = name + "\n" +lt + views;
        if (poster.getUser_data().getVerified()){
            destiny = name + " " + mContext.getString(R.string.ver) + "\n" +lt + views;
        }
        new CustomSpannableString(toolBarHeader,destiny,lt + views, mContext,
                null,null,0, null, name, mContext.getString(R.string.walkey),
                null, null, null, this.poster.getTagged());
        toolBarHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before leaving for the profile, playback or the type-4 timer is stopped through
                // pauseIU.
                if (type == 4 || mediaPlayer != null){
                    pauseIU();
                }
                mIEditor.toProFragment(FragmentSwippy.this.poster.getUser_id(), true);
            }
        });
        pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 4 || mediaPlayer != null) {
                    pauseIU();
                }
                mIEditor.toProFragment(FragmentSwippy.this.poster.getUser_id(), true);
            }
        });

        commentKey = this.poster.getComment_key();
        post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 4 || mediaPlayer != null) {
                    pauseIU();
                }
                mIEditor.inflateCommentFragment(FragmentSwippy.this.poster);
            }
        });
        // A comment counts a view each time it is shown here; post views are counted in
        // onSaveInstanceState instead.
        if (commentKey != null){
            seen(this.poster);
            post_yoyo.setVisibility(View.GONE);
            post_comment.setVisibility(View.GONE);
            post_yoyo.setVisibility(View.GONE);
            post_comment.setVisibility(View.GONE);
        }else {
            doubleCountShared = poster.getShared();
            if (poster.getSharedCurrent()) {
                post_yoyo.setTextColor(Color.WHITE);
            } else {
                post_yoyo.setTextColor(Color.GRAY);
            }
            if (poster.getSharedCurrent()){
                post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo_orange, 0, 0);
                post_yoyo.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
            }else {
                post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo, 0, 0);
                post_yoyo.setTextColor(Color.WHITE);
            }
            String double_count = mContext.getString(R.string.reyoyo);
            String double_form = LastSeenTime.coolFormat(poster.getShared(), 0);
            if (poster.getShared() > 0) {
                double_count = "" + double_form;
            }
            post_yoyo.setText(double_count);
            long comments = poster.getComments();
            String comments_form = LastSeenTime.coolFormat(comments,0);
            String user_comment = mContext.getString(R.string.comment);
            if (comments > 0){
                user_comment = "" + comments_form;
            }
            post_comment.setText(user_comment);
        }
        // Posts fetch their like state through SetResourceComment, and comments through
        // SetLikeResource.
        if (poster.getComment_key() == null) {
            SetResourceComment();
        } else {
            SetLikeResource();
        }
    }
    /**
     * Clearing seekMore ends the runSeekThread loop. elStoppo pauses the player if it is still
     * playing, and the icon returns to its idle state.
     */
    private void pauseIU(){
        seekMore = false;
        elStoppo();
        setPlayWidget(false);
        setPlayVis();
    }
    /**
     * Reads the current user's like document under the comment. A Like whose type is true is a
     * double like, false is a single like, and no document means neither. The result goes onto the
     * item at the current page, and the icons follow it.
     */
    private void SetLikeResource(){
        final DocumentReference addCollection = myUserRef.document(poster.getUser_id())
                .collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .collection(mContext.getString(R.string.field_comments))
                .document(poster.getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String likes = mContext.getString(R.string.likes);
        final String like_form = LastSeenTime.coolFormat(poster.getLikes(), 0);
        if (poster.getLikes() > 0) {
            likes =  like_form;
            post_likes.setText("" + likes);
        }else {
            post_likes.setText(mContext.getString(R.string.likes));
        }
        addCollection.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot dataSnapshot) {
                boolean isUp = false, isDown = false;
                if (dataSnapshot.exists()){
                    Like like = dataSnapshot.toObject(Like.class);
                    isUp = !like.getType();
                    isDown = like.getType();
                }
                // postLike gets a sentence naming the like count once there is at least one like;
                // at zero its earlier text is left.
                if (poster.getLikes() > 1) {
                    postLike.setText(mContext.getString(R.string.this_post) + " " + like_form + " " + mContext.getString(R.string.likes));
                } else if (poster.getLikes() == 1) {
                    postLike.setText(mContext.getString(R.string.this_post) + " " + like_form + " " + mContext.getString(R.string.like));
                }
                mItemList.get(viewPager.getCurrentItem()).setLikexCurrent(isDown);
                mItemList.get(viewPager.getCurrentItem()).setLikeCurrent(isUp);
                SetIcons setIcons = new SetIcons();
                setIcons.setAlike(post_likes, isUp, isDown, mContext);
            }
        });
    }
    /**
     * Post version of SetLikeResource. The count is shown straight away from the poster, then the
     * like document under the post decides the icons and the flags of the item at the current
     * page.
     */
    private void SetResourceComment (){
        likesCount = poster.getLikes();
        SetIcons setIcons = new SetIcons();
        setIcons.setAlike(post_likes, poster.getLikeCurrent(), poster.getLikexCurrent(), mContext);
        post_likes.setText("");
        post_likes.setVisibility(View.VISIBLE);
        post_likes.setVisibility(View.VISIBLE);
        final String like_form = LastSeenTime.coolFormat(likesCount, 0);
        if (likesCount == 1) {
            post_likes.setText("" + like_form);
        } else if (likesCount > 1) {
            post_likes.setText("" + like_form);
        }
        DocumentReference addCollection = myUserRef.document(poster.getUser_id())
                .collection(mContext.getString(R.string.posts))
                .document(poster.getPost_id())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String likes = mContext.getString(R.string.likes);
        final String like_form2 = LastSeenTime.coolFormat(poster.getLikes(), 0);
        if (poster.getLikes() > 0) {
            likes = "" + like_form2;
            post_likes.setText(likes);
        }else {
            post_likes.setText(mContext.getString(R.string.likes));
        }
        addCollection.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot dataSnapshot) {
                boolean isUp = false, isDown = false;
                if (dataSnapshot.exists()) {
                    Like like = dataSnapshot.toObject(Like.class);
                    isUp = !like.getType();
                    isDown = like.getType();
                }
                if (poster.getLikes() > 1) {
                    postLike.setText(mContext.getString(R.string.this_post) + " " + like_form2 + " " + mContext.getString(R.string.likes));
                } else if (poster.getLikes() == 1) {
                    postLike.setText(mContext.getString(R.string.this_post) + " " + like_form2 + " " + mContext.getString(R.string.like));
                }
                mItemList.get(viewPager.getCurrentItem()).setLikexCurrent(isDown);
                mItemList.get(viewPager.getCurrentItem()).setLikeCurrent(isUp);
                SetIcons setIcons = new SetIcons();
                setIcons.setAlike(post_likes, isUp, isDown, mContext);
            }
        });
    }
    /**
     * The host activity must implement IEditor; otherwise the ClassCastException is swallowed and
     * mIEditor stays null.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {

        }
        super.onAttach(context);
    }
    /**
     * Raises seened by one on both copies of the post in one transaction, for example 4 to 5, with
     * both reads placed before the writes as Firestore requires.
     */
    private void seen(final Poster poster){
        FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
            @Override
            public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                long seen = 0, big_seen = 0;
                final DocumentReference seenRef = myUserRef.document(poster.getUser_id())
                        .collection(mContext.getString(R.string.posts)).document(poster.getPost_id());
                DocumentSnapshot snapshot1 = transaction.get(seenRef);
                seen = snapshot1.getLong(mContext.getString(R.string.seened));
                seen += 1;
                DocumentReference bigRef = myPostRef.document(poster.getPost_id());
                DocumentSnapshot snapshot2 = transaction.get(bigRef);
                big_seen = snapshot2.getLong(mContext.getString(R.string.seened));
                big_seen += 1;
                transaction.update(seenRef, mContext.getString(R.string.seened), seen);
                transaction.update(bigRef, mContext.getString(R.string.seened), big_seen);
                return null;
            }
        });
    }
    /**
     * Builds the options menu for the save icon. Audio posts, whose pathey is "talkey" or "talkey
     * yoyo", get image only, share, and image with audio. Other posts load the image first: one
     * with an alpha channel also offers saving as a sticker. The owner can delete unless the
     * position is 0, and anyone else can report.
     */
    private void downloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.download_options));
        switch (poster.getPathey()){
            case "talkey":
                animals = new String[]{mContext.getString(R.string.img_only),
                        getString(R.string.share_url),
                        mContext.getString(R.string.img_with) + mContext.getString(R.string.talkey)};
                builder.setItems(animals, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (animals[which].equals(mContext.getString(R.string.img_only))) {
                            // Type 1 saves the plain image into the image folder.
                            String url = poster.getImage_path();
                            downloadBitmap(url, 1);
                        } else if (animals[which].equals(mContext.getString(R.string.share_url))) {
                            ((MainActivity)mContext).invite(mContext.getString(R.string.check_post)
                                    , mContext.getString(R.string.post_ref) + poster.getUser_id()
                                    + mContext.getString(R.string.separator) + poster.getPost_id());
                        }else {
                            // Type 0 lets the current page save its own rendering instead of
                            // downloading the URL.
                            downloadBitmap(poster.getImage_path(), 0);
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case "talkey yoyo":
                animals = new String[]{mContext.getString(R.string.img_only),
                        getString(R.string.share_url),
                        mContext.getString(R.string.img_with) + mContext.getString(R.string.talkey_yoyo)};
                builder.setItems(animals, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (animals[which].equals(mContext.getString(R.string.img_only))) {
                            String url = poster.getImage_path();
                            downloadBitmap(url, 1);
                        } else if (animals[which].equals(mContext.getString(R.string.share_url))) {
                            ((MainActivity)mContext).invite(mContext.getString(R.string.check_post)
                                    , mContext.getString(R.string.post_ref) + poster.getUser_id()
                                    + mContext.getString(R.string.separator) + poster.getPost_id());
                        }else {
                            downloadBitmap(poster.getImage_path(), 0);
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            default:
                final User user = CurrentUser.user(mContext);
                // The image is preloaded only to learn whether it has transparency, which decides
                // whether the sticker option is offered. The dialog is then shown from the
                // callback.
                Glide.with(this).asBitmap().load(poster.getImage_path()).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        if (resource.hasAlpha()){
                            if (poster.getUser_id().equals(user.getUser_id())){
                                if (poster.getPosition() == 0) {
                                    animals = new String[]{mContext.getString(R.string.save_sticker),
                                            getString(R.string.share_url),
                                            mContext.getString(R.string.img_only)
                                    };
                                }else {
                                    animals = new String[]{mContext.getString(R.string.save_sticker),
                                            getString(R.string.share_url),
                                            mContext.getString(R.string.img_only),
                                            mContext.getString(R.string.delete_post)};
                                }
                            }else {
                                animals = new String[]{mContext.getString(R.string.save_sticker),
                                        mContext.getString(R.string.img_only),
                                        getString(R.string.share_url),
                                        mContext.getString(R.string.report_post)
                                };
                            }
                        }else {
                            if (poster.getUser_id().equals(user.getUser_id())){
                                if (poster.getPosition() == 0) {
                                    animals = new String[]{mContext.getString(R.string.img_only),
                                            getString(R.string.share_url)
                                    };
                                }else {
                                    animals = new String[]{mContext.getString(R.string.img_only),
                                            getString(R.string.share_url),
                                            mContext.getString(R.string.delete_post)};
                                }
                            }else {
                                animals = new String[]{mContext.getString(R.string.img_only),
                                        getString(R.string.share_url),
                                        mContext.getString(R.string.report_post)
                                };
                            }
                        }
                        builder.setItems(animals, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                if (animals[which].equals(mContext.getString(R.string.save_sticker))) {
                                    String url = poster.getImage_path();
                                    downloadBitmap(url, 2);
                                } else if (animals[which].equals(mContext.getString(R.string.share_url))) {
                                    ((MainActivity)mContext).invite(mContext.getString(R.string.check_post)
                                            , mContext.getString(R.string.post_ref) + poster.getUser_id()
                                            + mContext.getString(R.string.separator) + poster.getPost_id());
                                } else if (animals[which].equals(mContext.getString(R.string.img_only))) {
                                    String url = poster.getImage_path();
                                    downloadBitmap(url, 1);
                                } else if (animals[which].equals(mContext.getString(R.string.report_post))) {
                                    // An admin gets a ban-or-endorse choice. For anyone else, a
                                    // reports value of -1, which the endorse path writes, means
                                    // the report was already rejected; otherwise the report is
                                    // confirmed through a dialog. sendPositiveClicked matches on
                                    // each dialog's message.
                                    if (CurrentUser.user(mContext).getAdmin()) {
                                        String sendBan = mContext.getString(R.string.ban_orse);
                                        reportDialog(sendBan ,mContext.getString(R.string.ban)
                                                ,mContext.getString(R.string.endorse));
                                    }else {
                                        if (poster.getReports() == -1){
                                            okayDialog(mContext.getString(R.string.report_rejected)
                                                    , mContext.getString(R.string.okay));
                                        }else {
                                            reportDialog(mContext.getString(R.string.confirm_report)
                                                    ,mContext.getString(R.string.report)
                                                    ,"");
                                        }
                                    }
                                }else if (animals[which].equals(mContext.getString(R.string.delete_post))) {
                                    reportDialog(mContext.getString(R.string.delete_confirm)
                                            ,mContext.getString(R.string.delete_post)
                                            ,"");
                                }else {
                                    downloadBitmap(poster.getImage_path(),0);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                        return false;
                    }

                }).preload();
        }
    }
    /**
     * Type 0 asks the current page to save its bitmap. Other types download the URL as a bitmap
     * and hand it to savePostFromDataBase with the same type: 1 for the image folder, 2 for the
     * sticker folder.
     */
    private void downloadBitmap(String url, final int type){
        // Loading image with target
        if (type == 0){
            final PodeyWalkeyFragment fragment = (PodeyWalkeyFragment) adapter.getItem(viewPager.getCurrentItem());
            fragment.saveBitmap();
        }else {
            Glide.with(mContext).asBitmap().load(url).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    savePostFromDataBase(resource, type);
                    return false;
                }

            })).submit();
        }
    }
    /**
     * No listener is set, so confirming only closes the dialog.
     */
    private void okayDialog(String okay, String btn){
        OkayDialog dialog = OkayDialog.newInstance(okay,
                btn, "", null, null);
        dialog.show(getActivity().getFragmentManager(),
                mContext.getString(R.string.okay_log));
    }
    /**
     * With this as listener, the positive button calls sendPositiveClicked with this message, so
     * the message strings must match the ones it compares against.
     */
    private void reportDialog(String okay, String btn1, String btn2){
        OkayDialog dialog = OkayDialog.newInstance(okay,
                btn1, btn2, this, null);
        dialog.show(getActivity().getFragmentManager(),
                mContext.getString(R.string.okay_log));
    }
    /**
     * Shows the full caption, which is the text before the first separator. The separator must be
     * present, because an indexOf of -1 would throw. Any links found are added to a copy of the
     * poster's tag list. ":temp_" markers with one or two digits mark mentions; without cached
     * mention data, each mentioned user is fetched and drawn into the caption.
     */
    private void setCaption(){
        String cap = poster.getCaption();
        String finarCap = cap.substring(0,cap.indexOf(mContext.getString(R.string.separator)));
        String link = StringMunipulation.getLinks(finarCap);
        List<String> list = link.equals("") ? poster.getTags() : new ArrayList<>(poster.getTags());
        if (!link.equals("")){
            // The links are split on commas, with any surrounding whitespace removed.
            list.addAll(Arrays.asList(link.split("\\s*,\\s*")));

        }
        Pattern MY_PATTERN = Pattern.compile(":temp_(\\d\\d?):");
        Matcher mat = MY_PATTERN.matcher(finarCap);
        if (mat.find()){
            if (poster.getmData() == null) {
                // Each mentioned entry has the form uid, separator, position. Entries of three
                // characters or fewer are skipped.
                for (String s : poster.getMentioned()){
                    if (s.length() > 3) {
                        String[] split = s.split(mContext.getString(R.string.separator));
                        String user_id = split[0];
                        int position = Integer.parseInt(split[1]);
                        DocumentReference userRef = myUserRef.document(user_id);
                        userRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                final ArrayList<User> user_data = new ArrayList<>();
                                final User this_user = documentSnapshot.toObject(User.class);
                                this_user.setUser_id(documentSnapshot.getId());
                                // The second entry of the user's walkeys list is loaded and scaled
                                // to a square of twice the caption's ascent. The cast applies
                                // before the doubling, so an ascent of -20.5 gives 20 and then 40
                                // pixels.
                                String pic_link = this_user.getWalkeys().get(1);
                                Glide.with(mContext).asBitmap().load(pic_link).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        int size = (int) -caption.getPaint().ascent()*2;
                                        Bitmap finalBitmap = Bitmap.createScaledBitmap(resource, size, size, true);
                                        this_user.setPosition(position);
                                        this_user.setBitmap(finalBitmap);
                                        user_data.add(this_user);
                                        // Each arriving user is put into a new one-element list
                                        // that replaces mData, and the caption is redrawn with it.
                                        poster.setmData(user_data);
                                        appex(caption, finarCap, mContext.getString(R.string.put_null), mContext, user_data, mContext.getString(R.string.put_null), list);
                                        return false;
                                    }

                                })).submit();
                            }
                        });
                    }
                }
            }else {
                // Cached mention data is used as it is, with no lookup.
                new CustomSpannableString(caption, finarCap, mContext.getString(R.string.put_null),
                        mContext, null, null, 0, poster.getmData(), mContext.getString(R.string.put_null),
                        "", this, this, list, poster.getTagged());
            }
        }else {
            new CustomSpannableString(caption, finarCap, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null, mContext.getString(R.string.put_null), "",
                    this, this, list, poster.getTagged());
        }
    }
    /**
     * Draws the caption with the given users; the user and profile parameters are not read.
     */
    private void appex(TextView caption, String finarCap, String user, Context mContext, ArrayList<User> mData, String profile, List<String> list){
        new CustomSpannableString(caption, finarCap, mContext.getString(R.string.put_null),
                mContext, null, null, 0, mData, mContext.getString(R.string.put_null),
                "", this, this, list, poster.getTagged());
    }
    /**
     * Reads the cached users on a background thread, then runs searchForTag on the main thread.
     * This way addAdapter can find owners in mMentionedList before asking Firestore. isAvailable
     * guards the read when nothing is cached.
     */
    private void getDataFromSQLite(){
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                if (mentionDBHelper.isAvailable(mContext)) {
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                searchForTag();
            }
        }.execute();

    }
    /**
     * Replaces mItemList and the strip adapter, so it must run before the opening poster is added
     * at index 0. getIDs and handleListClicks both call it ahead of setupViewPager.
     */
    private void initAdapters(){
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mItemList = new ArrayList<>();
        mAdapter = new StickerSelAdapter(new ArrayList<Stickers>(), this, mContext, 1);
        mRecyclerView.setAdapter(mAdapter);
    }
    /**
     * Loads the items that follow the opening poster. A multi-image post adds the same Poster
     * object once per further image and builds the pages at once; onPageSelected later sets its
     * image path for each page. Otherwise, type 2 loads the owner's next posts, a comment loads
     * the following comments, and anything else loads the most-liked posts with the tag. Each
     * result passes through addPoster or skipPoster.
     */
    private void searchForTag(){
        if (poster.getImgs() != null && poster.getImgs().size() > 1) {
            for (int i = 1; i < poster.getImgs().size(); i++) {
                poster.setImage_path(poster.getImgs().get(i));
                mItemList.add(poster);
            }
            Log.d(TAG, "searchForTag: get tags in " + poster.getImgs().size());
            addAll();
        } else {
            Log.d(TAG, "searchForTag: get tags other " + type);
            if (type == 2) {
                Log.d(TAG, "searchForTag: get tags other in " + type);
                // Type 2 loads the 10 posts of the same owner that come after this one in
                // descending creation date, using the top-level copy of the post as the cursor.
                myPostRef.document(poster.getPost_id()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // A cursor document that does not exist makes startAfter throw
                        // IllegalArgumentException. Both exceptions are swallowed, and then no
                        // query runs.
                        try {
                            Query query = myUserRef.document(poster.getUser_id())
                                    .collection(mContext.getString(R.string.posts))
                                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING).
                                            startAfter(documentSnapshot).limit(10);
                            getQuery(query);
                        }catch (NullPointerException e){

                        }catch (IllegalArgumentException e){

                        }
                    }
                });
            } else if (poster.getComment_key() != null) {
                Log.d(TAG, "getComment_key: get tags other " + type);
                final DocumentReference postRef = myUserRef.document(poster.getUser_id())
                        .collection(mContext.getString(R.string.posts))
                        .document(poster.getPost_id())
                        .collection(mContext.getString(R.string.field_comments))
                        .document(poster.getComment_key());
                // Loads the 10 comments created after this one, oldest first. Each becomes a
                // Poster with priority 1 and position 1, whose user_id is the post's owner and
                // other_id the comment's author.
                postRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        myUserRef.document(poster.getUser_id())
                                .collection(mContext.getString(R.string.posts))
                                .document(poster.getPost_id())
                                .collection(mContext.getString(R.string.field_comments))
                                .orderBy(mContext.getString(R.string.date_created),
                                        Query.Direction.ASCENDING).startAfter(documentSnapshot)
                                .limit(10).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                // The +1 counts the opening item already at index 0. Each rejected
                                // comment lowers the target in skipPoster, so the list can still
                                // reach it.
                                listSize = queryDocumentSnapshots.size() +1;
                                for (QueryDocumentSnapshot singleSnapshot : queryDocumentSnapshots) {
                                    Comments comments = singleSnapshot.toObject(Comments.class);
                                    comments.setComment_key(singleSnapshot.getId());
                                    comments.setPost_key(poster.getPost_id());
                                    comments.setHighlightCurrent(false);
                                    SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                    try {
                                        comments.setLong_time(sdf.format(comments.getDate_created()));
                                    } catch (NullPointerException e) {
                                    }
                                    Poster poster = new Poster();
                                    poster.setPriority(1);
                                    poster.setPosition(1);
                                    poster.setPlayed(comments.getPlayed());
                                    poster.setPost_id(comments.getPost_key());
                                    poster.setImage_path(comments.getImage_path());
                                    poster.setTalkey_path(comments.getTalkey_path());
                                    poster.setPathey(comments.getTalkey_created());
                                    poster.setCaption(comments.getComment());
                                    poster.setLikes(comments.getLikes());
                                    poster.setLikeCurrent(comments.getLikeCurrent());
                                    poster.setLikexCurrent(comments.getLikexCurrent());
                                    poster.setMentioned(comments.getMentioned());
                                    poster.setmData(comments.getmData());
                                    poster.setLong_time(comments.getLong_time());
                                    poster.setOther_path(comments.getOther_path());
                                    poster.setUser_id(FragmentSwippy.this.poster.getUser_id());
                                    poster.setOther_id(comments.getUser_id());
                                    poster.setComment_key(comments.getComment_key());
                                    poster.setReports(comments.getReports());
                                    poster.setSeen(0);
                                    long likes = poster.getLikes();
                                    // An item is kept when it has fewer than 5 reports, no more
                                    // reports than likes, and an image. Reports 3 with likes 2 is
                                    // skipped; reports 2 with likes 5 is kept.
                                    if (poster.getReports() < 5 && poster.getReports() <= likes
                                            && !poster.getImage_path().equals("")) {
                                        addPoster(poster);
                                    }else {
                                        skipPoster();
                                    }
                                }
                            }
                        });

                    }
                });

            } else {
                // Otherwise the query takes the 15 most-liked top-level posts whose tags contain
                // mFrom.
                Log.d(TAG, "getComment_key: get tags outer " + type);
                Query query = myPostRef.whereArrayContains(mContext.getString(R.string.field_tags), mFrom)
                        .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING).limit(15);
                getQuery(query);
            }
        }
    }
    /**
     * Sets listSize to the result count plus the opening item, then gives each result priority 11
     * and position 0 and passes it to addPoster or skipPoster. The same report rule as for
     * comments applies. The current user's own posts get the cached user data; other posts count
     * only when published.
     */
    private void getQuery(Query query){
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        listSize = queryDocumentSnapshots.size() + 1;
                        Log.d(TAG, "onSuccess: get tag size " + listSize);
                        for (QueryDocumentSnapshot singleSnapshot : queryDocumentSnapshots) {
                            Poster poster = singleSnapshot.toObject(Poster.class);
                            poster.setPriority(11);
                            poster.setPost_id(singleSnapshot.getId());
                            poster.setPosition(0);
                            SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
                            try {
                                poster.setLong_time(sdf.format(poster.getDate_created()));
                            } catch (NullPointerException e) {

                            }
                            long likes = poster.getLikes();
                            if (poster.getReports() < 5 && poster.getReports() <= likes) {
                                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                                if (poster.getUser_id().equals(uid)){
                                    User currentUser = CurrentUser.user(mContext);
                                    currentUser.setFrom_id(0);
                                    currentUser.setBlocked(false);
                                    poster.setUser_data(currentUser);
                                    addPoster(poster);
                                }else {
                                    if (poster.getPublish()){
                                        addPoster(poster);
                                    }else {
                                        skipPoster();
                                    }
                                }

                            }else {
                                skipPoster();
                            }
                        }
                    }
                });
    }

    /**
     * Loads the current user's like and reyoyo state for the item at position, writing into that
     * entry when each read returns. The like document sits under the comment for a comment item
     * and under the post otherwise. position is captured when the item is added, so later appends
     * do not shift it.
     */
    private void SetLikeResource(String UserID, String postId, final int position){
        DocumentReference likeRef = myUserRef.document(UserID).collection(mContext.getString(R.string.posts))
                .document(postId);
        final String itemKey = mItemList.get(position).getComment_key();
        if (itemKey != null) {
            likeRef = likeRef.collection(mContext.getString(R.string.field_comments)).document(itemKey);
        }
        likeRef.collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot dataSnapshot) {
                boolean isUp = false, isDown = false;
                if (dataSnapshot.exists()){
                    Like like = dataSnapshot.toObject(Like.class);
                    isUp = !like.getType();
                    isDown = like.getType();
                }
                mItemList.get(position).setLikexCurrent(isDown);
                mItemList.get(position).setLikeCurrent(isUp);
            }
        });
        // Comments have no reyoyo of their own.
        if (itemKey != null) {
            mItemList.get(position).setSharedCurrent(false);
            return;
        }
        myUserRef.document(UserID).collection(mContext.getString(R.string.posts))
                .document(postId).collection("reyoyo")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot dataSnapshot) {
                // A reyoyo document keyed by the current uid means the item is reyoyoed; its
                // contents are not read.
                boolean isDown = dataSnapshot.exists();
                mItemList.get(position).setSharedCurrent(isDown);
            }

        });
    }
    /**
     * Fills the header for item i when its Poster lacks user data or is a comment. Posts are
     * headed by their owner, comments by their author in other_id. A user found in the SQLite
     * cache is used at once; otherwise the user document is read, and a missing document leaves
     * the header cleared.
     */
    private void addAdapter(final int i) {
        toolBarHeader.setText("");
        pic.setVisibility(View.INVISIBLE);
        String mUserId;
        if (mItemList.get(i).getComment_key() == null){
            mUserId = mItemList.get(i).getUser_id();
        }else {
            mUserId = mItemList.get(i).getOther_id();
        }
        boolean userFound = false;
            if (mMentionedList != null) {
                for (User u : mMentionedList) {
                    if (u.getUser_id().equals(mUserId)) {
                        userFound = true;
                        u.setFrom_id(0);
                        u.setBlocked(false);
                        mItemList.get(i).setUser_data(u);
                        setPoster(mItemList.get(i));
                    }
                }
            }
            if (!userFound) {
                FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user))
                        .document(mUserId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        if (documentSnapshot.exists()) {
                            User user = documentSnapshot.toObject(User.class);
                            user.setUser_id(documentSnapshot.getId());
                            user.setBlocked(false);
                            user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            mItemList.get(i).setUser_data(user);
                            setPoster(mItemList.get(i));
                        }
                    }
                });
            }
    }
    /**
     * Adds a result unless it repeats the opening post, in which case the expected count drops by
     * one. When mItemList reaches listSize, the pages are built and the splash is removed. For 4
     * results, listSize is 5; if one repeats the opening post it becomes 4, and the three others
     * plus index 0 make 4, which triggers addAll.
     */
    private void addPoster(Poster poster){
        Log.d(TAG, "addPoster: get tag size " + listSize);
        // Comment items carry the parent post id, which equals data, so the repeat check is
        // limited to post lists; otherwise every comment would be dropped.
        if (data.equals(poster.getPost_id()) && this.poster.getComment_key() == null){
            Log.d(TAG, "addPoster: get tag outer " + listSize + " " + mItemList.size());
            listSize -= 1;
        }else {
            mItemList.add(poster);
            SetLikeResource(poster.getUser_id(),poster.getPost_id(), mItemList.size()-1);
            Log.d(TAG, "addPoster: get tag size inner " + listSize + " " + mItemList.size());
        }
        if (mItemList.size() == listSize){
            addAll();
            ((MainActivity)mContext).removeSplash();
        }
    }
    /**
     * A rejected result lowers the target; the pages are built here if every other one is in.
     */
    private void skipPoster() {
        listSize -= 1;
        if (mItemList.size() == listSize) {
            addAll();
            ((MainActivity)mContext).removeSplash();
        }
    }
    /**
     * Adds a thumbnail and a page for each item from index 1, since index 0 was set up by
     * setupViewPager. The thumbnail label is the formatted like count with like or likes, or the
     * plain likes label at 0. An image path of "talkey" makes the thumbnail URL "talkey", "walkey"
     * uses the video path or an empty string, and anything else uses the image path.
     */
    private void addAll(){
        for (int i = 1;i< mItemList.size(); i++){
            Stickers stickers = new Stickers();
            long like = mItemList.get(i).getLikes();
            String likes = mContext.getString(R.string.likes);
            String like_form = LastSeenTime.coolFormat(like, 0);
            if (like == 1) {
                likes = like_form + " " + mContext.getString(R.string.like);
            } else if (like > 1) {
                likes = like_form + " " + mContext.getString(R.string.likes);
            }
            stickers.setId(likes);
            int strings = 0;
            switch (mItemList.get(i).getImage_path()){
                case "talkey":
                    strings = 1;
                    break;
                case "walkey":
                    strings = 2;
                    break;
            }
            switch (strings){
                case 1:
                    stickers.setUrl("talkey");
                    break;
                case 2:
                    if (mItemList.get(i).getVid_path() != null) {
                        stickers.setUrl(mItemList.get(i).getVid_path());
                    }else {
                        stickers.setUrl("");
                    }
                    break;
                default:
                    stickers.setUrl(mItemList.get(i).getImage_path());
                    break;

            }
            mAdapter.addItem(i, stickers);
            setFrag(mItemList.get(i), true);
        }
        isLoaded = true;
        // Type-4 timing starts from whichever of addAll and init(false) runs second. init sets
        // seekMore and checks isLoaded, while addAll sets isLoaded and checks seekMore.
        if (type == 4 && mediaPlayer == null && seekMore){
            plus = 0;
            setStickeySeeker();
        }

    }
    /**
     * Turns the seek bar into a 15750 ms progress display. A zero-size thumb leaves only the
     * recoloured bar, and the play icon is hidden while the timer runs.
     */
    private void setStickeySeeker(){
        seekBar.setMax(STICKEY_DELAY);
        seekBar.setVisibility(View.VISIBLE);
        mTalkeyTime.setVisibility(View.GONE);
        seekBar.getProgressDrawable().setColorFilter(ContextCompat
                .getColor(mContext, R.color.colorPrimaryDark), PorterDuff.Mode.
                SRC_IN);

        ShapeDrawable shape= new ShapeDrawable( new OvalShape());
        shape.getPaint().setColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark));
        shape.setIntrinsicHeight( 0 );
        shape.setIntrinsicWidth( 0 );
        seekBar.setThumb( shape );

        runSeekThread();
    }
    /**
     * Every 75 ms, adds 75 to plus on the UI thread and shows it on the seek bar. After 210 steps
     * plus equals STICKEY_DELAY and the pager moves to the next page. The loop stops when pauseIU
     * clears seekMore, when plus reaches the limit, or when the thread is interrupted. A later tap
     * on the icon restarts it from the current plus.
     */
    private void runSeekThread() {
        thread = new Thread(new Runnable() {
            public void run() throws NullPointerException {
                while (thread != null && !thread.isInterrupted() && seekMore && plus < STICKEY_DELAY) {
                    try {
                        Thread.sleep(SAMPLE_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                plus += SAMPLE_DELAY;
                                seekBar.setProgress(plus);
                                if (plus == STICKEY_DELAY) {
                                    try {
                                        viewPager.setCurrentItem(page + 1, true);
                                    }catch (IndexOutOfBoundsException e){

                                    }
                                }
                            }
                        });

                    } catch (NullPointerException e) {
                    }
                }
            }
        });
                thread.start();


    }

    /**
     * Returns null when no arguments were set.
     */
    private Poster getPostFromBuundle(){
        Bundle bundle = this.getArguments();
        if (bundle != null){
            return bundle.getParcelable(getString(R.string.post));
        }else { return null; }

    }
    /**
     * Builds the pager with the opening poster as page 0 and stores its post id in data for
     * addPoster. The header is drawn directly when the poster already carries user data and is a
     * post; otherwise addAdapter fetches the user. Then mFrom is chosen from the tags, and
     * getDataFromSQLite starts loading the further items.
     */
    private void setupViewPager(){
        adapter = new SectionPagerAdapter(getChildFragmentManager());

        setFrag(poster, false);

        setViewPager();
        data = poster.getPost_id();
        Stickers stickers = new Stickers();
        String likes = "";
        long like = poster.getLikes();
        likes = mContext.getString(R.string.likes);
        if (like == 1) {
            likes = like + mContext.getString(R.string.like);
        } else if (like > 1) {
            likes = like + mContext.getString(R.string.likes);
        }

        stickers.setId(likes);
        // A multi-image post shows its first image on page 0.
        if (poster.getImgs() != null && poster.getImgs().size() > 1) {
            poster.setImage_path(poster.getImgs().get(0));
        }
        mItemList.add(0, poster);

        if (poster.getUser_data() != null && poster.getComment_key() == null) {
            setPoster(poster);
        }else {
            addAdapter(0);
        }
        int strings = -1;
        switch (poster.getImage_path()){
            case "talkey":
                strings = 0;
                break;
            case "walkey":
                strings = 1;
                break;
        }
            switch (strings) {
                case 0:
                    stickers.setUrl("talkey");
                    break;
                case 1:
                    if (poster.getVid_path() != null) {
                        stickers.setUrl(poster.getVid_path());
                    } else {
                        stickers.setUrl("");
                    }
                    break;
                default:
                    stickers.setUrl(poster.getImage_path());
                    break;
            }
        mAdapter.addItem(0, stickers);
        List<String> tags = poster.getTags();
        try {
            // An empty first tag means no tags are used. A poster with an about text takes its
            // second tagged entry as mFrom. Otherwise, the top-level post with the same image, or
            // with the same stickey path when one is set, is looked up. Its second tag, or its
            // only tag, becomes mFrom if mFrom is still empty. A null tag list ends this step
            // through the caught NullPointerException.
            if (tags.get(0).equals("")){
                tags = new ArrayList<>();
            }else if (poster.getAbout() != null && !poster.getAbout().equals("")){
                try {
                    mFrom = poster.getTagged().get(1);
                }catch (IndexOutOfBoundsException e){

                }
            }else {
                String link = poster.getImage_path();
                if (poster.getStickey_path() != null && !poster.getStickey_path().equals("")) {
                    link = poster.getStickey_path();
                }
                myPostRef.whereEqualTo(mContext.getString(R.string.field_image_path), link)
                        .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots.size() > 0) {
                            DocumentSnapshot singleSnapshot = queryDocumentSnapshots.getDocuments().get(0);
                            Poster poster = singleSnapshot.toObject(Poster.class);
                            List<String> tags = poster.getTags();
                            if (mFrom.equals("")) {
                                mFrom = tags.get(0);
                                if (tags.size() > 1) {
                                    mFrom = tags.get(1);
                                }
                            }
                        }
                    }
                });
            }
        }catch (NullPointerException e){

        }
        // Runs last, once index 0 exists in mItemList, in the pager and in the strip.
        getDataFromSQLite();

    }
    /**
     * Adds one page for po. The key comes from the field poster, not from po, so each page carries
     * the key of the poster current when it was added. share_current is true only for pages added
     * with notify false, which is the first page; later pages notify the pager adapter.
     */
    private void setFrag(Poster po, boolean notify){
        PodeyWalkeyFragment fragment = new PodeyWalkeyFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(mContext.getString(R.string.post), po);
        String key = poster.getPost_id();
        if (poster.getComment_key() != null) {
            key = poster.getComment_key();
        }
        bundle.putString(mContext.getString(R.string.key_post), key);
        bundle.putBoolean(mContext.getString(R.string.share_current),!notify);
        bundle.putParcelable(mContext.getString(R.string.user), po.getUser_data());
        fragment.setArguments(bundle);
        adapter.addFragment(fragment);
        if (notify) {
            adapter.notifyDataSetChanged();
        }

    }
    /**
     * Attaches the pager adapter and keeps the strip, header, player and page in step with the
     * selected page.
     */
    private void setViewPager(){
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A page change releases the player, so audio on the new page needs another
                // init(true). The controls stay hidden until then.
                page = i;
                mAdapter.changeSel(i);
                mRecyclerView.smoothScrollToPosition(i);
                if (mItemList.get(i).getUser_data() != null && mItemList.get(i).getComment_key() == null) {
                    setPoster(mItemList.get(i));
                }else {
                    addAdapter(i);
                }
                if (mediaPlayer != null){
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                seekBar.setVisibility(View.GONE);
                mDuration.setVisibility(View.GONE);
                mTalkeyTime.setVisibility(View.GONE);
                final PodeyWalkeyFragment fragment = (PodeyWalkeyFragment) adapter.getItem(viewPager.getCurrentItem());
                // The multi-image poster is one object shared by every page, so its image path is
                // set to the selected image before the page is refreshed.
                if (poster.getImgs() != null && poster.getImgs().size() > 1) {
                    poster.setImage_path(poster.getImgs().get(viewPager.getCurrentItem()));
                    fragment.setCurrentView(poster);
                } else {
                    fragment.setCurrentView(mItemList.get(viewPager.getCurrentItem()));
                }
                setPlayTalkeyTime = false;
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }
    /**
     * Called from outside to start a page's media. true prepares the audio. false enables type-4
     * timing and starts it only if addAll has already run; otherwise addAll starts it.
     */
    public void init(boolean audio){
        if (audio){
            initAudio();
        }else {
            seekMore = true;
            if (type == 4 && mediaPlayer == null && isLoaded) {
                plus = 0;
                setStickeySeeker();
            }
        }
    }
    /**
     * Called when the page is tapped. When the poster has audio and initAudio has run, the play
     * icon is shown and hidden in turn. The caption and the strip also swap: a shown, already
     * expanded caption is hidden for the strip. Otherwise the caption comes back, the strip goes,
     * and a see-more caption is expanded.
     */
    public void toggleRecVisibility(){
        if (!poster.getTalkey_path().equals("")) {
            if (setPic) {
                if (!setPlayTalkeyTime) {
                    mTalkeyTime.setVisibility(View.VISIBLE);
                    setPlayTalkeyTime = true;
                } else {
                    mTalkeyTime.setVisibility(View.GONE);
                    setPlayTalkeyTime = false;
                }
            }
        }
        if (caption.getVisibility() != View.GONE && !caption.getText().equals(mContext.getString(R.string.see_more))){
            if (caption.getVisibility() == View.VISIBLE){
                mRecyclerView.setVisibility(View.VISIBLE);
                caption.setVisibility(View.GONE);
            }
        }else {
            caption.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
            if (caption.getText().equals(mContext.getString(R.string.see_more))){
                setCaption();
            }
        }
    }
    /**
     * setSpecialRec ends the Roll loop, a playing player is paused, and the call-state listener is
     * removed until the next initAudio.
     */
    @Override
    public void onPause() {
        super.onPause();
        //unregister the phoneStateListener to cease listening when the fragment pauses
        setSpecialRec = true;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                elStoppo();
            }
        }
        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
    /**
     * All four permissions must be granted. Below API 16, READ_EXTERNAL_STORAGE is not checked and
     * result3 keeps 0, which equals PERMISSION_GRANTED.
     */
    private boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(mContext.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(),
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int result3 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result3 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
                && result2 == PackageManager.PERMISSION_GRANTED && result3 == PackageManager.PERMISSION_GRANTED;
    }
    /**
     * Frees the player and visualizer, then notifies MainActivity through changePref when the
     * context is that activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mVisualizer != null) {
            mVisualizer.setEnabled(false);
            mVisualizer.release();
        }
        Activity activity = (Activity) mContext;
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) mContext).changePref();
        }

    }
    /**
     * Returning false leaves every touch to the normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    /**
     * The bundle gets the flags, counts, tag and type that onCreateView restores. The preferences
     * get set_state and the play position, which onPrepared uses to resume.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        seekLike = poster.getLikeCurrent();
        seekLiked = poster.getLikexCurrent();
        seekYoyo = poster.getSharedCurrent();
        outState.putBoolean(mContext.getString(R.string.checker_walkey), seekLike);
        outState.putBoolean(mContext.getString(R.string.double_likes), seekLiked);
        outState.putBoolean(mContext.getString(R.string.reyoyo), seekYoyo);
        outState.putLong(mContext.getString(R.string.likes), likesCount);
        outState.putLong(mContext.getString(R.string.shared), doubleCountShared);
        outState.putString(mContext.getString(R.string.from), mFrom);
        outState.putInt(mContext.getString(R.string.type_text), type);
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mContext.getString(R.string.set_state), true);
        editor.putInt(mContext.getString(R.string.media_pos), mediaPos);
        editor.apply();
        editor.commit();
        // The cache is emptied, then every item is written to SQLite so onCreateView can read it
        // back. Items without a comment key get their seen count raised. Items with position 1
        // also raise the seen count of their post id.
        dbHelper.deleteCart(mContext);
        for (int i = 0; i < mItemList.size(); i++) {
            final Poster finalPoster = mItemList.get(i);
            if (finalPoster != null) {
                if (finalPoster.getComment_key() == null) {
                    seen(finalPoster);
                }

                // Each list is stored as one string joined by the coma string with the last
                // separator removed; an empty list gives "".
                List<String> mentioned = finalPoster.getMentioned();
                StringBuilder builder = new StringBuilder();
                for (String s : mentioned) {
                    builder.append(s);
                    builder.append(mContext.getString(R.string.coma));
                }
                String mTagged = "";
                if (builder.toString().length() > 0) {
                    mTagged = builder.toString().substring(0, builder.toString().length() - 1);
                }
                List<String> tags = finalPoster.getTags();
                builder = new StringBuilder();
                for (String s : tags) {
                    builder.append(s);
                    builder.append(mContext.getString(R.string.coma));
                }
                String mTagged1 = "";
                if (builder.toString().length() > 0) {
                    mTagged1 = builder.toString().substring(0, builder.toString().length() - 1);
                }
                if (finalPoster.getPosition() == 1) {
                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                        @Override
                        public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                            long seen = 0, big_seen = 0;
                            final DocumentReference seenRef = myUserRef.document(finalPoster.getUser_id())
                                    .collection(mContext.getString(R.string.posts)).document(finalPoster.getPost_id());
                            DocumentSnapshot snapshot1 = transaction.get(seenRef);
                            seen = snapshot1.getLong(mContext.getString(R.string.seened));
                            seen += 1;
                            DocumentReference bigRef = myPostRef.document(finalPoster.getPost_id());
                            DocumentSnapshot snapshot2 = transaction.get(bigRef);
                            big_seen = snapshot2.getLong(mContext.getString(R.string.seened));
                            big_seen += 1;
                            transaction.update(seenRef, mContext.getString(R.string.seened), seen);
                            transaction.update(bigRef, mContext.getString(R.string.seened), big_seen);
                            return null;
                        }
                    });
                }
                String tagged = "";
                try {
                    List<String> tags1 = finalPoster.getTagged();
                    StringBuilder builder2 = new StringBuilder();
                    for (String s : tags1) {
                        builder2.append(s);
                        builder2.append(mContext.getString(R.string.coma));
                    }
                    if (builder2.toString().length() > 0) {
                        tagged = builder2.toString().substring(0, builder2.toString().length() - 1);
                    }
                }catch (NullPointerException e){

                }
                // A null Boolean throws while unboxing, which is caught, so sponsor and official
                // both default to 1.
                int sponsor = 1;
                try {
                    if (finalPoster.getSponsor()){
                        sponsor = 1;
                    }else {
                        sponsor = 0;
                    }
                }catch (NullPointerException e){

                }
                int official = 1;
                try {
                    if (finalPoster.getOfficial()){
                        official = 1;
                    }else {
                        official = 0;
                    }
                }catch (NullPointerException e){

                }
                String about = "";
                try {
                    about = finalPoster.getAbout();
                }catch (NullPointerException e){

                }
                String sponsorship = "";
                try {
                    sponsorship = finalPoster.getSponsorship();
                }catch (NullPointerException e){

                }
                String stickey_path = "";
                try {
                    stickey_path = finalPoster.getStickey_path();
                }catch (NullPointerException e){

                }
                String end_date = "";
                try {
                    end_date = finalPoster.getEnd_date();
                }catch (NullPointerException e){

                }
                // The argument order has to match SwippySqliteHelper.insertItem. The value after
                // the talkey path is stored empty.
                dbHelper.insertItem(mContext, String.valueOf(finalPoster.getComments()), finalPoster.getCaption(),
                        finalPoster.getUser_id(), finalPoster.getPost_id(), String.valueOf(finalPoster.getLikes()),
                        finalPoster.getBackground(), finalPoster.getImage_path(), finalPoster.getOther_path(),
                        finalPoster.getTalkey_path(), "",
                        finalPoster.getDuration(), finalPoster.getPathey(), mTagged, finalPoster.getLong_time(),
                        mTagged1, String.valueOf(finalPoster.getShared()), String.valueOf(finalPoster.getSeen()),
                        String.valueOf(finalPoster.getReports()), String.valueOf(finalPoster.getPlays())
                        , about, sponsorship, tagged, String.valueOf(sponsor),
                        String.valueOf(official), stickey_path, end_date);


            }
        }
        // super runs after the bundle has been filled.
        super.onSaveInstanceState(outState);

    }

    /**
     * A thumbnail tap moves the pager; onPageSelected then updates the header, strip and page.
     */
    @Override
    public void setSelListAdapter(int i) {
        viewPager.setCurrentItem(i, true);
    }

    /**
     * Opens the profile for a user link in the caption, which setCaption draws with this as
     * listener.
     */
    @Override
    public void handleProClicks(String user_id) {
        mIEditor.toProFragment(user_id, true);
    }

    /**
     * A hashtag replaces mFrom and reloads the related items. The pages, thumbnails and player go
     * with the list, and the viewer is built again from the shown post, so indices stay in step.
     * Anything else opens a profile.
     */
    @Override
    public void handleListClicks(String ron, boolean isUsername) {
        // The test is a substring check, so any text containing the hashtag sign is treated as a
        // tag.
        if (ron.contains(mContext.getString(R.string.hasttag_sign))){
            mItemList.clear();
            if (mediaPlayer != null){
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Old pages are removed, or the new adapter would take them back by their position.
            viewPager.setAdapter(null);
            FragmentTransaction pages = getChildFragmentManager().beginTransaction();
            // All pages are removed in one transaction committed at once, so the child fragment
            // manager holds no old pages when setupViewPager adds the new first page.
            for (int i = 0; i < adapter.getCount(); i++) pages.remove(adapter.getItem(i));
            pages.commitNow();
            // The new pager starts on item 0, so page must match it.
            page = 0;
            initAdapters();
            setupViewPager();
            // After setupViewPager, which sets a challenge post's own tag; its search runs later.
            mFrom = ron;
        }else {
            mIEditor.toProFragment(ron, isUsername);
        }

    }

    /**
     * story is compared against the messages of the dialogs built with this as listener, and money
     * against the ban button text. Delete, ban or endorse, and report are told apart by the
     * message.
     */
    @Override
    public void sendPositiveClicked(String story, String money) {
        // Deleting a comment removes its document, then lowers priority and comments by one on
        // both copies of the post in a transaction, for example 5 comments to 4. The new count is
        // recorded in the recycle preferences before returning to the edit view.
        if (story.equals(mContext.getString(R.string.delete_confirm))){
            if (poster.getComment_key() != null){
                myUserRef.document(poster.getUser_id())
                        .collection(mContext.getString(R.string.posts))
                        .document(poster.getPost_id())
                        .collection(mContext.getString(R.string.field_comments))
                        .document(poster.getComment_key()).delete()
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                if (poster.getPriority() == 1 || poster.getPriority() == 11) {
                                    changeComment(mContext.getString(R.string.edit_delete), false);
                                }
                                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                    @Override
                                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                        long priority, comments, big_priority, big_comments;
                                        DocumentReference postRef = myUserRef.document(poster.getUser_id())
                                                .collection(mContext.getString(R.string.posts))
                                                .document(poster.getPost_id());
                                        DocumentSnapshot snapshot = transaction.get(postRef);
                                        priority = snapshot.getLong(mContext.getString(R.string.priority));
                                        comments = snapshot.getLong(mContext.getString(R.string.comments));
                                        DocumentReference bigPostRef = myPostRef.document(poster.getPost_id());
                                        DocumentSnapshot bigSnapshot = transaction.get(bigPostRef);
                                        big_priority = bigSnapshot.getLong(mContext.getString(R.string.priority));
                                        big_comments = bigSnapshot.getLong(mContext.getString(R.string.comments));
                                        poster.setComments(comments - 1);
                                        String mentioned = getMentionedList(poster.getmData(), poster.getCaption());
                                        if (poster.getPriority() == 1) {
                                            changePhoto(mentioned, true);
                                        }
                                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle),
                                                Context.MODE_PRIVATE).edit();
                                        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
                                        editor.putBoolean(mContext.getString(R.string.changed), true);
                                        editor.putString(mContext.getString(R.string.key), poster.getPost_id());
                                        editor.putLong(mContext.getString(R.string.comments), comments - 1);
                                        editor.putString(mContext.getString(R.string.caption), "");
                                        editor.apply();
                                        editor.commit();
                                        transaction.update(postRef, mContext.getString(R.string.priority),
                                                priority - 1);
                                        transaction.update(postRef, mContext.getString(R.string.comments),
                                                comments - 1);
                                        transaction.update(bigPostRef,
                                                mContext.getString(R.string.priority),
                                                big_priority - 1);
                                        transaction.update(bigPostRef, mContext.getString(R.string.comments),
                                                big_comments - 1);
                                        return null;
                                    }
                                });
                                mIEditor.toggleViewEditFragment(poster.getComment_key());
                            }
                        });

            }else {
                // Deleting a post removes the top-level copy and the current user's copy in one
                // batch, so both go or neither does. Afterwards, the number of the user's
                // remaining posts is written to the account settings node of the Realtime
                // Database.
                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                batch.delete(myPostRef.document(poster.getPost_id()));
                batch.delete(myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(mContext.getString(R.string.posts))
                        .document(poster.getPost_id()));
                batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        changePhoto(mContext.getString(R.string.edit_delete), false);
                        final DatabaseReference UsersRef = FirebaseDatabase.getInstance().getReference()
                                .child(mContext.getString(R.string.database_user_account_settings))
                                .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(mContext.getString(R.string.posts));
                        myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .collection(mContext.getString(R.string.posts)).get()
                                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                    @Override
                                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                                        UsersRef.setValue(queryDocumentSnapshots.size());
                                    }
                                });

                        mIEditor.toggleViewEditFragment(poster.getPost_id());
                    }
                });
            }
        }else if (story.equals(mContext.getString(R.string.ban_orse))){
            // Endorse writes -1, which downloadDialog reads as an already rejected report. Ban
            // writes the value that the success handlers below compare against.
            int num = -1;
            if (money.equals(mContext.getString(R.string.ban))){
                num = 333333333;
            }
            if (poster.getComment_key() != null){
                final int num1 = num;
                myUserRef.document(poster.getUser_id())
                        .collection(mContext.getString(R.string.posts))
                        .document(poster.getPost_id())
                        .collection(mContext.getString(R.string.field_comments))
                        .document(poster.getComment_key())
                        .update(mContext.getString(R.string.reports), num)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // A ban goes through the one-argument sendVioNote, and an endorse
                                // through the two-argument one with a comment-specific type.
                                if (num1 == 333333333){
                                    Toast.makeText(mContext, mContext.getString(R.string.banned),
                                            Toast.LENGTH_SHORT).show();
                                    sendVioNote(poster.getUser_id());
                                }else {
                                sendVioNote(poster.getUser_id(), mContext.getString(R.string.non_violation_comment_notifications));
                                }
                            }
                        });
            }else {
                DocumentReference reportRef = myUserRef.document(poster.getUser_id())
                        .collection(mContext.getString(R.string.posts))
                        .document(poster.getPost_id());
                DocumentReference bigRef = myPostRef.document(poster.getPost_id());
                // For a post, both copies get the new reports value, but only the top-level
                // update's success triggers the notifications.
                reportRef.update(mContext.getString(R.string.reports), num);
                final int num2 = num;
                bigRef.update(mContext.getString(R.string.reports), num).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (num2 == 333333333){
                            Toast.makeText(mContext, mContext.getString(R.string.banned),
                                    Toast.LENGTH_SHORT).show();
                            sendVioNote(poster.getUser_id());
                        }else {
                            sendVioNote(poster.getUser_id(), mContext.getString(R.string.non_violation_notifications));
                        }
                    }
                });
            }
        }else if (story.equals(mContext.getString(R.string.confirm_report))){
            // The report document is keyed by post id, owner, kind and, for a comment, the comment
            // key, so repeated reports of one item share one document.
            final CollectionReference rePostRef = FirebaseFirestore.getInstance()
                    .collection(mContext.getString(R.string.reports));
            if (poster.getComment_key() != null){
                final String key = poster.getPost_id() + mContext.getString(R.string.separator)
                        + poster.getUser_id() + mContext.getString(R.string.separator) +
                        mContext.getString(R.string.report_comment)+ mContext.getString(R.string.separator) +
                        poster.getComment_key();
                Notifications notifications = new Notifications();
                notifications.setUser_post_id(poster.getUser_id());
                notifications.setPost_comment_key(poster.getComment_key());
                notifications.setSeen(1);
                notifications.setPriority(1);
                notifications.setBackground(true);
                notifications.setType(mContext.getString(R.string.report_comment));
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                rePostRef.document(key).set(notifications).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, mContext.getString(R.string.img_reported)
                                , Toast.LENGTH_SHORT).show();
                        rePostRef.document(key).collection(mContext.getString(R.string.ids))
                                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot documentSnapshots) {
                                // The report count is the number of earlier reporters plus one for
                                // this one unless already listed, written before this reporter's
                                // id document is added. The id document is keyed by uid, so the
                                // same user reporting again adds no new entry.
                                int count = FirebaseMethods.reportCount(documentSnapshots);
                                // The comment's reports field and the report's priority both get
                                // the count.
                                myUserRef.document(poster.getUser_id())
                                        .collection(mContext.getString(R.string.posts))
                                        .document(poster.getPost_id())
                                        .collection(mContext.getString(R.string.field_comments))
                                        .document(poster.getComment_key())
                                        .update(mContext.getString(R.string.reports),
                                                count);
                                rePostRef.document(key).update(mContext.getString(R.string.priority),
                                        count);
                                Map<String, String> uid = new HashMap<>();
                                uid.put(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                        mContext.getString(R.string.trued));
                                rePostRef.document(key).collection(mContext.getString(R.string.ids))
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .set(uid);
                            }
                        });

                    }
                });

            }else {
                final String key = poster.getPost_id() + mContext.getString(R.string.separator)
                        + poster.getUser_id() + mContext.getString(R.string.separator) + mContext.getString(R.string.report_post);
                Notifications notifications = new Notifications();
                notifications.setUser_post_id(poster.getUser_id());
                notifications.setSeen(1);
                notifications.setBackground(true);
                notifications.setPriority(1);
                notifications.setType(mContext.getString(R.string.report_post));
                notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                notifications.setPost_comment_key("");
                rePostRef.document(key).set(notifications).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(mContext, mContext.getString(R.string.img_reported),
                                Toast.LENGTH_SHORT).show();
                        rePostRef.document(key).collection(mContext.getString(R.string.ids))
                                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot documentSnapshots) {
                                final DocumentReference postRef = myUserRef.document(poster.getUser_id())
                                        .collection(mContext.getString(R.string.posts))
                                        .document(poster.getPost_id());
                                final DocumentReference bigPostRef = myPostRef.document(poster.getPost_id());
                                // A reporter already listed is not counted again.
                                int count = FirebaseMethods.reportCount(documentSnapshots);
                                // Both copies of the post and the report's priority all get the
                                // same count.
                                postRef.update(mContext.getString(R.string.reports), count);
                                rePostRef.document(key).update(mContext.getString(R.string.priority), count);
                                bigPostRef.update(mContext.getString(R.string.reports), count);
                                Map<String, String> uid = new HashMap<>();
                                uid.put(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                                        mContext.getString(R.string.trued));
                                rePostRef.document(key).collection(mContext.getString(R.string.ids))
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .set(uid);
                            }
                        });

                    }
                });

            }
        }
    }
    /**
     * Seeking only affects a player; in type-4 mode the bar is just a display. setPlaySeeker lets
     * the next programmatic update through as well.
     */
    private void sendSeekerProgress(int progress){
        if (mediaPlayer != null) {
            setPlaySeeker();
            mediaPlayer.seekTo(progress);
        }
    }
    private void setPlaySeeker(){
        seekPermission = true;
    }
    /**
     * Both start true: no pause is possible until recordNow has started playback, and the Roll
     * loop does not run before then.
     */
    private boolean setStopRec = true, setSpecialRec = true;
    /**
     * A tap while stopped checks the permissions first, showing a dialog when any is missing, and
     * otherwise plays. A tap while playing pauses, like elStoppo, but leaves the icon's visibility
     * as it is.
     */
    private void sendPlay(){
        if (!setPlayTalkey) {
            if (!CheckPermissions()) {
                showPermissionDailog();
            }else {
                recordNow();
            }
        }else {
            if (!setStopRec) {
                setSpecialRec = true;
                setStopRec = true;
                setPlayTalkey = false;
                mediaPlayer.pause();
                setPlayWidget(false);
            }
        }
    }

}
