/*
 * Shows one user's posts in a three-column grid. The posts are read from that user's posts
 * subcollection in Firestore, newest first, 15 at a time. The arguments give the user id and a
 * type number, and types 1 to 3 show a fixed message instead of loading anything. Each page is a
 * one-shot get followed by a live snapshot listener over the same range, and each listener's
 * events fill mItemList, which the adapter displays. mLastQueriedDocument is the paging cursor
 * that listener events advance, mAddedList stops a post being shown twice, and mTouched links the
 * scroll listener to onTouch, which starts the next page.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.annotation.Nullable;

public class ProfilePostFragment extends Fragment implements View.OnTouchListener {
    public static final String TAG = "profilePost";

    /**
     * Set in onCreateView. The argument getters and every query read string resources through it,
     * so none of them may run before onCreateView.
     */
    private Context mContext;
    private ProgressBar mProgress;
    private TextView loading;
    /**
     * Set when the scroll listener reports the end of the list and cleared in onTouch, so a page
     * loads on the next touch rather than inside the scroll callback.
     */
    private Boolean mTouched = false;

    /**
     * Ids of posts already inserted into mItemList. An ADDED change whose id is here is ignored,
     * so overlapping listeners or a repeated event add no duplicate.
     */
    private ArrayList<String> mAddedList = new ArrayList<>();

    /**
     * The last document of the most recent listener event. Null means the next load is the first
     * page.
     */
    private DocumentSnapshot mLastQueriedDocument;

    /**
     * The list handed to the adapter. Items are inserted here, and the adapter is then told to
     * refresh.
     */
    private ArrayList<Item> mItemList = new ArrayList<>();
    private ProfilePostAdapter mAdapter;
    /**
     * One registration per page loaded, kept so onDestroyView can detach them all.
     */
    private ArrayList<ListenerRegistration> mRegistrations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        mContext = getContext();
        RecyclerView mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mProgress = (ProgressBar) view.findViewById(R.id.searchBarZ);
        loading = (TextView) view.findViewById(R.id.searchText);
        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Replaced before the adapter is built, so the adapter receives this view's new list.
        mItemList = new ArrayList<>();
        // A new view starts again from the first page, with none of the old view's posts counted
        // as shown.
        mLastQueriedDocument = null;
        mAddedList.clear();
        mAdapter = new ProfilePostAdapter(mItemList, mContext, false);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnTouchListener(this);
        // onLoadMore only sets a flag; the load itself is deferred to onTouch.
        mRecyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                mTouched = true;
            }
        });

        // The type is read from the arguments on each branch. With no arguments it is 0, which
        // falls through to loading posts.
        if (getIntFromBuundle() == 1) {
            loading.setText(mContext.getString(R.string.see_follow));
            mProgress.setVisibility(View.GONE);
        } else if (getIntFromBuundle() == 2) {
            loading.setText(mContext.getString(R.string.after_request));
            mProgress.setVisibility(View.GONE);
        } else if (getIntFromBuundle() == 3) {
            loading.setText(mContext.getString(R.string.no_post));
            mProgress.setVisibility(View.GONE);
        } else {
            searchForPosts();
        }
        return view;
    }

    /**
     * Returns the user id argument, or an empty string when the fragment has no arguments.
     */
    private String getUserKeyFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getString(mContext.getString(R.string.field_user_id));
        } else {
            return "";
        }
    }

    /**
     * Bundle.getInt gives 0 when the key is absent, so both missing arguments and a missing type
     * lead to loading posts.
     */
    private Integer getIntFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getInt(mContext.getString(R.string.type_text));
        } else {
            return 0;
        }
    }

    private Integer getPostFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getInt(mContext.getString(R.string.post_images));
        } else {
            return 0;
        }
    }

    /**
     * Loads the page after mLastQueriedDocument, or the first page when there is none. A one-shot
     * get first counts the documents, and a live listener is then attached that ends at the last
     * of them, so a newer post joins the first page instead of pushing its oldest post out.
     */
    private void searchForPosts() {
        // Posts sit in a subcollection under the user's document in the user collection.
        final CollectionReference myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        Query postQuery;
        final Query finalPostQuery;
        // With a cursor, the query fetches the next 15 posts after it. Without one, it fetches the
        // first 15 and empties the list beforehand.
        if (mLastQueriedDocument != null) {
            postQuery = myUserRef
                    .document(getUserKeyFromBuundle())
                    .collection(mContext.getString(R.string.posts))
                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument)
                    .limit(15);
            finalPostQuery = postQuery;

        } else {
            mItemList.clear();

            postQuery = myUserRef
                    .document(getUserKeyFromBuundle())
                    .collection(mContext.getString(R.string.posts))
                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .limit(15);

            finalPostQuery = postQuery;
        }

        finalPostQuery.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // An empty result shows the no-post message only on the first page. An
                        // empty later page changes nothing, so reaching the end of the posts shows
                        // no message.
                        if (queryDocumentSnapshots.size() > 0) {
                            // Re-query up to the last document found and listen for live changes
                            int newLimit = 15;
                            // The count found, capped at 15. For example, 7 documents found end the
                            // listener at the 7th.
                            if (!(queryDocumentSnapshots.size() < 15)) {
                            } else {
                                newLimit = queryDocumentSnapshots.size();
                            }
                            final Query finalQuery;
                            // Captured now because listener events change mLastQueriedDocument
                            // later. Every event of this listener uses this captured value to
                            // decide where its posts go.
                            final boolean firstPage = mLastQueriedDocument == null;
                            if (mLastQueriedDocument != null) {
                                finalQuery = myUserRef
                                        .document(getUserKeyFromBuundle())
                                        .collection(mContext.getString(R.string.posts))
                                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                                        .startAfter(mLastQueriedDocument)
                                        .endAt(queryDocumentSnapshots.getDocuments().get(newLimit - 1));
                            } else {
                                finalQuery = myUserRef
                                        .document(getUserKeyFromBuundle())
                                        .collection(mContext.getString(R.string.posts))
                                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                                        .endAt(queryDocumentSnapshots.getDocuments().get(newLimit - 1));
                                mItemList.clear();
                            }
                            // Kept so onDestroyView can remove the listener.
                            mRegistrations.add(finalQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
                                @Override
                                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                    // On an error the event is dropped and the list stays as it
                                    // was.
                                    if (e != null) {
                                        return;
                                    }
                                    Log.d(TAG, "onEvent: size " + queryDocumentSnapshots.size());
                                    if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                        Log.d(TAG, "onEvent: size in " + queryDocumentSnapshots.size());

                                        // Insertion index. The first page's listener puts added
                                        // posts in at 0, 1, 2 and so on in snapshot order, keeping
                                        // newest first, also for posts created later. A later
                                        // page's listener appends them after the adapter's current
                                        // items.
                                        int positions = -1;
                                        for (DocumentChange doc : queryDocumentSnapshots.getDocumentChanges()) {
                                            DocumentSnapshot documentSnapshot = doc.getDocument();
                                            // The local copy is given its document id and fixed
                                            // display defaults: priority 1, position 0 and
                                            // offline.
                                            Poster poster = documentSnapshot.toObject(Poster.class);
                                            poster.setPost_id(documentSnapshot.getId());
                                            poster.setPriority(1L);
                                            poster.setPosition(0);
                                            poster.setOnline(false);
                                            try {
                                                // Formats the creation date with the pattern from
                                                // resources. A missing date leaves the text unset.
                                                String dateInLong = new SimpleDateFormat(mContext.getString(R.string.date_format)).format(poster.getDate_created());
                                                poster.setLong_time(dateInLong);
                                            } catch (NullPointerException | IllegalStateException ne) {
                                                // date left unset
                                            }
                                            switch (doc.getType()) {
                                                case ADDED:
                                                    try {
                                                        long likes = poster.getLikes();
                                                        Log.d(TAG, "onEvent: size inner " + likes + " " + positions);
                                                        // A post is shown only if it has fewer than 5
                                                        // reports and no more reports than likes. For
                                                        // example, 3 reports with 2 likes is skipped, 3
                                                        // reports with 3 likes is shown, and 5 reports is
                                                        // skipped whatever the likes.
                                                        if (!(poster.getReports() < 5)) {
                                                        } else {
                                                            if (!(poster.getReports() > likes)) {
                                                                // Skips ids already shown, so a post reported by
                                                                // both an initial event and a later one is inserted
                                                                // only once.
                                                                if (!mAddedList.contains(poster.getPost_id())) {
                                                                    positions++;
                                                                    if (!firstPage) {
                                                                        positions = mAdapter.getItemCount();
                                                                    }
                                                                    // A non-empty talkey path makes a TalkeyItem when
                                                                    // the image path is "talkey" and a WalkeyItem
                                                                    // otherwise. An empty talkey path makes a PostItem.
                                                                    if (!poster.getTalkey_path().equals("")) {
                                                                        if (poster.getImage_path().equals("talkey")) {
                                                                            mItemList.add(positions, new TalkeyItem("", poster));
                                                                        } else {
                                                                            mItemList.add(positions, new WalkeyItem("", poster));
                                                                        }
                                                                    } else {
                                                                        mItemList.add(positions, new PostItem("", poster));
                                                                    }
                                                                    // The id is recorded only once the item has been
                                                                    // added, so a post skipped here can still be added
                                                                    // by a later ADDED change.
                                                                    mAddedList.add(poster.getPost_id());
                                                                }
                                                            }
                                                        }
                                                    } catch (NullPointerException e1) {
                                                        // post skipped
                                                    }

                                                    break;
                                                // Modifications and removals are checked against
                                                // neither the report rule nor mAddedList. Both go to
                                                // the adapter's changeItem, with true for a change
                                                // and false for a removal.
                                                case MODIFIED:
                                                    poster.setLive(false);
                                                    mAdapter.changeItem(poster, true);
                                                    break;
                                                case REMOVED:
                                                    // A removed id stays in mAddedList, so a later ADDED
                                                    // change for that id is ignored.
                                                    mAdapter.changeItem(poster, false);
                                                    break;
                                            }
                                        }
                                        loading.setVisibility(View.GONE);
                                        mProgress.setVisibility(View.GONE);

                                        // One full refresh after all changes of the event, because
                                        // the insert positions are not reported to the adapter
                                        // individually.
                                        mAdapter.notifyDataSetChanged();

                                        if (!(queryDocumentSnapshots.size() == 0)) {
                                            // Advances the cursor to this listener's last
                                            // document, so the next load starts after it.
                                            mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                                        }
                                    }
                                }
                            }));
                        } else if (mLastQueriedDocument == null) {
                            loading.setText(mContext.getString(R.string.no_post));
                            mProgress.setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * Detaches every page's listener so no event touches the destroyed view's widgets, then
     * empties the list for a recreated view.
     */
    @Override
    public void onDestroyView() {
        for (ListenerRegistration registration : mRegistrations)
            registration.remove();
        mRegistrations.clear();
        super.onDestroyView();
    }

    /**
     * Returns false so the touch still reaches the list and scrolling continues. The flag is
     * cleared first so that one touch loads only one page.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (mTouched) {
            mTouched = false;
            searchForPosts();
        }
        return false;
    }
}
