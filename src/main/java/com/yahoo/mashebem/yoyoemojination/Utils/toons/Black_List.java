/*
 * Shows a dialog that lists users from a given list, under a heading that adds a count.
 * newInstance sets the list, the count and the listener. onCreateView builds the heading and a
 * RecyclerView backed by MentionListAdapter, which reports a tapped user back through
 * setMentioned. That callback closes the dialog and hands the user to the OnListListener. The list
 * and count are written to the saved state and read back when the view is rebuilt, while the
 * listener is kept only in its field.
 */
package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.MentionListAdapter;

import java.util.ArrayList;

public class Black_List extends DialogFragment implements MentionListAdapter.OnMentionedListener {

    /**
     * Called by the adapter when a user row is picked; the dialog is dismissed first, then the
     * user is forwarded.
     */
    @Override
    public void setMentioned(User user) {
        getDialog().dismiss();
        // If no listener was set, the resulting NullPointerException is caught and only an error
        // toast is shown.
        try{
            mOnInputListener.downloadBlockList(user);
        }
        catch (NullPointerException e) {
            Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    private ArrayList<User> data = new ArrayList<>();
    private Context context;
    /**
     * Count shown in the heading; it is supplied by the caller rather than derived from the size
     * of data.
     */
    private int num;

    /////vars
    private OnListListener mOnInputListener;



    public static Black_List newInstance(ArrayList<User> data, int num, OnListListener mOnInputListener){

        Black_List dialog = new Black_List();
        dialog.data = data;
        dialog.num = num;
        dialog.mOnInputListener = mOnInputListener;
        return dialog;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_block_list, container, false);

        // The host activity is kept as the context because the save and restore steps need it to
        // read the bundle keys.
        context = getActivity();

        ImageView cancel = view.findViewById(R.id.cancel_action);
        TextView heading = view.findViewById(R.id.heading);

        // After recreation the list and count come from the bundle, because the framework does not
        // carry over fields set by newInstance.
        if (savedInstanceState != null){
            num = savedInstanceState.getInt(context.getString(R.string.num));
            data = savedInstanceState.getParcelableArrayList(context.getString(R.string.data));
        }

        // For num 3 the heading is the blocked_list text, the open_blacket string, 3 and the
        // close_blanket string joined with no spaces.
        String block = context.getString(R.string.blocked_list) +
                context.getString(R.string.open_blacket) + num + context.getString(R.string.close_blanket);
        heading.setText(block);

        // on click back cancels the dialog screen and returns back to the previous screen.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });


        RecyclerView blocks = view.findViewById(R.id.all_users_posts_list);
        blocks.setHasFixedSize(true);
        // The adapter gets this dialog as its callback, so row taps reach setMentioned.
        MentionListAdapter adapter = new MentionListAdapter(data, null, Black_List.this, context, true);
        blocks.setAdapter(adapter);
        blocks.setLayoutManager(new LinearLayoutManager(context));

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read in onCreateView, so the list and count survive
        // recreation.
        outState.putParcelableArrayList(context.getString(R.string.data), data);
        outState.putInt(context.getString(R.string.num), num);

        super.onSaveInstanceState(outState);
    }


    public interface OnListListener{
        void downloadBlockList(User stars_Details);
    }
}
