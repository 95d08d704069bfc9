package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for a comment list whose items are Item subclasses; reply rows are bound here and react
 * to taps, long presses and likes on their own views.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener {

    private OnSelectedListener mSelectedListener;
    private Context mContext;
    private List<Item> mItemList;
    private FirebaseMethods firebaseMethods;
    private CollectionReference myUserRef;

    /**
     * Set to true by the long presses that consume their event (reply, picture, title and like
     * icon).
     */
    private Boolean longClicker = false;

    public interface OnSelectedListener {
        void onSelectDialogClicks(Comments comments);
    }


    /**
     * Binds the ReplyItem at position i. Every listener below reads mItemList.get(i) when the
     * event fires, using the i captured at bind time, so the list must not shift under a bound row
     * without a rebind.
     */
    private void bindReplyItem(ReplyViewHolder holder, int i) {
        View itemView = holder.itemView;

        ReplyItem replyItem = (ReplyItem) mItemList.get(i);
        // Hidden first because the holder may be recycled; the highlight state at the end decides
        // the final visibility.
        holder.frame.setVisibility(View.GONE);

        DocumentReference mlikesRef;


        String post_id = replyItem.getmComments().getPost_key();

        // The item title holds the post owner's id, which roots the like path, not the comment
        // author's id.
        String user_id = mItemList.get(i).getItemTitle();

        // One like document per signed-in viewer per comment, under
        // users/owner/posts/post/comments/comment/likes/viewerUid. getCurrentUser() must be
        // non-null here and at the author check below.
        mlikesRef = myUserRef.document(user_id)
                .collection(mContext.getString(R.string.posts))
                .document(post_id).collection(mContext.getString(R.string.field_comments))
                .document(replyItem.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        SetLikeResource(holder.post_likes, holder.imgLike, i, mlikesRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);

        // Cleared so a recycled row does not keep the previous item's name, picture or caption
        // before the calls below set them.
        holder.title.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);


        holder.caption.setText("");

        String timestamp = LastSeenTime.getTimestamp(replyItem.getmComments().getLong_time(), mContext);
        // The timestamp is wrapped in full_colon on both sides before it is passed with the
        // caption.
        String final_time = mContext.getString(R.string.full_colon) + timestamp + mContext.getString(R.string.full_colon);


        if (replyItem.getmComments().getUser_id().equals(
                FirebaseAuth.getInstance().getCurrentUser().getUid())) {

            userPostInfo(CurrentUser.user(mContext), i, holder.title, holder.imgPic, true);

        } else {

            search(replyItem.getmComments().getUser_id(), i, null, null, holder.title, holder.imgPic, null, null, null, true, null, null);

        }

        // getReplied() must be non-null because equals is called on it; an empty string skips the
        // replied-to lookup.
        if (!replyItem.getmComments().getReplied().equals("")) {
            searchReply(replyItem.getmComments().getReplied(), replyItem.getmComments().getPost_key(), holder.reply, null);
        }


        // The stored comment must contain the separator string; otherwise indexOf returns -1 and
        // substring throws. Only the text before the separator is shown.
        String final_comment = replyItem.getmComments().getComment().substring(0, replyItem.getmComments().getComment().indexOf(mContext.getString(R.string.separator)));


        // Only trimmed while getMoreCurrent() is true; for example a 450-char comment shows its
        // first 300 chars plus the rm string.
        if (final_comment.length() > 300 && ((ReplyItem) mItemList.get(i)).getmComments().getMoreCurrent()){

            final_comment = final_comment.substring(0, 300) + mContext.getString(R.string.rm);
        }

        // Matches tokens such as ":temp_7:" or ":temp_12:" (one or two digits). The matcher scans
        // the whole stored comment, including text after the separator, so a token there alone
        // selects atEmojis.
        Pattern list = Pattern.compile(":temp_(\\d\\d?):");
        Matcher s = list.matcher(replyItem.getmComments().getComment());

        if (s.find()) {
            atEmojis(i, replyItem.getmComments().getMentioned(), holder.caption, final_comment, final_time, 3, replyItem.getmComments().getPlays());

        } else {
            atEmojiString(i, holder.caption, final_comment, final_time, 3, null, replyItem.getmComments().getPlays());
        }



        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The row height at press time sizes the overlay frame to cover the row and is
                // stored on the comment.
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                // mContext must implement OnSelectedListener, or this cast throws
                // ClassCastException.
                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);

                // Returns false, so the long press is not consumed here.
                return false;
            }
        });

        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);

                return false;

            }
        });

        holder.reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                // Returning true consumes the long press so the click listener on the same view
                // does not also fire.
                return true;
            }
        });

        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null blocked flag and a true one both suppress the action; only an explicit
                // false lets it through.
                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        scrollToPos(replyItem.getmComments().getReplied(), holder.reply.getText().toString());


                    }
                }


            }
        });


        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                return true;

            }
        });
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toProfile(((ReplyItem) mItemList.get(i)).getmComments().getUser_id());


                    }
                }
            }
        });

        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                return true;
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toProfile(((ReplyItem) mItemList.get(i)).getmComments().getUser_id());
                    }
                }

            }
        });


        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());

            }
        });


        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toUserList(((ReplyItem) mItemList.get(i)).getmComments().getUser_id(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                mContext.getString(R.string.likes));
                    }
                }
            }
        });


        // A long press on the like icon toggles a double like
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        long likes;

                        if (((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() - 2L;
                        } else if (((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(false);
                        } else {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 2L;
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikexCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        new SetIcons().setAlike(holder.post_likes,
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        holder.imgLike.setText("");
                        if (likes == 1L) {
                            holder.imgLike.setText(String.valueOf(likes) + mContext.getString(R.string.like));
                        } else if (likes > 1L) {
                            holder.imgLike.setText(String.valueOf(likes) + mContext.getString(R.string.likes));
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikes(likes);

                        // The first argument is true when the double like was just removed, since
                        // the flag was toggled above. The last argument is the comment author's
                        // id.
                        firebaseMethods.batchedComLike(!((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent(), mlikesRef,
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                mItemList.get(i).getItemTitle(),
                                "comment_double_like_notifications",
                                mContext.getString(R.string.likex),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getUser_id());

                        longClicker = true;
                    }
                }

                return true;
            }
        });

        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A single tap does nothing while the comment is double-liked; a long press
                    // must remove the double like first.
                    if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null
                            && !((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()
                            && !((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent()) {

                        String owner_id = mItemList.get(i).getItemTitle();

                        DocumentReference likeRef = myUserRef.document(owner_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(replyItem.getmComments().getPost_key())
                                .collection(mContext.getString(R.string.field_comments))
                                .document(replyItem.getmComments().getComment_key())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long likes;

                        // A single like toggles the count by 1 in either direction.
                        if (((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() - 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(false);
                            new SetIcons().setAlike(holder.post_likes,
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());
                        } else {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(true);
                            new SetIcons().setAlike(holder.post_likes,
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());
                        }

                        new SetIcons().setAlike(holder.post_likes,
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        holder.imgLike.setText("");
                        // Zero or a negative count leaves the label empty; exactly 1 uses the
                        // singular string.
                        if (likes == 1L) {
                            holder.imgLike.setText(likes + mContext.getString(R.string.like));
                        } else if (likes > 1L) {
                            holder.imgLike.setText(likes + mContext.getString(R.string.likes));
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikes(likes);

                        // true when the single like was just removed. Here the owner id from the
                        // item title is passed in the last position.
                        firebaseMethods.batchedComLike(!((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(), likeRef,
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                mItemList.get(i).getItemTitle(),
                                "comment_like_notifications",
                                mContext.getString(R.string.likes),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                mItemList.get(i).getItemTitle());
                    }
                } catch (NullPointerException e) {
                }
            }
        });


        // Restores the highlight overlay on every bind, because recycled holders otherwise keep
        // the previous row's state.
        if (!replyItem.getmComments().getHighlightCurrent()) {

            holder.frame.setVisibility(View.GONE);

        } else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) replyItem.getmComments().getReports());
        }

    }

}
