/*
 * Shows one user's following and followers lists in two pager tabs and lets the viewer search
 * usernames within them. Typing runs a Firestore prefix query on the users collection. Each hit is
 * then checked against the poster's following subcollection (tab 0, where users loaded through
 * MentionDBHelper also pass) or followers subcollection (tab 1), and is listed only if that
 * relation has status true and is not blocked. The row list, the shown-id list and lastKey are
 * shared by these asynchronous callbacks and are reset on each text change. On resume, flags that
 * other screens leave in shared preferences add users to, refresh, or delete rows from the
 * following tab.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.FindFriendListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.FollowingFragment;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.SmartFragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs as a Fragment. The host activity must implement IEditor, and poster must be set through
 * newInstance or restored state before the view is created, because onCreateView reads its
 * username.
 */
public class FriendListActivity extends Fragment {

    private Context mContext;
    private View view;
    private TextView loginPhoneButton;

    private EditText mSearchField;
    private RecyclerView mListView2;
    private ProgressBar mProgress;
    private FindFriendListAdapter mAdapter;

    /**
     * Users read through MentionDBHelper. On tab 0, a search hit whose id is in this list is shown
     * without reading the following subcollection. The list is replaced, not merged, when the
     * background load finishes, and stays empty until then.
     */
    private List<User> mMentionedList = new ArrayList<>();
    /**
     * Backing list handed to mAdapter; holds the rows of the current search only.
     */
    private ArrayList<User> mItemList = new ArrayList<>();
    /**
     * Ids already added to mItemList for the current search, so that a user returned by
     * overlapping callbacks appears once.
     */
    private List<String> mStringsAttachedList = new ArrayList<>();

    private TextView loading;

    //firebase

    private CollectionReference myUserRef;

    //db
    private MentionDBHelper mentionDBHelper;

    //widgets
    private ViewPager mViewPager;

    //vars
    private SmartFragmentStatePagerAdapter adapterViewPager;
    /**
     * Id of the most recently added row; a second guard in userPostInfo against adding the same
     * user twice in a row.
     */
    private String lastKey = "";
    /**
     * Chooses the initial tab: true opens tab 0 (following), false opens tab 1 (followers).
     */
    private Boolean CheckerOnline = false;
    /**
     * Becomes true once any row is shown, and from then on hides the no-result text. Only the
     * clear control sets it back to false; a new search does not.
     */
    private boolean noShowResults = false;
    /**
     * Index of the selected tab, kept current by the page listener and saved across recreation.
     * Value 0 sends hits through search; any other value sends them through followingSearch.
     */
    private int mPage;
    /**
     * The user whose lists are shown; its id is the root of the following and followers
     * subcollection paths used below.
     */
    private User poster;
    /**
     * Lower-cased current query. Each callback compares its own query to this value to drop late
     * responses.
     */
    private String textString;

    /**
     * Fields are set directly on the new instance rather than through arguments, so after
     * recreation they come back only through onSaveInstanceState.
     */
    public static FriendListActivity newInstance(User poster, Boolean checkerOnline) {
        FriendListActivity fragment = new FriendListActivity();
        fragment.poster = poster;
        fragment.CheckerOnline = checkerOnline;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_friendlist, container, false);
        mContext = getContext();

