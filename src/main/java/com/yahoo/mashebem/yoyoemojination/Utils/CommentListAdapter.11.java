package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for a mixed list of comment rows. Each Item's getItemType() code decides which Item
 * subclass the methods below cast it to.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {


    private Context mContext;
    private List<Item> mItemList;

    /**
     * Redraws the first, greed or grid comment whose key matches, without changing its data.
     */
    public void changePlayer(String comment){
        for(int i = 0; i < mItemList.size(); i++) {
            try {
                // The casts rely on this code mapping: 8 is FirstItem, 2 is GreedItem and 1 is
                // GridItem.
                if (mItemList.get(i).getItemType() == 8) {
                    if(((FirstItem) mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        // Passing the item as the payload lets onBindViewHolder do a partial
                        // rebind instead of a full one.
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 2) {
                    if(((GreedItem)mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 1) {
                    if(((GridItem)mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }
            }catch(ClassCastException e){

            }
        }
    }

    /**
     * Clears moreCurrent on every header, reply, greed or grid comment whose key matches, then
     * redraws it. This method has no catch, so a type code paired with the wrong class throws
     * ClassCastException.
     */
    public void changeItem(String key) throws IndexOutOfBoundsException {

        Boolean boo = false;

        for(int i = 0; i < mItemList.size(); i++) {
            // In the same mapping, 0 is HeaderItem and 5 is ReplyItem.
            if (mItemList.get(i).getItemType() == 0) {
                if(((HeaderItem) mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((HeaderItem) mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 5) {
                if(((ReplyItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((ReplyItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 2) {
                if(((GreedItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((GreedItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 1) {
                if(((GridItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((GridItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }
        }
    }

    /**
     * Copies the likes, caption and mentions saved in the recycle_comment preferences onto the
     * greed or grid comment whose key equals the stored comment_id. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    public void changeItem() throws IndexOutOfBoundsException {
        Context mContext = this.mContext;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_comment), 0);

        boolean change = sharedPreferences.getBoolean(this.mContext.getString(R.string.changed), false);
        String mentioned = sharedPreferences.getString(this.mContext.getString(R.string.mentioned_you), "");
        // Splits on commas and trims the spaces around them, so "ann , bo,cy" gives [ann, bo, cy].
        // An empty stored value gives a one-element list holding "". Arrays.asList returns a
        // fixed-size list, and that same list is handed to every matched comment.
        List<String> mention = Arrays.asList(mentioned.split("\\s*,\\s*"));

        for(int i = 0; i < mItemList.size(); i++) {
            try {
                // When the changed flag is false, items are removed rather than refreshed from the
                // stored values.
                if (change) {
                    if (mItemList.get(i).getItemType() == 2) {
                        String comment_key = ((GreedItem) mItemList.get(i)).getmComments().getComment_key();
                        // The stored comment_id is read again on every pass. An unset id reads as
                        // "", which matches only a comment whose key is "".
                        if(comment_key.equals(sharedPreferences.getString(this.mContext.getString(R.string.comment_id), "")) ) {
                            ((GreedItem) mItemList.get(i)).getmComments().setLikeCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.like_current), false));
                            ((GreedItem) mItemList.get(i)).getmComments().setLikexCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.likex_current), false));
                            ((GreedItem) mItemList.get(i)).getmComments().setLikes(sharedPreferences.getLong(this.mContext.getString(R.string.likes), 0));
                            ((GreedItem) mItemList.get(i)).getmComments().setComment(sharedPreferences.getString(this.mContext.getString(R.string.caption), ""));
                            ((GreedItem) mItemList.get(i)).getmComments().setMentioned(mention);
                            notifyItemChanged(i, mItemList.get(i));
                        }
                    } else if (mItemList.get(i).getItemType() == 1) {
                        String comment_key = ((GridItem) mItemList.get(i)).getmComments().getComment_key();
                        if(comment_key.equals(sharedPreferences.getString(this.mContext.getString(R.string.comment_id), ""))) {
                            ((GridItem) mItemList.get(i)).getmComments().setLikeCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.like_current), false));
                            ((GridItem) mItemList.get(i)).getmComments().setLikexCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.likex_current), false));
                            ((GridItem) mItemList.get(i)).getmComments().setLikes(sharedPreferences.getLong(mContext.getString(R.string.likes), 0));
                            ((GridItem) mItemList.get(i)).getmComments().setComment(sharedPreferences.getString(this.mContext.getString(R.string.caption), ""));
                            ((GridItem) mItemList.get(i)).getmComments().setMentioned(mention);
                            notifyItemChanged(i, mItemList.get(i));
                        }
                    }
                } else {
                    mItemList.remove(mItemList.get(i));
                    notifyItemRemoved(i);
                }
            }catch(ClassCastException e){
                continue;
            }
        }
        // leave editing mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Runs after the loop in both branches, so the mode is reset whether or not any comment
        // matched.
        editor.putString(this.mContext.getString(R.string.mode), this.mContext.getString(R.string.not_editor));
        editor.apply();
        editor.commit();
    }

    /**
     * Expects the last item to be a TipItem. On an empty list last is -1, and get throws
     * IndexOutOfBoundsException, which is not caught here.
     */
    public void changeTip(String tip){
        try {
            int last = mItemList.size() - 1;
            ((TipItem) mItemList.get(last)).setTip(tip);
            notifyItemChanged(last, mItemList.get(last));
        }catch (ClassCastException e){

        }
    }

    /**
     * Redraws header and grid comments whose user_id equals the signed-in user's uid.
     * getCurrentUser() returns null when nobody is signed in, so this needs an active session.
     */
    public void changeUsername(){
        for(int i = 0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 0) {
                    String user_id = ((HeaderItem) mItemList.get(i)).getmComments().getUser_id();
                    if(user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 1) {
                    String user_id = ((GridItem)mItemList.get(i)).getmComments().getUser_id();
                    if(user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }
            }catch(ClassCastException e){

            }
        }
    }

    public interface OnSelectedListener {
        void onSelectDialogClicks(Comments comments);
    }

    public interface OnSelectedProListener {
        void onSelectDialogClicks(String id, boolean moreCurrent);
    }

    public interface OnUsersListener {
        void onUsersClicks(String caption, String display_name, String user_id, String comment_key);
    }

    public interface OnSelectedPostListener {
        void onSelectPostClicks(Poster poster);
    }

    public interface OnAnimateListener {
        void onAnimationClicks(String comment_key);
    }

    public interface OnScrollListener {
        void onScrollTo(int index, String comment_key);
    }

    /**
     * Views are looked up once here, so binding needs no findViewById calls. Each row layout must
     * contain these ids, or the matching field stays null.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;

        HeaderViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
        }
    }

    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;
        TextView reply;

        ReplyViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
            reply = itemView.findViewById(R.id.comment_reply);
        }
    }

    /**
     * The tip row uses its own ids, image_icon and con, alongside the shared comment_username.
     */
    public class TipViewHolder extends RecyclerView.ViewHolder {

        CircleImageView imgPic;
        TextView title;
        RelativeLayout relativeLayout;

        TipViewHolder(View itemView){
            super(itemView);

            imgPic = itemView.findViewById(R.id.image_icon);
            title = itemView.findViewById(R.id.comment_username);
            relativeLayout = itemView.findViewById(R.id.con);
        }
    }

    public class GreedViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        SquareImageView img;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;
        TextView reply;

        GreedViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            img = itemView.findViewById(R.id.image);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
            reply = itemView.findViewById(R.id.comment_reply);
        }
    }

    public class GridFirstViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        SquareImageView img;
        CircleImageView imgPic;
        TextView title;
        TextView frame;

        GridFirstViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            img = itemView.findViewById(R.id.image);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
        }
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        SquareImageView img;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;

        GridViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            img = itemView.findViewById(R.id.image);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
        }
    }
}
