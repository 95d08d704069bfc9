/*
 * Shows one post's comment thread and the box for writing new comments. The first page of comments
 * arrives through fetchMoreMessages, which reads older comments newest-first in pages of 10.
 * fetchComments then keeps a live listener for comments newer than mAfterQueriedDocument. After
 * the fragment is recreated, fromDB rebuilds the list from a SQLite cache instead. In the
 * composer, @mentions, #tags and emoji picks become numbered placeholder keys that
 * CustomSpannableString renders, and mData holds the mentioned users. Text comments and voice
 * recordings are written as drafts into shared preferences and then handed to FirebaseMethods.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.DBHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.CommentListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.Constants;
import com.yahoo.mashebem.yoyoemojination.Utils.CustomSpannableString;
import com.yahoo.mashebem.yoyoemojination.Utils.EndlessRecyclerViewScrollListener;
import com.yahoo.mashebem.yoyoemojination.Utils.FirebaseMethods;
import com.yahoo.mashebem.yoyoemojination.Utils.FirstItem;
import com.yahoo.mashebem.yoyoemojination.Utils.GreedItem;
import com.yahoo.mashebem.yoyoemojination.Utils.GridImageAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.GridItem;
import com.yahoo.mashebem.yoyoemojination.Utils.HeaderItem;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.Item;
import com.yahoo.mashebem.yoyoemojination.Utils.LastSeenTime;
import com.yahoo.mashebem.yoyoemojination.Utils.MentionListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.ReplyItem;
import com.yahoo.mashebem.yoyoemojination.Utils.StringMunipulation;
import com.yahoo.mashebem.yoyoemojination.Utils.TextWatcherExtended;
import com.yahoo.mashebem.yoyoemojination.Utils.TipItem;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.EditTextBackEvent;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.IconAnimation;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * A Fragment that handles callbacks from the mention list, from the back key on the edit text,
 * from both OkayDialog buttons and from FirebaseMethods upload progress. Most setup does not
 * happen in onCreateView. It runs in initAdapters, after the SQLite mention load has finished.
 */
