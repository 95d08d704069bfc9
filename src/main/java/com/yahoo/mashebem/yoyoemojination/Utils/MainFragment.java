/*
 * Builds the home feed: a RecyclerView with the current user's header card at row 0 and a
 * challenge row at row 1, followed by find rows and posts from Firestore. On a fresh start,
 * getFollowing pages the user's active follows fifteen at a time and caches each followed user in
 * the mention SQLite table, with countFollowing tracking progress. getChallenge then rebuilds the
 * adapter, loads the running sticker challenges and hands off to getPhotos, which puts live
 * snapshot listeners on the posts collection ten at a time. On a restored start,
 * getDataFromSQLite, initAdapters and fromDB rebuild the list from SQLite, and onSaveInstanceState
 * writes the challenge and post rows back. mFollowing and mStringsAddedList filter and
 * de-duplicate posts, two DocumentSnapshot cursors mark the next page, and mRegistrations holds
 * the snapshot listeners so refresh and onDestroy can detach them.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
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
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.PostSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.YouTubeConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.Nullable;

/**
 * onCreateView chooses between the network path and the SQLite path. Most list methods dereference
 * mAdapter, so they need initAdapters to have run first; only changePref and onSaveInstanceState
 * cope with a null adapter.
 */
public class MainFragment extends Fragment {
    public static final String TAG = "mainfrag";
    /**
     * Backing list given to each new MainListAdapter. refresh clears it, and getChallenge then
     * builds the next adapter over this same list object.
     */
    private ArrayList<Item> mPhotos;
    private Context mContext;
    /**
     * Root view inflated in onCreateView. initAdapters and getPhotos look up the list, the refresh
     * layout and the how-to text inside it.
     */
    private View view;
    private FirebaseMethods firebaseMethods;
    private PostSqliteHelper dbHelper;
    private MentionDBHelper mentionDBHelper;
    private MainListAdapter mAdapter;
    private RecyclerView postList;
    /**
     * more is the new-posts banner shown by the watcher listener in getPhotos. loading shows
     * upload progress text and, after loadingFailed, acts as the retry button.
     */
    private TextView more, loading;
    private ProgressBar mProgress;
    private CollectionReference myPostRef, myUserRef;
    /**
     * Paging cursors. mLastQueriedDocument is the last follow document read, and the next
     * getFollowing page starts after it. mPostQueriedDocument is the last document of the latest
     * feed snapshot; null tells getPhotos to load the first page and to set up the first-page
     * extras.
     */
    private DocumentSnapshot mLastQueriedDocument, mPostQueriedDocument;
    /**
     * Kept so fromDB can restore the list's scroll position once the background SQLite load has
     * finished.
     */
    private Bundle mSavedInsta;

    /**
     * Saved and restored with the instance state. The new-posts watcher sets it true and
     * loadingProgress sets it false.
     */
    private Boolean new_post = true;
    /**
     * Ids of posts already handled by addAdapter, loadingProgress or loadingGone. They are checked
     * before adding, so a post seen by several listeners or fetches is placed once. refresh clears
     * it so reloaded posts can be added again.
     */
    private List<String> mStringsAddedList = new ArrayList<>();
    private Boolean req = false;
    /**
     * post_key is the id of the post pinned by loadingProgress; loadingGone later passes it to
     * check_list. follow, userKey and req are only written to and read from the saved instance
     * state in this class.
     */
    private String post_key, follow = "", userKey;
    /**
     * Current user's profile from CurrentUser. It supplies the header card, the biz checks, and
     * the own-post check in the new-post watcher.
     */
    private User user = new User();
    /**
     * Progress counter for the current following page. getFollowing resets it to -1 before each
     * page, and countFollowing advances it once per handled document.
     */
    private int counter = -1;
    /**
     * Followed users, either loaded from the mention SQLite table or appended as getFollowing
     * fetches them. The adapter and the shout-out find rows are given this same list.
     */
    private ArrayList<User> mMentionedList = new ArrayList<>();
    /**
     * poster is only carried through the saved instance state. swipedPost is compared with the
     * swiped row's post in onSwiped.
     */
    private Poster poster = null, swipedPost = null;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by loadingFailed. While true, tapping the loading text retries the upload, and getPhotos
     * leaves the progress views visible.
     */
    private boolean uploading = false;
    private Bitmap bitmap = null;
    /**
     * Created on the first initAdapters call and reattached to every new list, so all rebuilds
     * share one swipe handler.
     */
    private ItemTouchHelper touchHelper;
    /**
     * Kept so initAdapters can remove the previous endless-scroll listener before adding a new
     * one. Without this, each refresh would stack another listener, and one scroll would start
     * several page loads.
     */
    private RecyclerView.OnScrollListener scrollListener;
    /**
     * Every snapshot listener from getPhotos, covering both the page listeners and the new-post
     * watcher. removeListeners detaches them all and empties the list.
     */
    private List<ListenerRegistration> mRegistrations = new ArrayList<>();
    /**
     * Ids whose posts pass the feed filter: followed users plus the current user's own id. Only
     * membership tests and the size check against 15 in getPhotos read it.
     */
    private ArrayList<String> mFollowing = new ArrayList<>();

