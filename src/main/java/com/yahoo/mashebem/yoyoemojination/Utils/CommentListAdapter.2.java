package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.R;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hosting Context must implement OnUsersListener, OnSelectedListener and
 * OnSelectedPostListener, because the handlers cast mContext to each of them.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener {

    private Context mContext;
    private List<Item> mItemList;
    private CollectionReference myUserRef;
    private Boolean longClicker = false;
    private OnSelectedListener mSelectedListener;
    private OnSelectedPostListener mSelectedPostListener;
    private FirebaseMethods firebaseMethods;

    public interface OnUsersListener{
        void onUsersClicks(String userTitle, String post_key, String comment_key, String type);
    }

    /**
     * Throws ClassCastException if the Context does not implement OnUsersListener.
     */
    private void toUserList(String userTitle, String post_key, String comment_key, String type){
        OnUsersListener onUsersListener = (OnUsersListener) mContext;
        onUsersListener.onUsersClicks(userTitle, post_key, comment_key, type);
    }

    public interface OnSelectedListener{
        void onSelectDialogClicks(Comments option);
    }

    public interface OnSelectedPostListener{
        void onSelectPostClicks(Poster post);
    }

    // Binds a comment row: resets the views, loads the author, reply and likes, and attaches
    // the click and long-click handlers that highlight the row or open the related screens.
    private void bindGreedItem(GreedViewHolder holder, int position) {
        View itemView = holder.itemView;
        // Every item bound here must be a GreedItem, or the cast throws.
        GreedItem current = (GreedItem) mItemList.get(position);
        // The overlay is hidden first so a recycled holder does not carry another row's highlight
        // into this bind.
        holder.frame.setVisibility(View.GONE);

        String userTitle = mItemList.get(position).getItemTitle();
        // Document for the signed-in user's like on this comment, under the post owner named by
        // the item title. A signed-in user is required, because getCurrentUser() is dereferenced.
        DocumentReference myUserInfo = myUserRef.document(userTitle)
                .collection(mContext.getString(R.string.posts))
                .document(current.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(current.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Same path as the like document, but in the play collection.
        DocumentReference myPlayPlace = myUserRef.document(userTitle)
                .collection(mContext.getString(R.string.posts))
                .document(current.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(current.getmComments().getComment_key())
                .collection(mContext.getString(R.string.play))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        SetLikeResource(holder.post_likes, holder.imgLike, position, myUserInfo);
        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);
        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        String nowTime = LastSeenTime.getTimestamp(current.getmComments().getLong_time(), mContext);
        String firstTime = mContext.getString(R.string.full_colon) + nowTime + mContext.getString(R.string.full_colon);
        // Paint ascent is negative, so negating it gives the text height above the baseline. An
        // ascent of -28 gives 28, and the snapshots below are scaled to 56 by 56.
        int sizeDown = (int) -holder.title.getPaint().ascent();

        // Your own comments use the cached current user, while other authors are looked up by id.
        if (current.getmComments().getUser_id().equals(FirebaseAuth.getInstance()
                .getCurrentUser().getUid())) {
            userPostInfo(CurrentUser.user(mContext), position, null, holder.img, holder.title, holder.imgPic, current, null, myPlayPlace);
        } else {
            search(current.getmComments().getUser_id(), position, null, holder.img, holder.title, holder.imgPic, null, null, current, false,null, myPlayPlace);
        }

        // An empty replied value means the comment is not a reply. The value must not be null.
        if (!current.getmComments().getReplied().equals("")) {
            searchReply(current.getmComments().getReplied(), current.getmComments().getPost_key(), holder.reply, myPlayPlace);
        }

        String okString = current.getmComments().getComment();
        // The shown text is everything before the separator resource. A comment without the
        // separator makes indexOf return -1, and substring then throws.
        String okS = okString.substring(0,okString.indexOf(mContext.getString(R.string.separator)));
        StringBuilder okB = new StringBuilder();
        // When more-mode is on, text longer than 300 characters is cut. For example, 450
        // characters become the first 300 plus the ellipsis resource. The read-more marker is
        // added only when the comment has a key.
        if (okS.length() > 300 && ((GreedItem) mItemList.get(position)).getmComments().getMoreCurrent()) {
            okB.append(okS.substring(0, 300));
            okB.append(mContext.getString(R.string.dot_three));
            if (!((GreedItem) mItemList.get(position)).getmComments().getComment_key().equals("")) {
                okB.append(mContext.getString(R.string.custom_rm));
            }
            okS = okB.toString();
        }
        // Matches tokens like ":temp_7:" or ":temp_42:", one or two digits. It searches the full
        // stored comment, so a token beyond the cut or after the separator still selects the emoji
        // path.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matchy = pattern.matcher(current.getmComments().getComment());
        if (matchy.find()) {
            atEmojis(position, current.getmComments().getMentioned(), holder.caption, okS, firstTime, 2,
                    current.getmComments().getPlays());
        } else {
            atEmojiString(position, holder.caption, okS,firstTime, 2, null,
                    current.getmComments().getPlays());
        }

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A row whose item title equals the post resource is the post itself, and a long
                // press does nothing there.
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    // Each selecting long press stores the row height so the overlay can cover the
                    // whole row, toggles the highlight, and hands the comment to the Context.
                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments().
                            setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight((int)(currentHeight));
                }
                // Returning false leaves the long press unconsumed, so a click can still be
                // delivered when the finger lifts.
                return false;
            }
        });
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    // A snapshot of the avatar view is scaled to twice the text ascent and stored
                    // on the comment for the selection handler.
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);
                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight((int)(currentHeight));
                }
                return false;
            }
        });

        // Unlike the other long presses, this one skips the post-row check and always selects.
        holder.reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                int currentHeight = holder.itemView.getHeight();
                ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                ((GreedItem) mItemList.get(position)).getmComments()
                        .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight((int)(currentHeight));
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                // Returning true consumes the long press, so the reply tap does not also scroll.
                return true;
            }
        });

        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an explicit false for blocked allows navigation. Both null and true block
                // it, and the user data must not be null.
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    // Scrolls to the replied-to comment, matched by its key and the reply text
                    // shown.
                    scrollToPos(current.getmComments().getReplied(), holder.reply.getText().toString());
                }
            }
        });

        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight((int)(currentHeight));
                    longClicker = true;
                }
                return true;
            }
        });
        // A tap on the overlay only toggles the highlight and notifies the Context. Its visibility
        // follows the flag on the next bind.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((GreedItem) mItemList.get(position)).getmComments()
                        .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());
            }
        });
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    toProfile(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight((int)(currentHeight));
                    longClicker = true;
                }
                return true;
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    toProfile(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    // Opens the list of users who liked this comment on the item-title owner's
                    // post.
                    toUserList(((Item) mItemList.get(position)).getItemTitle(), ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
                }
            }
        });
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    // A long press on the like icon toggles the double like. The count moves by
                    // the like's weight: with no like, 3 becomes 5; with a single like, 3 becomes
                    // 4 and the single like is cleared; with a double like, 5 becomes 3. The
                    // double like flag is flipped after the count is worked out.
                    long heart;
                    if (((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() - 2;
                    } else if (((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    } else {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 2;
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().
                            setLikexCurrent(!((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    new SetIcons().setAlike(holder.post_likes, ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());

                    holder.imgLike.setText("");
                    // One gives the singular label and more than one the plural, while zero or
                    // below leaves the label empty.
                    if (heart == 1) {
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.like));
                    } else if (heart > 1){
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.likes));
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().setLikes(heart);

                    // The first argument is the new double like state, and the write goes to the
                    // like document built when the row was bound.
                    firebaseMethods.batchedComLike(((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent(),
                            myUserInfo,
                            ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            userTitle, "comment_double_like_notifications",
                            mContext.getString(R.string.likex),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(),
                            userTitle);


                    longClicker = true;
                }
                return true;
            }
        });
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single tap is ignored while a double like is active, so the two like kinds
                // never stack on one user.
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() &&
                        !((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent()) {

                    String title_key = ((Item) mItemList.get(position)).getItemTitle();
                    // Rebuilt at tap time from the same parts as the like document built at bind
                    // time, so both point to the same place.
                    DocumentReference likePlace = myUserRef.document(title_key)
                            .collection(mContext.getString(R.string.posts))
                            .document(current.getmComments().getPost_key())
                            .collection(mContext.getString(R.string.field_comments))
                            .document(current.getmComments().getComment_key())
                            .collection(mContext.getString(R.string.likes))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    long heart;
                    // Toggles the single like: 4 becomes 3 when already liked and 4 becomes 5 when
                    // not, with the flag flipped to match.
                    if (((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() - 1;
                        new SetIcons().setAlike(holder.post_likes,
                                ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    } else {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        new SetIcons().setAlike(holder.post_likes,
                                ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                    }
                    // This call draws the icon from the updated flags, after the earlier calls in
                    // each branch have run with the old ones.
                    new SetIcons().setAlike(holder.post_likes,
                            ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());

                    holder.imgLike.setText("");
                    if (heart == 1) {
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.like));
                    } else if (heart > 1){
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.likes));
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().setLikes(heart);

                    // The first argument is the inverse of the new like state, so it is true right
                    // after an unlike and false right after a like.
                    firebaseMethods.batchedComLike(
                            !((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(), likePlace,
                            ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            title_key, "comment_like_notifications",
                            mContext.getString(R.string.likes),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(),
                            title_key);

                }
            }
        });

        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments().setHighlightCurrent(
                            !((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight((int)(currentHeight));
                    longClicker = true;
                }
                return true;
            }
        });
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    // Wraps the comment in a Poster so it opens as a post. The user id is the post
                    // owner from the item title, the other id is the comment author, and seen
                    // starts at 0.
                    Poster newPost = new Poster();
                    newPost.setPriority(1L);
                    newPost.setPosition(1);
                    newPost.setPlayed(((GreedItem) mItemList.get(position)).getmComments().getPlayed());
                    newPost.setPost_id(((GreedItem) mItemList.get(position)).getmComments().getPost_key());
                    newPost.setImage_path(((GreedItem) mItemList.get(position)).getmComments().getImage_path());
                    newPost.setTalkey_path(((GreedItem) mItemList.get(position)).getmComments().getTalkey_path());
                    newPost.setPathey(((GreedItem) mItemList.get(position)).getmComments().getTalkey_created());
                    newPost.setCaption(((GreedItem) mItemList.get(position)).getmComments().getComment());
                    newPost.setLikes(((GreedItem) mItemList.get(position)).getmComments().getLikes());
                    newPost.setLikeCurrent(((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent());
                    newPost.setLikexCurrent(((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    newPost.setMentioned(((GreedItem) mItemList.get(position)).getmComments().getMentioned());
                    newPost.setmData(((GreedItem) mItemList.get(position)).getmComments().getmData());
                    newPost.setLong_time(((GreedItem) mItemList.get(position)).getmComments().getLong_time());
                    newPost.setOther_path(((GreedItem) mItemList.get(position)).getmComments().getOther_path());

                    newPost.setUser_id(((Item) mItemList.get(position)).getItemTitle());
                    newPost.setOther_id(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                    newPost.setComment_key(((GreedItem) mItemList.get(position)).getmComments().getComment_key());
                    newPost.setReports(((GreedItem) mItemList.get(position)).getmComments().getReports());
                    newPost.setSeen(0L);

                    // Clears set_state and stores this audio path before the listener runs.
                    // commit() blocks until the values are written.
                    SharedPreferences waddle = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = waddle.edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), newPost.getTalkey_path());
                    editor.apply();
                    editor.commit();

                    mSelectedPostListener = (OnSelectedPostListener) mContext;
                    mSelectedPostListener.onSelectPostClicks(newPost);
                }
            }
        });

        // Restores the overlay from the model, because a recycled holder can still show the
        // overlay of the row it held before.
        if (!current.getmComments().getHighlightCurrent()) {
            holder.frame.setVisibility(View.GONE);
        } else{
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) current.getmComments().getReports());
        }
    }
}
