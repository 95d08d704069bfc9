package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Feed adapter: items of type 7, 11 and 12 wrap a Poster as PostItem, TalkeyItem and WalkeyItem.
 * mContext is cast to MainActivity in the click handlers, so it must be that activity.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private ArrayList<Item> mItemList;
    private Context mContext;
    private int lastPos = 0;

    public int getLastPos() {
        return lastPos;
    }

    /**
     * An empty userId is ignored. Otherwise the id goes to changeItem when toggleOnline is set,
     * and to MainActivity with false when it is not.
     */
    @Override
    public void handleListClicks(String userId, boolean toggleOnline) {
        if (!userId.equals("")) {
            if (toggleOnline) {
                changeItem(userId);
            } else {
            ((MainActivity)mContext).toggleEditOnline(userId, false);
            }
        }
    }

    /**
     * Refreshes the first item whose poster has this post id. The item itself is the payload, so a
     * payload-aware bind can update just part of the row. Any later match is left alone.
     */
    public void changePlayer(String postId) {
        for (int i=0; i < mItemList.size(); i++) {
            // The type code picks the cast. An item whose code does not fit its class throws
            // ClassCastException, and the catch below skips it and keeps searching.
            try {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                }
            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    /**
     * Refreshes the first item posted by the signed-in user, so it expects a current Firebase
     * user. It stops at that first match, so any other posts by the same user are not notified
     * here.
     */
    public void changeUsername() {
        for (int i=0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                }
            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    /**
     * Acts only on the first item with the same post id whose poster's online flag is false. An
     * online poster with that id is passed over.
     */
    public void changeItem(Poster poster, boolean updateEditText) {
        for (int i=0; i < mItemList.size(); i++) {
            try {
                if ((mItemList.get(i).getItemType() == 7) &&
                        ((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((PostItem) mItemList.get(i)).getmPoster().getOnline()) {
                    // The Poster is changed in place with setLive(false) and wrapped in a new item
                    // with an empty first argument. That swap tells the bound row to rebind.
                    if (updateEditText) {
                        Poster mPoster = ((PostItem)mItemList.get(i)).getmPoster();
                        mPoster.setLive(false);
                        mItemList.set(i, new PostItem("", mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        // The item is removed by value, and position i goes to notifyItemRemoved.
                        // The break after this keeps the loop from going on over indexes that have
                        // just shifted.
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    // Leaving after one hit keeps the change to a single row.
                    break;
                } else if ((mItemList.get(i).getItemType() == 11) &&
                        ((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((TalkeyItem) mItemList.get(i)).getmPoster().getOnline()) {
                    if (updateEditText) {
                        Poster mPoster = ((TalkeyItem)mItemList.get(i)).getmPoster();
                        mPoster.setLive(false);
                        mItemList.set(i, new TalkeyItem("", mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    break;
                } else if ((mItemList.get(i).getItemType() == 12) &&
                        ((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((WalkeyItem) mItemList.get(i)).getmPoster().getOnline()) {
                    if (updateEditText) {
                        Poster mPoster = ((WalkeyItem)mItemList.get(i)).getmPoster();
                        mPoster.setLive(false);
                        mItemList.set(i, new WalkeyItem("",mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    break;
                }

            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    /**
     * Profile clicks always go to MainActivity with true. handleListClicks uses false on its
     * non-toggle path.
     */
    @Override
    public void handleProClicks(String id) {
        ((MainActivity)mContext).toggleEditOnline(id, true);
    }

    /**
     * Post, Talkey and Walkey holders look up the same view ids, so their layouts must all have
     * them. A missing id leaves that field null.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder{
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        /**
         * findViewById runs once per holder here, so binding does not repeat the lookups.
         */
        PostViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    private class TalkeyViewHolder extends RecyclerView.ViewHolder {
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        TalkeyViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    private class WalkeyViewHolder extends RecyclerView.ViewHolder{
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        WalkeyViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    /**
     * In this layout post_profile_image is a TextView, while the post-style holders cast the same
     * id to CircleImageView. Each layout must use the view class its holder expects, or the cast
     * fails.
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {

        TextView username;

        TextView imageView;

        ImageView addHolder;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView mMic;

        AddViewHolder(View itemView) {
            super(itemView);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (TextView) itemView.findViewById(R.id.post_profile_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            addHolder = (ImageView) itemView.findViewById(R.id.post_add_image);

            mMic = (TextView) itemView.findViewById(R.id.edit_mic);
        }
    }

    /**
     * Header row that holds a nested RecyclerView (id list) and a title (id header).
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{

        RecyclerView recyclerView;

        TextView username;

        HeaderViewHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
            username = (TextView) itemView.findViewById(R.id.header);
        }
    }

    /**
     * Same lookups as HeaderViewHolder, kept as its own class so the two rows stay separate holder
     * types.
     */
    class FindViewHolder extends RecyclerView.ViewHolder{

        RecyclerView recyclerView;

        TextView username;

        FindViewHolder(View itemView) {
            super(itemView);

            recyclerView = (RecyclerView) itemView.findViewById(R.id.list);
            username = (TextView) itemView.findViewById(R.id.header);
        }
    }
}