    /**
     * Inflates the layout, looks up views, opens the two SQLite helpers and the Firestore
     * collections, and reads the current user. It then starts one of two load paths. With no saved
     * state, the network chain begins at getFollowing(true). With saved state, the saved fields
     * are restored and the feed is rebuilt from SQLite through getDataFromSQLite.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        mContext = getContext();
        mSavedInsta = savedInstanceState;
        mProgress = view.findViewById(R.id.progressBarZ);
        loading = view.findViewById(R.id.animaText);
        more = view.findViewById(R.id.moreText);
        postList = view.findViewById(R.id.all_users_posts_list);
        myUserRef = db.collection(getString(R.string.database_user));
        myPostRef = db.collection(getString(R.string.posts));
        mPhotos = new ArrayList<>();
        dbHelper = new PostSqliteHelper(mContext);
        mentionDBHelper = new MentionDBHelper(mContext);
        firebaseMethods = new FirebaseMethods(mContext, 0, null, null, null);
        user = CurrentUser.user(mContext);

        // The loading text doubles as a retry button. Its click does something only after
        // loadingFailed has set uploading.
        loading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploading) {
                    // If the text reads the find string, the tap opens the find screen with
                    // argument 2 instead of retrying.
                    if (loading.getText().toString().equals(getString(R.string.find))) {
                        ((MainActivity) mContext).SendUserToFindActivity(2);
                    } else {
                        // Clears the flag before retrying, so a second tap does nothing until
                        // another failure sets it again.
                        uploading = false;
                        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.uploading), Context.MODE_PRIVATE);
                        // The upload_as preference chooses the retry path: true resends a photo
                        // upload, false resends a talkey upload.
                        if (settings.getBoolean(mContext.getString(R.string.upload_as), false))
                            firebaseMethods.uploadNewPhoto(bitmap, null, null, 0);
                        else
                            firebaseMethods.uploadNewTalkeyPod(false);
                    }
                }
            }
        });

        // Fresh start: the first following page loads, and once every document of it has been
        // counted, getChallenge builds the list.
        if (savedInstanceState == null)
            getFollowing(true);
        else {
            // The restored keys match those written in onSaveInstanceState. new_post defaults to
            // false if its key is absent.
            poster = (Poster) savedInstanceState.getParcelable(mContext.getString(R.string.post));
            follow = savedInstanceState.getString(mContext.getString(R.string.follow));
            userKey = savedInstanceState.getString(mContext.getString(R.string.key));
            req = savedInstanceState.getBoolean(mContext.getString(R.string.req_sent), false);
            new_post = savedInstanceState.getBoolean(mContext.getString(R.string.new_posts), false);

            // The restored path makes no following or challenge query up front; fromDB fills the
            // list from the local tables.
            getDataFromSQLite();
        }

        return view;
    }

    /**
     * Reads the cached followed users off the UI thread, then builds the list on the UI thread. If
     * the mention table has no data, mMentionedList keeps its earlier contents, which is empty on
     * a restored start. initAdapters(true) then runs with whatever list was loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private void getDataFromSQLite() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (mentionDBHelper.isAvailable(mContext))
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // onPostExecute runs on the UI thread, which initAdapters needs because it touches
                // views.
                initAdapters(true);
            }
        }.execute();
    }

    /**
     * Creates a fresh adapter over mPhotos and mMentionedList, and attaches the shared swipe
     * handler, a new endless-scroll listener and the pull-to-refresh action. insta true is the
     * restored path: it rebuilds mFollowing and the follow cursor from the cached users, then
     * calls fromDB. insta false is the network path: it only inserts the current user's header
     * card at position 0, and the caller adds the rest.
     */
    private void initAdapters(boolean insta) {
        postList = view.findViewById(R.id.all_users_posts_list);
        // Each call builds a new adapter and layout manager, so the previous list state is dropped
        // rather than merged.
        postList.setHasFixedSize(true);
        mAdapter = new MainListAdapter(mContext, mPhotos, mMentionedList);
        if (touchHelper == null)
            touchHelper = new ItemTouchHelper(simpleCallback);
        touchHelper.attachToRecyclerView(postList);
        postList.setAdapter(mAdapter);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        postList.setLayoutManager(layoutManager);
        // Removing the old listener first means only one endless-scroll listener is ever attached
        // to postList.
        if (scrollListener != null)
            postList.removeOnScrollListener(scrollListener);
        // Reaching the end of the list loads the next following page with fromMem false, and that
        // call continues into getPhotos for the next ten posts.
        scrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                Log.d("ervs", "getPhotos: load scroll " + totalItemsCount + " " + page);
                getFollowing(false);
            }
        };
        postList.addOnScrollListener(scrollListener);

        refreshLayout = view.findViewById(R.id.re1Layout2);

        // Pull-to-refresh detaches listeners and rebuilds everything through refresh. getPhotos
        // stops the spinner when its next snapshot arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Restored path: the current user and every cached followed user count as followed, so
        // their cached and live posts pass the feed filter.
        if (insta) {
            mFollowing.add(FirebaseAuth.getInstance().getCurrentUser().getUid());
            for (int i = 0; i < mMentionedList.size(); i++) {
                mFollowing.add(mMentionedList.get(i).getUser_id());

                // For the last cached user only, the matching follow document is fetched and
                // becomes mLastQueriedDocument, so the next getFollowing page starts after the
                // users already cached. With an empty list no cursor is set, and paging starts
                // from the first follow page.
                if (i == mMentionedList.size() - 1)
                    myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                            .collection(mContext.getString(R.string.database_following))
                            .document(mMentionedList.get(i).getUser_id()).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    mLastQueriedDocument = documentSnapshot;
                                }
                            });
            }

            // fromDB runs right away and does not wait for that cursor fetch.
            fromDB(mSavedInsta);
        } else {
            // Header card built from the current user; it uses the user id as its post id.
            Poster poster0 = new Poster();
            poster0.setImage_path(user.getProfile_photo());
            poster0.setOnline(false);
            poster0.setPost_id(user.getUser_id());
            poster0.setUsername(user.getUsername());
            poster0.setUser_id(user.getUser_id());
            // The index argument is read from the brand-new adapter's count.
            mAdapter.addItem(0, new AddItem("", mAdapter.getItemCount(), poster0));

        }
    }

    /**
     * Applies an edit recorded in the recycle preferences. If the changed flag is set, the adapter
     * is told to refresh the player for the stored key. The mode is then reset to not_editor and
     * the flag cleared, so the same change is not applied twice. loadingGone calls this when no
     * new document reference is given.
     */
    public void postChanged() {
        SharedPreferences recycle = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Context.MODE_PRIVATE);
        if (recycle.getBoolean(mContext.getString(R.string.changed), false)) {
            mAdapter.changePlayer(recycle.getString(mContext.getString(R.string.key), ""));

            SharedPreferences.Editor editor = recycle.edit();
            editor.putString(mContext.getString(R.string.mode), getString(R.string.not_editor));
            editor.putBoolean(mContext.getString(R.string.changed), false);
            // apply queues the write asynchronously; commit then writes the same edits
            // synchronously.
            editor.apply();
            editor.commit();
        }
    }

    /**
     * Removes all live listeners first, so the old page snapshots can no longer add rows to the
     * list being rebuilt. It then empties the list and the id set so posts can be added again.
     * Resetting mPostQueriedDocument makes getPhotos treat the next load as the first page, which
     * also re-registers the new-post watcher. getChallenge then rebuilds the adapter and reloads.
     */
    private void refresh() {
        removeListeners();
        mPhotos.clear();
        mStringsAddedList.clear();
        mPostQueriedDocument = null;
        getChallenge();
    }

    /**
     * Reads one page of the current user's follow subcollection: active follows only, highest
     * priority first, fifteen per page, starting after mLastQueriedDocument when it is set. Each
     * accepted follow's user document is fetched, added to mMentionedList and cached in the
     * mention table. countFollowing moves to the next stage once the last document of the page has
     * been counted. fromMem true continues to getChallenge (first load); false continues to
     * getPhotos (paging).
     */
    private void getFollowing(final boolean fromMem) {
        Query query;
        CollectionReference qRefErence = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser()
                .getUid()).collection(mContext.getString(R.string.database_following));

        // With a cursor the page continues after the last follow read; without one it starts at
        // the highest priority.
        if (mLastQueriedDocument != null) {
            query = qRefErence.whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument).limit(15);
        } else
            query = qRefErence.whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .limit(15);

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Resets the per-page counter, so countFollowing compares against this page's size
                // only.
                counter = -1;
                // Documents are handled only when the query succeeded and returned at least one
                // follow.
                if (task.isSuccessful() && task.getResult().size() > 0) {
                    for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {
                        Follow follow = documentSnapshot.toObject(Follow.class);
                        // Skips a follow entry for the user's own id, inactive follows and blocked
                        // follows. Each skipped entry still goes through countFollowing, so the
                        // page can reach its total.
                        if (!documentSnapshot.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                && follow.getStatus() && !follow.getBlocked()) {
                            // Added before the user fetch, so the followed user's posts pass the
                            // feed filter even if that fetch fails.
                            mFollowing.add(documentSnapshot.getId());

                            // The user fetch resolves asynchronously, so the page's callbacks can
                            // finish in any order; the counter, not the loop, decides when the
                            // page is done.
                            myUserRef.document(documentSnapshot.getId()).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot snapshot) {
                                            // A missing user document only counts toward the page;
                                            // nothing is cached for it.
                                            if (snapshot.exists()) {
                                                User user = snapshot.toObject(User.class);
                                                user.setUser_id(snapshot.getId());
                                                // Ids come from the document key, and every fetched
                                                // user is cached as not blocked.
                                                user.setBlocked(false);

                                                try {
                                                    // Clears the bitmap field before the user is added
                                                    // to mMentionedList and cached.
                                                    user.setBitmap(null);
                                                    mMentionedList.add(user);

                                                    // The verification and biz flags are stored in
                                                    // SQLite as "1" or "0" strings.
                                                    int verify, verified, biz;
                                                    if (user.getVerify_req())
                                                        verify = 1;
                                                    else
                                                        verify = 0;
                                                    if (user.getVerified())
                                                        verified = 1;
                                                    else
                                                        verified = 0;
                                                    // If reading the biz flag throws a
                                                    // NullPointerException, the user is cached with biz
                                                    // "1".
                                                    try {
                                                        if (user.getBiz())
                                                            biz = 1;
                                                        else
                                                            biz = 0;
                                                    } catch (NullPointerException e) {
                                                        biz = 1;
                                                    }
                                                    // A missing date of birth is cached as an empty
                                                    // string instead of null.
                                                    String dob = "";
                                                    if (user.getDob() != null)
                                                        dob = user.getDob();
                                                    // The four walkey entries are read by index 0 to 3,
                                                    // so the user's walkeys list must hold at least four
                                                    // entries for the insert to run.
                                                    mentionDBHelper.insertItem(mContext, user.getUsername(),
                                                            user.getUser_id(), user.getProfile_photo(), user.getStatus(),
                                                            String.valueOf(verify), String.valueOf(verified), user.getFull_emoji_icon(),
                                                            user.getWalkeys().get(0), user.getWalkeys().get(1),
                                                            user.getWalkeys().get(2), user.getWalkeys().get(3),
                                                            String.valueOf(biz), dob);
                                                    // Last step of a successful cache, so the page is
                                                    // counted only after the user is in SQLite.
                                                    countFollowing(task.getResult().size(), fromMem);
                                                } catch (NullPointerException e) {
                                                    // Any NullPointerException while building or caching
                                                    // the user still counts the document, so the page is
                                                    // not stalled by one incomplete profile.
                                                    countFollowing(task.getResult().size(), fromMem);
                                                }
                                            } else
                                                countFollowing(task.getResult().size(), fromMem);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed user fetch counts the same way as a
                                            // success, so the next stage still runs.
                                            countFollowing(task.getResult().size(), fromMem);
                                        }
                                    });
                        } else {
                            countFollowing(task.getResult().size(), fromMem);
                        }
                    }

                    // Set right after the loop, before any user fetch returns, so the next page
                    // call starts after this page's last follow.
                    mLastQueriedDocument = task.getResult().getDocuments().get(task.getResult().size() - 1);
                } else {
                    // An empty or failed page goes straight to the next stage. A user with no
                    // active follows still gets challenges on the first load and more posts when
                    // paging.
                    if (!fromMem)
                        getPhotos();
                    else
                        getChallenge();
                }
            }
        });
    }

    /**
     * Counts one handled document of a following page. Counter starts at -1, so after n documents
     * of this page have been handled it equals n - 1. With a page of 3, it steps 0, 1, 2, and at 2
     * the next stage runs once: getPhotos when paging, getChallenge on the first load.
     */
    private void countFollowing(int pageSize, boolean fromMem) {
        counter += 1;
        if (counter == pageSize - 1) {
            if (!fromMem)
                getPhotos();
            else
                getChallenge();
        }
    }

    /**
     * Rebuilds the list from the PostSqliteHelper cache instead of the network. The header card
     * goes at position 0. Cached rows with position 0 join the challenge row at position 1, behind
     * a leading add or sponsor card. All other cached rows are appended as feed posts in stored
     * order. A find row for the followed users goes at the end. The saved scroll position is
     * restored last, after the rows exist.
     */
    private void fromDB(Bundle savedInstanceState) {
        // No network wait on this path, so the loading indicators are hidden at once.
        loading.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);

        Poster poster0 = new Poster();
        poster0.setImage_path(user.getProfile_photo());
        poster0.setOnline(false);
        poster0.setPost_id(user.getUser_id());
        poster0.setUsername(user.getUsername());
        poster0.setUser_id(user.getUser_id());
        mAdapter.addItem(0, new AddItem("", 0, poster0));

        ArrayList<Poster> data = dbHelper.getPost(mContext);
        ArrayList<Poster> post = new ArrayList<>(), post0 = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Cached challenge entries keep position 0 and become the challenge row's contents.
            if (data.get(i).getPosition() == 0)
                post.add(data.get(i));
            else {
                // Cached feed posts are reset to position 0 and offline before they are re-added.
                data.get(i).setPosition(0);
                data.get(i).setOnline(false);
                post0.add(data.get(i));

                // Only when the last cached row is a feed post, its Firestore document is fetched
                // and becomes mPostQueriedDocument, so the next getPhotos page starts after it.
                // Until that fetch returns, the cursor stays null.
                if (i == data.size() - 1) {
                    myPostRef.document(data.get(i).getPost_id()).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    mPostQueriedDocument = documentSnapshot;
                                }
                            });
                }
            }
        }

        Poster f = new Poster();
        ArrayList<String> mTags = new ArrayList<>();
        // Biz users get a sponsor card with the joined benefit texts; others get the sticker-add
        // card. The card is inserted at index 0 of the challenge list.
        if (CurrentUser.user(mContext).getBiz()) {
            mTags.add(mContext.getString(R.string.challenger));
            f.setComment_key(mContext.getString(R.string.sponsor));
            f.setCaption(mContext.getString(R.string.benefits) + "\n" +
                    mContext.getString(R.string.benefit_one) + "\n\n" +
                    mContext.getString(R.string.benefit_one_two) + "\n\n" +
                    mContext.getString(R.string.benefit_two) + "\n\n" +
                    mContext.getString(R.string.benefit_three) + "\n\n" +
                    mContext.getString(R.string.benefit_four) + "\n\n" +
                    mContext.getString(R.string.benefit_five));
        } else {
            mTags.add(mContext.getString(R.string.stickey));
            f.setComment_key(mContext.getString(R.string.adding));
            f.setCaption(mContext.getString(R.string.stickey_msg));
        }
        f.setImage_path(mContext.getString(R.string.adding));
        f.setTags(mTags);
        post.add(0, f);

        // The challenge row sits directly under the header at index 1.
        mAdapter.addItem(1, new ChallengeItem(mContext.getString(R.string.sticker_challenge), 1, post));

        // Appended after everything added so far, so it follows the header and the challenge row.
        mAdapter.addItem(mAdapter.getItemCount(), new FindItem(mContext.getString(R.string.shout_out), mMentionedList));

        // sort false keeps the cached order, and every post is appended at the end of the list.
        addToAll(post0, post0.size(), false);

        // The key "_id" matches the one onSaveInstanceState writes, so the layout manager can
        // scroll back to where the user was.
        if (savedInstanceState != null) {
            Parcelable parcelable = savedInstanceState.getParcelable("_id");
            postList.getLayoutManager().onRestoreInstanceState(parcelable);
        }
    }

    /**
     * Swipe handling for the feed: left swipes only, and dragging to reorder is disabled.
     */
    private ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            return false;
        }

        // Returning 0 makes the header row and the find rows unswipeable; every other row keeps
        // the left swipe set in the constructor.
        @Override
        public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            if (viewHolder instanceof MainListAdapter.HeaderViewHolder ||
                    viewHolder instanceof MainListAdapter.FindViewHolder)
                return 0;
            else
                return super.getSwipeDirs(recyclerView, viewHolder);
        }

        // Works out which post the swiped row belongs to and hands it to
        // MainActivity.swipyChanges. The list is not changed here; the host decides what the swipe
        // does.
        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // Adapter position at swipe time, used to read the row from the adapter's own item
            // list.
            int currentPosition = viewHolder.getAdapterPosition();
            Poster poster;
            List<Item> items = mAdapter.getItems();
            try {
                // Talkey and walkey rows carry their post too; the header row is read as AddItem.
                poster = ((PostItem) items.get(currentPosition)).getmPoster();
            } catch (ClassCastException e) {
                if (items.get(currentPosition) instanceof TalkeyItem)
                    poster = ((TalkeyItem) items.get(currentPosition)).getmPoster();
                else if (items.get(currentPosition) instanceof WalkeyItem)
                    poster = ((WalkeyItem) items.get(currentPosition)).getmPoster();
                else
                    poster = ((AddItem) items.get(currentPosition)).getmPoster();
            }
            // If swipedPost is null, the comparison throws a NullPointerException, and the catch
            // passes the post on all the same.
            try {
                if (!poster.getPost_id().equals(swipedPost.getPost_id()))
                    ((MainActivity) mContext).swipyChanges(null, poster);
            } catch (NullPointerException e) {
                ((MainActivity) mContext).swipyChanges(null, poster);
            }
        }

        // Draws a custom swipe. The row moves only a fifth of the finger distance, a grey strip
        // fills the uncovered area, and an undo icon sits inside that strip. Example: a left drag
        // of -500 on a 200 px row moves it by -100. The strip spans right-100 to right. The icon
        // spans right-71.4 to right-25 horizontally and top+40 to bottom-40 vertically. States
        // other than swipe use the default drawing.
        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float clamped,
                                float y, int actionState, boolean isCurrentlyActive) {
            try {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    View itemView = viewHolder.itemView;
                    float height = (float) itemView.getBottom() - (float) itemView.getTop();
                    float margin = height / 5;
                    // dX is negative for a left swipe, so a fifth of it moves the row left by a
                    // fifth of the drag.
                    float clamped1 = clamped / 5;
                    viewHolder.itemView.setTranslationX(clamped1);

                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(ContextCompat.getColor(mContext, R.color.transparentGrey));
                    RectF back = new RectF((float) itemView.getRight() + clamped1, (float) itemView.getTop(),
                            (float) itemView.getRight(), (float) itemView.getBottom());
                    c.drawRect(back, paint);

                    Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_undo_small);
                    // The icon's edges scale with the raw drag: a seventh of it on the left and a
                    // twentieth on the right, inset vertically by a fifth of the row height.
                    RectF back1 = new RectF((float) itemView.getRight() + clamped / 7,
                            (float) itemView.getTop() + margin, (float) itemView.getRight() + clamped / 20,
                            (float) itemView.getBottom() - margin);
                    c.drawBitmap(icon, null, back1, paint);
                } else
                    super.onChildDraw(c, recyclerView, viewHolder, clamped, y, actionState, isCurrentlyActive);
            } catch (Exception e) {
                // Any drawing error is printed and ignored, so the frame continues without the
                // custom decoration.
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the adapter's item list as the adapter returns it.
     */
    public List<Item> getItems() {
        return mAdapter.getItems();
    }

    /**
     * Suggests people to follow. It reads the fifteen highest-priority users, drops the current
     * user and anyone in mFollowing, and puts a find-friends row at the adapter's last position.
     * getPhotos calls it on the first page for non-biz users with fewer than 15 followed ids.
     */
    private void searchForMatch() {
        myUserRef.orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                .limit(15).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                ArrayList<User> following = new ArrayList<>();
                for (DocumentSnapshot snap : documentSnapshots) {
                    User challengers = snap.toObject(User.class);
                    challengers.setUser_id(snap.getId());
                    // Each suggestion has other_id set to the current user's id.
                    challengers.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    if (!challengers.getUser_id().equals(FirebaseAuth.getInstance()
                            .getCurrentUser().getUid()) && !mFollowing.contains(challengers.getUser_id()))
                        following.add(challengers);
                }
                updateAdapter(following);
            }
        });
    }

    /**
     * Inserts at getLastPos rather than at the item count.
     */
    private void updateAdapter(ArrayList<User> following) {
        mAdapter.addItem(mAdapter.getLastPos(), new FindItem(mContext.getString(R.string.find_friends), following));
    }

    /**
     * Loads one page of ten posts, newest first with priority as a tiebreak, through a live
     * snapshot listener. The listener adds qualifying posts, records the paging cursor and, on the
     * first page, removes the splash screen and starts a watcher for newer posts. A cursor means
     * the page continues after the last post seen. No cursor means the first page, which also adds
     * a suggestion or shout-out row and a how-to hint for users with no posts.
     */
    private void getPhotos() {
        Query query;
        if (mPostQueriedDocument != null) {
            Log.d(TAG, "getPhotos: load more " + mPostQueriedDocument);
            query = myPostRef.orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mPostQueriedDocument).limit(10);
        } else {
            Log.d(TAG, "getPhotos: load ");
            // Non-biz users with fewer than 15 followed ids get suggestions. Everyone else gets
            // the shout-out row at position 2, below the header and the challenge row.
            if (mFollowing.size() < 15 && !user.getBiz())
                searchForMatch();
            else
                mAdapter.addItem(2, new FindItem(mContext.getString(R.string.shout_out), mMentionedList));

            // Checks whether the current user has posts of their own. If there are none, a how-to
            // text opens the biz or the regular tutorial playlist, depending on the user's biz
            // flag.
            myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .collection(mContext.getString(R.string.posts)).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documents) {
                            if (documents.isEmpty()) {
                                TextView how = view.findViewById(R.id.how_to);
                                how.setVisibility(View.VISIBLE);
                                how.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (CurrentUser.user(mContext).getBiz())
                                            ((MainActivity) mContext).SendUserToYouTube(YouTubeConfig.getBizPlaylistKey());
                                        else
                                            ((MainActivity) mContext).SendUserToYouTube(YouTubeConfig.getPlaylistKey());

                                    }
                                });
                            }
                        }
                    });

            // Adds the current user's id so their own posts pass the followed-author filter.
            mFollowing.add(FirebaseAuth.getInstance().getCurrentUser().getUid());
            query = myPostRef.orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING).limit(10);
        }

        // Captured before the listener is registered. Later events on the first page's listener
        // see firstPage true while the cursor is already set, which marks their ADDED documents as
        // newly arrived posts.
        final boolean firstPage = mPostQueriedDocument == null;
        // The listener stays registered and fires again on later changes within this page's range
        // until refresh or onDestroy removes it.
        mRegistrations.add(query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                Log.d(TAG, "getPhotos: load b4 ");
                // An error event is logged, and the listener returns without touching the list or
                // the spinner.
                if (e != null) {
                    Log.d(TAG, "getPhotos: load error ");
                    return;
                } else if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    Log.d(TAG, "getPhotos: load after " + queryDocumentSnapshots.size());
                    // Only document changes are walked. On a listener's first event every document
                    // arrives as ADDED, and later events carry only what changed.
                    for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                        final DocumentSnapshot snapshot = doc.getDocument();
                        final Poster post = snapshot.toObject(Poster.class);
                        post.setPost_id(snapshot.getId());
                        // Every feed post starts with priority 1, position 0 and offline.
                        post.setPriority(1);
                        post.setPosition(0);
                        post.setOnline(false);
                        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                        try {
                            // A missing creation date throws a NullPointerException, and the post
                            // keeps no formatted time instead of failing.
                            post.setLong_time(sdf.format(post.getDate_created()));
                        } catch (NullPointerException j) {
                        }

                        switch (doc.getType()) {
                            case ADDED:
                                // A newer post reaching the first page once it has loaded goes in
                                // first, at position 3 under the header, challenge and find rows.
                                final boolean newer = firstPage && mPostQueriedDocument != null;
                                try {
                                    long likes = post.getLikes();
                                    // A post shows only with fewer than 5 reports, no more reports
                                    // than likes, and a followed author, a sponsor flag or a
                                    // publish flag. Example: 2 reports and 1 like drops the post;
                                    // 2 reports and 3 likes keeps it.
                                    if (post.getReports() < 5 && post.getReports() <= likes &&
                                            (mFollowing.contains(post.getUser_id()) ||
                                                    post.getSponsor() || post.getPublish())) {
                                        Log.d(TAG, "getPhotos: load add order " + post.getPriority());
                                        // Talkey posts first check whether the current user has a
                                        // play record for the post, so the row opens with the
                                        // right played state. The insert waits for that lookup.
                                        if (!post.getTalkey_path().equals("")) {
                                            myUserRef.document(post.getUser_id())
                                                    .collection(mContext.getString(R.string.posts))
                                                    .document(post.getPost_id())
                                                    .collection(mContext.getString(R.string.play))
                                                    .document(FirebaseAuth.getInstance()
                                                            .getCurrentUser().getUid()).get()
                                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onSuccess(DocumentSnapshot doc) {
                                                            post.setPlayed(doc.exists());
                                                            // The insert position is read when the lookup
                                                            // returns, so talkey posts land at the list's length
                                                            // at that time unless they are newer arrivals.
                                                            addAdapter(post, newer ? 3 : mAdapter.getItemCount());
                                                        }
                                                    });
                                        } else {
                                            post.setPlayed(false);
                                            addAdapter(post, newer ? 3 : mAdapter.getItemCount());
                                        }
                                    }
                                } catch (NullPointerException j) {
                                }
                                break;

                            // Modified posts replace the existing item with live set to false;
                            // removed posts go through removePost once they are gone from the
                            // store. A newer post pushes the oldest out of the first page's ten,
                            // and that post stays.
                            case MODIFIED:
                                // changeItem receives the modified post with live set to false.
                                post.setLive(false);
                                mAdapter.changeItem(post, true);
                                break;

                            case REMOVED:
                                // Another lookup decides: the row is removed only if the post
                                // document no longer exists, so a post that left the page's ten
                                // while still in the store stays listed.
                                myPostRef.document(post.getPost_id()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot current) {
                                        if (!current.exists()) removePost(post);
                                    }
                                });
                                break;
                        }
                    }

                    // First snapshot of the first page: the splash screen is removed after its
                    // delay.
                    if (mPostQueriedDocument == null) {
                        Log.d(TAG, "getPhotos: load deflate null " + queryDocumentSnapshots.size());
                        deflateSplash();
                    }

                    // Watch for posts newer than the first loaded one and offer a refresh
                    if (mPostQueriedDocument == null)
                        mRegistrations.add(myPostRef.orderBy(mContext.getString(R.string.date_created), Query.Direction.ASCENDING)
                                .startAfter(queryDocumentSnapshots.getDocuments()
                                        .get(0)).addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots0, @Nullable FirebaseFirestoreException e) {
                                Log.d(TAG, "getPhotos: load new return ");
                                // A watcher error leaves the banner unchanged.
                                if (e != null) {
                                    return;
                                } else {
                                    Log.d(TAG, "getPhotos: load new ");
                                    if (queryDocumentSnapshots0 != null && queryDocumentSnapshots0.size() > 0) {
                                        Log.d(TAG, "getPhotos: load new " + queryDocumentSnapshots0.size());
                                        for (DocumentChange doc0 : queryDocumentSnapshots0.getDocumentChanges()) {
                                            // Only additions count. Later edits or removals of
                                            // newer posts never raise the banner.
                                            if (doc0.getType() == DocumentChange.Type.ADDED) {
                                                final DocumentSnapshot snapshot = doc0.getDocument();
                                                final Poster po = snapshot.toObject(Poster.class);
                                                po.setPost_id(snapshot.getId());
                                                po.setPriority(1);
                                                po.setPosition(0);
                                                po.setOnline(false);
                                                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                                                try {
                                                    po.setLong_time(sdf.format(po.getDate_created()));
                                                } catch (NullPointerException k) {
                                                }
                                                Log.d(TAG, "getPhotos: load new in " + po.getPublish());
                                                // Same report rule as the feed, but the author must
                                                // be followed or the post published, and the user's
                                                // own posts never raise the banner.
                                                if ((po.getPublish() ||
                                                        mFollowing.contains(po.getUser_id())) && !po.getUser_id().equals(user.getUser_id()) &&
                                                        po.getReports() < 5 && po.getReports() <= po.getLikes()) {
                                                    Log.d(TAG, "getPhotos: load new inner " + po.getPublish());
                                                    // The plural text depends on the snapshot's total
                                                    // size, not on how many posts qualified. Example:
                                                    // two new posts, one of them by a stranger, still
                                                    // show the plural text.
                                                    if (queryDocumentSnapshots0.size() > 1)
                                                        more.setText(mContext.getString(R.string.new_posts));
                                                    else
                                                        more.setText(mContext.getString(R.string.new_post));
                                                    // Records that new posts are waiting; this flag is
                                                    // saved with the instance state.
                                                    new_post = true;
                                                    more.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                        // Tapping the banner runs a full refresh, hides the banner
                                        // and scrolls to position 3, the first post under the
                                        // header, challenge and find rows.
                                        more.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                refresh();
                                                more.setVisibility(View.GONE);
                                                postList.scrollToPosition(3);
                                            }
                                        });
                                    }
                                }
                            }
                        }));

                    // Each event of any page listener moves the cursor to the last document of
                    // that listener's snapshot, and the next getPhotos call starts after it.
                    mPostQueriedDocument = queryDocumentSnapshots.getDocuments()
                            .get(queryDocumentSnapshots.size() - 1);
                } else if (mPostQueriedDocument == null) {
                    // An empty first page hands over to the feed all the same.
                    deflateSplash();
                }

                // Loads the next following page, and so more posts, when filtering left the list
                // short. Example: a page of 10 with only 6 rows in the adapter gives 6 < 7, so
                // more is requested.
                if (mAdapter.getItemCount() < queryDocumentSnapshots.size() - 3)
                    getFollowing(false);

                // While an upload has failed, the retry text stays visible.
                if (!uploading) {
                    mProgress.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                }

                // Stops the pull-to-refresh spinner once any snapshot arrives.
                refreshLayout.setRefreshing(false);
            }
        }));
    }

    /**
     * Adds a batch of posts through addAdapter. With sort true, the batch is first ordered by
     * ascending priority, and followed or sponsored posts go to the adapter's last position
     * instead of the end. It applies the same short-list top-up as getPhotos, and removes the
     * splash screen while no post cursor is set. fromDB calls it with sort false, so cached posts
     * are appended in order.
     */
    private void addToAll(ArrayList<Poster> post0, final int post0Size, final boolean sort) {
        Log.d(TAG, "getPhotos: load add " + post0.size() + " " + sort);
        if (sort) {
            // Collections.sort is stable, so posts of equal priority keep their relative order.
            Collections.sort(post0, new Comparator<Poster>() {
                @Override
                public int compare(Poster o1, Poster o2) {
                    if (o1.getPriority() < o2.getPriority())
                        return -1;
                    else if (o1.getPriority() == o2.getPriority())
                        return 0;
                    else
                        return 1;
                }
            });
        }

        for (int i = 0; i < post0.size(); i++) {
            try {
                final Poster post = post0.get(i);
                Log.d(TAG, "getPhotos: load add for " + post.getPost_id() + " " + post.getPublish());
                int adapterPos = mAdapter.getItemCount();
                if ((mFollowing.contains(post.getUser_id()) ||
                        post.getSponsor()) && sort)
                    adapterPos = mAdapter.getLastPos();
                addAdapter(post, adapterPos);
            } catch (NullPointerException e) {
                Log.d(TAG, "getPhotos: load add for out ");
            }
        }

        // Example: 12 cached posts but only 8 rows gives 8 < 9, so the next following page is
        // loaded.
        if (mAdapter.getItemCount() < post0Size - 3)
            getFollowing(false);

        // On the restored path the cursor is still null here, because the cursor fetch in fromDB
        // has not returned yet, so the splash screen is always scheduled for removal.
        if (mPostQueriedDocument == null)
            deflateSplash();
    }

    /**
     * Asks MainActivity to remove its splash screen 1130 ms later. The Handler is bound to the
     * calling thread's looper, which is the UI thread for every caller shown here.
     */
    private void deflateSplash() {
        Log.d(TAG, "getPhotos: load deflate why ");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) mContext).removeSplash();
                Log.d(TAG, "getPhotos: load deflate handler ");
            }
        }, 1130);
    }

    /**
     * Passes the post to the adapter's changeItem with false, the same call the REMOVED case uses
     * once the post is gone from the store.
     */
    public void removePost(Poster poster) {
        mAdapter.changeItem(poster, false);
    }

    /**
     * Formats a calendar as year, month and day, joined by the fin string. Month and day are
     * zero-padded to two digits, so equal-format end dates compare as strings in date order.
     * Calendar.MONTH is zero-based, hence the +1. Example: month index 2 and day 5 give "03" and
     * "05".
     */
    private String getCalDate(GregorianCalendar calendar) {
        String m = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        if (m.length() == 1) m = "0" + m;

        String y = String.valueOf(calendar.get(Calendar.YEAR));

        String d = String.valueOf(calendar.get(Calendar.DATE));
        if (d.length() == 1) d = "0" + d;
        return y + mContext.getString(R.string.fin) + m + mContext.getString(R.string.fin) + d;
    }

    /**
     * Puts the challenge row, led by the add/sponsor card, under the header, then loads the posts.
     */
    private void addChallengeRow(ArrayList<Poster> post0) {
        Poster f = new Poster();
        ArrayList<String> mTags = new ArrayList<>();
        if (CurrentUser.user(mContext).getBiz()) {
            mTags.add(mContext.getString(R.string.add_challenge));
            f.setComment_key(mContext.getString(R.string.sponsor));
            f.setCaption(mContext.getString(R.string.benefits) + "\n" +
                    mContext.getString(R.string.benefit_one)  + "\n\n" +
                    mContext.getString(R.string.benefit_one_two)  + "\n\n" +
                    mContext.getString(R.string.benefit_two)  + "\n\n" +
                    mContext.getString(R.string.benefit_three)  + "\n\n" +
                    mContext.getString(R.string.benefit_four) + "\n\n" +
                    mContext.getString(R.string.benefit_five));
        } else {
            mTags.add(mContext.getString(R.string.stickey));
            f.setComment_key(mContext.getString(R.string.adding));
            f.setCaption(mContext.getString(R.string.stickey_msg));
        }
        f.setImage_path(mContext.getString(R.string.adding));
        f.setTags(mTags);
        // The add or sponsor card leads the row. onSaveInstanceState skips index 0 when caching
        // the row, so this card is not stored.
        post0.add(0, f);

        // The challenge row goes directly under the header at index 1.
        mAdapter.addItem(1, new ChallengeItem(mContext.getString(R.string.sticker_challenge), 0, post0));
        // Posts load only once the challenge row is in place, which keeps position 2 free for the
        // find rows getPhotos adds.
        getPhotos();
    }

    /**
     * Rebuilds the adapter with just the header card, then loads up to fifteen sticker challenges
     * whose end date is today or later. End date is descending, then priority. Challenges the user
     * may see are enriched with the most-liked post tagged for them, then the row is built by
     * addChallengeRow, which continues to getPhotos. A biz user sees only challenges they sponsor;
     * other users see all of them.
     */
    private void getChallenge() {
        initAdapters(false);
        CollectionReference colRef = db.collection(mContext.getString(R.string.small_stickers));
        // Today's date, formatted by getCalDate, is the lower bound for end_date.
        GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();

        colRef.orderBy(mContext.getString(R.string.end_date), Query.Direction.DESCENDING)
                .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                .whereGreaterThanOrEqualTo(mContext.getString(R.string.end_date),
                        getCalDate(gregorianCalendar)).limit(15).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            final ArrayList<Poster> post0 = new ArrayList<>();
                            // pos numbers the documents 1..n, so the document with pos equal to
                            // the snapshot size is the last one and finishes the row.
                            int pos = 0;
                            for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                DocumentSnapshot snapshot = doc.getDocument();
                                final Poster post = snapshot.toObject(Poster.class);
                                post.setPost_id(snapshot.getId());
                                post.setPriority(1);
                                post.setPosition(0);
                                post.setOnline(false);
                                pos += 1;
                                SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                                try {
                                    post.setLong_time(sdf.format(post.getDate_created()));
                                } catch (NullPointerException j) {
                                }

                                // Visible challenges look up the most-liked post carrying the
                                // challenge's second tagged entry as a tag, and use that post's
                                // image as the challenge preview.
                                if (post.getSponsorship().equals(user.getUser_id()) || !user.getBiz()) {
                                    final int finalPos = pos;
                                    FirebaseFirestore.getInstance().collection(mContext.getString(R.string.posts))
                                            .whereArrayContains(mContext.getString(R.string.field_tags), post.getTagged().get(1))
                                            .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING)
                                            .limit(1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                        @Override
                                        public void onSuccess(QuerySnapshot queryDocumentSnapshots0) {
                                            // With no matching post, the challenge is added
                                            // without a preview.
                                            if (!queryDocumentSnapshots0.isEmpty()) {
                                                Poster po = queryDocumentSnapshots0.getDocuments().get(0).toObject(Poster.class);
                                                post.setVid_path(po.getImage_path());
                                            }

                                            post0.add(post);
                                            // The row is built when the last document's lookup
                                            // returns. The lookups finish in any order, so post0
                                            // follows arrival order rather than query order.
                                            // Example: with three challenges, the row is built in
                                            // the callback of the one with pos 3.
                                            if (finalPos == queryDocumentSnapshots.size()) {
                                                addChallengeRow(post0);
                                            }
                                        }
                                    });
                                } else if (pos == queryDocumentSnapshots.size()) {
                                    // The last challenge is another sponsor's: the row and the
                                    // posts still load.
                                    addChallengeRow(post0);
                                }
                            }
                        } else {
                            // No challenge is running: the row still holds the add/sponsor card
                            // alone, and the posts load all the same.
                            addChallengeRow(new ArrayList<Poster>());
                        }
                    }
                });
    }

    /**
     * Places one post at the given adapter position unless its id is already in mStringsAddedList.
     * The id is recorded first, so later snapshots skip it even if it ends up deleted or fails on
     * a missing field. The post's end date is parsed after fin is swapped for slash. A post with
     * pac "1" whose end time is now or later goes to MainActivity.delPost instead of the list.
     * Otherwise talkey posts become TalkeyItem or WalkeyItem by image path, and the rest become
     * PostItem.
     */
    private void addAdapter(Poster post, int pos) {
        Log.d(TAG, "getPhotos: load addAdapter " + pos);
        try {
            if (!mStringsAddedList.contains(post.getPost_id())) {
                mStringsAddedList.add(post.getPost_id());
                // pac stays empty when the post has no pac value, and then the delete rule cannot
                // match.
                String pac = "";
                try {
                    pac = String.valueOf(post.getPac());
                } catch (NullPointerException e) {
                }
                Log.d(TAG, "getPhotos: load type inner " + post.getCaption() + " " + pac);

                SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_time_format));
                String serverString = post.getEnd_date().replace(mContext.getString(R.string.fin), mContext.getString(R.string.slash));
                // If the end date fails to parse, milliseconds stays 0, which checkDates treats as
                // past, so the post is shown.
                long milliseconds = 0;
                try {
                    Date mDate = sdf.parse(serverString);
                    milliseconds = mDate.getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (checkDates(milliseconds) && pac.equals("1"))
                    ((MainActivity) mContext).delPost(post);
                else {
                    // A non-empty talkey path marks an audio post. An image path of exactly
                    // "talkey" selects the talkey row; any other image path selects the walkey
                    // row.
                    if (!post.getTalkey_path().equals("")) {
                        if (post.getImage_path().equals("talkey"))
                            mAdapter.addItem(pos, new TalkeyItem(pac, post));
                        else
                            mAdapter.addItem(pos, new WalkeyItem(pac, post));
                    } else
                        mAdapter.addItem(pos, new PostItem(pac, post));
                }
            }
        } catch (NullPointerException ignored) {
            Log.d(TAG, "getPhotos: load addAdapter error " + pos);
        }
    }

    /**
     * Returns true when the given epoch milliseconds are at or after the current time. Example: 0
     * from a failed parse gives false.
     */
    private boolean checkDates(long d2) {
        GregorianCalendar gregorianCalendar = (GregorianCalendar) GregorianCalendar.getInstance();
        boolean b = false;
        try {
            if (d2 >= gregorianCalendar.getTimeInMillis()) {
                b = true;
            }
        } catch (java.lang.NumberFormatException e) {
            b = false;
        }
        return b;
    }

    /**
     * Shows upload progress as a whole percentage. The double is truncated, so 42.7 shows as 42
     * followed by the percent text.
     */
    public void setUploadProgress(double progress) {
        mProgress.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        loading.setText((int) (progress) + getString(R.string.percent));
    }

    /**
     * Marks the upload as failed. It turns the loading text into a try-again button with a redo
     * icon, which the click listener from onCreateView then acts on.
     */
    public void loadingFailed() {
        uploading = true;
        mProgress.setVisibility(View.GONE);
        loading.setText(mContext.getString(R.string.try_again));
        loading.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_redo, 0, 0, 0);
        loading.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the upload progress views. If the next_gifey preferences have the ad flag, it pins the
     * latest non-sponsor post of the stored user at position 3 and raises that post's priority by
     * 3 in both copies. The id goes into mStringsAddedList and post_key, so the live listener does
     * not add it again and loadingGone can find it.
     */
    public void loadingProgress() {
        mProgress.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        new_post = false;

        final SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        if (pref.getBoolean(mContext.getString(R.string.ad), false)) {
            try {
                // The stored user id forms a document path. A path the Firestore API rejects
                // throws IllegalArgumentException, which the catch at the end ignores, and no post
                // is pinned.
                myUserRef.document(pref.getString(mContext.getString(R.string.field_user_id),
                        mContext.getString(R.string.field_user_id)))
                        .collection(mContext.getString(R.string.posts))
                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                        .whereEqualTo(mContext.getString(R.string.sponsor), false)
                        .limit(1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (!queryDocumentSnapshots.isEmpty()) {
                            DocumentSnapshot snapshot = queryDocumentSnapshots.getDocuments().get(0);
                            final Poster post = snapshot.toObject(Poster.class);
                            post.setPost_id(snapshot.getId());
                            post.setPriority(1);
                            post.setPosition(0);
                            post.setOnline(false);

                            post_key = snapshot.getId();
                            mStringsAddedList.add(post_key);
                            SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                            try {
                                post.setLong_time(sdf.format(post.getDate_created()));
                            } catch (NullPointerException k) {
                            }
                            // Position 3 is the first slot under the header, challenge and find
                            // rows.
                            mAdapter.addItem(3, new PostItem("", post));
                            postList.scrollToPosition(3);

                            // Reads both copies before writing, as Firestore transactions require,
                            // and raises each priority by 3 from its current value. Example: 7
                            // becomes 10 in both. A retried transaction re-reads, so the increase
                            // is based on the latest stored values.
                            FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                                @Nullable
                                @Override
                                public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                                    DocumentReference ref = myUserRef.document(pref.getString(mContext.getString(R.string.field_user_id), ""))
                                            .collection(mContext.getString(R.string.posts)).document(post_key);
                                    DocumentSnapshot snapshot = transaction.get(ref);
                                    long prio = snapshot.getLong(getString(R.string.priority)) + 3;

                                    DocumentReference refPost = myPostRef.document(post_key);
                                    DocumentSnapshot snapshot1 = transaction.get(refPost);
                                    long prio1 = snapshot1.getLong(getString(R.string.priority)) + 3;

                                    transaction.update(ref, mContext.getString(R.string.priority), prio);
                                    transaction.update(refPost, mContext.getString(R.string.priority), prio1);
                                    return null;
                                }
                            });
                        }
                    }
                });
            } catch (IllegalArgumentException i) {
            }
        }

        // The loading text is set whether or not a post was pinned.
        loading.setText(mContext.getString(R.string.load_up));
    }

    /**
     * Completes an upload. With a document reference, the new post is fetched and placed at
     * position 3 unless already listed, the adapter's check_list runs with post_key, and the list
     * scrolls to it. With null, it applies a pending edit through postChanged instead. Either way
     * the progress views are hidden and the loading text and icon are reset from any failed state
     * at once, without waiting for the fetch.
     */
    public void loadingGone(DocumentReference documentReference) {
        if (documentReference != null)
            documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot snapshot) {
                    final Poster post = snapshot.toObject(Poster.class);
                    post.setPost_id(snapshot.getId());
                    post.setPriority(1);
                    post.setPosition(0);
                    post.setOnline(false);
                    post.setPlayed(false);
                    SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                    try {
                        post.setLong_time(sdf.format(post.getDate_created()));
                    } catch (NullPointerException k) {
                    }

                    // The live listener may have listed the post already.
                    if (!mStringsAddedList.contains(snapshot.getId())) {
                        mStringsAddedList.add(snapshot.getId());
                        mAdapter.addItem(3, new PostItem("", post));
                    }
                    mAdapter.check_list(post_key);
                    postList.scrollToPosition(3);
                }
            });
        else
            postChanged();

        loading.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        loading.setText(mContext.getString(R.string.loading));
        // Clears the redo icon that loadingFailed may have set.
        loading.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies a pending display-name change each time the fragment resumes.
        changePref();
    }

    @Override
    public void onDestroy() {
        // Detaching before super.onDestroy stops snapshot callbacks from touching this fragment's
        // views after it is gone.
        removeListeners();
        super.onDestroy();
    }

    /**
     * Detaches every registered Firestore listener and empties the list, so the next getPhotos
     * starts with only its own listeners.
     */
    private void removeListeners() {
        for (ListenerRegistration registration : mRegistrations)
            registration.remove();
        mRegistrations.clear();
    }

    /**
     * Reads the dischange flag from the walkey preferences and redraws usernames in the list. A
     * NullPointerException, for example when the adapter is not built yet, is ignored.
     */
    public void changePref() {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
        if (settings.getBoolean(mContext.getString(R.string.dischange), false)) {
            try {
                mAdapter.changeUsername();
            } catch (NullPointerException ignored) {
            }
            // The flag is left for MainActivity.changePref, which runs after this in the host's
            // onPostResume, redraws the drawer and clears it.
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (postList.getLayoutManager() != null)
            outState.putParcelable("_id", postList.getLayoutManager().onSaveInstanceState());
        outState.putParcelable(mContext.getString(R.string.post), poster);
        outState.putString(mContext.getString(R.string.follow), follow);
        outState.putString(mContext.getString(R.string.key), userKey);
        outState.putBoolean(mContext.getString(R.string.req_sent), req);
        outState.putBoolean(mContext.getString(R.string.new_posts), new_post);

        // The previous cache is deleted first, so the table holds only this snapshot of the list.
        if (dbHelper.isCartAvailable(mContext))
            dbHelper.deleteCart(mContext);

        // With no adapter yet, only the bundle fields are saved, and the cache is left empty.
        if (mAdapter == null) {
            super.onSaveInstanceState(outState);
            return;
        }

        List<Poster> cartList = mAdapter.getmChallengeList();
        // Starts at 1 to skip the add or sponsor card at index 0 of the challenge list.
        for (int i = 1; i < cartList.size(); i++) {
            final Poster cPoster = cartList.get(i);
            // Entries whose shared-current flag is set are not cached.
            if (cPoster != null && !cPoster.getSharedCurrent()) {
                StringBuilder cIds = new StringBuilder();
                List<String> mentionedUsers = cPoster.getMentioned();

                for (String id : mentionedUsers) {
                    cIds.append(id).append(mContext.getString(R.string.coma));
                }

                String shareTo = "";
                // Drops the trailing separator when the joined list is non-empty. Example: ids a
                // and b give "a", coma, "b".
                if (cIds.toString().length() > 0)
                    shareTo = cIds.toString().substring(0, cIds.toString().length() - 1);

                StringBuilder tags = new StringBuilder();
                List<String> tagList = cPoster.getTags();

                for (String id : tagList) {
                    tags.append(id).append(mContext.getString(R.string.coma));
                }

                String tag = tags.toString();
                if (tag.length() > 0) {
                    tag = tag.substring(0, tag.length() - 1);
                }

                if (cPoster.getPosition() == 1)
                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            DocumentReference ref = myUserRef.document(cPoster.getUser_id())
                                    .collection(mContext.getString(R.string.posts)).document(cPoster.getPost_id());
                            DocumentSnapshot snapshot = transaction.get(ref);
                            long seen = snapshot.getLong(getString(R.string.seened)) + 1;

                            DocumentReference refPost = myPostRef.document(cPoster.getPost_id());
                            DocumentSnapshot snapshot1 = transaction.get(refPost);
                            long seen1 = snapshot1.getLong(getString(R.string.seened)) + 1;

                            transaction.update(ref, mContext.getString(R.string.seened), seen);
                            transaction.update(refPost, mContext.getString(R.string.seened), seen1);
                            return null;
                        }
                    });

                String taggs = "";
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String name : cPoster.getTagged()) {
                        builder.append(name).append(mContext.getString(R.string.coma));
                    }

                    taggs = builder.toString();
                    if (taggs.length() > 0)
                        taggs = taggs.substring(0, taggs.length() - 1);
                } catch (NullPointerException ignored) {
                }

                String imm = "";
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String name : cPoster.getImgs()) {
                        builder.append(name).append(mContext.getString(R.string.coma));
                    }

                    imm = builder.toString();
                    if (imm.length() > 0)
                        imm = imm.substring(0, imm.length() - 1);
                } catch (NullPointerException ignored) {
                }

                // A missing sponsor flag throws on unboxing and is cached as 1; the official flag
                // below is handled the same way.
                int spon = 1;
                try {
                    spon = cPoster.getSponsor() ? 1 : 0;
                } catch (NullPointerException ignored) {
                }

                int off = 1;
                try {
                    off = cPoster.getOfficial() ? 1 : 0;
                } catch (NullPointerException ignored) {
                }

                String abt = "";
                try {
                    abt = cPoster.getAbout();
                } catch (NullPointerException ignored) {
                }

                String sp = "";
                try {
                    sp = cPoster.getSponsorship();
                } catch (NullPointerException ignored) {
                }

                String stick = "";
                try {
                    stick = cPoster.getStickey_path();
                } catch (NullPointerException ignored) {
                }

                String end = "";
                try {
                    end = cPoster.getEnd_date();
                } catch (NullPointerException ignored) {
                }

                // Challenge entries are written with "0" and false as the last two arguments. Feed
                // posts below use "1" and their played state.
                dbHelper.insertItem(mContext, String.valueOf(cPoster.getComments()), cPoster.getCaption(),
                        cPoster.getUser_id(), cPoster.getPost_id(), String.valueOf(cPoster.getLikes()),
                        cPoster.getBackground(), cPoster.getImage_path(), cPoster.getOther_path(),
                        cPoster.getTalkey_path(), "", cPoster.getDuration(), cPoster.getPathey(),
                        shareTo, cPoster.getLong_time(), tag, String.valueOf(cPoster.getShared()),
                        String.valueOf(cPoster.getSeen()), String.valueOf(cPoster.getReports()), String.valueOf(cPoster.getPlays()),
                        abt, sp, taggs, String.valueOf(spon), String.valueOf(off), stick, end,
                        cPoster.getVid_path(), imm, "0", false);
            }
        }

        List<Item> items = mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            Poster po = null;
            int type = items.get(i).getItemType();
            // Only type 7 rows, read as PostItem, are cached. Other row types, such as the header,
            // challenge and find rows, are skipped.
            if (type == 7)
                po = ((PostItem) items.get(i)).getmPoster();

            if (po != null) {
                StringBuilder cIds = new StringBuilder();
                List<String> mentionedUsers = po.getMentioned();

                for (String id : mentionedUsers) {
                    cIds.append(id).append(mContext.getString(R.string.coma));
                }

                String shareTo = "";
                if (cIds.toString().length() > 0)
                    shareTo = cIds.toString().substring(0, cIds.toString().length() - 1);

                StringBuilder tags = new StringBuilder();
                List<String> tagList = po.getTags();

                for (String id : tagList) {
                    tags.append(id).append(mContext.getString(R.string.coma));
                }

                String tag = tags.toString();
                if (tag.length() > 0) {
                    tag = tag.substring(0, tag.length() - 1);
                }

                // Same seen-count increase as for challenge entries, applied to cached feed posts
                // with position 1.
                if (po.getPosition() == 1) {
                    Poster finalPo = po;
                    FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                        @Nullable
                        @Override
                        public Void apply(@NonNull Transaction transaction) throws FirebaseFirestoreException {
                            DocumentReference ref = myUserRef.document(finalPo.getUser_id())
                                    .collection(mContext.getString(R.string.posts)).document(finalPo.getPost_id());
                            DocumentSnapshot snapshot = transaction.get(ref);
                            long seen = snapshot.getLong(getString(R.string.seened)) + 1;

                            DocumentReference refPost = myPostRef.document(finalPo.getPost_id());
                            DocumentSnapshot snapshot1 = transaction.get(refPost);
                            long seen1 = snapshot1.getLong(getString(R.string.seened)) + 1;

                            transaction.update(ref, mContext.getString(R.string.seened), seen);
                            transaction.update(refPost, mContext.getString(R.string.seened), seen1);
                            return null;
                        }
                    });
                }

                String taggs = "";
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String name : po.getTagged()) {
                        builder.append(name).append(mContext.getString(R.string.coma));
                    }

                    taggs = builder.toString();
                    if (taggs.length() > 0)
                        taggs = taggs.substring(0, taggs.length() - 1);
                } catch (NullPointerException ignored) {
                }

                String im = "";
                try {
                    StringBuilder builder = new StringBuilder();
                    for (String name : po.getImgs()) {
                        builder.append(name).append(mContext.getString(R.string.coma));
                    }

                    im = builder.toString();
                    if (im.length() > 0)
                        im = im.substring(0, im.length() - 1);
                } catch (NullPointerException ignored) {
                }

                int spon = 1;
                try {
                    spon = po.getSponsor() ? 1 : 0;
                } catch (NullPointerException ignored) {
                }

                int off = 1;
                try {
                    off = po.getOfficial() ? 1 : 0;
                } catch (NullPointerException ignored) {
                }

                String abt = "";
                try {
                    abt = po.getAbout();
                } catch (NullPointerException ignored) {
                }

                String sp = "";
                try {
                    sp = po.getSponsorship();
                } catch (NullPointerException ignored) {
                }

                String stick = "";
                try {
                    stick = po.getStickey_path();
                } catch (NullPointerException ignored) {
                }

                String end = "";
                try {
                    end = po.getEnd_date();
                } catch (NullPointerException ignored) {
                }

                dbHelper.insertItem(mContext, String.valueOf(po.getComments()), po.getCaption(), po.getUser_id(), po.getPost_id(),
                        String.valueOf(po.getLikes()), po.getBackground(), po.getImage_path(), po.getOther_path(), po.getTalkey_path(),
                        "", po.getDuration(), po.getPathey(), shareTo, po.getLong_time(), tag, String.valueOf(po.getShared()),
                        String.valueOf(po.getSeen()), String.valueOf(po.getReports()), String.valueOf(po.getPlays()),
                        abt, sp, taggs, String.valueOf(spon),
                        String.valueOf(off), stick, end, po.getVid_path(), im, "1", po.getPlayed());
            }
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Forwards the key to the adapter's changePlayer, the same call postChanged makes for a
     * recorded edit.
     */
    public void changePlayerColor(String key) {
        mAdapter.changePlayer(key);
    }

    /**
     * Forwards a post id and like flag to the adapter's changeItem.
     */
    public void changeItem(String post_key, boolean like) {
        mAdapter.changeItem(post_key, like);
    }

    /**
     * Redraws adapter position 2, where getPhotos puts the shout-out find row when it adds one
     * there.
     */
    public void changeShoutItem() {
        mAdapter.notifyItemChanged(2);
    }
}
