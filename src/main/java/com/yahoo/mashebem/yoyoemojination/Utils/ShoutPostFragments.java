/*
 * Shows one user's shout posts from Firestore in a three-column grid, loaded in pages of up to 15,
 * newest first by date_created. searchForPosts runs a one-off query to count the next page's
 * documents, then attaches a live listener that ends at the last of them. That listener turns
 * ADDED changes into TalkeyItem, WalkeyItem or PostItem entries and passes MODIFIED and REMOVED
 * changes to the adapter's changeItem. The first page also adds a listener for posts newer than
 * its newest one and inserts them at the top. Reaching the end of the list only sets mTouched; the
 * next touch on the list calls searchForPosts for the page after mLastQueriedDocument.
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

public class ShoutPostFragments extends Fragment implements View.OnTouchListener {

    private TextView loading;
    private ProgressBar mProgress;
    private Context mContext;
    /**
     * Paging cursor. Null means the next search loads the first page. Otherwise it is the last
     * document from the latest event of a page listener, and the next page starts after it.
     */
    private DocumentSnapshot mLastQueriedDocument;
    private ProfilePostAdapter mAdapter;
    /**
     * Post ids already placed in mItemList. Every ADDED path checks this list before inserting, so
     * no post appears twice.
     */
    private ArrayList<String> mAddedList = new ArrayList<>();
    /**
     * Set by the scroll listener when the end is reached and cleared by onTouch, so one new page
     * loads on the first touch after reaching the end.
     */
    private Boolean mTouched = false;

    /**
     * The listeners insert into this list and then call mAdapter.notifyDataSetChanged.
     */
    private ArrayList<Item> mItemList = new ArrayList<>();
    /**
     * Holds every snapshot listener attached here, so onDestroyView can remove all of them.
     */
    private ArrayList<ListenerRegistration> mRegistrations = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);
        mContext = getContext();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);
        // Set the adapter
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        // A fresh list is made before the adapter is built on it, so a recreated view does not
        // show the previous view's items.
        mItemList = new ArrayList<>();
        // A new view starts again from the first page, with none of the old view's posts counted
        // as shown.
        mLastQueriedDocument = null;
        mAddedList.clear();
        mAdapter = new ProfilePostAdapter(mItemList, mContext, false);
        recyclerView.setAdapter(mAdapter);
        // Registers onTouch, which is where a pending next page actually starts loading.
        recyclerView.setOnTouchListener(this);

        // onLoadMore runs no query. It only records that the end was reached, and the next touch
        // loads the page.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(gridLayoutManager, true) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                mTouched = true;
            }
        });
        searchForPosts();
        return view;
    }

    /**
     * Reads the user id stored under field_user_id in the arguments. Without arguments it returns
     * an empty string, and a bundle that lacks the key returns null.
     */
    private String getUserKeyFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getString(mContext.getString(R.string.field_user_id));
        }
        return "";
    }

    private void searchForPosts() {

        // Every query reads the shout collection under this user's document in database_user,
        // ordered by date_created from newest to oldest.
        final CollectionReference myUserRef = FirebaseFirestore
                .getInstance()
                .collection(mContext.getString(R.string.database_user));

        Query query;
        // With a cursor, the page starts after it. Without one, the list is cleared and the first
        // 15 are fetched.
        if (mLastQueriedDocument != null) {
            query = myUserRef
                    .document(getUserKeyFromBuundle())
                    .collection(mContext.getString(R.string.shout))
                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument)
                    .limit(15);
        } else {
            mItemList.clear();
            query = myUserRef
                    .document(getUserKeyFromBuundle())
                    .collection(mContext.getString(R.string.shout))
                    .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                    .limit(15);
        }

        // A one-off get first counts the available documents. Only if there are any is a live
        // listener attached, ending at the last of them, so a newer post joins the first page
        // instead of pushing its oldest post out.
        query.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(final QuerySnapshot querySnapshot) {

                        if (querySnapshot.size() > 0) {
                            // The count never exceeds 15. For example, 7 documents end the listener
                            // at the 7th.
                            int limit = 15;
                            if (querySnapshot.size() < 15) {
                                limit = querySnapshot.size();
                            }

                            Query query;
                            // firstPage is captured now because every listener event overwrites
                            // mLastQueriedDocument, while the ADDED handling below must keep
                            // seeing whether this listener serves the first page.
                            final boolean firstPage = mLastQueriedDocument == null;
                            if (mLastQueriedDocument != null) {
                                // Later page: starts after the cursor and ends at the last counted
                                // document, that document included, so the listener covers the
                                // same range the get found.
                                query = myUserRef
                                        .document(getUserKeyFromBuundle())
                                        .collection(mContext.getString(R.string.shout))
                                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                                        .startAfter(mLastQueriedDocument)
                                        .endAt(querySnapshot.getDocuments().get(limit - 1));
                            } else {
                                mItemList.clear();
                                query = myUserRef
                                        .document(getUserKeyFromBuundle())
                                        .collection(mContext.getString(R.string.shout))
                                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.DESCENDING)
                                        .endAt(querySnapshot.getDocuments().get(limit - 1));
                            }

                            // The loop below runs for every event of this listener: the first
                            // snapshot and each later change within its range.
                            mRegistrations.add(query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                                @Override
                                public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                    // On an error nothing changes, including the cursor.
                                    if (e != null) {
                                        return;
                                    }

                                    if (queryDocumentSnapshots != null) {
                                        if (queryDocumentSnapshots.size() > 0) {
                                            // On the first page, admitted items go in arrival
                                            // order starting at index 0, also for posts created
                                            // later. On later pages each admitted item is appended
                                            // at the end.
                                            int position = -1;
                                            for (final DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()) {

                                                // Each Poster gets the document id as post_id,
                                                // priority 1, position 0 and online false before it
                                                // is placed.
                                                final DocumentSnapshot singleSnapshot = documentChange.getDocument();
                                                final Poster item = singleSnapshot.toObject(Poster.class);
                                                item.setPost_id(singleSnapshot.getId());
                                                item.setPriority(1L);
                                                item.setPosition(0);
                                                item.setOnline(false);
                                                // long_time is date_created formatted with
                                                // date_format. A NullPointerException or
                                                // IllegalStateException here is caught and leaves
                                                // long_time unset.
                                                try {
                                                    SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                                    item.setLong_time(sdf.format(item.getDate_created()));
                                                }catch (NullPointerException | IllegalStateException e2){}

                                                switch (documentChange.getType()){
                                                    case ADDED:
                                                        try {
                                                            long likes = item.getLikes();
                                                            // A post is admitted only if it has fewer than 5
                                                            // reports, no more reports than likes, and an id not
                                                            // yet shown. For example, 3 reports and 2 likes is
                                                            // left out, 4 reports and 4 likes is admitted, and 5
                                                            // reports never is. A NullPointerException in this
                                                            // block skips the post.
                                                            if (item.getReports() < 5 && item.getReports() <= likes &&
                                                                    !mAddedList.contains(item.getPost_id())) {

                                                                // Example: on the first page the first admitted item
                                                                // goes to index 0 and the second to index 1. On a
                                                                // later page where the adapter counts 30 items, the
                                                                // next one goes to index 30.
                                                                position++;
                                                                if (!firstPage) {
                                                                    //add the new photo to the bottom of the grid
                                                                    position = mAdapter.getItemCount();
                                                                }

                                                                // A non-empty talkey_path gives a TalkeyItem when
                                                                // image_path equals "talkey" and a WalkeyItem
                                                                // otherwise. An empty talkey_path gives a PostItem.
                                                                if (!item.getTalkey_path().equals("")){
                                                                    if (item.getImage_path().equals("talkey")){
                                                                        mItemList.add(position, new TalkeyItem("",  item));
                                                                    }else {
                                                                        mItemList.add(position, new WalkeyItem("",  item));
                                                                    }

                                                                }else {
                                                                    mItemList.add(position, new PostItem("", item));
                                                                }
                                                                mAddedList.add(item.getPost_id());
                                                            }
                                                        }catch (NullPointerException NPE){

                                                        }
                                                        break;
                                                    // MODIFIED and REMOVED changes skip the report, like
                                                    // and mAddedList tests and go straight to
                                                    // changeItem. A modification also has live set to
                                                    // false first.
                                                    case MODIFIED:
                                                        item.setLive(false);
                                                        mAdapter.changeItem(item, true);
                                                        break;
                                                    case REMOVED:
                                                        mAdapter.changeItem(item, false);
                                                        break;
                                                }
                                            }
                                            // The first event that has documents hides the loading
                                            // text and the progress bar.
                                            loading.setVisibility(View.GONE);
                                            mProgress.setVisibility(View.GONE);
                                            mAdapter.notifyDataSetChanged();
                                            // Only the first page adds the newer-posts listener,
                                            // and only while the cursor is still null. Setting the
                                            // cursor below stops later events from adding another
                                            // one.
                                            if (mLastQueriedDocument == null) {
                                                // Ascends from just after the newest loaded
                                                // document, so this listener only sees posts dated
                                                // after it.
                                                mRegistrations.add(myUserRef.document(getUserKeyFromBuundle())
                                                        .collection(mContext.getString(R.string.shout))
                                                        .orderBy(mContext.getString(R.string.date_created), Query.Direction.ASCENDING)
                                                        .startAfter(queryDocumentSnapshots.getDocuments().get(0))
                                                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                                                            @Override
                                                            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                                                                if (e != null) {
                                                                    return;
                                                                }

                                                                if (queryDocumentSnapshots != null) {
                                                                    if (queryDocumentSnapshots.size() > 0) {
                                                                        for (final DocumentChange documentChange : queryDocumentSnapshots.getDocumentChanges()) {
                                                                            // Only additions are handled here. Each one is
                                                                            // inserted at index 0, and because this query
                                                                            // ascends, newer posts end up above older ones. For
                                                                            // example, A and then a newer B gives B, A.
                                                                            if (documentChange.getType() == DocumentChange.Type.ADDED) {
                                                                                final DocumentSnapshot singleSnapshot = documentChange.getDocument();
                                                                                Poster item = singleSnapshot.toObject(Poster.class);
                                                                                item.setPost_id(singleSnapshot.getId());
                                                                                item.setPriority(1L);
                                                                                item.setPosition(0);
                                                                                item.setOnline(false);
                                                                                try {
                                                                                    SimpleDateFormat sdf = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                                                                    item.setLong_time(sdf.format(item.getDate_created()));
                                                                                }catch (NullPointerException | IllegalStateException e2){}

                                                                                // Only the mAddedList check applies here; reports
                                                                                // and likes are not tested.
                                                                                if (!mAddedList.contains(item.getPost_id())){


                                                                                    if (!item.getTalkey_path().equals("")){
                                                                                        if (item.getImage_path().equals("talkey")){
                                                                                            mItemList.add(0, new TalkeyItem("",  item));
                                                                                        }else {
                                                                                            mItemList.add(0, new WalkeyItem("",  item));
                                                                                        }

                                                                                    }else {
                                                                                        mItemList.add(0,  new PostItem("", item));
                                                                                    }

                                                                                    mAddedList.add(item.getPost_id());
                                                                                }
                                                                            }
                                                                        }
                                                                        mAdapter.notifyDataSetChanged();
                                                                    }
                                                                }
                                                            }
                                                        }));
                                            }
                                        }

                                        // The cursor becomes the last document of this event.
                                        // Since the order is descending, that is the oldest post
                                        // in the page's range.
                                        if (queryDocumentSnapshots.size() != 0) {
                                            mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                                        }
                                    }
                                }
                            }));
                        } else {
                            // An empty first page shows no_post. An empty later page changes
                            // nothing, so loading simply stops at the end.
                            if (mLastQueriedDocument == null) {
                                loading.setText(mContext.getString(R.string.no_post));
                                mProgress.setVisibility(View.GONE);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Removes the page listeners and the newer-posts listener so none of them updates views
        // after this view is gone. The list is then cleared, so a new view starts with no
        // registrations.
        for (ListenerRegistration registration : mRegistrations)
            registration.remove();
        mRegistrations.clear();
        super.onDestroyView();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the touch still reaches the list for scrolling. Because the flag is
        // cleared first, each time the end is reached starts only one load.
        if (mTouched) {
            mTouched = false;
            searchForPosts();
        }
        return false;
    }
}
