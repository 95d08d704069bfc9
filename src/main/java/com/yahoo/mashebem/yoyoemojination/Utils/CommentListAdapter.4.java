package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds comment rows from mItemList and resolves each author from the menItemList cache or
 * Firestore.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private OnSelectedPostListener mSelectedPostListener;
    private List<Item> mItemList;
    private List<User> menItemList;
    private Context mContext;
    private CollectionReference myUserRef;

    public class GridFirstViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        SquareImageView img;
        CircleImageView imgPic;
        TextView title;
        TextView frame;

        GridFirstViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.comment);
            img = view.findViewById(R.id.image);
            imgPic = view.findViewById(R.id.image_profile_comments);
            title = view.findViewById(R.id.comment_username);
            frame = view.findViewById(R.id.framed);
        }
    }

    public interface OnSelectedPostListener {
        void onSelectPostClicks(Poster poster);
    }

    /**
     * Every view is reset first because holders are recycled and the loads below finish
     * asynchronously. Without the reset, the previous row's name, text and images would show in
     * the meantime.
     */
    private void bindGridItem(final GridFirstViewHolder holder, final int position) {
        final FirstItem mGridItem = (FirstItem) mItemList.get(position);
        holder.frame.setVisibility(View.GONE);

        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        // The background stored in preferences is the fallback. A non-null, non-empty poster
        // background replaces it.
        String default_background = mContext.getSharedPreferences(mContext.getString(R.string.walkey), 0)
                        .getString(mContext.getString(R.string.background), "");

        if (mGridItem.getPoster().getBackground() != null && !mGridItem.getPoster().getBackground().equals("")) {
            default_background = mGridItem.getPoster().getBackground();
        }
        // No target is given, so the bitmap reaches the view only through this listener, as the
        // image's background. On failure, the placeholder set above stays.
        Glide.with(mContext)
                .asBitmap()
                .load(default_background)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), resource);
                        holder.img.setBackgroundDrawable(bitmapDrawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        return false;
                    }

                }).submit();

        final String timestamp = LastSeenTime.getTimestamp(mGridItem.getmComments().getLong_time(), mContext);
        final String time = mContext.getString(R.string.full_colon) + timestamp + mContext.getString(R.string.full_colon);

        // Points under myUserRef to the comment author's post, then to the play entry keyed by the
        // current user's id. This line and the check below assume a signed-in user.
        final DocumentReference positionRef = myUserRef.document(mGridItem.getmComments().getUser_id()).collection(mContext.getString(R.string.posts)).document(
                mGridItem.getmComments().getPost_key()).collection(mContext.getString(R.string.play)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The current user's own comments use the local profile instead of a lookup.
        if (mGridItem.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            userPostInfo(CurrentUser.user(mContext), position, null,
                    holder.img, holder.title, holder.imgPic, null, mGridItem, positionRef);
        } else {
            search(mGridItem.getmComments().getUser_id(), position, null,
                    holder.img, holder.title, holder.imgPic, null, null, null,
                    false, mGridItem, positionRef);
        }
        long plays = mGridItem.getmComments().getPlays();

        String comment = mGridItem.getmComments().getComment();
        // The stored comment must contain the separator string. Only the text before it is shown;
        // without a separator, indexOf returns -1 and substring throws.
        String mComment = comment.substring(
                0,
                comment.indexOf(mContext.getString(R.string.separator)));
        // Shorten long comments while they are collapsed
        StringBuilder mBuilder = new StringBuilder();
        // The text is cut only while getMoreCurrent is true. For example, a 450-character comment
        // shows its first 300 characters plus the dot_three suffix. The read-more marker is added
        // only when the comment has a non-empty key.
        if (mComment.length()>300&&((FirstItem)mItemList.get(position)).getmComments().getMoreCurrent()) {
            mBuilder.append(mComment.substring(0,300)).append(mContext.getString(R.string.dot_three));
            if (!((FirstItem)mItemList.get(position)).getmComments().getComment_key().equals("")) {
                mBuilder.append(mContext.getString(R.string.custom_rm));
            }
            mComment = mBuilder.toString();
        }

        // Matches tokens such as ":temp_7:" or ":temp_42:", with one or two digits. It runs on the
        // full stored comment, so a token after the separator still selects the emoji path.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matcher = pattern.matcher(mGridItem.getmComments().getComment());
        if(matcher.find()) {
            atEmojis(position, mGridItem.getmComments().getMentioned(),
                    holder.caption,mComment, time, 4, plays);
        } else {
            atEmojiString(position, holder.caption,mComment, time, 4, null, plays);
        }


        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null blocked flag ignores the tap, just as a blocked author does.
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    toProfile(((FirstItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });


        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    toProfile(((FirstItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    Poster poster = ((FirstItem) mItemList.get(position)).getPoster();
                    // These setters change the Poster held in mItemList itself. Later binds of
                    // this row see the new priority, position and cleared comment key.
                    poster.setPriority(1L);
                    poster.setPosition(0);
                    poster.setOther_id(((FirstItem) mItemList.get(position)).getPoster().getUser_id());
                    poster.setComment_key(null);
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(
                            mContext.getString(R.string.recycle_walkey),
                            Context.MODE_PRIVATE).edit();

                    editor.putBoolean(
                            mContext.getString(R.string.set_state),
                            false);
                    editor.putString(
                            mContext.getString(R.string.talkey_url),
                            poster.getTalkey_path());
                    editor.apply();
                    editor.commit();

                    // The hosting Context must implement OnSelectedPostListener, or this cast
                    // throws.
                    mSelectedPostListener = (OnSelectedPostListener
                    ) mContext;
                    mSelectedPostListener.onSelectPostClicks(poster);
                }
            }
        });
    }

    /**
     * Items of type 5 are read as ReplyItem and all others as GreedItem. Items of neither class
     * are skipped through the caught ClassCastException. Every matching item is handled, not only
     * the first.
     */
    private void searchReply(final String replyKey, final String documentId, final TextView view, DocumentReference positionRef) {
        boolean hasBeenSet = false;
        for (int i =0; i<mItemList.size(); i++) {
            Comments comments;
            try {
                if (mItemList.get(i).getItemType() ==5) {
                    comments = ((ReplyItem)mItemList.get(i)).getmComments();
                } else {
                    comments = ((GreedItem)mItemList.get(i)).getmComments();
                }
                if (!comments.getComment_key().equals(replyKey)) {
                    continue;
                }
                hasBeenSet = true;
            } catch (ClassCastException ignored) {
                continue;
            }
            try {
                if (comments.getUser_data() == null) {
                    search(comments.getUser_id(), 0,
                            null, null, null,
                            null, view, comments, null, false, null, positionRef);
                }else {
                    setReply(comments, view);
                }
            } catch (ClassCastException ignored) {
            }
        }
        if (hasBeenSet==false) {
            // When no listed item matches, the reply is fetched from the post whose owner id is
            // item 0's title. A missing document is passed on as null, so setReply receives no
            // comment.
            myUserRef.document(mItemList.get(0).getItemTitle()).collection(mContext.getString(R.string.posts))
                    .document(documentId).collection(mContext.getString(R.string.field_comments))
                    .document(replyKey).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                Comments comments = documentSnapshot.toObject(Comments.class);
                                search(comments.getUser_id(), 0,
                                        null, null, null,
                                        null, view, comments, null, false, null, positionRef);
                            } else {
                                setReply(null, view);
                            }
                        }
                    });
        }
    }

    /**
     * Checks the menItemList cache first, and only a miss goes to Firestore. The arguments choose
     * the output: non-null comments means reply text, all three boxes null means the short
     * userPostInfo overload, and anything else means the full overload.
     */
    private void search(final String userId, final int position,
                        final GridItem box, final SquareImageView img, final TextView titleView,
                        final CircleImageView imgView, TextView view, final Comments comments,
                        final GreedItem positionBox, final boolean isUserItem, final FirstItem smartBox,
                        final DocumentReference positionRef) {
        boolean hasBeenSet = false;
        for (final User user: menItemList) {
            try {
                if (user.getUser_id().equals(userId)) {
                    // A cache hit is always treated as unblocked and gets a from_id of 0,
                    // overwriting what the cached User held.
                    user.setFrom_id(0);
                    user.setBlocked(false);
                    hasBeenSet = true;

                    if (comments ==null) {
                        if (box == null && positionBox == null  && smartBox == null) {
                            userPostInfo(user, position,titleView, imgView, isUserItem);
                        } else {
                            userPostInfo(user, position, box, img, titleView, imgView, positionBox, smartBox, positionRef);
                        }
                    } else {
                        comments.setUser_data(user);
                        setReply(comments, view);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {

            }
        }

        // Not cached locally: load the user and whether they blocked the current user
        if (hasBeenSet==false) {
            myUserRef.document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()) {
                        final User user = documentSnapshot.toObject(User.class);
                        user.setUser_id(documentSnapshot.getId());
                        user.setFrom_id(0);

                        List<String> mainWalkey = new ArrayList<>();
                        mainWalkey.add(user.getFull_emoji_icon());
                        // Assumes the user has at least four walkeys. The rebuilt list holds five
                        // entries, with the full emoji icon first.
                        mainWalkey.add(user.getWalkeys().get(0));
                        mainWalkey.add(user.getWalkeys().get(1));
                        mainWalkey.add(user.getWalkeys().get(2));
                        mainWalkey.add(user.getWalkeys().get(3));
                        user.setWalkeys(mainWalkey);

                        myUserRef.document(user.getUser_id()).collection(mContext.getString(R.string.database_following))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        user.setBlocked(false);
                                        if (documentSnapshot.exists()) {
                                            Follow follow = documentSnapshot.toObject(Follow.class);
                                            // A follow document counts as a block only when its
                                            // flag is set and it does not name the current user. A
                                            // missing document leaves the user unblocked.
                                            if (follow.getBlocked()&&!follow.getUser_id().equals(
                                                    FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                user.setBlocked(true);
                                            }
                                        }

                                        if (comments ==null) {
                                            if (box == null && positionBox == null && smartBox == null) {
                                                userPostInfo(user,position,titleView, imgView, isUserItem);
                                            } else {
                                                userPostInfo(user,position, box, img, titleView, imgView,positionBox, smartBox, positionRef);
                                            }
                                        } else {
                                            comments.setUser_data(user);
                                            setReply(comments, view);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }
}
