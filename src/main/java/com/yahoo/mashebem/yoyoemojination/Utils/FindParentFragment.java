/*
 * Runs a three-tab search screen: tab 0 lists business users, tab 1 lists posts by tag, and tab 2
 * lists non-business users. Typing in the search field starts a Firestore search that depends on
 * the current tab. Tabs 0 and 2 run a username prefix query, and each hit passes through mention
 * and block checks before it reaches the list. Tab 1 forwards a normalised tag to the tag fragment
 * registered at pager position 1. The header texts and the clear/count button double as state,
 * because their click handlers choose what to do by comparing the current text with string
 * resources.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Color;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the index, tags and people search pages in a view pager.
 */

public class FindParentFragment extends Fragment
        implements TrendingDialog.OnListListener {


    //widgets
    private View view;
    /**
     * Every text change here goes through the watcher installed by initTextListener, including the
     * programmatic clear from the clear button.
     */
    private EditText mSearchField;
    /**
     * Shows the user hits for tabs 0 and 2; it is backed by mItemList through mAdapter.
     */
    private RecyclerView mListView2;
    private ProgressBar mProgress;
    /**
     * loginPhoneButton acts as a clear-search button or as a post-count label. It only clears when
     * its text equals the clear_search string.
     */
    private TextView loading, loginPhoneButton;
    /**
     * username is the header title and usernote the header subtitle; usernote's click action is
     * chosen by its current text.
     */
    private TextView username, usernote;


    //vars
    private String textString;
    /**
     * Selected tab position: 0 for business users, 1 for tags and 2 for people. It picks the
     * search path and the filter in addAdpater.
     */
    private int mPage;
    private FindFriendListAdapter mAdapter;
    private Context mContext;
    /**
     * Users collection; used for prefix search, follow lookups and the priority rank on tab 0.
     */
    private CollectionReference myUserRef;
    private MentionDBHelper mentionDBHelper;
    /**
     * Users loaded from the local mention database; a search hit whose id is in this list is added
     * without the follow lookup.
     */
    private List<User> mMentionedList = new ArrayList<>();
    /**
     * Backing list of mAdapter; it is cleared on every text change before new results arrive.
     */
    private ArrayList<User> mItemList = new ArrayList<>();
    /**
     * User ids already shown, used to skip duplicates across the results of one query.
     */
    private List<String> mStringsAttachedList = new ArrayList<>();
    /**
     * Id of the last user added, an extra guard in userFound against adding the same user twice in
     * a row.
     */
    private String lastKey = "";
    /**
     * Current tag text, shown in the header on tab 1 and passed to the pager adapter; it is
     * replaced only when a tag search finds posts.
     */
    private String tag;
    private Boolean CheckerOnline = false;

    /**
     * Created in setupViewPager only after the mention list has loaded, so code that reaches
     * registered fragments must run after that point.
     */
    private SmartFragmentStatePagerAdapter adapterViewPager;
    private ViewPager mViewPager;


    //interface
    private IEditor mIEditor;


    /**
     * Sets the fields directly instead of through arguments; they survive recreation only through
     * onSaveInstanceState and the restore in onCreateView.
     */
    public static FindParentFragment newInstance(String input, Boolean checker, int count) {
        FindParentFragment fragment = new FindParentFragment();
        fragment.tag = input;
        fragment.CheckerOnline = checker;
        fragment.mPage = count;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.activity_friendlist, container, false);

        mContext = getContext();
        // The collection name comes from a string resource, so mContext must be set first.
        myUserRef = FirebaseFirestore
                .getInstance().collection(mContext.getString(R.string.database_user));


        ImageView backArrow = view.findViewById(R.id.backArrow);
        mViewPager = view.findViewById(R.id.viewPager_container);

        username = view.findViewById(R.id.tvNext);
        usernote = view.findViewById(R.id.tvView);
        mProgress = view.findViewById(R.id.progressBarZ);
        loading = view.findViewById(R.id.animaText);
        usernote.setVisibility(View.VISIBLE);
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);

        loginPhoneButton  = view.findViewById(R.id.login_phone_acc);
        // When the button shows a post count, a click does nothing. Setting the field to null
        // fires afterTextChanged with empty input, which hides the list and resets state.
        loginPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loginPhoneButton.getText().equals(mContext.getString(R.string.clear_search))){
                    loginPhoneButton.setVisibility(View.GONE);
                    mSearchField.setText(null);
                    mStringsAttachedList.clear();
                }
            }
        });


        usernote.setText(mContext.getString(R.string.invite_friends));
        username.setText(mContext.getString(R.string.finding));
        usernote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtitle text decides the action: the invite text starts an invite carrying
                // the user's ref number, the popular text (tab 1) opens the trending dialog, and
                // any other text, such as the index rank from searchForIndex, opens the
                // about-index dialog.
                if (usernote.getText().toString()
                        .equals(mContext.getString(R.string.invite_friends))) {
                    User user = CurrentUser.user(mContext);
                    ((MainActivity) mContext).invite(getString(R.string.join_me),
                            mContext.getString(R.string.invite_ref)
                                    + user.getRef_number());

                } else if (usernote.getText().toString()
                        .equals(mContext.getString(R.string.popular))) {
                        trending();
                } else{
                    aboutIndex();
                }
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // based on the current user's ID
                mIEditor.removeFindFriendsFragment(FirebaseAuth
                        .getInstance().getCurrentUser().getUid());
            }
        });

        // Restoring here, before the search and pager setup below, makes those steps use the saved
        // tab and tag rather than the defaults.
        if (savedInstanceState != null){
            //restore the saved state
            tag = savedInstanceState.getString(mContext.getString(R.string.post));
            CheckerOnline = savedInstanceState.getBoolean(mContext
                    .getString(R.string.checker_walkey));
            mPage = savedInstanceState.getInt(mContext.getString(R.string.num));
        }

        mSearchField = view.findViewById(R.id.search_field);
        mListView2 = view.findViewById(R.id.listView2);
        mListView2.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new FindFriendListAdapter(mContext, mItemList, true, true);
        mListView2.setAdapter(mAdapter);
        initTextListener();
        mentionDBHelper = new MentionDBHelper(mContext);
        // Loads mentions on a background thread; the pager is built only in its completion
        // callback.
        getDataFromSQLite();
        // Shows the post count for the starting tag; it has no effect unless the starting tab is
        // 1.
        searchResults(tag);

        return view;
    }

    private void aboutIndex(){
        OkayDialog.newInstance(getString(R.string.about_index),
                mContext.getString(R.string.okay), "",
                null,null)
                .show(getActivity().getFragmentManager(),
                        mContext.getString(R.string.okay_log));
    }

    private void trending(){
        TrendingDialog.newInstance(this).show(getActivity()
                .getFragmentManager(), mContext.getString(R.string.popular));
    }

    private void initTextListener() {
        mSearchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Reads the field instead of the Editable. Non-empty input resets the results and
            // dedup state and then dispatches by tab: tab 1 runs a tag search, any other tab runs
            // a username search.
            @Override
            public void afterTextChanged(Editable s) {

                String input = mSearchField.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    textString = input.toLowerCase();
                    mItemList.clear();
                    mStringsAttachedList.clear();
                    // Resetting lastKey lets a user from the previous query be added again.
                    lastKey = "";
                    mProgress.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    if(mPage != 1){
                        searchForMatch();
                    }else{
                        searchForTag(true);
                    }
                } else{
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
     * The type flag is passed unchanged to FindTagFragment.research: it is true for typed searches
     * and false when a trending item is picked.
     */
    private void searchForTag(final boolean type){
        final String txt;
        // Text containing the hash sign anywhere is used as it is; otherwise the sign is put in
        // front, so "cats" becomes the sign followed by "cats".
        if (textString.contains(mContext.getString(R.string.hasttag_sign))) {
            txt = textString;
        } else{
            txt = mContext.getString(R.string.hasttag_sign) + textString;
        }

        // The count query runs separately from the ranked query below. The count covers all
        // matching posts, while the ranked query fetches at most 10.
        searchResults(txt);

        FirebaseFirestore.getInstance()
                .collection(mContext.getString(R.string.posts))
                .whereArrayContains(mContext.getString(R.string.field_tags), txt)
                .orderBy(getString(R.string.likes), Query.Direction.DESCENDING).limit(10)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot docs) {
                        // tag is updated only when at least one post matches, so a search with no
                        // hits keeps the previous tag in the header and on the tag tab.
                        if(docs.size() > 0){
                            tag = txt;
                            String uz = tag;
                            String utag;
                            // Header titles are cut to 13 characters plus the dot_three suffix; a
                            // 20-character tag shows its first 13 characters followed by the
                            // suffix.
                            if(uz.length() > 13){
                                utag = tag.substring(0, 13) + mContext.getString(R.string.dot_three);
                            } else{
                                utag = uz;
                            }
                            mProgress.setVisibility(View.GONE);
                            username.setText(utag);
                            ((FindTagFragment)adapterViewPager
                                    .getRegisteredFragment(1)).research(tag, type);
                        } else {
                            mProgress.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            loading.setText(mContext.getString(R.string.no_result));
                        }
                    }
                });

    }

    /**
     * Counts every post whose tags array contains txt and shows "N post" in black on the clear
     * button, which disables its clear action. It does nothing outside tab 1.
     */
    private void searchResults(String txt) {
        if(mPage == 1){
            FirebaseFirestore
                    .getInstance()
                    .collection(mContext.getString(R.string.posts))
                    .whereArrayContains(mContext.getString(R.string.field_tags), txt)
                    .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot d) {
                        String first = d.size() + " " + mContext.getString(R.string.post);
                        loginPhoneButton.setVisibility(View.VISIBLE);
                        loginPhoneButton.setText(first);
                        loginPhoneButton.setTextColor(Color.BLACK);
                    }
                });
        }
    }

    /**
     * Prefix search on usernames. The range from textString to textString plus U+F8FF, a high
     * private-use code point, matches usernames that start with the text, compared
     * case-sensitively against the lower-cased input.
     */
    private void searchForMatch() {
        if (textString.length() == 0) {
            return;
        }
        final String query = textString;
        myUserRef.orderBy(mContext.getString(R.string.field_username))
                .startAt(textString)
                .endAt(textString + "\uf8ff")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Drops the response if the field has changed since the query started, so
                        // a slow older query cannot mix results into a newer search.
                        if (!query.equals(mSearchField.getText().toString().toLowerCase())) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            if (!task.getResult().isEmpty()) {
                                mProgress.setVisibility(View.GONE);
                                loginPhoneButton.setVisibility(View.VISIBLE);
                                loginPhoneButton.setText(mContext.getString(R.string.clear_search));
                                loginPhoneButton.setTextColor(Color.BLUE);
                                loading.setVisibility(View.GONE);
                                for (QueryDocumentSnapshot ds : task.getResult()) {
                                    User user = ds.toObject(User.class);
                                    // The id comes from the document id, and the current user's
                                    // uid is stored as other_id on every hit.
                                    user.setUser_id(ds.getId());
                                    user.setOther_id(FirebaseAuth.getInstance()
                                            .getCurrentUser().getUid());

                                    // The signed-in user is never listed, and ids already shown
                                    // are skipped.
                                    if (!user.getUser_id()
                                            .equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {

                                        if (!mStringsAttachedList
                                                .contains(user.getUser_id())) {

                                            // A hit in the mention list is added at once; only
                                            // hits not in that list go through followerSearch,
                                            // which makes one extra read per user.
                                            boolean b = false;
                                            if (mMentionedList.size() > 0) {
                                                for (User mentioned : mMentionedList) {
                                                    if (mentioned.getUser_id().equals(ds.getId())) {
                                                        b = true;
                                                        addAdpater(user);
                                                    }
                                                }
                                            }
                                            if (!b) {
                                                followerSearch(user);
                                            }
                                        }
                                    }
                                }
                            } else {
                                loading.setVisibility(View.VISIBLE);
                                loading.setText(mContext.getString(R.string.no_result));

                            }
                        } else {
                            mProgress.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            loading.setText(mContext.getString(R.string.no_result));
                        }
                    }
                });
    }

    /**
     * Reads the following document keyed by the current uid under the candidate user. A missing
     * document, or one that is not blocked, lets the user through to addAdpater.
     */
    private void followerSearch(final User user) {
        myUserRef.document(user.getUser_id())
                .collection(mContext.getString(R.string.database_following))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot d) {
                        if (d.exists()) {
                            Follow follow = d.toObject(Follow.class);
                            // A blocked entry whose user_id differs from the current uid hides the
                            // candidate and shows the no-result text instead.
                            if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth
                                    .getInstance().getCurrentUser().getUid())) {
                                // people you have blocked
                                loading.setVisibility(View.VISIBLE);
                                loading.setText(mContext.getString(R.string.no_result));
                            } else {
                                addAdpater(user);
                            }
                        } else {
                            // add the user
                            addAdpater(user);
                        }
                    }
                });
    }

    /**
     * Filters by tab using the biz flag: tab 0 keeps only users with biz true, tab 2 keeps only
     * users with biz false, and a null biz is rejected on both tabs. On tab 1 nothing is added.
     */
    private void addAdpater(User user) {
        // add the user
        if(mPage == 0){
            //only allow biz user to appear in index
            if(user.getBiz() != null && user.getBiz()){
                userFound(user);
            } else{
                // This runs for each rejected hit, so the no-result text can appear even when
                // other hits were added to the list.
                loading.setVisibility(View.VISIBLE);
                loading.setText(mContext.getString(R.string.no_result));
            }
        }

        if(mPage == 2){
            //only allow non biz user to appear on friend search
            if(user.getBiz() != null && !user.getBiz()){
                userFound(user);
            } else{
                loading.setVisibility(View.VISIBLE);
                loading.setText(mContext.getString(R.string.no_result));
            }
        }
    }

    /**
     * Marks the user with from_id 2 before adding it. The id goes into the dedup list together
     * with the item, so later duplicates are skipped in searchForMatch.
     */
    private void userFound(User user) {
        user.setFrom_id(2);
        if (!lastKey.equals(user.getUser_id())) {
            lastKey = user.getUser_id();
            mStringsAttachedList.add(user.getUser_id());
            mItemList.add(user);
            mListView2.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the mention database off the main thread. onPostExecute runs back on the main thread,
     * which makes it safe to build the pager and touch views there.
     */
    private void getDataFromSQLite() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // If the database is not available, mMentionedList stays as the empty list it
                // started as.
                if (mentionDBHelper.isAvailable(mContext)) {
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                setupViewPager();
            }
        }.execute();
    }

    /**
     * The pager adapter receives tag, the mention list and CheckerOnline; the tabs are titled
     * business, tags and people in positions 0 to 2.
     */
    private void setupViewPager() {
        adapterViewPager = new SmartFragmentStatePagerAdapter(getChildFragmentManager(),
                tag, mMentionedList, CheckerOnline, 1);
        mViewPager.setAdapter(adapterViewPager);
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(mViewPager);

        tabLayout.getTabAt(0)
                .setText(mContext.getString(R.string.biz));
        tabLayout.getTabAt(1)
                .setText(mContext.getString(R.string.field_tags));
        tabLayout.getTabAt(2)
                .setText(mContext.getString(R.string.people));

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeping mPage in step with the visible tab makes later text changes use the new
                // tab's search path and filter.
                mPage = position;
                loginPhoneButton.setVisibility(View.GONE);
                loginPhoneButton.setText(mContext.getString(R.string.clear_search));
                loginPhoneButton.setTextColor(Color.BLUE);
                // Each tab resets the header: tab 0 computes the index rank, tab 2 shows the
                // invite prompt, and tab 1 shows the truncated tag with its post count and makes
                // the subtitle open the trending dialog.
                if(position == 0){
                    searchForIndex();
                } else if (position == 2){
                    username.setText(mContext.getString(R.string.finding));
                    usernote.setText(mContext.getString(R.string.invite_friends));
                    loginPhoneButton.setVisibility(View.GONE);
                }else {
                    String uz = tag;
                    String utag;
                    if(uz.length() > 13){
                        utag = tag.substring(0, 13) + mContext.getString(R.string.dot_three);
                    } else{
                        utag = uz;
                    }
                    searchResults(tag);
                    // Set to INVISIBLE here, but the post count query above makes it visible again
                    // when it succeeds.
                    loginPhoneButton.setVisibility(View.INVISIBLE);
                    username.setText(utag);
                    usernote.setText(mContext.getString(R.string.popular));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The change listener is attached first, so a move to a different tab here updates the
        // header. searchForIndex is also called directly, and it does nothing unless the current
        // item is 0.
        mViewPager.setCurrentItem(mPage);
        searchForIndex();
    }

    /**
     * Acts only on tab 0. Non-business users see the invite prompt. For business users it fetches
     * their own document, then counts business users ordered by priority descending up to and
     * including that document, which gives their rank.
     */
    private void searchForIndex() {
        if(mViewPager.getCurrentItem() == 0) {
            if(!CurrentUser.user(mContext).getBiz()){
                username.setText(mContext.getString(R.string.finding));
                usernote.setText(mContext.getString(R.string.invite_friends));
            } else {
                myUserRef.document(FirebaseAuth
                        .getInstance().getCurrentUser().getUid()).get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot d) {
                                if (d != null) {
                                    final User poster = d.toObject(User.class);
                                    // endAt with the user's own snapshot makes the count include
                                    // themselves. If three users rank above them, the subtitle
                                    // reads "4 ( p ) ", where p is their priority.
                                    myUserRef
                                            .whereEqualTo(mContext.getString(R.string.biz), true)
                                            .orderBy(mContext.getString(R.string.priority), Query
                                                    .Direction.DESCENDING)
                                            .endAt(d).get()
                                            .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                                                @Override
                                                public void onSuccess(QuerySnapshot d) {
                                                    username.setText(mContext
                                                            .getString(R.string.index));
                                                    usernote.setText(d.size() + " ( "
                                                            + poster.getPriority() + " ) ");
                                                }
                                            });
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // If the host activity does not implement IEditor, mIEditor stays null.
            mIEditor = ((IEditor) getActivity());
        } catch (ClassCastException e) {

        }
        super.onAttach(context);
    }

    /**
     * Forwards to the tag fragment registered at pager position 1; this needs setupViewPager to
     * have run.
     */
    public void changePlayerColor(String key){
        ((FindTagFragment)adapterViewPager.getRegisteredFragment(1)).changePlayerColor(key);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Uses the same resource keys that onCreateView reads when restoring.
        outState.putString(getString(R.string.post), tag);
        outState.putBoolean(getString(R.string.checker_walkey), CheckerOnline);
        outState.putInt(getString(R.string.num), mPage);
        super.onSaveInstanceState(outState);
    }

    /**
     * Callback from the trending dialog: the chosen user's username becomes the tag text, and
     * searchForTag runs with type false.
     */
    @Override
    public void trendingList(User user) {
        textString = user.getUsername();
        searchForTag(false);
    }
}
