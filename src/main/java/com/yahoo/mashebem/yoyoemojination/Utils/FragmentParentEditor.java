/*
 * Builds a sticker picker from a horizontal strip of categories and a ViewPager that shows one
 * TalkeyFragmentSelector page per category; the strip and the pages share the same positions. When
 * mFrom is true, one or two fixed pages of nine posters are built at once. Otherwise the
 * categories come from the stickerType argument or from a fixed set of resource names. Each
 * category's posters are then loaded separately from local files, generated posters, the Realtime
 * Database or Firestore. Each report or dropped category moves the plus and listSize counters, and
 * the pages are built, sorted by index, only when plus reaches listSize.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.Stickers;
import com.yahoo.mashebem.yoyoemojination.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

public class FragmentParentEditor extends Fragment implements StickerSelAdapter.OnSelListAdapterListener{

    /**
     * Chooses the mode: true builds the fixed one- or two-page set at once, false loads the
     * categories and counts their reports.
     */
    private boolean mFrom;
    private ProgressBar progressBar;
    private ViewPager viewPager;
    private Context mContext;
    private SectionPagerAdapter adapter;




    /**
     * Categories that have reported posters. It is sorted by index before the pages are built, and
     * it is also the strip adapter's data, so strip order is page order.
     */
    private List<Stickers> stickersList = new ArrayList<>();
    /**
     * URLs of categories already accepted; inflateStickey turns a second report for the same URL
     * into a dropped category.
     */
    private List<String > last = new ArrayList<>();
    /**
     * How many categories are still expected to report; dropCategory lowers it for a category that
     * will not report.
     */
    private int listSize;
    private RecyclerView mRecyclerView;
    private StickerSelAdapter mAdapter;
    /**
     * How many categories have reported so far; initTab builds the pages on the report that makes
     * this equal listSize.
     */
    private int plus = 0;

    /**
     * Either one category URL, which becomes the only category, or empty for the full set; equals
     * is called on it in the loading mode, so it must not be null there.
     */
    private String stickerType;


    /**
     * Both values are kept in fields and in the arguments Bundle, so a recreated instance gets
     * them back in onCreateView.
     */
    public static FragmentParentEditor newInstance(boolean mFrom, String stickerType) {
        FragmentParentEditor mEditor = new FragmentParentEditor();
        mEditor.mFrom = mFrom;
        mEditor.stickerType = stickerType;
        Bundle editorArgs = new Bundle();
        editorArgs.putBoolean("mFrom", mFrom);
        editorArgs.putString("stickerType", stickerType);
        mEditor.setArguments(editorArgs);
        return mEditor;
    }



    @Override
    public View onCreateView(LayoutInflater mInflator, ViewGroup container,
                             Bundle savedInstancesState) {


        View mView = mInflator.inflate(R.layout.fragment_talkey_editor_pager, container, false);
        // mContext and the arguments are set before getIDs, because setupViewPager branches on
        // mFrom, reads stickerType and resolves every resource string through mContext.
        mContext = getContext();
        Bundle editorArgs = getArguments();
        if (editorArgs != null) {
            mFrom = editorArgs.getBoolean("mFrom");
            stickerType = editorArgs.getString("stickerType");
        }
        getIDs(mView);

        return mView;
    }


    /**
     * Links all of the views
     */
    private void getIDs(View mView) {
        progressBar = mView.findViewById(R.id.progress);
        viewPager = mView.findViewById(R.id.viewPager_container);
        mRecyclerView = mView.findViewById(R.id.result_list);
        mRecyclerView.setHasFixedSize(true);
        // The strip scrolls sideways, and the page listener's smoothScrollToPosition keeps the
        // selected category in view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Called last, so the pager, strip and progress bar already exist when categories start to
        // report.
        setupViewPager();
    }

    /**
     * This is the set up for the multiple view pager options
     */
    public void setupViewPager(){
        adapter = new SectionPagerAdapter(getChildFragmentManager());
        // Fixed mode: nothing is loaded, so the pages and the strip are built directly, without
        // the counters or the progress bar.
        if(mFrom) {
            // The entry at index 1 of the user's getWalkeys list; a second page is added only when
            // it differs from the fixed URL compared below.
            String seedUser = CurrentUser.user(mContext).getWalkeys().get(1);
            ArrayList<Poster> mPosters = new ArrayList<>();
            // Nine posters, all with the drawable resource string as their image path.
            for(int i=0; i<9;i++) {
                Poster mRunner = new Poster();
                mRunner.setImage_path(mContext.getString(R.string.drawable));
                mPosters.add(mRunner );
            }
            TalkeyFragmentSelector mFragmet1 = new TalkeyFragmentSelector();
            Bundle args = new Bundle();
            args.putParcelableArrayList(mContext.getString(R.string.playlist), mPosters);
            args.putString(mContext.getString(R.string.talkey_type), mContext.getString(R.string.talkey));
            mFragmet1.setArguments(args);
            adapter.addFragment(mFragmet1);

            // Uses the same comparison as the second strip entry below, so the strip gets a second
            // entry exactly when the pager gets a second page.
            if(!seedUser.equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
                mPosters = new ArrayList<>();
                for(int i=0; i<9;i++) {
                    Poster mRunner = new Poster();
                    mRunner.setImage_path(seedUser);
                    mPosters.add(mRunner );
                }
                mFragmet1 = new TalkeyFragmentSelector();
                args = new Bundle();
                args.putParcelableArrayList(mContext.getString(R.string.playlist), mPosters);
                args.putString(mContext.getString(R.string.talkey_type), mContext.getString(R.string.talkey_yoyo));
                mFragmet1.setArguments(args);
                adapter.addFragment(mFragmet1);
            }
            // Attaches the one or two pages; the strip entries below are added in the same order,
            // so strip positions 0 and 1 match pages 0 and 1.
            setViewPager();
                Stickers stickers = new Stickers();
                stickers.setUrl(mContext.getString(R.string.talkey));
                stickersList.add(stickers);
            if(!seedUser.equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/toons%2Ftoon_heads%2Ftoon_head_default_icon.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")) {
                stickers = new Stickers();
                stickers.setUrl(mContext.getString(R.string.talkey_yoyo));
                stickersList.add(stickers);
            }
            mAdapter = new StickerSelAdapter(stickersList, this,
                    mContext,0);
            mRecyclerView.setAdapter(mAdapter);
        }else {
            // Loading mode: the bar stays visible until initTab builds the pages.
            progressBar.setVisibility(View.VISIBLE);

            List<Stickers> stickerLists= new ArrayList<>();
            // A given type yields a single category with index 1 and a listSize of 1, so its first
            // report builds the pages.
            if (!stickerType.equals("")) {

                Stickers stickers= new Stickers();
                stickers.setUrl(stickerType);
                stickers.setIndex(1);
                stickerLists.add(stickers);
                listSize = stickerLists.size();
            } else {
                // Favorites folder on external storage; the favorites category is listed only when
                // it holds at least one file.
                String pathName = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.pic_path)
                        + mContext.getString(R.string.stickers_path);
                ArrayList<String> imgPathList = getFilePaths(pathName);
                Stickers stickers;
                if (imgPathList != null && imgPathList.size() > 0) {
                    stickers = new Stickers();
                    stickers.setUrl(mContext.getString(R.string.favorites));
                    stickers.setIndex(0);
                    stickerLists.add(stickers);
                }
                // Favorites takes index 0 and the fixed categories take 1 to 13. After sorting,
                // these indexes set the page order, whatever order the loads finish in.
                stickers = new Stickers();
                stickers.setUrl(mContext.getString(R.string.challenger));
                stickers.setIndex(1);
                stickerLists.add(stickers);

                Stickers stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.smiley));
                stickers2.setIndex(2);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.facial));
                stickers2.setIndex(3);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.flowers));
                stickers2.setIndex(4);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.objects));
                stickers2.setIndex(5);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.wishes));
                stickers2.setIndex(6);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.hash_tag));
                stickers2.setIndex(7);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.no_tag));
                stickers2.setIndex(8);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.others));
                stickers2.setIndex(9);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.people));
                stickers2.setIndex(10);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.animals));
                stickers2.setIndex(11);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.follow));
                stickers2.setIndex(12);
                stickerLists.add(stickers2);

                stickers2 = new Stickers();
                stickers2.setUrl(mContext.getString(R.string.frame));
                stickers2.setIndex(13);
                stickerLists.add(stickers2);
                // 14 with favorites and 13 without; it is set before any load starts, so each
                // report is counted against the full total.
                listSize = stickerLists.size();
            }
            // Each call starts one category's load; smiley and favorites report during this loop,
            // the others later from their callbacks.
            for (int i = 0; i < stickerLists.size(); i++) setGrid(stickerLists.get(i));
        }
    }

    public void setViewPager(){
        viewPager .setAdapter(adapter);
        // Keeps the strip's selection in step with swipes; the positions match because the pager
        // and the strip are built from the same ordered list.
        viewPager .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {}

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageSelected(int position) {
               mAdapter.changeSel(position);
                mRecyclerView.smoothScrollToPosition(position);
            }
        });
    }

    private void setGrid(Stickers stickers) {
        // Dispatches by category URL: smiley gets generated posters, favorites reads local files,
        // and every other URL goes to a remote source.
        if (stickers.getUrl().equals(mContext.getString(R.string.smiley))) {
            gridSetupSmiley(stickers);
        }else if (stickers.getUrl().equals(mContext.getString(R.string.favorites))) {
            String pathName = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.pic_path)
                    + mContext.getString(R.string.stickers_path);
            ArrayList<String> imgPathList = getFilePaths(pathName);
            ArrayList<Poster> mPosters =  new ArrayList<>();
            // An empty or missing folder neither reports nor drops the category.
            if (imgPathList != null && imgPathList.size() > 0) {
                for (int j = 0; j < imgPathList.size(); j++) {
                    Poster mRunner = new Poster();
                    mRunner.setImage_path(imgPathList.get(j));
                    mPosters.add(mRunner);
                    // The posters are handed over once, after the last file path has been added.
                    if (j == imgPathList.size() - 1) {
                        stickers.setPosters(mPosters);
                        inflateStickey(stickers);
                    }
                }
            }
        }else {
            gridSetupStickers(stickers);
        }
    }

    private void gridSetupStickers(final Stickers stickers) {

            // Every category except challenger is a child of the stickers node in the Realtime
            // Database and is read once.
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child(mContext.getString(R.string.stickers));
        if (!stickers.getUrl().equals(mContext.getString(R.string.challenger))) {

            databaseReference.child(stickers.getUrl()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    ArrayList<Poster> arrayList = new ArrayList<>();
                    // Children are read by the keys "0", "1" and so on, up to the child count;
                    // with three children, keys 0, 1 and 2 are read and the category reports after
                    // key 2, while a missing node drops the category.
                    if (dataSnapshot.exists()) {
                        int albumSize = (int) dataSnapshot.getChildrenCount();
                        for (int j = 0; j < albumSize; j++) {
                            String pictures = dataSnapshot.child(String.valueOf(j)).getValue().toString();
                            Poster mRunner = new Poster();
                            mRunner.setImage_path(pictures);
                            arrayList.add(mRunner);
                            if (j == albumSize - 1) {
                                stickers.setPosters(arrayList);
                                inflateStickey(stickers);
                            }
                        }
                    }else dropCategory();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A cancelled read also drops the category, so the pages can still be built
                    // from the others.
                    dropCategory();
                }
            });
        } else {
            // Challenger comes from Firestore: at most 15 documents whose end date is today or
            // later, latest end date first and then highest priority.
            FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            CollectionReference col = firestore.collection(getString(R.string.small_stickers));

            GregorianCalendar gcalendar = (GregorianCalendar) GregorianCalendar.getInstance();

            // getCalDate pads month and day to two digits, so these date strings sort and compare
            // in calendar order.
            col.orderBy(getString(R.string.end_date), Query.Direction.DESCENDING).orderBy(getString(R.string.priority)
                    , Query.Direction.DESCENDING).whereGreaterThanOrEqualTo(getString(R.string.end_date),getCalDate(gcalendar))
                    .limit(15).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

                    // An empty or null result drops the category.
                    if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                        ArrayList<Poster> localList = new ArrayList<>();
                        int initPos = 0, count = 0;
                        DocumentSnapshot snapshot;
                        for (DocumentChange documentSnapshot : queryDocumentSnapshots.getDocumentChanges()) {
                            snapshot = documentSnapshot.getDocument();
                            Poster post = snapshot.toObject(Poster.class);
                            // Each poster gets its document id, and every poster gets priority 1,
                            // position 0 and online false, whatever the document held.
                            post.setPost_id(snapshot.getId());
                            post.setPriority((long) 1);
                            post.setPosition(initPos);
                            post.setOnline(false);
                            count += 1;
                            // If formatting throws a NullPointerException, long_time stays unset
                            // and the poster is still added.
                            SimpleDateFormat formatter = new SimpleDateFormat(getString(R.string.date_format));
                            try {
                                String stringDate = formatter.format(post.getDate_created());
                                post.setLong_time(stringDate);
                            } catch (NullPointerException e) {
                            }
                            localList.add(post);
                            // The category reports once count reaches the number of documents in
                            // the snapshot.
                            if (count == queryDocumentSnapshots.size()) {
                                stickers.setPosters(localList);
                                inflateStickey(stickers);
                            }
                        }
                    }else dropCategory();
                }
            });
        }
    }
    /**
     * Builds today as year, month and day joined by the fin string, with month and day padded to
     * two digits: Calendar.MONTH counts from 0, so month index 2 becomes "03", and day 5 becomes
     * "05".
     */
    private String getCalDate(GregorianCalendar gcalendar) {
        String month = String.valueOf(gcalendar.get(Calendar.MONTH) + 1);
        if(month.length() == 1) month = "0"+month;
        String year = String.valueOf(gcalendar.get(Calendar.YEAR));
        String day = String.valueOf(gcalendar.get(Calendar.DATE));
        if(day.length() == 1) day = "0"+day;
        return year+getString(R.string.fin)+month+getString(R.string.fin)+day;
    }

    /**
     * Counts one report. On the report that makes plus equal listSize, it sorts the categories,
     * adds one page per category with its posters and its URL as the type, attaches the pager,
     * hides the bar and builds the strip over the same sorted list.
     */
    private void initTab(){
           plus+=1;
           if(plus==listSize){
               // Ascending by index: comparing index 3 with index 1 returns 1, so index 1 comes
               // first.
               Collections.sort(stickersList, new Comparator<Stickers>() {
                   @Override
                   public int compare(Stickers ls, Stickers rs) {
                       return (ls.getIndex() < rs.getIndex() ? -1 :
                               (ls.getIndex() == rs.getIndex() ? 0 : 1));
                   }
               });

               for (Stickers stickers : stickersList) {
                   TalkeyFragmentSelector mFragmet = new TalkeyFragmentSelector();
                   Bundle args = new Bundle();
                   args.putParcelableArrayList(mContext.getString(R.string.playlist), stickers.getPosters());
                   args.putString(mContext.getString(R.string.talkey_type), stickers.getUrl());
                   mFragmet.setArguments(args);
                   adapter.addFragment(mFragmet);
               }
               setViewPager();
               progressBar.setVisibility(View.GONE);
               mAdapter = new StickerSelAdapter(stickersList, this,
                       mContext,0);
               mRecyclerView.setAdapter(mAdapter);
           }

    }



    /**
     * Lowers the expected count for a category that will not report and builds the tabs if the
     * remaining ones have all completed.
     */
    private void dropCategory() {
        // Example: with three categories and two already reported, a third that fails lowers
        // listSize to 2, which equals plus, so plus is stepped back to 1 and initTab raises it to
        // 2 and builds the pages. If the drop comes earlier, plus is still below listSize and the
        // later reports complete the count.
        listSize -= 1;
        if (plus == listSize) {
            plus -= 1;
            initTab();
        }
    }

    private void gridSetupSmiley(Stickers stickers) {
        // Twenty posters sharing the drawable resource string, reported at once with no remote
        // load.
        ArrayList<Poster> mList = new ArrayList<>();
        for(int i=0;i<20;i++) {
        Poster mRunner = new Poster();
        mRunner.setImage_path(mContext.getString(R.string.drawable));
        mList.add(mRunner);
        stickers.setPosters(mList);
        }
        inflateStickey(stickers);
    }

    private void inflateStickey(Stickers stickers) {
        // Each URL is added only once. A repeat lowers listSize instead of advancing plus, so the
        // count still balances, and builds the tabs if it was the last one to report.
        if(!last.contains(stickers.getUrl())) {
            last.add(stickers.getUrl());
            stickersList.add(stickers);
            initTab();
        }else dropCategory();
    }

    private static ArrayList<String> getFilePaths(String directoryName) {
        // File.listFiles returns null when the path is not a readable directory; the caught
        // NullPointerException then leaves the list empty. Only regular files directly inside the
        // folder are listed.
        File directory = new File(directoryName);
        File[] fList = directory.listFiles();
        ArrayList<String> filePath;
        filePath = new ArrayList<>();
        try {
            for (File file : fList)
                if (file.isFile()) {
                    filePath.add(file.getAbsolutePath());
                }
        } catch (NullPointerException e) {
        }
        return filePath;
    }

    @Override
    public void setSelListAdapter(int position) {
        // Called when a strip entry is tapped; if the page changes, onPageSelected then moves the
        // strip's selection to match.
        viewPager.setCurrentItem(position);
    }


}
