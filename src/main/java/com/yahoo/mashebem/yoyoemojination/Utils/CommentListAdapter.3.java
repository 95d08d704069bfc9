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
 * Adapter for a list of comment rows. The host Context must implement OnSelectedListener and
 * OnSelectedPostListener, because the click handlers cast mContext to these interfaces when they
 * fire; any other Context throws ClassCastException at that moment.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener{

    private OnSelectedListener mSelectedListener;
    private OnSelectedPostListener mSelectedPostListener;
    private Boolean longClicker = false;
    private Context mContext;
    private List<Item> mItemList;
    private FirebaseMethods firebaseMethods;
    private CollectionReference myUserRef;


    /**
     * Called on the host each time a row's highlight is toggled, with the comment whose highlight
     * flag was just flipped.
     */
    public interface OnSelectedListener{
        void onSelectDialogClicks(Comments mComments);
    }

    /**
     * Called on the host when a comment's image is tapped, with a Poster built from that comment.
     */
    public interface OnSelectedPostListener{
        void onSelectPostClicks(Poster mPoster);
    }

    /**
     * Binds one comment row. Every view is reset before the user lookups run, and the overlay
     * frame's final visibility is set at the end from the model.
     */
    private void bindGridItem(final GridViewHolder holder, final int position) {
        final View itemView = holder.itemView;
        final GridItem item = (GridItem) mItemList.get(position);
        holder.frame.setVisibility(View.GONE);


        // The item title holds the uid of the post owner, which roots every Firestore path below.
        final String uid = mItemList.get(position).getItemTitle();
        // Resolves to users/{owner}/posts/{post}/comments/{comment}/play/{current uid}, with
        // collection names taken from string resources. This requires a signed-in user; with none,
        // getCurrentUser() returns null and getUid() throws.
        final DocumentReference docRef = myUserRef.document(uid).collection(mContext.getString(R.string.posts))
                .document(item.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                .collection(mContext.getString(R.string.play)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // Same path as docRef but in the likes collection, keyed by the current user.
        final DocumentReference likeRef = myUserRef.document(uid).collection(mContext.getString(R.string.posts))
                .document(item.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        SetLikeResource(holder.post_likes, holder.imgLike, position, likeRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);

        // Clears the name, caption and pictures so a recycled holder does not keep showing the
        // previous row while this row's user data loads.
        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        String ts = LastSeenTime.getTimestamp(item.getmComments().getLong_time(), mContext);
        // The relative timestamp is wrapped in the full_colon string on both sides before it goes
        // into the caption.
        final String dot_space_ts = mContext.getString(R.string.full_colon) + ts + mContext.getString(R.string.full_colon);

        // Font ascent is negative, so negating it gives a positive text height. The selection
        // thumbnail is a square of twice this size, e.g. ascent -30 gives a 60x60 bitmap.
        final int se = (int) -holder.title.getPaint().ascent();


        // The current user's own comments use the cached CurrentUser data; other authors are
        // looked up by user id.
        if (item.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                userPostInfo(CurrentUser.user(mContext), position, item, holder.img,
                        holder.title, holder.imgPic, null, null, docRef);
        }
        else {
            search(item.getmComments().getUser_id(), position, item, holder.img,
                     holder.title, holder.imgPic, null, null, null,
                    false, null, docRef);
        }

        // The stored comment must contain the separator string. The visible text is everything
        // before its first occurrence, and if it is absent, indexOf returns -1 and substring
        // throws.
        String file_path = item.getmComments().getComment();
        String comment = file_path.substring(0,
                file_path.indexOf(mContext.getString(R.string.separator)));
        final StringBuilder caption_more = new StringBuilder();
        // When the "more" flag is set, long text is cut to 300 characters and followed by
        // dot_three. For example, a 450-character comment shows characters 0 to 299 plus the
        // ellipsis.
        if (comment.length() > 300 && ((GridItem) mItemList.get(position)).getmComments().getMoreCurrent()) {
            caption_more.append(comment.substring(0, 300));
            caption_more.append(mContext.getString(R.string.dot_three));
            // The custom_rm marker is appended only for comments that have a key.
            if (!((GridItem) mItemList.get(position)).getmComments().getComment_key().equals("")){
                caption_more.append(mContext.getString(R.string.custom_rm));
            }
            comment = caption_more.toString();
        }

        // Matches tokens such as ":temp_7:" or ":temp_42:" (one or two digits). It is searched in
        // the full stored comment, not in the truncated text.
        String regex = ":temp_(\\d\\d?):";
        Matcher tempS = Pattern.compile(regex).matcher(item.getmComments().getComment());
        if (tempS.find()) {
            atEmojis(position, item.getmComments().getMentioned(), holder.caption, comment,
                    dot_space_ts, 1, item.getmComments().getPlays());
        } else {
            atEmojiString(position, holder.caption, comment, dot_space_ts, 1, null, item.getmComments().getPlays());
        }

        // The row and caption long-click handlers return false, so Android still delivers a normal
        // click after the long press; the other long-click handlers return true and consume it.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Rows whose title equals the post string never enter selection.
                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    // The row height is saved on the comment and given to the overlay frame so the
                    // highlight covers the whole row.
                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                }
                return false;
            }
        });

        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    // Snapshots the displayed image, scales it to the 2*se square and stores it on
                    // the comment for the host's dialog.
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                }
                return false;
            }
        });

        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                    longClicker = true;
                }
                return true;
            }
        });

        // Tapping the overlay flips the highlight flag and notifies the host. Frame visibility is
        // only reapplied when the row is bound again.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
            }
        });

        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an explicit false passes. A null blocked flag or true both suppress
                // navigation.
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toProfile(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                    }
                }

            }
        });

        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {
                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    longClicker = true;
                    holder.frame.setHeight(mHeight);
                }
                return true;
            }
        });


        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toProfile(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                    }
                }

            }
        });


        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toUserList(mItemList.get(position).getItemTitle(), ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                                ((GridItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
                    }
                }

            }
        });

        String uss = uid;
        DocumentReference likex0 = likeRef;
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Double-like state machine, where a double like counts as 2. From double-liked it
                // drops 2. From single-liked it adds 1 and clears the single like. Otherwise it
                // adds 2. With 5 likes: single-liked becomes 6, not liked becomes 7, and
                // double-liked 7 becomes 5.
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null
                        && !((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    long likeC;
                    if (((GridItem) mItemList.get(position)).getmComments().getLikexCurrent()){
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() - 2;
                    }
                    else if (((GridItem) mItemList.get(position)).getmComments().getLikeCurrent()){
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    }
                    else {
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 2;
                    }

                    ((GridItem) mItemList.get(position)).getmComments().setLikexCurrent(!((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());


                    // The icon is updated from the flags after the toggle above, so it shows the
                    // new state.
                    new SetIcons().setAlike(holder.post_likes,
                            ((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    holder.imgLike.setText("");
                    // A count of 1 uses the singular label, more than 1 the plural, and 0 or less
                    // leaves the label empty.
                    if (likeC == 1) {
                        holder.imgLike.setText(likeC + mContext.getString(R.string.like));
                    } else if (likeC > 1) {
                        holder.imgLike.setText(likeC + mContext.getString(R.string.likes));
                    }
                    ((GridItem) mItemList.get(position)).getmComments().setLikes(likeC);

                    // Sends the new double-like state, the post owner as the notification target
                    // and the likex field name.
                    firebaseMethods.batchedComLike(((GridItem) mItemList.get(position)).getmComments().getLikexCurrent(),
                            likex0, ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                            uss, "comment_double_like_notifications", mContext.getString(R.string.likex),
                            ((GridItem) mItemList.get(position)).getmComments().getComment_key(), uss);

                    longClicker = true;
                }
                return false;
            }
        });

        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                        // A single tap does nothing while the comment is double-liked; a long
                        // press must undo the double like first.
                        if (!((GridItem) mItemList.get(position)).getmComments().getLikexCurrent()) {

                            String poster_uid = mItemList.get(position).getItemTitle();
                            // Shadows the outer docRef and rebuilds the likes path for the current
                            // user.
                            DocumentReference docRef = myUserRef.document(poster_uid).collection(mContext.getString(R.string.posts))
                                    .document(item.getmComments().getPost_key())
                                    .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                                    .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                            String notification_uid = poster_uid;

                            long likeC;
                            // Toggles the single like by one.
                            if (((GridItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                                likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() - 1;
                                ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                            } else {
                                likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 1;
                                ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                            }

                            new SetIcons().setAlike(holder.post_likes,
                                    ((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                    ((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());
                            holder.imgLike.setText("");
                            if (likeC == 1) {
                                holder.imgLike.setText(likeC + mContext.getString(R.string.like));
                            } else if (likeC > 1) {
                                holder.imgLike.setText(likeC + mContext.getString(R.string.likes));
                            }
                            ((GridItem) mItemList.get(position)).getmComments().setLikes(likeC);

                            // The first argument is the negation of the new single-like state, so
                            // it is true when a like was just removed.
                            firebaseMethods.batchedComLike(!((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                    docRef, ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                                    notification_uid, "comment_like_notifications", mContext.getString(R.string.likes),
                                    ((GridItem) mItemList.get(position)).getmComments().getComment_key(), poster_uid);

                        }
                    }
                }
            }
        });

        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {
                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    longClicker = true;
                    holder.frame.setHeight(mHeight);
                }
                return true;
            }
        });

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                        // Builds a Poster from the comment. user_id is the post owner from the
                        // item title and other_id is the commenter, while priority, position and
                        // seen are fixed values.
                        Poster mPoster = new Poster();

                        mPoster.setPriority(1L);
                        mPoster.setPosition(1);
                        mPoster.setPlayed(((GridItem) mItemList.get(position)).getmComments().getPlayed());
                        mPoster.setPost_id(((GridItem) mItemList.get(position)).getmComments().getPost_key());
                        mPoster.setImage_path(((GridItem) mItemList.get(position)).getmComments().getImage_path());
                        mPoster.setTalkey_path(((GridItem) mItemList.get(position)).getmComments().getTalkey_path());
                        mPoster.setPathey(((GridItem) mItemList.get(position)).getmComments().getTalkey_created());
                        mPoster.setCaption(((GridItem) mItemList.get(position)).getmComments().getComment());

                        mPoster.setLikes(((GridItem) mItemList.get(position)).getmComments().getLikes());
                        mPoster.setLikeCurrent(((GridItem) mItemList.get(position)).getmComments().getLikeCurrent());
                        mPoster.setLikexCurrent(((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());

                        mPoster.setMentioned(((GridItem) mItemList.get(position)).getmComments().getMentioned());
                        mPoster.setmData(((GridItem) mItemList.get(position)).getmComments().getmData());
                        mPoster.setLong_time(((GridItem) mItemList.get(position)).getmComments().getLong_time());
                        mPoster.setOther_path(((GridItem) mItemList.get(position)).getmComments().getOther_path());

                        mPoster.setUser_id(mItemList.get(position).getItemTitle());
                        mPoster.setOther_id(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                        mPoster.setComment_key(((GridItem) mItemList.get(position)).getmComments().getComment_key());

                        mPoster.setReports(((GridItem) mItemList.get(position)).getmComments().getReports());

                        mPoster.setSeen(0L);

                        // Mode 0 is MODE_PRIVATE. The flag and talkey URL are written before the
                        // host is notified, so the host reads the new values.
                        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(mContext.getString(R.string.set_state), false);
                        editor.putString(mContext.getString(R.string.talkey_url), mPoster.getTalkey_path());
                        editor.apply();
                        // commit() writes again synchronously after apply() and blocks the UI
                        // thread until the disk write finishes.
                        editor.commit();

                        mSelectedPostListener = (CommentListAdapter.OnSelectedPostListener) mContext;
                        mSelectedPostListener.onSelectPostClicks(mPoster);
                    }
                }
            }
        });

        // Reapplies the highlight overlay from the model, because recycled holders may carry a
        // visible frame from another row.
        if (!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent()){
            holder.frame.setVisibility(View.GONE);
        }
        else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) ((GridItem) mItemList.get(position)).getmComments().getReports());
        }
    }

}
