package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.List;

/**
 * Adapter for a mixed list of comment rows. Each Item reports a numeric type, and the methods cast
 * it to HeaderItem for 0, ReplyItem for 5, GreedItem for 2 and GridItem for the rest before
 * reading its Comments.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {


    private Boolean longClicker = false;
    private String keyName;

    private List<Item> mItemList;
    private Context mContext;

    public interface OnSelectedProListener {

        void onSelectDialogClicks(String btnTitle, boolean profile);
    }

    public interface OnScrollListener {

        void onScrollTo(int pos, String commentKey);
    }



    /**
     * Shows a user's avatar and name on a row and attaches the User to that row's Comments. When
     * reply is true the row may still be a HeaderItem, so the reply cast falls back to the header
     * cast. A position past the end of the list is ignored.
     */
    private void userPostInfo(User mUser, final int position, TextView mId,
                              CircleImageView post_image, boolean reply) {

        // Holds the profile photo value; when it is empty, a bitmap built from the first letter of
        // the username is loaded instead.
        String username = mUser.getProfile_photo();

        float ascent = mId.getPaint().ascent();
        float descent = mId.getPaint().descent();
        float txtId = mId.getTextSize();
        int color = ContextCompat.getColor(mContext, R.color.transparent_black);
        float outMargin = mId.getPaint().getStrokeWidth();


        Bitmap imageBitmap = null;
        int heightId = (int) mContext.getResources().getDimension(R.dimen.fifty_five_dp);




        if (username.equals("")){

            // The username must have at least one character here, or substring(0, 1) throws.
            imageBitmap = BitmapUtils.setRoundedCroppedBitmap(heightId, txtId, mUser.getUsername().substring(0, 1),
                    outMargin, ascent, descent, false,
                    null, color);

            Glide.with(mContext)
                    .load(imageBitmap)
                    .into(post_image);
        } else {
            Glide.with(mContext)
                    .load(username)
                    .into(post_image);
        }



        // keyName is a field and is overwritten on every bind, so it holds the last bound
        // username.
        keyName = mUser.getUsername();


        if (mUser.getVerified()){

            // Verified users get the R.string.ver text after a space, and the name goes to
            // CustomSpannableString together with the view instead of to setText.
            String verifiedName = keyName + " " + mContext.getString(R.string.ver);

            new CustomSpannableString(mId, verifiedName, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null, mContext.getString(R.string.put_null), "", null,
                    null, null, null);

        } else {

            // display the name
            mId.setText(keyName);

        }

        if (mUser.getBlocked()){
            mId.setTextColor(Color.GRAY);
        }

        // store the user data on the item
        try{
            if (reply){
                // if it is a reply
                try{
                    ((ReplyItem)mItemList.get(position)).getmComments().setUser_data(mUser);
                }catch (ClassCastException e){
                    ((HeaderItem)mItemList.get(position)).getmComments().setUser_data(mUser);
                }

            } else {
                ((HeaderItem)mItemList.get(position)).getmComments().setUser_data(mUser);

            }
        } catch (IndexOutOfBoundsException e){

        }
    }

    /**
     * mContext must implement OnSelectedProListener, or this cast throws ClassCastException.
     */
    private void toProfile(String username){

        ((OnSelectedProListener) mContext).onSelectDialogClicks(username, true);

    }


    /**
     * Reads the like document asynchronously and, when it arrives, writes the like count text, the
     * current like flags and the icon. The type is taken before the request, while the position is
     * used to index mItemList only when the callback runs.
     */
    private void SetLikeResource(final ImageView post_imgLike, final TextView imgLike, final int position,
                                 DocumentReference documentReference){

        final int type = getItemViewType(position);


        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // With no like document both flags stay false; otherwise like and likex are always
                // opposites, taken from the stored type.
                boolean like = false;
                boolean likex = false;

                if (documentSnapshot.exists()){
                    Like like1 = documentSnapshot.toObject(Like.class);
                    like = !like1.getType();
                    likex = like1.getType();
                }

                // Count 1 shows the count followed by R.string.like, a count above 1 shows it
                // followed by R.string.likes (3 gives "3" plus the likes text), and zero or less
                // shows R.string.likes alone.
                if (type == 0){
                    if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((HeaderItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((HeaderItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);

                }else if (type == 5){
                    // Rows of type 5 are normally ReplyItem, but if the item is a HeaderItem the
                    // cast fails and the same update runs on it as a header.
                    try{
                        if (((ReplyItem)mItemList.get(position)).getmComments().getLikes() == 1){

                            imgLike.setText(((ReplyItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.like));

                        } else if (((ReplyItem)mItemList.get(position)).getmComments().getLikes() > 1){

                            imgLike.setText(((ReplyItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.likes));

                        } else {
                            // no likes
                            imgLike.setText(mContext.getString(R.string.likes));
                        }


                        ((ReplyItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                        ((ReplyItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                        SetIcons setIcons = new SetIcons();

                        setIcons.setAlike(post_imgLike, like, likex);

                    } catch (ClassCastException e){
                        // the item at this position is a header, not a reply
                        if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() == 1){

                            imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.like));

                        } else if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() > 1){

                            imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.likes));

                        } else {
                            // no likes
                            imgLike.setText(mContext.getString(R.string.likes));
                        }


                        ((HeaderItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                        ((HeaderItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                        SetIcons setIcons = new SetIcons();

                        setIcons.setAlike(post_imgLike, like, likex);
                    }


                } else if (type == 2){
                    if (((GreedItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((GreedItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((GreedItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((GreedItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((GreedItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((GreedItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);
                } else {
                    if (((GridItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((GridItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((GridItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((GridItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((GridItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((GridItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);
                }

            }
        });


    }

    /**
     * Passes 0, 2, 5, 6 and 8 through as view types; any other item type becomes 1.
     */
    @Override
    public int getItemViewType(int position) {

        if (mItemList.get(position).getItemType() == 0){
            return 0;
        } else if (mItemList.get(position).getItemType() == 6){
            return 6;
        } else if (mItemList.get(position).getItemType() == 5){
            return 5;
        }else if (mItemList.get(position).getItemType() == 2){
            return 2;
        }else if (mItemList.get(position).getItemType() == 8){
            return 8;
        }


        return 1;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns the adapter's own list; changes made through it are not announced to the adapter.
     */
    public List<Item> getItems() {
        return mItemList;
    }

    /**
     * The position must be between 0 and the list size, or List.add throws. The whole list is then
     * redrawn instead of a single insertion.
     */
    public void addItem(final int position, final Item mItem){
        mItemList.add(position, mItem);
        notifyDataSetChanged();

    }



    /**
     * Looks up a comment by key and asks the context to scroll to it; every match calls
     * onScrollTo, not only the first. Items whose class does not fit the cast for their type are
     * skipped.
     */
    private void scrollToPos(String item_key, String bad){

        boolean found = false;

        for (int i = 0; i < mItemList.size(); i++){

            Comments mComment;

            try{
                if (mItemList.get(i).getItemType() == 0){
                    mComment = ((HeaderItem) mItemList.get(i)).getmComments();
                } else if (mItemList.get(i).getItemType() == 5) {
                    mComment = ((ReplyItem) mItemList.get(i)).getmComments();
                } else if (mItemList.get(i).getItemType() == 2) {
                    mComment = ((GreedItem) mItemList.get(i)).getmComments();
                } else {
                    mComment = ((GridItem) mItemList.get(i)).getmComments();
                }

               if (mComment.getComment_key().equals(item_key)){
                   found = true;

                   // If the context does not implement OnScrollListener the match still counts as
                   // found, so no toast appears, but nothing scrolls.
                   try{
                       ((OnScrollListener) mContext).onScrollTo(i, mComment.getPost_key());

                   }catch (ClassCastException e){
                   }
               }


            }catch (ClassCastException e){
            }

        }

        // With no match, the toast shows comment_deleted when bad equals that string and
        // comment_up otherwise.
        if (!found){

            if (!bad.equals(mContext.getString(R.string.comment_deleted))){

                Toast.makeText(mContext, mContext.getString(R.string.comment_up), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(mContext, mContext.getString(R.string.comment_deleted), Toast.LENGTH_SHORT).show();
            }


        }



    }

    /**
     * Finds rows whose comment key matches mComments. Rows whose highlight is already set are left
     * alone. With delX true the row takes highlight, reports, comment text and mentions from
     * mComments and is refreshed; otherwise the row is removed.
     */
    public void changeItem(final Comments mComments, boolean delX) {

        // change each item
        try{

            // An index error anywhere in the pass ends it without any message.
            for (int i = 0; i < mItemList.size(); i++){

                Comments mComment;
                try{
                    if (mItemList.get(i).getItemType() == 0){
                        mComment = ((HeaderItem) mItemList.get(i)).getmComments();
                    } else if (mItemList.get(i).getItemType() == 5) {
                        mComment = ((ReplyItem) mItemList.get(i)).getmComments();
                    } else if (mItemList.get(i).getItemType() == 2) {
                        mComment = ((GreedItem) mItemList.get(i)).getmComments();
                    } else {
                        mComment = ((GridItem) mItemList.get(i)).getmComments();
                    }

                    if (mComment.getComment_key().equals(mComments.getComment_key())){

                        if (!mComment.getHighlightCurrent()){

                            if (delX){
                                longClicker = false;


                                if (mItemList.get(i).getItemType() == 0){
                                    ((HeaderItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else if (mItemList.get(i).getItemType() == 5) {
                                    ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else if (mItemList.get(i).getItemType() == 2) {
                                    ((GreedItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((GreedItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((GreedItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((GreedItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else {
                                    ((GridItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((GridItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((GridItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((GridItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                }


                                // The item goes along as a payload, so a partial bind can receive
                                // it.
                                notifyItemChanged(i, mItemList.get(i));

                            } else {

                                mItemList.remove(mItemList.get(i));
                                // The removed index is reported so RecyclerView can update only
                                // that row.
                                notifyItemRemoved(i);
                            }
                        }


                    }


                }catch (ClassCastException e){


                }



            }


        } catch (IndexOutOfBoundsException e){

        }

    }
}
