/*
 * Shows a paged list of users drawn from a Firestore subcollection named by field_key, under
 * either a post or one comment of that post. onCreateView starts a background read of cached users
 * from MentionDBHelper. When that read finishes, initAdapters builds the list and init fetches the
 * first page of ten documents, and the scroll and swipe-refresh listeners call init again. Each
 * document id goes through search, which uses a matching cached user or else reads the user
 * document, and addAdpater keeps the shown list free of duplicate ids.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;

import java.util.ArrayList;
import java.util.List;

public class UserListFragment extends Fragment implements MentionListAdapter.OnMentionedListener{
    /**
     * Ids already shown; addAdpater checks it so each user id appears only once in the list.
     */
    private List<String> mStringsAddedList = new ArrayList<>();
    private IEditor mIEditor;
    /**
     * Users from the SQLite cache, replaced by the background task before initAdapters and the
     * first search run.
     */
    private List<User> mMentionedList = new ArrayList<>();
    private View view;
    private Context mContext;
    private CollectionReference myUserRef;
    private ProgressBar mProgress;
    /**
     * Paging cursor holding the last document of the previous page; null makes the next init start
     * from the first page.
     */
    private DocumentSnapshot mLastQueriedDocument;
    /**
     * Backing list shared with the adapter; addAdpater appends to it.
     */
    private java.util.ArrayList<User> notifications = new java.util.ArrayList<>();

    private MentionDBHelper mentionDBHelper;

    private MentionListAdapter notificationListAdapter;

    private SwipeRefreshLayout refreshLayout;

    private String field_key;
    private String post_key;
    private String commentKey;
    private String currentUserID;
    private TextView loading;

    /**
     * Sets the keys straight on the fields; onSaveInstanceState writes them to the bundle and
     * onCreateView reads them back after recreation. A null commentKey lists under the post
     * itself.
     */
    public static UserListFragment newInstance(String currentUserID,String post_key,String commentKey,String field_key){
        UserListFragment userListFragment = new UserListFragment();
        userListFragment.commentKey = commentKey;
        userListFragment.currentUserID = currentUserID;
        userListFragment.post_key = post_key;
        userListFragment.field_key = field_key;

        return userListFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_notifications,container,false);
        mContext = getContext();
        // mContext from getContext is used for resource strings throughout, so this needs the
        // fragment attached.
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));

        ImageView backArrow = view.findViewById(R.id.backArrow);
        mentionDBHelper = new MentionDBHelper(mContext);
        // initAdapters and the first query run only in onPostExecute, so the cache is loaded
        // before search compares ids.
        getDataFromSQLite();
        refreshLayout = view.findViewById(R.id.re1Layout2);

        // Restored keys replace the ones from newInstance before any query runs, since init is
        // only reached later through onPostExecute.
        if(savedInstanceState!=null){
            post_key = savedInstanceState.getString(mContext.getString(R.string.post));
            commentKey = savedInstanceState.getString(mContext.getString(R.string.comment));
            field_key = savedInstanceState.getString(mContext.getString(R.string.field_tags));
            currentUserID = savedInstanceState.getString(mContext.getString(R.string.field_user_id));
        }
        ((TextView)view.findViewById(R.id.tvNext)).setText(field_key);

        backArrow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                mIEditor.removeUserListFragment(post_key);
            }
        });

        // Clearing the shown ids and the cursor makes init reload from the first page, so users
        // shown before can be added again.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                notifications.clear();
                mStringsAddedList.clear();
                mLastQueriedDocument = null;
                init();
            }
        });

        return view;
    }

    private void getDataFromSQLite(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                // The empty default list is replaced only when the cache reports data; otherwise
                // search finds no match and reads every user from Firestore.
                if(mentionDBHelper.isAvailable(mContext)) {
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

    private void initAdapters(){
        RecyclerView recyclerView = view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progressBarZ);
        loading = view.findViewById(R.id.animaText);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter shares the notifications list, so addAdpater only has to notify it after
        // appending.
        notificationListAdapter = new MentionListAdapter(notifications,mMentionedList,this,mContext,true);
        recyclerView.setAdapter(notificationListAdapter);

        // Each load-more request makes init continue from mLastQueriedDocument.
        recyclerView.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                init();
            }
        });

        init();
    }

    private void init(){
        CollectionReference ref ;
        // The path goes through the current user's document, its posts collection and the post
        // document, then either straight to field_key or through the comments collection and the
        // comment document to field_key.
        if(commentKey==null) {
            ref = myUserRef.document(currentUserID).collection(mContext.getString(R.string.posts)).document(post_key)
                    .collection(field_key);
        }else{
            ref = myUserRef.document(currentUserID).collection(mContext.getString(R.string.posts)).document(post_key)
                    .collection(mContext.getString(R.string.field_comments)).document(commentKey)
                    .collection(field_key);
        }

        Query query;
        // Example: after a first page of ten, the tenth document is the cursor and this call
        // fetches documents 11 to 20; with no cursor, the list is cleared and the first ten are
        // fetched.
        if (mLastQueriedDocument != null) {
            query = ref.startAfter(mLastQueriedDocument).limit(10);
        } else {
            notifications.clear();
            query = ref.limit(10);
        }

        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if(!queryDocumentSnapshots.isEmpty()) {
                    for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {

                        // In the likes collection each document is read as a Like, its type is
                        // passed as publish and online is true; other collections pass false for
                        // both.
                        if(field_key.equals(mContext.getString(R.string.likes))){

                            Like like = doc.toObject(Like.class);
                            search(doc.getId(),like.getType(),true);
                        }else {
                            search(doc.getId(),false,false);
                        }
                    }
                    mProgress.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);

                    // Get the last visible document
                    mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() -1);
                }else{
                    mProgress.setVisibility(View.GONE);
                    // On an empty result the text shows the no-result message and stays visible.
                    loading.setText(mContext.getString(R.string.no_result));
                }
                // Stops the refresh spinner in both branches.
                refreshLayout.setRefreshing(false);

            }
        });
    }

    /**
     * u is a user id; publish and online are copied onto whichever User reaches addAdpater. The
     * Firestore read happens only when no cached user matched.
     */
    private void search(final String u,final boolean publish,final boolean online){
        boolean isNull = true;
        for(User user: mMentionedList){
            if(user.getUser_id().equals(u)){
                try{
                User user1 = user;
                // This modifies the cached User object itself rather than a copy.
                user1.setFrom_id(0);
                user1.setBlocked(false);
                user1.setPublish(publish);
                user1.setOnline(online);
                addAdpater(user1);
                isNull = false;
                }catch (ArrayIndexOutOfBoundsException ignored){}
            }
        }
        if(isNull){
            // The read completes asynchronously, so fetched users can be appended after cached
            // users from the same page.
            myUserRef.document(u)
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if(documentSnapshot.exists()){
                        User user = documentSnapshot.toObject(User.class);
                        // The id comes from the document key, so addAdpater's duplicate check and
                        // setMentioned can use it.
                        user.setUser_id(documentSnapshot.getId());
                        user.setPublish(publish);
                        user.setOnline(online);
                        addAdpater(user);
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context) {
        try{
            // If the host does not implement IEditor, the failed cast is ignored and mIEditor
            // stays null.
            mIEditor = (IEditor)context;
        }catch (ClassCastException ignored){}

        super.onAttach(context);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreateView, so a recreated fragment queries the
        // same path.
        outState.putString(mContext.getString(R.string.post),post_key);
        outState.putString(mContext.getString(R.string.comment),commentKey);
        outState.putString(mContext.getString(R.string.field_user_id),currentUserID);
        outState.putString(mContext.getString(R.string.field_tags),field_key);
        super.onSaveInstanceState(outState);
    }

    private void addAdpater(User user){
        // Skips a user whose id is already shown, for example when the same id comes back from a
        // later query.
        if(!mStringsAddedList.contains(user.getUser_id())) {
            mStringsAddedList.add(user.getUser_id());
            notifications.add(user);
            notificationListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setMentioned(User user) {

        // Opens the tapped user's profile through the host.
        mIEditor.toProFragment(user.getUser_id(),true);
    }
}
