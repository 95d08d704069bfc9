package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adapter for comment rows. It passes itself to CustomSpannableString as both the more listener
 * and the profile listener.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener{
    private List<Item> mItemList;

    private Context mContext;

    /**
     * Users already loaded, checked before any Firestore read for a mentioned id.
     */
    private List<User> menItemList;
    /**
     * Collection holding user documents, keyed by user id.
     */
    private CollectionReference myUserRef;

    /**
     * Builds the display text from the comment, an optional played line and the date. It then
     * attaches the ordered mentioned users and the tags to the comment of the item at position.
     * type selects the item class: 1 GridItem, 2 GreedItem, 3 ReplyItem, 4 FirstItem, anything
     * else HeaderItem.
     */
    private void atEmojiString(final int position, final TextView like_count, final String comment, final String date2, final int type, final ArrayList<User> users, final long plays){
        String played_d = comment;
        try{
            if(plays != 0) {
                played_d = comment + "\n" + mContext.getString(R.string.played_by) + " " + plays;
            }
        }catch (NullPointerException np){

        }
        // With plays = 5 this is comment, then the played_by text and "5", then date2, each on its
        // own line.
        final String active_time = played_d + "\n" + date2;
        if(type == 1) {
            ((GridItem) mItemList.get(position)).getmComments().setmData(users);
            List<String> tgs = ((GridItem) mItemList.get(position)).getmComments().getTags();
            List<String> finalTgs;
            // Every branch requires at least one tag and throws on an empty list. A first tag of
            // "" means no stored tags, so a new list is started. Otherwise the item's own list is
            // used, and everything added below goes into that list.
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = tgs;
            }
            String tag = StringMunipulation.getLinks(active_time);
            if (!tag.equals("")) {
                // Links come back comma separated, and spaces around each comma are dropped: "a ,
                // b,c" gives a, b and c.
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            try{
                if(((GridItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((GridItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((GridItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if(type == 2) {
            ((GreedItem) mItemList.get(position)).getmComments().setmData(users);
            List<String> tgs = ((GreedItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = tgs;
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            try{
                if(((GreedItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((GreedItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((GreedItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if(type == 3){
            ((ReplyItem) mItemList.get(position)).getmComments().setmData(users);
            // Replies get no played_by tag, unlike the other item types.
            List<String> tgs = ((ReplyItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = tgs;
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((ReplyItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if (type == 4){
            ((FirstItem) mItemList.get(position)).getmComments().setmData(users);
            List<String> tgs = ((FirstItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = tgs;
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            try{
                if(((FirstItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((FirstItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            } catch (UnsupportedOperationException npe){

            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((FirstItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else {
            List<String> tgs = ((HeaderItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = tgs;
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            ((HeaderItem) mItemList.get(position)).getmComments().setmData(users);
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        }
    }
    /**
     * Resolves each mention to a User with a scaled profile bitmap. Cached users from menItemList
     * are used first, and others are read from Firestore. Once all mentions are loaded,
     * atEmojiString builds the text.
     */
    private void atEmojis(final int position, final List<String> users_mentioned, final TextView like_count, final String comment, final String date2, final int type, final long plays){
        ArrayList<User> usersSetArrayList;
        usersSetArrayList = new ArrayList<>();
        for(int i = 0; i < users_mentioned.size(); i++) {
            if (users_mentioned.get(i).length() > 3) {
                // each mention is "<user id><separator><position>"
                final String user_m = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                // The position is the part after the separator. A non-numeric part throws
                // NumberFormatException.
                final int s_i = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                boolean found = false;
                // A user id that appears more than once in menItemList starts one load per match.
                for (User user : menItemList) {
                    if (user.getUser_id().equals(user_m)) {
                        try{
                            user.setBlocked(false);
                            Glide.with(mContext)
                                    .asBitmap()
                                    .load(user.getWalkeys().get(0))
                                    .listener(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            // Returning false leaves failure handling to Glide.
                                            // The user is not added, so the mention set never
                                            // completes.
                                            return false;
                                        }
                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            // ascent() is negative, and the cast comes before the
                                            // doubling. An ascent of -14.5 gives 14 * 2 = 28, a 28
                                            // by 28 bitmap.
                                            int height = (int) (-like_count.getPaint().ascent()) * 2;
                                            Bitmap bitmap = Bitmap.createScaledBitmap(resource, height, height, true);
                                            user.setPosition(s_i);
                                            user.setBitmap(bitmap);
                                            usersSetArrayList.add(user);
                                            // A mention is only counted here once its picture has
                                            // loaded. If any mention is three characters or
                                            // shorter, or its load fails, the count never reaches
                                            // users_mentioned.size() and atEmojiString is never
                                            // called.
                                            if (usersSetArrayList.size() == users_mentioned.size()) {
                                                // Loads finish in any order, so the list is rebuilt
                                                // in users_mentioned order. Each user's position is
                                                // reset from its own mention, overwriting the s_i
                                                // set on arrival.
                                                ArrayList<User> sorted_Users = new ArrayList<>();
                                                for(int i = 0; i < users_mentioned.size(); i++) {
                                                    String userd = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                                                    int py = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                                                    for(int j = 0; j < usersSetArrayList.size(); j++) {
                                                        if (usersSetArrayList.get(j).getUser_id().equals(userd)) {
                                                            usersSetArrayList.get(j).setPosition(py);
                                                            sorted_Users.add(usersSetArrayList.get(j));
                                                        }
                                                    }
                                                    // This runs after the last mention is matched, so
                                                    // atEmojiString is called once, with the fully
                                                    // ordered list.
                                                    if(i == users_mentioned.size() - 1 ){
                                                        atEmojiString(position, like_count, comment, date2, type, sorted_Users, plays);
                                                    }
                                                }
                                            }
                                            // false lets Glide also deliver the resource to the
                                            // target behind submit().
                                            return false;
                                        }
                                    }).submit();
                        } catch (ArrayIndexOutOfBoundsException e){

                        }
                        // Set even when the load threw, so a cached user is never fetched from
                        // Firestore.
                        found = true;
                    }
                }
                // Missing users are read by id. Nothing is added when the document does not exist,
                // so the mention set then never completes.
                if (!found) {
                    myUserRef.document(user_m)
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if(documentSnapshot.exists()) {
                                final User user1 = documentSnapshot.toObject(User.class);
                                user1.setUser_id(documentSnapshot.getId());
                                myUserRef.document(user1.getUser_id())
                                        .collection(mContext.getString(R.string.database_following))
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot sn) {
                                        // Cleared before the check, so a user fetched again does
                                        // not keep an earlier blocked state.
                                        user1.setBlocked(false);
                                        if (sn.exists()) {
                                            Follow follow = sn.toObject(Follow.class);
                                            // The user is marked blocked only if the current
                                            // user's entry under their following collection is
                                            // flagged blocked and does not carry the current
                                            // user's own id.
                                            if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                user1.setBlocked(true);
                                            }
                                        }
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(user1.getWalkeys().get(0))
                                                .listener(new RequestListener<Bitmap>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                        int height = (int) (-like_count.getPaint().ascent()) * 2;
                                                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, height, height, true);
                                                        user1.setPosition(s_i);
                                                        user1.setBitmap(bitmap);
                                                        usersSetArrayList.add(user1);
                                                        if (usersSetArrayList.size() == users_mentioned.size()) {
                                                            ArrayList<User> sorted_Users = new ArrayList<>();
                                                            for (int i = 0; i < users_mentioned.size(); i++) {
                                                                String userd = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                                                                int py = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                                                                for (int j = 0; j < usersSetArrayList.size(); j++) {
                                                                    if (usersSetArrayList.get(j).getUser_id().equals(userd)) {
                                                                        usersSetArrayList.get(j).setPosition(py);
                                                                        sorted_Users.add(usersSetArrayList.get(j));
                                                                    }
                                                                }
                                                                if (i == users_mentioned.size() - 1) {
                                                                    atEmojiString(position, like_count, comment, date2, type, sorted_Users, plays);
                                                                }
                                                            }
                                                        }

                                                        return false;
                                                    }
                                                }).submit();
                                    }
                                });
                            }
                        }
                    });

                }
            }
        }
    }
}
