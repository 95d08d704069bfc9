/*
 * Shows the signed-in user's notifications in a list. The list is filled either from fragment
 * arguments or from Firestore, reading the notifications collection under the current user's
 * document in the user collection, newest first and ten per query. onCreateView wires the views
 * and starts a background read of mentioned users from SQLite. Only when that read finishes does
 * initAdapters() build the adapter and pick the source, so the adapter, mProgress and loading stay
 * null until then. The see-all tap and pull-to-refresh both reset the page cursor and reload the
 * first page through init(), which appends results to the adapter and advances
 * mLastQueriedDocument.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class NotificationFragment extends Fragment {

    private Context mContext;
    private FirebaseAuth mAuth;
    private View view;

    private NotificationListAdapter notificationListAdapter;

    private String currentUserID;
    private FirebaseMethods firebaseMethods;

    private TextView loading;
    private ProgressBar mProgress;
    private CollectionReference myUserRef;

    /**
     * Paging cursor shared by init() and both reload listeners: the last document of the most
     * recent non-empty page. Null makes the next init() fetch from the newest notification;
     * otherwise init() continues after it.
     */
    private DocumentSnapshot mLastQueriedDocument;
    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences.Editor editor;
    private IEditor mIEditor;


    private Poster postInflate, poster;
    private String commentKey;

    /**
     * Starts empty and is replaced by the SQLite rows in the background task, before
     * initAdapters() hands it to the adapter; if the helper reports no data, the adapter gets this
     * empty list.
     */
    private List<User> mMentionedList = new ArrayList<>();

    private MentionDBHelper mentionDBHelper;
    private MediaRecorder mediaRecorder;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
    private Vibrator vibe;
    private Boolean CheckerOnline = false;
    private Boolean CheckerWalkey = CheckerOnline;
    private String audioSavePath = null;
    /**
     * Backing list given to the adapter; init() clears it when loading a first page, and
     * initAdapters() may replace it with the argument list.
     */
    private ArrayList<Notifications> notifications = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.activity_notifications, container, false);
        mContext = getContext();
        mAuth = FirebaseAuth.getInstance();
        // Requires a signed-in user: FirebaseAuth.getCurrentUser() returns null when nobody is
        // signed in, and getUid() would then throw.
        currentUserID = mAuth.getCurrentUser().getUid();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        myUserRef = db.collection(getString(R.string.database_user));

        ImageView backArrow = view.findViewById(R.id.backArrow);


        mentionDBHelper = new MentionDBHelper(mContext);

        // Runs asynchronously, so onCreateView returns before the list exists and the click and
        // refresh listeners below must cope with a null adapter.
        getDataFromSQLite();

        editor = mContext.getSharedPreferences(getString(R.string.add_comment), Context.MODE_PRIVATE).edit();


        TextView title =  view.findViewById(R.id.tvNext);
        title.setText(getString(R.string.note));


        refreshLayout = view.findViewById(R.id.re1Layout2);

        TextView tvView = view.findViewById(R.id.tvView);
        tvView.setText(getString(R.string.see_all));
        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                notifications.clear();
                // Clearing the cursor makes the next init() start again from the newest
                // notification.
                mLastQueriedDocument = null;
                // Before initAdapters() has run, the tap waits for it as a refresh does.
                if (notificationListAdapter == null) {
                    refreshLayout.setRefreshing(true);
                    return;
                }
                // mProgress is also assigned only in initAdapters(), which is why the null check
                // above must come first.
                notificationListAdapter.clear();
                mProgress.setVisibility(View.VISIBLE);
                init();

            }
        });


        // Restores values saved by an earlier instance; the keys come from string resources and
        // must match the ones used when the state was written.
        if (savedInstanceState != null) {
            postInflate = savedInstanceState.getParcelable(getString(R.string.post));
            CheckerWalkey = savedInstanceState.getBoolean(getString(R.string.checker_walkey), false);

        }




        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mIEditor.removeNoteListFragment();
            }
        });


        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                notifications.clear();
                mLastQueriedDocument = null;
                // Before initAdapters() has run, the refresh waits for it: seeing the spinner, it
                // loads the first page itself.
                if (notificationListAdapter == null) {
                    return;
                }
                notificationListAdapter.clear();
                init();


            }
        });



        return view;
    }


    /**
     * Loads mentioned users off the main thread when the helper reports its store available, then
     * builds the adapter back on the main thread in onPostExecute.
     */
    private void getDataFromSQLite() {

        @SuppressLint("StaticFieldLeak")
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (mentionDBHelper.isAvailable(mContext)) {
                    mMentionedList = mentionDBHelper.getUserList(mContext);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A fragment left or turned meanwhile is detached and can read no resources.
                if (!isAdded()) {
                    return;
                }
                initAdapters();
            }
        };
        task.execute();
    }

    /**
     * Assigns mProgress and loading, which init() and the see-all listener use, so it must run
     * before either touches them.
     */
    private void initAdapters() {
        RecyclerView listView = view.findViewById(R.id.listView);
        mProgress = view.findViewById(R.id.progressBarZ);
        loading = view.findViewById(R.id.animaText);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(mContext));
        notificationListAdapter = new NotificationListAdapter(notifications, mMentionedList, mContext);
        listView.setAdapter(notificationListAdapter);

        // Notifications passed as arguments are shown as given and no Firestore query runs.
        // Without arguments, or when a refresh is waiting, the first page is fetched.
        Bundle bundle = getArguments();

        if (bundle != null && !refreshLayout.isRefreshing()) {
            // The field is replaced by the argument list and each entry is also passed to addItem;
            // for example, three parcelled notifications give three addItem calls and hide the
            // loading text, while an empty list shows the no-notifications text instead.
            notifications = bundle.getParcelableArrayList(getString(R.string.note));
            if (notifications.size() != 0) {
                for (int i = 0; i < notifications.size(); i++) {

                    notificationListAdapter.addItem(notifications.get(i));
                }
                loading.setVisibility(View.GONE);
            } else {
                loading.setText(getString(R.string.no_note));
            }
        } else {

            init();
        }
        // Hidden here even when init() was just started; its success callback hides it again once
        // results arrive.
        mProgress.setVisibility(View.GONE);
    }

    /**
     * Fetches one page of ten notifications ordered by date_created, newest first: the first ten
     * with no cursor, otherwise the ten after mLastQueriedDocument. After a full first page the
     * cursor is the tenth document, so the next call returns the eleventh to the twentieth.
     */
    private void init() {
        CollectionReference notificationRef = myUserRef.document(currentUserID)
                .collection(getString(R.string.notifications));

        Query query;
        if (mLastQueriedDocument != null) {
            query = notificationRef.orderBy(getString(R.string.date_created),
                    Query.Direction.DESCENDING)
                    .startAfter(mLastQueriedDocument)
                    .limit(10);
        } else {
            notifications.clear();
            query = notificationRef.orderBy(getString(R.string.date_created),
                    Query.Direction.DESCENDING)
                    .limit(10);


        }

        query.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // The screen may have been left while the query ran.
                if (!isAdded()) {
                    return;
                }
                if (!queryDocumentSnapshots.isEmpty()) {
                    for (QueryDocumentSnapshot dc : queryDocumentSnapshots) {
                        // The document id is copied into post_id, and date_created is formatted
                        // with the resource pattern into long_time for display, using a new
                        // formatter per document.
                        Notifications notify = dc.toObject(Notifications.class);
                        notify.setPost_id(dc.getId());
                        SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
                        String reportDate = sdf.format(notify.getDate_created());
                        notify.setLong_time(reportDate);

                        notificationListAdapter.addItem(notify);
                    }

                    // The cursor moves to the last document of this page; an empty page leaves it
                    // unchanged, so a later call repeats the same query.
                    mLastQueriedDocument = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                    mProgress.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                } else {
                    mProgress.setVisibility(View.GONE);
                    loading.setText(getString(R.string.no_note));
                }
                // Stops the spinner after either outcome, including the spinner started by a
                // see-all tap made before the adapter existed.
                refreshLayout.setRefreshing(false);
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Recycling the rows removes their follow buttons' listeners.
        ((RecyclerView) view.findViewById(R.id.listView)).setAdapter(null);
    }

    @Override
    public void onAttach(Context context) {
        try {
            // A host that does not implement IEditor leaves mIEditor null instead of failing the
            // attach, and the back arrow depends on it being set.
            mIEditor = (IEditor) context;
        } catch (ClassCastException ignored) {
        }
        super.onAttach(context);
    }
}
