/*
 * Lists users whose biz field is true, reading them from Firestore in pages of 15 ordered by
 * priority, highest first, and showing them through FindFriendListAdapter. Each result other than
 * the signed-in user is skipped if it appears in mMentionedList or already has a document in that
 * user's following subcollection; otherwise it is appended once. mGridCounter counts the results
 * handled on the current page, and when all are handled while fewer than 5 users are shown, the
 * next page is fetched after mLastQueriedDocument. Scrolling near the end also fetches a page. On
 * each stop, if CheckerOnline is set, the added user ids are saved to shared preferences.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;

public class FindBiz extends Fragment {

    // characteristics of a fragment controlled by there parents
    private Boolean CheckerOnline = false;

    private FindFriendListAdapter mAdapter;

    /**
     * Both values live only in fields. After recreation mMentionedList is the empty default and
     * CheckerOnline comes back from the saved state.
     */
    public static FindBiz newInstance(List<User> mMentionedList, Boolean CheckerOnline) {
        FindBiz fragment = new FindBiz();
        fragment.mMentionedList = mMentionedList;
        fragment.CheckerOnline = CheckerOnline;
        return fragment;
    }

    // initialise the arraylist that will contain the User objects
    private ArrayList<User> mItemList = new ArrayList<>();
    /**
     * Ids of users appended to mItemList. userPostInfo checks it to skip duplicates, and writeBack
     * stores it.
     */
    private List<String> mStringsAddedList = new ArrayList<>();
    private List<User> mMentionedList = new ArrayList<>();

    // firebase stuff
    private CollectionReference myUserRef;

    // context
    private Context mContext;

    // counts users handled from the current query page
    private int mGridCounter;

    // progress
    private ProgressBar mProgress;
    private TextView loading;

    // last document of the previous page, for pagination
    private DocumentSnapshot mLastQueriedDocument;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // grab context
        mContext = getContext();

        // grab the recycler view
        final RecyclerView mRecyclerView = view.findViewById(R.id.list);

        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));

        // progress bar
        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);

        mRecyclerView.setHasFixedSize(true);

        // linear layout manager to hold the recycler view
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // recycler adapter
        mAdapter = new FindFriendListAdapter(mContext, mItemList, true, true);
        mRecyclerView.setAdapter(mAdapter);

        // The page and count arguments are unused. Each load calls searchForMatch, which continues
        // from mLastQueriedDocument.
        final EndlessRecyclerViewScrollListener mEndlessListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Triggered only when new data needs to be appended to the list
                searchForMatch();
            }
        };
        mRecyclerView.addOnScrollListener(mEndlessListener);

        // Restored before the first query so that writeBack later sees the saved flag.
        if (savedInstanceState != null) {
            CheckerOnline = savedInstanceState.getBoolean(mContext.getString(R.string.checker_walkey));
        }

        try {
            mProgress.setVisibility(View.VISIBLE);
        } catch (NullPointerException p ) {
            // do nothing
        }

        // mLastQueriedDocument is null here on a first creation, so this loads the first page.
        searchForMatch();

        return view;
    }

    /**
     * Does nothing unless CheckerOnline is true. An empty id list stores only added as false and
     * leaves any earlier ids value in place.
     */
    private void writeBack() {

        if (CheckerOnline) {

            SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.the_following), Context.MODE_PRIVATE);
            SharedPreferences.Editor putBack = pref.edit();

            if (mStringsAddedList.isEmpty()) {
                putBack.putBoolean(mContext.getString(R.string.added), false);
                putBack.apply();
                putBack.commit();
            }
            else {
                putBack.putBoolean(mContext.getString(R.string.added), true);
                StringBuilder builder = new StringBuilder();

                for (int x = 0; x < mStringsAddedList.size(); x++) {
                    builder.append(mStringsAddedList.get(x)).append(mContext.getString(R.string.coma));
                }
                // The last character is cut off the joined string. With ids a and b and a
                // one-character separator such as ",", "a,b," becomes "a,b".
                String ids = builder.toString().substring(0, builder.toString().length() - 1);
                putBack.putString(mContext.getString(R.string.ids), ids);
                putBack.apply();
                putBack.commit();
            }
        }
    }

    /**
     * The first call clears the list and starts the counter at 0. Later pages also start it at 0.
     */
    private void searchForMatch() {
        Query query;
        // A stored cursor means a page was already loaded, so the query resumes after its last
        // document.
        if (mLastQueriedDocument != null) {
            mGridCounter = 0;
            // queries
            query =  myUserRef
                    .whereEqualTo(mContext.getString(R.string.biz), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument)
                    .limit(15);
        } else {
            mGridCounter = 0;
            mItemList.clear();
            query = myUserRef
                    .whereEqualTo(mContext.getString(R.string.biz), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .limit(15);
        }
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Each result except the current user starts one check in search(). The counter
                // rises once per finished check and is compared with the number of results other
                // than the current user to decide whether to fetch more.
                int others = 0;
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    // Requires a signed-in user; getCurrentUser() is read for every document.
                    if (!doc.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        others++;
                    }
                }
                for (QueryDocumentSnapshot document : queryDocumentSnapshots) {
                    User user = document.toObject(User.class);

                    // get important info
                    user.setUser_id(document.getId());
                    user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    // The signed-in user is neither counted nor checked, matching the others count
                    // above.
                    if (!user.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        search(user, others);
                    }
                }
                // An empty page leaves the cursor in place, so the next call repeats the same
                // startAfter query.
                if (queryDocumentSnapshots.size() != 0) {
                    mLastQueriedDocument = queryDocumentSnapshots.getDocuments()
                            .get(queryDocumentSnapshots.size() - 1);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                mProgress.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * size is the number of results on the page other than the signed-in user. Example: a page of
     * 15 that includes the signed-in user gives 14. After the 14th check the counter equals 14,
     * and with 3 users shown (fewer than 5) the next page is fetched.
     */
    private void search(final User user, final int size) {
        boolean online = false;
        // is the user already in the mentioned list?
        for (User follower : mMentionedList) {
            // A match in mMentionedList counts the user as handled without a Firestore read.
            if (follower.getUser_id().equals(user.getUser_id())) {
                online = true;
                getGridCounter();
                // if grid counter has reached max size, and mItem size is lower than
                // 5, get some more information
                if (mGridCounter == size && mItemList.size() < 5) {
                    searchForMatch();
                }
            }
        }

        if (!online) {
            // Reads the signed-in user's following document for this user. If it exists, the user
            // is already followed and is skipped.
            myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .collection(mContext.getString(R.string.database_following))
                    .document(user.getUser_id())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (!documentSnapshot.exists()) {
                                // userPostInfo raises the counter but never compares it with size,
                                // so only skipped or failed results can trigger another page from
                                // here.
                                userPostInfo(user);
                            } else {
                                getGridCounter();
                                // if grid counter has reached max size, and mItem size is lower than
                                // 5, get some more information
                                if (mGridCounter == size && mItemList.size() < 5) {
                                    searchForMatch();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // A failed read still counts toward the page and can trigger the next page
                    // like the other branches.
                    getGridCounter();
                    if (mGridCounter == size && mItemList.size() < 5) {
                        searchForMatch();
                    }
                }
            });
        }
    }

    private void userPostInfo(User user) {
        getGridCounter();
        // A duplicate id still raises the counter but is not appended again.
        if (!mStringsAddedList.contains(user.getUser_id())) {
            user.setFrom_id(1);
            mStringsAddedList.add(user.getUser_id());
            mItemList.add(user);
            mAdapter.notifyDataSetChanged();
        }

        // The spinner and its text are hidden when a result reaches userPostInfo, on a failed page
        // query, or in onResume.
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Pre-increment returns the new count. Callers mostly use it for the side effect and then read
     * mGridCounter.
     */
    public int getGridCounter() {
        return ++mGridCounter;
    }
    @Override
    public void onResume() {
        super.onResume();
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }

    /**
     * Saved under the key onCreateView reads. mMentionedList is not saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(getString(R.string.checker_walkey), CheckerOnline);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs on every stop, so the stored ids follow the current contents of mStringsAddedList.
     */
    @Override
    public void onStop() {
        super.onStop();
        writeBack();
    }
}
