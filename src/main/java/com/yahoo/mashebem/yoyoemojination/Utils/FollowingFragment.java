/*
 * Shows a paged list of the users that the profile with the given id follows, read from Firestore.
 * The scroll listener and onResume call searchForMatch, which reads the profile's following
 * subcollection for entries with status true, ordered by descending priority, fifteen at a time,
 * each page continuing after the last document of the previous one. Each entry that passes the
 * filters goes to search, which takes the User from mentionedList when it is there and otherwise
 * loads it from the user collection. userPostInfo then appends it to mItemList, the list the
 * adapter displays. idIndex holds ids toggled through update, and later pages skip those ids.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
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
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;

public class FollowingFragment extends Fragment  {

    /**
     * The adapter is built over this same list, so appending here and calling notifyDataSetChanged
     * shows the new rows.
     */
    private ArrayList<User> mItemList = new ArrayList<>();
    private FindFriendListAdapter mAdapter;
    private Context mContext;
    /**
     * Ids toggled by update; searchForMatch skips any follow entry whose document id is in here.
     */
    private ArrayList<String> idIndex = new ArrayList<>();
    /**
     * Cursor holding the last document of the previous page; null makes the next query start from
     * the top and clear the list.
     */
    private DocumentSnapshot mLastQueriedDocument;
    /**
     * Reset to 0 or 1 by each searchForMatch and raised by getGridCounter2 once for each entry
     * that is skipped, added or fails to load.
     */
    private int mGridCounter2;
    /**
     * lastKey holds the id of the last user appended; userPostInfo drops a user whose id equals
     * it.
     */
    private String id,lastKey ="";
    private ProgressBar mProgress;
    private TextView loading;
    private CollectionReference myUserRef;
    private List<User> mentionedList = new ArrayList<>();

    /**
     * Fields are set directly. id is also written to saved state and restored in onCreateView, but
     * mentionedList is not, so after the system recreates the fragment it is the empty list from
     * the field initializer.
     */
    public static FollowingFragment newInstance(String id, List<User> mentionedList) {
        FollowingFragment mFragment = new FollowingFragment();
        mFragment.id = id;
        mFragment.mentionedList = mentionedList;
        return mFragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        mContext = getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);

        recyclerView.setHasFixedSize(true);
        // Set the layout manager to your recyclerView
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        mAdapter = new FindFriendListAdapter(mContext,mItemList,false,true);
        recyclerView.setAdapter(mAdapter);
        // A recreated fragment does not pass through newInstance, so the id comes back from the
        // key written in onSaveInstanceState.
        if (savedInstanceState != null)
            id = savedInstanceState.getString(mContext.getString(R.string.id));
        // The next page is chosen by mLastQueriedDocument, not by the page argument.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                searchForMatch();
            }
        });
        return view;
    }

    /**
     * position indexes mItemList and must be in range. The row is removed from both the adapter
     * and the backing list.
     */
    public void delete(int position){
        mAdapter.removeItem(mItemList.get(position));
        mItemList.remove(mItemList.get(position));
    }

    /**
     * Toggles membership by equals: an absent user is appended and a present one is removed.
     * idIndex is toggled the same way by user id, separately from the list.
     */
    public void update(User user){
        if (!mItemList.contains(user)) {
            mItemList.add(user);
        } else {
            mAdapter.removeItem(user);
            mItemList.remove(user);
        }
        if (!idIndex.contains(user.getUser_id())){
            idIndex.add(user.getUser_id());
        } else {
            idIndex.remove(user.getUser_id());
        }
    }

    private void searchForMatch() {
        CollectionReference follRef = myUserRef.document(id).collection(mContext.getString(R.string.database_following));
        Query query;
        // Later page: the query starts after the cursor, existing rows are kept, and the counter
        // starts at 1.
        if (mLastQueriedDocument != null) {
            mGridCounter2 = 1;
            query = follRef.whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument).limit(15);
        } else {
            // First page: rows are cleared and the progress bar is shown until a user arrives or
            // the result is empty.
            mGridCounter2 = 0;
            mItemList.clear();
            mProgress.setVisibility(View.VISIBLE);
            query = follRef.whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .limit(15);
        }
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                // An empty result, on the first page or any later one, replaces the loading text
                // with the not-following message.
                if (documentSnapshots.size() == 0){
                    loading.setText(mContext.getString(R.string.not_following));
                    mProgress.setVisibility(View.GONE);
                } else {
                    for (QueryDocumentSnapshot document : documentSnapshots) {
                        Follow follow = document.toObject(Follow.class);
                        // Entries are skipped when they are the signed-in user, have status false,
                        // are blocked, or are already in idIndex. A skipped entry only raises the
                        // counter.
                        if (document.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()) || !follow.getStatus() || follow.getBlocked() || idIndex.contains(document.getId())) {
                            getGridCounter2();
                        } else {
                            search(document.getId());
                        }
                    }
                    // The cursor moves to the last document of this page, skipped ones included,
                    // so those entries are not fetched again.
                    if (documentSnapshots.size() != 0)
                        mLastQueriedDocument = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                }

            }
        });
    }

    /**
     * The parameter id shadows the field id. Each mentionedList entry with a matching id reaches
     * userPostInfo, so duplicates there are passed on more than once.
     */
    private void search(String id){
        boolean unique = false;
        for (User user : mentionedList){
            if (user.getUser_id().equals(id)){
                unique = true;
                userPostInfo(user);
            }
        }

        if (!unique) {
            // Lookups finish asynchronously, so when several are in flight their rows may be
            // appended in completion order rather than query order.
            myUserRef.document(id).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // A document that does not exist adds no row and does not raise the counter.
                    if (documentSnapshot.exists()) {
                        User user = documentSnapshot.toObject(User.class);
                        user.setUser_id(documentSnapshot.getId());
                        user.setOther_id(FollowingFragment.this.id);
                        userPostInfo(user);
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    getGridCounter2();
                }
            });
        }

    }
    /**
     * The first user that arrives hides both the progress bar and the loading text. from_id is set
     * to 4 and other_id to the profile id before the user is added.
     */
    private void userPostInfo(User user){
        getGridCounter2();
        loading.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);
        user.setFrom_id(4);
        user.setOther_id(id);
        // Only consecutive repeats are dropped: arrivals A, A, B give A, B, but A, B, A give A, B,
        // A.
        if (!lastKey.equals(user.getUser_id())) {
            lastKey = user.getUser_id();
            mItemList.add(user);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads the first page only when the list is empty, so rows already loaded are kept when
        // the fragment resumes.
        if (isAdded() && mItemList.size() == 0)
            searchForMatch();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(mContext.getString(R.string.id),id);
        super.onSaveInstanceState(outState);
    }

    public int getGridCounter2() {
        return ++mGridCounter2;
    }
}
