package com.yahoo.mashebem.yoyoemojination.Utils;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passes itself to CustomSpannableString as both its OnMoreListener and its OnProfileListener.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {

    private List<User> menItemList;
    private Context mContext;
    /**
     * This is a field, not a local, so the Firestore and Glide callbacks read whatever value the
     * most recent setReply call left here when they complete.
     */
    private String keyName;
    private CollectionReference myUserRef;


    // Shows the replied-to comment in the view: author name, a short preview of the text,
    // an attachment icon and the avatars of mentioned users.
    private void setReply(Comments mSeleComment, TextView name) {
        name.setVisibility(View.VISIBLE);
        if (mSeleComment != null) {
            String comment = mSeleComment.getComment();
            try {comment = comment.substring(0, comment.indexOf(mContext.getString(R.string.separator)));} catch
            (StringIndexOutOfBoundsException e){/* no separator: keep the whole text */}
            // For example, a 45-character text becomes its first 30 characters plus dot_three.
            if (comment.length() > 30) {comment = comment.substring(0, 30) + mContext.getString(R.string.dot_three);}

            // Mention tokens look like ":temp_7:" or ":temp_42:", with one or two digits. The
            // matcher is bound to the truncated preview, so a token past the 30-character cut is
            // not seen. Reassigning comment to a voice label below does not change what it scans.
            Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
            Matcher matcher = pattern.matcher(comment);
            ArrayList<User> userMentioned = mSeleComment.getmData();
            List<String> men = mSeleComment.getMentioned();
            // getImage_path must not be null. A voice attachment replaces the preview with a label
            // and its duration in brackets; walkey uses the talkey_yoyo label.
            if (mSeleComment.getImage_path().equals(mContext.getString(R.string.talkey))){
                comment = mContext.getString(R.string.talkey)+mContext.getString(R.string.open_blacket)+mSeleComment.getDuration()+mContext.getString(R.string.close_blanket);
            }else if (mSeleComment.getImage_path().equals(mContext.getString(R.string.walkey))){
                comment = mContext.getString(R.string.talkey_yoyo)+mContext.getString(R.string.open_blacket)+mSeleComment.getDuration()+mContext.getString(R.string.close_blanket);
            }
            // ascent is negative, so this is the positive height above the baseline. Icons and
            // avatars are scaled to twice it; an ascent of -14 gives 28×28 pixels.
            int textSize = (int) -name.getPaint().ascent();
            if (mSeleComment.getUser_data().getVerified()) {
                keyName = mSeleComment.getUser_data().getUsername() + " " + mContext.getString(R.string.ver);
            } else {
                keyName = mSeleComment.getUser_data().getUsername();
            }

            // An empty image path means no attachment, so no icon is made.
            if (mSeleComment.getMap_it() == null && !mSeleComment.getImage_path().equals("")) {
                Bitmap bitmap;
                switch (mSeleComment.getImage_path()) {
                    case "talkey":
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_talkey_talkey);
                        break;
                    case "walkey":
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.walkey_icon);
                        break;
                    default:
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_pic);
                        break;
                }
                // If the resource cannot be decoded the bitmap is null, the scale throws, and the
                // comment keeps no icon. The result is stored on the comment, so later binds skip
                // decoding.
                try {
                    mSeleComment.setMap_it(Bitmap.createScaledBitmap(bitmap, 2 * textSize, 2 * textSize, true));
                } catch (NullPointerException ignored) {
                }
            }
            // Mentions are resolved only when the preview holds a token and the comment has no
            // resolved list yet. Otherwise the else branch reuses getmData as it is.
            if (matcher.find() && userMentioned == null) {
                ArrayList<User> mentionUsers = new ArrayList<>();
                for (String ninki : men) {
                    boolean breake = false;
                    // Entries of three characters or fewer are skipped.
                    if (ninki.length() > 3) {
                        // Each entry is a user id, the separator, then a position. A non-numeric
                        // position throws NumberFormatException, which is not caught.
                        String qq = ninki.substring(0, ninki.indexOf(mContext.getString(R.string.separator)));
                        int end = Integer.parseInt(ninki.substring(ninki.indexOf(mContext.getString(R.string.separator)) + 1));
                        for (User ia : menItemList) {
                            if (ia.getUser_id().equals(qq)) {
                                try {
                                    Bitmap bird = Bitmap.createScaledBitmap(ia.getBitmap(), 2 * textSize, 2 * textSize, true);
                                    // Cached users are changed in place: marked blocked, given
                                    // this position, and given a scaled avatar that replaces the
                                    // cached bitmap.
                                    ia.setBlocked(true);
                                    ia.setPosition(end);
                                    ia.setBitmap(bird);
                                    mentionUsers.add(ia);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                                }
                                try {
                                    // all mentioned users are known: order them by mention and show the text
                                    if (mentionUsers.size() == men.size()) {
                                        // nano is rebuilt in the order of men, with positions read
                                        // again, because mentionUsers is filled in lookup order.
                                        ArrayList<User> nano = new ArrayList<>();
                                        for (int io = 0; io < men.size(); io++) {
                                            String yoyo = (men.get(io)).substring(0, (men.get(io).indexOf("~")));
                                            int start = Integer.parseInt((men.get(io)).substring((men.get(io).indexOf("~") + 1)));
                                            for (int zz = 0; zz < mentionUsers.size(); zz++) {
                                                if (mentionUsers.get(zz).getUser_id().equals(yoyo)) {
                                                    mentionUsers.get(zz).setPosition(start);
                                                    nano.add(mentionUsers.get(zz));
                                                }
                                            }
                                            // Text is set once, after the last mention has been
                                            // placed in nano.
                                            if (io == men.size() - 1) {
                                                Bitmap map_it = mSeleComment.getMap_it();
                                                String keySpace;
                                                if (map_it != null) {
                                                    keySpace = keyName + "\n" + mContext.getString(R.string.map_it) + " " + comment;
                                                } else {
                                                    keySpace = keyName + "\n" + comment;
                                                }
                                                new CustomSpannableString(name, keySpace, mContext.getString(R.string.put_null), mContext, map_it, null, 0, nano, mSeleComment.getUser_data().getUsername(), "", this, this, null, null);
                                            }
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException ignored) {
                                }
                                // Marks the mention as found in the cache, so no Firestore read is
                                // made for it.
                                breake = true;
                            }
                        }
                        // mentioned user not cached: load it and its avatar
                        if (!breake) {
                            // Copies captured by the callbacks below, which run after this loop
                            // iteration has finished.
                            int finalEnd = end;
                            ArrayList<User> finalMenItemList1 = mentionUsers;
                            List<String> finalMen = men;
                            String finalSubString = comment;
                            TextView finalName = name;
                            // Reads run asynchronously and may complete in any order. Each success
                            // adds to the shared mentionUsers list, and only the callback that
                            // brings its size to men.size() sets the text.
                            myUserRef.document(qq).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        User myUser = documentSnapshot.toObject(User.class);
                                        myUser.setUser_id(documentSnapshot.getId());
                                        // The first entry of walkeys is used as the avatar; an
                                        // empty list throws here.
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(myUser.getWalkeys().get(0))
                                                .listener(new RequestListener<Bitmap>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                        // Returning false lets Glide handle the failure;
                                                        // this user is never added to the list.
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                        // Measured again at callback time from the captured
                                                        // view.
                                                        int theCutOff = (int) -finalName.getPaint().ascent();
                                                        Bitmap magick = Bitmap.createScaledBitmap(resource, 2 * theCutOff, 2 * theCutOff, true);
                                                        myUser.setPosition(finalEnd);
                                                        myUser.setBitmap(magick);
                                                        finalMenItemList1.add(myUser);
                                                        if (finalMenItemList1.size() == finalMen.size()) {
                                                            ArrayList<User> nano = new ArrayList<>();
                                                            for (int io = 0; io < finalMen.size(); io++) {
                                                                String yoyo = (finalMen.get(io)).substring(0, (finalMen.get(io).indexOf(mContext.getString(R.string.separator))));
                                                                int back = Integer.parseInt(finalMen.get(io).substring((finalMen.get(io).indexOf(mContext.getString(R.string.separator)) + 1)));
                                                                for (int zz = 0; zz < finalMenItemList1.size(); zz++) {
                                                                    if (finalMenItemList1.get(zz).getUser_id().equals(yoyo)) {
                                                                        finalMenItemList1.get(zz).setPosition(back);
                                                                        nano.add(finalMenItemList1.get(zz));
                                                                    }
                                                                }
                                                                if (io == finalMen.size() - 1) {
                                                                    Bitmap map_it = mSeleComment.getMap_it();
                                                                    String keySpace;
                                                                    if (map_it != null) {
                                                                        keySpace = keyName +
                                                                                "\n" +
                                                                                mContext.getString(R.string.map_it) +
                                                                                " " +
                                                                                finalSubString;
                                                                    } else {
                                                                        keySpace = keyName +
                                                                                "\n" +
                                                                                finalSubString;
                                                                    }
                                                                    // Called through appex so the listener arguments are
                                                                    // the adapter. Inside this anonymous
                                                                    // RequestListener, this would refer to the listener
                                                                    // instead.
                                                                    appex(finalName, keySpace, mContext.getString(R.string.put_null), mContext, map_it, nano, mSeleComment);
                                                                }
                                                            }
                                                        }
                                                        // Returning false lets Glide still deliver the
                                                        // resource to its target.
                                                        return false;
                                                    }
                                                }).submit();
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                Bitmap map_it = mSeleComment.getMap_it();
                ArrayList<User> blank = new ArrayList<>();
                // Already resolved mentions are reused unchanged apart from being marked blocked.
                if (userMentioned != null) {
                    for (int io = 0; io < userMentioned.size(); io++) {
                        userMentioned.get(io).setBlocked(true);
                        blank.add(userMentioned.get(io));
                    }
                } else {
                    // The value is null, not an empty list, when the comment carries no resolved
                    // mentions.
                    blank = null;
                }

                String keySpace;
                if (map_it != null) {
                    keySpace = keyName + "\n" + mContext.getString(R.string.map_it) + " " + comment;
                } else {
                    keySpace = keyName + "\n" + comment;
                }
                new CustomSpannableString(name, keySpace, mContext.getString(R.string.put_null), mContext, map_it, null, 0, blank, mSeleComment.getUser_data().getUsername(), "", this, this, null, null);
            }
        } else {
            // A null reply shows the deleted-comment text; the view was already made visible
            // above.
            name.setText(mContext.getString(R.string.comment_deleted));
        }
    }

    /**
     * Builds the span with the adapter as both listeners, the same way the direct calls in
     * setReply do.
     */
    private void appex(TextView view, String subString, String string, Context mContext, Bitmap map_it, ArrayList<User> mentions, Comments me) {
        new CustomSpannableString(view, subString, mContext.getString(R.string.put_null), mContext, map_it, null, 0, mentions, me.getUser_data().getUsername(), "", this, this, null, null);
    }

}
