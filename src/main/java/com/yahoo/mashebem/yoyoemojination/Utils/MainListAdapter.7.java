package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Adapter over mItemList whose rows are told apart by getItemType codes: 4 is a ChallengeItem, 7 a
 * PostItem, 10 a FindItem, 11 a TalkeyItem and 12 a WalkeyItem. Each item is cast by its code.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener{

    private ArrayList<Item> mItemList;
    private ArrayList<Poster> mChallengeList = new ArrayList<>();
    private ArrayList<User> mFindList = new ArrayList<>();
    private Context mContext;

    public void addItem(int position, Item item) {
        mItemList.add(position, item);
        if(mItemList.get(position).getItemType()==4){
            // Replaces the challenge list rather than merging into it, so a later type-4 item
            // displaces an earlier one's list.
            mChallengeList=((ChallengeItem)mItemList.get(position)).getData();
        }
        if(mItemList.get(position).getItemType()==10){
            mFindList = ((FindItem)mItemList.get(position)).getData();
        }
        Log.d("mla", "addItem: load type " + mItemList.get(position).getItemTitle() +" "+mItemList.get(position).getItemTitle().equals("1"));

        if(mItemList.get(position).getItemTitle().equals("1")){
            Log.d("mla", "addItem: load type in " + mItemList.get(position).getItemTitle());
            // A type-4 item titled "1" returns here before any notify call.
            if(mItemList.get(position).getItemType()==4)
                return;
            final Poster[] obj = new Poster[1];
            // Only types 7 and 12 fill the holder.
            if(mItemList.get(position).getItemType()==7){
                obj[0] = ((PostItem)(mItemList.get(position))).getmPoster();
            } else if(mItemList.get(position).getItemType()==12){
                obj[0] = ((WalkeyItem)(mItemList.get(position))).getmPoster();
            }
            // The one-element array acts as a final holder the anonymous listener can capture.
            final Poster[] finalObj = obj;
            // Fetch the most liked post sharing the poster's second tag and use its image as the video path
            FirebaseFirestore.getInstance()
                    .collection(mContext.getString(R.string.posts))
                    .whereArrayContains( mContext.getString(R.string.field_tags), finalObj[0].getTagged().get(1))
                    .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING).limit(1)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            Poster challenge_obj;
                            // Reads only the first document. The query is limited to one result,
                            // ordered by likes descending.
                            challenge_obj = queryDocumentSnapshots.getDocuments()
                                    .get(0).toObject(Poster.class);

                            finalObj[0].setVid_path(challenge_obj.getImage_path());
                            Log.d("mla", "addItem: load type inner ");

                            finalObj[0].setSharedCurrent(true);
                            mChallengeList.add(finalObj[0]);
                            // This is a full refresh, because the change is to mChallengeList
                            // rather than to a position in mItemList. When the title is "1", it is
                            // the only notify this call makes.
                            notifyDataSetChanged();
                        }
                    });
        } else{
            notifyDataSetChanged();
        }
    }

    public void check_list(String post_id){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                Poster poster = null;
                if (mItemList.get(i).getItemType() == 7) {
                    poster = ((PostItem) mItemList.get(i)).getmPoster();
                } else if (mItemList.get(i).getItemType() == 11) {
                    poster = ((TalkeyItem) mItemList.get(i)).getmPoster();
                } else if(mItemList.get(i).getItemType() == 12){
                    poster = ((WalkeyItem) mItemList.get(i)).getmPoster();
                }
                // Only type 7 rows are removed, even though a poster is also read for types 11 and
                // 12.
                if (mItemList.get(i).getItemType() == 7 && poster!=null) {
                    if (poster.getPost_id().equals(post_id)) {
                        // remove(Object) drops the first equal element. The break right after it
                        // means the index shift from the removal never affects the loop.
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored){

        }
    }

    /**
     * Clears the "more" flag on the first type 7, 11 or 12 row whose post id matches, then stops.
     */
    private void changeItem(String post_id){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((PostItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((TalkeyItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((WalkeyItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                }

            }
        } catch (IndexOutOfBoundsException ignored){

        }

    }

    /**
     * Sets the online state on the first type 7, 11 or 12 row whose post id matches, then stops.
     * Only that one row is re-bound.
     */
    public void changeItem(String post_id, boolean online){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((PostItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((TalkeyItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((WalkeyItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored){

        }
    }

    /**
     * Applies edit results stored in the "recycle" preferences to the row whose post id equals the
     * stored key. If the changed flag is false, rows are removed instead.
     */
    public void changeItem() throws IndexOutOfBoundsException {
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(mContext.getString(R.string.changed),false);
        String key = prefs.getString(mContext.getString(R.string.key), "");
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                // This try sits inside the loop, so a ClassCastException on one entry skips only
                // that entry and the scan goes on.
                try {
                    if (value){
                        if (mItemList.get(i).getItemType() == 7) {
                            if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                // Like flags, counts, caption and mentions are copied only when
                                // the stored caption is non-empty. The comment count below is
                                // always copied.
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    // Splits on commas and drops the whitespace around them. For
                                    // example "ann , bob,cy" gives ["ann", "bob", "cy"].
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((PostItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((PostItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((PostItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((PostItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                // Wraps the same, now updated poster in a new PostItem with an
                                // empty title, so this slot holds a fresh item object. That item
                                // is also passed as the change payload.
                                mItemList.set(i, new PostItem("", ((PostItem) mItemList.get(i)).getmPoster()));

                                notifyItemChanged(i, mItemList.get(i));
                            }
                        } else if (mItemList.get(i).getItemType() == 11) {
                            if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((TalkeyItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                mItemList.set(i, new TalkeyItem("", ((TalkeyItem) mItemList.get(i)).getmPoster()));
                                notifyItemChanged(i, mItemList.get(i));

                            }
                        } else if (mItemList.get(i).getItemType() == 12) {
                            if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((WalkeyItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                mItemList.set(i, new WalkeyItem("", ((WalkeyItem) mItemList.get(i)).getmPoster()));
                                notifyItemChanged(i, mItemList.get(i));

                            }
                        }
                    } else {
                        // Runs only when the changed flag is false.
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                } catch (ClassCastException ignored){

                }

            }
        } catch (IndexOutOfBoundsException ignored){

        }
        // Resets the mode to not_editor after the loop, whatever the loop did.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.not_editor));
        editor.apply();
        editor.commit();
    }
}
