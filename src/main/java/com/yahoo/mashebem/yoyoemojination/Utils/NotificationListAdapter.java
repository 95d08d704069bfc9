/*
 * Binds notification records to RecyclerView rows and turns taps on a row into Firestore writes
 * and MainActivity navigation. For each row, onBindViewHolder works out a post id, a notification
 * kind and a sender id. search then finds the sender, either in the supplied user list or in
 * Firestore, and buildString picks the row text and thumbnail by kind, calling one of the two
 * commentUpdate overloads when a post or comment must be fetched first. These asynchronous lookups
 * store their results back on the row's Notifications record (sender in user_data, post in
 * post_data, comment in comments), and the click handlers read those fields later. Follows and
 * unfollows go through batched Firestore writes and then counter updates in the Realtime Database,
 * and a row's follow button carries at most one live snapshot listener.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.WriteBatch;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.Notifications;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

/**
 * The adapter keeps the list it is given, not a copy, so addItem and clear also change the
 * caller's list, and anything the caller does to that list shows up here on the next bind.
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {
    public static final String TAG = "nla";

    /**
     * One Notifications record per position. Besides its stored fields, each record holds values
     * filled in while the row is shown: its index, the resolved sender, the post, the comment, and
     * the follow and highlight flags.
     */
    private List<Notifications> data;
    /**
     * Users already loaded by the caller. search and the mention resolution in commentUpdate look
     * a user id up here first and only go to Firestore when no entry matches.
     */
    private List<User> menItemList;
    private Context mContext;
    /**
     * Collection of user documents. Every per-user path below (notifications, following,
     * followers, posts and their subcollections) starts from a document in this collection.
     */
    private CollectionReference myUserRef;
    /**
     * Five drawables indexed by position. Post thumbnails of the "talkey" kind use the integer
     * stored in a post's other_path as the index, so only values 0 to 4 are in range. The
     * violation thumbnail always uses index 3 as its frame.
     */
    private Integer[] mImageIds = {
            R.drawable.talkey1, R.drawable.talkey3, R.drawable.talkey5,
            R.drawable.talkey7,R.drawable.talkey9
    };

    /**
     * The Context must be a MainActivity, because several click paths cast it to call toggleEdit,
     * toggleEditOnline, toComment, talkeyRetake and talkeyRate. It also serves every string
     * resource used as a collection name, field name or label.
     */
    public NotificationListAdapter(List<Notifications> data, List<User> menItemList, Context mContext) {
        this.data = data;
        this.mContext = mContext;
        this.menItemList = menItemList;
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_notification, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Stores the row's current index on its record, so the record knows which row it was last
        // shown in.
        data.get(position).setPosition(position);
        String postid, from, userid;
        // A null type means the kind and sender are packed into post_id. Split on the separator
        // resource, part 0 is the post id, part 1 the sender id and part 2 the kind. For an id
        // made of P, U and K joined by the separator, postid is P, userid is U and from is K. Such
        // ids need at least three parts, or the indexing throws.
        if (data.get(position).getType() == null) {
            String[] parts = data.get(position).getPost_id().split(mContext.getString(R.string.separator));
            postid = parts[0];
            from = parts[2];
            userid = parts[1];
        } else {
            postid = data.get(position).getPost_id().split(mContext.getString(R.string.separator))[0];
            from = data.get(position).getType();
            userid = data.get(position).getUser_id();
        }
        Log.d(TAG, "onBindViewHolder: get data " + postid + " " + from +" " + userid);
        //comment key
        final String comment_key = data.get(position).getPost_comment_key();
        // The relative time is wrapped in full_colon markers on both sides. The same stime string
        // is appended to the row text and passed separately to each CustomSpannableString call.
        final String active_time = LastSeenTime.getTimestamp(data.get(position).getLong_time(), mContext);
        final String stime = mContext.getString(R.string.full_colon) + active_time + mContext.getString(R.string.full_colon);
        // Both controls start hidden because the holder may still show them from the row it
        // displayed before. Only the branches that need them make them visible again, some of them
        // after an asynchronous lookup.
        holder.imageButtonAdd.setVisibility(View.GONE);
        holder.follow.setVisibility(View.GONE);
        // Non-violation rows get their text and avatar asynchronously through search. Violation
        // rows are built here at once, with no sender lookup, so their user_data is never set.
        if (!from.equals(mContext.getString(R.string.violation_notifications))) {
            search(userid, position, holder.imageButtonAdd, holder.username, holder.imageView, holder.follow);
        } else {
            String note_view = mContext.getString(R.string.reported) + "\n";
            // Which message appears depends on whose id the violation record holds. Another user's
            // id shows report_accepted; the current user's own id shows report_poster. A signed-in
            // user is assumed here.
            if (!userid.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                note_view += mContext.getString(R.string.report_accepted);
            } else {
                note_view += mContext.getString(R.string.report_poster);
            }
            note_view += "\n" + stime;
            // The object is not kept, so its constructor is what applies the styled text to the
            // username view. The same pattern is used for every row text in this adapter.
            new CustomSpannableString(holder.username, note_view, stime, mContext,
                    null, null, 0, null, mContext.getString(R.string.put_null), "",
                    null, null, null, null);

            // Loads the post image as a bitmap and, once it is ready, draws it onto a framed
            // composite. submit() starts the load without a view target, so the listener is what
            // puts the result on the row.
            Glide.with(mContext)
                    .asBitmap()
                    .load(data.get(position).getPost_url())
                    .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            // Side length in pixels of the square the post image is scaled to
                            // before the frame is drawn around it.
                            int scaleDesired = (int) mContext.getResources().getDimension(R.dimen.forty_eight);
                            // A TextView that is never shown, sized to the five_sp dimension in
                            // pixels, supplies the font metrics for the label setChallengeBitmap
                            // draws. Each metric is truncated by the int cast before it is stored
                            // as a float, so an ascent of -12.7 becomes -12.0.
                            TextView temp = new TextView(mContext);
                            temp.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.five_sp));
                            final float ascent_view = (int) temp.getPaint().ascent();
                            final float descent_view = (int) temp.getPaint().descent();
                            final float textSize_view = (int) temp.getTextSize();
                            final float stroke = (int) temp.getPaint().getStrokeWidth();
                            // The frame comes from mImageIds[3]. It is decoded on every ready
                            // callback, so each bind of a violation row decodes it again.
                            Bitmap bord = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[3]);
                            Bitmap bitmap12 = BitmapUtils.setChallengeBitmap
                                    (Bitmap.createScaledBitmap(bitmap, scaleDesired, scaleDesired, true),
                                            bord, scaleDesired, mContext.getString(R.string.haram), textSize_view, stroke, ascent_view, descent_view, mContext,
                                            false, false, mContext.getString(R.string.zero_fig));
                            // The composite goes into the thumbnail through a second Glide
                            // request. Returning false leaves Glide to finish its normal handling
                            // of the first request.
                            Glide.with(mContext).asBitmap().load(bitmap12).into(holder.imageButtonAdd);
                            return false;
                        }

                    })).submit();
            // Made visible at once, before the bitmap arrives, so the row keeps its place while
            // the load runs.
            holder.imageButtonAdd.setVisibility(View.VISIBLE);
        }
        // A seen value of 1 is reset to 0 in Firestore as soon as the row is shown. Request kinds
        // are excluded because setBackSeen only writes to the reports collection or the user's
        // notifications collection.
        if (data.get(position).getSeen() == 1) {
            if (!from.equals("request_talkey") && !from.equals("request_logo")) {
                setBackSeen(position, from);
            }
        }
        // The record's background flag drives the grey unread highlight. setBackground and the
        // local setBackground(false) calls in the click handlers clear it once the user taps the
        // row.
        Boolean id = data.get(position).getBackground();
        if (id) {
            holder.holdeRel.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparentGrey));
        }
        final String final_postid = postid;
        final String final_from = from;
        final String final_userid = userid;
        // Every tap on the text first clears the highlight. It does this in Firestore through
        // setBackground and on the local record, so a rebind does not paint the row grey again.
        // The row's kind then decides where the tap leads.
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackground(position, final_from, holder.holdeRel);
                data.get(position).setBackground(false);
                // Violation rows have no post to open, so tapping them only shows a toast.
                if (final_from.equals("violation_notifications")) {
                    Toast.makeText(mContext, mContext.getString(R.string.post_non_existant), Toast.LENGTH_SHORT).show();
                } else if (final_from.equals("request_logo") ||
                        final_from.equals("request_talkey")) {
                    ((MainActivity) mContext).toggleEdit(data.get(position).getPost_data(), true, 0);
                } else {
                    // Navigation happens only when the sender's blocked flag is exactly false.
                    // search sets that flag before buildString stores the user on the record, so
                    // rows whose sender is blocked, or not resolved yet, ignore the tap.
                    if (data.get(position).getUser_data().getBlocked() != null) {
                        if (!data.get(position).getUser_data().getBlocked()) {
                            navigateTo(final_from, final_postid, position, comment_key);
                        }
                    }
                }
            }
        });

        // A long press only does something when the current user is an artist and the row is a
        // talkey request. It marks the request as seen by this artist and sends the requester a
        // "Request not valid" notification.
        holder.imageButtonAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                User user = CurrentUser.user(mContext);
                if (user.getArtist()) {
                    if (final_from.equals("request_talkey")) {
                        setBackground(position, final_from, holder.holdeRel);
                        data.get(position).setBackground(false);
                        // update takes pairs of field and value: the seened field is set to 0 and
                        // the user id field to the artist's id in one write.
                        FirebaseFirestore.getInstance()
                                .collection(mContext.getString(R.string.request))
                                .document(final_postid)
                                .update(mContext.getString(R.string.seened), 0, mContext.getString(R.string.field_user_id), user.getUser_id());
                        // The new record uses the same "Request not valid" type that buildString
                        // and navigateTo switch on. seen is 1, so the requester's first display
                        // resets it, and background is true, so the row starts highlighted.
                        // user_post_id names the artist.
                        Notifications notifications = new Notifications();
                        notifications.setUser_id(final_userid);
                        notifications.setSeen(1);
                        notifications.setType("Request not valid");
                        notifications.setBackground(true);
                        notifications.setUser_post_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                        notifications.setPost_comment_key("");
                        // Written with set to a fixed document id, talkey_note, so a later
                        // rejection for the same requester replaces the earlier notification
                        // rather than adding a second one.
                        myUserRef.document(final_userid).collection(mContext.getString(R.string.notifications))
                                .document(mContext.getString(R.string.talkey_note))
                                .set(notifications);
                    }
                }
                // Returning true consumes the long press, so the plain click listener on the same
                // view does not also fire.
                return true;
            }
        });

        // The thumbnail's click depends on the kind. For "Request" rows it shows the delete icon
        // set in buildString, and tapping it removes the follow pair. Other kinds clear the
        // highlight and navigate like a tap on the text.
        holder.imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (final_from.equals("violation_notifications")) {
                    Toast.makeText(mContext, mContext.getString(R.string.post_non_existant), Toast.LENGTH_SHORT).show();
                } else {
                    if (data.get(position).getUser_data().getBlocked() != null) {
                        if (!data.get(position).getUser_data().getBlocked()) {
                            if (final_from.equals("Request")) {
                                // The two documents mirror each other: the sender's following
                                // entry for the current user and the current user's followers
                                // entry for the sender. A batch commits both deletions or neither.
                                DocumentReference userNotificationRef = myUserRef.document(final_userid).collection(mContext.getString(R.string.database_following))
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                DocumentReference currentUserNotificationRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_followers))
                                        .document(final_userid);
                                WriteBatch batch = FirebaseFirestore.getInstance().batch();
                                batch.delete(currentUserNotificationRef);
                                batch.delete(userNotificationRef);
                                batch.commit()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                // Runs only after the batch succeeds. It clears the
                                                // local follow flag and passes true to
                                                // updateFollowing, which lowers both the sender's
                                                // following count and the current user's followers
                                                // count by one.
                                                data.get(position).setFollow_current(false);
                                                updateFollowing(final_userid, true);
                                            }
                                        });
                            } else {
                                setBackground(position, final_from, holder.holdeRel);
                                data.get(position).setBackground(false);
                                navigateTo(final_from, final_postid, position, comment_key);
                            }
                        }
                    }
                }
            }

        });

        // Tapping the avatar opens the sender's profile, with the same blocked check and highlight
        // clearing as the text tap.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.get(position).getUser_data().getBlocked() != null) {
                    if (!data.get(position).getUser_data().getBlocked()) {
                        setBackground(position, final_from, holder.holdeRel);
                        data.get(position).setBackground(false);
                        ((MainActivity) mContext).toggleEditOnline(data.get(position).getUser_data().getUser_id(), true);
                    }
                }
            }
        });

        // The follow button is shown for every follow-type row, but only "contact" and "Request"
        // rows act on a tap. The tap writes the same Follow document to both sides of the
        // relationship.
        holder.follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.get(position).getUser_data().getBlocked() != null) {
                    if (!data.get(position).getUser_data().getBlocked()) {
                        if (final_from.equals("contact") || final_from.equals("Request")) {
                            // The priority stored on both Follow documents is 33 for contact rows
                            // and 3 for request rows.
                            int prio;
                            if (final_from.equals("contact")) {
                                prio = 33;
                            } else {
                                prio = 3;
                            }
                            DocumentReference userNotificationRef = myUserRef.document(final_userid).collection(mContext.getString(R.string.database_following))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            DocumentReference currentUserNotificationRef = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_followers))
                                    .document(final_userid);
                            WriteBatch batch = FirebaseFirestore.getInstance().batch();
                            Follow follow = new Follow();
                            // note_key keeps the notification's full post_id, including any packed
                            // parts, not just the post id.
                            follow.setNote_key(data.get(position).getPost_id());
                            follow.setPriority(prio);
                            // exits is true while SetMessageResource sees a following entry that
                            // is not a plain unfollow. With no entry, the tap writes status true;
                            // tapping over an existing entry writes status false.
                            follow.setStatus(!data.get(position).getUser_data().getExits());
                            follow.setBlocked(false);
                            follow.setUser_id(final_userid);
                            // set replaces each document whole, so an existing blocked flag or
                            // priority on either side is overwritten by these values.
                            batch.set(userNotificationRef, follow);
                            batch.set(currentUserNotificationRef, follow);
                            batch.commit()
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {
                                            data.get(position).setFollow_current(true);
                                            // A written status of true increments both the row
                                            // user's following count and the current user's
                                            // followers count; false decrements them.
                                            updateFollowing(final_userid, !follow.getStatus());
                                        }
                                    });
                            // The button flips before the batch completes, using the same exits
                            // value that chose the status. An existing entry turns the button back
                            // to the orange Follow style with the cancel icon. Otherwise the
                            // button reads Following when the sender's verify_req is true and
                            // Requested when it is false. The snapshot listener then redraws it
                            // from the written document.
                            if (data.get(position).getUser_data().getExits()) {
                                data.get(position).getUser_data().setExits(false);
                                holder.follow.setText(mContext.getString(R.string.follow));
                                holder.follow.setTextColor(Color.WHITE);
                                holder.follow.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                                holder.imageButtonAdd.setImageResource(R.drawable.ic_cancel_black_24dp);
                            } else {
                                data.get(position).getUser_data().setExits(true);
                                holder.imageButtonAdd.setImageResource(R.drawable.ic_delete);
                                if (data.get(position).getUser_data().getVerify_req()) {
                                    holder.follow.setText(mContext.getString(R.string.database_following));
                                    holder.follow.setTextColor(Color.BLACK);
                                    holder.follow.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                } else {
                                    holder.follow.setText(mContext.getString(R.string.requested));
                                    holder.follow.setTextColor(Color.BLACK);
                                    holder.follow.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Resets the seen field to 0 after a row has been shown. Report kinds write to the reports
     * collection and every other kind to the current user's notifications, both keyed by the row's
     * full post_id. The write is not awaited, and its result is not checked.
     */
    private void setBackSeen(final int position, final String from) {
        CollectionReference reqRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.reports));
        switch (from) {
            case "report_post":
            case "report_comment":
                reqRef.document(data.get(position).getPost_id()).update(mContext.getString(R.string.seened), 0);
                break;
            default:
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(mContext.getString(R.string.notifications))
                        .document(data.get(position).getPost_id())
                        .update(mContext.getString(R.string.seened), 0);
        }
    }

    /**
     * Clears the background flag in the collection that owns the record. That is reports for
     * report kinds, the request collection for request kinds, and the current user's notifications
     * otherwise. The row turns white locally without waiting for the write.
     */
    private void setBackground(final int position, final String from, RelativeLayout holder) {
        CollectionReference reqRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.reports));
        switch (from) {
            case "report_post":
            case "report_comment":
                reqRef.document(data.get(position).getPost_id()).update(mContext.getString(R.string.background), false);
                break;
            case "request_logo":
            case "request_talkey":
                FirebaseFirestore.getInstance()
                        .collection(mContext.getString(R.string.request))
                        .document(data.get(position).getPost_id())
                        .update(mContext.getString(R.string.background), false);
                break;
            default:
                myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                        .collection(mContext.getString(R.string.notifications))
                        .document(data.get(position).getPost_id())
                        .update(mContext.getString(R.string.background), false);
        }
        holder.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
    }

    /**
     * Changes two counters under the account settings node of the Realtime Database:
     * post_user_id's following count and the current user's followers count. Each goes down by one
     * when button_text is true and up by one when it is false, so a following count of 10 becomes
     * 9 or 11. The two reads and writes run independently of each other.
     */
    private void updateFollowing(final String post_user_id, final boolean button_text) {
        final DatabaseReference UsersRef = FirebaseDatabase.getInstance().getReference()
                .child(mContext.getString(R.string.database_user_account_settings));
        UsersRef.child(post_user_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // The counter is read as a long and written back as counter plus or minus one.
                    // The value therefore has to be stored as an integer number, and a concurrent
                    // change made between this read and the write is replaced.
                    long counter = (long) dataSnapshot.child(mContext.getString(R.string.database_following)).getValue();
                    if (button_text) {
                        UsersRef.child(post_user_id).child(mContext.getString(R.string.database_following)).setValue(counter - 1);
                    } else {
                        UsersRef.child(post_user_id).child(mContext.getString(R.string.database_following)).setValue(counter + 1);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        // The current user's followers count is updated the same way as the following count above.
        // The two listeners can finish in either order.
        UsersRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    long counter = (long) dataSnapshot.child(mContext.getString(R.string.database_followers)).getValue();
                    if (button_text) {
                        UsersRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(mContext.getString(R.string.database_followers)).setValue(counter - 1);
                    } else {
                        UsersRef.child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                .child(mContext.getString(R.string.database_followers)).setValue(counter + 1);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Finds the row's sender and renders the row. Every entry in menItemList with the sender's id
     * is prepared and rendered at once. With no match, the user document is fetched and, for typed
     * rows, checked for a block before rendering. Nothing is rendered if that document does not
     * exist.
     */
    private void search(final String id, final int position, final SquareImageView imageButtonAdd, final TextView username, final CircleImageView imageView,
                        final TextView follow) {
        // Becomes true only after a local match has rendered without throwing, and only then is
        // the Firestore fetch skipped.
        boolean tracker = false;
        for (User user : menItemList) {
            if (user.getUser_id().equals(id)) {
                try {
                    // Users found in the local list are marked unblocked without reading their
                    // following entry.
                    user.setFrom_id(0);
                    user.setBlocked(false);
                    buildString(user, position, imageView, username, imageButtonAdd, follow);
                    tracker = true;
                } catch (ArrayIndexOutOfBoundsException f) {

                }

            }
        }

        if (!tracker) {
            myUserRef.document(id)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                final User user = documentSnapshot.toObject(User.class);
                                user.setUser_id(documentSnapshot.getId());
                                user.setFrom_id(0);
                                // The walkeys list is rebuilt with full_emoji_icon first, followed
                                // by the first four stored walkeys. A stored list [a, b, c, d, e]
                                // becomes [icon, a, b, c, d], and at least four stored entries are
                                // required.
                                List<String> temp = new ArrayList<>();
                                temp.add(user.getFull_emoji_icon());
                                temp.add(user.getWalkeys().get(0));
                                temp.add(user.getWalkeys().get(1));
                                temp.add(user.getWalkeys().get(2));
                                temp.add(user.getWalkeys().get(3));
                                user.setWalkeys(temp);
                                String outside;
                                // For packed ids, outside is the kind part. For typed rows it is
                                // empty. Only an empty value leads to the block check below, so
                                // packed rows with a non-empty kind render straight away.
                                if (data.get(position).getType() == null) {
                                    String[] parts = data.get(position).getPost_id().split(mContext.getString(R.string.separator));
                                    outside = parts[2];
                                } else {
                                    outside = "";
                                }
                                if (outside.equals("")) {
                                    // Reads the sender's following entry for the current user to
                                    // find out whether the sender has blocked them.
                                    myUserRef.document(user.getUser_id())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot dataSnapshot) {
                                                    user.setBlocked(false);
                                                    if (dataSnapshot.exists()) {
                                                        Follow follow = dataSnapshot.toObject(Follow.class);
                                                        // blocked is set only when that Follow is marked
                                                        // blocked and its user_id is not the current user's
                                                        // id.
                                                        if (follow.getBlocked()) {
                                                            if (!follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                                user.setBlocked(true);
                                                            }

                                                        }
                                                    }
                                                    // Renders in both cases: with no following entry,
                                                    // the sender stays unblocked.
                                                    buildString(user, position, imageView, username, imageButtonAdd, follow);
                                                }
                                            });
                                } else {
                                    user.setBlocked(false);
                                    buildString(user, position, imageView, username, imageButtonAdd, follow);
                                }
                            }

                        }
                    });
        }

    }

    /**
     * Sets the avatar, stores the sender on the record so the click handlers can read it, works
     * out the kind again from the record, and then fills in the row text. Depending on the kind,
     * the text is built here, fetched through commentUpdate, or tied to a live follow listener.
     */
    private void buildString(final User userReal, final int position, final CircleImageView imageView, final TextView username,
                             final SquareImageView imageButtonAdd, TextView follow) {
        String usname = userReal.getUsername();
        String state;
        String status;
        String url = userReal.getProfile_photo();
        // The url is loaded once here and again in the branch below. Glide cancels the earlier
        // request when a new one targets the same ImageView, so only the second load is shown.
        Glide.with(mContext)
                .load(url)
                .into(imageView);
        // With no profile photo, a round avatar is drawn from the first letter of the username,
        // fifty_five_dp across, using the username view's font metrics, on a transparent black
        // fill. This needs a non-empty username.
        if (url.equals("")) {
            //save bitmap into image view
            float ascent_view = username.getPaint().ascent();
            float descent_view = username.getPaint().descent();
            float textSize_view = username.getTextSize();
            float stroke = username.getPaint().getStrokeWidth();
            boolean letter_;
            Bitmap icon = null;
            letter_ = false;
            int temp = (int) mContext.getResources().getDimension(R.dimen.fifty_five_dp);
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(temp,
                    textSize_view, usname.substring(0, 1), stroke, ascent_view, descent_view, letter_, icon, ContextCompat.getColor(mContext, R.color.transparent_black));
            Glide.with(mContext)
                    .load(bitmap)
                    .into(imageView);
        } else {
            Glide.with(mContext)
                    .load(url)
                    .into(imageView);
        }
        // The click handlers check blocked and read the user id from this field, so taps only work
        // once this line has run for the row.
        data.get(position).setUser_data(userReal);
        String outside, from, userid;
        // The same split as in onBindViewHolder. Here, outside holds the post id that
        // commentUpdate fetches.
        if (data.get(position).getType() == null) {
            String[] parts = data.get(position).getPost_id().split(mContext.getString(R.string.separator));
            outside = parts[0];
            from = parts[2];
            userid = parts[1];
        } else {
            outside = data.get(position).getPost_id().split(mContext.getString(R.string.separator))[0];
            from = data.get(position).getType();
            userid = data.get(position).getUser_id();
        }
        String comment_key = data.get(position).getPost_comment_key();
        final String active_time = LastSeenTime.getTimestamp(data.get(position).getLong_time(), mContext);
        final String stime = mContext.getString(R.string.full_colon) + active_time + mContext.getString(R.string.full_colon);

        Log.d(TAG, "buildString: get data " + from);
        // Post kinds go to the seven-argument commentUpdate, which loads the post. Comment kinds
        // go to the eight-argument overload, which also needs the comment key. Request and rating
        // kinds are built here from the record alone, and any other kind is treated as a follow,
        // referral or interest row.
        switch (from) {
            case "double_likes": //post like
            case "single_likes": //post like
            case "reyoyo":
            case "report_post": //post reported
            case "add challenge": //post add challenge
            case "Ad": //post ad
            case "mentioned_notifications": //post mentioned post
            case "non_violation_notifications": //post non violation post
            case "others_comment_notifications":
            case "comment_notifications": //user commented on post
                commentUpdate(outside, username, userReal, stime, imageButtonAdd, from, position);
                break;
            case "comment_like_notifications": //comment like
            case "comment_double_like_notifications": //comment double like
            case "mentioned_comment_notifications": //mentioned in comment
            case "non_violation_comment_notifications":
            case "replied_comment_notifications":
            case "report_comment":
                commentUpdate(outside, username, userReal, stime, imageButtonAdd, from, comment_key, position);
                break;
            case "request_logo":
                // request_logo rows use the literal kind as both heading and styled word, and show
                // the request image as the thumbnail.
                status = "request_logo" + "\n";
                status += userReal.getUsername() + " " + mContext.getString(R.string.sent_logo_req) + "\n" + stime;
                state = "request_logo";
                new CustomSpannableString(username, status, stime, mContext,
                        null, null, 0, null, state, "",
                        null, null, null, null);
                Glide.with(mContext).load(data.get(position).getPost_url()).into(imageButtonAdd);
                imageButtonAdd.setVisibility(View.VISIBLE);
                break;
            // "Request not valid" rows come from an artist's long press. They show a fixed
            // add_post_image thumbnail, and navigateTo sends their taps to talkeyRetake.
            case "Request not valid":
                status = mContext.getString(R.string.selfey_req) + "\n" + userReal.getUsername() + " ";
                status += mContext.getString(R.string.clear_face) + "\n" + stime;
                state = mContext.getString(R.string.selfey_req);
                new CustomSpannableString(username, status, stime, mContext,
                        null, null, 0, null, state, "",
                        null, null, null, null);
                Glide.with(mContext).load(R.drawable.add_post_image).into(imageButtonAdd);
                imageButtonAdd.setVisibility(View.VISIBLE);
                break;
            case "request_talkey":
                status = mContext.getString(R.string.selfey_req) + "\n" + userReal.getUsername() + " ";
                status += mContext.getString(R.string.send_a_talkey_req) + "\n" + stime;
                state = mContext.getString(R.string.selfey_req);
                new CustomSpannableString(username, status, stime, mContext,
                        null, null, 0, null, state, "",
                        null, null, null, null);
                Glide.with(mContext).load(data.get(position).getPost_url()).into(imageButtonAdd);
                imageButtonAdd.setVisibility(View.VISIBLE);
                break;
            case "emoji_rating_notifications":
                status = mContext.getString(R.string.selfey_req) + "\n" + userReal.getUsername() + " ";
                status += mContext.getString(R.string.please_rate_your_selfey_emoji) + "\n" + stime;
                state = mContext.getString(R.string.selfey_req);
                new CustomSpannableString(username, status, stime, mContext,
                        null, null, 0, null, state, "",
                        null, null, null, null);
                Glide.with(mContext).load(data.get(position).getPost_url()).into(imageButtonAdd);
                imageButtonAdd.setVisibility(View.VISIBLE);
                break;
            // Reference to the current user's following entry for the sender. SetMessageResource
            // listens to it to draw the follow button.
            default: //follow
                DocumentReference following = myUserRef.document(FirebaseAuth.getInstance().getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following))
                        .document(userid);
                User user = CurrentUser.user(mContext);
                String stext = null;
                String action = mContext.getString(R.string.new_follower);
                // For "Request" rows, the text depends on the current user's verify_req. true
                // gives the you_follow text. false gives the send_a_req text and shows the delete
                // icon, whose click removes the follow pair.
                if (from.equals("Request")) {
                    if (user.getVerify_req()) {
                        stext = mContext.getString(R.string.new_follower) + "\n" + usname + " " + mContext.getString(R.string.you_follow) + "\n"
                                + stime;
                    } else {
                        imageButtonAdd.setImageResource(R.drawable.ic_delete);
                        imageButtonAdd.setVisibility(View.VISIBLE);
                        stext = mContext.getString(R.string.new_follower) + "\n" + usname + " " + mContext.getString(R.string.send_a_req) + "\n"
                                + stime;
                    }

                } else if (from.equals("referral")) {
                    // Referral rows show the ref_pts line. Any other kind falls back to the
                    // interest line, with the sender's username as the styled word.
                    stext = usname + "\n" + mContext.getString(R.string.ref_pts) + "\n" + stime;
                } else {
                    stext = usname + "\n" + mContext.getString(R.string.interest) + "\n" + stime;
                    action = usname;
                }
                // Attached for every kind that reaches the default branch, so the follow button
                // also appears on referral and interest rows, even though its click acts only for
                // contact and Request.
                SetMessageResource(follow, following, position);
                new CustomSpannableString(username, stext, stime, mContext, null, null, 0, null, action, "",
                        null, null, null, null);
                break;
        }
    }

    /**
     * Draws the follow button from a live listener on the current user's following entry for the
     * sender. The previous registration is kept as a view tag under R.id.edit_follow and removed
     * before a new one is added, so a rebound button carries at most one listener. onViewRecycled
     * removes it as well.
     */
    private void SetMessageResource(final TextView following, DocumentReference reference, final int position) {
        // Hidden, with both flags reset, until the first snapshot arrives, so a recycled button
        // does not briefly show the previous row's state.
        following.setVisibility(View.GONE);
        data.get(position).getUser_data().setState(false);
        data.get(position).getUser_data().setExits(false);
        Object previous = following.getTag(R.id.edit_follow);
        if (previous instanceof ListenerRegistration) {
            ((ListenerRegistration) previous).remove();
        }
        // No entry shows Follow. A blocked entry shows Blocked. status true shows Following and
        // sets state. status false shows Follow and clears exits, so the next tap writes status
        // true again.
        following.setTag(R.id.edit_follow, reference.addSnapshotListener(new com.google.firebase.firestore.EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                following.setVisibility(View.VISIBLE);
                try {
                    if (!documentSnapshot.exists()) {
                        data.get(position).getUser_data().setExits(false);
                        following.setText(mContext.getString(R.string.follow));
                        data.get(position).getUser_data().setExits(false);
                        following.setTextColor(Color.WHITE);
                        following.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    } else {
                        data.get(position).getUser_data().setExits(true);
                        Follow follow = documentSnapshot.toObject(Follow.class);
                        if (follow.getBlocked()) {
                            data.get(position).getUser_data().setState(false);
                            following.setText(mContext.getString(R.string.blocked));
                            following.setTextColor(Color.BLACK);
                            following.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                        } else {
                            if (follow.getStatus()) {
                                data.get(position).getUser_data().setState(true);
                                following.setText(mContext.getString(R.string.database_following));
                                following.setTextColor(Color.BLACK);
                                following.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                            } else if (!follow.getStatus()) {
                                data.get(position).getUser_data().setState(false);
                                following.setText(mContext.getString(R.string.follow));
                                data.get(position).getUser_data().setExits(false);
                                following.setTextColor(Color.WHITE);
                                following.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                            } else {
                                following.setText(mContext.getString(R.string.requested));
                                following.setTextColor(Color.BLACK);
                                following.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                                data.get(position).getUser_data().setState(false);
                            }
                        }
                    }
                } catch (NullPointerException | IndexOutOfBoundsException u){

                }

            }
        }));
    }

    /**
     * Loads the comment from the post owner's posts, under the post id, in its comments collection
     * under the comment key. The owner is the current user by default, user_post_id for mentions,
     * replies and comment reports, and the row's user_id for rejected reports. The result decides
     * the row text and whether the comment can be opened later.
     */
    private void commentUpdate(String outside_id, final TextView username, final User userReal, final String stime, final SquareImageView imageButtonAdd,
                               String from, String comment_key, final int position) {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid(); //current user
        switch (from) {
            case "mentioned_comment_notifications":
            case "replied_comment_notifications":
            case "report_comment":
                uid = data.get(position).getUser_post_id();
                break;
            case "non_violation_comment_notifications":
                uid = data.get(position).getUser_id();
                break;
        }
        // The copy is needed because uid is reassigned above and the listener below reads it,
        // which Java only allows for effectively final locals.
        final String final_uid = uid;
        myUserRef.document(final_uid).collection(mContext.getString(R.string.posts))
                .document(outside_id)
                .collection(mContext.getString(R.string.field_comments))
                .document(comment_key)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        String state = null;
                        String status = null;
                        if (documentSnapshot.exists()) {
                            Comments comments = documentSnapshot.toObject(Comments.class);
                            comments.setComment_key(comment_key);
                            comments.setUser_id(final_uid);
                            long reyoyo, double_like;
                            reyoyo = comments.getLikes();
                            double_like = comments.getReports();
                            // A comment with more than 5 reports and more reports than likes is
                            // shown as removed. With 6 reports and 4 likes the sorry text appears;
                            // with 6 reports and 6 likes, or 5 reports and 0 likes, it does not.
                            if (double_like > 5 && double_like > reyoyo) {
                                String msgtext = mContext.getString(R.string.sorry) + "\n" + mContext.getString(R.string.post_non_existant) + "\n" + stime;
                                new CustomSpannableString(username, msgtext, stime, mContext, null, null, 0, null, mContext.getString(R.string.sorry), "",
                                        null, null, null, null);
                                imageButtonAdd.setImageResource(R.drawable.ic_delete);
                            } else {
                                // navigateTo opens the comment only when this field is set. Rows
                                // whose comment is missing or shown as removed therefore show a
                                // toast when tapped.
                                data.get(position).setComments(comments);
                                imageButtonAdd.setVisibility(View.VISIBLE);
                                // couner picks the text form. The like kinds keep the real like
                                // count, mentions use -1, rejected reports -2, replies -3, and
                                // comment reports the record's priority.
                                long couner = 0;
                                switch (from) {
                                    case "comment_double_like_notifications":
                                        couner = comments.getLikes();
                                        imageButtonAdd.setImageResource(R.drawable.ic_yoyo_emonjis);
                                        state = mContext.getString(R.string.comment_d);
                                        status = mContext.getString(R.string.comment_double);
                                        break;
                                    case "comment_like_notifications":
                                        couner = comments.getLikes();
                                        imageButtonAdd.setImageResource(R.drawable.ic_fav);
                                        state = mContext.getString(R.string.comment_like);
                                        status = mContext.getString(R.string.likes_comment);
                                        break;
                                    case "mentioned_comment_notifications":
                                        couner = -1;
                                        imageButtonAdd.setImageResource(R.drawable.username);
                                        state = mContext.getString(R.string.mentioned);
                                        status = mContext.getString(R.string.mentioned_you);
                                        break;
                                    case "non_violation_comment_notifications":
                                        couner = -2;
                                        state = mContext.getString(R.string.reported);
                                        status = mContext.getString(R.string.report_rejected);
                                        Glide.with(mContext).load(comments.getImage_path()).into(imageButtonAdd);
                                        break;
                                    case "replied_comment_notifications":
                                        couner = -3;
                                        state = mContext.getString(R.string.reply);
                                        status = mContext.getString(R.string.replied_to_your_comment);
                                        imageButtonAdd.setImageResource(R.drawable.ic_undo_small);
                                        break;
                                    case "report_comment":
                                        couner = data.get(position).getPriority();
                                        state = mContext.getString(R.string.reported);
                                        status = mContext.getString(R.string.s_comment_reported);
                                        Glide.with(mContext).load(comments.getImage_path()).into(imageButtonAdd);
                                        break;
                                }
                                String stext = null;
                                // A count of exactly 1, a mention or a reply names only the
                                // sender. A rejected report names nobody. Any other value,
                                // including a comment report's priority, takes the "sender and
                                // others" form, so 3 likes read as the sender and others liking
                                // the comment.
                                if (couner == 1) {
                                    stext = state + "\n" + userReal.getUsername() + " " + status + "\n" + stime;
                                } else if (couner == -1) {
                                    stext = state + "\n" + userReal.getUsername() + " " + status + "\n" + stime;
                                } else if (couner == -2 || couner == -3) {
                                    if (couner == -2) {
                                        stext = state + "\n" + status + "\n" + stime;
                                    }
                                    if (couner == -3) {
                                        stext = state + "\n" + userReal.getUsername() + " " + status + "\n" + stime;
                                    }
                                } else if (from.equals("report_post")) {
                                    stext = state + "\n" + userReal.getUsername() + mContext.getString(R.string.open_blacket) + couner + mContext.getString(R.string.close_blanket) + status + "\n" + stime;
                                } else {
                                    stext = state + "\n" + userReal.getUsername() + " " + mContext.getString(R.string.and) + " " + mContext.getString(R.string.others) + " " + status + "\n" + stime;
                                }
                                new CustomSpannableString(username, stext, stime, mContext, null, null, 0, null, state, "",
                                        null, null, null, null);
                            }
                        } else {
                            String msgtext = mContext.getString(R.string.sorry) + "\n" + mContext.getString(R.string.post_non_existant) + "\n" + stime;
                            new CustomSpannableString(username, msgtext, stime, mContext, null, null, 0, null, mContext.getString(R.string.sorry), "",
                                    null, null, null, null);
                            imageButtonAdd.setImageResource(R.drawable.ic_delete);
                        }
                    }
                });
    }

    /**
     * Loads the post for post kinds, checks whether the current user liked it, reposted it or
     * played it, resolves any users mentioned in its caption, and then writes the row text and
     * thumbnail. The owner whose posts are read is the current user by default, user_post_id for
     * challenges, ads, mentions, other users' comments and post reports, and the row's user_id for
     * rejected reports.
     */
    private void commentUpdate(String post_id, final TextView username, final User userReal,
                               final String stime, final SquareImageView imageButtonAdd, String from, final int position) {
        String posRef = FirebaseAuth.getInstance().getCurrentUser().getUid(); //current user
        switch (from) {
            case "add challenge":
            case "Ad":
            case "mentioned_notifications":
            case "others_comment_notifications":
            case "report_post":
                posRef = data.get(position).getUser_post_id();
                break;
            case "non_violation_notifications":
                posRef = data.get(position).getUser_id();
                break;
        }
        final String final_ref = posRef;
        final String postid = post_id;
        final String title = from;
        // A null owner id or post id fails while the reference is being built. That failure is
        // caught here, and nothing is rendered for the row.
        try {
            final DocumentReference reference = myUserRef.document(final_ref).collection(mContext.getString(R.string.posts)).document(postid);
            reference
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                final Poster poster = documentSnapshot.toObject(Poster.class);
                                poster.setPost_id(postid);
                                long reyoyo, double_like;
                                reyoyo = poster.getLikes();
                                double_like = poster.getReports();
                                String state = null;
                                String status = null;
                                // long_time is filled from date_created using the date_format
                                // resource. Posts without a creation date keep their stored value.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(mContext.getString(R.string.date_format));
                                try {
                                    poster.setLong_time(simpleDateFormat.format(poster.getDate_created()));
                                } catch (NullPointerException e) {

                                }
                                // Challenge and ad posts are exempt from the report threshold
                                // below. Every other kind is hidden when reports exceed both 5 and
                                // the like count.
                                boolean challenge = true;
                                if (!title.equals("add challenge") && !title.equals("Ad")) {
                                    challenge = false;
                                }
                                if (double_like > 5 && double_like > reyoyo && challenge == false) {
                                    String msgtext = mContext.getString(R.string.sorry) + "\n" + mContext.getString(R.string.post_non_existant) + "\n" + stime;
                                    new CustomSpannableString(username, msgtext, stime, mContext, null, null, 0, null, mContext.getString(R.string.sorry), "",
                                            null, null, null, null);
                                    imageButtonAdd.setImageResource(R.drawable.ic_delete);
                                } else {
                                    // Like.type true sets likexCurrent and false sets likeCurrent;
                                    // with no like document both stay false. The same poster
                                    // object is later stored on the record by playerStatus, so
                                    // these flags still show there if they arrive after it is
                                    // stored.
                                    reference.collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    boolean hasLiked = false;
                                                    boolean upVoted = false;
                                                    if (documentSnapshot.exists()) {
                                                        Like like = documentSnapshot.toObject(Like.class);
                                                        hasLiked = !like.getType();
                                                        upVoted = like.getType();
                                                    }
                                                    poster.setLikexCurrent(upVoted);
                                                    poster.setLikeCurrent(hasLiked);

                                                }
                                            });
                                    // The repost flag is true when the current user has a document
                                    // in the post's reyoyo subcollection.
                                    reference.collection("reyoyo").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    boolean repost = false;
                                                    if (documentSnapshot.exists()) {
                                                        repost = true;
                                                    }
                                                    poster.setSharedCurrent(repost);
                                                }
                                            });
                                    // Mentions are resolved only when the caption contains a token
                                    // of the form :temp_N: with one or two digits. Each mentioned
                                    // entry holds a user id and an index joined by the separator
                                    // resource. Entries of three characters or fewer are skipped.
                                    Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
                                    Matcher matcher = pattern.matcher(poster.getCaption());
                                    final List<User> mData = new ArrayList<>();
                                    if (matcher.find()) {
                                        final List<String> mentioned = poster.getMentioned();
                                        for (final String user_id : mentioned) {
                                            if (user_id.length() > 3) {
                                                final String getId = user_id.substring(0, user_id.indexOf(mContext.getString(R.string.separator)));
                                                final int size = Integer.parseInt(user_id.substring(user_id.indexOf(mContext.getString(R.string.separator)) + 1));
                                                boolean tracker = false;
                                                // A mentioned user found locally gets the
                                                // walkey_icon drawable as a square twice the
                                                // username font's ascent. An ascent of -14 gives a
                                                // 28 pixel icon.
                                                for (final User user : menItemList) {
                                                    if (user.getUser_id().equals(getId)) {
                                                        try {
                                                            int defSize = (int) -username.getPaint().ascent();
                                                            user.setBlocked(false);
                                                            Bitmap bord = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.walkey_icon);
                                                            Bitmap bitmap = Bitmap.createScaledBitmap(bord, defSize * 2, defSize * 2, true);
                                                            user.setPosition(size);
                                                            user.setBitmap(bitmap);
                                                            mData.add(user);
                                                        } catch (ArrayIndexOutOfBoundsException e) {
                                                            continue;
                                                        }
                                                        try {
                                                            // Once every mention has a user, the users are
                                                            // reordered to follow the mentioned list, each gets
                                                            // the index parsed after "~", and the list is stored
                                                            // on the poster before playerStatus runs. The check
                                                            // sits inside the loop so that whichever addition
                                                            // completes the set, local or fetched, triggers it.
                                                            if (mData.size() == mentioned.size()) {
                                                                ArrayList<User> temp = new ArrayList<>();
                                                                for (int p = 0; p < mentioned.size(); p++) {
                                                                    String useid = mentioned.get(p).substring(0, mentioned.get(p).indexOf(mContext.getString(R.string.separator)));
                                                                    int index = Integer.parseInt(mentioned.get(p).substring(mentioned.get(p).indexOf("~") + 1));
                                                                    for (int k = 0; k < mData.size(); k++) {
                                                                        if (mData.get(k).getUser_id().equals(useid)) {
                                                                            mData.get(k).setPosition(index);
                                                                            temp.add(mData.get(k));
                                                                        }
                                                                    }
                                                                    if (p == mentioned.size() - 1) {
                                                                        poster.setmData(temp);
                                                                        //get user ref
                                                                        playerStatus(final_ref, postid, poster, position);
                                                                    }
                                                                }
                                                            }
                                                        } catch (ArrayIndexOutOfBoundsException e) {
                                                        }
                                                        // Set after a local match, so Firestore is fetched
                                                        // only for ids that are missing from menItemList.
                                                        tracker = true;
                                                    }
                                                }
                                                // A user not found locally is fetched, checked for a
                                                // block as in search, and then drawn from the first
                                                // walkey image. The callbacks can finish in any
                                                // order, so mData ends up in arrival order.
                                                if (!tracker) {
                                                    myUserRef.document(getId)
                                                            .get()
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
                                                                                        user.setBlocked(false);
                                                                                        if (documentSnapshot.exists()) {
                                                                                            Follow follow = documentSnapshot.toObject(Follow.class);
                                                                                            if (follow.getBlocked()) {
                                                                                                if (!follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                                                                    user.setBlocked(true);
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        Glide.with(mContext).asBitmap().load(user.getWalkeys().get(0)).listener(MainThreadListener.of(new RequestListener<Bitmap>() {

                                                                                            @Override
                                                                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                                                                                return false;
                                                                                            }

                                                                                            @Override
                                                                                            public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                                                                                                // Fetched walkeys are scaled to the same square as
                                                                                                // the local icon: twice the magnitude of the
                                                                                                // username font's ascent.
                                                                                                int defSize = (int) -username.getPaint().ascent();
                                                                                                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, defSize * 2, defSize * 2, true);
                                                                                                user.setPosition(size);
                                                                                                user.setBitmap(bitmap1);
                                                                                                mData.add(user);
                                                                                                // The same completion check as for local users. The
                                                                                                // rebuild by mentioned order undoes the arrival
                                                                                                // order in which the fetched users were added.
                                                                                                if (mData.size() == mentioned.size()) {
                                                                                                    ArrayList<User> temp = new ArrayList<>();
                                                                                                    for (int p = 0; p < mentioned.size(); p++) {
                                                                                                        String useid = mentioned.get(p).substring(0, mentioned.get(p).indexOf("~"));
                                                                                                        int index = Integer.parseInt(mentioned.get(p).substring(mentioned.get(p).indexOf("~") + 1));
                                                                                                        for (int k = 0; k < mData.size(); k++) {
                                                                                                            if (mData.get(k).getUser_id().equals(useid)) {
                                                                                                                mData.get(k).setPosition(index);
                                                                                                                temp.add(mData.get(k));
                                                                                                            }
                                                                                                        }
                                                                                                        if (p == mentioned.size() - 1) {
                                                                                                            poster.setmData(temp);
                                                                                                            playerStatus(final_ref, postid, poster, position);
                                                                                                        }
                                                                                                    }
                                                                                                }

                                                                                                return false;
                                                                                            }

                                                                                        })).submit();

                                                                                    }
                                                                                });
                                                                    }
                                                                }
                                                            });
                                                }
                                            }

                                        }
                                    } else {
                                        // Captions without a mention token skip resolution, and
                                        // the poster is stored at once through playerStatus.
                                        playerStatus(final_ref, postid, poster, position);
                                    }

                                    // The thumbnail follows image_path. "talkey" loads the
                                    // mImageIds drawable at the index parsed from other_path,
                                    // "walkey" loads vid_path, and any other value is loaded as an
                                    // image path.
                                    imageButtonAdd.setVisibility(View.VISIBLE);
                                    String last_emoji = poster.getImage_path();
                                    switch (last_emoji) {
                                        case "talkey":
                                            int pos_save = Integer.parseInt(poster.getOther_path());
                                            Glide.with(mContext).load(mImageIds[pos_save]).into(imageButtonAdd);
                                            break;
                                        case "walkey":
                                            Glide.with(mContext).load(poster.getVid_path()).into(imageButtonAdd);
                                            break;
                                        default:
                                            Glide.with(mContext).load(poster.getImage_path()).into(imageButtonAdd);
                                            break;
                                    }
                                    // Like kinds use the like count, reyoyo the share count and
                                    // comment_notifications the comment count. Challenges and ads
                                    // depend on the record's follow_current flag and on whether
                                    // the post owner is the current user, which chooses between
                                    // approved, pending and not approved.
                                    long counter = 0;
                                    switch (from) {
                                        case "double_likes":
                                            counter = poster.getLikes();
                                            state = mContext.getString(R.string.post_double);
                                            status = mContext.getString(R.string.liked_your_post);
                                            break;
                                        case "single_likes":
                                            counter = poster.getLikes();
                                            state = mContext.getString(R.string.posts_like);
                                            status = mContext.getString(R.string.liked_your_post);
                                            break;
                                        case "reyoyo":
                                            counter = poster.getShared();
                                            state = mContext.getString(R.string.reyoyo);
                                            status = mContext.getString(R.string.repost);
                                            break;
                                        case "add challenge":
                                            if (data.get(position).getFollow_current()) {
                                                if (final_ref.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                    counter = -2;
                                                    state = mContext.getString(R.string.approved);
                                                    status = mContext.getString(R.string.now_live);
                                                } else {
                                                    counter = -2;
                                                    state = title;
                                                    status = mContext.getString(R.string.pending_approval);
                                                }

                                            } else {
                                                counter = -2;
                                                state = mContext.getString(R.string.not_approved);
                                                status = mContext.getString(R.string.regret);
                                            }
                                            break;
                                        case "Ad":
                                            if (data.get(position).getFollow_current()) {
                                                if (final_ref.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                    counter = -2;
                                                    state = mContext.getString(R.string.approved);
                                                    status = mContext.getString(R.string.ad_live);
                                                } else {
                                                    counter = -2;
                                                    state = title;
                                                    status = mContext.getString(R.string.pending_approval);
                                                }

                                            } else {
                                                counter = -2;
                                                state = mContext.getString(R.string.not_approved);
                                                status = mContext.getString(R.string.regret);
                                            }
                                            break;
                                        case "mentioned_notifications":
                                            counter = -1;
                                            state = mContext.getString(R.string.mentioned);
                                            status = mContext.getString(R.string.mentioned_you);
                                            break;
                                        case "non_violation_notifications":
                                            counter = -2;
                                            state = mContext.getString(R.string.reported);
                                            status = mContext.getString(R.string.report_rejected);
                                            break;
                                        case "others_comment_notifications":
                                            counter = -3;
                                            state = mContext.getString(R.string.field_comments);
                                            status = mContext.getString(R.string.commented_on);
                                            break;
                                        case "report_post":
                                            counter = data.get(position).getPriority();
                                            state = mContext.getString(R.string.reported);
                                            status = mContext.getString(R.string.s_post_reported);
                                            break;
                                        case "comment_notifications": //comment
                                            counter = poster.getComments();
                                            state = mContext.getString(R.string.field_comments);
                                            status = mContext.getString(R.string.comment_post);
                                            break;
                                    }
                                    String stext = null;
                                    // For single_likes with 1 like the text is the heading, the
                                    // sender and liked_your_post. With 4 likes it reads "sender
                                    // and others". -2 leaves the sender out, and -3 starts with
                                    // the you string and a comma. A post report shows the priority
                                    // in brackets after the sender.
                                    if (counter == 1) {
                                        stext = state + "\n" + userReal.getUsername() + " " + status + "\n" + stime;
                                    } else if (counter == -1) {
                                        stext = state + "\n" + userReal.getUsername() + " " + status + "\n" + stime;
                                    } else if (counter == -2) {
                                        stext = state + "\n" + status + "\n" + stime;
                                    } else if (counter == -3) {
                                        stext = state + "\n" + mContext.getString(R.string.you) + mContext.getString(R.string.coma) + userReal.getUsername() + " " + mContext.getString(R.string.and) + " " +
                                                mContext.getString(R.string.others) + " " + status + "\n" + stime;
                                    } else if (from.equals("report_post")) {
                                        stext = state + "\n" + userReal.getUsername() + mContext.getString(R.string.open_blacket) + counter + mContext.getString(R.string.close_blanket) + status + "\n" + stime;
                                    } else {
                                        stext = state + "\n" + userReal.getUsername() + " " + mContext.getString(R.string.and) + " " + mContext.getString(R.string.others) + " " + status + "\n" + stime;
                                    }
                                    new CustomSpannableString(username, stext, stime, mContext, null, null, 0, null, state, "",
                                            null, null, null, null);
                                }
                            } else {
                                String msgtext = mContext.getString(R.string.sorry) + "\n" + mContext.getString(R.string.post_non_existant) + "\n" + stime;
                                new CustomSpannableString(username, msgtext, stime, mContext, null, null, 0, null, mContext.getString(R.string.sorry), "",
                                        null, null, null, null);
                                imageButtonAdd.setImageResource(R.drawable.ic_delete);
                            }
                        }
                    });
        } catch (NullPointerException u) {

        }
    }

    /**
     * Stores the poster on the row. For talkey or walkey posts, and for pathey values "talkey" or
     * "talkey yoyo", it first reads the current user's document in the post's play subcollection
     * and sets the played flag. In those cases post_data only changes once that read returns.
     */
    private void playerStatus(String postRef, String post_id, Poster poster, int position) {
        DocumentReference ref = myUserRef.document(postRef).collection(mContext.getString(R.string.posts)).document(post_id)
                .collection(mContext.getString(R.string.play))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        String last_emoji = poster.getImage_path();
        switch (last_emoji) {
            case "talkey":
            case "walkey":
                int finalPosition = position;
                ref.get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    poster.setPlayed(true);
                                } else {
                                    poster.setPlayed(false);
                                }
                                // The record is looked up by the index captured when the request
                                // started, which assumes the list has not been reordered in the
                                // meantime.
                                data.get(finalPosition).setPost_data(poster);
                            }
                        });
                break;
            default:
                switch (poster.getPathey()) {
                    case "talkey":
                    case "talkey yoyo":
                        int finalPosition1 = position;
                        ref.get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if (documentSnapshot.exists()) {
                                            poster.setPlayed(true);
                                        } else {
                                            poster.setPlayed(false);
                                        }
                                        data.get(finalPosition1).setPost_data(poster);
                                    }
                                });
                        break;
                    default:
                        // Other posts need no play check, so they are stored right away.
                        data.get(position).setPost_data(poster);
                        break;
                }
                break;
        }
    }

    /**
     * Records how the notification was opened in the noted preferences (the note flag, the from
     * kind and, for some kinds, key_post), then asks MainActivity to open the matching screen.
     * Post kinds need post_data, comment kinds need comments, and the default needs user_data.
     */
    private void navigateTo(String from, String post_id, int position, String comment_key) {
        android.content.SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.noted), Context.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = sharedPreferences.edit();
        // note defaults to false. Only challenges, ads, post reports and comment reports set it to
        // true, together with the full post_id under key_post.
        editor.putBoolean(mContext.getString(R.string.note), false);
        editor.putString(mContext.getString(R.string.from), from);
        switch (from) {
            case "add challenge": //post add challenge
            case "Ad": //post ad
            case "report_post": //post reported
                // There is no break here, so these three kinds also run the post-opening steps
                // below after recording note and key_post.
                editor.putBoolean(mContext.getString(R.string.note), true);
                editor.putString(mContext.getString(R.string.key_post), data.get(position).getPost_id());
            case "double_likes": //post like
            case "single_likes": //post like
            case "reyoyo":
            case "non_violation_notifications": //post non violation post
            case "mentioned_notifications": //post mentioned post
            case "others_comment_notifications":
            case "comment_notifications": //user commented on post
                // The talkey path of the stored post is saved in a second preferences file before
                // the post opens. If post_data is still null the lookup throws, the error toast
                // appears, and neither editor is saved.
                try {
                    android.content.SharedPreferences sharedPreferences1 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE);
                    android.content.SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                    editor1.putBoolean(mContext.getString(R.string.set_state), false);
                    editor1.putString(mContext.getString(R.string.talkey_url), data.get(position).getPost_data().getTalkey_path());
                    editor1.apply();
                    // commit after apply writes synchronously, so both preference files are saved
                    // before toggleEdit runs on the next line.
                    editor1.commit();
                    editor.apply();
                    editor.commit();
                    ((MainActivity) mContext).toggleEdit(data.get(position).getPost_data(), true, 0);
                } catch (NullPointerException e) {
                    Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                }

                break;
            case "comment_like_notifications": //comment like
            case "comment_double_like_notifications": //comment double like
            case "mentioned_comment_notifications": //mentioned in comment
            case "non_violation_comment_notifications":
            case "replied_comment_notifications":
            case "report_comment":
                // Comment reports save note and key_post here. For the other comment kinds the
                // editor is never applied, so the values written above are not saved on this path.
                if (from.equals("report_comment")) {
                    editor.putBoolean(mContext.getString(R.string.note), true);
                    editor.putString(mContext.getString(R.string.key_post), data.get(position).getPost_id());
                    editor.apply();
                    editor.commit();
                }
                if (data.get(position).getComments() != null) {
                    Poster poster = new Poster();
                    // The comment's user_id was set by commentUpdate to the post owner whose posts
                    // it read, so the new Poster names the owner, post and comment that toComment
                    // should open.
                    poster.setUser_id(data.get(position).getComments().getUser_id());
                    poster.setPost_id(post_id);
                    poster.setComment_key(comment_key);
                    ((MainActivity) mContext).toComment(poster);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.post_non_existant), Toast.LENGTH_SHORT).show();
                }
                break;
            // Rejected talkey requests reopen the capture flow, and rating notifications pass the
            // request image to talkeyRate.
            case "Request not valid":
                ((MainActivity) mContext).talkeyRetake();
                break;
            case "emoji_rating_notifications":
                ((MainActivity) mContext).talkeyRate(data.get(position).getPost_url());
                break;
            // Request kinds reach here from the thumbnail click. The requested image is downloaded
            // and saved to the device instead of opening a screen.
            case "request_logo":
            case "request_talkey":
                Glide.with(mContext).asBitmap()
                        .load(data.get(position).getPost_url()).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        savePostFromDataBase(bitmap, position);

                        return false;
                    }
                })).submit();
                break;
            // Any other kind opens the sender's profile, which needs user_data to be set.
            default:
                ((MainActivity) mContext).toggleEditOnline(data.get(position).getUser_data().getUser_id(), true);
                break;
        }
    }

    /**
     * The file name is the yoyo_emoji_ prefix, the sender's username and the png suffix, so two
     * requests from the same sender produce the same file name. The toast reports the boolean
     * result of saveBitmap.
     */
    private void savePostFromDataBase(Bitmap bitmap, int position) {
        String filename = mContext.getString(R.string.yoyo_emoji_) + data.get(position).getUser_data().getUsername() + mContext.getString(R.string.png);
        if (BitmapUtils.saveBitmap(bitmap, filename, mContext, mContext.getString(R.string.yoyo_file))) {
            Toast.makeText(mContext, mContext.getString(R.string.saver), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A recycled row drops its follow button's listener, which would otherwise keep setting the
     * button after the holder shows another row.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // The tag key is the same one SetMessageResource uses. Rows that never reached it have no
        // registration, and the instanceof check skips them.
        Object registration = holder.follow.getTag(R.id.edit_follow);
        if (registration instanceof ListenerRegistration) {
            ((ListenerRegistration) registration).remove();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list directly, so a change made to it outside addItem and
        // clear goes unseen until one of the adapter's notify calls runs.
        return data.size();
    }

    public void addItem(Notifications notifications) {
        // notifyDataSetChanged rebinds every visible row. That repeats each row's Firestore
        // lookups and Glide loads, and replaces its follow listener.
        data.add(notifications);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }



    /**
     * Holds the row's views. username carries the whole styled text, imageButtonAdd the thumbnail
     * or action icon, imageView the sender's avatar, holdeRel the highlight background, and follow
     * the follow button, whose tag stores the live listener registration.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView imageButtonAdd;
        CircleImageView imageView;
        TextView username;
        RelativeLayout holdeRel;
        TextView follow;

        ViewHolder(View itemView) {
            super(itemView);
            imageButtonAdd = itemView.findViewById(R.id.image_comment_likes);
            imageView = itemView.findViewById(R.id.image_profile_comments);
            username = itemView.findViewById(R.id.comment_username);
            holdeRel = itemView.findViewById(R.id.holder);
            follow = itemView.findViewById(R.id.edit_follow);
        }
    }
}
