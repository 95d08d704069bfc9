package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for a comment list whose header rows show a comment with its author, time and like
 * controls. Every handler reads its item through the position captured at bind time, so the list
 * must be rebound after items are inserted, removed or moved.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener  {

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView caption, imgLike, title, frame;
        ImageView post_likes;
        CircleImageView imgPic;

        HeaderViewHolder(View itemView) {
            super(itemView);
            caption = (TextView) itemView.findViewById(R.id.comment);
            post_likes = (ImageView) itemView.findViewById(R.id.likes);
            imgLike = (TextView) itemView.findViewById(R.id.image_comment_likes);
            imgPic = (CircleImageView) itemView.findViewById(R.id.image_profile_comments);
            title = (TextView) itemView.findViewById(R.id.comment_username);
            frame = (TextView) itemView.findViewById(R.id.framed);
        }
    }

    /**
     * Binds one header row. The row must hold a HeaderItem, and a user must be signed in, because
     * getCurrentUser() is dereferenced without a check.
     */
    private void bindHeaderItem(final HeaderViewHolder holder, final int position) {
        View itemView = holder.itemView;

        final HeaderItem headerItem = (HeaderItem) mItemList.get(position);
        // Holders are recycled, so text, overlay and images are cleared here before the new data
        // and lookups fill them in.
        holder.caption.setText("");
        holder.frame.setVisibility(View.GONE);
        holder.imgLike.setText("");
        String myUserId = mItemList.get(position).getItemTitle();
        // The like document is keyed by the signed-in user's uid under this comment, so each user
        // has at most one like document per comment.
        final DocumentReference likeRef = myUserRef.document(myUserId)
                .collection(mContext.getString(R.string.posts))
                .document(headerItem.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(headerItem.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        SetLikeResource(holder.post_likes, holder.imgLike, position, likeRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);
        holder.title.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);

        String timeStamp = LastSeenTime.getTimestamp(headerItem.getmComments().getLong_time(), mContext);
        String separator = mContext.getString(R.string.full_colon);
        String endSeparator = mContext.getString(R.string.full_colon);
        // The timestamp is wrapped in the full_colon string on both sides.
        final String timeString = (separator + timeStamp + endSeparator);
        // The signed-in user's own comments use the cached CurrentUser data instead of a lookup.
        if (headerItem.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            userPostInfo(CurrentUser.user(mContext), position, holder.title, holder.imgPic,false);
        }else {
            search(headerItem.getmComments().getUser_id(),
                    position,
                    null,
                    null,
                    holder.title,
                    holder.imgPic,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null);
        }
            String myLittleString;
                myLittleString = headerItem.getmComments().getComment();
        // The stored comment must contain the separator string. Only the text before it is shown,
        // and with no separator indexOf returns -1 and substring throws.
        int headCommentText = myLittleString.indexOf(mContext.getString(R.string.separator));
        myLittleString = myLittleString.substring(0, headCommentText);
        String cutLitte = myLittleString;
        // While the more flag is set, long text is cut to 300 characters plus the rm string. For
        // example, a 450-character comment shows its first 300 characters followed by rm.
        if (myLittleString.length() > 300 && ((HeaderItem) mItemList.get(position)).getmComments().getMoreCurrent()){
            cutLitte = myLittleString.substring(0, 300) + mContext.getString(R.string.rm);
        }

        // Matches tokens with one or two digits, such as ":temp_7:" or ":temp_42:". It runs on the
        // full stored comment, so a token after the separator still selects atEmojis.
        final String playCount = ":temp_(\\d\\d?):";
        Pattern pattern = Pattern.compile(playCount);
        Matcher myMatches = pattern.matcher(headerItem.getmComments().getComment());
        if (myMatches.find()) {atEmojis(position, headerItem.getmComments().getMentioned(), holder.caption, cutLitte, timeString, 0, headerItem.getmComments().getPlays());} else {
         atEmojiString(position, holder.caption, cutLitte, timeString, 0, null, headerItem.getmComments().getPlays());
        }

        // Returns false, so this long press is not consumed. The image, title and like-icon
        // handlers return true instead.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The height is stored on the model before the overlay frame is sized to cover the
                // row.
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                // mContext must implement OnSelectedListener, or this cast throws
                // ClassCastException.
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                return false;
            }
        });
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                return false;
            }
        });
        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                return true;
            }
        });
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean blocked = ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                    // Only an explicit false allows the action. A null blocked value is treated
                    // like blocked.
                    if (blocked != null && !blocked) {
                        toProfile(((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
                    }
            }
        });
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                return true;
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the image click: a null blocked value blocks the action.
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return;
                toProfile(((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
            }
        });
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
            }
        });
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return;
                toUserList(((HeaderItem) mItemList.get(position)).getmComments().getUser_id(), ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
            }
        });

        // A long press toggles the double like, which counts as 2.
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return true;
                long likeCount;
                if (((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                    // Examples with a stored count of 5: removing a double like gives 3; upgrading
                    // a single like gives 6, because the single like already counted 1; a fresh
                    // double like gives 7.
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() - 2;
                }else if (((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 1;
                    ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                }else {
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 2;
                }
                ((HeaderItem) mItemList.get(position)).getmComments().setLikexCurrent(!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                SetIcons color = new SetIcons();
                color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                holder.imgLike.setText("");
                // A label is shown only for counts of 1 or more. Zero or below leaves the text
                // empty.
                if (likeCount == 1) {
                    holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.like));
                } else if (likeCount > 1) {
                    holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.likes));
                }
                ((HeaderItem) mItemList.get(position)).getmComments().setLikes(likeCount);
                // The first argument is the negation of the just-toggled double-like state, so it
                // is true when the double like is being removed.
                firebaseMethods.batchedComLike(!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent(), likeRef, ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), mItemList.get(position).getItemTitle(), "comment_double_like_notifications", mContext.getString(R.string.likex), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), ((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
                longClicker = true;
                return true;
            }
        });
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean post_allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!post_allowed) return;
                // While a double like is active, a single tap does nothing. Only a long press can
                // undo the double like.
                if (!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                    String myUserId = mItemList.get(position).getItemTitle();
                    // Rebuilt here with the same path as the outer likeRef.
                    DocumentReference likeRef = myUserRef.document(myUserId)
                            .collection(mContext.getString(R.string.posts))
                            .document(headerItem.getmComments().getPost_key())
                            .collection(mContext.getString(R.string.field_comments))
                            .document(headerItem.getmComments().getComment_key())
                            .collection(mContext.getString(R.string.likes))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    long likeCount;
                    // A single tap toggles one like: -1 if already liked, +1 otherwise. For
                    // example, a count of 4 becomes 3 or 5.
                    if (((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() - 1;
                        ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                        SetIcons color = new SetIcons();
                        color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());}
                    else {
                        likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                        SetIcons color = new SetIcons();
                        color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());}
                    SetIcons color = new SetIcons();
                    color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    holder.imgLike.setText("");
                    if (likeCount == 1) {holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.like));
                    } else if (likeCount > 1) {holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.likes));
                    }
                    ((HeaderItem) mItemList.get(position)).getmComments().setLikes(likeCount);
                    // The first argument is true when the like was just removed.
                    firebaseMethods.batchedComLike(!((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), likeRef, ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), mItemList.get(position).getItemTitle(), "comment_like_notifications", mContext.getString(R.string.likes), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), mItemList.get(position).getItemTitle());
                }
            }
        });
        if (!headerItem.getmComments().getHighlightCurrent()){
            holder.frame.setVisibility(View.GONE);
        } else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) headerItem.getmComments().getReports());
        }
    }

    private List<Item> mItemList;
    private Context mContext;
    private Boolean longClicker = false;
    private FirebaseMethods firebaseMethods;
    private CollectionReference myUserRef;

    /**
     * Receives the comment whose row was long-pressed or whose overlay was tapped. The adapter's
     * Context must implement it.
     */
    public interface OnSelectedListener {
        void onSelectDialogClicks(Comments currentComments);
    }

    private OnSelectedListener mSelectedListener;

}
