/*
 * Lists the followers of the user id passed to newInstance, read 15 at a time from that user's
 * followers subcollection, keeping entries whose status is true, ordered by priority. Each
 * follower document id is resolved to a User, taken from the mentioned list when present and
 * otherwise read from the user collection, and userPostInfo then appends it. onResume loads the
 * first page when the list is empty, and the scroll listener loads each later page. Users are
 * fetched asynchronously, so rows appear in the order the reads finish, not always in priority
 * order.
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
import com.google.firebase.firestore.DocumentReference;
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

public class FollowersFragment  extends Fragment {

    private TextView loading;
    private ArrayList<User> mItemList = new ArrayList<>();
    /**
     * Id of the user most recently appended. It blocks only an immediate repeat: A then A adds one
     * row, while A, B, A adds three.
     */
    private String lastKey = "";
    private List<User> mentionedList = new ArrayList<>();

    private Context mContext;
    private CollectionReference myUserRef;
    /**
     * Last document of the previous page, used with startAfter. Null means the next query starts
     * from the top and clears the list.
     */
    private DocumentSnapshot mLastQueriedDocument;

    private String id;
    private FindFriendListAdapter mAdapter;
    private ProgressBar mProgress;
    /**
     * Set to 0 for a first page and to 1 for a later one. It is then raised once for each follower
     * shown, each one skipped and each failed lookup.
     */
    private int mGridCounter2;

    /**
     * Sets the fields directly. Only id is written to the saved state, so after recreation
     * mentionedList falls back to an empty list.
     */
    public static FollowersFragment newInstance(String owner, List<User> mentioned){
        FollowersFragment fragment = new FollowersFragment();
        fragment.id = owner;
        fragment.mentionedList = mentioned;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        mContext = getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);

        FirebaseFirestore mDatabase = FirebaseFirestore.getInstance();
        myUserRef = mDatabase.collection(mContext.getString(R.string.database_user));

        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);

        // Set the adapter
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(manager);
        mAdapter = new FindFriendListAdapter(mContext, mItemList, false, true);
        recyclerView.setAdapter(mAdapter);

        // Restores the owner id before any query runs; the first query starts only in onResume.
        if(savedInstanceState != null){
            id = savedInstanceState.getString(mContext.getString(R.string.id));}

        // Unlike the tag grid, this listener queries straight away when the end of the list is
        // reached.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager) {
            @Override
            public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
                searchForMatch();
            }
        });

        return view;
    }

    private void searchForMatch(){

        CollectionReference refById = myUserRef.document(id)
                .collection(mContext.getString(R.string.database_followers));

        Query queryById;

        if(mLastQueriedDocument != null){
            mGridCounter2 = 1;
            queryById = refById
                    .whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument)
                    .limit(15);
        }else{
            // A first page clears the old rows and shows the spinner, which userPostInfo or an
            // empty reply hides.
            mItemList.clear();
            mProgress.setVisibility(View.VISIBLE);
            mGridCounter2 = 0;
            queryById = refById
                    .whereEqualTo(mContext.getString(R.string.status), true)
                    .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                    .limit(15);
        }

        queryById.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                // An empty reply shows the no-followers text and hides the spinner, even on a
                // later page.
                if(queryDocumentSnapshots.size() == 0){
                    loading.setText(mContext.getString(R.string.no_followers));
                    mProgress.setVisibility(View.GONE);
                }else{
                    for(QueryDocumentSnapshot snapshot : queryDocumentSnapshots){
                        Follow follows = snapshot.toObject(Follow.class);
                        // Skips the signed-in user's own entry, entries whose status is false and
                        // entries marked blocked.
                        if(!snapshot.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid()) && follows.getStatus() && !follows.getBlocked()){
                            search(snapshot.getId());
                        }else{
                            getGridCounter2();
                        }
                    }
                    if(queryDocumentSnapshots.size() != 0)
                        mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                }
            }
        });

    }

    /**
     * Looks for the id in mentionedList first to avoid a read. Each matching entry calls
     * userPostInfo.
     */
    private void search(String string){

        boolean foundIt = false;
        for(int i = 0; i < mentionedList.size(); i++){
            if(mentionedList.get(i).getUser_id().equals(string)){
                foundIt = true;
                userPostInfo(mentionedList.get(i));
            }
        }

        if (!foundIt) {
            DocumentReference ref1 = myUserRef.document(string);
            ref1.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    // A missing user document adds nothing and does not raise the counter.
                    if (documentSnapshot.exists()) {
                        User personList = documentSnapshot.toObject(User.class);
                        personList.setUser_id(documentSnapshot.getId());
                        personList.setOther_id(id);

                        userPostInfo(personList);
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
     * Tags the user with from_id 5 and the owner id, then adds them unless they match lastKey. The
     * adapter is told to refresh on every call.
     */
    private void userPostInfo(User person){
        getGridCounter2();
        loading.setVisibility(View.GONE);
        mProgress.setVisibility(View.GONE);

        person.setFrom_id(5);
        person.setOther_id(id);
        if(!lastKey.equals(person.getUser_id())){
            lastKey = person.getUser_id();
            mItemList.add(person);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loads the first page only when nothing is listed, so coming back to a filled list does
        // not query again. isAdded guards against a detached fragment.
        if(isAdded() && mItemList.size() == 0){
            searchForMatch();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(mContext.getString(R.string.id), id);

        super.onSaveInstanceState(outState);
    }

    /**
     * Pre-increments, so it returns the value after the increase: from 0 the first call returns 1.
     */
    public int getGridCounter2(){
        return ++mGridCounter2;
    }
}
