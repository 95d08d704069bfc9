package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {
    private static final int SELECT_TALKEY = 32;
    private ArrayList<Item> mItemList;
    private List<User> menItemList;
    public static final String TAG = "mla";
    private Context mContext;
    private final static Set<String> IMAGE_PATHS = ImmutableSet.of(
            "walkey",
            "talkey"
    );

    private int gridWidth;

    private CollectionReference myUserRef;
    private FirebaseMethods firebaseMethods;
    MainListAdapter(Context mContext, ArrayList<Item> mItemList, List<User> menItemList){
        this.mItemList = mItemList;
        this.menItemList = menItemList;
        this.mContext = mContext;
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        firebaseMethods = new FirebaseMethods(mContext, 0, null, null, null);
    }

    private ArrayList<Poster> mChallengeList = new ArrayList<>();

    private ArrayList<User> mFindList = new ArrayList<>();

    private Boolean Clicker = false;

    private int lastPos = 0;

    /**
     * Order matters for index lookups: emoji1 to emoji20 sit at 0 to 19, the headsets icon at 20,
     * emoji21 at 21, and talkey1 to talkey9 at 32 to 36.
     */
    private Integer[] mImageIds = {
            R.drawable.emoji1, R.drawable.emoji2, R.drawable.emoji3,
            R.drawable.emoji4, R.drawable.emoji5, R.drawable.emoji6,
            R.drawable.emoji7, R.drawable.emoji8, R.drawable.emoji9,
            R.drawable.emoji10, R.drawable.emoji11, R.drawable.emoji12,
            R.drawable.emoji13, R.drawable.emoji14, R.drawable.emoji15,
            R.drawable.emoji16, R.drawable.emoji17, R.drawable.emoji18,
            R.drawable.emoji19, R.drawable.emoji20, R.drawable.icon_karaokey_headsets,
            R.drawable.emoji21, R.drawable.emoji22, R.drawable.emoji23,
            R.drawable.emoji24, R.drawable.emoji25, R.drawable.emoji26,
            R.drawable.emoji27, R.drawable.emoji28, R.drawable.emoji29,
            R.drawable.emoji30, R.drawable.emoji31, R.drawable.talkey1,
            R.drawable.talkey3, R.drawable.talkey5, R.drawable.talkey7, R.drawable.talkey9};

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 4 and 10 share one layout and differ only by holder class, which picks the bind
        // path; any type other than 4, 9, 10, 11 or 12 becomes a PostViewHolder.
        if (viewType == 4){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.challenge_psycho_layout, parent, false);
            return new HeaderViewHolder(view);
        }else if (viewType == 10){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.challenge_psycho_layout, parent, false);
            return new FindViewHolder(view);
        }else if (viewType == 9) {

             View view = LayoutInflater.from(parent.getContext())
                     .inflate(R.layout.layout_add_new_posts, parent, false);
             return new AddViewHolder(view);
         }else if (viewType == 11) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new TalkeyViewHolder(view);
        }else if (viewType == 12) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new WalkeyViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new PostViewHolder(view);
         }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder) {
            // A fresh horizontal layout manager is attached on every bind, so the inner list's
            // scroll offset is not carried over from the manager it replaces.
            LinearLayoutManager layoutManager = new LinearLayoutManager(((HeaderViewHolder) holder).recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            ((HeaderViewHolder) holder).recyclerView.setLayoutManager(layoutManager);

            // The nested adapter is built only on a holder's first bind, and the title is set only
            // then, so a recycled holder keeps the title of the first item it showed.
            if (((HeaderViewHolder) holder).recyclerView.getAdapter() == null) {
                ((HeaderViewHolder) holder).username.setText(mItemList.get(position).getItemTitle());

                // The adapter gets the shared mChallengeList, so the later notifyDataSetChanged
                // refresh only shows changes made to that same list object, not to a replacement
                // list.
                ChallengeAdapter mYoyoIdsAdapter = new ChallengeAdapter(mChallengeList, mContext);

                ((HeaderViewHolder) holder).recyclerView.setAdapter(mYoyoIdsAdapter);

            }else {
                ((HeaderViewHolder) holder).recyclerView.getAdapter().notifyDataSetChanged();
            }

        }else if(holder instanceof FindViewHolder){
            LinearLayoutManager layoutManager = new LinearLayoutManager(((FindViewHolder)holder).recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            ((FindViewHolder) holder).recyclerView.setLayoutManager(layoutManager);

            if (((FindViewHolder) holder).recyclerView.getAdapter() == null) {
                // Incremented only when the inner adapter is first created, not on later rebinds.
                lastPos++;
                ((FindViewHolder) holder).username.setText(mItemList.get(position).getItemTitle());

                // Rows whose title equals the shout_out string get ShoutOutAdapter; every other
                // find row gets FindFriendListAdapter. Both read the same mFindList.
                if (mItemList.get(position).getItemTitle().equals(mContext.getString(R.string.shout_out))) {
                    ShoutOutAdapter mYoyoIdsAdapter = new ShoutOutAdapter(mContext, mFindList);
                    ((FindViewHolder) holder).recyclerView.setAdapter(mYoyoIdsAdapter);
                } else {
                    FindFriendListAdapter mFindFriendsListAdapter = new FindFriendListAdapter(mContext, mFindList, true, false);
                    ((FindViewHolder) holder).recyclerView.setAdapter(mFindFriendsListAdapter);
                }
            }else {
                ((FindViewHolder) holder).recyclerView.getAdapter().notifyDataSetChanged();
                // restore the saved scroll position of the horizontal list
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                // Falls back to 0, the first item, when no position has been saved under this key.
                int mPosition = prefs.getInt(mContext.getString(R.string.pos), 0);
                // Applied to the manager just attached above, which otherwise starts at item 0;
                // the find row relies on this saved position to keep its place across rebinds.
                layoutManager.scrollToPosition(mPosition);
            }
        }

        else if(holder instanceof PostViewHolder) {
            bindGridItem((PostViewHolder) holder, position);
        }else if(holder instanceof  AddViewHolder) {
            lastPos++;
            bindGridItem((AddViewHolder) holder, position);
        }else if(holder instanceof TalkeyViewHolder) {
            bindTalkeyItem((TalkeyViewHolder) holder, position);
        }else if(holder instanceof WalkeyViewHolder) {
            bindWalkeyItem((WalkeyViewHolder) holder, position);
        }
    }

    /**
     * Row holding a horizontal inner list (R.id.list) under a title (R.id.header).
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        TextView username;
        HeaderViewHolder(View itemView){
            super(itemView);
            recyclerView = itemView.findViewById(R.id.list);
            username=itemView.findViewById(R.id.header);
        }
    }

    class FindViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        TextView username;
        FindViewHolder(View itemView){
            super(itemView);
            recyclerView= itemView.findViewById(R.id.list);
            username=itemView.findViewById(R.id.header);
        }
    }


}
