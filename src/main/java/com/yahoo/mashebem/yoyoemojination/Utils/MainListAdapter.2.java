package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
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

public class MainListAdapter extends
        RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private ArrayList<Item> mItemList;
    private Context mContext;
    private CollectionReference myUserRef;
    private int lastPos = 0;
    private List<User> menItemList;
    private FirebaseMethods firebaseMethods;
    /**
     * Clicker blocks one single-like tap. The tap handler clears it when it is set.
     */
    private Boolean Clicker = false;
    private int gridWidth;

    /**
     * Binds a TalkeyItem to its holder. It draws the post image, builds the caption with mention
     * avatars, links and play count, and wires every click handler. The handlers read mItemList at
     * this bind's position.
     */
    private void bindTalkeyItem(@NonNull final TalkeyViewHolder holder, final int position) {
        final TalkeyItem currentItem = (TalkeyItem) mItemList.get(position);

        lastPos = position;
        currentItem.getmPoster().setPosition(1);
        // active is never changed in this method, so setBlocked(active) and setLive(active) always
        // write false.
        Boolean active = false;

        // Live items start from cleared text and placeholder images. The poster's live flag is set
        // back to false at the end of this bind, so the reset applies only to the first bind after
        // the flag is set.
        if (currentItem.getmPoster().getLive()) {
            holder.username.setText("");
            holder.comment.setText("");

            holder.imageView.setImageResource(R.drawable.man_icon);
            holder.PostImage.setImageResource(R.drawable.yoyos_background);

            holder.PostLikes.setText("");
            holder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_yoyo_emonjis_black,0,0);
            // -0x1 is 0xFFFFFFFF, which is opaque white as an ARGB color.
            holder.post_likes.setTextColor(-0x1);

        }
        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo,0,0);
        // -1 is the same opaque white as -0x1 above.
        holder.post_yoyo.setTextColor(-1);



        SetLikeResource(holder.PostLikes, holder.post_comment, holder.post_yoyo, holder.post_likes,
                currentItem.getmPoster().getUser_id(), currentItem.getmPoster().getPost_id(), position,
                currentItem.getmPoster().getLikes(), currentItem.getmPoster().getShared(),currentItem.getmPoster().getChallenge(),currentItem.getmPoster().getComments());

        final float fontAscent = holder.comment.getPaint().ascent();
        final float mShadowRadius = holder.comment.getPaint().getStrokeWidth();
        final float mTextSize = holder.comment.getTextSize();
        final float descent = holder.comment.getPaint().descent();
        final String mImageRatio = currentItem.getmPoster().getDuration();
        // Other_path must parse as an integer or this throws NumberFormatException. It is shifted
        // by 20 + 12 = 32 to index mImageIds, so "3" selects mImageIds[35], and the result must
        // stay inside that array.
        final int mStickerRes = Integer.parseInt(currentItem.getmPoster().getOther_path()) + 20 + 12;

        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // gridWidth is recomputed from the screen width on every bind.
        gridWidth = dm.widthPixels;
        if (currentItem.getmPoster().getOnline()) {
            // The multiplication runs first and the integer division second, so 1080 becomes 540
            // and 1081 also becomes 540. The image is half the screen width while online.
            gridWidth=gridWidth * 1/2;
        }

        final Bitmap resourceTest = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[mStickerRes]);
        // The image is scaled to a square gridWidth by gridWidth, so the source aspect ratio is
        // not kept.
        final Bitmap newTest = Bitmap.createScaledBitmap(resourceTest, gridWidth, gridWidth, true); //enlarged starting photo

        Bitmap bitmaTest = BitmapUtils.
                setChallengeBitmap(newTest, null, gridWidth, mImageRatio,  mTextSize,
                        mShadowRadius,  fontAscent,  descent,  mContext,
                        currentItem.getmPoster().getPlayed(),true,"1");

        Glide.with(mContext).asBitmap().load(bitmaTest).into(holder.PostImage);

        String temporary = currentItem.getmPoster().getCaption();
        // When the caption has no separator, indexOf returns -1 and substring throws. The empty
        // catch then keeps the whole caption. A separator at index 0 leaves an empty string, which
        // the fallback below replaces.
        try { temporary = currentItem.getmPoster().getCaption()
                .substring(0, currentItem.getmPoster().getCaption()
                        .indexOf(mContext.getString(R.string.separator)));
        } catch (StringIndexOutOfBoundsException e) {}


        // Only when getMoreCurrent is true is the caption cut to 300 characters, with the rm
        // string appended.
        if ((temporary.length() > 300) && (currentItem.getmPoster().getMoreCurrent()) ) {
            temporary = temporary.substring(0, 300) + mContext.getString(R.string.rm);
        }

        // an empty caption falls back to the duration text, or to the text post label
        if (temporary.equals("") && !mImageRatio.equals("")) {
            temporary = mImageRatio;
        } else if (temporary.equals("")) {
            temporary = mContext.getString(R.string.text_post);
        }


        // getPlays may be null, and the empty catch skips the line in that case. A zero count adds
        // nothing.
        try {if (!currentItem.getmPoster().getPlays().equals(0L)) {
            temporary += "\n" + mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays(); }
        } catch (NullPointerException e) {}



        // A final copy is made so the anonymous callbacks below can read the finished caption.
        final String mycom = temporary;

        // This matches placeholders with one or two digits, such as ":temp_7:" or ":temp_42:". It
        // is tested against the full caption, not the cut one, so a placeholder after the
        // separator still selects this branch.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matcher = pattern.matcher(currentItem.getmPoster().getCaption());
        final ArrayList<User> mData = new ArrayList<>();
        if (matcher.find()) {
            final List<String> mentioned = currentItem.getmPoster().getMentioned();


            for (String m : mentioned) {
                // Entries of 3 characters or fewer are skipped. Every longer entry must contain
                // the separator and have an integer after it, or substring or parseInt throws.
                if (m.length() > 3) {
                    final String path = m.substring(0, m
                            .indexOf(mContext.getString(R.string.separator)));
                    // The integer after the separator becomes this user's position in the mention
                    // list.
                    final int deco = Integer.parseInt(m.substring(m
                            .indexOf(mContext.getString(R.string.separator)) + 1));

                    boolean mapped = false;
                    // Users already held in menItemList are used directly. mapped stops the
                    // Firestore fetch below for them.
                    for (final User cus : menItemList) {
                        if (cus.getUser_id().equals(path)) {
                            try {
                                cus.setFrom_id(0);
                                cus.setBlocked(active);

                            } catch (ArrayIndexOutOfBoundsException e) {
                                continue;
                            }

                            try {
                                cus.setBlocked(active);
                                Glide.with(mContext).asBitmap().load(cus.getWalkeys().get(0)).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        // Returning false leaves failure handling to Glide. This
                                        // user is then never added, so the count check below never
                                        // passes.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                        // The cast applies before the multiplication, so an ascent
                                        // of -30.6 gives 30 * 2 = 60 pixels per side.
                                        final int side = (int) -holder.comment.getPaint().ascent() * 2; // ascent() is negative
                                        final Bitmap newbmp = Bitmap.createScaledBitmap(resource, side, side, true);

                                        cus.setPosition(deco);
                                        cus.setBitmap(newbmp);
                                        // mData collects users in the order their avatars finish
                                        // loading, not in mention order.
                                        mData.add(cus);

                                        // Each avatar callback adds one user, and the caption is
                                        // built only once every mentioned entry has one. If an
                                        // avatar load fails or a user document is missing, the
                                        // count never reaches mentioned.size() and appex is never
                                        // called for this bind.
                                        if (mData.size() == mentioned.size()) {
                                            ArrayList<User> newPeople = new ArrayList<>();

                                            // Callbacks finish in any order, so the users are
                                            // rebuilt here in the order of the mentioned list.
                                            // Each entry is split at "~" and its number is written
                                            // back as the user's position.
                                            for (int j = 0; j < mentioned.size(); j++) {
                                                String temp_path = mentioned.get(j).substring(0, mentioned.get(j).indexOf("~"));
                                                int temp_deco = Integer.parseInt(mentioned.get(j).substring(mentioned.get(j).indexOf("~") + 1));
                                                for (int k = 0; k < mData.size(); k++) {
                                                    if ((mData.get(k)).getUser_id().equals(temp_path)) {
                                                        (mData.get(k)).setPosition(temp_deco);
                                                        newPeople.add(mData.get(k));
                                                    }
                                                }
                                                // This runs only on the last mentioned entry, so the
                                                // caption is rendered once, with the full ordered
                                                // list.
                                                if (j == mentioned.size() - 1) {


                                                    currentItem.getmPoster().setmData(newPeople);

                                                    List<String> tags = currentItem.getmPoster().getTags();
                                                    String newLinks = StringMunipulation.getLinks(mycom);
                                                    if (!newLinks.equals("")) {
                                                        // Links are split on commas, with the whitespace
                                                        // around them removed, and added as separate tags.
                                                        tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
                                                    }


                                                    // A list that rejects add throws
                                                    // UnsupportedOperationException, and the plays tag
                                                    // is then left out.
                                                    try {if (!currentItem.getmPoster().getPlays().equals(0L))
                                                    {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
                                                    catch (NullPointerException | UnsupportedOperationException e) {}

                                                    // This expects at least one tag. A trailing empty
                                                    // tag makes appex receive null instead of the list.
                                                    if (tags.get(tags.size() - 1).equals("")) {
                                                        tags = null;
                                                    }


                                                    appex(holder.comment, mycom, mContext.getString(R.string.put_null), mContext, newPeople,
                                                            currentItem.getmPoster().getPost_id(), position, tags,
                                                            currentItem.getmPoster().getTagged());
                                                }
                                            }
                                        }
                                        return false;


                                    }

                                }).submit();

                            } catch (ArrayIndexOutOfBoundsException e) {}

                            mapped = true;
                        }
                    }
                    // A mentioned user not in menItemList is loaded from the users collection by
                    // id.
                    if (!mapped) {

                        DocumentReference docRef = myUserRef.document(path);
                        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                // When the user document does not exist, nothing is added to
                                // mData, and the caption for this post is not built.
                                if (documentSnapshot.exists()) {
                                    final User tUser = documentSnapshot.toObject(User.class);
                                    // The id is taken from the document key, because toObject
                                    // fills only the stored fields.
                                    tUser.setUser_id(documentSnapshot.getId());




                                    // This reads the current user's entry in the mentioned user's
                                    // following collection to decide whether that user is shown as
                                    // blocked.
                                    myUserRef.document(tUser.getUser_id())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot2) {
                                            // blocked is reset first, so a missing follow document
                                            // means not blocked.
                                            tUser.setBlocked(false);

                                            if (documentSnapshot2.exists()) {
                                                Follow following = documentSnapshot2.toObject(Follow.class);

                                                // The user is shown as blocked only when the follow
                                                // entry is blocked and its user_id is not the
                                                // current user.
                                                if (following.getBlocked() &&
                                                        !following.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                    tUser.setBlocked(true);
                                                }
                                            }

                                            // The first walkey entry is loaded as the avatar. It
                                            // must exist for this user to be counted.
                                            Glide.with(mContext).asBitmap().load(tUser.getWalkeys().get(0)).listener(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                    // This is the same square avatar size as on the
                                                    // cached path. It must match so every mention is
                                                    // drawn alike.
                                                    final int side = (int) -holder.comment.getPaint().ascent() * 2; // ascent() is negative
                                                    final Bitmap newbmp = Bitmap.createScaledBitmap(resource, side, side, true);

                                                    tUser.setPosition(deco);
                                                    tUser.setBitmap(newbmp);
                                                    mData.add(tUser);

                                                    if (mData.size() == mentioned.size()) {
                                                        ArrayList<User> newPeople = new ArrayList<>();

                                                        // This is the same reordering as on the cached path.
                                                        // Both paths add to one mData, so the last callback
                                                        // from either path triggers the render.
                                                        for (int j = 0; j < mentioned.size(); j++) {
                                                            String temp_path = mentioned.get(j).substring(0, mentioned.get(j).indexOf("~"));
                                                            int temp_deco = Integer.parseInt(mentioned.get(j).substring(mentioned.get(j).indexOf("~") + 1));
                                                            for (int k = 0; k < mData.size(); k++) {
                                                                if ((mData.get(k)).getUser_id().equals(temp_path)) {
                                                                    (mData.get(k)).setPosition(temp_deco);
                                                                    newPeople.add(mData.get(k));
                                                                }
                                                            }
                                                            if (j == mentioned.size() - 1) {


                                                                currentItem.getmPoster().setmData(newPeople);

                                                                List<String> tags = currentItem.getmPoster().getTags();
                                                                String newLinks = StringMunipulation.getLinks(mycom);
                                                                if (!newLinks.equals("")) {
                                                                    tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
                                                                }


                                                                try {if (!currentItem.getmPoster().getPlays().equals(0L))
                                                                {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
                                                                catch (NullPointerException | UnsupportedOperationException e) {}

                                                                if (tags.get(tags.size() - 1).equals("")) {
                                                                    tags = null;
                                                                }


                                                                appex(holder.comment, mycom, mContext.getString(R.string.put_null), mContext, newPeople,
                                                                        currentItem.getmPoster().getPost_id(), position, tags,
                                                                        currentItem.getmPoster().getTagged());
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
        } else {
            // With no mention placeholders, the caption is built straight away, without user
            // avatars.
            final String newLinks = StringMunipulation.getLinks(mycom);
            List<String> tags = currentItem.getmPoster().getTags();

            // A first tag of "" marks an empty tag list, so a fresh list is used and the empty
            // entry is dropped.
            if ((tags.get(0)).equals("")) {
                tags = new ArrayList<>();
            }

            if (!newLinks.equals("")) {
                tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
            }

            try {if (!currentItem.getmPoster().getPlays().equals(0L))
            {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
            catch (NullPointerException e) { }
            catch (UnsupportedOperationException e) {
                // If the list rejects add, it is replaced by a new list that holds only the plays
                // entry. Any earlier tags are dropped.
                if (!currentItem.getmPoster().getPlays().equals(0L)) {
                    tags = new ArrayList<>();
                    tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }
            }





            // With no mentions, the people list and the related arguments are null or 0.
            new CustomSpannableString(holder.comment, mycom, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), currentItem.getmPoster().getPost_id(), this, this, tags, currentItem.getmPoster().getTagged());
        }

        String viewsText = "";
        String sponsorText = "";
        // The line below the post shows the time, then the optional view count, then the sponsored
        // tag on a new line.
        final String timestamp = LastSeenTime.getTimestamp(currentItem.getmPoster().getLong_time(),mContext);
        long views = currentItem.getmPoster().getSeen();

        // The view count is shown only above 1, so 0 or 1 view adds no text.
        if (views > 1) {
            viewsText= (mContext.getString(R.string.slash) + views + mContext.getString(R.string.views));
        }

        if (currentItem.getmPoster().getSponsor()){
            sponsorText = "\n" + mContext.getString(R.string.sponsored);
        }


        holder.time.setText(timestamp + viewsText + sponsorText);
        // For the current user's own post, the name and photo come from CurrentUser instead of a
        // lookup.
        if (currentItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance()
                .getCurrentUser().getUid())) {
            User cUser = CurrentUser.user(mContext);
            userPostInfo(cUser.getUsername(), holder.username, cUser.getProfile_photo(),
                    holder.imageView, cUser.getVerified(), currentItem.getmPoster().getSponsor(),position);
        } else {

            search(currentItem.getmPoster().getUser_id(), holder.username, holder.imageView,
                    currentItem.getmPoster().getSponsor(),position);
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null blocked state means the check has not resolved, so the tap is ignored,
                // the same as when the poster is blocked.
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(currentItem.getmPoster().getUser_id(), true);
                }
            }
        });
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(currentItem.getmPoster().getUser_id(),true);
                }
            }
        });
        holder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    SharedPreferences sharedPrefs = mContext.getSharedPreferences(mContext.getString
                            (R.string.recycle_walkey),0);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), currentItem.getmPoster().getTalkey_path());
                    editor.apply();
                    editor.commit();

                    ((MainActivity) mContext).toggleEdit(currentItem.getmPoster(),true, 0);
                }
            }
        });

        holder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                ((MainActivity) mContext).toMoreList(currentItem.getmPoster());
                return true;
            }
        });

        holder.challengeBtn.setText(mContext.getString(R.string.shout_out));
        if (currentItem.getmPoster().getOnline()) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.post_menu.setVisibility(View.GONE);
            holder.uploadTalkey.setVisibility(View.GONE);
            holder.uploadWalkey.setText(mContext.getString(R.string.shout_out));
            holder.h1.setVisibility(View.GONE);
            holder.h2.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_offline,0,0);
            holder.post_comment.setText(mContext.getString(R.string.cancel));
            holder.post_comment.setTextColor(Color.RED);
        } else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            holder.post_menu.setVisibility(View.VISIBLE);
            holder.h1.setVisibility(View.VISIBLE);
            holder.h2.setVisibility(View.VISIBLE);
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_speech_bubble,0,0);
        }

        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }
        });
        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {

                    // Posts whose image_path is "walkey" or "talkey" go to the walkey upload with
                    // fresh stored settings. Any other post records audio instead.
                    if (((TalkeyItem) mItemList.get(position)).
                            getmPoster().getImage_path()
                            .equals("walkey")
                            || ((TalkeyItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences sharedPreferences = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.add_comment), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();


                        SharedPreferences nextGifey = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.next_gifey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGifey = nextGifey.edit();
                        editorGifey.putString(mContext.getString(R.string.pic_path), "");
                        editorGifey.putString(mContext.getString(R.string.challenge), "");
                        editorGifey.putString(mContext.getString(R.string.field_user_id), currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.about_challenge),"");
                        editorGifey.putBoolean(mContext.getString(R.string.official_logo), false);
                        editorGifey.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editorGifey.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editorGifey.putBoolean(mContext.getString(R.string.ad), false);
                        editorGifey.putString(mContext.getString(R.string.challenge_user_id),
                                currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.tag_id), "");
                        editorGifey.apply();
                        editorGifey.commit();


                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });



        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, the mic opens the post through swipyChanges. Online, it behaves like
                // the upload button.
                if (!currentItem.getmPoster().getOnline()) {
                    ((MainActivity) mContext).swipyChanges(null,((TalkeyItem) mItemList.get(position)).getmPoster());


                } else {
                    if (((TalkeyItem) mItemList.get(position)).
                            getmPoster().getImage_path()
                            .equals("walkey")
                            || ((TalkeyItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences sharedPreferences = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.add_comment), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();


                        SharedPreferences nextGifey = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.next_gifey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGifey = nextGifey.edit();
                        editorGifey.putString(mContext.getString(R.string.pic_path), "");
                        editorGifey.putString(mContext.getString(R.string.challenge), "");
                        editorGifey.putString(mContext.getString(R.string.field_user_id), currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.about_challenge),"");
                        editorGifey.putBoolean(mContext.getString(R.string.official_logo), false);
                        editorGifey.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editorGifey.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editorGifey.putBoolean(mContext.getString(R.string.ad), false);
                        editorGifey.putString(mContext.getString(R.string.tag_id), "");
                        editorGifey.apply();
                        editorGifey.commit();

                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);

                    }




                }
            }
        });
        holder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This button does not check the blocked state, unlike the other actions.
                if (((TalkeyItem) mItemList.get(position)).
                        getmPoster().getImage_path()
                        .equals("walkey")
                        || ((TalkeyItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey")) {
                    ((MainActivity) mContext).swipyChanges(null,((TalkeyItem) mItemList.get(position)).getmPoster());


                } else {
                    ((TalkeyItem) mItemList.get(position)).getmPoster().setSponsor(false);
                    ((TalkeyItem) mItemList.get(position)).getmPoster().setSharedCurrent(true);
                    ((TalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(false);
                    ((TalkeyItem) mItemList.get(position)).getmPoster().setComment_key(mContext.getString(R.string.challenger));
                    ((TalkeyItem) mItemList.get(position)).getmPoster().setChallenge(1L);
                    ((MainActivity) mContext).goChallenge(((TalkeyItem) mItemList.get(position)).getmPoster(),true);

                }
            }
        });

        holder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {

                    if (currentItem.getmPoster().getOnline()) {
                        ((MainActivity) mContext).stopRecording();
                    } else {
                        // This is the same Poster object held in the list, so clearing comment_key
                        // also changes the list item.
                        Poster newPoster = currentItem.getmPoster();
                        newPoster.setComment_key(null);
                        ((MainActivity) mContext).toComment(newPoster);
                    }
                }
            }
        });

        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String user_id = currentItem.getmPoster().getUser_id();

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    // A null double-like state means it is not known yet, so the long press does
                    // nothing.
                    if (currentItem.getmPoster().getLikexCurrent() != null) {
                        DocumentReference myLikeRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(currentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long current_value;
                        int inc_value;

                        if (currentItem.getmPoster().getLikexCurrent()) {
                            // The double like is worth 2. Turning it off subtracts 2. Turning it
                            // on over a regular like adds only 1 and clears that like. For
                            // example, 10 likes with a regular like becomes 11, and turning the
                            // double like off again gives 9.
                            current_value = (currentItem.getmPoster().getLikes()) - 2;
                            inc_value = -2;
                        } else {

                            if (currentItem.getmPoster().getLikeCurrent()) {
                                current_value = (currentItem.getmPoster().getLikes()) + 1;
                                inc_value = 1;
                                /**undo regular like after boolean is changed to negative**/
                                currentItem.getmPoster().setLikeCurrent(false);
                            } else {
                                current_value = (currentItem.getmPoster().getLikes()) + 2;
                                inc_value = 2;
                            }
                        }

                        ((TalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(
                                !(currentItem.getmPoster().getLikexCurrent()));
                        ((TalkeyItem) mItemList.get(position)).getmPoster().setLikes(current_value);

                        SetIcons si = new SetIcons();
                        si.setAlike(holder.post_likes, currentItem.getmPoster().getLikeCurrent(),
                                currentItem.getmPoster().getLikexCurrent(), mContext);

                        holder.PostLikes.setText("");
                        String pLikes = LastSeenTime.
                                coolFormat(((TalkeyItem) mItemList.get(position)).
                                        getmPoster().getLikes(), 0);


                        // A count above 0 is shown as a number. Otherwise the "likes" label is
                        // shown.
                        if (((TalkeyItem) mItemList.get(position)).getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + pLikes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }

                        // The singular label is used for 1 or fewer likes, the plural above 1.
                        if (((TalkeyItem) mItemList.get(position)).getmPoster().getLikes() > 1) {
                            holder.PostLikes.setText(pLikes + " "
                                    + mContext.getString(R.string.likes));
                        } else {
                            holder.PostLikes.setText(pLikes + " "
                                    + mContext.getString(R.string.like));
                        }

                        // After the toggle, negating the flag gives the state before the click. So
                        // true means the double like is being removed, and inc_value carries the
                        // signed change.
                        firebaseMethods.batched(!currentItem.getmPoster().getLikexCurrent(),
                                myLikeRef, currentItem.getmPoster().getPost_id(),
                                currentItem.getmPoster().getUser_id(),
                                        "double_likes", mContext.getString(R.string.likex), inc_value);
                    }
                }
                return true;
            }
        });
        holder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) mContext).toUserList(currentItem.getmPoster().getUser_id(),currentItem.getmPoster().getPost_id(),
                        mContext.getString(R.string.likes), null);
            }
        });
        holder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toMoreList(currentItem.getmPoster());
            }
        });


        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is ignored when blocked is null or true, or when Clicker is set. In that
                // case Clicker is cleared, so the next tap is handled.
                if (!((currentItem.getmPoster().getBlocked() == null)
                        || Clicker
                        || currentItem.getmPoster().getBlocked())) {
                    if (currentItem.getmPoster().getLikexCurrent() != null) {
                        final String user_id = currentItem.getmPoster().getUser_id();


                        // A single like can only change while no double like is active.
                        if (!currentItem.getmPoster().getLikexCurrent()) {

                            DocumentReference myLikeRef = myUserRef.document(user_id)
                                    .collection(mContext.getString(R.string.posts))
                                    .document(currentItem.getmPoster().getPost_id())
                                    .collection(mContext.getString(R.string.likes))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            long current_value;
                            int inc_value;

                            if (currentItem.getmPoster().getLikeCurrent()) {
                                // A single like is worth 1, so it adds or removes 1.
                                current_value = (currentItem.getmPoster().getLikes()) - 1;
                                inc_value = -1;
                            } else {
                                current_value = (currentItem.getmPoster().getLikes()) + 1;
                                inc_value = 1;
                            }


                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikeCurrent(
                                    !(currentItem.getmPoster().getLikeCurrent()));
                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikes(current_value);

                            SetIcons si = new SetIcons();
                            si.setAlike(holder.post_likes, currentItem.getmPoster().getLikeCurrent(),
                                    currentItem.getmPoster().getLikexCurrent(), mContext);

                            holder.PostLikes.setText("");
                            String pLikes = LastSeenTime.
                                    coolFormat(((TalkeyItem) mItemList.get(position)).
                                            getmPoster().getLikes(), 0);


                            if (((TalkeyItem) mItemList.get(position)).getmPoster().getLikes() > 0) {
                                holder.post_likes.setText("" + pLikes);
                            } else {
                                holder.post_likes.setText(mContext.getString(R.string.likes));
                            }

                            if (((TalkeyItem) mItemList.get(position)).getmPoster().getLikes() > 1) {
                                holder.PostLikes.setText(pLikes + " "
                                        + mContext.getString(R.string.likes));
                            } else {
                                holder.PostLikes.setText(pLikes + " "
                                        + mContext.getString(R.string.like));
                            }

                            // As with the double like, the first argument is the state before the
                            // toggle, and inc_value is -1 or +1.
                            firebaseMethods.batched(!currentItem.getmPoster().getLikeCurrent(),
                                    myLikeRef, currentItem.getmPoster().getPost_id(),
                                    currentItem.getmPoster().getUser_id(), "single_likes", mContext.getString(R.string.likes), inc_value);
                        }

                    }
                } else {
                    Clicker = false;
                }

            }
        });

        holder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    if (currentItem.getmPoster().getSharedCurrent() != null) {
                        final String user_id = currentItem.getmPoster().getUser_id();


                        DocumentReference myShareRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(currentItem.getmPoster().getPost_id())
                                .collection("reyoyo")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());


                        long current_value;
                        int inc_value;

                        // A reyoyo is worth 1, so it adds or removes 1.
                        if (currentItem.getmPoster().getSharedCurrent()) {
                            current_value = (currentItem.getmPoster().getShared()) - 1;
                            inc_value = -1;

                            holder.post_yoyo.setTextColor(Color.GRAY);
                        } else {
                            current_value = (currentItem.getmPoster().getShared()) + 1;
                            inc_value = +1;

                            holder.post_yoyo.setTextColor(Color.WHITE);
                        }


                        holder.post_yoyo.setText("");
                        currentItem.getmPoster().
                                setSharedCurrent(!(currentItem.getmPoster().getSharedCurrent()));
                        currentItem.getmPoster().setShared(current_value);

                        String pShared = LastSeenTime.
                                coolFormat(current_value, 0);

                        // A positive share count is shown as a number. Otherwise the reyoyo label
                        // is shown.
                        if (current_value > 0) {
                            holder.post_yoyo.setText("" + pShared);
                        } else {
                            holder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                        }


                        if (currentItem.getmPoster().getSharedCurrent()) {
                            holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(
                                    0,R.drawable.icon_reyoyo_orange,0,0);

                            holder.post_yoyo.setTextColor(
                                    ContextCompat.getColor(mContext,R.color.colorPrimaryDark));

                        } else {
                            holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(
                                    0,R.drawable.icon_reyoyo,0,0);

                            holder.post_yoyo.setTextColor(Color.WHITE);

                        }
                        firebaseMethods.batched(!currentItem.getmPoster().getSharedCurrent(),
                                myShareRef,currentItem.getmPoster().getPost_id(),
                                currentItem.getmPoster().getUser_id(),"reyoyo", mContext.getString(R.string.shared), inc_value);
                    }
                }
            }
        });


        ((TalkeyItem) mItemList.get(position)).getmPoster().setLive(active);
    }


}
