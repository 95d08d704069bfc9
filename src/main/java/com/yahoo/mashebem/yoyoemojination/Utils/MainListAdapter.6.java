package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over mItemList. It also passes itself to CustomSpannableString as both the "more" and
 * the profile listener.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private ArrayList<User> mFindList = new ArrayList<>();
    private List<User> menItemList;
    private CollectionReference myUserRef;
    private ArrayList<Poster> mChallengeList = new ArrayList<>();
    private int gridWidth;
    private Context mContext;
    private ArrayList<Item> mItemList;

    private void appex(TextView iconEx, String mEmojiIcons, String mEmojiIcons1, Context context, ArrayList<User> mFindList,
                       String mHeight, int mType, List<String> mWalkeysCurrent, List<String> mWalkeysPeople){
        new CustomSpannableString(iconEx, mEmojiIcons, context.getString(R.string.put_null), context, null, null,
                0, mFindList, context.getString(R.string.put_null), mHeight,this, this, mWalkeysCurrent, mWalkeysPeople);
    }

// POST ------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void search(String date, TextView textEmoji, CircleImageView circleImageView, boolean like, int position){
        // check if there's a name for that user
        boolean mFound = false;
        // The id passed in as date is matched against getUser_id(). A cached match is rendered
        // without any database read.
        for (User user : menItemList) {
            if (user.getUser_id().equals(date)) {
                try {
                    user.setFrom_id(0);
                    user.setBlocked(false);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // If resetting the flags throws, this entry is skipped and not counted as
                    // found, so a later entry or the remote fetch can still supply the user.
                    continue;
                }
                mFound = true;
                try {
                    userPostInfo(user.getUsername(), textEmoji, user.getProfile_photo(), circleImageView,
                            user.getVerified() || user.getSponsor(), like, position);
                    // The loop stops only after a successful render. If rendering throws, later
                    // entries with the same id are tried, and mFound stays true, so no remote
                    // fetch happens.
                    break;
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        // fetch the user from the database if it is not in the local user list
        if (!mFound) {

            // Runs only when the cache had no match. Both reads complete asynchronously, after
            // this method returns.
            myUserRef.document(date).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()){
                        final User user = documentSnapshot.toObject(User.class);
                        user.setUser_id(documentSnapshot.getId());
                        user.setFrom_id(0);

                        // Rebuilds walkeys as five entries: the full emoji icon first, then stored
                        // entries 0 to 3. The stored list needs at least four entries, or this
                        // throws IndexOutOfBoundsException.
                        List<String> mNewWalkeys = new ArrayList<>();
                        mNewWalkeys.add(user.getFull_emoji_icon());
                        mNewWalkeys.add(user.getWalkeys().get(0));
                        mNewWalkeys.add(user.getWalkeys().get(1));
                        mNewWalkeys.add(user.getWalkeys().get(2));
                        mNewWalkeys.add(user.getWalkeys().get(3));
                        user.setWalkeys(mNewWalkeys);

                        // Reads the current user's document in this user's following collection.
                        // This needs a signed-in user.
                        myUserRef.document(user.getUser_id()).collection(mContext.getString(R.string.database_following))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                // Defaults to not blocked. The flag stays false when the document
                                // is missing or cannot be converted.
                                user.setBlocked(false);
                                try {
                                    if (documentSnapshot.exists()) {
                                        Follow follow = documentSnapshot.toObject(Follow.class);
                                        user.setBlocked(follow.getBlocked());
                                    }
                                } catch (ClassCastException ignored){}
                                // Blocked users are neither cached nor rendered, so their views
                                // stay unchanged and they are fetched again on the next lookup.
                                if (!user.getBlocked()) {
                                    // Caching here lets later lookups for the same id take the
                                    // local path.
                                    menItemList.add(user);
                                    userPostInfo(user.getUsername(), textEmoji, user.getProfile_photo(), circleImageView,
                                            user.getVerified(), like, position);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void userPostInfo(String username, TextView registeredEmojis, String profile_photo, CircleImageView circleImageView,
                              boolean below, boolean like, int position){


        // When below is set, the verified label is appended, plus a sponsored line if like is set,
        // and CustomSpannableString styles the text. Otherwise the plain username is shown.
        if (below) {
            String extra;
            if(like) extra = mContext.getString(R.string.ver)+"\n"+mContext.getString(R.string.sponsored);
            else extra = mContext.getString(R.string.ver);
            new CustomSpannableString(registeredEmojis, username + " " + extra,
                    mContext.getString(R.string.sponsored),mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), "", this, this, null, null);
        }
        else registeredEmojis.setText(username);

        // Font metrics are read from the name view and used to draw the placeholder letter.
        float mAscent = registeredEmojis.getPaint().ascent();
        float mDescent = registeredEmojis.getPaint().descent();
        float mTextSize = registeredEmojis.getTextSize();
        float mStrokeWidth = registeredEmojis.getPaint().getStrokeWidth();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Overwritten with the screen width on every call.
        gridWidth = displayMetrics.widthPixels;
        // An empty photo URL gets a drawn placeholder from the username's first character. An
        // empty username would throw here.
        if (profile_photo.equals("")){
            Bitmap iconBitmap = BitmapUtils.setRoundedCroppedBitmap((int) mContext.getResources().getDimension(R.dimen.fifty_five_dp),
                    mTextSize,  username.substring(0,1), mStrokeWidth,mAscent, mDescent, false, null,
                    ContextCompat.getColor(mContext, R.color.transparent_black));

            Glide.with(mContext).load(iconBitmap).into(circleImageView); // set default profile photo
        }
        else {
            Glide.with(mContext).load(profile_photo).into(circleImageView);
        }
        // Item types 7, 11 and 12 are cast to PostItem, TalkeyItem and WalkeyItem. An out-of-range
        // position is ignored.
        try {
            if (mItemList.get(position).getItemType() == 7) {
                ((PostItem) mItemList.get(position)).getmPoster().setBlocked(false);
            } else if (mItemList.get(position).getItemType() == 11) {
                ((TalkeyItem) mItemList.get(position)).getmPoster().setBlocked(false);
            } else if (mItemList.get(position).getItemType() == 12) {
                ((WalkeyItem) mItemList.get(position)).getmPoster().setBlocked(false);
            }
        } catch (IndexOutOfBoundsException ignored){}
    }

    private void SetLikeResource(TextView TextLikes, TextView commentView, TextView shareView, TextView textViewLikeRaw,
                                 String posterId, String postId, int position, long likeRaw, long shareRaw, long talkRaw, long commentRaw) {
        // Any NullPointerException, such as from a missing signed-in user, ends the whole setup,
        // including the queries not yet started.
        try {
            // shareView is reyoyo
            String reyoyoRaw = LastSeenTime.coolFormat(shareRaw, 0);
            String reyoyo = mContext.getString(R.string.reyoyo);
            // With no shares the label is the reyoyo word. A positive talk count is appended after
            // a slash. For example, shares 3 and talks 5 give formatted "3", slash, "5", while
            // shares 0 and talks 5 give the word, slash, "5".
            if (shareRaw > 0) {
                reyoyo = "" + reyoyoRaw;
            }
            String reyoyoTotalRaw = LastSeenTime.coolFormat(talkRaw, 0);
            if (talkRaw > 0) {
                reyoyo = reyoyo + mContext.getString(R.string.slash) + reyoyoTotalRaw;
            }

            shareView.setText(reyoyo);

            // for storing the numbers of likes
            String numberOfLikeRaw = LastSeenTime.coolFormat(likeRaw, 0);
            if (likeRaw > 0) {
                String likes = "" + numberOfLikeRaw;
                textViewLikeRaw.setText(likes);
            } else textViewLikeRaw.setText(mContext.getString(R.string.likes));

            // Counts of 0 and 1 use the singular word, and counts above 1 use the plural.
            if (likeRaw > 1) {
                String likeText = numberOfLikeRaw + " " + mContext.getString(R.string.likes);
                TextLikes.setText(likeText);
            } else {
                String likeText = numberOfLikeRaw + " " + mContext.getString(R.string.like);
                TextLikes.setText(likeText);
            }

            String numberOfCommentRaw = LastSeenTime.coolFormat(commentRaw, 0);
            if (commentRaw > 0) {
                String comment = "" + numberOfCommentRaw;
                commentView.setText(comment);
            } else commentView.setText(mContext.getString(R.string.comment));

            final Boolean[] mLikedByCurrentUser = {false};
            final Boolean[] mLikeUser = {false};

            // A non-empty comments subcollection replaces the stored count with its actual size.
            // An empty one leaves the text set above.
            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection(mContext.getString(R.string.field_comments)).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (queryDocumentSnapshots.size() > 0) {
                        String cardCommentRaw = "" + queryDocumentSnapshots.size();
                        commentView.setText(cardCommentRaw);
                    }


                }
            });

            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // Both flags are reset first. If a like document exists, exactly one flag is
                    // true: type true sets mLikeUser, and type false sets mLikedByCurrentUser.
                    mLikedByCurrentUser[0] = false;
                    mLikeUser[0] = false;
                    try {
                        if (documentSnapshot.exists()) {
                            Like userLike = documentSnapshot.toObject(Like.class);

                            // create boolean for current user to like
                            mLikedByCurrentUser[0] = !userLike.getType();
                            mLikeUser[0] = userLike.getType();

                            textViewLikeRaw.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        }

                        // Mirrors the current user's like state into the poster of the item at
                        // this position.
                        if (mItemList.get(position).getItemType() == 7) {
                            ((PostItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((PostItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        } else if (mItemList.get(position).getItemType() == 11) {
                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        } else if (mItemList.get(position).getItemType() == 12) {
                            ((WalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((WalkeyItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        }

                        new SetIcons().setAlike(textViewLikeRaw, mLikedByCurrentUser[0], mLikeUser[0], mContext);

                    } catch (ClassCastException ignored){}
                }
            });


            // Existence of the current user's document in the "reyoyo" subcollection marks the
            // post as shared by them.
            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection("reyoyo").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    // Gray is set first, so a post that isn't shared ends up gray.
                    shareView.setTextColor(Color.GRAY);

                    boolean mShareCurrent = false;
                    try {

                        if (documentSnapshot.exists()) {
                            mShareCurrent = true;

                            shareView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo_orange,0,0);
                            shareView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        }

                        if (mItemList.get(position).getItemType() == 7) {
                            ((PostItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        } else if (mItemList.get(position).getItemType() == 11) {
                            ((TalkeyItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        } else if (mItemList.get(position).getItemType() == 12) {
                            ((WalkeyItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        }

                    } catch (ClassCastException | IndexOutOfBoundsException ignored){ }

                }
            });
        } catch (NullPointerException ignored){}
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<Item> getItems() {
        return mItemList;
    }

    public ArrayList<User> getmFindList() {
        return mFindList;
    }

    public ArrayList<Poster> getmChallengeList() {
        return mChallengeList;
    }

    /**
     * The view type is the item's own type code, the same codes as 7, 11 and 12 above.
     */
    @Override
    public int getItemViewType(int position) {
        Item item = mItemList.get(position);
        return item.getItemType();
    }


}
