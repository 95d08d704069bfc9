package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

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
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Adapter for the main list. Walkey items are bound by bindWalkeyItem, and the adapter itself is
 * the more and profile listener for the caption spans it creates.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    /**
     * Items by adapter position. bindWalkeyItem casts the entry at its position to WalkeyItem.
     */
    private ArrayList<Item> mItemList;
    /**
     * Users already loaded, checked before any Firestore lookup for a mentioned user.
     */
    private List<User> menItemList;
    private Context mContext;
    /**
     * While true, a tap on post_likes does nothing but reset it to false.
     */
    private Boolean Clicker = false;
    private CollectionReference myUserRef;
    private FirebaseMethods firebaseMethods;
    /**
     * Position of the most recent bind.
     */
    private int lastPos = 0;

    /**
     * Screen width in pixels, halved for online posts. It is rewritten on every bind and read
     * later by the image callbacks when they fire, so they see the width stored by the latest
     * bind.
     */
    private int gridWidth;

    /**
     * Binds the WalkeyItem at postex. It resets placeholders for live posts, loads and composes
     * the post picture, builds the caption with mention avatars and tags, fills the time line and
     * author, and attaches every click handler. Requires a signed-in Firebase user.
     */
    private void bindWalkeyItem(final WalkeyViewHolder viewHolder, final int postex) {
        final WalkeyItem walkeyItem = (WalkeyItem) mItemList.get(postex);
        lastPos = postex;
        walkeyItem.getmPoster().setPosition(1);

        // real is never changed in this method. It clears the blocked flag on cached mention users
        // and, at the end, the poster's live flag, so the placeholder reset below runs on one bind
        // after live is set.
        boolean live = walkeyItem.getmPoster().getLive();
        Boolean real = false;
        if(live) {
            viewHolder.username.setText("");
            viewHolder.comment.setText("");
            viewHolder.imageView.setImageResource(R.drawable.man_icon);

            viewHolder.PostImage.setImageResource(R.drawable.yoyos_background);
            viewHolder.PostLikes.setText("");
            viewHolder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yoyo_emonjis_black, 0, 0);
            viewHolder.post_likes.setTextColor(Color.WHITE);
        }
        // The reyoyo icon and colour are reset on every bind, so a holder that showed the orange
        // state from a tap below starts plain.
        viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
        viewHolder.post_yoyo.setTextColor(Color.WHITE);
        SetLikeResource(viewHolder.PostLikes, viewHolder.post_comment, viewHolder.post_yoyo, viewHolder.post_likes, walkeyItem.getmPoster().getUser_id(),walkeyItem.getmPoster().getPost_id(), postex, walkeyItem.getmPoster().getLikes(), walkeyItem.getmPoster().getShared(), walkeyItem.getmPoster().getChallenge(), walkeyItem.getmPoster().getComments());
        // Metrics are taken from the comment paint at bind time. ascent() is negative and
        // descent() is positive, and both are passed on as measured.
        float heightInfo = viewHolder.comment.getPaint().ascent();
        float heightInfo2 = viewHolder.comment.getPaint().descent();
        float textSize = viewHolder.comment.getTextSize();
        float stroke = viewHolder.comment.getPaint().getStrokeWidth();
        String mic = walkeyItem.getmPoster().getDuration();

        // Integer arithmetic for online posts: 1080 → 540, and 1081 → 540 as well.
        gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        if (walkeyItem.getmPoster().getOnline()) {
            gridWidth = gridWidth * 1 / 2;

        }
        // The picture is fetched remotely unless all three checks hold: other_path is "11", the
        // sponsorship id equals the signed-in user's id, and it also equals the post author's id.
        // The last two checks run only after the first holds, and they need a signed-in user.
        if (!(walkeyItem.getmPoster().getOther_path().equals("11")
                && ((WalkeyItem) mItemList.get(postex)).getmPoster().getSponsorship().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                && ((WalkeyItem) mItemList.get(postex)).getmPoster().getSponsorship().equals(((WalkeyItem) mItemList.get(postex)).getmPoster().getUser_id()))) {
            String urlPic = "", path;

            // A non-empty video path is preferred over the image path.
            if (((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path() != null && !((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path().equals("")){
                urlPic = ((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path();
            }

            if (urlPic.equals("")) {
                path = ((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path();
            } else {
                path = urlPic;
            }

            // submit() loads into a detached target, not a view. The bitmap is only used inside
            // the listener, which composes it and draws the result into PostImage with a second
            // load. Returning false leaves failure handling and delivery to Glide.
            Glide.with(mContext)
                    .asBitmap()
                    .load(path)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("mla", "onResourceReady: load "+((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path());
                            // The item at postex is looked up again when the load finishes, so
                            // this reads the list as it is at that moment. A video path is
                            // composed without an overlay, and a talkey post uses an overlay from
                            // mImageIds. With neither, nothing is drawn and PostImage keeps what
                            // it showed before.
                            if (((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path() != null && !((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path().equals("")) {
                                final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                                        resource,
                                        null,
                                        gridWidth,
                                        mic,
                                        textSize,
                                        stroke,
                                        heightInfo,
                                        heightInfo2,
                                        mContext,
                                        walkeyItem.getmPoster().getPlayed(),
                                        true,
                                        "1");
                                // Loading the composed bitmap through Glide lets into() cancel any
                                // earlier request still pending on this view.
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(emoji_bitmap)
                                        .into(viewHolder.PostImage);
                            } else if (!walkeyItem.getmPoster().getTalkey_path().equals("") && walkeyItem.getmPoster().getPathey().equals("talkey")) {
                                Bitmap challenger_bitmap;
                                challenger_bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[33]);
                                final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                                        resource,
                                        challenger_bitmap,
                                        gridWidth,
                                        mic,
                                        textSize,
                                        stroke,
                                        heightInfo,
                                        heightInfo2,
                                        mContext,
                                        walkeyItem.getmPoster().getPlayed(),
                                        true,
                                        walkeyItem.getmPoster().getOther_path());
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(emoji_bitmap)
                                        .into(viewHolder.PostImage);
                            }
                            return false;
                        }
                    }).submit();
        } else {
            // own sponsored post: the bitmap is read from the local database
            Context context = mContext;
            // The local list must hold at least one bitmap. Its first entry is passed as both the
            // picture and the overlay, and it is read synchronously during the bind.
            CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(context);
            ArrayList<Bitmap> list = currentYoyoSqliteHelper.getBitList(mContext);
            final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                    list.get(0),
                    list.get(0),
                    gridWidth,
                    mic,
                    textSize,
                    stroke,
                    heightInfo,
                    heightInfo2,
                    mContext,
                    walkeyItem.getmPoster().getPlayed(),
                    true,
                    "11");
            Glide.with(mContext)
                    .asBitmap()
                    .load(emoji_bitmap)
                    .into(viewHolder.PostImage);
        }

        // Only the text before the first separator is shown. Without a separator, indexOf gives
        // -1, substring throws, and the catch keeps the whole caption. A null caption is not
        // caught.
        String medy_captions = walkeyItem.getmPoster().getCaption();
        try {
            medy_captions = medy_captions.substring(0, medy_captions.indexOf(mContext.getString(R.string.separator)));
        } catch (StringIndexOutOfBoundsException sio) {

        }
        // Long captions are cut to 300 characters plus the rm string when moreCurrent is set, so a
        // 450-character caption shows its first 300.
        if (medy_captions.length() > 300 && walkeyItem.getmPoster().getMoreCurrent()) {
            medy_captions = medy_captions.substring(0, 300) + mContext.getString(R.string.rm);
        }
        // without a caption the duration is shown, or the text post label when there is none
        if (medy_captions.equals("")) {
            medy_captions = mic.equals("") ? mContext.getString(R.string.text_post) : mic;
        }

        // A NullPointerException while reading the play count leaves the caption without the
        // played-by line. A count of 0 adds nothing either.
        try {
            if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                medy_captions = medy_captions + "\n" + mContext.getString(R.string.played_by) +  " " + walkeyItem.getmPoster().getPlays();
            }
        }catch (NullPointerException e){

        }

        // Matches a marker such as ":temp_7:" or ":temp_42:", with one or two digits between
        // ":temp_" and ":". It is searched in the full caption, so a marker after the separator
        // still selects the mention path.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?)"+":");
        Matcher matcher = pattern.matcher(walkeyItem.getmPoster().getCaption());
        // Mention users resolved by the loads below are collected here, whether they come from
        // menItemList or from Firestore. Both paths add to this one list. Whichever load brings
        // its size up to the number of mentioned entries rebuilds the caption. An entry that is
        // skipped, not found or never loads stops that from happening, and then the comment view
        // is not set in this bind.
        final ArrayList<User> mData = new ArrayList<>();
        if(matcher.find()){
            List<String> list = walkeyItem.getmPoster().getMentioned();
            final List<String> strings = list;

            for(String string : list){
                // each entry is a user id, the separator, then the position in the caption
                if (string.length() > 3) {
                    // The id is the text before the first separator and the position is the text
                    // after it. A position that is not a whole number makes parseInt throw
                    // NumberFormatException.
                    String second = string.substring(0, string.indexOf(mContext.getString(R.string.separator)));
                    int position = Integer.parseInt(string.substring(string.indexOf(mContext.getString(R.string.separator)) + 1));

                    boolean fromIfilter = false;

                    // Users already in menItemList are used without a fetch. fromIfilter stays
                    // false, and Firestore is asked, only when no cached user has this id. Every
                    // cached match starts its own avatar load.
                    for (int x = 0; x < menItemList.size(); x++) {
                        if (menItemList.get(x).getUser_id().equals(second)) {
                            User user = menItemList.get(x);
                            try {
                                user.setFrom_id(0);
                                user.setBlocked(real);
                            } catch (ArrayIndexOutOfBoundsException a) {
                                continue;
                            }
                            try {
                                user.setBlocked(real);
                                final String finalMedy_captions = medy_captions;
                                final int finalPosition = position;
                                final User finedUser = user;
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(user.getWalkeys().get(0))
                                        .listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                // Avatars are scaled to a square twice the text
                                                // ascent. An ascent of -24.6 gives textHeight 24
                                                // after the cast, and so a 48 × 48 bitmap.
                                                int textHeight = (int) -viewHolder.comment.getPaint().ascent();
                                                resource = Bitmap.createScaledBitmap(resource, textHeight * 2, textHeight * 2, true);

                                                finedUser.setPosition(finalPosition);
                                                finedUser.setBitmap(resource);

                                                mData.add(finedUser);
                                                if (mData.size() == strings.size()) {
                                                    ArrayList<User> f = new ArrayList<>();

                                                    // Rebuilds the users in the order of the mentioned
                                                    // entries, split at "~". Each collected user whose
                                                    // id matches an entry gets that entry's position and
                                                    // is appended to f. For entries "u1~3" and "u2~10",
                                                    // where u2's avatar arrives first, mData is [u2, u1]
                                                    // and f ends as [u1 at 3, u2 at 10].
                                                    for (int x = 0; x < strings.size(); x++) {
                                                        String second = strings.get(x).substring(0, strings.get(x).indexOf("~"));
                                                        int position = Integer.parseInt(strings.get(x).substring(strings.get(x).indexOf("~") + 1));
                                                        for (int i = 0; i < mData.size(); i++) {
                                                            if (mData.get(i).getUser_id().equals(second)) {
                                                                mData.get(i).setPosition(position);
                                                                f.add(mData.get(i));
                                                            }
                                                        }

                                                        if (x == strings.size() - 1) {
                                                            walkeyItem.getmPoster().setmData(f);

                                                            // Links found in the caption are added to the tag
                                                            // list, split on commas with any surrounding spaces:
                                                            // "a.com , b.com" gives "a.com" and "b.com".
                                                            List<String> mTags = walkeyItem.getmPoster().getTags();
                                                            String link = StringMunipulation.getLinks(finalMedy_captions);
                                                            if (!link.equals("")) {

                                                                mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
                                                            }
                                                            // A fixed-size tag list makes add throw
                                                            // UnsupportedOperationException, and the played-by
                                                            // tag is then left out.
                                                            try {
                                                                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                                                                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                                                                }
                                                            }catch (NullPointerException e){

                                                            } catch (UnsupportedOperationException u){

                                                            }

                                                            // The tag list must have at least one entry. When
                                                            // its last entry is empty, no tags are passed at
                                                            // all.
                                                            if( mTags.get(mTags.size() - 1).equals("") ){
                                                                mTags = null;
                                                            }
                                                            appex(viewHolder.comment, finalMedy_captions, mContext.getString(R.string.put_null), mContext, f, walkeyItem.getmPoster().getPost_id(), postex, mTags, walkeyItem.getmPoster().getTagged());
                                                        }
                                                    }
                                                }

                                                return false;
                                            }
                                        }).submit();
                                fromIfilter = true;
                            } catch (ArrayIndexOutOfBoundsException a) {
                                fromIfilter = true;
                            }

                        }
                    }
                    // Fetched users take their id from the document id. Only success listeners are
                    // attached, so a missing or unreadable user adds nothing to mData.
                    if (!fromIfilter) {
                        final int finalPosition = position;
                        final String finalMedy_caption1 = medy_captions;
                        myUserRef.document(second).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if (documentSnapshot.exists()) {
                                            final User user = documentSnapshot.toObject(User.class);
                                            user.setUser_id(documentSnapshot.getId());

                                            myUserRef.document(user.getUser_id())
                                                    .collection(mContext.getString(R.string.database_following))
                                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .get()
                                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                            // Blocked starts false for each fetch. It is set
                                                            // only when the mentioned user's following document
                                                            // for the signed-in user exists, says blocked, and
                                                            // names someone other than the signed-in user.
                                                            user.setBlocked(false);
                                                            if (documentSnapshot.exists()) {
                                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                                if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                                    user.setBlocked(true);
                                                                }
                                                            }
                                                            final String finalMedy_captions = finalMedy_caption1;
                                                            final User finedUser = user;
                                                            Glide.with(mContext)
                                                                    .asBitmap()
                                                                    .load(user.getWalkeys().get(0))
                                                                    .listener(new RequestListener<Bitmap>() {
                                                                        @Override
                                                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                                            return false;
                                                                        }

                                                                        @Override
                                                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                                            // Uses the same 2 × ascent square as for cached
                                                                            // users.
                                                                            int textHeight = (int) -viewHolder.comment.getPaint().ascent();
                                                                            resource = Bitmap.createScaledBitmap(resource, textHeight * 2, textHeight * 2, true);

                                                                            finedUser.setPosition(finalPosition);
                                                                            finedUser.setBitmap(resource);

                                                                            mData.add(finedUser);
                                                                            if (mData.size() == strings.size()) {
                                                                                ArrayList<User> f = new ArrayList<>();

                                                                                // This is the same rebuild as in the cached-user
                                                                                // callback. The two paths share mData and strings,
                                                                                // so the load that finishes last, from either path,
                                                                                // runs it.
                                                                                for (int x = 0; x < strings.size(); x++) {
                                                                                    String second = strings.get(x).substring(0, strings.get(x).indexOf("~"));
                                                                                    int position = Integer.parseInt(strings.get(x).substring(strings.get(x).indexOf("~") + 1));
                                                                                    for (int i = 0; i < mData.size(); i++) {
                                                                                        if (mData.get(i).getUser_id().equals(second)) {
                                                                                            mData.get(i).setPosition(position);
                                                                                            f.add(mData.get(i));
                                                                                        }
                                                                                    }

                                                                                    if (x == strings.size() - 1) {
                                                                                        walkeyItem.getmPoster().setmData(f);

                                                                                        List<String> mTags = walkeyItem.getmPoster().getTags();
                                                                                        String link = StringMunipulation.getLinks(finalMedy_captions);
                                                                                        if (!link.equals("")) {

                                                                                            mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
                                                                                        }
                                                                                        try {
                                                                                            if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                                                                                                mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                                                                                            }
                                                                                        }catch (NullPointerException e){

                                                                                        }catch (UnsupportedOperationException u){

                                                                                        }

                                                                                        if( mTags.get(mTags.size() - 1).equals("") ){
                                                                                            mTags = null;
                                                                                        }
                                                                                        appex(viewHolder.comment, finalMedy_captions, mContext.getString(R.string.put_null), mContext, f, walkeyItem.getmPoster().getPost_id(), postex, mTags, walkeyItem.getmPoster().getTagged());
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
        else {
            String link = StringMunipulation.getLinks(medy_captions);
            List<String> mTags = walkeyItem.getmPoster().getTags();
            // The tag list must have at least one entry. A list whose first entry is empty is
            // replaced by a new empty list before links and the play count are added.
            if( mTags.get(0).equals("") ){
                mTags = new ArrayList<>();
            }

            if (!link.equals("")) {
                mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
            }
            try {
                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                }
            }catch (NullPointerException e){

            }catch (UnsupportedOperationException u){
                // A list that cannot grow is replaced by a new one holding only the played-by tag.
                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                    mTags = new ArrayList<>();
                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                }
            }
           // The instance is not kept. This adapter is passed for both the more and the profile
           // callbacks it implements.
           new CustomSpannableString(viewHolder.comment, medy_captions, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.put_null), walkeyItem.getmPoster().getPost_id(), this, MainListAdapter.this, mTags, walkeyItem.getmPoster().getTagged());
        }
        String timestamp = LastSeenTime.getTimestamp(walkeyItem.getmPoster().getLong_time(), mContext);
        String view = "";
        long seen = walkeyItem.getmPoster().getSeen();
        // Views are shown only above one. A seen count of 5 gives the timestamp, slash, "5" and
        // the views string, while 1 shows the timestamp alone.
        if (seen > 1) {
            view = mContext.getString(R.string.slash) + seen + mContext.getString(R.string.views);
        }

        String sponsored = "";
        if (walkeyItem.getmPoster().getSponsor()) {
            sponsored = "\n" + mContext.getString(R.string.sponsored);
        }
        viewHolder.time.setText(timestamp + view + sponsored);

        // The signed-in user's own posts take their name and photo from CurrentUser instead of a
        // lookup. This needs a signed-in user.
        if (walkeyItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            User userObject = CurrentUser.user(mContext);
            userPostInfo(userObject.getUsername(), viewHolder.username, userObject.getProfile_photo(), viewHolder.imageView, userObject.getVerified(), walkeyItem.getmPoster().getSponsor(), postex);
        } else {
            search(walkeyItem.getmPoster().getUser_id(), viewHolder.username, viewHolder.imageView, walkeyItem.getmPoster().getSponsor(), postex);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here and in the handlers below, a null blocked flag counts as blocked: the tap
                // does nothing until the flag is known to be false.
                if(walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(walkeyItem.getmPoster().getUser_id(), true);
                }
            }
        });

        viewHolder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    ((MainActivity) mContext).toggleEditOnline(walkeyItem.getmPoster().getUser_id(), true);
                }
            }
        });


        viewHolder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE).edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), walkeyItem.getmPoster().getTalkey_path());

                    // apply() queues the write and commit() then writes synchronously, so the
                    // values are on disk before toggleEdit is called.
                    editor.apply();
                    editor.commit();
                    ((MainActivity) mContext).toggleEdit(walkeyItem.getmPoster(), true, 0
                    );
                }
            }
        });

        viewHolder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) mContext).toMoreList(walkeyItem.getmPoster());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });


        viewHolder.challengeBtn.setText(mContext.getString(R.string.shout_out));

        // Both branches set linearLayout and post_menu visibility and the mMic text, colour and
        // background, so a recycled holder does not keep the other state for these.
        if (walkeyItem.getmPoster().getOnline()) {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
            viewHolder.post_menu.setVisibility(View.GONE);
            viewHolder.uploadTalkey.setVisibility(View.GONE);
            viewHolder.uploadWalkey.setText(mContext.getString(R.string.shout_out));
            viewHolder.h1.setVisibility(View.GONE);
            viewHolder.h2.setVisibility(View.GONE);
            viewHolder.mMic.setText(mContext.getString(R.string.share));
            viewHolder.mMic.setTextColor(Color.BLUE);
            viewHolder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

            viewHolder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
            viewHolder.post_comment.setText(mContext.getString(R.string.cancel));
            viewHolder.post_comment.setTextColor(Color.RED);
        } else {
            viewHolder.linearLayout.setVisibility(View.GONE);
            viewHolder.mMic.setText(mContext.getString(R.string.mic));
            viewHolder.mMic.setTextColor(Color.WHITE);
            viewHolder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));

            viewHolder.post_menu.setVisibility(View.VISIBLE);
            viewHolder.h1.setVisibility(View.VISIBLE);
            viewHolder.h2.setVisibility(View.VISIBLE);
            viewHolder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_speech_bubble, 0, 0);
        }

        viewHolder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }
        });

        viewHolder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("walkey") || ((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                        editor3.putString(mContext.getString(R.string.pic_path), "");
                        editor3.putString(mContext.getString(R.string.challenge), "");
                        editor3.putString(mContext.getString(R.string.field_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.about_challenge), "");
                        editor3.putBoolean(mContext.getString(R.string.official_logo), false);
                        editor3.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editor3.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editor3.putBoolean(mContext.getString(R.string.ad), false);
                        editor3.putString(mContext.getString(R.string.challenge_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.tag_id), "");
                        editor3.apply();
                        editor3.commit();
                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });

        viewHolder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline posts go to swipyChanges. Online ones take the same steps as
                // uploadWalkey, except that challenge_user_id is not written.
                if(!walkeyItem.getmPoster().getOnline()){
                ((MainActivity) mContext).swipyChanges(null, ((WalkeyItem) mItemList.get(postex)).getmPoster());
                }else{
                    if (((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("walkey") || ((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("talkey")) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                        editor3.putString(mContext.getString(R.string.pic_path), "");
                        editor3.putString(mContext.getString(R.string.challenge), "");
                        editor3.putString(mContext.getString(R.string.field_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.about_challenge), "");
                        editor3.putBoolean(mContext.getString(R.string.official_logo), false);
                        editor3.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editor3.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editor3.putBoolean(mContext.getString(R.string.ad), false);
                        editor3.putString(mContext.getString(R.string.tag_id), "");
                        editor3.apply();
                        editor3.commit();
                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });

        viewHolder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Other posts are changed in place before goChallenge, so the list item keeps
                // these values afterwards.
                if (((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("walkey") || ((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path().equals("talkey")) {

                    ((MainActivity) mContext).swipyChanges(null, ((WalkeyItem) mItemList.get(postex)).getmPoster());
                } else {
                     ((WalkeyItem) mItemList.get(postex)).getmPoster().setSponsor(false);
                     ((WalkeyItem) mItemList.get(postex)).getmPoster().setSharedCurrent(true);
                     ((WalkeyItem) mItemList.get(postex)).getmPoster().setLikexCurrent(false);
                     ((WalkeyItem) mItemList.get(postex)).getmPoster().setComment_key(mContext.getString(R.string.challenger));
                     ((WalkeyItem) mItemList.get(postex)).getmPoster().setChallenge(1L);
                    ((MainActivity) mContext).goChallenge(((WalkeyItem) mItemList.get(postex)).getmPoster(), true);
                }
            }
        });

        viewHolder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (walkeyItem.getmPoster().getOnline()) {
                        ((MainActivity) mContext).stopRecording();
                    } else {
                        Poster poster = walkeyItem.getmPoster();
                        // The comment key is cleared first, so a key set by the challenge button
                        // on this same poster is not carried into toComment.
                        poster.setComment_key(null);
                        ((MainActivity) mContext).toComment(poster);
                    }
                }
            }
        });


        viewHolder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // This holds the author's user id, which keys the user document. The like document
                // sits under the author, posts, this post and likes, keyed by the signed-in user's
                // id.
                final String post_id = walkeyItem.getmPoster().getUser_id();

                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (walkeyItem.getmPoster().getLikexCurrent() != null) {
                        final DocumentReference likeRef = myUserRef.document(post_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        // Counts for the double like work as follows. Removing it takes 2 off (12
                        // → 10, option -2). Replacing a single like adds 1, because the single
                        // like's 1 goes and 2 arrive (10 → 11, option 1). Otherwise 2 are added
                        // (10 → 12, option 2).
                        int option = 0;
                        long increase = 0;
                        if (walkeyItem.getmPoster().getLikexCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() - 2;
                            option = -2;
                        } else if (walkeyItem.getmPoster().getLikeCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() + 1;
                            walkeyItem.getmPoster().setLikeCurrent(false);
                            option = 1;
                        } else {
                            increase = walkeyItem.getmPoster().getLikes() + 2;
                            option = 2;
                        }

                        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLikexCurrent(!walkeyItem.getmPoster().getLikexCurrent());
                        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLikes(increase);

                        SetIcons setIcons = new SetIcons();
                        setIcons.setAlike(viewHolder.post_likes, walkeyItem.getmPoster().getLikeCurrent(), walkeyItem.getmPoster().getLikexCurrent(), mContext);

                        // After the change, post_likes shows the count once it is above zero, and
                        // the likes label otherwise. PostLikes uses the plural from 2 up, so a
                        // count of 1 shows "1" plus the like string.
                        viewHolder.PostLikes.setText("");
                        String likedWith = LastSeenTime.coolFormat(((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes(), 0);
                        if (((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes() > 0) {

                            viewHolder.post_likes.setText(likedWith + "");
                        } else {
                            viewHolder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        // Setting likes number on post anytime post is liked or unliked
                        if (((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes() > 1) {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.likes));
                        } else {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.like));
                        }
                        firebaseMethods.batched(!walkeyItem.getmPoster().getLikexCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "double_likes", mContext.getString(R.string.likex), option);
                    }
                }
                return true;
            }
        });

        viewHolder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mContext).toUserList(walkeyItem.getmPoster().getUser_id(), walkeyItem.getmPoster().getPost_id(), mContext.getString(R.string.likes), null);
            }
        });

        viewHolder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toMoreList(walkeyItem.getmPoster());
            }
        });

        viewHolder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap acts only when Clicker is false, the blocked flag is known to be false
                // and the double-like flag is known. Any other tap only resets Clicker to false,
                // so the next tap is checked again.
                if( walkeyItem.getmPoster().getBlocked() != null && !Clicker && !walkeyItem.getmPoster().getBlocked() && walkeyItem.getmPoster().getLikexCurrent() != null) {
                    // A single like toggles only while no double like is active.
                    if (!walkeyItem.getmPoster().getLikexCurrent()) {
                        final String post_id = walkeyItem.getmPoster().getUser_id();

                        final DocumentReference likeRef = myUserRef.document(post_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int option = 0;
                        long increase = 0;
                        // Single like counts: 7 → 6 when removed (option -1), and 7 → 8 when added
                        // (option 1).
                        if (walkeyItem.getmPoster().getLikeCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() - 1;
                            option = -1;
                        } else {
                            increase = walkeyItem.getmPoster().getLikes() + 1;
                            option = 1;
                        }

                        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLikeCurrent(!walkeyItem.getmPoster().getLikeCurrent());
                        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLikes(increase);


                        SetIcons setIcons = new SetIcons();
                        setIcons.setAlike(viewHolder.post_likes, walkeyItem.getmPoster().getLikeCurrent(), walkeyItem.getmPoster().getLikexCurrent(), mContext);

                        viewHolder.PostLikes.setText("");
                        String likedWith = LastSeenTime.coolFormat(((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes(), 0);
                        if (((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes() > 0) {

                            viewHolder.post_likes.setText(likedWith + "");
                        } else {
                            viewHolder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        // Setting likes number on post anytime post is liked or unliked
                        if (((WalkeyItem) mItemList.get(postex)).getmPoster().getLikes() > 1) {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.likes));
                        } else {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.like));
                        }
                        // As with the double like, the first argument is the like state before
                        // this tap.
                        firebaseMethods.batched(!walkeyItem.getmPoster().getLikeCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "single_likes", mContext.getString(R.string.likes), option);
                    }
                } else {
                    Clicker = false;
                }
            }
        });

        viewHolder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if(walkeyItem.getmPoster().getSharedCurrent() != null) {
                        final String user_id = walkeyItem.getmPoster().getUser_id();

                        final DocumentReference likeRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection("reyoyo")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long increase = 0;
                        int option = 0;
                        // The reyoyo count moves by one: 0 → 1 shows "1", and going back to 0
                        // shows the reyoyo label. The path ends in a literal "reyoyo"
                        // subcollection under the post, not a resource name.
                        if (walkeyItem.getmPoster().getSharedCurrent()) {
                            increase = walkeyItem.getmPoster().getShared() - 1;
                            viewHolder.post_yoyo.setTextColor(Color.GRAY);
                            option = -1;
                        } else {
                            increase = walkeyItem.getmPoster().getShared() + 1;
                            viewHolder.post_yoyo.setTextColor(Color.WHITE);
                            option = 1;
                        }

                        viewHolder.post_yoyo.setText("");
                        walkeyItem.getmPoster().setSharedCurrent(!walkeyItem.getmPoster().getSharedCurrent());
                        walkeyItem.getmPoster().setShared(increase);
                        String shared_count = LastSeenTime.coolFormat(increase, 0);

                        if (increase > 0) {

                            viewHolder.post_yoyo.setText(shared_count + "");
                        } else {
                            viewHolder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                        }

                        if (walkeyItem.getmPoster().getSharedCurrent()) {
                            viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo_orange, 0, 0);
                            viewHolder.post_yoyo.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        } else {
                            viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
                            viewHolder.post_yoyo.setTextColor(Color.WHITE);
                        }
                        // The first argument is the shared state before this tap.
                        firebaseMethods.batched(!walkeyItem.getmPoster().getSharedCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "reyoyo", mContext.getString(R.string.shared), option);
                    }
                }

            }
        });

        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLive(real);
    }
}
