/*
 * Shows a list of posts as a grid of square tiles, with three kinds of entry keyed by the view
 * types 7, 11 and 12. Each kind gets its own holder class, and onBindViewHolder sends each holder
 * to the matching bind method. Each bind method starts the Firestore like and share reads through
 * SetLikeResource and sets a placeholder. It then starts Glide loads whose callbacks check the
 * tile's tag against the bound poster before drawing. Clicks write the post's talkey path to
 * preferences and then call the host Context, cast to OnListPostListener. changePlayer and the two
 * changeItem methods change the shared list in place and notify the adapter so the affected tiles
 * rebind or disappear.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps the caller's list by reference and never copies it. clear(), changeItem and the lists
 * returned by getItems() all act on the same object the caller holds.
 */
public class ProfilePostAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Each entry is cast by its getItemType() code: 7 to PostItem, 11 to TalkeyItem, 12 to
     * WalkeyItem. An entry whose class does not match its code throws ClassCastException wherever
     * it is cast.
     */
    private ArrayList<Item> data;
    public static final String TAG = "ppa";

    /**
     * Picks the mode that click handlers send to onListFragmentPost: true sends 2, false sends 1.
     */
    private Boolean type;
    private Context mContext;
    /**
     * Root of every Firestore read here. Paths run user document, posts, post document, then a
     * subcollection keyed by the signed-in user's uid.
     */
    private CollectionReference myUserRef ;
    /**
     * Five bundled drawables. bindTalkeyItem indexes them with other_path parsed as an integer, so
     * that value must be 0 to 4. bindWalkeyItem always uses index 3 as an overlay.
     */
    private Integer[] mImageIds =
            {
                    R.drawable.talkey1,
                    R.drawable.talkey3,
                    R.drawable.talkey5,
                    R.drawable.talkey7,
                    R.drawable.talkey9,
            };
    /**
     * Empties the caller's list as well, since the list is shared, and asks for a full redraw.
     */
    public void clear(){
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * The context must implement OnListPostListener for taps to work. That cast only happens
     * inside the click handlers, so a wrong context fails at the first tap, not here.
     */
    public ProfilePostAdapter(ArrayList<Item> data, Context context, boolean t) {
        this.data = data;
        this.mContext = context;
        this.type = t;
        // The collection reference is built once from R.string.database_user and reused by every
        // bind and like read.
        this.myUserRef = FirebaseFirestore.getInstance().collection(this.mContext.getString(R.string.database_user));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three branches inflate the same layout; only the holder class changes.
        // onBindViewHolder relies on that class to choose the bind method, so any other code, 7
        // included, yields a PostViewHolder.
        if(viewType == 11) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_type_layout, parent, false);
            return new TalkeyViewHolder(view);
        }
        else if(viewType == 12){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_type_layout, parent, false);
            return new WalkeyViewHolder(view);
        }
        else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_type_layout, parent, false);
            return new PostViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Dispatch goes by holder class, not by view type. The cast inside each bind method
        // therefore assumes the entry at this position still has the code that created the holder.
        if (holder instanceof PostViewHolder) {
            bindPostItem((PostViewHolder) holder, position);
        } else if (holder instanceof TalkeyViewHolder) {
            bindTalkeyItem((TalkeyViewHolder) holder, position);
        } else if (holder instanceof WalkeyViewHolder) {
            bindWalkeyItem((WalkeyViewHolder) holder, position);
        }
    }

    private void bindWalkeyItem(final WalkeyViewHolder holder, final int position) {
        // The local item is captured by the load listeners. The tag checks compare against this
        // exact poster object, not against whatever sits at the position later.
        WalkeyItem item = (WalkeyItem) data.get(position);
        // The tile's post. A read or load that ends after the tile is bound to another post leaves
        // the tile alone.
        holder.itemView.setTag(item.getmPoster());
        // Like and share reads start first. Their results are stored on the poster object only and
        // are not drawn on this tile.
        SetLikeResource(((WalkeyItem) data.get(position)).getmPoster().getUser_id(), ((WalkeyItem) data.get(position)).getmPoster().getPost_id(), position);


        // Resets the foreground to the placeholder, so a recycled tile stops showing the previous
        // post's frame while the loads below are still running.
        holder.img.setImageResource(R.drawable.yoyos_background);
        // The label is set to five_sp before ascent, descent, text size and stroke width are read.
        // Those values are passed to BitmapUtils, so they reflect this size rather than the
        // layout's.
        holder.likes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.five_sp));
        float ascent = holder.likes.getPaint().ascent();
        float descent = holder.likes.getPaint().descent();
        float textSize = holder.likes.getTextSize();
        float strokeWidth = holder.likes.getPaint().getStrokeWidth();
        // Each frame is a square one third of the screen width. For example, a 1080 px wide
        // display gives 360 by 360.
        int width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        int height = width;
        final String duration_time = ((WalkeyItem) data.get(position)).getmPoster().getDuration();
        ((WalkeyItem) data.get(position)).getmPoster().setPosition(1);
        // The walkey preferences hold a fallback background, read with an empty default when the
        // key is absent.
        SharedPreferences wfModel = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
        String defaultBg = wfModel.getString(mContext.getString(R.string.background), "");

        // A null or empty post background is replaced by the stored fallback; otherwise the post's
        // own value is loaded.
        String bg = ((WalkeyItem) data.get(position)).getmPoster().getBackground() == null || ((WalkeyItem) data.get(position)).getmPoster().getBackground().equals("") ? defaultBg : ((WalkeyItem) data.get(position)).getmPoster().getBackground();

        // This load is submitted without a target, so the listener alone puts the result on
        // screen. It sets the result as the view background, beneath the foreground frame.
        Glide.with(mContext).asBitmap().load(bg).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves failure handling to Glide; the tile keeps its placeholder
                // and any earlier background.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Compares by identity. Only the same Poster object that was set as the tag
                // passes, so a rebound tile ignores this result.
                if (holder.itemView.getTag() != item.getmPoster()) return false;

                Drawable drawabel = new BitmapDrawable(mContext.getResources(), resource);

                // The bitmap becomes the view background, so the foreground frame set later is
                // drawn over it.
                holder.img.setBackgroundDrawable(drawabel);
                return false;
            }
        })).submit();
        // A non-empty vid_path takes priority. A null or empty one becomes empty, which makes
        // finalImg fall back to image_path.
        String vid_path = ((WalkeyItem) data.get(position)).getmPoster().getVid_path() != null && !((WalkeyItem) data.get(position)).getmPoster().getVid_path().equals("") ? ((WalkeyItem) data.get(position)).getmPoster().getVid_path() : "";
        final String finalImg = vid_path.equals("") ? ((WalkeyItem) data.get(position)).getmPoster().getImage_path() : vid_path;
        // online is a flag cached on the poster. False means the play record has not yet been read
        // for this poster object, so the read below runs once per poster, not once per bind.
        if(!((WalkeyItem) data.get(position)).getmPoster().getOnline()) {
            // Reads the play document for the current uid; its existence is treated as played.
            // getCurrentUser() is dereferenced directly, so a signed-in user is required.
            myUserRef.document(((WalkeyItem) data.get(position)).getmPoster().getUser_id())
                    .collection(this.mContext.getString(R.string.posts))
                    .document(((WalkeyItem) data.get(position)).getmPoster().getPost_id())
                    .collection(mContext.getString(R.string.play))
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(final DocumentSnapshot documentSnapshot) {
                            // The image load waits for the read, so the played state is known
                            // before the frame is composed. With only a success listener, a failed
                            // read leaves online false and the next bind tries again.
                            Glide.with(mContext).asBitmap().load(finalImg).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                    // Both flags are stored before the tag check. A load that
                                    // finishes after the tile moved on still marks the poster as
                                    // fetched and records its played state for its next bind.
                                    item.getmPoster().setOnline(true);
                                    item.getmPoster().setPlayed(documentSnapshot.exists());
                                    if (holder.itemView.getTag() != item.getmPoster()) return false;
                                    // A video post gets a frame with no overlay and the final
                                    // argument "1". A post with a non-empty talkey path and pathey
                                    // "talkey" gets the mImageIds[3] overlay and its other_path.
                                    // Any other post draws no frame and keeps the placeholder.
                                    if (item.getmPoster().getVid_path() != null && !item.getmPoster().getVid_path().equals("")) {

                                        // The network image is stretched to the square side
                                        // captured at bind time before BitmapUtils composes the
                                        // badge onto it.
                                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, width, height, true);

                                        Bitmap bm = BitmapUtils.setChallengeBitmap(bitmap, null, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, documentSnapshot.exists(), true, "1");
                                        // The composed bitmap goes through Glide into the image
                                        // view, replacing the placeholder.
                                        Glide.with(mContext).asBitmap().load(bm).into(holder.img);

                                    }
                                    else if (!item.getmPoster().getTalkey_path().equals("") && item.getmPoster().getPathey().equals("talkey")) {
                                        // The overlay drawable is decoded on each call; nothing is
                                        // cached between tiles.
                                        Bitmap bm0 = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[3]);
                                        //setting images
                                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, width, height, true);
                                        Bitmap bm = BitmapUtils.setChallengeBitmap(bitmap, bm0, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, documentSnapshot.exists(), true, item.getmPoster().getOther_path());

                                        Glide.with(mContext).asBitmap().load(bm).into(holder.img);

                                    }
                                    return false;
                                }
                            })).submit();
                        }
                    });


        }else {
            // The poster is already online, so the played flag cached by the earlier read is used
            // and no Firestore read is made.
            Glide.with(mContext).asBitmap().load(finalImg).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    // This path has the same identity guard as the one above, since the load can
                    // still finish after the tile is recycled.
                    if (holder.itemView.getTag() != item.getmPoster()) return false;
                    if (item.getmPoster().getVid_path() != null && !item.getmPoster().getVid_path().equals("")) {
                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, width, height, true);

                        // The played argument comes from getPlayed() on the poster rather than
                        // from a snapshot.
                        Bitmap bm = BitmapUtils.setChallengeBitmap(bitmap, null, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, item.getmPoster().getPlayed(), true, "1");
                        Glide.with(mContext).asBitmap().load(bm).into(holder.img);
                    }
                    else if (!item.getmPoster().getTalkey_path().equals("") && item.getmPoster().getPathey().equals("talkey")) {
                        Bitmap bm0 = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[3]);
                        //setting images
                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, width, height, true);
                        Bitmap bm = BitmapUtils.setChallengeBitmap(bitmap, bm0, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, item.getmPoster().getPlayed(), true, item.getmPoster().getOther_path());

                        Glide.with(mContext).asBitmap().load(bm).into(holder.img);
                    }
                    return false;
                }
            })).submit();
        }
        // Label rule: exactly 1 shows the formatted count with the singular string, above 1 uses
        // the plural string, and 0 or less shows the plural word alone with no number.
        String views =  LastSeenTime.coolFormat(((WalkeyItem) data.get(position)).getmPoster().getLikes(), 0);
        if(((WalkeyItem) data.get(position)).getmPoster().getLikes() == 1) {

            holder.likes.setText(views + " " + mContext.getString(R.string.like));
        }
        else if(((WalkeyItem) data.get(position)).getmPoster().getLikes() > 1) {
            holder.likes.setText(views+" " + mContext.getString(R.string.likes));
        }
        else {

            holder.likes.setText(mContext.getString(R.string.likes));
        }

        // The handler captures position, so on tap it reads whichever entry is at that index at
        // that moment.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before notifying the host, the tap stores set_state false and the post's talkey
                // path in the preferences named by recycle_walkey. commit() after apply() writes
                // synchronously, so the values are stored before the call below.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(mContext.getString(R.string.set_state), false);
                editor.putString(mContext.getString(R.string.talkey_url), ((WalkeyItem) data.get(position)).getmPoster().getTalkey_path());
                editor.apply();
                editor.commit();


                // The host context is cast on every tap. A context that does not implement
                // OnListPostListener throws ClassCastException here.
                mListener = (OnListPostListener) mContext;
                if (type) {

                    mListener.onListFragmentPost(((WalkeyItem) data.get(position)).getmPoster(),2);
                }else{
                    mListener.onListFragmentPost(((WalkeyItem) data.get(position)).getmPoster(),1);
                }
            }
        });
    }

    /**
     * Draws a code-11 tile. The frame comes from a bundled drawable chosen by other_path, not from
     * a network image. The background, label and tap handling match bindWalkeyItem.
     */
    private void bindTalkeyItem(final TalkeyViewHolder holder, final int position) {
        final TalkeyItem item = (TalkeyItem) data.get(position);
        // The tile's post. A read or load that ends after the tile is bound to another post leaves
        // the tile alone.
        holder.itemView.setTag(item.getmPoster());
        // Starts the like and share reads for this post. Their results update only the poster
        // object and do not redraw the tile.
        SetLikeResource(((TalkeyItem) data.get(position)).getmPoster().getUser_id(), ((TalkeyItem) data.get(position)).getmPoster().getPost_id(), position);


        holder.img.setImageResource(R.drawable.yoyos_background);

        // Same metric capture as the walkey tile: the label is sized to five_sp first so that the
        // values handed to BitmapUtils reflect it.
        holder.likes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.five_sp));
        float ascent = holder.likes.getPaint().ascent();
        float descent = holder.likes.getPaint().descent();
        float textSize = holder.likes.getTextSize();
        float strokeWidth = holder.likes.getPaint().getStrokeWidth();
        // The square side is one third of the screen width, for example 360 px on a 1080 px wide
        // display.
        int width = mContext.getResources().getDisplayMetrics().widthPixels / 3;
        int height = width;
        final String duration_time = ((TalkeyItem) data.get(position)).getmPoster().getDuration();
        ((TalkeyItem) data.get(position)).getmPoster().setPosition(1);
        SharedPreferences wfModel = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
        String defaultBg = wfModel.getString(mContext.getString(R.string.background), "");
        String bg = ((TalkeyItem) data.get(position)).getmPoster().getBackground() == null || ((TalkeyItem) data.get(position)).getmPoster().getBackground().equals("") ? defaultBg : ((TalkeyItem) data.get(position)).getmPoster().getBackground();

        // The background is applied through the listener only, guarded by the same identity tag
        // check.
        Glide.with(mContext).asBitmap().load(bg).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (holder.itemView.getTag() != item.getmPoster()) return false;

                Drawable drawabel = new BitmapDrawable(mContext.getResources(), resource);

                holder.img.setBackgroundDrawable(drawabel);
                return false;
            }
        })).submit();
        // On the first bind the frame is built inside the play read's callback. Once online is
        // true it is built synchronously from the cached played flag.
        if(!((TalkeyItem) data.get(position)).getmPoster().getOnline()) {
            myUserRef.document(((TalkeyItem) data.get(position)).getmPoster().getUser_id())
                    .collection(this.mContext.getString(R.string.posts))
                    .document(((TalkeyItem) data.get(position)).getmPoster().getPost_id())
                    .collection(mContext.getString(R.string.play))
                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(final DocumentSnapshot documentSnapshot) {
                            // other_path must parse to 0 to 4. A non-numeric value throws
                            // NumberFormatException, and a number outside that range throws
                            // ArrayIndexOutOfBoundsException inside this callback.
                            int p = Integer.parseInt(item.getmPoster().getOther_path());
                            Bitmap bm0 = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[p]);

                            // The small drawable is scaled up to the square side before the
                            // duration badge is drawn.
                            Bitmap bitmap = Bitmap.createScaledBitmap(bm0, width, height, true);


                            Bitmap bm = BitmapUtils.setChallengeBitmap(bitmap, null, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, documentSnapshot.exists(), true, "1");
                            // online is stored before the tag check and played after it, both on
                            // the captured poster, so the cache is filled even when the tile now
                            // shows another post.
                            item.getmPoster().setOnline(true);
                            // Only the drawing is guarded. The frame is shown only if the tile
                            // still holds this exact poster.
                            if (holder.itemView.getTag() == item.getmPoster()) Glide.with(mContext).asBitmap().load(bm).into(holder.img);
                            item.getmPoster().setPlayed(documentSnapshot.exists());

                        }});
        }else {
            // Synchronous path: decode, scale and compose happen within this bind, so no tag check
            // is needed.
            int p = Integer.parseInt(((TalkeyItem) data.get(position)).getmPoster().getOther_path());
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[p]);

            Bitmap bitmap = Bitmap.createScaledBitmap(bm, width, height, true);


            // The played state comes from the flag cached by the earlier read.
            Bitmap resource = BitmapUtils.setChallengeBitmap(bitmap, null, width, duration_time, textSize, strokeWidth, ascent, descent, mContext, ((TalkeyItem) data.get(position)).getmPoster().getPlayed(), true, "1");
            Glide.with(mContext).asBitmap().load(resource).into(holder.img);
        }

        // Same label rule as the other tiles: singular for 1, plural with count above 1, plural
        // word alone otherwise.
        String views =  LastSeenTime.coolFormat(((TalkeyItem) data.get(position)).getmPoster().getLikes(), 0);

        if(((TalkeyItem) data.get(position)).getmPoster().getLikes() == 1) {

            holder.likes.setText(views + " " + mContext.getString(R.string.like));
        }
        else if(((TalkeyItem) data.get(position)).getmPoster().getLikes() > 1) {

            holder.likes.setText(views +" " + mContext.getString(R.string.likes));
        }
        else {

            holder.likes.setText(mContext.getString(R.string.likes));
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores set_state false and the talkey path before calling the host, the same as
                // the other tile kinds.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(mContext.getString(R.string.set_state), false);
                editor.putString(mContext.getString(R.string.talkey_url), ((TalkeyItem) data.get(position)).getmPoster().getTalkey_path());
                editor.apply();
                editor.commit();

                // The listener is taken from the context at tap time, and the mode follows type as
                // in the other handlers.
                mListener = (OnListPostListener) mContext;

                if (type) {

                    mListener.onListFragmentPost(((TalkeyItem) data.get(position)).getmPoster(),2);
                }else{
                    mListener.onListFragmentPost(((TalkeyItem) data.get(position)).getmPoster(),1);
                }
            }
        });
    }

    /**
     * Draws a code-7 tile from the post's image_path alone. It has no play read and no duration
     * badge, unlike the other two kinds.
     */
    private void bindPostItem(final PostViewHolder holder, final int position) {
        final PostItem item = (PostItem) data.get(position);
        // The tile's post. A read or load that ends after the tile is bound to another post leaves
        // the tile alone.
        holder.itemView.setTag(item.getmPoster());

        // Like and share reads run for this kind too; their results land on the poster object.
        SetLikeResource(((PostItem) data.get(position)).getmPoster().getUser_id(), ((PostItem) data.get(position)).getmPoster().getPost_id(), position);


        holder.img.setImageResource(R.drawable.yoyos_background);
        // Metrics are captured at five_sp and later tripled for the overlay text.
        holder.likes.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.five_sp));
        float ascent = holder.likes.getPaint().ascent();
        float descent = holder.likes.getPaint().descent();
        float textSize = holder.likes.getTextSize();
        float strokeWidth = holder.likes.getPaint().getStrokeWidth();

        ((PostItem) data.get(position)).getmPoster().setPosition(1);
        SharedPreferences wfModel = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
        String defaultBg = wfModel.getString(mContext.getString(R.string.background), "");
        String bg = ((PostItem) data.get(position)).getmPoster().getBackground() == null || ((PostItem) data.get(position)).getmPoster().getBackground().equals("") ? defaultBg : ((PostItem) data.get(position)).getmPoster().getBackground();

        // Submitted without a target; the listener hands the finished bitmap to a second Glide
        // call that fills the view.
        Glide.with(mContext).asBitmap().load(((PostItem) data.get(position)).getmPoster().getImage_path()).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                if (holder.itemView.getTag() != item.getmPoster()) return false;


                // Zero or one image shows the bitmap as loaded. With more, a rounded crop carries
                // the plus sign and the number of extra images, so 4 images give the plus sign
                // followed by 3.
                if(item.getmPoster().getImgs() == null || item.getmPoster().getImgs().size() <= 1){
                    Glide.with(mContext).load(resource).into(holder.img);
                }else{
                    // The crop side comes from the hundred dimension, and each text metric is
                    // multiplied by 3 relative to the five_sp label.
                    int width = (int) mContext.getResources().getDimension(R.dimen.hundred);
                    Bitmap bm = BitmapUtils.setRoundedCroppedBitmap(width, 3 * textSize, mContext.getString(R.string.plus_sign) + (item.getmPoster().getImgs().size() - 1), 3 * strokeWidth, 3 * ascent, 3 * descent, true, resource, ContextCompat.getColor(mContext, R.color.transparentGrey));

                    Glide.with(mContext).load(bm).into(holder.img);

                }

                return false;
            }
        })).submit();


        // Label rule: 1 gets the singular word, above 1 the plural with the count, and 0 or less
        // the plural word alone.
        String views =  LastSeenTime.coolFormat(((PostItem) data.get(position)).getmPoster().getLikes(), 0);
        if(((PostItem) data.get(position)).getmPoster().getLikes() == 1) {

            holder.likes.setText(views + " " + mContext.getString(R.string.like));
        }
        else if(((PostItem) data.get(position)).getmPoster().getLikes() > 1) {

            holder.likes.setText(views +" " + mContext.getString(R.string.likes));
        }
        else {
            holder.likes.setText(mContext.getString(R.string.likes));
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap stores set_state false and this post's talkey path before the host is
                // told which poster was tapped.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(mContext.getString(R.string.set_state), false);
                editor.putString(mContext.getString(R.string.talkey_url), ((PostItem) data.get(position)).getmPoster().getTalkey_path());
                editor.apply();
                editor.commit();

                // Cast on each tap; the host must implement OnListPostListener or this throws.
                mListener = (OnListPostListener) mContext;

                if (type) {

                    mListener.onListFragmentPost(((PostItem) data.get(position)).getmPoster(),2);
                }else{
                    mListener.onListFragmentPost(((PostItem) data.get(position)).getmPoster(),1);
                }
            }
        });
    }
    /**
     * Runs two independent reads for the signed-in user and stores the results on the poster at
     * this index when the reads start, wherever it is by the time they finish: one for the like
     * state, one for the share state. Either may finish first. There
     * is no failure listener, so a failed read leaves the earlier flags unchanged.
     */
    private void SetLikeResource(String user_id, String post_id, final int position) {
        final Item item = data.get(position);
        // Path is posts, then the post, then its likes collection, then a document keyed by the
        // signed-in uid, so getCurrentUser() must be non-null.
        myUserRef.document(user_id)
                .collection(mContext.getString(R.string.posts))
                .document(post_id)
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        boolean likexCurrent = false;
                        boolean likeCurrent = false;
                        // Without a like document both flags stay false. With one, the Like type
                        // picks exactly one of them: true sets likexCurrent, false sets
                        // likeCurrent.
                        if(documentSnapshot.exists()) {

                            Like like = documentSnapshot.toObject(Like.class);
                            likeCurrent = like.getType() ? false : true;
                            likexCurrent = like.getType() ? true : false;
                        }

                        // Only codes 7, 11 and 12 are written back. Any other code is ignored, and
                        // the cast follows the code, so a mismatched class throws inside the
                        // callback.
                        if(item.getItemType() == 7){
                            ((PostItem) item).getmPoster().setLikexCurrent(likexCurrent);
                            ((PostItem) item).getmPoster().setLikeCurrent(likeCurrent);
                        }else if(item.getItemType() == 11){
                            ((TalkeyItem) item).getmPoster().setLikexCurrent(likexCurrent);
                            ((TalkeyItem) item).getmPoster().setLikeCurrent(likeCurrent);
                        } else if(item.getItemType() == 12){
                            ((WalkeyItem) item).getmPoster().setLikexCurrent(likexCurrent);
                            ((WalkeyItem) item).getmPoster().setLikeCurrent(likeCurrent);
                        }
                    }

                });




        // The share record sits in a subcollection named by the literal "reyoyo" rather than by a
        // string resource.
        myUserRef.document(user_id)
                .collection(mContext.getString(R.string.posts))
                .document(post_id)
                .collection("reyoyo")
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        boolean shared = false;
                        // Only the document's existence counts as shared; its fields are not read.
                        if(documentSnapshot.exists()) {

                            shared = true;
                        }
                        if(item.getItemType() == 7){
                            ((PostItem) item).getmPoster().setSharedCurrent(shared);
                        }else if(item.getItemType() == 11){
                            ((TalkeyItem) item).getmPoster().setSharedCurrent(shared);
                        } else if(item.getItemType() == 12){
                            ((WalkeyItem) item).getmPoster().setSharedCurrent(shared);
                        }
                    }

                });

    }
    /**
     * Assigned only inside the tap handlers, from the context, just before each call.
     */
    private OnListPostListener mListener;

    /**
     * Receives the tapped poster and mode 2 when the adapter was built with type true, or 1
     * otherwise.
     */
    public interface OnListPostListener{
        void onListFragmentPost(Poster poster , int mode);
    }

    /**
     * All three holders look up the same ids, since every view type inflates grid_type_layout. The
     * text view shown as nav_user_full_name carries the like label.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        SquareImageView img;
        TextView likes;

        PostViewHolder(View view){
            super(view);
            this.img = (SquareImageView) view.findViewById(R.id.gridImage);
            this.likes = (TextView) view.findViewById(R.id.nav_user_full_name);
        }
    }
    /**
     * Holder for code-11 entries. Its class, not its fields, decides which bind method runs.
     */
    class TalkeyViewHolder extends RecyclerView.ViewHolder {
        SquareImageView img;
        TextView likes;

        TalkeyViewHolder(View view){
            super(view);
            this.img = (SquareImageView) view.findViewById(R.id.gridImage);
            this.likes = (TextView) view.findViewById(R.id.nav_user_full_name);
        }
    }
    /**
     * Holder for code-12 entries. Its class routes binds to bindWalkeyItem.
     */
    class WalkeyViewHolder extends RecyclerView.ViewHolder {
        SquareImageView img;
        TextView likes;

        WalkeyViewHolder(View view){
            super(view);
            this.img = (SquareImageView) view.findViewById(R.id.gridImage);
            this.likes = (TextView) view.findViewById(R.id.nav_user_full_name);
        }
    }
    @Override
    public int getItemCount() {
        // Reads the shared list's size on each call, so direct edits to that list are counted at
        // once.
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the entry's own code. Codes 11 and 12 get their own holders and every other code
        // gets a PostViewHolder.
        return data.get(position).getItemType();
    }

    public ArrayList<Item> getItems(){
        // Returns the shared list itself, not a copy. Edits made through it show only after a
        // notify call.
        return data;
    }

    public void changePlayer(String s){
        // Checks every entry and asks for a rebind of each one whose post id equals s. online is
        // left unchanged, so the rebind reuses the cached played state.
        for(int i = 0; i < data.size(); i++){
            Poster poster = null;
            // A code that does not match the entry's class throws ClassCastException. The catch
            // skips only that entry and the loop continues.
            try {
                if (data.get(i).getItemType() == 7) {
                    poster = ((PostItem) data.get(i)).getmPoster();
                } else if (data.get(i).getItemType() == 11) {
                    poster = ((TalkeyItem) data.get(i)).getmPoster();

                } else if (data.get(i).getItemType() == 12) {
                    poster = ((WalkeyItem) data.get(i)).getmPoster();
                }
                // poster stays null for codes other than 7, 11 and 12, so those entries are never
                // notified.
                if(poster != null && poster.getPost_id().equals(s)){
                        notifyItemChanged(i, data.get(i));
                }

            }
            catch (ClassCastException cce) {

            }
        }
    }
    public void changeItem(Poster poster, boolean isSet){

        // Acts on the first entry whose id matches and whose poster is not yet online, then
        // returns. isSet true clears live and rebinds; false removes the entry.
        for(int i = 0; i < data.size(); i++) {
            try {
                if (data.get(i).getItemType() == 7 && ((PostItem) data.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) && !((PostItem) data.get(i)).getmPoster().getOnline()) {
                    if(isSet){

                        // The same poster object is rewrapped in a new item, so its cached like
                        // and play flags carry over.
                        Poster poster1 = ((PostItem) data.get(i)).getmPoster();
                        poster1.setLive(false);
                        // Replacing the item and notifying slot i makes RecyclerView rebind that
                        // tile with live now false.
                        data.set(i, new PostItem("",poster1));
                        notifyItemChanged(i, data.get(i));

                    }else{
                        data.remove(data.get(i));
                        // Reporting the removed slot lets RecyclerView shift the tiles after it
                        // instead of redrawing everything.
                        notifyItemRemoved(i);
                    }
                    // Returning here leaves any later entry with the same post id untouched.
                    return;

                } else if (data.get(i).getItemType() == 11 && ((TalkeyItem) data.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) && !((TalkeyItem) data.get(i)).getmPoster().getOnline()) {

                    // This is the same replace-or-remove step for code-11 entries, reached only if
                    // no earlier entry matched.
                    if(isSet){
                        Poster poster1 = ((TalkeyItem) data.get(i)).getmPoster();
                        poster1.setLive(false);
                        data.set(i, new TalkeyItem("",poster1));
                        notifyItemChanged(i, data.get(i));

                    }else{
                        data.remove(data.get(i));
                        notifyItemRemoved(i);

                    }
                    return;
                } else if (data.get(i).getItemType() == 12 && ((WalkeyItem) data.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) && !((WalkeyItem) data.get(i)).getmPoster().getOnline()) {

                    // This is the same replace-or-remove step for code-12 entries.
                    if(isSet){
                        Poster poster1 = ((WalkeyItem) data.get(i)).getmPoster();
                        poster1.setLive(false);
                        data.set(i, new WalkeyItem("",poster1));
                        notifyItemChanged(i, data.get(i));

                    }else{
                        data.remove(data.get(i));
                        notifyItemRemoved(i);
                    }
                    return;
                }
            }
            catch (ClassCastException cce) {

            }
        }
    }

    /**
     * Applies edits saved in the recycle preferences to the item whose post id matches the stored
     * key. Like flags, counts, caption and mentions are copied only when a saved caption is
     * non-empty. The comment count is always copied. Without the changed flag, the matching entry
     * is removed instead of updated. The mode key is reset to not_editor in every case.
     */
    public void changeItem(){
        // Every value comes from the preferences named by R.string.recycle. Both the key to match
        // and the edited fields are read again on each pass of the loop.
        SharedPreferences mSharedPref = mContext.getSharedPreferences(mContext.getString(R.string.recycle),Context.MODE_PRIVATE);
        // changed decides the whole pass: true updates matching entries, false removes the first
        // matching one.
        Boolean bool = mSharedPref.getBoolean(mContext.getString(R.string.changed), false);
        // An IndexOutOfBoundsException ends the loop but still falls through to the mode reset
        // below.
        try {
            for(int i = 0; i <data.size(); i++) {
                try {
                    if (bool) {
                        if (data.get(i).getItemType() == 7) {

                                    // The stored key is compared with the post id. Only an entry
                                    // with that exact id is touched.
                                    if (((PostItem) data.get(i)).getmPoster().getPost_id().equals(mSharedPref.getString(mContext.getString(R.string.key), ""))) {

                                        if (!mSharedPref.getString(mContext.getString(R.string.caption), "").equals("")) {
                                            String tags = mSharedPref.getString(mContext.getString(R.string.mentioned_you), "");
                                            // Mentions are split on commas with surrounding
                                            // whitespace dropped, so "a , b,c" becomes a, b and c.
                                            String[] mentionedTags = tags.split("\\s*,\\s*");
                                            ((PostItem) data.get(i)).getmPoster().setLikeCurrent(mSharedPref.getBoolean(mContext.getString(R.string.like_current), false) ? true:false);
                                            ((PostItem) data.get(i)).getmPoster().setLikexCurrent(mSharedPref.getBoolean(mContext.getString(R.string.likex_current), false) ? true:false);
                                            ((PostItem) data.get(i)).getmPoster().setSharedCurrent(mSharedPref.getBoolean(mContext.getString(R.string.share_current), false) ? true:false);
                                            ((PostItem) data.get(i)).getmPoster().setLikes(mSharedPref.getLong(mContext.getString(R.string.likes), 0));
                                            ((PostItem) data.get(i)).getmPoster().setShared(mSharedPref.getLong(mContext.getString(R.string.shared), 0));
                                            ((PostItem) data.get(i)).getmPoster().setCaption(mSharedPref.getString(mContext.getString(R.string.caption), ""));
                                            ((PostItem) data.get(i)).getmPoster().setMentioned(Arrays.asList(mentionedTags));
                                        }
                                        ((PostItem) data.get(i)).getmPoster().setComments(mSharedPref.getLong(mContext.getString(R.string.comments), 0));
                                        // Rewrapping the same poster and notifying the slot
                                        // rebinds the tile with the copied values. There is no
                                        // break, so every entry with this id is updated.
                                        data.set(i, new PostItem("", ((PostItem) data.get(i)).getmPoster()));
                                        notifyItemChanged(i, data.get(i));
                                    }


                        } else if (data.get(i).getItemType() == 11) {

                                    // The same update step for code-11 entries, using the same
                                    // stored key.
                                    if (((TalkeyItem) data.get(i)).getmPoster().getPost_id().equals(mSharedPref.getString(mContext.getString(R.string.key), ""))) {

                                        if (!mSharedPref.getString(mContext.getString(R.string.caption), "").equals("")) {
                                            String tags = mSharedPref.getString(mContext.getString(R.string.mentioned_you), "");
                                            String[] mentionedTags = tags.split("\\s*,\\s*");
                                            ((TalkeyItem) data.get(i)).getmPoster().setLikeCurrent(mSharedPref.getBoolean(mContext.getString(R.string.like_current), false) ? true:false);
                                            ((TalkeyItem) data.get(i)).getmPoster().setLikexCurrent(mSharedPref.getBoolean(mContext.getString(R.string.likex_current), false) ? true:false);
                                            ((TalkeyItem) data.get(i)).getmPoster().setSharedCurrent(mSharedPref.getBoolean(mContext.getString(R.string.share_current), false) ? true:false);
                                            ((TalkeyItem) data.get(i)).getmPoster().setLikes(mSharedPref.getLong(mContext.getString(R.string.likes), 0));
                                            ((TalkeyItem) data.get(i)).getmPoster().setShared(mSharedPref.getLong(mContext.getString(R.string.shared), 0));
                                            ((TalkeyItem) data.get(i)).getmPoster().setCaption(mSharedPref.getString(mContext.getString(R.string.caption), ""));
                                            ((TalkeyItem) data.get(i)).getmPoster().setMentioned(Arrays.asList(mentionedTags));

                                        }
                                        ((TalkeyItem) data.get(i)).getmPoster().setComments(mSharedPref.getLong(mContext.getString(R.string.comments), 0));
                                        // A fresh TalkeyItem wraps the updated poster so the slot
                                        // rebinds with the new label.
                                        data.set(i, new TalkeyItem("", ((TalkeyItem) data.get(i)).getmPoster()));
                                        notifyItemChanged(i, data.get(i));

                                    }


                        } else if (data.get(i).getItemType() == 12) {

                                    // The same update step for code-12 entries.
                                    if (((WalkeyItem) data.get(i)).getmPoster().getPost_id().equals(mSharedPref.getString(mContext.getString(R.string.key), ""))) {

                                        if (!mSharedPref.getString(mContext.getString(R.string.caption), "").equals("")) {
                                            String tags = mSharedPref.getString(mContext.getString(R.string.mentioned_you), "");
                                            String[] mentionedTags = tags.split("\\s*,\\s*");
                                            ((WalkeyItem) data.get(i)).getmPoster().setLikeCurrent(mSharedPref.getBoolean(mContext.getString(R.string.like_current), false) ? true:false);
                                            ((WalkeyItem) data.get(i)).getmPoster().setLikexCurrent(mSharedPref.getBoolean(mContext.getString(R.string.likex_current), false) ? true:false);
                                            ((WalkeyItem) data.get(i)).getmPoster().setSharedCurrent(mSharedPref.getBoolean(mContext.getString(R.string.share_current), false) ? true:false);
                                            ((WalkeyItem) data.get(i)).getmPoster().setLikes(mSharedPref.getLong(mContext.getString(R.string.likes), 0));
                                            ((WalkeyItem) data.get(i)).getmPoster().setShared(mSharedPref.getLong(mContext.getString(R.string.shared), 0));
                                            ((WalkeyItem) data.get(i)).getmPoster().setCaption(mSharedPref.getString(mContext.getString(R.string.caption), ""));
                                            ((WalkeyItem) data.get(i)).getmPoster().setMentioned(Arrays.asList(mentionedTags));

                                        }
                                        ((WalkeyItem) data.get(i)).getmPoster().setComments(mSharedPref.getLong(mContext.getString(R.string.comments), 0));
                                        // A fresh WalkeyItem wraps the same poster before the slot
                                        // is notified.
                                        data.set(i, new WalkeyItem("", ((WalkeyItem) data.get(i)).getmPoster()));
                                        notifyItemChanged(i, data.get(i));
                                }
                            }
                        } else {
                            // Remove branch: finds the poster for the three known codes and leaves
                            // removed null for any other.
                            Poster removed = null;
                            if (data.get(i).getItemType() == 7) {
                                removed = ((PostItem) data.get(i)).getmPoster();
                            } else if (data.get(i).getItemType() == 11) {
                                removed = ((TalkeyItem) data.get(i)).getmPoster();
                            } else if (data.get(i).getItemType() == 12) {
                                removed = ((WalkeyItem) data.get(i)).getmPoster();
                            }
                            // Only the first match is removed. The break stops the loop right
                            // after, so the shift caused by remove cannot skip an entry.
                            if (removed != null && removed.getPost_id().equals(mSharedPref.getString(mContext.getString(R.string.key), ""))) {
                                data.remove(data.get(i));
                                notifyItemRemoved(i);
                                break;
                            }


                        }

                }
                catch (ClassCastException cce) {

                }
            }
        }
        catch (IndexOutOfBoundsException iobe){

        }

        // The mode reset runs after the loop whether or not anything matched.
        SharedPreferences.Editor mEditor = mSharedPref.edit();
        mEditor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.not_editor));
        mEditor.apply();
        // commit() after apply() writes synchronously, so the not_editor value is stored before
        // this method returns.
        mEditor.commit();
    }
}