        //firebase
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));

        // Find views
        final ImageView back = view.findViewById(R.id.backArrow);
        mViewPager = view.findViewById(R.id.viewPager_container);
        TextView addFollow = view.findViewById(R.id.tvNext);
        TextView addFRecommended = view.findViewById(R.id.tvView);
        mProgress = view.findViewById(R.id.progressBarZ);
        loading = view.findViewById(R.id.animaText);
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        // Acts as the clear-search control and is visible only while result rows are listed.
        loginPhoneButton = view.findViewById(R.id.login_phone_acc);
        loginPhoneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                loginPhoneButton.setVisibility(View.GONE);
                mListView2.setVisibility(View.GONE);
                noShowResults = false;
                // Setting empty text fires afterTextChanged with empty input, which clears the
                // rows and lastKey. noShowResults is reset first so that later searches can show
                // the no-result text again.
                mSearchField.setText(null);
                mStringsAttachedList.clear();

            }
        });

        // Restored values override whatever newInstance set, so poster, the initial-tab flag and
        // the selected tab survive recreation.
        if (savedInstanceState != null) {
            poster = savedInstanceState.getParcelable(mContext.getString(R.string.post));
            CheckerOnline = savedInstanceState.getBoolean(mContext.getString(R.string.checker_walkey));
            mPage = savedInstanceState.getInt(mContext.getString(R.string.num));
        }

        addFRecommended.setText(mContext.getString(R.string.finder));
        addFRecommended.setVisibility(View.VISIBLE);

        String user = poster.getUsername();
        // Names over 13 characters are cut. For example, a 16-character name shows its first 13
        // characters followed by the dot_three string.
        if (user.length() > 13) {
            addFollow.setText(user.substring(0, 13) + mContext.getString(R.string.dot_three));
        } else {
            addFollow.setText(user);
        }

        addFRecommended.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIEditor is set in onAttach; the host activity performs the switch to the
                // find-friends screen.
                mIEditor.toFindFriends(true);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIEditor.removeFriendsFragment(poster.getUser_id());
            }
        });

        // Find views
        mSearchField = view.findViewById(R.id.search_field);

        mListView2 = view.findViewById(R.id.listView2);
        mListView2.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mListView2.setLayoutManager(mLayoutManager);
        // The adapter is given mItemList itself, so later add and clear calls on that list,
        // followed by notify calls, change the visible rows.
        mAdapter = new FindFriendListAdapter(mContext, mItemList, false, true);
        mListView2.setAdapter(mAdapter);

        // The watcher is attached only after mSearchField, the list view and the adapter exist,
        // because its callback uses all three.
        initTextListener();

        mentionDBHelper = new MentionDBHelper(mContext);
        // Loads the mentioned users off the main thread; the pager is built only after that load
        // finishes.
        getDataFromSQLite();

        return view;
    }

    private void initTextListener() {

        mSearchField.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // when the text is change
                String text = mSearchField.getText().toString();

                // when text is not empty
                if (!TextUtils.isEmpty(text)) {

                    // Firestore compares strings case-sensitively, so the lower-cased prefix only
                    // matches usernames stored in lower case.
                    textString = text.toLowerCase();

                    // Each change starts a fresh search. Old rows, shown ids and lastKey are
                    // dropped before the query, so results of different queries never mix.
                    mItemList.clear();
                    lastKey = "";
                    mStringsAttachedList.clear();

                    mProgress.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    searchForMatch();

                    // when text is empty
                } else {

                    // With empty text the list and clear control are hidden and all search state
                    // except noShowResults is reset.
                    loginPhoneButton.setVisibility(View.GONE);
                    mListView2.setVisibility(View.GONE);
                    mProgress.setVisibility(View.GONE);
                    mStringsAttachedList.clear();
                    mItemList.clear();
                    lastKey = "";
                    loading.setVisibility(View.GONE);

                }
            }
        });

    }

    /**
     * Runs a username prefix query and routes each acceptable hit to the membership check for the
     * current tab.
     */
    private void searchForMatch() {

        if (textString.length() != 0) {

            final String query = textString;

            // Ordering by username and ending the range at the text followed by a character above
            // ordinary letters bounds the range to usernames that start with the text. For
            // example, "jo" matches "john" but not "kate".
            myUserRef.orderBy(mContext.getString(R.string.field_username)).startAt(textString).endAt(textString + "\uf8ff").get().addOnCompleteListener(
                    new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            // Drops the response if the text changed while the query ran, so an
                            // older, slower query cannot add rows to a newer search.
                            if (!query.equals(textString)) {
                                return;
                            }
                            if (task.isSuccessful()) {

                                if (!task.getResult().isEmpty()) {

                                    for (QueryDocumentSnapshot document : task.getResult()) {

                                        User user = document.toObject(User.class);
                                        user.setUser_id(document.getId());
                                        user.setOther_id(poster.getUser_id());

                                        //so current user do not see results of them
                                        if (!user.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                && !mStringsAttachedList.contains(user.getUser_id())) {
                                            // Progress stays visible until a membership check adds
                                            // a row; checks that reject a user do not hide it.
                                            mProgress.setVisibility(View.VISIBLE);

                                            // The tab selected when the response arrives, not when
                                            // the query was sent, decides which relation is
                                            // checked.
                                            if (mPage == 0) {
                                                search(user);
                                            } else {
                                                followingSearch(user);
                                            }
                                        }
                                    }
                                } else {

                                    // An empty query result shows the no-result text only if no
                                    // row is visible yet.
                                    if (!noShowResults) {
                                        loading.setVisibility(View.VISIBLE);
                                        loading.setText(mContext.getString(R.string.no_result));
                                    }

                                }
                            } else {
                                // A failed query always hides progress and shows the no-result
                                // text, whatever noShowResults holds.
                                mProgress.setVisibility(View.GONE);
                                loading.setVisibility(View.VISIBLE);
                                loading.setText(mContext.getString(R.string.no_result));
                            }
                        }
                    });

        }
    }

    /**
     * Tab 0 check. A user found in mMentionedList is accepted at once; otherwise the poster's
     * following document for that user is read.
     */
    private void search(final User myUser) {

        boolean on = false;

        // The loop variable reuses the field's name. Each matching entry calls userPostInfo, whose
        // guards keep repeats out of the list.
        for (User mMentionedList : mMentionedList) {

            String user_id = mMentionedList.getUser_id();

            if (user_id.equals(myUser.getUser_id())) {

                on = true;

                userPostInfo(myUser);

            }
        }

        if (!on) {

            // Accepts the user only when the follow document exists, its status is true and it is
            // not blocked. A missing document or a failed read leaves the list unchanged.
            myUserRef.document(poster.getUser_id()).collection(mContext.getString(R.string.database_following)).document(myUser.getUser_id()).get().addOnSuccessListener(
                    new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot snapshot) {

                            if (snapshot.exists()) {

                                Follow follow = snapshot.toObject(Follow.class);

                                if (follow.getStatus() && !follow.getBlocked()) {

                                    userPostInfo(myUser);

                                } else {

                                    // As in followingSearch, the no-result text is skipped once
                                    // rows are visible.
                                    if (!noShowResults) {
                                        loading.setVisibility(View.VISIBLE);
                                        loading.setText(mContext.getString(R.string.no_result));
                                    }

                                }
                            } else {

                                if (!noShowResults) {
                                    loading.setVisibility(View.VISIBLE);
                                    loading.setText(mContext.getString(R.string.no_result));
                                }

                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                    if (!noShowResults) {
                        loading.setVisibility(View.VISIBLE);
                        loading.setText(mContext.getString(R.string.no_result));
                    }

                }
            });
        }
    }

    /**
     * Adds one accepted user to the results and switches the screen into list mode, hiding
     * progress and the no-result text.
     */
    private void userPostInfo(User myUser) {

        // Guards against duplicates through the shown-id list, then a second time through lastKey.
        if (!mStringsAttachedList.contains(myUser.getUser_id())) {

            loading.setVisibility(View.GONE);
            loginPhoneButton.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.GONE);
            mListView2.setVisibility(View.VISIBLE);
            noShowResults = true;

            // from_id 3 is set before the lastKey check, so it is applied to the user even when no
            // row is added.
            myUser.setFrom_id(3);

            if (!lastKey.equals(myUser.getUser_id())) {

                lastKey = myUser.getUser_id();

                mStringsAttachedList.add(myUser.getUser_id());

                //update list
                mItemList.add(myUser);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Tab 1 check. Reads the poster's followers document for this user and accepts the user when
     * status is true and it is not blocked. Only a success listener is attached here.
     */
    private void followingSearch(final User myUser) {

        myUserRef.document(poster.getUser_id()).collection(mContext.getString(R.string.database_followers)).document(myUser.getUser_id()).get().addOnSuccessListener(
                new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot snapshot) {

                        if (snapshot.exists()) {

                            Follow follow = snapshot.toObject(Follow.class);

                            if (follow.getStatus() && !follow.getBlocked()) {

                                // The same id check runs again inside userPostInfo, which also
                                // repeats these view changes once the row is added.
                                if (!mStringsAttachedList.contains(myUser.getUser_id())) {

                                    loading.setVisibility(View.GONE);
                                    loginPhoneButton.setVisibility(View.VISIBLE);
                                    mProgress.setVisibility(View.GONE);
                                    mListView2.setVisibility(View.VISIBLE);
                                    noShowResults = true;

                                    String user_id = snapshot.getId();

                                    // other_id and from_id repeat values that searchForMatch and
                                    // userPostInfo also set.
                                    myUser.setOther_id(poster.getUser_id());
                                    myUser.setFrom_id(3);

                                    userPostInfo(myUser);

                                }
                            } else {

                                // As in the other branches, the no-result text is skipped once
                                // rows are visible.
                                if (!noShowResults) {
                                    loading.setVisibility(View.VISIBLE);
                                    loading.setText(mContext.getString(R.string.no_result));
                                }

                            }
                        } else {

                            if (!noShowResults) {
                                loading.setVisibility(View.VISIBLE);
                                loading.setText(mContext.getString(R.string.no_result));
                            }

                        }
                    }
                });
    }

    /**
     * doInBackground reads the helper off the main thread; onPostExecute runs on the main thread,
     * where the pager can be built. If the helper reports no data, mMentionedList keeps its empty
     * initial list.
     */
    private void getDataFromSQLite() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                if (mentionDBHelper.isAvailable(mContext)) {
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                //update view
                setupViewPager();
            }
        }.execute();
    }

    /**
     * Builds the two tabs from the poster's id and mMentionedList, names them following and
     * followers, and tracks the selected tab in mPage.
     */
    private void setupViewPager(){

        adapterViewPager = new SmartFragmentStatePagerAdapter(getChildFragmentManager(), poster.getUser_id(), mMentionedList, true, 0);
        mViewPager.setAdapter(adapterViewPager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(mViewPager);
        tabLayout.getTabAt(0).setText(mContext.getString(R.string.database_following));//following
        tabLayout.getTabAt(1).setText(mContext.getString(R.string.database_followers));//followers

        // Keeps mPage in step with the visible tab; searchForMatch reads it for each response.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                mPage = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The listener is already set, so moving to tab 1 fires onPageSelected and sets mPage to
        // 1. Selecting tab 0 while already on it fires nothing and leaves mPage as it was.
        if (CheckerOnline) {

            //Go to following and followers page depending on checker online
            mViewPager.setCurrentItem(0);

            //Go to to following and followers page depending on checker offline
        } else {

            mViewPager.setCurrentItem(1);

        }
    }

    /**
     * Casts the host activity to IEditor. If the host does not implement it, the exception is
     * swallowed and mIEditor stays null.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mIEditor = (IEditor) getActivity();
        } catch (ClassCastException e) {
        }
        super.onAttach(context);
    }

    /**
     * Define the listener of the interface type
     * listener is the activity itself
     */
    private IEditor mIEditor;

    /**
     * Saves the three values that onCreateView restores, under the same resource keys it reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putParcelable(getString(R.string.post), poster);
        outState.putBoolean(getString(R.string.checker_walkey), CheckerOnline);
        outState.putInt(getString(R.string.num), mPage);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Hides a progress bar left visible by a search still pending when the screen was left.
        mProgress.setVisibility(View.GONE);

        try {
            // Reselects the saved tab; a NullPointerException raised here is ignored.
            mViewPager.setCurrentItem(mPage);
        } catch (NullPointerException ignored) {
        }

        // Each flag left by another screen is handled once and then cleared.
        SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.the_following), Context.MODE_PRIVATE);

        if (pref.getBoolean(mContext.getString(R.string.added), false)) {

            String follow_values = pref.getString(mContext.getString(R.string.ids), "");

            // This entry holds several ids split on the coma string resource; the
            // profile_following entry below holds a single id.
            String[] mSplit = follow_values.split(mContext.getString(R.string.coma));

            for (String aMSplit : mSplit) {
                addToList(aMSplit);
            }

            // Clearing the added flag keeps the same ids from being fetched again on the next
            // resume.
            SharedPreferences.Editor mEditor = pref.edit();
            mEditor.putBoolean(mContext.getString(R.string.added), false);
            mEditor.apply();
            mEditor.commit();

        }

        pref = mContext.getSharedPreferences(mContext.getString(R.string.profile_following), Context.MODE_PRIVATE);

        if (pref.getBoolean(mContext.getString(R.string.added), false)) {

            String follow_values = pref.getString(mContext.getString(R.string.ids), "");

            addToList(follow_values);

            SharedPreferences.Editor mEditor = pref.edit();
            mEditor.putBoolean(mContext.getString(R.string.added), false);
            mEditor.apply();
            mEditor.commit();

        }

        pref = mContext.getSharedPreferences(mContext.getString(R.string.recycle_follow), Context.MODE_PRIVATE);

        boolean changed = pref.getBoolean(mContext.getString(R.string.changed), false);
        int from_id = pref.getInt(mContext.getString(R.string.from), 0);
        int pos = pref.getInt(mContext.getString(R.string.pos), 0);

        // A from value of 0 means there is nothing to do. This block runs only when another screen
        // stored a non-zero from value and set changed.
        if (from_id != 0) {

            if (changed) {
                //search your list for updates
                try {

                    // Every row whose id equals the stored key is redrawn, with the row itself
                    // passed as the payload.
                    for (int i = 0; i < mItemList.size(); i++) {
                        String keyVal = mItemList.get(i).getUser_id();
                        String key = pref.getString(getString(R.string.key), "");
                        if (keyVal.equals(key)) {
                            mAdapter.notifyItemChanged(i, mItemList.get(i));
                        }
                    }

                    // 4 is the from_id that addToList gives users pushed into tab 0; for that
                    // value the row at the stored pos is deleted from the following tab.
                    if (from_id == 4) {
                        FollowingFragment followingFragment = ((FollowingFragment) adapterViewPager.getRegisteredFragment(0));
                        followingFragment.delete(pos);
                    }

                } catch (IndexOutOfBoundsException | NullPointerException ignored) {
                }

                // from is reset even when a step above threw, so the change is applied only once;
                // the changed flag keeps its stored value.
                SharedPreferences.Editor mEditor = pref.edit();
                mEditor.putInt(mContext.getString(R.string.from), 0);
                mEditor.apply();
                mEditor.commit();

            }
        }
    }

    /**
     * Fetches one user by id, tags it with from_id 4 and the poster's id, and hands it to update
     * on the tab 0 fragment. An id that Firestore rejects as a document path raises
     * IllegalArgumentException and is skipped, and a missing document adds nothing.
     */
    private void addToList(String key) {

        try {
            myUserRef.document(key).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot snapshot) {

                    if (snapshot.exists()) {

                        User user = snapshot.toObject(User.class);
                        user.setUser_id(snapshot.getId());
                        user.setOther_id(poster.getUser_id());
                        user.setFrom_id(4);

                        FollowingFragment followingFragment = ((FollowingFragment) adapterViewPager.getRegisteredFragment(0));
                        followingFragment.update(user);
                    }
                }
            });
        } catch (IllegalArgumentException ignored) {
        }
    }
}
