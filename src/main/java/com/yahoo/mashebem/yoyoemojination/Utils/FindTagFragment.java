/*
 * Shows the posts that carry one tag in a three-column grid, read from the Firestore posts
 * collection in pages of 15. Posts are sorted by likes when mFrom is true, or by creation date and
 * then priority when it is false. mLastQueriedDocument is the paging cursor: when it is null a
 * search starts over and clears the list, and otherwise the next page starts after it. Reaching
 * the end of the list only raises mTouched, and the next touch on the list fetches that page. When
 * the state is saved, each shown post whose position is 1 has its seen counters raised in a
 * transaction.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Transaction;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener so that a touch on the grid can start the fetch that the scroll
 * listener deferred.
 */
public class FindTagFragment extends Fragment implements View.OnTouchListener {

    private TextView loading;
    /**
     * Search results are inserted here. onCreateView replaces it with a new list before building
     * the adapter, and onSaveInstanceState reassigns it to the adapter's items.
     */
    private ArrayList<Item> mItemList = new ArrayList<>();
    private List<User> mMentionedList = new ArrayList<>();

    private Context mContext;
    private CollectionReference myPostRef;
    /**
     * Last raw document of the previous page, passed to startAfter. Null means the next query is a
     * first page.
     */
    private DocumentSnapshot mLastQueriedDocument;

    private ProfilePostAdapter mAdapter;
    /**
     * Tag matched with whereArrayContains against each post's tags field; it comes from
     * newInstance, research or the saved state.
     */
    private String CheckerOnline;
    /**
     * Chooses the sort order: true orders by likes, false by creation date and then priority.
     */
    private Boolean mFrom = true;
    private ProgressBar mProgress;
    /**
     * Set by the scroll listener when the end of the list is reached, and cleared by onTouch when
     * it starts the next page.
     */
    private Boolean mTouched = false;

