package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.List;

/**
 * Binds comment rows of three item kinds (GridItem, FirstItem, GreedItem). It also receives the
 * more and profile callbacks from CustomSpannableString.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener {

    private String keyName;
    private List<Item> mItemList;
    private Context mContext;

    /**
     * Fills one comment row: the composite comment image, the username, and the profile image. It
     * records the played state and the user data back onto item i. Most image work finishes
     * asynchronously after this method returns.
     */
    private void userPostInfo(User current_user_data, int i, GridItem gridItem, SquareImageView comment_image,
                               TextView username, CircleImageView profile_image, GreedItem greedItem, FirstItem firstItem,
                               DocumentReference docRef){
        String talkey_path;
        String talkey_created;
        String other_path;
        String duration_time;
        String image_path;
        // Exactly one of the three items is expected. If gridItem and firstItem are both null,
        // greedItem must be non-null.
        if(gridItem!=null) {
            talkey_path = gridItem.getmComments().getTalkey_path();
            image_path = gridItem.getmComments().getImage_path();
            talkey_created = gridItem.getmComments().getTalkey_created();
            other_path = gridItem.getmComments().getOther_path();
            duration_time=gridItem.getmComments().getDuration();
        }else if(firstItem!=null){
            talkey_path = firstItem.getmComments().getTalkey_path();
            image_path = firstItem.getmComments().getImage_path();
            talkey_created = firstItem.getmComments().getTalkey_created();
            other_path = firstItem.getmComments().getOther_path();
            duration_time=firstItem.getmComments().getDuration();
        }else{
            image_path = greedItem.getmComments().getImage_path();
            other_path = greedItem.getmComments().getOther_path();
            duration_time=greedItem.getmComments().getDuration();
            talkey_path = greedItem.getmComments().getTalkey_path();
            talkey_created = greedItem.getmComments().getTalkey_created();
        }
        // Paint metrics are read once here and captured as finals, so every async callback below
        // draws with the metrics of this binding.
        final float ascent= username.getPaint().ascent();
        final float bottom= username.getPaint().descent();
        final float textSize=username.getTextSize();
        final float strokeWidth=username.getPaint().getStrokeWidth();
        // Edge length in pixels of the square comment image. The overlays are fractions of it.
        final int gridLength= (int) mContext.getResources().getDimension(R.dimen.two_hundred);
        // Requires walkeys to have at least one entry. The cast assumes that entry is a String.
        final String keyNamePath=(String) current_user_data.getWalkeys().get(0);
        final SharedPreferences pref=mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);

        // A null image_path throws NullPointerException here. "walkey" and "talkey" are literal
        // markers; any other value is treated as a loadable image source.
        switch (image_path) {
            case "walkey":
                DocumentReference documentReference=docRef;
                Task<DocumentSnapshot> task=documentReference.get();
                task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        // Glide is started only after the document read succeeds, because exists()
                        // decides both the played flag and how setChallengeBitmap draws. If the
                        // read fails, nothing is drawn and the flag is not updated.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(keyNamePath).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                // The source is forced square at gridLength on both sides,
                                // whatever its aspect ratio.
                                Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                butterfly = BitmapUtils.setChallengeBitmap(butterfly, null, gridLength, duration_time, textSize,
                                        strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, "1");
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(butterfly).into(comment_image);
                                return false;
                            }
                        }).submit();
                        // Writes back by position, so item i must still be of the same kind when
                        // this callback runs; the cast throws ClassCastException if the list
                        // changed type at that index. The flag mirrors documentSnapshot.exists(),
                        // which is also what the drawn overlay used.
                        if(gridItem!=null) {
                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else if(firstItem!=null) {
                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else{
                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }
                    }
                });
                // The background comes from the walkey preferences file. It is loaded separately
                // from the foreground, so the two can arrive in either order.
                Glide.with(mContext)
                        .asBitmap()
                        .load(pref.getString(mContext.getString(R.string.background), "")).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        BitmapDrawable background = new BitmapDrawable(mContext.getResources(), resource);
                        comment_image.setBackgroundDrawable(background);
                        return false;
                    }
                }).submit();
                break;
            case "talkey":
                Glide.with(mContext)
                        .asBitmap()
                        .load(pref.getString(mContext.getString(R.string.background), "")).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        BitmapDrawable background=new BitmapDrawable(mContext.getResources(), resource);
                        comment_image.setBackgroundDrawable(background);
                        return false;
                    }
                }).submit();
                // other_path must hold a decimal integer that is a valid index into mImageIds.
                // Otherwise parseInt throws NumberFormatException or the lookup throws
                // ArrayIndexOutOfBoundsException.
                int number=Integer.parseInt(other_path);
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), mImageIds[number]), gridLength, gridLength, true);
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.icon_talkey_talkey), gridLength/4, gridLength/4, true);
                DocumentReference documentReference5=docRef;
                documentReference5.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Bitmap loadedImageRefined_talkey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), mImageIds[number]), gridLength, gridLength, true);
                        Bitmap butterfly = BitmapUtils.setChallengeBitmap(loadedImageRefined_talkey, null, gridLength, duration_time, textSize,
                                strokeWidth, ascent, bottom,  mContext, documentSnapshot.exists(), true, "1");
                        // The composite is built from a bundled resource, so only the played state
                        // depends on the network read.
                        Glide.with(mContext).load(butterfly).into(comment_image);
                        if(gridItem!=null) {
                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else if(firstItem!=null) {
                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else{
                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }
                    }
                });
                break;
            default:
                // A non-empty talkey_path means an overlay is composited onto image_path. An empty
                // one loads image_path straight into the view.
                if(!talkey_path.equals("")) {
                    DocumentReference documentReference2 = docRef;
                    // Copied for capture by the inner callbacks, which need an effectively final
                    // value.
                    String other_path2 = other_path;
                    // When talkey_created matches R.string.talkey, the overlay is the bundled
                    // mImageIds[3] drawn at a third of gridLength. A gridLength of 300 px gives
                    // 100 x 100; integer division drops any remainder.
                    if(talkey_created.equals(mContext.getString(R.string.talkey))){
                        Bitmap talkeySmiley = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), mImageIds[3]), (gridLength / 3), (gridLength / 3), true);
                        documentReference2.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(image_path).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                        butterfly = BitmapUtils.setChallengeBitmap(butterfly, talkeySmiley, gridLength, duration_time, textSize,
                                                strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(butterfly).into(comment_image);
                                        return false;
                                    }
                                }).submit();
                                if(gridItem!=null) {
                                    ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else if(firstItem!=null) {
                                    ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else{
                                    ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }
                            }
                        });
                    }else if(current_user_data.getBitmap()!=null){
                        // The user already has a bitmap, so the composite is drawn with no overlay
                        // (null). other_path is still passed as the last argument.
                        documentReference2.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(image_path).listener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                        butterfly = BitmapUtils.setChallengeBitmap(butterfly, null, gridLength, duration_time, textSize,
                                                strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(butterfly).into(comment_image);
                                        return false;
                                    }
                                }).submit();
                                if(gridItem!=null) {
                                    ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else if(firstItem!=null) {
                                    ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else{
                                    ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }
                            }
                        });
                    }else {
                        // With no bitmap on the user, the overlay is loaded from walkeys index 1,
                        // so at least two entries are needed here. The document read and the main
                        // image load are nested inside so the smiley is already scaled before the
                        // composite is drawn.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(current_user_data.getWalkeys().get(1)).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                Bitmap talkeySmiley = Bitmap.createScaledBitmap(resource,
                                        (gridLength / 3), (gridLength / 3), true);
                                DocumentReference documentReference = docRef;
                                // Copied into a new local so the nested anonymous class can
                                // capture it.
                                Bitmap talkeySmiley1 = talkeySmiley;
                                documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(image_path).listener(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                                butterfly = BitmapUtils.setChallengeBitmap(butterfly, talkeySmiley1, gridLength, duration_time, textSize,
                                                        strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                                Glide.with(mContext)
                                                        .asBitmap()
                                                        .load(butterfly).into(comment_image);
                                                return false;
                                            }
                                        }).submit();
                                        if(gridItem!=null) {
                                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }else if(firstItem!=null) {
                                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }else{
                                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }
                                    }
                                });

                                return false;
                            }
                        }).submit();
                    }
                }else{
                    Glide.with(mContext)
                            .load(image_path)
                            .into(comment_image);
                }
                break;
        }

        // keyName is shared by the whole adapter and holds the name from the most recent binding.
        keyName=current_user_data.getUsername();
        if(current_user_data.getVerified()){
            // Verified names get the ver string appended after one space before being styled.
            String verifiedName=keyName + " " + mContext.getString(R.string.ver);
            new CustomSpannableString(username, verifiedName, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), "", null, null,
                    null, null);
        }else {
            username.setText(keyName);
        }
        if(current_user_data.getBlocked()){
            // Only blocked users have their color set here; other bindings leave the text color as
            // it already is.
            username.setTextColor(Color.GRAY);
        }
        String current_profile_photo=current_user_data.getProfile_photo();
        // An empty photo path produces a generated round image showing the first character of the
        // username. This throws StringIndexOutOfBoundsException if the username is empty.
        if(current_profile_photo.equals("")){
            final Bitmap profilePhotoBitmap= BitmapUtils.setRoundedCroppedBitmap(
                    (int) mContext.getResources().getDimension(R.dimen.fifty_five_dp),
                    textSize, current_user_data.getUsername().substring(0,1), strokeWidth, ascent, bottom, false, null,
                    ContextCompat.getColor(mContext, R.color.transparent_black));
            Glide.with(mContext)
                    .load(profilePhotoBitmap)
                    .into(profile_image);

        }else {
            Glide.with(mContext)
                    .load(current_profile_photo)
                    .into(profile_image);
        }
        // Also stores the fetched user on item i, so later reads of this item can reuse it without
        // another lookup.
        boolean replies_clause;
        if(gridItem!=null) {
            replies_clause=gridItem.getmComments().getReplies();
            ((GridItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }else if(firstItem!=null) {
            replies_clause=firstItem.getmComments().getReplies();
            ((FirstItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }else{
            replies_clause=greedItem.getmComments().getReplies();
            ((GreedItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }
        // The capture reads comment_image synchronously, before any of the Glide or Firestore
        // callbacks above have finished. The stored bitmap is whatever the view showed at bind
        // time. The size is twice the truncated text size: 24.7 px text gives 48 x 48.
        if(replies_clause) {
            try {
                Bitmap talkeySmiley=BitmapUtils.getBitmapFromView(comment_image);
                talkeySmiley= Bitmap.createScaledBitmap(talkeySmiley, ((int) textSize)*2, ((int) textSize)*2, true);
                if(gridItem!=null) {
                    ((GridItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }else if(firstItem!=null) {
                    ((FirstItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }else{
                    ((GreedItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }
            }catch(NullPointerException e){

            }
        }
    }

}
