package com.yahoo.mashebem.yoyoemojination.Utils;

import static android.content.Context.MODE_PRIVATE;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feed adapter that binds posts and handles their likes, reposts, mentions and recording controls.
 * It is also the more and profile listener for caption spans.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private Context mContext;
    private ArrayList<Item> mItemList;
    /**
     * Users checked before a mention is fetched from Firestore.
     */
    private List<User> menItemList;

    private int lastPos = 0;
    private FirebaseMethods firebaseMethods;
    /**
     * Shared by all rows.
     */
    private Boolean Clicker = false;

    private int gridWidth;

    /**
     * Root user collection used for like, repost and following lookups.
     */
    private CollectionReference myUserRef;


    /**
     * Binds the PostItem at position. Several steps finish asynchronously after this method
     * returns.
     */
    private void bindGridItem(@NonNull final PostViewHolder holder, final int position){
        PostItem CurrentItem = (PostItem)mItemList.get(position);
        // Every poster bound here gets position 1, whatever its adapter position.
        int type = 1;
        // Records the most recently bound adapter position.
        lastPos = position;
        CurrentItem.getmPoster().setPosition(type);

        String video;

        // Live posts first show blank text and placeholder images. The method ends with
        // setLive(false), so only the first bind after the flag is set does this.
        if (CurrentItem.getmPoster().getLive()){
            holder.username.setText("");
            holder.comment.setText("");
            holder.imageView.setImageResource(R.drawable.man_icon);
            holder.PostImage.setImageResource(R.drawable.yoyos_background);
            holder.PostLikes.setText("");
            holder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yoyo_emonjis_black, 0, 0);
            holder.post_likes.setTextColor(Color.WHITE);
        }


        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
        holder.post_yoyo.setTextColor(Color.WHITE);

        SetLikeResource(holder.PostLikes, holder.post_comment, holder.post_yoyo, holder.post_likes,
                CurrentItem.getmPoster().getUser_id(),CurrentItem.getmPoster().getPost_id(),position,
                CurrentItem.getmPoster().getLikes(),CurrentItem.getmPoster().getShared(),CurrentItem.getmPoster().getChallenge(),
                CurrentItem.getmPoster().getComments());

        
        // Read before the asynchronous load, so the "+N" overlay is drawn with the caption's text
        // metrics.
        final float ascent = holder.comment.getPaint().ascent();
        final float descent= holder.comment.getPaint().descent();
        final float textSize = holder.comment.getTextSize();
        final float strokeWidth = holder.comment.getPaint().getStrokeWidth();
        final String postDuration = CurrentItem.getmPoster().getDuration();
        
        

        gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        
        // Online posts use half the screen width, for example 1080 px becomes 540.
        if (CurrentItem.getmPoster().getOnline())gridWidth = (gridWidth*1)/2;
        

        // A non-empty video path wins. A null or empty one falls back to image_path.
        if (((PostItem) mItemList.get(position)).getmPoster().getVid_path() != null && !((PostItem) mItemList.get(position)).getmPoster().getVid_path().equals("")) {            
            video = ((PostItem) mItemList.get(position)).getmPoster().getVid_path();
        } else {
            video = "";
        }

        if (video.equals("")) {
            video = ((PostItem) mItemList.get(position)).getmPoster().getImage_path();
        }

        final String imagePath = video;

        // submit() gives Glide no view target. The listener itself puts the decoded bitmap into
        // PostImage, and returning false keeps Glide's default handling. On failure, PostImage
        // keeps whatever it showed before.
        Glide.with(mContext).asBitmap().load(imagePath)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d("mla", "onResourceReady: load " + model + " " +  dataSource + " " + isFirstResource);

                        // The "+N" overlay counts images beyond the first. For example, four
                        // images give the plus sign followed by 3.
                        if (CurrentItem.getmPoster().getImgs() != null && CurrentItem.getmPoster().getImgs().size() > 1){
                            String plus = mContext.getString(R.string.plus_sign) + (CurrentItem.getmPoster().getImgs().size()-1);
                            int shorty = (int)mContext.getResources().getDimension(R.dimen.thirty);

                            resource = BitmapUtils.setRoundedCroppedBitmap(shorty,textSize,plus,strokeWidth,ascent,descent,true,resource,
                                    ContextCompat.getColor(mContext , R.color.transparentGrey));
                            Glide.with(mContext).load(resource).into(holder.PostImage);
                            return false;

                        }
                        Glide.with(mContext).load(resource).into(holder.PostImage);
                        return false;
                    }
                }).submit();


        String cap = CurrentItem.getmPoster().getCaption();
        try {
            // If the separator is absent, indexOf returns -1 and substring throws; the empty catch
            // then keeps the whole caption.
            cap = cap.substring(0, cap.indexOf(mContext.getString(R.string.separator)));

        }catch (StringIndexOutOfBoundsException e){

        }



        // Applies only to captions longer than 300 characters while getMoreCurrent() is true. For
        // example, 450 characters become the first 300 plus the rm string.
        if (cap.length() > 300 && CurrentItem.getmPoster().getMoreCurrent()){
            cap = cap.substring(0,300) + mContext.getString(R.string.rm);
        }

        // An empty caption shows the duration if there is one, and otherwise the text_post string.
        if (cap.equals("") && !postDuration.equals("")){
            cap = postDuration;
        }

        if (cap.equals("")) {
            cap = mContext.getString(R.string.text_post);
        }

        try{
            // A NullPointerException here, such as from an absent play count, leaves the caption
            // without the played-by line.
            if (CurrentItem.getmPoster().getPlays() != 0){
                cap += "\n" + mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays();
            }
        }catch (NullPointerException ignored){}



        // Fixed copy of the finished caption for use inside the callbacks below.
        final String finalCap2 = cap;

        // mentions
        Pattern valid_id= Pattern.compile(":temp_(\\d\\d?):");
        // Matched against the full caption, not the truncated cap. Any token like ":temp_3:" or
        // ":temp_12:" switches to the mention path.
        Matcher id_match = valid_id.matcher(CurrentItem.getmPoster().getCaption());
        final ArrayList<User> mData = new ArrayList<>();

        if (id_match.find()) {
            final List<String> mentioned = CurrentItem.getmPoster().getMentioned();
            
            for (String s : mentioned
            ) {
                // Entries of three characters or fewer are skipped. Each kept entry is a user id,
                // the separator, then the mention's position.
                if (s.length() > 3){
                    String uid = s.substring(0, s.indexOf(mContext.getString(R.string.separator)));
                    final int position1 = Integer.parseInt(s.substring(s.indexOf(mContext.getString(R.string.separator))+1));
                    

                    boolean found = false;
                    // Users already in menItemList are reused. Only ids with no match are fetched
                    // from Firestore below.
                    for (final User use : menItemList
                    ) {
                        if (use.getUser_id().equals(uid)) {
                            // If resetting throws ArrayIndexOutOfBoundsException, the user is
                            // skipped without being marked found.
                            try {
                                use.setFrom_id(0);
                                use.setBlocked(false);
                            }catch (ArrayIndexOutOfBoundsException ignored){
                                continue;
                            }
                            found = true;

                            try {
                                use.setBlocked(false);
                                // The first walkey is loaded as the mention's inline avatar.
                                Glide.with(mContext).asBitmap().load(use.getWalkeys().get(0)).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Ascent is negative, so it is negated and the avatar
                                        // becomes a square twice the text's ascent. Example: an
                                        // ascent of -30.4 gives (int)30.4 * 2 = 60 px.
                                        int height= (int) (-holder.comment.getPaint().ascent()) *2;

                                        resource = Bitmap.createScaledBitmap(resource,height,height,true);
                                        use.setPosition(position1);
                                        use.setBitmap(resource);
                                        mData.add(use);
                                        // mData is filled by asynchronous avatar loads from both
                                        // the cached and the fetched branch, and the caption is
                                        // rendered only when its size reaches mentioned.size(). A
                                        // skipped short entry, a missing user document or a failed
                                        // image load keeps the count short, so this path then
                                        // never renders the caption.
                                        if (mData.size() == mentioned.size()) {
                                            // put the loaded users in the order they are mentioned
                                            ArrayList<User> mData1 = new ArrayList<>();
                                            for (int i = 0; i < mentioned.size(); i++) {
                                                String uid = mentioned.get(i).substring(0,mentioned.get(i).indexOf("~"));

                                                // The text after the separator must be a decimal
                                                // integer. Otherwise parseInt throws
                                                // NumberFormatException, and nothing here catches
                                                // it.
                                                int position1 = Integer.parseInt(mentioned.get(i).substring(mentioned.get(i).indexOf("~")+1));

                                                for (int j = 0; j < mData.size(); j++) {
                                                    if (mData.get(j).getUser_id().equals(uid)){
                                                        mData.get(j).setPosition(position1);
                                                        mData1.add(mData.get(j));
                                                    }
                                                }
                                                // Runs once, after the last mentioned entry is
                                                // placed, so mData1 is complete when it is stored on
                                                // the poster and passed to appex.
                                                if (i == mentioned.size() - 1) {

                                                    CurrentItem.getmPoster().setmData(mData1);
                                                    List<String> tags = CurrentItem.getmPoster().getTags();
                                                    String links = StringMunipulation.getLinks(finalCap2);

                                                    if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));

                                                    try{
                                                        if (CurrentItem.getmPoster().getPlays() != 0){
                                                            tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                                                        }
                                                    }catch (NullPointerException | UnsupportedOperationException ignored){}

                                                    // A trailing empty tag makes appex receive null
                                                    // instead of a list.
                                                    if (tags.get(tags.size()-1).equals(""))tags = null;

                                                    appex(holder.comment, finalCap2,mContext.getString(R.string.put_null),mContext,mData1,CurrentItem.getmPoster().getPost_id(),position,tags,
                                                            CurrentItem.getmPoster().getTagged());




                                                }
                                            }


                                        }
                                        return false;
                                    }
                                }).submit();
                            }catch (ArrayIndexOutOfBoundsException ignored){}
                        }

                    }
                    if (!found){
                        // A user document that does not exist adds nothing to mData.
                        myUserRef.document(uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()){
                                    final User use = documentSnapshot.toObject(User.class);
                                    use.setUser_id(documentSnapshot.getId());

                                    // Reads the current user's entry in the mentioned user's
                                    // following collection, so a signed-in user is required.
                                    myUserRef.document(use.getUser_id())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                                            // Blocked starts false and is set only by the check
                                            // below.
                                            use.setBlocked(false);

                                            if (documentSnapshot.exists()){
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                // Only a block recorded under a user id other than
                                                // the current user's marks the mention blocked.
                                                if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                                    use.setBlocked(true);
                                                }

                                            }
                                            Glide.with(mContext).asBitmap().load(use.getWalkeys().get(0)).listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    int height= (int) (-holder.comment.getPaint().ascent()) *2;

                                                    resource = Bitmap.createScaledBitmap(resource,height,height,true);
                                                    use.setPosition(position1);
                                                    use.setBitmap(resource);
                                                    mData.add(use);
                                                    if (mData.size() == mentioned.size()) {
                                                        ArrayList<User> mData1 = new ArrayList<>();
                                                        for (int i = 0; i < mentioned.size(); i++) {
                                                            String uid = mentioned.get(i).substring(0,mentioned.get(i).indexOf("~"));

                                                            int position1 = Integer.parseInt(mentioned.get(i).substring(mentioned.get(i).indexOf("~")+1));

                                                            for (int j = 0; j < mData.size(); j++) {
                                                                if (mData.get(j).getUser_id().equals(uid)){
                                                                    mData.get(j).setPosition(position1);
                                                                    mData1.add(mData.get(j));
                                                                }
                                                            }
                                                            if (i == mentioned.size() - 1) {
                                                                CurrentItem.getmPoster().setmData(mData1);
                                                                List<String> tags = CurrentItem.getmPoster().getTags();
                                                                String links = StringMunipulation.getLinks(finalCap2);

                                                                try{
                                                                    if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));
                                                                }catch (UnsupportedOperationException ignored){}


                                                                try{
                                                                    if (CurrentItem.getmPoster().getPlays() != 0){
                                                                        tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                                                                    }
                                                                }catch (NullPointerException | UnsupportedOperationException ignored){}

                                                                if (tags.get(tags.size()-1).equals(""))tags = null;

                                                                appex(holder.comment , finalCap2,mContext.getString(R.string.put_null),mContext,mData1,CurrentItem.getmPoster().getPost_id(),position,tags,
                                                                        CurrentItem.getmPoster().getTagged());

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

        }else {
            int attr = 0;
            String links = StringMunipulation.getLinks(finalCap2);
            List<String> tags = CurrentItem.getmPoster().getTags();
            
            // A first tag of "" marks the poster as having no tags, so a new list is used.
            // Otherwise links and the play count are appended to the poster's own list.
            if (tags.get(0).equals(""))tags = new ArrayList<>();
            
            if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));
            
            
            try{
                if (CurrentItem.getmPoster().getPlays() != 0){
                    
                    tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                }
            }catch (NullPointerException ignored){
                
            }catch (UnsupportedOperationException ignored){
                // A fixed-size tags list throws UnsupportedOperationException on add. It is then
                // replaced by a new list holding only the played-by line, which drops the existing
                // tags.
                if (CurrentItem.getmPoster().getPlays() != 0){
                    tags = new ArrayList<>();
                    tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                }
            }

            // This adapter is passed as both the more and the profile listener.
            new CustomSpannableString(holder.comment, finalCap2,mContext.getString(R.string.put_null),mContext,null,null,attr,null,mContext.getString(R.string.put_null),
                    CurrentItem.getmPoster().getPost_id(), this,this,tags,CurrentItem.getmPoster().getTagged());
        }



        String timestamp = LastSeenTime.getTimestamp(CurrentItem.getmPoster().getLong_time(), mContext);
        long seen = CurrentItem.getmPoster().getSeen();
        String v = "";
        // The view count is shown only above one. For example, seen = 5 appends the slash string,
        // 5 and the views string.
        if (seen > 1) v = mContext.getString(R.string.slash) + seen +mContext.getString(R.string.views);

        String pro = "";
        if (CurrentItem.getmPoster().getSponsor()) pro = "\n"+mContext.getString(R.string.sponsored);
        holder.time.setText(timestamp + v + pro);

        // The signed-in user's own posts use the locally stored CurrentUser instead of a lookup.
        if (CurrentItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            User user = CurrentUser.user(mContext);

            userPostInfo(user.getUsername(), holder.username, user.getProfile_photo(), holder.imageView, user.getVerified(),
                    CurrentItem.getmPoster().getSponsor(), position);
        }else {
            search(CurrentItem.getmPoster().getUser_id(), holder.username, holder.imageView,
                    CurrentItem.getmPoster().getSponsor(), position);
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null blocked flag disables the action just as true does. The other click
                // handlers that check getBlocked() follow the same rule.
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity)mContext).toggleEditOnline(CurrentItem.getmPoster().getUser_id() , true);
                }
            }
        });

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity)mContext).toggleEditOnline(CurrentItem.getmPoster().getUser_id() , true);
                }
            }
        });

        holder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    // These preferences are written before toggleEdit is called.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),MODE_PRIVATE).edit();
                    editor.putBoolean(mContext.getString(R.string.set_state),false);
                    editor.putString(mContext.getString(R.string.talkey_url),CurrentItem.getmPoster().getTalkey_path());
                    editor.apply();
                    // commit() returns only after the write, so the values are stored before the
                    // next line runs.
                    editor.commit();
                    ((MainActivity)mContext).toggleEdit(CurrentItem.getmPoster(),true,0);
                }
            }
        });

        // The long press opens the more list even for blocked posts.
        holder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                    ((MainActivity) mContext).toMoreList(CurrentItem.getmPoster());

                return true;
            }
        });

        // An image_path of exactly "walkey" or "talkey" selects the shout-out label here and a
        // different flow in the click handlers below.
        if (((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("walkey")
            || ((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey"))
        holder.challengeBtn.setText(mContext.getString(R.string.shout_out)); else holder.challengeBtn.setText(mContext.getString(R.string.challenger));

        // Visibility is set in both branches because holders are reused for other positions.
        if (CurrentItem.getmPoster().getOnline()){
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.post_menu.setVisibility(View.GONE);
            holder.uploadTalkey.setVisibility(View.VISIBLE);
            holder.uploadWalkey.setText(mContext.getString(R.string.talkey_yoyo));
            holder.h1.setVisibility(View.GONE);
            holder.h2.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
            holder.post_comment.setText(mContext.getString(R.string.cancel));
            holder.post_comment.setTextColor(Color.RED);


        }else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            holder.post_menu.setVisibility(View.VISIBLE);
            holder.h1.setVisibility(View.VISIBLE);
            holder.h2.setVisibility(View.VISIBLE);
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_speech_bubble, 0, 0);


        }

        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }});

        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    if (((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("walkey")
                            || ((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")){
                        // Both preference files are written before uploadWalkey runs.
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment),
                                MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        // The same "11" is passed to uploadWalkey below, so keep the two equal.
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey),MODE_PRIVATE).edit();
                        editor1.putString(mContext.getString(R.string.pic_path),"");
                        editor1.putString(mContext.getString(R.string.challenge),"");
                        editor1.putString(mContext.getString(R.string.field_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.about_challenge),"");
                        editor1.putBoolean(mContext.getString(R.string.official_logo),false);
                        editor1.putBoolean(mContext.getString(R.string.add_challenge),false);
                        editor1.putBoolean(mContext.getString(R.string.semi_pro),false);
                        editor1.putBoolean(mContext.getString(R.string.ad),false);
                        // Only this handler stores challenge_user_id. The mic handler's otherwise
                        // identical flow does not.
                        editor1.putString(mContext.getString(R.string.challenge_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.tag_id),"");
                        editor1.apply();
                        editor1.commit();

                        ((MainActivity)mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    }else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }});

        // Offline posts go to swipyChanges. Online posts start the same upload flow as
        // uploadWalkey.
        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CurrentItem.getmPoster().getOnline()) {
                    ((MainActivity)mContext).swipyChanges(null,((PostItem) mItemList.get(position)).getmPoster());
                }else {
                    if (((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("walkey")
                            || ((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")){
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment),
                                MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey),MODE_PRIVATE).edit();
                        editor1.putString(mContext.getString(R.string.pic_path),"");
                        editor1.putString(mContext.getString(R.string.challenge),"");
                        editor1.putString(mContext.getString(R.string.field_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.about_challenge),"");
                        editor1.putBoolean(mContext.getString(R.string.official_logo),false);
                        editor1.putBoolean(mContext.getString(R.string.add_challenge),false);
                        editor1.putBoolean(mContext.getString(R.string.semi_pro),false);
                        editor1.putBoolean(mContext.getString(R.string.ad),false);
                        editor1.putString(mContext.getString(R.string.tag_id),"");
                        editor1.apply();
                        editor1.commit();

                        ((MainActivity)mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    }else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }

                }
            }});

        // Acts even for blocked posts.
        holder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The non-walkey branch marks the list's poster as shared, unsponsored and not
                // double-liked, with challenge 1, before goChallenge.
                if (((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("walkey")
                        || ((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")) {

                    ((MainActivity)mContext).swipyChanges(null,((PostItem) mItemList.get(position)).getmPoster());
                }else {
                    ((PostItem) mItemList.get(position)).getmPoster().setSponsor(false);
                    ((PostItem) mItemList.get(position)).getmPoster().setSharedCurrent(true);
                    ((PostItem) mItemList.get(position)).getmPoster().setLikexCurrent(false);
                    ((PostItem) mItemList.get(position)).getmPoster().setComment_key(mContext.getString(R.string.challenger));
                    ((PostItem) mItemList.get(position)).getmPoster().setChallenge((long)1);
                    ((MainActivity) mContext).goChallenge(((PostItem) mItemList.get(position)).getmPoster(),true);
                }
            }});


        

        holder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    if (CurrentItem.getmPoster().getOnline()) {
                        ((MainActivity)mContext).stopRecording();
                    }else {
                        Poster poster = CurrentItem.getmPoster();
                        // comment_key is cleared because the challenge button sets it on the same
                        // poster object.
                        poster.setComment_key(null);
                        ((MainActivity)mContext).toComment(poster);
                    }
                }
            }
        });

        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                //                                    GO LONG PRESS
                String postUid = CurrentItem.getmPoster().getUser_id();
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    // A null double-like state means it is not known yet, so the long press does
                    // nothing.
                    if (CurrentItem.getmPoster().getLikexCurrent() != null) {
                        // Like documents live under the post owner's posts, keyed by the current
                        // user's uid.
                        final DocumentReference docRef = myUserRef.document(postUid)
                                .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int previous = 0;
                        long j;

                        // A double like counts as two. Turning it off subtracts 2. Turning it on
                        // adds 2, or adds 1 when a single like is active, because that single like
                        // is dropped. Example: 10 likes with a single like active become 11.
                        if (CurrentItem.getmPoster().getLikexCurrent()) {
                            j = CurrentItem.getmPoster().getLikes() - 2L;
                            previous = -2;
                        } else {
                            if (CurrentItem.getmPoster().getLikeCurrent()) {
                                j = CurrentItem.getmPoster().getLikes() + 1L;
                                previous = 1;
                                CurrentItem.getmPoster().setLikeCurrent(false);
                            } else{
                                j = CurrentItem.getmPoster().getLikes() + 2L;
                                previous = 2;
                            }
                        }

                        //update the poster with all the new info
                        ((PostItem) mItemList.get(position)).getmPoster().setLikexCurrent(!(CurrentItem.getmPoster().getLikexCurrent()));
                        ((PostItem) mItemList.get(position)).getmPoster().setLikes(j);

                        new SetIcons().setAlike(holder.post_likes, CurrentItem.getmPoster().getLikeCurrent(),
                                CurrentItem.getmPoster().getLikexCurrent(), mContext);
                        holder.PostLikes.setText("");
                        String likes = LastSeenTime.coolFormat(((PostItem) mItemList.get(position)).getmPoster().getLikes(), 0);
                        // A count above zero shows the formatted number. Otherwise the bare likes
                        // label is shown.
                        if (((PostItem) mItemList.get(position)).getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + likes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        // The singular label is used at 0 and 1, e.g. "1 like", and the plural
                        // from 2.
                        if (((PostItem) mItemList.get(position)).getmPoster().getLikes() > 1){
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.likes));
                        }else {
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.like));
                        }

                        // After the toggle above, this holds the state from before the click. The
                        // same holds for newLike in the single like and reyoyo handlers.
                        boolean newLike = !CurrentItem.getmPoster().getLikexCurrent();
                        firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                                "double_likes", mContext.getString(R.string.likex),previous);
                    }
                }

                return true;
            }
        });

        holder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //                                    GO LIKES
                ((MainActivity)mContext).toUserList(CurrentItem.getmPoster().getUser_id(),CurrentItem.getmPoster().getPost_id(),
                        mContext.getString(R.string.likes),null);
            }
        });

        holder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //                                    GO MORE
                ((MainActivity) mContext).toMoreList(CurrentItem.getmPoster());
            }});

        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicker is one field shared by every row. When any condition fails it is reset
                // to false instead of liking.
                if (CurrentItem.getmPoster().getBlocked() != null && !Clicker && !CurrentItem.getmPoster().getBlocked()
                        && CurrentItem.getmPoster().getLikexCurrent() != null){
                    boolean xneg = CurrentItem.getmPoster().getLikexCurrent();
                    String postUid = CurrentItem.getmPoster().getUser_id();

                    // A single tap does nothing while a double like is active.
                    if(!xneg){
                        final DocumentReference docRef = myUserRef.document(postUid)
                                .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int previous;
                        long j;
                        // A single like moves the count by one in either direction.
                        if (CurrentItem.getmPoster().getLikeCurrent()) {
                            j = CurrentItem.getmPoster().getLikes() - 1L;
                            previous = -1;
                        } else {
                            j = CurrentItem.getmPoster().getLikes() + 1L;
                            previous = 1;
                        }

                        //update the poster with all the new info
                        ((PostItem) mItemList.get(position)).getmPoster().setLikeCurrent(!(CurrentItem.getmPoster().getLikeCurrent()));
                        ((PostItem) mItemList.get(position)).getmPoster().setLikes(j);

                        new SetIcons().setAlike(holder.post_likes, CurrentItem.getmPoster().getLikeCurrent(),
                                CurrentItem.getmPoster().getLikexCurrent(), mContext);
                        holder.PostLikes.setText("");
                        String likes = LastSeenTime.coolFormat(((PostItem) mItemList.get(position)).getmPoster().getLikes(), 0);
                        if (((PostItem) mItemList.get(position)).getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + likes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }

                        if (((PostItem) mItemList.get(position)).getmPoster().getLikes() > 1){
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.likes));
                        }else {
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.like));
                        }

                        boolean newLike = !CurrentItem.getmPoster().getLikeCurrent();
                        firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                                "single_likes", mContext.getString(R.string.likes),previous);
                    }

                } else{
                    Clicker = false;
                }
            }});

        holder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reposts are counted the same way in a "reyoyo" subcollection, moving by one.
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked() && CurrentItem.getmPoster().getSharedCurrent() != null){
                    String postUid = CurrentItem.getmPoster().getUser_id();
                    final DocumentReference docRef = myUserRef.document(postUid)
                            .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                            .collection("reyoyo")
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    int previous;
                    long j;
                    if (CurrentItem.getmPoster().getSharedCurrent()) {
                        j = CurrentItem.getmPoster().getShared() - 1L;
                        holder.post_yoyo.setTextColor(Color.GRAY);
                        previous = -1;
                    } else {
                        j = CurrentItem.getmPoster().getShared() + 1L;
                        holder.post_yoyo.setTextColor(Color.WHITE);
                        previous = 1;
                    }

                    holder.post_yoyo.setText("");
                    CurrentItem.getmPoster().setSharedCurrent(!(CurrentItem.getmPoster().getSharedCurrent()));
                    CurrentItem.getmPoster().setShared(j);

                    String likes = LastSeenTime.coolFormat(j, 0);
                    // At zero the reyoyo label replaces the number.
                    if (j > 0) {
                        holder.post_yoyo.setText("" + likes);
                    } else {
                        holder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                    }



                    if (CurrentItem.getmPoster().getSharedCurrent()){
                        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo_orange, 0, 0);
                        holder.post_yoyo.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    }
                    else {
                        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
                        holder.post_yoyo.setTextColor(Color.WHITE);
                    }


                    boolean newLike = !CurrentItem.getmPoster().getSharedCurrent();
                    firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                            "reyoyo", mContext.getString(R.string.shared),previous);
                }

            }});

        ((PostItem) mItemList.get(position)).getmPoster().setLive(false);


    }

}