public class CommentsActivity extends Fragment implements MentionListAdapter.OnMentionedListener,
        EditTextBackEvent.EditTextImeBackListener, OkayDialog.OnPositiveButtonListener, OkayDialog.OnCancelButtonListener, FirebaseMethods.OnLoadingProgressListener,
        FirebaseMethods.OnLoadingDoneListener, FirebaseMethods.OnLoadingFailedListener {


    /**
     * Highest mention number given out so far. Only setBitSpan raises it and ValidateComment
     * resets it, so the numbers inside the keys in the draft match the positions stored in mData.
     */
    private int atPos = -1;

    /**
     * Cursor index passed to CustomSpannableString after code rewrites the composer. It is set so
     * the cursor lands just after an inserted key or where a removed one used to be.
     */
    private int posCurrent;

    /**
     * Latest composer text. The text watcher, setBitSpan, setupEditMode and the two Validate
     * methods all overwrite it. The Validate methods also swap each mention's display form back to
     * its temp key before the text is sent or stored.
     */
    private String text = "";

    /**
     * True while the reply bar is showing. Every send path then stores mSeleComment's comment key
     * and user id as the reply target and calls cancelReply, so mSeleComment must still be set at
     * that point.
     */
    private Boolean isReply = false;

    /**
     * True while an existing comment is being edited. ValidateComment then updates that comment's
     * document instead of adding a new one, and backer leaves edit mode before it does anything
     * else.
     */
    private Boolean isLoading = false;

    /**
     * Set when a # is typed at or after the cursor. While it is true, each text change runs the
     * tag search again on the text from starting to the cursor.
     */
    private Boolean tagFound = false;

    /**
     * Same as tagFound but for @. setBitSpan clears it once a user has been picked, and typing a
     * space also clears it.
     */
    private Boolean atFound = false;

    // Widgets
    private EditTextBackEvent mComment;

    /**
     * Mic button. Its touch events go to mGestureDetector, so a confirmed single tap and a double
     * tap start two different kinds of recording.
     */
    private ImageButton mMic1;

    /**
     * Found only in initAdapters, so it stays null until the SQLite load in getDataFromSQLite has
     * finished. loadingProgress and loadingGone need it to be set.
     */
    private ProgressBar mProgress;

    /**
     * Send button. sending() swaps its icon to show idle, sending or edit state and plays a short
     * animation.
     */
    private ImageView mCheckMark;

    /**
     * Opens the post fragment with the current draft. A suspension check runs first.
     */
    private ImageView mCheckPin;

    private RecyclerView mListView;

    /**
     * Suggestion list for mentions and tags. It is made visible while atFound or tagFound is
     * searching, and hidden after a pick, after a space or after a send.
     */
    private RecyclerView mListMentionView;

    /**
     * Emoji picker. toggleGridVisibility swaps it with relativeLayout, so only one of the two is
     * visible at a time.
     */
    private GridView gridView;

    /**
     * Vibrates briefly before a recording starts.
     */
    private Vibrator vibe;

    /**
     * Taken from getContext in onCreateView. Async callbacks and the transaction below use it long
     * after that call.
     */
    private Context mContext;

    private View view;
    /**
     * Saved state kept from onCreateView. It is read later in initAdapters and fromDB, once the
     * asynchronous SQLite load has completed.
     */
    private Bundle mSavedInsta;

    /**
     * Upload helper. This fragment is passed to it three times, as the progress, done and failed
     * listener.
     */
    private FirebaseMethods mFirebaseMethods;

    /**
     * Users currently shown as suggestions. It is cleared on every keystroke while a mention or
     * tag search is open.
     */
    private List<User> mUserList = new ArrayList<>();

    /**
     * Users loaded from the SQLite mention table. searchForMatch searches it before going to
     * Firestore. The same list object is handed to both adapters in initAdapters.
     */
    private List<User> mMentionedList = new ArrayList<>();

    /**
     * Adapter over mItemList that shows the comment rows.
     */
    private CommentListAdapter mAdapter;

    private MentionListAdapter mentionListAdapter;

    /**
     * Last image given to uploadPost. It is kept so a tap on the "try again" label can upload it
     * again.
     */
    private Bitmap bitmap;

    /**
     * SQLite cache of comments. onSaveInstanceState writes it and fromDB reads it back after
     * recreation.
     */
    private DBHelper dbHelper;

    private MentionDBHelper mentionDBHelper;

    /**
     * Index just after the typed @ or #. setBitSpan replaces the text from starting - 1 up to
     * ending.
     */
    private int starting;
    /**
     * Index just past the last character typed in the current mention query.
     */
    private int ending;

    /**
     * Current mention or tag search term, cut from the composer text by the text watcher.
     */
    private String textString;

    /**
     * Saved into and restored from the instance state. Nothing else shown here reads it.
     */
    private Boolean CheckerWalkey = false;

    /**
     * Buffer for one snapshot's added comments. It is sorted by date once the whole snapshot has
     * been counted, added to the list and then cleared.
     */
    private ArrayList<Comments> iteratorComment = new ArrayList<>();

    /**
     * Counts the ADDED changes in the current snapshot until the count equals the snapshot size,
     * which starts the batch insert. In other paths it is reused as the index for a single insert.
     */
    private int mGridCounter3;

    /**
     * Users mentioned in the current draft. Each user's position matches the number inside its key
     * in the text. It is cleared after a send and taken from mSeleComment in edit mode.
     */
    private ArrayList<User> mData = new ArrayList<>();

    private CollectionReference myPostRef, myUserRef;

    /**
     * Oldest comment loaded so far. fetchMoreMessages starts after it in descending date order to
     * load the next older page. When it is null, the next fetch is treated as the first page.
     */
    private DocumentSnapshot mLastQueriedDocument;

    /**
     * Newest comment seen so far. The live listener in fetchComments starts after it in ascending
     * order, and each change it receives moves this anchor forward.
     */
    private DocumentSnapshot mAfterQueriedDocument;

    /**
     * Mention list built by ValidateField. It is stored with voice uploads and is not reset when
     * the draft text is empty.
     */
    private String mentioned = "";

    /**
     * Number of mPaginationList entries that displayMore has already handled, whether or not each
     * one was shown.
     */
    private int mResults;

    /**
     * Non-null only while a recording is running. backer, onStop and the call listener check it
     * before they stop anything.
     */
    private MediaRecorder mediaRecorder ;

    /**
     * Path of the recording file on external storage. Every recording is written to this same
     * path.
     */
    private String audioSavePath = null;

    /**
     * True when no recording is running. A single tap then starts a recording instead of stopping
     * and uploading one.
     */
    private Boolean setRecStop = true;

    /**
     * False for a single-tap recording and true for a double-tap one. It decides which img_url and
     * position are stored with the upload.
     */
    private Boolean setTalkeyUpload = false;

    /**
     * When true, taps on the mic show the permission dialog instead of recording.
     */
    private Boolean setPermissions = false;

    /**
     * Set to false just before code edits the composer. The next afterTextChanged pass then skips
     * the emoji and mention check once and sets the flag back to true.
     */
    private Boolean mPressPlayKaraoke = false;

    /**
     * True while linearLayout is horizontal. It flips only on a layout change, so changeLayout
     * runs once per switch rather than on every keystroke.
     */
    private Boolean mPressSend = true;

    private LinearLayout linearLayout;

    /**
     * Post taken from the fragment arguments, or null when none was passed. onResume, backer and
     * the pin button use it without a null check.
     */
    private Poster poster;

    /**
     * Composer row. It is hidden while the emoji grid is shown.
     */
    private RelativeLayout relativeLayout;
    /**
     * Key of the last comment added through the live path in fetchComments. A repeated ADDED event
     * for the same key is skipped.
     */
    private String lastKeyName = "";

    /**
     * Item list that backs mAdapter. onSwiped and onSaveInstanceState read it at the same indices
     * as mAdapter.getItems().
     */
    private List<Item> mItemList = new ArrayList<>();

    /**
     * Comments from the first live batch beyond the first nine. displayMore shows them ten at a
     * time as the user scrolls.
     */
    private List<Comments> mPaginationList = new ArrayList<>();

    /**
     * Shown only while a comment is being edited.
     */
    private FrameLayout frameLayout;

    /**
     * Reply bar, shown by setReply and hidden by cancelReply.
     */
    private RelativeLayout rel3;
    /**
     * Status label that shows progress text. After a failed upload, tapping it retries the upload.
     */
    private TextView loading;

    private  TelephonyManager telephonyManager;
    private  PhoneStateListener phoneStateListener;
    /**
     * Pull-to-refresh control that loads older comments through fetchMoreMessages.
     */
    private SwipeRefreshLayout refreshLayout;
    /**
     * Comment currently selected by a long press, a swipe or the reply bar. clearSel, setReply and
     * setupEditMode read it without a null check.
     */
    private Comments mSeleComment;
    /**
     * Host activity cast in onAttach. It stays null when the host does not implement IEditor.
     */
    private IEditor mIEditor;
    /**
     * Asks for confirmation and then deletes the selected comment. Shown only for the user's own
     * comments.
     */
    private ImageView deletePost;
    /**
     * Opens the reply bar for the selected comment. It is the only action shown for other users'
     * comments.
     */
    private ImageView savePost;
    /**
     * Puts the selected comment back into the composer for editing.
     */
    private ImageView editPost;
    /**
     * True while a recording is running. Both recording starters do nothing else while it is set.
     */
    private Boolean setRec = false;
    /**
     * True once the placeholder post row and tip row have been added for an empty thread. It stops
     * them being added again and makes onSaveInstanceState save nothing.
     */
    private Boolean noComments = false;
    /**
     * Set by onLoadingFailed. It allows one retry from a tap on the loading label.
     */
    private Boolean uploading = false;
    /**
     * Set for each document in fetchComments. It is true when the comment's date_created is
     * missing, which sends an ADDED change to the single-insert path instead of the batch path.
     */
    private Boolean isLoadingKey = false;
    /**
     * Set in fetchMoreMessages when a document without a date is seen. After that, ADDED changes
     * in that listener are ignored.
     */
    private Boolean mPressPlay = false;
    private GestureDetector mGestureDetector;
    /**
     * Live listener from fetchComments. It is removed and replaced on each successful call, so
     * that method keeps only one listener running.
     */
    private ListenerRegistration mCommentsRegistration;

    /**
     * Drawables for the emoji grid, 32 entries. A clicked grid position indexes this array and is
     * also the number written into the smiley key, so the order of entries matters.
     */
    Integer[] mImageIds = {
            R.drawable.emoji1,
            R.drawable.emoji2,
            R.drawable.emoji3,
            R.drawable.emoji4,
            R.drawable.emoji5,
            R.drawable.emoji6,
            R.drawable.emoji7,
            R.drawable.emoji8,
            R.drawable.emoji9,
            R.drawable.emoji10,
            R.drawable.emoji11,
            R.drawable.emoji12,
            R.drawable.emoji13,
            R.drawable.emoji14,
            R.drawable.emoji15,
            R.drawable.emoji16,
            R.drawable.emoji17,
            R.drawable.emoji18,
            R.drawable.emoji19,
            R.drawable.emoji20,
            R.drawable.icon_karaokey_headsets,
            R.drawable.emoji21,
            R.drawable.emoji22,
            R.drawable.emoji23,
            R.drawable.emoji24,
            R.drawable.emoji25,
            R.drawable.emoji26,
            R.drawable.emoji27,
            R.drawable.emoji28,
            R.drawable.emoji29,
            R.drawable.emoji30,
            R.drawable.emoji31
    };

    /**
     * Ids already added to the suggestion list. Async search results check it so the same user is
     * not added twice.
     */
    private ArrayList<String> mStringsAttachedList = new ArrayList<>();

    /**
     * Ids of other commenters, each followed by the coma string. addAdapter collects them and
     * every send stores them with the draft.
     */
    private StringBuilder mUsersAttachedList = new StringBuilder();

    /**
     * Owner user id and post id resolved in findID. Every comment path is built as the users
     * collection document databaseID, its posts document postKey, then the comments subcollection.
     */
    private String databaseID, postKey;

    /**
     * Controls whether a refresh fetches anything. It starts at 0.9, becomes 9.9 after the first
     * live batch and becomes the page size after each fetchMoreMessages. A refresh fetches only
     * when it is above 8. For example, a page of 10 allows another pull, and a page of 4 stops it.
     */
    private double commentCount = 0.9;


    /**
     * Inflates the layout, finds the views that are needed early and creates the helpers. It then
     * starts the SQLite mention load, which calls initAdapters when done. The view is returned
     * before the lists are wired.
     */
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_comments, container, false);
        mContext = getContext();

        relativeLayout = (RelativeLayout) view.findViewById(R.id.re1Layout1);
        rel3 = (RelativeLayout) view.findViewById(R.id.replay);

        // Collection of user documents. Posts, comments, likes and follow lists are all reached
        // through it.
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));

        // Top-level posts collection. The delete transaction updates the post's counters here as
        // well as under the owner.
        myPostRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.posts));

        mSavedInsta = savedInstanceState;

        editPost = view.findViewById(R.id.savechanges);

        savePost = view.findViewById(R.id.save_image);

        deletePost = view.findViewById(R.id.delete_post);

        TextView profile_name = (TextView) view.findViewById(R.id.profileName);

        mGestureDetector = new GestureDetector(mContext, new GestureListener());

        mComment = view.findViewById(R.id.comment);

        frameLayout = view.findViewById(R.id.framed);

        vibe= (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

        mListView = (RecyclerView) view.findViewById(R.id.listView);

        loading = view.findViewById(R.id.animaText);

        linearLayout = (LinearLayout) view.findViewById(R.id.dynamic);

        // Built from the external storage root and two string resources. MediaRecorderReady writes
        // every recording to this path.
        audioSavePath = Environment.getExternalStorageDirectory().getAbsolutePath() + mContext.getString(R.string.slash)
                + mContext.getString(R.string.rec_path);

        // This fragment serves as the progress, done and failed listener for all uploads.
        mFirebaseMethods = new FirebaseMethods(mContext, 1, this, this, this);

        refreshLayout = view.findViewById(R.id.re1Layout2);

        dbHelper = new DBHelper(mContext);

        mentionDBHelper = new MentionDBHelper(mContext);


        // Runs last among the setup calls, because initAdapters, which it triggers, needs every
        // view found above.
        getDataFromSQLite();

        profile_name.setText(mContext.getString(R.string.comments));

        savePost.setImageResource(R.drawable.ic_undo_small);

        // The post action icons stay hidden until a comment is selected.
        toggleEditMode(false);

        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after onLoadingFailed has set uploading. Clearing the flag first means
                // repeated taps start at most one retry.
                if (uploading) {
                    uploading = false;
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.uploading), Context.MODE_PRIVATE);
                    // The upload_as preference decides whether the retry uploads the photo again
                    // or the voice recording.
                    if (sharedPreferences.getBoolean(mContext.getString(R.string.upload_as), false)) {
                        mFirebaseMethods.uploadNewPhoto(bitmap, null, null, 0);
                    } else {
                        mFirebaseMethods.uploadNewTalkeyPod(false);
                    }
                }
            }
        });
        ImageView backarrow = (ImageView) view.findViewById(R.id.backArrow);
        poster = getPostFromBuundle();

        // Only CheckerWalkey is restored here. The rest of the saved state is read later in
        // initAdapters and fromDB.
        if (savedInstanceState != null) {
            CheckerWalkey = mSavedInsta.getBoolean(mContext.getString(R.string.checker_walkey), false);
        }

        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backer();
            }
        });

        return view;
    }

    /**
     * Returns the Poster stored in the arguments under the post string, or null when the fragment
     * has no arguments.
     */
    private Poster getPostFromBuundle() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            return bundle.getParcelable(getString(R.string.post));
        }
        return null;
    }



    /**
     * Shows or hides the edit, reply and delete icons together. onSelectDialogClicks also shows
     * the reply icon on its own.
     */
    private void toggleEditMode(boolean isEdit) {
        if (!isEdit) {
            editPost.setVisibility(View.GONE);
            savePost.setVisibility(View.GONE);
            deletePost.setVisibility(View.GONE);
        } else {
            editPost.setVisibility(View.VISIBLE);
            savePost.setVisibility(View.VISIBLE);
            deletePost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the spinner and the load_up label. Needs mProgress, so it must not run before
     * initAdapters.
     */
    public void loadingProgress() {
        mProgress.setVisibility(View.VISIBLE);
        loading.setText(mContext.getString(R.string.load_up));
        loading.setVisibility(View.VISIBLE);
    }


    /**
     * Hides the progress views and resets the label to load_up for the next upload. It also shows
     * the mic again, which is hidden during a voice upload.
     */
    private void loadingGone() {
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        loading.setText(mContext.getString(R.string.load_up));
        mMic1.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the reply bar and clears the selection. It needs mSeleComment to be set, because
     * clearSel dereferences it.
     */
    private void cancelReply() {
        //hide the current highlighted item
        clearSel();
        isReply = false;
        rel3.setVisibility(View.GONE);

    }

    /**
     * Swaps the emoji grid and the composer row. When the grid is INVISIBLE, neither branch
     * matches and nothing changes.
     */
    private void toggleGridVisibility() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        } else if (gridView.getVisibility() == View.GONE) {
            relativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The gesture detector's return value is passed back as the touch result, which keeps the
     * later events of each gesture coming to it.
     */
    private void setListeners() {
        mMic1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        });
    }

    private void hideMentionList() {
        mListMentionView.setVisibility(View.GONE);
    }

    /**
     * Watches the composer for @ and # to open suggestion searches, switches the layout for long
     * text, and collapses smiley and mention keys near the cursor.
     */
    private void initTextListener() {
        mComment.setOnEditTextImeBackListener(this);
        mComment.addTextChangedListener(new TextWatcherExtended() {
            @Override
            public void afterTextChanged(Editable s, final boolean hasFocus, final int cursorPosition) {
                text = String.valueOf(s);
                posCurrent = cursorPosition;
                // A false flag means the change came from code, such as a key deletion or a span
                // re-render. The check is skipped for that one pass and the flag is set back.
                if (hasFocus && mPressPlayKaraoke) { //add the ability the prevent
                    //pressing the keyboard if the user has just added a smiley
                    try {
                        // Looks only at the eight characters before the cursor. When the cursor is
                        // below 8, for example at 5, the start index 5 - 8 = -3 throws, and the
                        // check runs again over the whole text.
                        checkForEmojis(s, cursorPosition, 8);
                    } catch (IndexOutOfBoundsException e) {
                        checkForEmojis(s, cursorPosition, 0);
                    }
                } else {
                    mPressPlayKaraoke = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, typing the 15th character at index 14 gives start 14 > 13 and
                // length 15 > 13, so the box switches to vertical. Editing back at index 13 or
                // less switches it to horizontal.
                if (start > 13 && s.toString().length() > 13) {
                    //text has changed
                    if (mPressSend) {
                        mPressSend = false;
                        changeLayout(true);
                    }
                } else if (!mPressSend) {
                    mPressSend = true;
                    changeLayout(false);
                }
                // While a mention is open, the query is the text from starting up to just after
                // the change. For "hi @bo", @ sits at 3 and starting is 4, so typing 'o' at 5
                // gives substring(4, 6) = "bo" and ending 6. Deleting back past starting throws,
                // which ends mention mode.
                if (atFound) {
                    try {
                        textString = s.toString().substring(starting, start + 1);
                        ending = start + 1;
                        mListMentionView.setVisibility(View.VISIBLE);
                        mUserList.clear();
                        mStringsAttachedList.clear();
                        textString.toLowerCase();
                        searchForMatch();
                    } catch (StringIndexOutOfBoundsException e) {
                        atFound = false;
                    }
                }
                // Same as the mention search but for tags, and the term is lower-cased before
                // searchForTag.
                if (tagFound) {
                    try {
                        textString = s.toString().substring(starting, start + 1);
                        ending = start + 1;
                        mListMentionView.setVisibility(View.VISIBLE);
                        mUserList.clear();
                        mStringsAttachedList.clear();
                        textString = textString.toLowerCase();
                        searchForTag();
                    } catch (StringIndexOutOfBoundsException e) {
                        tagFound = false;
                    }
                }
                // Inserting a single space closes both searches and hides the suggestions. A
                // deletion has a count of 0, which gives an empty string, so it never closes them.
                if (s.toString().substring(start, start + count).equals(" ")) {
                    atFound = false;
                    tagFound = false;
                    mListMentionView.setVisibility(View.GONE);
                }
                //listen to the user for entering a @
                Pattern pattern = Pattern.compile(mContext.getString(R.string.at_sign));//check @ occurrence
                // Searches for @ from the change start onward. Any match sets starting to start +
                // 1, one past where the change began, not one past the @ itself. For example,
                // typing "@" at index 3 gives starting 4.
                Matcher matcher = pattern.matcher(s.toString().substring(start));//bound searh to position of cursor

                while (matcher.find()) {
                    starting = start + 1;
                    atFound = true;
                }

                Pattern pattern2 = Pattern.compile(mContext.getString(R.string.hasttag_sign));//check # occurrence
                // Same rule for #. When one change contains both signs, the later loop's value of
                // starting is the one kept.
                Matcher matcher2 = pattern2.matcher(s.toString().substring(start));//bound searh to position of cursor

                while (matcher2.find()) {
                    starting = start + 1;
                    tagFound = true;
                }

            }
        });
    }

    /**
     * Public entry that passes a player id on to the adapter.
     */
    public void changePlayerColor(String id) {
        mAdapter.changePlayer(id);
    }
    /**
     * Prefix search on tag_id in a collection named by the zulu string plus the first ten
     * characters of getTimestamp(). Each matching document id becomes a User marked blocked, with
     * "#" plus the id as its username.
     */
    private void searchForTag() {
        if (textString.length() != 0) {
            CollectionReference myHasttagRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.zulu) + getTimestamp().substring(0, 10));
            myHasttagRef.orderBy(mContext.getString(R.string.tag_id))
                    .startAt(textString)
                    .endAt(textString + "\uf8ff").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (!task.getResult().isEmpty()) {
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                User user = document.toObject(User.class);
                                user.setUser_id(document.getId());
                                user.setBlocked(true);
                                user.setUsername(mContext.getString(R.string.hasttag_sign) + document.getId());
                                // Ids already listed are skipped, so overlapping async results do
                                // not duplicate rows.
                                if (!mStringsAttachedList.contains(user.getUser_id())) {
                                    addAdpater(user);
                                }
                            }
                        }
                    }
                }
            });

        }
    }
    /**
     * Formats the current time with the date_format resource, using the default locale and time
     * zone.
     */
    private String getTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
        return sdf.format(new Date());
    }


    /**
     * Runs after the user edits text. When the text before the cursor holds a whole smiley key or
     * :map_N: mention key, that key is deleted as one unit and the remaining text is re-rendered.
     * Mentions are also removed from mData. It also checks for @ at the cursor again.
     */
    private void checkForEmojis(Editable editableText, int cursorPos, int less) {

        Pattern emojiWindow = Pattern.compile(mContext.getString(R.string.smiley_holder) + "(\\d\\d?):");//check smiley occurrence

        // Matches only one or two digits, so mention numbers 0 to 99 are recognised.
        Pattern map = Pattern.compile(":map_(\\d\\d?):");//check mention occurrence

        Matcher u;
        Matcher matcher4;

        // less = 8 limits both matches to a short window ending at the cursor. Any other value
        // scans the whole text and is used only after the narrow window throws.
        if (less == 8) {
            u = emojiWindow.matcher(editableText.subSequence(cursorPos - 6, cursorPos).toString());
            matcher4 = map.matcher(editableText.subSequence(cursorPos - 8, cursorPos).toString());
        } else {
            u = emojiWindow.matcher(editableText.toString());
            matcher4 = map.matcher(editableText.toString());
        }

        //use @name:

        Pattern pattern = Pattern.compile(mContext.getString(R.string.at_sign));
        // The first search starts at the cursor and the second starts one character earlier, which
        // catches an @ just typed. At cursor 0 the second substring throws and is ignored.
        Matcher matcher1 = pattern.matcher(editableText.toString().substring(cursorPos));
        while (matcher1.find()) {
            starting = cursorPos + 1;
            atFound = true;
        }
        try {
            Matcher matcher2 = pattern.matcher(editableText.toString().substring(cursorPos - 1));
            while (matcher2.find()) {
                starting = cursorPos;
                atFound = true;
            }
        } catch (StringIndexOutOfBoundsException e) {

        }


        // A mention key near the cursor means the user has broken into it, so the whole mention is
        // removed.
        if (matcher4.find()) {
            mPressPlayKaraoke = false; //so it listener will not get triggered

            // Default key used when no mData entry has this number. The loop below replaces it
            // with the @username form of the matching user.
            String key = mContext.getString(R.string.map_) + matcher4.group(1) + mContext.getString(R.string.full_colon);

            //delete mention from edit text
            int pos = 0;

            // When several users share the number, the last one found sets key and pos.
            for (int i = 0; i < mData.size(); i++) {
                if (mData.get(i).getPosition() == Integer.parseInt(matcher4.group(1))) {
                    key =  mContext.getString(R.string.at_sign) + mData.get(i).getUsername() + mContext.getString(R.string.map_) + matcher4.group(1) + mContext.getString(R.string.full_colon);
                    pos = i;

                }
            }
            // Deletes the key plus one more character, all ending at the cursor. For a
            // 12-character key with the cursor at 30, the range 17 to 30 is removed.
            mComment.getText().delete(cursorPos - key.length() - 1, cursorPos); //remove the mention from the comment

            // Removes the user from mData, so the mention list no longer includes them.
            mData.remove(pos);

            text = mComment.getText().toString(); //get the remaining edittext before the cursor

            posCurrent = (cursorPos - key.length() - 1); //get the current pos of the cursor;


            //now set the imageSpanned
            new CustomSpannableString(null, text, mContext.getString(R.string.put_null), mContext, null,
                    mComment, posCurrent, mData, mContext.getString(R.string.put_null), "",
                    null, null, null, null);



        }

        // Smiley keys are removed by exactly their own length. For a 10-character key with the
        // cursor at 25, characters 15 to 25 are deleted.
        if (u.find()) {

            // The deletion below fires the watcher. This false flag makes that pass skip the
            // check, and the pass then sets the flag back to true.
            mPressPlayKaraoke = false; //so it listener will not get triggered

            String key = mContext.getString(R.string.smiley_holder) + u.group(1) + mContext.getString(R.string.full_colon);

            //delete smily from edit text

            mComment.getText().delete(cursorPos - key.length(), cursorPos); //remove the smiley from the comment

            text = mComment.getText().toString(); //get the remaining edittext before the cursor

            posCurrent = (cursorPos - key.length()); //get the current pos of the cursor;

            //now set the imageSpanned
            new CustomSpannableString(null, text, mContext.getString(R.string.put_null), mContext, null,
                    mComment, posCurrent, mData, mContext.getString(R.string.put_null), "",
                    null, null, null, null);


        }
    }



    /**
     * Sets fresh WRAP_CONTENT params on every call, replacing any earlier ones, then picks
     * vertical for long text or horizontal otherwise.
     */
    private void changeLayout(boolean state) {
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (state) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        }
    }


    /**
     * Called by the mention adapter when a suggestion is picked. Emptying mMentionedList means
     * later searches find nothing locally and go to Firestore.
     */
    @Override
    public void setMentioned(User user) {
        hideMentionList();
        mMentionedList.clear();
        //now get the name selected from the list
        if (user != null) {
            // ascent is negative, so it is negated to give the line height. Avatars are scaled to
            // a square twice that size. For example, an ascent of -20 gives a 40 by 40 bitmap.
            int lineheight = (int) -mComment.getPaint().ascent();
            // Users with no bitmap get the default man icon, which is not scaled.
            if (user.getBitmap() == null) {
                user.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.man_icon));
                setBitSpan(user);
            } else {
                Bitmap src = user.getBitmap();
                user.setBitmap(Bitmap.createScaledBitmap(src, lineheight * 2, lineheight * 2, true)); //bitmap with respect to line_height
                setBitSpan(user);
            }
        }
    }


    private void setBitSpan(User user) {
        atFound = false;

            // For "hi @bo", starting is 4 and ending is 6, so characters 3 to 6 are replaced by
            // the key. posCurrent becomes 3 plus the key length, which puts the cursor after the
            // key.
            int startPos = starting - 1; //set the starting position at the @
            int endPos = ending; //set the ending position at the starting position + the length of the name
            // atPos is raised past the mentions already in mData, then incremented, so the first
            // mention gets 0. It returns to -1 after a comment is sent, matching the cleared mData.
            for (User u : mData) {
                atPos = Math.max(atPos, u.getPosition());
            }
            atPos++;
            String key = mContext.getString(R.string.temp_) + atPos + mContext.getString(R.string.full_colon) + " ";

            posCurrent = startPos + key.length();

            // When the saved indices fall outside the current text, text becomes the key alone,
            // and that is what CustomSpannableString receives below.
            try {
                mComment.getText().replace(Math.min(startPos, endPos), Math.max(startPos, endPos)
                        , key, 0, key.length());

                text = mComment.getText().toString();

            } catch (IndexOutOfBoundsException e) {
                text = key;
            }

            // Ties the user to the number in the key. ValidateComment later matches :map_N against
            // this position.
            user.setPosition(atPos);

            user.setBlocked(false);

            mData.add(user);

            new CustomSpannableString(null, text, mContext.getString(R.string.put_null), mContext, null,
                    mComment, posCurrent, mData, mContext.getString(R.string.put_null), "", null, null, null
                    , null);

    }


    /**
     * Reads the saved mention users on a background thread, then calls initAdapters on the main
     * thread. The rest of the fragment's setup therefore waits for this load.
     */
    private void getDataFromSQLite() {
        new AsyncTask<Void,Void,Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                if (mentionDBHelper.isAvailable(mContext)) {
                    //get the arrayList here
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                initAdapters();


            }
        }.execute();
    }


    /**
     * Fills the reply bar from mSeleComment. The preview uses the comment text before the
     * separator, shortened to 30 characters, with a thumbnail chosen by image_path. Voice comments
     * show a label with their duration instead of text. Mentioned users are marked blocked, and
     * the keyboard opens on the composer.
     */
    private void setReply() {
        rel3.setVisibility(View.VISIBLE);
        ImageView close = (ImageView) view.findViewById(R.id.cancel_action);
        TextView reply_to = (TextView) view.findViewById(R.id.heading);
        isReply = true;

        //get the comment
        String item = mSeleComment.getComment();

        // Without a separator, indexOf returns -1, substring(0, -1) throws, and the whole comment
        // is kept.
        try {
            int after = item.indexOf(mContext.getString(R.string.separator));

            item = item.substring(0, after);
        }catch (StringIndexOutOfBoundsException e){

        }

        // For example, a 45-character preview becomes its first 30 characters followed by the
        // dot_three string.
        if (item.length() > 30) {
            item = item.substring(0, 30) + mContext.getString(R.string.dot_three);
        }
        int lineheight = (int) (-reply_to.getPaint().ascent());
        // The thumbnail is built only once and cached on the comment with setMap_it. Comments with
        // an empty image_path get none.
        if (mSeleComment.getMap_it() == null) {
            if (!mSeleComment.getImage_path().equals("")) {
                Bitmap sourceThumb = null;
                // The walkey and talkey paths get their own icons, and any other non-empty path
                // gets the picture icon.
                switch (mSeleComment.getImage_path()) {
                    case ("walkey"):
                        sourceThumb = BitmapFactory.decodeResource(getResources(), R.drawable.walkey_icon);
                        break;
                    case ("talkey"):
                        sourceThumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_talkey_talkey);
                        break;
                    default:
                        sourceThumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pic);

                        break;

                }
                // The thumbnail is scaled to twice the line height of the reply heading.
                try {
                    Bitmap ema = Bitmap.createScaledBitmap(sourceThumb, lineheight * 2, lineheight * 2, true); //bitmap with respect to line_height

                    mSeleComment.setMap_it(ema);
                } catch (NullPointerException e) {

                }


            }
        }

        Bitmap ma = mSeleComment.getMap_it(); //thumbnail shown in the reply preview

        //change notification to talkey or walkey etc..
        item = mSeleComment.getImage_path().equals("talkey") ? "talkey" + mContext.getString(R.string.open_blacket) + mSeleComment.getDuration() + mContext.getString(R.string.close_blanket) : mSeleComment.getImage_path().equals("walkey") ? "talkey yoyo" + mContext.getString(R.string.open_blacket) + mSeleComment.getDuration() + mContext.getString(R.string.close_blanket) : item;

        ArrayList<User> arrayList = new ArrayList<>();

        //mark all names as blocked
        ArrayList<User> ar1 = mSeleComment.getmData();
        // A comment with no mention list passes null to the renderer instead of an empty list.
        if (ar1 != null) {
            for (int i = 0; i < ar1.size(); i++) {
                ar1.get(i).setBlocked(true);
                arrayList.add(ar1.get(i));
            }
        } else {
            arrayList = null;
        }
        // The preview's first line is the author's username, followed by the ver string when the
        // author is verified.
        String msg = (mSeleComment.getUser_data().getVerified() ? mSeleComment.getUser_data().getUsername() + " " + mContext.getString(R.string.ver) : mSeleComment.getUser_data().getUsername());
        if (ma != null) {
            msg += "\n2131755490 " + item;
        } else {
            msg += "\n" + item;
        }
        new CustomSpannableString(reply_to, msg, "", mContext, ma, null, 0, arrayList,  mSeleComment.getUser_data().getUsername(), "", null, null, null, null);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelReply();
            }
        });
        showSoftKeyboard(mComment);
    }


    /**
     * Focus is requested before showSoftInput, because the input method opens only for a focused
     * view.
     */
    private void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
    }


    /**
     * Second half of setup, run after the SQLite load. It wires both lists, the swipe-to-reply
     * helper, refresh and all buttons. It then calls findID to start loading comments, attaches
     * the text watcher, and restores any saved draft.
     */
    private void initAdapters() {
        mListMentionView = view.findViewById(R.id.result_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mListMentionView.setHasFixedSize(true);
        mListMentionView.setLayoutManager(linearLayoutManager);
        // The local mention users are shared with this adapter and the comment adapter as one
        // list.
        mentionListAdapter = new MentionListAdapter(mUserList, mMentionedList, this, mContext, false);
        mListMentionView.setAdapter(mentionListAdapter);

        mProgress = (ProgressBar) view.findViewById(R.id.progressBarZ);

        mListView.setHasFixedSize(true);
        final LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(mContext);
        mListView.setLayoutManager(linearLayoutManager2);

        // Swiping a row left opens a reply to it. See simpleCallback.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);

        itemTouchHelper.attachToRecyclerView(mListView);

        mAdapter = new CommentListAdapter(mContext, mItemList, mMentionedList);
        mListView.setAdapter(mAdapter);

        try {
            // Endless scrolling is added only when the fragment was opened at a specific comment.
            // With a null poster the exception is caught and no scroll listener is added.
            if (poster.getComment_key() != null) {
                mListView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager2) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        // Triggered only when new data needs to be appended to the list
                        displayMore();
                    }

                });
            }
        }catch (NullPointerException e){

        }

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // For example, 0.9 before any batch stops the spinner, 9.9 after the first live
                // batch fetches, 10 after a full page fetches, and 4 after a short page stops.
                if (commentCount <= 8) {
                    refreshLayout.setRefreshing(false);
                } else {
                    fetchMoreMessages();
                }

            }
        });

        try {
            // Any exception here is swallowed, which leaves the mic without its touch listener.
            initView();
            setListeners();
        } catch (Exception e) {

        }

        mCheckMark = (ImageView) view.findViewById(R.id.ivPostComment);
        mCheckPin = (ImageView) view.findViewById(R.id.ivPostPin);
        ImageView smiley = view.findViewById(R.id.ivSmiley); //initialise the smiley icon...
        gridView = view.findViewById(R.id.gridView); //initialise the grid view...

        mCheckMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValidateComment();
            }
        });

        savePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reply bar for the selected comment and hides the action icons.
                setReply();
                toggleEditMode(false);
            }
        });

        editPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode(false);
                // Enters edit mode for the selected comment through canceledOkayDialog.
                canceledOkayDialog();
            }
        });

        deletePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode(false);
                // A confirmation dialog. Its positive button leads to the delete branch of
                // sendPositiveClicked.
                okayDialog(mContext.getString(R.string.delete_confirm), mContext.getString(R.string.delete_post));
            }
        });




        smiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid is rebuilt on every smiley click before it is shown or hidden.
                setupImageGrid(); //set up the image grid
                toggleGridVisibility();
            }
        });

        mCheckPin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
                    // Reads a stored time under the date_format key from the walkey preferences.
                    // It is 0 when nothing was stored.
                    long current_date = sharedPreferences.getLong(mContext.getString(R.string.date_format), 0);
                    String curr_date = LastSeenTime.getTimeAgo(current_date, mContext, false);
                    int delta = 0;
                    if (curr_date != null) {
                        // Only a result ending in the days_ago text is parsed into delta. Any
                        // other form leaves delta at 0.
                        if (curr_date.contains(mContext.getString(R.string.days_ago))) {
                            String str = curr_date.replace(" " + mContext.getString(R.string.days_ago), "");
                            delta = Integer.parseInt(str);
                        }
                    }
                    // Continues only when no time is stored and delta is 90 or less. For example,
                    // delta 91 gives 90 - 91 = -1, which shows the suspension dialog with the day
                    // count.
                    if (current_date == 0 && 90 - delta > -1) {
                        // Fills text and mentioned from the composer before the draft is stored.
                        ValidateField();
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.user), mUsersAttachedList.toString());
                        editor.putString(mContext.getString(R.string.poster_id), postKey);
                        editor.putString(mContext.getString(R.string.field_user_id), databaseID);
                        if (isReply) {
                            editor.putString(mContext.getString(R.string.reply), mSeleComment.getComment_key());
                            editor.putString(mContext.getString(R.string.reply_id), mSeleComment.getUser_id());
                            cancelReply();
                        } else {
                            editor.putString(mContext.getString(R.string.reply), "");
                            editor.putString(mContext.getString(R.string.reply_id), "");
                        }
                        editor.apply();
                        editor.commit();



                        // poster carries the draft to the post fragment, with the text in username
                        // and the mention users in mData.
                        poster.setUsername(text);
                        poster.setmData(mData);


                        // Both flags are reset to false before the post fragment opens.
                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                        editor1.putBoolean(mContext.getString(R.string.from), false);
                        editor1.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editor1.apply();
                        editor1.commit();
                        mIEditor.inflatePostFragment(poster, "", false);
                    } else {
                        String suspension = mContext.getString(R.string.current_suspension) + delta;
                        String okay = mContext.getString(R.string.okay);
                        okayDialog(suspension, okay);
                    }
                }
            });

            // findID starts loading comments. The text watcher is added after it, so it is in
            // place when the saved draft is restored below.
            findID(mSavedInsta);
            initTextListener();

            // Restores the draft only when a text entry was saved. This puts back mData, text, the
            // layout flag and commentCount, then renders with the cursor at the end.
            if (mSavedInsta != null && mSavedInsta.containsKey(mContext.getString(R.string.text))) {
                mData = mSavedInsta.getParcelableArrayList(mContext.getString(R.string.data));
                text = mSavedInsta.getString(mContext.getString(R.string.text));

                mPressSend = mSavedInsta.getBoolean(mContext.getString(R.string.press_send));
                commentCount = mSavedInsta.getDouble(mContext.getString(R.string.comment_double));

                new CustomSpannableString(null, text, mContext.getString(R.string.put_null), mContext, null,
                        mComment, text.length(), mData, mContext.getString(R.string.put_null), "", null,
                        null, null, null);

            }

    }

    /**
     * Uses this fragment for both buttons. sendPositiveClicked treats every title other than
     * grant_permissions as a confirmed delete of mSeleComment.
     */
    private void okayDialog(String title, String positive) {
        OkayDialog.newInstance(title, positive, "", this, this).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Its title is the grant_permissions string, which sendPositiveClicked checks for before it
     * requests permissions.
     */
    private void showPermissionDailog() {
        String des = mContext.getString(R.string.grant_permissions);
        String ok = mContext.getString(R.string.okay);
        OkayDialog.newInstance(des, ok, "",null, this).show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    /**
     * Shows the next ten or fewer entries of mPaginationList, starting at mResults. For 25 held
     * comments, three calls show 10, 10 and 5, and later calls do nothing.
     */
    private void displayMore() {
        try {
            if (mPaginationList.size() > mResults && mPaginationList.size() > 0) {
                int diff;
                if (mPaginationList.size() > mResults + 10) {
                    diff = 10;
                } else {
                    diff = mPaginationList.size() - mResults;
                }
                for (int i = mResults; i < mResults + diff; i++) {
                    long delta = mPaginationList.get(i).getLikes();
                    // A comment is shown only when reports is under 5 and no more than likes. For
                    // example, likes 3 and reports 2 is shown, likes 1 and reports 2 is hidden,
                    // and likes 10 and reports 5 is hidden.
                    if (mPaginationList.get(i).getReports() < 5) {
                        if (mPaginationList.get(i).getReports() <= delta) {
                            addAdapter(mPaginationList.get(i), mAdapter.getItemCount() - 1);
                        }
                    }
                }
                // mResults moves forward by the whole batch, including comments that the report
                // rule hid.
                mResults += diff;
            }
        } catch (NullPointerException | IndexOutOfBoundsException e) {

        }

    }

    /**
     * Asks the host to rebuild the comment fragment for the same poster.
     */
    private void selfey() {
        //reinflate
        mIEditor.reflateCommentFragment(poster);
    }


    /**
     * Searches the local mention users first with a case-insensitive contains match. It goes to
     * Firestore only when none of them matches.
     */
    private void searchForMatch() {
        if (textString.length() != 0) {
            // contains() rewrites the term when it holds a '.' or a space, before it is given to
            // the adapter and used to match.
            textString = contains(textString.toLowerCase());
            mentionListAdapter.setSearchText(textString);
            boolean favourite = false;
            for (User user : mMentionedList) {


                if (user.getUsername().toLowerCase().contains(textString)) {
                    favourite = true;
                    user.setFrom_id(0);
                    mStringsAttachedList.add(user.getUser_id());
                    mUserList.add(user);
                    mentionListAdapter.notifyDataSetChanged();
                }
            }

            if (!favourite) {
                searchFireMatch();
            }
        }
    }


    /**
     * Prefix query on usernames. The appended sentinel in endAt limits the range to usernames that
     * start with textString. The current user and already listed ids are skipped. A result is
     * added at once when it is a local mention user, and otherwise it must pass the follow checks.
     */
    private void searchFireMatch() {
        myUserRef.orderBy(mContext.getString(R.string.field_username))
                .startAt(textString)
                .endAt(textString + "\uf8ff").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (!task.getResult().isEmpty()) {
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    final User user = document.toObject(User.class);
                                    user.setUser_id(document.getId());
                                    user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    if (!user.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                        if (!mStringsAttachedList.contains(user.getUser_id())) {
                                            mUserList.clear();
                                            boolean favourite = false;
                                            if (mMentionedList.size() > 0) {
                                                for (User user2 : mMentionedList) {
                                                    if (user2.getUser_id().equals(document.getId())) {
                                                        favourite = true;
                                                        user.setFrom_id(0);
                                                        addAdpater(user);
                                                    }
                                                }
                                                if (!favourite) {
                                                    //if not found both,
                                                    followerSearch(user); // check if its in the current follower
                                                }
                                            } else {
                                                followerSearch(user); // check if its in the current follower

                                            }

                                        }
                                    }

                                }
                            }
                        }
                    }
                });

    }

    /**
     * Records the id before the row is added, so results that arrive later see it in
     * mStringsAttachedList.
     */
    private void addAdpater(User user) {
        mStringsAttachedList.add(user.getUser_id());
        mUserList.add(user);
        mentionListAdapter.notifyDataSetChanged();
    }



    /**
     * Looks up the user in the current user's following subcollection. It adds them only when that
     * entry has status true and is not blocked. When the entry does not exist, it checks followers
     * next. An entry that exists but fails the test gets no second check.
     */
    private void followerSearch(final User user) {
        myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following))
                .document(user.getUser_id())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    Follow follow = documentSnapshot.toObject(Follow.class);
                    //deal with follow object
                    if (follow.getStatus() && !follow.getBlocked()) {
                        if (!mStringsAttachedList.contains(user.getUser_id())) {
                            user.setFrom_id(0);
                            addAdpater(user);
                        }
                    }
                } else {
                    if (!mStringsAttachedList.contains(user.getUser_id())) {
                        followingSearch(user); // check if its in the current follower
                    }
                }
            }
        });

    }

    /**
     * Second check, against the current user's followers subcollection, with the same status and
     * blocked test. A user in neither list is never suggested.
     */
    private void followingSearch(final User user) {
        myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_followers))
                .document(user.getUser_id())
                .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    Follow follow = documentSnapshot.toObject(Follow.class);
                    //deal with follow object
                    if (follow.getStatus() && !follow.getBlocked()) {
                        if (!mStringsAttachedList.contains(user.getUser_id())) {
                            user.setFrom_id(0);
                            addAdpater(user);
                        }
                    }
                }
            }
        });

    }



    /**
     * The first '.' or space found decides the result. For "a.b c" the '.' comes first, so
     * replaceSpace is used. Text with neither is returned unchanged.
     */
    private String contains(String text){
        String st;
        for (char sg : text.toCharArray()) {
            if (sg == '.') {
                st =  (StringMunipulation.replaceSpace(text));
                return st;
            }
            if (sg == ' ') {
                st =  (StringMunipulation.condenseUsername(text, mContext));
                return st;
            }
        }
        return text;
    }

    private void initView() {
        mMic1 = view.findViewById(R.id.mic);
    }


    /**
     * Pressing back on the keyboard returns the composer to its horizontal layout.
     */
    @Override
    public void onImeBack() {
        //listener for when the user presses back on the keyboard
        // on the editText
        if (!mPressSend) {
            mPressSend = true;
            changeLayout(false);
        }
    }


    /**
     * The dialog title tells the two uses apart. A permission dialog requests permissions, and any
     * other title deletes mSeleComment's comment document, after which a transaction lowers the
     * post's counters.
     */
    @Override
    public void sendPositiveClicked(String s, String ma) {
        if (s.equals(mContext.getString(R.string.grant_permissions))) {
            RequestPermissions();
        } else {
            // The row is updated locally before the server delete has finished.
            mSeleComment.setHighlightCurrent(false);
            mAdapter.changeItem(mSeleComment, false);
            myUserRef.document(databaseID).collection(mContext.getString(R.string.posts)).document(postKey)
                    .collection(mContext.getString(R.string.field_comments)).document(mSeleComment.getComment_key()).delete()
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // Runs after the comment document is deleted. It decrements priority
                            // and comments on both the post under the owner and the top-level
                            // posts document keyed by postKey. All transaction.get calls come
                            // before any update, as Firestore transactions require.
                            FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                @Override
                                public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                                    final DocumentReference sfDocRef = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts)).document(postKey);
                                    final DocumentSnapshot snapshot = transaction.get(sfDocRef);
                                    final long newPopulation = snapshot.getLong(mContext.getString(R.string.priority));
                                    final long newComment = snapshot.getLong(mContext.getString(R.string.comments));
                                    final DocumentReference sfDocRef2 = myPostRef.document(postKey);
                                    final DocumentSnapshot snapshot2 = transaction.get(sfDocRef2);
                                    final long newPopulation2 = snapshot2.getLong(mContext.getString(R.string.priority));
                                    final long newComment2 = snapshot2.getLong(mContext.getString(R.string.comments));

                                    // runTransaction may call apply more than once, so these
                                    // preference writes can be repeated. They record edit mode, a
                                    // changed flag, the post key and the lowered comment count.
                                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.edit));
                                    editor.putBoolean(mContext.getString(R.string.changed), true);
                                    editor.putString(mContext.getString(R.string.key), postKey);
                                    editor.putLong(mContext.getString(R.string.comments), newComment - 1);
                                    editor.putString(mContext.getString(R.string.caption), "");
                                    editor.apply();
                                    editor.commit();

                                    transaction.update(sfDocRef, mContext.getString(R.string.priority), newPopulation - 1);
                                    transaction.update(sfDocRef, mContext.getString(R.string.comments), newComment - 1);
                                    transaction.update(sfDocRef2, mContext.getString(R.string.priority), newPopulation2 - 1);
                                    transaction.update(sfDocRef2, mContext.getString(R.string.comments), newComment2 - 1);
                                    return null;
                                }
                            });
                        }
                    });
            // The document reference was built before this line, so clearing the selection here
            // does not affect the pending delete.
            mSeleComment = null;
        }
    }

    /**
     * Called from the edit icon. It marks edit mode and shows the selected comment in the
     * composer.
     */
    private void canceledOkayDialog() {
        isLoading = true;
        setupEditMode();
    }

    /**
     * With isLoading set, the composer takes the comment's text before the separator and its
     * mentions, and the mic and pin are hidden. Otherwise the normal composer is restored,
     * cleared, and the selection dropped. Both branches need mSeleComment to be set.
     */
    private void setupEditMode() {
        if (isLoading) {
            sending(R.drawable.ic_checkmark);
            mMic1.setVisibility(View.GONE);
            mCheckPin.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            if (mSeleComment.getmData() != null) {
                mData = mSeleComment.getmData();
            }

            //set cursor to the end of the text
            text = mSeleComment.getComment(); //
            int separator;
            try {
                // Without a separator, the substring throws and the whole comment text is kept.
                separator = text.indexOf(mContext.getString(R.string.separator));

                text = text.substring(0, separator);
            }catch (StringIndexOutOfBoundsException e){

            }
            //now getting only the string representation of the comment without the already updated views
            new CustomSpannableString(null, text, mContext.getString(R.string.put_null), mContext, null, mComment, text.length(), mData, mContext.getString(R.string.put_null), "", null, null, null, null);
        } else {
            sending(R.drawable.ic_arrow);
            mMic1.setVisibility(View.VISIBLE);
            mCheckPin.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
            mComment.setText("");
            mSeleComment.setHighlightCurrent(false);
            mAdapter.changeItem(mSeleComment, true);
            mSeleComment = null;
        }
    }

    /**
     * The dialog's cancel button only clears the selection. The title is not used.
     */
    @Override
    public void onCanceledDialog(String title) {
        canceledDialog(title);
    }

    public void canceledDialog(String title) {
        clearSel();
    }

    /**
     * Removes the highlight, refreshes the row and drops the selection. It must not be called when
     * mSeleComment is null.
     */
    private void clearSel() {
        mSeleComment.setHighlightCurrent(false);
        mAdapter.changeItem(mSeleComment, true);
        mSeleComment = null;
    }

    public void onAnimationClicks() {
        IconAnimation iconAnimation = new IconAnimation(mMic1);
        iconAnimation.animatIcon(mContext);
    }

    /**
     * Receives a comment whose highlight the adapter has already toggled. Any earlier selection is
     * cleared first. Still highlighted selects it, showing all icons for the user's own comment or
     * only the reply icon otherwise. Not highlighted leaves nothing selected.
     */
    public void onSelectDialogClicks(Comments comment) {
        if (mSeleComment != null) {
            mSeleComment.setHighlightCurrent(false);
            mAdapter.changeItem(mSeleComment, true);
            mSeleComment = null;
            toggleEditMode(false);
        }
        mSeleComment = comment;
        if (mSeleComment.getHighlightCurrent()) {
            if (mSeleComment.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                toggleEditMode(true);
            } else {
                savePost.setVisibility(View.VISIBLE);
            }

        } else {
            mSeleComment = null;
        }

    }

    public void onScrollTo(int position) {
        mListView.scrollToPosition(position);
    }


    /**
     * Shows "try again" with a redo icon and sets uploading, which lets one tap on the label
     * retry.
     */
    @Override
    public void onLoadingFailed() {
        uploading = true;
        mProgress.setVisibility(View.GONE);
        loading.setText(mContext.getString(R.string.try_again));
        //add redo icon to this

        loading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_redo, 0, 0, 0);
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingProgress(double progress) {
        loading.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.VISIBLE);
        // The fraction is cut off, not rounded. For example, 42.7 shows as "42" followed by the
        // percent string.
        loading.setText((int) progress + mContext.getString(R.string.percent));
    }

    @Override
    public void onLoadingDone(String type, boolean upload_as) {
        loadingGone();
    }

    /**
     * Back is handled one step per press, in this order: stop a recording, leave edit mode, drop
     * the selection, close the emoji grid, and finally remove the fragment.
     */
    public void backer() {
        if (mediaRecorder != null) {
            stopRecording();
            Toast.makeText(mContext, mContext.getString(R.string.rec_stopped), Toast.LENGTH_SHORT).show();
        } else {
            if (isLoading) {
                isLoading = false;
                gridView.setVisibility(View.GONE);
                setupEditMode();
            } else if (mSeleComment != null) {
                clearSel();
                toggleEditMode(false);
            } else if (gridView.getVisibility() == View.VISIBLE) {
                toggleGridVisibility();
            } else {
                mIEditor.removeCommentFragment(poster.getPost_id());
            }
        }
    }




    /**
     * Sets the send button icon and plays its animation.
     */
    private void sending(int send) {
        mCheckMark.setImageResource(send);
        IconAnimation iconAnimation = new IconAnimation(mCheckMark);
        iconAnimation.animatIcon(mContext);
    }


    private void setupImageGrid() {
        final int gridWidth = getResources().getDisplayMetrics().widthPixels;
        // Columns are a seventh of the screen width. For example, a screen 1080 pixels wide gives
        // 154-pixel columns.
        int imageWidth = gridWidth / 7;
        gridView.setColumnWidth(imageWidth);
        gridView.setAlpha((float) 0.9);

        ArrayList<Integer> imgURLs = new ArrayList<>(Arrays.asList(mImageIds));
        ArrayList<String> keys = new ArrayList<>();
        // Every image gets the same drawable key, one per entry in mImageIds.
        for (Integer ignored : mImageIds) {
            keys.add(mContext.getString(R.string.drawable));
        }

        GridImageAdapter adapter = new GridImageAdapter(mContext, R.layout.layout_sticker_list_item, imgURLs, keys, "");
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String key = mContext.getString(R.string.smiley_holder) + position + mContext.getString(R.string.full_colon) + " ";

                // A selection of -1, meaning no cursor, is clamped to 0, so the key is inserted at
                // the start.
                int startPos = Math.max(mComment.getSelectionStart(),0); //set the starting position at the position of the cursor
                int endPos = Math.max(mComment.getSelectionEnd(), 0); //set the ending position at the end of the selection

                mComment.getText().replace(Math.min(startPos, endPos), Math.max(startPos, endPos)
                        , key, 0, key.length());

                //get the length to text already in the edittext:
                String newText = mComment.getText().toString();
                // For example, a cursor at 5 and a key 8 characters long gives a new cursor
                // position of 13.
                int nextPos = startPos + key.length();
                //pass the data to the rich text view
                new CustomSpannableString(null, newText, mContext.getString(R.string.put_null), mContext, null,
                        mComment, nextPos, mData, mContext.getString(R.string.put_null), "", null,
                        null, null, null);


            }
        });

    }

    /**
     * Loads one page of up to 10 comments, newest first, after mLastQueriedDocument. When that
     * anchor is null, the list is cleared and the first page loads. Each call adds a new snapshot
     * listener.
     */
    private void fetchMoreMessages() {
        CollectionReference thisRef = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                .document(postKey).collection(mContext.getString(R.string.field_comments));
        mGridCounter3 = 0;
        mPressPlay = false;
        iteratorComment.clear();
        Query query;
        // Later pages continue after the oldest comment already loaded.
        if (mLastQueriedDocument != null) {
            query = thisRef.orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument).limit(10); //retrieve from the previous comment...
        } else {
            //regular reading of data
            mItemList.clear();
            query = thisRef.orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING).limit(10);
        }

        query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable final QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                // On a listener error the event is ignored and the spinners are left as they are.
                if (e != null) {
                    return;
                }

                if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {

                        DocumentSnapshot document = doc.getDocument();
                        final Comments comment = document.toObject(Comments.class);
                        comment.setComment_key(document.getId());
                        comment.setPost_key(postKey);
                        comment.setHighlightCurrent(false);

                        SimpleDateFormat sfd = new SimpleDateFormat(mContext.getString(R.string.date_format));
                        try {

                            String dateString = sfd.format(comment.getDate_created());

                            comment.setLong_time(dateString);
                        } catch (NullPointerException e1) {
                            // A comment without a creation date lands here. From then on
                            // mPressPlay stays true until the next fetchMoreMessages call, so this
                            // listener ignores later ADDED changes. When it is
                            // the only document, the fragment is reinflated.
                            mGridCounter3 = queryDocumentSnapshots.size() - 1;
                            mPressPlay = true;
                            mAfterQueriedDocument = doc.getDocument();
                            // On a first page, the list is cleared and the progress views are
                            // shown.
                            if (mLastQueriedDocument == null) {
                                mItemList.clear();
                                loadingProgress();
                            }
                            // When the only document is one without a date, the fragment is
                            // rebuilt.
                            if (queryDocumentSnapshots.size() == 1) {
                                selfey();
                            }
                        }

                        switch (doc.getType()) {
                            case ADDED:
                                // The batch starts only after every document in the snapshot has
                                // been counted. For a snapshot of 10, the tenth ADDED change sorts
                                // and inserts all ten.
                                if (!mPressPlay) {
                                    mGridCounter3++;
                                    iteratorComment.add(comment);
                                    if (mGridCounter3 == queryDocumentSnapshots.size()) {
                                        loadingGone();

                                        // Sorting puts the oldest first, even though the query is
                                        // newest first. A missing date throws, and the buffer
                                        // keeps the order it arrived in.
                                        try {
                                            // Sort by creation date
                                            Collections.sort(iteratorComment, new Comparator<Comments>() {
                                                @Override
                                                public int compare(Comments comment, Comments t1) {

                                                    return comment.getDate_created().compareTo(t1.getDate_created());

                                                }
                                            });
                                        } catch (NullPointerException e2) {

                                        }


                                        // Visible comments go to positions 0, 1, 2 and so on,
                                        // above anything already in the list. The scroll happens
                                        // only when every comment passed the filter. For example,
                                        // 10 documents with 2 hidden end at index 7, not 9, so
                                        // there is no scroll.
                                        int sizer2 = -1;

                                        for (int i = 0; i < iteratorComment.size(); i++) {

                                            long delta = iteratorComment.get(i).getLikes();

                                            if (iteratorComment.get(i).getReports() < 5) {
                                                if (iteratorComment.get(i).getReports() <= delta) {
                                                    sizer2++;
                                                    addAdapter(iteratorComment.get(i), sizer2);
                                                    if (sizer2 == queryDocumentSnapshots.size() - 1) {
                                                        mListView.scrollToPosition(sizer2);
                                                    }
                                                }
                                            }
                                        }

                                        // After the first page, the newest document becomes the
                                        // live anchor and the live listener starts.
                                        if (mLastQueriedDocument == null) {
                                            mAfterQueriedDocument = queryDocumentSnapshots.getDocuments().get(0);
                                            fetchComments();

                                        }


                                        noComments = false;
                                        iteratorComment.clear();
                                        // The page size becomes the refresh gate checked in
                                        // onRefresh.
                                        commentCount = queryDocumentSnapshots.size();
                                        // In descending order the last document is the oldest, so
                                        // the next page starts after it.
                                        mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);

                                    }

                                }
                                break;
                            case MODIFIED:
                                comment.setHighlightCurrent(false);
                                // Modified comments are redrawn unhighlighted. Removed ones go
                                // through changeItem with false.
                                mAdapter.changeItem(comment, true);

                                break;
                            case REMOVED:
                                mAdapter.changeItem(comment, false);
                                break;
                            default:
                                break;
                        }
                    }


                } else {

                    // An empty first page gets a placeholder row built from the poster plus a tip
                    // row. noComments stops them being added twice.
                    if (mLastQueriedDocument == null) {
                        if (!noComments) {
                            Comments commentedPost = new Comments();
                            commentedPost.setLikes(poster.getLikes());
                            commentedPost.setPost_key(poster.getPost_id());
                            commentedPost.setLong_time(poster.getLong_time());
                            commentedPost.setComment_key("");
                            commentedPost.setUser_id(poster.getUser_id());
                            commentedPost.setTalkey_path(poster.getTalkey_path());
                            commentedPost.setTalkey_created(poster.getPathey());
                            commentedPost.setTags(poster.getTags());
                            commentedPost.setReplied("");
                            commentedPost.setReplies(false);
                            commentedPost.setPlayed(poster.getPlayed());
                            commentedPost.setPlays(poster.getPlays());
                            commentedPost.setOther_path(poster.getOther_path());
                            commentedPost.setMentioned(poster.getMentioned());
                            commentedPost.setImage_path(poster.getImage_path());
                            commentedPost.setComment(poster.getCaption());
                            commentedPost.setHighlightCurrent(false);
                            commentedPost.setDuration(poster.getDuration());
                            commentedPost.setReports(poster.getReports());
                            // The counter goes up once for each of the two rows added.
                            mGridCounter3++;
                            mAdapter.addItem(0, new FirstItem(mContext.getString(R.string.post), 0, commentedPost, poster));
                            mGridCounter3++;
                            mAdapter.addItem(1, new TipItem(poster.getPost_id(), mContext.getString(R.string.tip_tap)));
                            loading.setText(mContext.getString(R.string.first_comment));
                            noComments = true;
                        }
                    }

                }
                // Runs for every non-error event, including an empty one, so a pull-to-refresh
                // always ends here.
                mProgress.setVisibility(View.GONE);
                refreshLayout.setRefreshing(false);
            }
        });

    }


    /**
     * Picks the row type from the comment: an image reply becomes GreedItem, an image becomes
     * GridItem, a text reply becomes ReplyItem, and plain text becomes HeaderItem. The author's id
     * is then collected into mUsersAttachedList unless it is the post owner, the current user, or
     * already listed.
     */
    private void addAdapter(Comments comment, int sizer) {
        comment.setHighlightCurrent(false);
        if (!comment.getImage_path().equals("")) {
            if (!comment.getReplied().equals("")) {
                mAdapter.addItem(sizer, new GreedItem(databaseID, sizer, comment, null));
            } else {
                mAdapter.addItem(sizer, new GridItem(databaseID, sizer, comment, null));
            }
        } else {
            if (!comment.getReplied().equals("")) {
                mAdapter.addItem(sizer, new ReplyItem(databaseID, sizer, comment));
            } else {
                mAdapter.addItem(sizer, new HeaderItem(databaseID, sizer, comment));
            }
        }
        if (!comment.getUser_id().equals(databaseID)) {
            if (!mUsersAttachedList.toString().contains(comment.getUser_id())) {
                if (!comment.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                    mUsersAttachedList.append(comment.getUser_id()).append(mContext.getString(R.string.coma));
                }
            }
        }
    }


    /**
     * Rows swipe only to the left and cannot be dragged. A swipe opens a reply instead of removing
     * the row.
     */
    ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The tip row and the first post row cannot be swiped.
            if (viewHolder instanceof CommentListAdapter.TipViewHolder) {
                return 0;
            } else if (viewHolder instanceof CommentListAdapter.GridFirstViewHolder) {
                return 0;
            }
            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        // While swiping, the row moves only a fifth of the finger's distance. A white strip and an
        // undo icon are drawn in the gap. For example, dX = -300 moves the row -60, the strip is
        // 60 pixels wide, and the icon runs from about 43 to 15 pixels left of the right edge.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

            try {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    // The icon is inset by a fifth of the row height at top and bottom. For a
                    // 100-pixel row, that is 20 pixels each side.
                    float width = height / 5;

                    viewHolder.itemView.setTranslationX(dX / 5);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(ContextCompat.getColor(mContext, R.color.white));
                    RectF background = new RectF((float) itemView.getRight() + (dX / 5), (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(background, paint);
                    Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_undo_small);
                    RectF icon_dest = new RectF((float) itemView.getRight() + dX / 7, (float) itemView.getTop() + width, (float) itemView.getRight() + dX / 20, (float) itemView.getBottom() - width);
                    c.drawBitmap(icon, null, icon_dest, paint);
                } else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Finds the swiped row's comment by item type: 0 is HeaderItem, 5 is ReplyItem, 2 is
        // GreedItem, and 1 is GridItem unless it is the post row. Notifying the change puts the
        // row back, and a comment that was found opens the reply bar.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            int position = viewHolder.getAdapterPosition();
            List<Item> mRecyclerViewItems = mAdapter.getItems();
            mSeleComment = null;
            if (mRecyclerViewItems.get(position).getItemType() == 0) {
                HeaderItem headerItem = (HeaderItem) mItemList.get(position);
                mSeleComment = headerItem.getmComments();
            } else if (mRecyclerViewItems.get(position).getItemType() == 5) {
                ReplyItem replyItem = (ReplyItem) mItemList.get(position);
                mSeleComment = replyItem.getmComments();
            } else if (mRecyclerViewItems.get(position).getItemType() == 2) {
                GreedItem gridItem = (GreedItem) mItemList.get(position);
                mSeleComment = gridItem.getmComments();
            } else if (mRecyclerViewItems.get(position).getItemType() == 1) {
                if (!mItemList.get(position).getItemTitle().equals(mContext.getString(R.string.post))) {
                    GridItem gridItem = (GridItem) mItemList.get(position);
                    mSeleComment = gridItem.getmComments();
                }
            }
            mAdapter.notifyItemChanged(position);
            if (mSeleComment != null) {
                setReply();
            }
        }
    };


    /**
     * Asks for storage write, audio record and storage read together, under
     * Constants.RequestPermissionsCode.
     */
    private void RequestPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]
                {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.RequestPermissionsCode);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case Constants.RequestPermissionsCode:

                if (grantResults.length > 0) {

                    // The indices follow the order of the request: 0 is storage write, 1 is audio
                    // record and 2 is storage read.
                    boolean StoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean RecordPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean ReadPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    if (StoragePermission && RecordPermission && ReadPermission) {

                        Toast.makeText(mContext, mContext.getString(R.string.permitted), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.not_permitted), Toast.LENGTH_SHORT).show();
                    }
                }

                break;
        }
    }


    /**
     * Requires four permissions. Below JELLY_BEAN the read check is skipped, and result3 keeps 0,
     * which equals PERMISSION_GRANTED.
     */
    private boolean CheckPermissions() {
        int result = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result1 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.RECORD_AUDIO);
        int result2 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int result3 = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            result3 = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Rebuilds the list from the SQLite cache after recreation. The first cached comment's
     * document becomes the anchor for loading older pages. The last one's becomes the live anchor
     * and starts fetchComments. An empty cache falls back to fetchMoreMessages. Scroll position,
     * selection, reply and edit mode are then restored.
     */
    private void fromDB(Bundle savedInstanceState) {
        loading.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        final ArrayList<Comments> commentList = dbHelper.getCommentList(mContext);
        if (commentList.size() > 0) {
            for (int i = 0; i < commentList.size(); i++) {
                addAdapter(commentList.get(i), i);
                if (i == 0) {
                    //get snapshot so fetchMore is ready to trigger
                    myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                            .document(postKey).collection(mContext.getString(R.string.field_comments))
                            .document(commentList.get(i).getComment_key())
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            mLastQueriedDocument = documentSnapshot;
                        }
                    });
                }
                if (i == commentList.size() - 1) {
                    // Live inserts that arrive later go after the cached rows.
                    mGridCounter3 = mAdapter.getItemCount();
                    //start loading firebase docs
                    myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                            .document(postKey).collection(mContext.getString(R.string.field_comments))
                            .document(commentList.get(i).getComment_key())
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            mAfterQueriedDocument = documentSnapshot;
                            fetchComments();
                        }
                    });
                }
            }
        } else {
            fetchMoreMessages();
        }

        if (savedInstanceState != null) {

            // The "_id" key matches the one used in onSaveInstanceState.
            Parcelable parcelable = savedInstanceState.getParcelable("_id");
            mListView.getLayoutManager().onRestoreInstanceState(parcelable);
            isLoading = mSavedInsta.getBoolean(mContext.getString(R.string.is_loading));

            mSeleComment = mSavedInsta.getParcelable(mContext.getString(R.string.sel_comment));
            isReply = mSavedInsta.getBoolean(mContext.getString(R.string.is_reply));
            // The restored selection is highlighted again. If a reply was open, the reply bar is
            // rebuilt.
            if (mSeleComment != null) {
                mSeleComment.setHighlightCurrent(true);
                mAdapter.changeItem(mSeleComment, true);
                if (isReply) {
                    setReply();
                }
            }

            if (isLoading) {
                setupEditMode();
            }
        } else {
            int sizer = mAdapter.getItemCount() - 1;
            mListView.scrollToPosition(sizer);
        }

    }

    /**
     * Public entry for an image comment. It shows progress, keeps the bitmap for a retry and
     * starts the upload.
     */
    public void uploadPost(Bitmap image) {

        loadingProgress();
        sending(R.drawable.ic_send_black_24dp);
        bitmap = image;
        mFirebaseMethods.uploadNewPhoto(bitmap, null, null, 0);
    }




    /**
     * Listens for comments after mAfterQueriedDocument, oldest first. It is called from onResume,
     * after the first page, from fromDB and after the opening comment loads. An
     * IllegalArgumentException or NullPointerException while building the query ends the call with
     * no listener added.
     */
    private void fetchComments() {
        try {
            Query query = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts)).document(postKey)
                    .collection(mContext.getString(R.string.field_comments))
                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.ASCENDING)
                    .startAfter(mAfterQueriedDocument);
            // The old listener is removed only once the new query is built, since startAfter can throw.
            if (mCommentsRegistration != null) {
                // Only the previous listener from this method is removed. Listeners from
                // fetchMoreMessages are not tracked here.
                mCommentsRegistration.remove();
            }
            mCommentsRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable final QuerySnapshot queryDocumentSnapshots, @Nullable final FirebaseFirestoreException e) {
                            if (e != null) {
                                return;
                            }
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                    DocumentSnapshot document = doc.getDocument();
                                    final Comments comment = document.toObject(Comments.class);
                                    comment.setComment_key(document.getId());
                                    comment.setPost_key(postKey);
                                    // The anchor moves to every changed document, so the next
                                    // registration starts after the newest one seen.
                                    mAfterQueriedDocument = doc.getDocument();

                                    SimpleDateFormat sfd = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                    try {
                                        String dateString = sfd.format(comment.getDate_created());


                                        comment.setLong_time(dateString);
                                        isLoadingKey = false;
                                    } catch (NullPointerException e1) {
                                        isLoadingKey = true;
                                    }
                                    switch (doc.getType()) {
                                        case ADDED:
                                            // A comment without a date takes this path. It goes to
                                            // the end of the list, or to the end of
                                            // mPaginationList while older held comments are still
                                            // unshown. The same key is never added twice in a row.
                                            // The user's own comment also scrolls into view and
                                            // resets the send icon.
                                            if (isLoadingKey) {
                                                mGridCounter3 = mAdapter.getItemCount();
                                                comment.setLikeCurrent(false);
                                                comment.setLikexCurrent(false);

                                                if (!comment.getComment_key().equals(lastKeyName)) {

                                                    lastKeyName = comment.getComment_key();
                                                    if (mPaginationList.size() > mResults && mPaginationList.size() > 0) {
                                                        mPaginationList.add(comment);
                                                    } else {
                                                        addAdapter(comment, mGridCounter3);
                                                    }
                                                    if (comment.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                        mListView.scrollToPosition(mGridCounter3);
                                                        sending(R.drawable.ic_arrow);
                                                    }
                                                }

                                            } else {
                                                // A comment with a date is buffered until the whole
                                                // snapshot has been counted, then sorted oldest
                                                // first and split into the first nine and the rest.
                                                mGridCounter3++;
                                                iteratorComment.add(comment);
                                                if (mGridCounter3 == queryDocumentSnapshots.size()) {
                                                    loadingGone();

                                                    try {
                                                        // Sort by creation date
                                                        Collections.sort(iteratorComment, new Comparator<Comments>() {
                                                            @Override
                                                            public int compare(Comments comment, Comments t1) {

                                                                return comment.getDate_created().compareTo(t1.getDate_created());

                                                            }
                                                        });
                                                    } catch (NullPointerException e6) {

                                                    }
                                                    //show the first nine, keep the rest for pagination
                                                    for (int i = 0; i < iteratorComment.size(); i++) {

                                                        long delta = iteratorComment.get(i).getLikes();

                                                        // For example, with 15 comments, indices 0 to 8 go
                                                        // through the report filter and are shown, and 9 to
                                                        // 14 are held for displayMore.
                                                        if (i < 9) {
                                                            if (iteratorComment.get(i).getReports() < 5) {
                                                                if (iteratorComment.get(i).getReports() <= delta) {
                                                                    int sizer2 = mAdapter.getItemCount() - 1;
                                                                    addAdapter(iteratorComment.get(i), sizer2);
                                                                }
                                                            }
                                                        } else {
                                                            mPaginationList.add(iteratorComment.get(i));
                                                        }
                                                    }

                                                    // 9.9 is above the refresh gate of 8, so
                                                    // pull-to-refresh can now load older pages.
                                                    commentCount = 9.9;

                                                    noComments = false;
                                                    iteratorComment.clear();

                                                    // A first batch of fewer than 6, such as 4, also
                                                    // loads a page of older comments.
                                                    if (queryDocumentSnapshots.size() < 6) {
                                                        //forcibly load more messages
                                                        fetchMoreMessages();
                                                    }
                                                }

                                            }
                                            break;
                                        case MODIFIED:
                                            comment.setHighlightCurrent(false);
                                            try {
                                                String dateString = sfd.format(comment.getDate_created());
                                                comment.setLong_time(dateString);
                                            } catch (NullPointerException e4) {

                                                // A modified comment without a date gets a fixed
                                                // fallback time string so the adapter still has a
                                                // value.
                                                comment.setLong_time(String.valueOf(333));

                                            }

                                            mAdapter.changeItem(comment, true);

                                            break;
                                        case REMOVED:
                                            mAdapter.changeItem(comment, false);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                            } else {
                                // When the fragment was opened at a comment and nothing newer
                                // exists, this runs only while commentCount is exactly 0.9.
                                // Setting it to 9.9 makes it run once.
                                if (poster != null && poster.getComment_key() != null) {
                                    if (commentCount == 0.9) {
                                        commentCount = 9.9;
                                        fetchMoreMessages();
                                    }
                                }

                            }
                        }
                    });
        } catch (IllegalArgumentException | NullPointerException ignored) {


        }
    }






    /**
     * Starts a single-tap recording after the permission check, or shows the permission dialog. If
     * prepare or start fails, the recorder is released and nulled and the state flags stay idle.
     */
    private void talkeyRec() {
        if (!setRec) {
            if (!CheckPermissions()) {
                showPermissionDailog();
            } else {
                MediaRecorderReady();
                try {
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                    mediaRecorder.release();
                    mediaRecorder = null;
                    return;
                }
                mMic1.setImageResource(R.drawable.ic_mic_black_24dp);
                setRec = true;
                setRecStop = false;
                setTalkeyUpload = false;

            }
        }

    }

    /**
     * Starts a double-tap recording without checking permissions. When a recording is already
     * running, it only shows the playing message.
     */
    private void karaokeyRec() {
        if (!setRec) {
            MediaRecorderReady();
            try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            } catch (IOException | IllegalStateException e) {
                e.printStackTrace();
                mediaRecorder.release();
                mediaRecorder = null;
                return;
            }
            mMic1.setImageResource(R.drawable.ic_mic_black_24dp);
            setRec = true;
            setRecStop = false;
            setTalkeyUpload = true;
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.playing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns mic gestures into recording actions. A confirmed single tap starts or stops a
     * single-tap recording, and a double tap starts a double-tap recording.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes the touch listener return true. The later events of
            // the gesture then reach the detector, which confirmed taps and double taps need.
            return true;
        }

        /**
         * Fires only after the double-tap timeout has passed, so a double tap never triggers it. A
         * running recording is stopped, stored as a draft and uploaded. Otherwise a short
         * vibration plays and a new recording starts.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ValidateField();
            if (!setRecStop) {
                loadingProgress();
                stopRecording();
                mAdapter.changeTip(mContext.getString(R.string.uploading));
                sending(R.drawable.ic_send_black_24dp);
                mMic1.setVisibility(View.INVISIBLE);
                mGridCounter3 = 0;
                // The draft keys match those used by ValidateComment, with empty text and image
                // values and this recording's type.
                SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                editor.putString(mContext.getString(R.string.comment), text);
                editor.putString(mContext.getString(R.string.mentioned_you), mentioned);
                editor.putString(mContext.getString(R.string.poster_id), postKey);
                editor.putString(mContext.getString(R.string.field_user_id), databaseID);
                editor.putString(mContext.getString(R.string.talkey_type), "");
                editor.putString(mContext.getString(R.string.pic_url), "");
                editor.putString(mContext.getString(R.string.user), mUsersAttachedList.toString());
                if (isReply) {
                    editor.putString(mContext.getString(R.string.reply), mSeleComment.getComment_key());
                    editor.putString(mContext.getString(R.string.reply_id), mSeleComment.getUser_id());
                    cancelReply();
                } else {
                    editor.putString(mContext.getString(R.string.reply), "");
                    editor.putString(mContext.getString(R.string.reply_id), "");
                }
                // A single-tap recording stores the talkey image value and a random position from
                // 0 to 3. A double-tap recording stores walkey and position 0.
                if (!setTalkeyUpload) {
                    editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.talkey));
                    int randomNum = (int) ((Math.random() * 4));
                    editor.putString(mContext.getString(R.string.position), String.valueOf(randomNum));
                } else {

                    editor.putString(mContext.getString(R.string.position), String.valueOf(0));
                    editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));

                }
                editor.apply();
                editor.commit();
                mFirebaseMethods.uploadNewTalkeyPod(false);
                mAdapter.changeTip(mContext.getString(R.string.tip_tap));
            } else {
                if (setPermissions) {
                    showPermissionDailog();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else{
                        vibe.vibrate(100);
                    }
                    // The recording starts 130 ms after the tap, which is after the 100 ms
                    // vibration has ended.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            talkeyRec();
                        }
                    }, 130);
                    mAdapter.changeTip(mContext.getString(R.string.talkey_upload_tip));
                    setTalkeyUpload = false;
                }

            }
            return true;
        }

        /**
         * Starts a double-tap recording after a vibration. It is stopped by the next confirmed
         * single tap, because setRecStop is then false.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {


            if (setPermissions) {
                showPermissionDailog();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibe.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else{
                    vibe.vibrate(100);
                }
                final android.os.Handler handler = new android.os.Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        karaokeyRec();
                    }
                }, 130);
                setTalkeyUpload = true;
                mAdapter.changeTip(mContext.getString(R.string.talkey_upload_tip));
            }
            return true;
        }
    }


    /**
     * Hides the keyboard and, if the composer is vertical, turns it back to horizontal.
     */
    private void hideKeyBoard() {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (!mPressSend) {
                mPressSend = true;
                changeLayout(false);
            }
        }
    }



    /**
     * Gets the post key and owner from poster, or from the post preferences when poster is null.
     * On a fresh start it loads either the first page or the comment the fragment was opened at.
     * With saved state it restores from SQLite instead.
     */
    private void findID(Bundle bundle) {
        if (poster != null) {
            postKey = poster.getPost_id();
            databaseID = poster.getUser_id();
        } else {
            SharedPreferences sharedPreferences2 = mContext.getSharedPreferences(mContext.getString(R.string.post), Context.MODE_PRIVATE);
            postKey = sharedPreferences2.getString(mContext.getString(R.string.post), "");
            databaseID = sharedPreferences2.getString(mContext.getString(R.string.field_user_id), "");
        }
        if (bundle == null) {
            final String snapKey = poster == null ? null : poster.getComment_key();
            if (snapKey == null) {
                fetchMoreMessages();
            } else {
                myUserRef.document(databaseID).collection(mContext.getString(R.string.posts)).document(postKey)
                        .collection(mContext.getString(R.string.field_comments)).document(snapKey).
                        get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        final Comments comment = documentSnapshot.toObject(Comments.class);
                        comment.setComment_key(documentSnapshot.getId());
                        comment.setPost_key(postKey);

                        SimpleDateFormat sfd = new SimpleDateFormat(mContext.getString(R.string.date_format));
                        try {
                            String dateString = sfd.format(comment.getDate_created());

                            comment.setLong_time(dateString);
                        } catch (NullPointerException e) {
                        }
                        // The opened comment is both the start point for older paging and the live
                        // anchor.
                        mAfterQueriedDocument = documentSnapshot;
                        mLastQueriedDocument = mAfterQueriedDocument;
                        final CollectionReference myLikeRef = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                                .document(postKey).collection(mContext.getString(R.string.field_comments)).document(documentSnapshot.getId())
                                .collection(mContext.getString(R.string.single_likes));

                        final CollectionReference myLikeRef2 = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                                .document(postKey).collection(mContext.getString(R.string.field_comments)).document(documentSnapshot.getId())
                                .collection(mContext.getString(R.string.double_likes));


                        // Checks the current user's entries in the single likes and double likes
                        // subcollections in turn. The comment is added at the top only after both
                        // checks succeed, and then the live listener starts.
                        myLikeRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        comment.setLikeCurrent(documentSnapshot.exists());

                                        myLikeRef2.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                    @Override
                                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                        comment.setLikexCurrent(documentSnapshot.exists());

                                                        loadingGone();
                                                        addAdapter(comment, 0);
                                                        noComments = false;
                                                        fetchComments();

                                                    }
                                                });
                                    }
                                });
                    }
                });

            }

        } else {

            fromDB(bundle);
        }
    }

    /**
     * Sends or saves the composer text. Empty text shows an error. Otherwise each mention's
     * display form goes back to its temp key, and a mention string is built from user id,
     * separator and number, joined by coma. In edit mode the existing comment is updated;
     * otherwise a draft is stored and a new comment is added.
     */
    private void ValidateComment() {

        text = mComment.getText().toString(); //save the comment from the user
        if (TextUtils.isEmpty(text)) {
            mComment.setError(mContext.getString(R.string.write_comment));
            mComment.requestFocus();
        } else {

            //check the corresponding @name mentions

            StringBuilder atValid;
            atValid = new StringBuilder();
            String lastName = "";

            Pattern smileyPattern = Pattern.compile(":map_(\\d\\d?)");
            Matcher matchz = smileyPattern.matcher(text);
            // This pattern has no trailing colon, so it matches the number part of each :map_N:
            // key.
            while (matchz.find()) {

                lastName = mContext.getString(R.string.temp_) + matchz.group(1) + mContext.getString(R.string.full_colon);
                try {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getPosition() == Integer.parseInt(matchz.group(1))) {

                            String name = mContext.getString(R.string.at_sign) + mData.get(i).getUsername() + mContext.getString(R.string.map_) + matchz.group(1) + mContext.getString(R.string.full_colon) + " ";

                            atValid.append(mData.get(i).getUser_id());
                            atValid.append(mContext.getString(R.string.separator));
                            atValid.append(matchz.group(1));
                            atValid.append(mContext.getString(R.string.coma));
                            //replace the key in the context
                            text = text.replace(name, lastName);

                        }

                    }

                } catch (NullPointerException ignored) {

                }

            }


            String mentionedy;
            // The final coma is cut off. For example, two mentions give id, separator, 0, coma,
            // id, separator, 1, with no coma at the end.
            if (atValid.toString().length() > 0) {
                mentionedy = atValid.toString().substring(0, atValid.toString().length() - 1);
            } else {
                mentionedy = "";
            }
            mGridCounter3 = 0;
            if (isLoading) {
                final DocumentReference comRef = myUserRef.document(databaseID).collection(mContext.getString(R.string.posts))
                        .document(postKey).collection(mContext.getString(R.string.field_comments)).document(mSeleComment.getComment_key());

                // An empty mention string splits to a single empty entry, not an empty array.
                String[] counted = mentionedy.split("\\s*,\\s*"); //get the array formatted for how many mentions there are
                //get the string from the separator on:


                int sep = mSeleComment.getComment().lastIndexOf(getString(R.string.separator));
                // The part from the last separator onward is kept unchanged. For example, a
                // comment of "hi", separator, "xyz" edited to "hello" is saved as "hello",
                // separator, "xyz".
                String hidden = sep >= 0 ? mSeleComment.getComment().substring(sep) : "";
                mSeleComment.setComment(text + hidden);
                mSeleComment.setMentioned(Arrays.asList(counted));

                // Cleared before setupEditMode so that method takes the branch that leaves edit
                // mode.
                isLoading = false;
                comRef.update(mContext.getString(R.string.comment), text + hidden,
                        mContext.getString(R.string.mentioned), Arrays.asList(counted));
                setupEditMode();
            } else {
                // The draft is stored before FirebaseMethods.addingNewComment is called.
                SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment),
                        Context.MODE_PRIVATE).edit();
                editor.putString(mContext.getString(R.string.comment), text);
                editor.putString(mContext.getString(R.string.mentioned_you), mentionedy);
                editor.putString(mContext.getString(R.string.poster_id), postKey);
                editor.putString(mContext.getString(R.string.field_user_id), databaseID);
                editor.putString(mContext.getString(R.string.position), "");
                editor.putString(mContext.getString(R.string.talkey_type), "");
                editor.putString(mContext.getString(R.string.img_url), "");
                editor.putString(mContext.getString(R.string.user), mUsersAttachedList.toString());
                if (isReply) {
                    editor.putString(mContext.getString(R.string.reply), mSeleComment.getComment_key());
                    editor.putString(mContext.getString(R.string.reply_id), mSeleComment.getUser_id());
                    cancelReply();
                } else {
                    editor.putString(mContext.getString(R.string.reply), "");
                    editor.putString(mContext.getString(R.string.reply_id), "");
                }
                editor.putString(mContext.getString(R.string.talkey_url), "");
                editor.putString(mContext.getString(R.string.pic_url), "");
                editor.apply();
                editor.commit();
                sending(R.drawable.ic_send_black_24dp);
                mFirebaseMethods.addingNewComment();
            }


            //end
            mComment.setText("");
            // The mention list is emptied together with the text, so the keys and the users stay
            // in step.
            mData.clear();
            atPos = -1;
            hideKeyBoard();
            gridView.setVisibility(View.GONE);
            mListMentionView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Same mention conversion as ValidateComment, but it only updates text and mentioned, for the
     * voice and pin paths. Empty text leaves mentioned as it was.
     */
    private void ValidateField() {

        text = mComment.getText().toString(); //save the comment from the user
        if (TextUtils.isEmpty(text)) {

            text = "";
        }


        if (!text.equals("")) {
            //check the corresponding @name mentions

            StringBuilder atValid;
            atValid = new StringBuilder();
            String lastName;

            Pattern smileyPattern = Pattern.compile(":map_(\\d\\d?)");
            Matcher matchz = smileyPattern.matcher(text);
            while (matchz.find()) {

                lastName = mContext.getString(R.string.temp_) + matchz.group(1) + mContext.getString(R.string.full_colon);
                try {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getPosition() == Integer.parseInt(matchz.group(1))) {

                            String name = mContext.getString(R.string.at_sign) + mData.get(i).getUsername() + mContext.getString(R.string.map_) + matchz.group(1) + mContext.getString(R.string.full_colon) + " ";

                            atValid.append(mData.get(i).getUser_id());
                            atValid.append(mContext.getString(R.string.separator));
                            atValid.append(matchz.group(1));
                            atValid.append(mContext.getString(R.string.coma));
                            //replace the key in the context
                            text = text.replace(name, lastName);

                        }

                    }

                } catch (NullPointerException ignored) {

                }

            }

            if (atValid.toString().length() > 0) {
                mentioned = atValid.toString().substring(0, atValid.toString().length() - 1);
            }
        }
    }

    /**
     * Removes any earlier call listener before adding a new one. A ringing or answered call stops
     * a running recording.
     */
    private void initPhone() {
        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = new PhoneStateListener(){

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {

                if (state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING){

                    if (mediaRecorder != null){

                        stopRecording();

                    }
                }

            }
        };

        telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * MediaRecorder must be given its source, format, encoder and output file in this order,
     * before prepare.
     */
    private void MediaRecorderReady(){
        initPhone();
        mediaRecorder=new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(audioSavePath);
    }


    /**
     * stop can throw when almost nothing was recorded. The recorder is still released and nulled,
     * and the mic icon reset. It needs mediaRecorder to be set.
     */
    private void stopRecording() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;
        setRec = false;
        setRecStop = true;
        mMic1.setImageResource(R.drawable.ic_mic_none_black_24dp);
    }



    /**
     * If the host is MainActivity, it is told through changePref when this fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Activity activity = (Activity) mContext;
        if (activity != null && activity instanceof MainActivity) {
            ((MainActivity) mContext).changePref();
        }

    }



    /**
     * Stops any recording and stops listening for calls when the fragment is no longer visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mediaRecorder != null) {
            stopRecording();
        }
        if (phoneStateListener != null){
            telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
        }


    }

    /**
     * Starts the live listener again, replacing the previous one, applies preference changes and
     * reports the post id to the host. It needs poster and mIEditor to be set.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchComments();
        changePref();
        mIEditor.keyStoreCommentFragment(poster.getPost_id());


    }

    /**
     * A host that does not implement IEditor leaves mIEditor null.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mIEditor = (IEditor) context;
        }catch (ClassCastException e){

        }
        super.onAttach(context);
    }

    /**
     * Clears the SQLite comment cache first. When the thread is not empty, it saves the draft,
     * selection and mode flags and writes the header and grid comment rows back to SQLite for
     * fromDB. Reply rows are not written to the cache.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //delete current
        if (dbHelper.isCartAvailable(mContext)) {
            dbHelper.deleteCart(mContext);
        }
        if (!noComments) {
            Parcelable parcelable = mListView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("_id", parcelable);
            outState.putString(mContext.getString(R.string.text), text);
            outState.putBoolean(mContext.getString(R.string.press_send), mPressSend);
            outState.putParcelableArrayList(mContext.getString(R.string.data), mData);
            outState.putDouble(mContext.getString(R.string.comment_double), commentCount);
            outState.putBoolean(mContext.getString(R.string.is_loading), isLoading);
            outState.putParcelable(mContext.getString(R.string.sel_comment), mSeleComment);
            outState.putBoolean(mContext.getString(R.string.is_reply), isReply);
            outState.putBoolean(mContext.getString(R.string.checker_walkey), CheckerWalkey);
            //iterate through the list items and update the sqlite db
            List<Item> mPositionList = mAdapter.getItems();
            for (int i = 0; i < mPositionList.size(); i++) {
                Comments comment = null;
                if (mPositionList.get(i).getItemType() == 0){
                    HeaderItem headerItem = (HeaderItem) mItemList.get(i);
                    comment = headerItem.getmComments();
                } else if (mPositionList.get(i).getItemType() == 1){
                    GridItem gridItem = (GridItem) mItemList.get(i);
                    comment = gridItem.getmComments();
                }
                if (comment != null) {
                    List<String> ma = comment.getMentioned();
                    StringBuilder atHaveBuilder = new StringBuilder();
                    // Mentions and tags are each joined with the coma string and the final coma is
                    // removed. An empty list stores an empty string.
                    for (String atHave : ma) {
                        atHaveBuilder.append(atHave).append(mContext.getString(R.string.coma));
                    }
                    String atHaveLog = "";
                    if (atHaveBuilder.toString().length() > 0) {
                        atHaveLog = atHaveBuilder.toString().substring(0, atHaveBuilder.toString().length() - 1);
                    }

                    List<String> tag = comment.getTags();
                    StringBuilder tagBuilder = new StringBuilder();
                    for (String tags : tag) {
                        tagBuilder.append(tags).append(mContext.getString(R.string.coma));
                    }
                    String tagLog = "";
                    if (tagBuilder.toString().length() > 0) {
                        tagLog = tagBuilder.toString().substring(0, tagBuilder.toString().length() - 1);
                    }
                    int reply = comment.getReplies() ? 1 : 0;
                    int likeCur = comment.getLikeCurrent() ? 1 : 0;
                    int likexCur = comment.getLikexCurrent() ? 1 : 0;

                    // Some fields are packed with the separator: likes with the like flag, the
                    // second like flag after a separator, and the replied id with a 0 or 1 reply
                    // flag.
                    dbHelper.insertItem(mContext, comment.getComment_key(), comment.getComment(), comment.getUser_id(),
                            comment.getPost_key(), String.valueOf(comment.getLikes()) + mContext.getString(R.string.separator) + String.valueOf(likeCur),
                            mContext.getString(R.string.separator) + String.valueOf(likexCur), comment.getImage_path(), comment.getOther_path(),
                            comment.getTalkey_path(), comment.getReplied() + mContext.getString(R.string.separator) + String.valueOf(reply),
                            comment.getDuration(), comment.getTalkey_created(), atHaveLog, comment.getLong_time(), tagLog,
                            String.valueOf(comment.getReports()), String.valueOf(comment.getPlayed()));
                }
            }


            // Turns each mention's display form in text back into its temp key, using the same
            // matching as ValidateComment.
            Pattern pattern = Pattern.compile(":map_(\\d\\d?)");
            Matcher matcher = pattern.matcher(mComment.getText().toString());
            while (matcher.find()) {

                String key = mContext.getString(R.string.temp_) + matcher.group(1) + mContext.getString(R.string.full_colon);
                try {
                    for (int i = 0; i < mData.size(); i++) {
                        if (mData.get(i).getPosition() == Integer.parseInt(matcher.group(1))) {

                            String name = mContext.getString(R.string.at_sign) + mData.get(i).getUsername() + mContext.getString(R.string.map_) + matcher.group(1) + mContext.getString(R.string.full_colon) + " ";

                            //replace the key in the context
                            text = text.replace(name, key);
                        }

                    }

                } catch (NullPointerException ignored) {

                }
            }

            super.onSaveInstanceState(outState);
        }
    }


    /**
     * Applies changes flagged in preferences. The recycle_comment edit mode refreshes an item, and
     * the walkey comment_id flag refreshes usernames and is then cleared. A NullPointerException,
     * such as from an adapter not yet created, is ignored.
     */
    private void changePref() {


        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_comment), Context.MODE_PRIVATE);
        if (preferences.getString(mContext.getString(R.string.mode), "").equals(mContext.getString(R.string.edit))) {

            try {
                mAdapter.changeItem();
            } catch (NullPointerException e) {

            }
        }

        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
        if (sharedPreferences.getBoolean(mContext.getString(R.string.comment_id), false)) {

            //get the key and change the username

            try {
                mAdapter.changeUsername();

            } catch (NullPointerException e) {

            }


            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(mContext.getString(R.string.comment_id), false);
            editor.apply();
            editor.commit();

        }


    }

}
