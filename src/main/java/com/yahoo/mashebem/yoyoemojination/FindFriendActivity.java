/*
 * Lists other app users from a Firestore user collection, 15 per page, and leaves out the
 * signed-in user, users in the mentioned list and users the signed-in user already follows. When
 * the contacts permission is held, the device contacts are read on a background task first, so
 * users whose phone number matches a contact get a label and are placed at the scroll position,
 * and they get a "contact" notification if they are not yet followers. Each user in a page is
 * checked asynchronously, and mGridCounter counts the checks that finish; on some of the skip
 * paths, reaching the page total with fewer than five items fetches the next page from
 * mLastQueriedDocument. On stop, the added ids can be saved to shared preferences.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Stickers;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.Utils.Constants;
import com.yahoo.mashebem.yoyoemojination.Utils.EndlessRecyclerViewScrollListener;
import com.yahoo.mashebem.yoyoemojination.Utils.FindFriendListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FindFriendActivity extends Fragment {
    /**
     * Ids of users already handed to the adapter, across all pages; it blocks duplicates in
     * userPostInfo and is what writeBack saves.
     */
    private List<String> mStringsAddedList;
    /**
     * Users left out of the results; newInstance replaces this empty default with the caller's
     * list reference.
     */
    private List<User> mMentionedList;
    /**
     * When true, onStop saves the added ids; it is kept across recreation through the saved state.
     */
    private Boolean CheckerOnline ;
    private FindFriendListAdapter mAdapter;
    private ArrayList<User> mItemList;
    /**
     * Phone contacts stored in the Stickers model: id holds the phone number, url holds the
     * display name.
     */
    private ArrayList<Stickers> contactsList;
    private ProgressBar mProgress;
    private TextView loading;

    private Context mContext;
    private CollectionReference myUserRef;
    /**
     * Last document of the previous page, the cursor for startAfter; null means the next query is
     * the first page.
     */
    private DocumentSnapshot mLastQueriedDocument;
    /**
     * pos is the adapter index where contact matches go; mGridCounter counts users of the current
     * page whose check has finished.
     */
    private int pos, mGridCounter;

    public FindFriendActivity() {
        CheckerOnline = false;
        mItemList = new ArrayList<>();
        contactsList = new ArrayList<>();
        pos = 0;
        mStringsAddedList = new ArrayList<>();
        mMentionedList = new ArrayList<>();

    }

    public static FindFriendActivity newInstance(List<User> mentionedList ,Boolean checkerOnline) {
        FindFriendActivity fragment = new FindFriendActivity();
        fragment.mMentionedList = mentionedList ;
        fragment.CheckerOnline = checkerOnline ;
        return fragment;
    }
    
    @SuppressLint("ResourceType")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        mContext = getContext();
        RecyclerView mRecycler = view.findViewById(R.id.list);
        // Every user lookup, following and followers subcollection and notification write in this
        // class starts from this collection.
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        mProgress = view.findViewById(R.id.searchBarZ);
        loading = view.findViewById(R.id.searchText);
        mRecycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);

        mRecycler.setLayoutManager(layoutManager);
        mAdapter = new FindFriendListAdapter(mContext, mItemList, true, true);
        mRecycler.setAdapter(mAdapter);
        //noinspection ResourceType
        mRecycler.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Contact matches found from now on go in after the items already loaded, e.g. 15
                // loaded items gives index 15.
                pos = totalItemsCount;
                searchForMatch();
            }
        });
        if (savedInstanceState != null) {
            // A saved value overrides the one given to newInstance, because the factory does not
            // put it in the fragment arguments.
            CheckerOnline  = savedInstanceState.getBoolean(mContext.getString(R.string.checker_walkey));

        }
        try {
            mProgress.setVisibility(View.VISIBLE);
        }catch (NullPointerException e){

        }
        // Without permission, the first page is fetched at once with an empty contactsList, so no
        // contact matching happens; the empty onRequestPermissionsResult means a grant has no
        // effect until the view is created again.
        if (!CheckPermissions()) {
            RequestPermissions();
            searchForMatch();
        } else {
            // With permission, contacts are read first, so the matching in userPostInfo sees the
            // full list.
            getDataFromContacts();
        }

        return view;
    }

    /**
     * The contact query runs off the main thread, and onPostExecute starts the first page on the
     * main thread only after contactsList is filled.
     */
    private void getDataFromContacts() {
        new AsyncTask<Void,Void,Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                getAllContacts();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                searchForMatch();

            }
        }.execute();
    }
    //get all contacts with a phone number and add their first number in an array
    @SuppressLint("Range")
    private void getAllContacts() {
        ContentResolver cr = getActivity().getContentResolver();
        // Sorted by display name ascending, so contactsList is in alphabetical order and the first
        // matching name wins the loop order in userPostInfo.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                // HAS_PHONE_NUMBER is read as a string and parsed; a value of 0 skips the contact
                // without a second query.
                if (Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                    String name = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Cursor pCur = cr.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{id}, null);
                    // Only the first phone row of a contact is kept; any other numbers of the same
                    // contact are never compared.
                    if (pCur!=null && pCur.moveToNext()) {
                        String phoneNo = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        Stickers stickers = new Stickers();
                        stickers.setId(phoneNo);
                        stickers.setUrl(name);
                        contactsList.add(stickers);

                    }
                    if (pCur!=null) {
                        pCur.close();
                    }
                }
            }
        }
        if(cur!=null){
            cur.close();
        }
    }

    private void RequestPermissions() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_CONTACTS}, Constants.RequestPermissionsCode);
    }
    //Write back to the shared preference
    private void writeBack(){
        if(CheckerOnline ){
            SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.the_following), Context.MODE_PRIVATE).edit();
            // With no added ids only the flag is cleared; any ids string saved earlier stays in
            // the file.
            if(mStringsAddedList.isEmpty()){
                editor.putBoolean(mContext.getString(R.string.added), false);
                editor.apply();
                editor.commit();
            }else {
                editor.putBoolean(mContext.getString(R.string.added), true);
                StringBuilder stringBuilder = new StringBuilder();
                for (int i=0; i< mStringsAddedList.size() ; i++){
                    stringBuilder.append(mStringsAddedList.get(i)).append(mContext.getString(R.string.coma));
                }
                String ids = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
                editor.putString(mContext.getString(R.string.ids), ids);
                editor.apply();
                editor.commit();

            }
        }
    }
    private void searchForMatch() {
        Query query;
        // Both branches filter on the field named by R.string.biz being false.
        if (mLastQueriedDocument != null) {
            // Later pages start the per-page counter at 0 and keep the current list.
            mGridCounter = 0;
            query = myUserRef.whereEqualTo(mContext.getString(R.string.biz),false).startAfter(mLastQueriedDocument).limit(15);
        } else {
            mGridCounter = 0;
            // The first page also empties the item list, so a fresh load does not add to old
            // results.
            mItemList.clear();
            query = myUserRef.whereEqualTo(mContext.getString(R.string.biz),false).limit(15);
        }
        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Users on the page other than the signed-in one, e.g. a page of 15 that includes
                // the signed-in user gives 14; this is the total that mGridCounter is compared
                // with in search.
                int others = 0;
                for (QueryDocumentSnapshot doc : queryDocumentSnapshots) {
                    if (!doc.getId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        others++;
                    }
                }
                for (QueryDocumentSnapshot documentSnapshots: queryDocumentSnapshots) {
                   User user = documentSnapshots.toObject(User.class);
                   user.setUser_id(documentSnapshots.getId());
                   // Each listed user carries the signed-in user's id as other_id.
                   user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                   if (!user.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                       // size is the number of users in the page other than the signed-in user,
                       // the counter value that marks the page as processed.
                       search(user, others);
                   }
                }
                // An empty page leaves the cursor as it was, so the next scroll repeats the same
                // query.
                if (queryDocumentSnapshots.size() != 0) {
                    mLastQueriedDocument = queryDocumentSnapshots.getDocuments()
                            .get(queryDocumentSnapshots.size() - 1);
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed page load only hides the loading indicators; nothing is retried here.
                mProgress.setVisibility(View.GONE);
               loading.setVisibility(View.GONE);
            }
        });
    }
    //Search for the user if he's already
    // following this user, if not, then post the user information;
    private void search(final User user,final int size){
        boolean abort = false;
        for(User user1 : mMentionedList){
            if(user1.getUser_id().equals(user.getUser_id())){
                abort = true;
                getGridCounter();
                // The check runs inside the loop, so a user listed twice in mMentionedList adds to
                // the counter twice.
                if (mGridCounter == size && mItemList.size()<5) {
                    searchForMatch();
                }
            }
        }
        if(!abort){
            myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following))
                    .document(user.getUser_id()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (!documentSnapshot.exists()) {
                        // A user who is not followed goes on to userPostInfo, whose counter step
                        // does not lead to the next-page check.
                        userPostInfo(user);
                    } else {
                        getGridCounter();
                        if (mGridCounter == size && mItemList.size()<5) {
                            searchForMatch();
                        }
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed lookup still counts as finished, so the page can reach its total.
                    getGridCounter();
                    if (mGridCounter == size && mItemList.size()<5) {
                        searchForMatch();
                    }
                }
            });
        }
    }
    //add the user to the list, marking and notifying users found in the phone contacts
    private void userPostInfo(User user) {
        // The counter goes up even for a user already added, so repeated users still count toward
        // the page total.
        getGridCounter();
        if (!mStringsAddedList.contains(user.getUser_id())) {
            user.setFrom_id(1);
            if ((contactsList.size() > 0) && user.getPhone_number()!=null && !user.getPhone_number().equals("")) {
                int a = 0;
                // Every contact is compared; a contact match starts a followers lookup and
                // relabels the phone number, and updateAdapter runs once, when the last contact
                // has been visited.
                for (Stickers stickers : contactsList) {
                    a++;

                    // The numbers are compared by the platform phone number matching, which
                    // ignores formatting characters.
                    if (PhoneNumberUtils.compare(user.getPhone_number(), stickers.getId())) {
                        myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_followers))
                                .document(user.getUser_id()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // The notice is sent only when the matched user is not yet in the
                                // signed-in user's followers subcollection.
                                if (!documentSnapshot.exists()) {
                                    // The document id is fixed for this sender, so a later match
                                    // overwrites the same notification instead of adding another.
                                    String timestamp = mContext.getString(R.string.get_post_id)+mContext.getString(R.string.separator)
                                            +FirebaseAuth.getInstance().getCurrentUser().getUid()
                                            +mContext.getString(R.string.separator)+"contact";

                                    Notifications notifications = new Notifications();
                                    notifications.setSeen(1);
                                    notifications.setBackground(true);
                                    notifications.setType("contact");
                                    notifications.setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    notifications.setPost_comment_key("");

                                    myUserRef.document(user.getUser_id()).collection(mContext.getString(R.string.notifications)).document(timestamp).set(notifications);
                                }
                            }

                        });
                        // The label is the your_contact text followed by the contact name;
                        // updateAdapter looks for this prefix to choose the insert position.
                        user.setPhone_number(mContext.getString(R.string.your_contact) + stickers.getUrl());

                    }
                    if(a== contactsList.size()){
                        updateAdapter(user);
                    }
                }
            }else {
                updateAdapter(user);
            }
        }
        // Loading indicators are hidden after every call, including ones that added nothing.
        mProgress.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
    }
    //update the adapter and add the user information
    private void updateAdapter(User user){
        // Contact matches go to pos; all other users go to the last index, e.g. 3 items gives
        // index 2, and an empty adapter gives 0.
        mStringsAddedList.add(user.getUser_id());
        if((user.getPhone_number()!=null) && (user.getPhone_number().contains(mContext.getString(R.string.your_contact)))){
            mAdapter.addItem(pos, user);
        }else {
            int posit = mAdapter.getItemCount() - 1;
            if (posit < 0) {
                posit = 0;
            }
            mAdapter.addItem(posit, user);
        }
    }
    public int getGridCounter() {
        // This is a pre-increment that returns the new value; callers use it only for its side
        // effect.
        mGridCounter = mGridCounter + 1;
        return mGridCounter;
    }


    private boolean CheckPermissions() {
        // The check uses the application context, so it does not depend on the fragment still
        // being attached.
        int result = ContextCompat.checkSelfPermission(mContext.getApplicationContext(), Manifest.permission.READ_CONTACTS);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // It is saved under the same string-resource key that onCreateView reads back.
        outState.putBoolean(getString(R.string.checker_walkey), CheckerOnline);
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onStop() {
        super.onStop();
        // The ids are written on every stop, so the saved list matches what the adapter was given
        // up to this point.
        writeBack();
    }
}