    /**
     * Sets the fields directly instead of through arguments, so a fragment rebuilt by the system
     * gets back only the tag and order that onSaveInstanceState stored. mMentionedList then falls
     * back to its empty initializer.
     */
    public static FindTagFragment newInstance(List<User> users, String find){
        FindTagFragment fragment = new FindTagFragment();
        fragment.mMentionedList = users;
        fragment.CheckerOnline = find;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        mContext = getContext();
        RecyclerView recyclerView = view.findViewById(R.id.list);
        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        myPostRef = firebaseFirestore.collection(mContext.getString(R.string.posts));

        // Set the adapter
        recyclerView.setHasFixedSize(true);
        final GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(manager);
        // A new list and a null cursor on each view creation make the first searchForTag call a
        // fresh first page.
        mItemList = new ArrayList<>();
        mLastQueriedDocument = null;
        mAdapter = new ProfilePostAdapter(mItemList, mContext, false);
        // Saved values override those from newInstance, so a recreated view repeats the same
        // search in the same order.
        if(savedInstanceState != null){
            CheckerOnline = savedInstanceState.getString(mContext.getString(R.string.checker_walkey));
            mFrom = savedInstanceState.getBoolean(mContext.getString(R.string.from), true);}

        recyclerView.setAdapter(mAdapter);
        recyclerView.setOnTouchListener(this);
        // onLoadMore does not query; it only raises mTouched, and onTouch runs the fetch on the
        // next touch.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(manager, true) {
            @Override
            public void onLoadMore(int page, int totalItemCount, RecyclerView view) {
                mTouched = true;
            }
        });

        try{
            // The spinner stays visible until the first query callback hides it.
            mProgress.setVisibility(View.VISIBLE);
        }catch (NullPointerException e){}

        searchForTag(mFrom);

        return view;
    }

    /**
     * Clearing the cursor makes searchForTag treat the call as a new search, so the old results
     * are cleared before the new tag's first page is added.
     */
    public void research(String checker, boolean from){
        mLastQueriedDocument = null;
        CheckerOnline = checker;
        mFrom = from;
        searchForTag(from);
    }

    /**
     * Passes the colour straight to the adapter, which must already exist, so call this only after
     * onCreateView.
     */
    public void changePlayerColor(String color){
        mAdapter.changePlayer(color);
    }

    /**
     * Each of the four branches builds the same tag filter with a limit of 15. They differ in sort
     * order and in whether startAfter continues from the cursor. Only the branches with no cursor
     * clear mItemList, so later pages add to what is already shown.
     */
    private void searchForTag(boolean from){

        Query query;

        if(from) {
            if (mLastQueriedDocument != null) {
                query = myPostRef
                        .whereArrayContains(mContext.getString(R.string.field_tags), CheckerOnline)
                        .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING)
                        .startAfter(mLastQueriedDocument)
                        .limit(15);
            } else {
                mItemList.clear();
                query = myPostRef
                        .whereArrayContains(mContext.getString(R.string.field_tags), CheckerOnline)
                        .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING)
                        .limit(15);
            }
        }else{
            if (mLastQueriedDocument != null) {
                query = myPostRef
                        .whereArrayContains(mContext.getString(R.string.field_tags), CheckerOnline)
                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                        .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                        .startAfter(mLastQueriedDocument)
                        .limit(15);
            } else {
                mItemList.clear();
                query = myPostRef
                        .whereArrayContains(mContext.getString(R.string.field_tags), CheckerOnline)
                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                        .orderBy(mContext.getString(R.string.priority), Query.Direction.DESCENDING)
                        .limit(15);
            }
        }

        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Insertion index. It starts at -1 so the first kept post of a first page lands at
                // index 0, then 1, 2 and so on. On later pages it is reset to the adapter's item
                // count before each insert, so new posts go at the end.
                int counter = -1;
                for(QueryDocumentSnapshot snapshot : queryDocumentSnapshots){
                    Poster post = snapshot.toObject(Poster.class);
                    // These fields are set locally on each loaded post. position starts at 0, and
                    // onSaveInstanceState counts a view only for posts whose position is 1.
                    post.setPriority(11);
                    post.setPost_id(snapshot.getId());
                    post.setPosition(0);
                    post.setOnline(false);
                    // If formatting the creation date throws a NullPointerException, the catch
                    // leaves long_time unset and the post is still kept.
                    SimpleDateFormat df = new SimpleDateFormat(mContext.getString(R.string.date_format));
                    try{
                        post.setLong_time(df.format(post.getDate_created()));
                    }catch (NullPointerException e){}

                    long likes = post.getLikes();

                    // Hides heavily reported posts. With 3 reports and 2 likes the post is
                    // skipped; with 4 reports and 10 likes it is kept; 5 or more reports always
                    // skip it.
                    if(post.getReports() >= 5 || post.getReports() > likes){
                        continue;
                    }

                    // Published posts are shown to everyone. An unpublished post is shown only if
                    // its author is the signed-in user or is in mMentionedList.
                    if(post.getPublish()) {
                        counter ++;
                        if(mLastQueriedDocument != null){
                            counter = mAdapter.getItemCount();
                        }

                        // Picks the item type. A non-empty talkey_path with image_path "talkey"
                        // gives a TalkeyItem, any other non-empty talkey_path a WalkeyItem, and an
                        // empty talkey_path a PostItem.
                        if(!post.getTalkey_path().equals("")){
                            if(post.getImage_path().equals("talkey")){
                                mItemList.add(counter, new TalkeyItem("", post));
                            }else{ mItemList.add(counter, new WalkeyItem("", post)); }
                        }else{ mItemList.add(counter, new PostItem("", post)); }

                    }else if(post.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        counter ++;
                        if(mLastQueriedDocument != null){
                            counter = mAdapter.getItemCount();
                        }

                        if(!post.getTalkey_path().equals("")){
                            if(post.getImage_path().equals("talkey")){
                                mItemList.add(counter, new TalkeyItem("", post));

                            }else{ mItemList.add(counter, new WalkeyItem("", post)); }
                        }else{ mItemList.add(counter, new PostItem("", post)); }

                    }else {
                        // Adds the post once for each entry in mMentionedList whose user id equals
                        // the author's.
                        for (int i = 0; i < mMentionedList.size(); i++) {
                            if (mMentionedList.get(i).getUser_id().equals(post.getUser_id())) {
                                counter++;
                                if (mLastQueriedDocument != null) {
                                    counter = mAdapter.getItemCount();
                                }

                                if (!post.getTalkey_path().equals("")) {
                                    if (post.getImage_path().equals("talkey")) {
                                        mItemList.add(counter, new TalkeyItem("", post));
                                    } else {
                                        mItemList.add(counter, new WalkeyItem("", post));
                                    }
                                } else {
                                    mItemList.add(counter, new PostItem("", post));
                                }
                            }
                        }
                    }
                }

                // Runs even when every post was filtered out, so the spinner and loading text are
                // hidden after each reply.
                mAdapter.notifyDataSetChanged();
                mProgress.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                // The cursor moves to the last raw document, including skipped posts, so filtered
                // posts are not fetched again. An empty page leaves the cursor unchanged, so the
                // next touch repeats the same query.
                if(queryDocumentSnapshots.size() != 0)
                    mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
            }
        });
    }

    /**
     * Stores the tag and sort order under resource-string keys that onCreateView reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(mContext.getString(R.string.checker_walkey), CheckerOnline);
        outState.putBoolean(mContext.getString(R.string.from), mFrom);
        mItemList = mAdapter.getItems();

        for(int i = 0; i < mItemList.size(); i++){
            Poster post = null;
            // Item types 7, 11 and 12 are cast to PostItem, TalkeyItem and WalkeyItem to reach
            // their Poster. Any other type leaves post null and is skipped.
            if(mItemList.get(i).getItemType() == 7){
                PostItem item = (PostItem)mItemList.get(i);
                post = item.getmPoster();
            }else if(mItemList.get(i).getItemType() == 11){
                TalkeyItem item = (TalkeyItem)mItemList.get(i);
                post = item.getmPoster();
            }else if(mItemList.get(i).getItemType() == 12){
                WalkeyItem item = (WalkeyItem)mItemList.get(i);
                post = item.getmPoster();
            }

            if(post != null && post.getPosition() == 1){
                final Poster finalPoster = post;
                // The transaction runs asynchronously, and nothing observes its result before the
                // state is saved.
                FirebaseFirestore.getInstance().runTransaction(new Transaction.Function<Void>() {
                    @Override
                    public Void apply(Transaction transaction) throws FirebaseFirestoreException {
                        DocumentReference mineDoc = FirebaseFirestore.getInstance()
                                .collection(mContext.getString(R.string.database_user))
                                .document(finalPoster.getUser_id())
                                .collection(mContext.getString(R.string.posts))
                                .document(finalPoster.getPost_id());

                        // Firestore transactions require all reads before any write, so both
                        // counters are read before either update. Each new value is the stored
                        // count plus one.
                        long myCount = transaction.get(mineDoc).getLong(mContext.getString(R.string.seened)) + 1;

                        // The same post id is updated in two places: the author's posts
                        // subcollection under the user collection, and the top-level posts
                        // collection.
                        DocumentReference friend = myPostRef.document(finalPoster.getPost_id());

                        long friendCount = transaction.get(friend).getLong(mContext.getString(R.string.seened)) + 1;

                        transaction.update(mineDoc, mContext.getString(R.string.seened), myCount);
                        transaction.update(friend, mContext.getString(R.string.seened), friendCount);

                        return null;
                    }
                });
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Fetches the next page only once per end-of-list signal, because the flag is cleared
        // before the query is built.
        if(mTouched){
            mTouched = false;
            searchForTag(mFrom);
        }

        // Returning false leaves the event unconsumed, so the RecyclerView still scrolls normally.
        return false;
    }
}
