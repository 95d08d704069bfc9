/*
 * A dialog that lists, for one calendar day, the documents of a Firestore collection whose name is
 * a resource prefix plus the formatted date, ten at a time by descending priority. The heading
 * shows the day; the arrows step one day and tapping the heading opens a date picker. Each date
 * change runs getCalDate, then setDated, then searchForTag, which empties the list and resets the
 * paging cursor. Scrolling to the end fetches the page after the last document seen, and picking
 * an entry closes the dialog and hands it to the listener given to newInstance.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrendingDialog extends DialogFragment implements MentionListAdapter.OnMentionedListener {

    /**
     * Set only by newInstance, so a dialog built through the empty constructor, as on recreation,
     * has no listener and setMentioned falls back to an error toast.
     */
    public interface OnListListener {
        void trendingList(User user);
    }
    private OnListListener mOnInputListener;

    public TrendingDialog() {
    }

    public static TrendingDialog newInstance(OnListListener onInputListener) {
        TrendingDialog frag = new TrendingDialog();
        frag.mOnInputListener = onInputListener;
        return frag;
    }

    private MentionListAdapter mAdapter;

    private Context context;

    /**
     * The day being shown; every navigation step mutates it and getCalDate turns it into the query
     * date.
     */
    public GregorianCalendar cal_month;

    private DatePickerDialog.OnDateSetListener mDateSetListener;

    /**
     * Replaced with a new reference on every date change, which lets searchForTag recognise
     * replies to an older date's query.
     */
    private CollectionReference tagDate;

    private String mDate;

    /**
     * Last document of the latest page, used as the startAfter cursor; null means the next query
     * fetches the first page.
     */
    private DocumentSnapshot mPostQueriedDocument;

    private TextView name;

    private ArrayList<User> data = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_trending, container, false);
        // Used for every string resource lookup below.
        context = getActivity();

        ImageView next = view.findViewById(R.id.next_action);
        name = view.findViewById(R.id.heading);
        ImageView prev = view.findViewById(R.id.back_action);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNextDay();
                getCalDate();
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrevDay();
                getCalDate();
            }
        });

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = cal_month.get(Calendar.YEAR);
                int month = cal_month.get(Calendar.MONTH);
                int day = cal_month.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dialog = new DatePickerDialog(
                        context, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);

                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            }
        });

        // Assigned after the heading's click listener is set, but read only when the heading is
        // tapped, by which time it exists.
        mDateSetListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is zero-based like Calendar.MONTH, so it is passed unchanged.
                cal_month.set(year, month, dayOfMonth);
                getCalDate();
            }

        };

        RecyclerView posts = view.findViewById(R.id.all_users_posts_list);
        posts.setHasFixedSize(true);
        // The adapter shares the data list, so each change to data is followed by a
        // notifyDataSetChanged call.
        mAdapter = new MentionListAdapter(
                data, null, this, context, false);
        posts.setAdapter(mAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        posts.setLayoutManager(linearLayoutManager);
        posts.addOnScrollListener(new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                searchForTag();
            }
        });

        // Defaults to today unless a saved date is restored.
        cal_month = (GregorianCalendar) GregorianCalendar.getInstance();
        if(savedInstanceState!=null) {
            mDate = savedInstanceState.getString(context.getString(R.string.data));
            // The saved value is year, month and day joined by the fin resource; split treats that
            // separator as a regex, and the month is reduced by one, so a month part of "03"
            // becomes 2.
            String date[] = mDate.split(context.getString(R.string.fin));
            cal_month.set(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        }
        // Loads the first page for the starting day.
        getCalDate();
        return view;
    }


    /**
     * On the month's last day it moves to the first of the next month, e.g. January 31 becomes
     * February 1; otherwise it adds one to the day.
     */
    protected void setNextDay() {
        if (cal_month.get(GregorianCalendar.DAY_OF_MONTH)==cal_month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH))
            setNextMonth();
        else
            cal_month.set(GregorianCalendar.DAY_OF_MONTH, cal_month.get(GregorianCalendar.DAY_OF_MONTH) + 1);
    }

    protected void setNextMonth() {
        // In December, the highest month, it wraps to January 1 of the next year.
        if (cal_month.get(GregorianCalendar.MONTH)==cal_month.getActualMaximum(GregorianCalendar.MONTH)) {
            cal_month.set((cal_month.get(GregorianCalendar.YEAR)+1), cal_month.getActualMinimum(GregorianCalendar.MONTH), 1);
        } else {
            // The day is set to 1 before the calendar next recomputes its fields, so January 31
            // lands on February 1 instead of rolling past February.
            cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) + 1);
            cal_month.set(GregorianCalendar.DAY_OF_MONTH, 1);
        }
    }

    private void getCalDate() {
        // Calendar months are zero-based, so one is added; month and day are padded to two digits,
        // e.g. 3 becomes "03", and the year is not padded.
        String month = String.valueOf(cal_month.get(GregorianCalendar.MONTH)+1);
        if(month.length()==1)
            month = "0"+ month;
        String year = String.valueOf(cal_month.get(GregorianCalendar.YEAR));
        String day = String.valueOf(cal_month.get(GregorianCalendar.DAY_OF_MONTH));
        if(day.length()==1)
            day = "0"+ day;
        String date = year+ context.getString(R.string.fin)+month+ context.getString(R.string.fin)+day;
        setDated(date);
    }

    /**
     * Called when the day is 1, it moves to the last day of the previous month; otherwise it
     * subtracts one from the day.
     */
    protected void setPrevDay() {
        if (cal_month.get(GregorianCalendar.DAY_OF_MONTH)==cal_month.getActualMinimum(GregorianCalendar.DAY_OF_MONTH))
            setPreviousMonth();
        else
            cal_month.set(GregorianCalendar.DAY_OF_MONTH, cal_month.get(GregorianCalendar.DAY_OF_MONTH) - 1);
    }

    protected void setPreviousMonth() {
        if (cal_month.get(GregorianCalendar.MONTH)==cal_month.getActualMinimum(GregorianCalendar.MONTH)) {
            // January 1 becomes December 1 of the previous year, then the day is raised to that
            // month's maximum, 31.
            cal_month.set((cal_month.get(GregorianCalendar.YEAR)-1), cal_month.getActualMaximum(GregorianCalendar.MONTH), 1);
            cal_month.set(GregorianCalendar.DAY_OF_MONTH, cal_month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        } else {
            cal_month.set(GregorianCalendar.MONTH, cal_month.get(GregorianCalendar.MONTH) - 1);
            // The day is still 1 here, so the maximum is that of the new month, e.g. March 1
            // becomes February 28 in a non-leap year.
            cal_month.set(GregorianCalendar.DAY_OF_MONTH, cal_month.getActualMaximum(GregorianCalendar.DAY_OF_MONTH));
        }
    }

    private void setDated(String date){
        name.setText(date);
        // A new CollectionReference is built for each date.
        tagDate = FirebaseFirestore.getInstance().collection(context.getString(R.string.zulu)+date);
        mDate = date;
        data.clear();
        mAdapter.notifyDataSetChanged();
        // Clearing the cursor makes the next searchForTag fetch the first page.
        mPostQueriedDocument = null;
        searchForTag();
    }

    private void searchForTag(){
        Query postsQuery;
        if(mPostQueriedDocument != null){
            postsQuery = tagDate
                    .orderBy(context.getString(R.string.priority), Query.Direction.DESCENDING)
                    .startAfter(mPostQueriedDocument)
                    .limit(10);
        }
        else{
            data.clear();
            postsQuery = tagDate
                    .orderBy(context.getString(R.string.priority), Query.Direction.DESCENDING)
                    .limit(10);

        }
        // Captured so that a reply arriving after the date has changed can be recognised and
        // dropped.
        final CollectionReference queriedTag = tagDate;
        postsQuery.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                // Compared by reference; setDated always makes a new reference, so any date
                // change, even back to the same day, invalidates older replies.
                if (queriedTag != tagDate)
                    return;
                if(!queryDocumentSnapshots.isEmpty()){
                    for(QueryDocumentSnapshot doc : queryDocumentSnapshots){
                        // Each document becomes a User whose id is the document id and whose
                        // username is the hashtag sign followed by that id; blocked is set to true
                        // on every entry.
                        User lala = doc.toObject(User.class);
                        lala.setUser_id(doc.getId());
                        lala.setBlocked(true);
                        lala.setUsername(context.getString(R.string.hasttag_sign)+ doc.getId());
                        data.add(lala);
                        mAdapter.notifyDataSetChanged();
                    }
                    // The last document of this page becomes the cursor for the next onLoadMore.
                    mPostQueriedDocument = queryDocumentSnapshots.getDocuments()
                            .get(queryDocumentSnapshots.size() -1);
                }
                else{
                    // This also runs when a later page comes back empty at the end of the list, so
                    // the no-result text can appear under a list that already has entries.
                    name.setText(mDate+"\n\n"+ context.getString(R.string.no_result));
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreateView to restore the shown day.
        outState.putString(context.getString(R.string.data), mDate);
        super.onSaveInstanceState(outState);

    }

    @Override
    public void setMentioned(User mentioned) {
        // The dialog is dismissed before the listener is called, so the toast is the only feedback
        // when no listener is set.
        getDialog().dismiss();
        try{
            mOnInputListener.trendingList(mentioned);
        }catch (NullPointerException e){
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }


}
