/*
 * Shows users in a RecyclerView and reports the one tapped through OnMentionedListener. The from
 * flag picks one of two row layouts. The first is a profile row with avatar, online marker and an
 * optional second label line. The second is a gray name row whose avatar view is hidden while the
 * user's first walkeys image is loaded and cached on the User as a scaled bitmap. Taps read the
 * row's User from data; if that row is gone or null, search looks the id up in menList and then in
 * Firestore.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MentionListAdapter extends RecyclerView.Adapter<MentionListAdapter.ViewHolder> {

    /**
     * Rows shown, read by position on bind and again on click; clicks catch the case where the
     * list has since shrunk.
     */
    private List<User> data;
    /**
     * Fallback users searched by id when a clicked row can no longer be read from data; may be
     * null.
     */
    private List<User> menList;
    private Context mContext;
    /**
     * true selects the profile layout in onBindViewHolder and false the gray name layout; the
     * constructor always fills it from a primitive.
     */
    private Boolean from;
    private OnMentionedListener mOnInputListener;
    /**
     * Starts empty so the gray-mode span has non-null text before setSearchText is called; new
     * text takes effect only when rows are rebound.
     */
    private String searchText = "";

        public MentionListAdapter(List<User> data, List<User> menList, OnMentionedListener onInputListeners, Context context,boolean from) {
            this.data = data;
            this.menList = menList;
            this.mContext = context;
            this.from = from;

            this.mOnInputListener = onInputListeners;
        }

        /**
         * Holds the name, avatar and marker views found in layout_mentioned; imgLike serves as the
         * online marker and, for published users, shows the ic_yoyo_emonjis drawable.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView name;
            public CircleImageView img;
            public CircleImageView imgLike;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.comment_username);
                img = itemView.findViewById(R.id.image_profile_comments);
                imgLike = itemView.findViewById(R.id.imageView3);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_mentioned, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // id is captured now so a later click can still reach the user through search when
            // position no longer maps into data.
            final String id = data.get(position).getUser_id();
            String text = data.get(position).getUsername();

            holder.name.setText(text);
            if(from){
                String image = data.get(position).getProfile_photo();
        // An empty photo string gets a generated avatar: the username's first letter is drawn into
        // a bitmap sized to fifty_five_dp, using the name view's text size, stroke width and font
        // metrics.
        if(image.equals("")){


            float maxAscent = holder.name.getPaint().ascent();
            float  maxDescent = holder.name.getPaint().descent();

            float textSize = holder.name.getTextSize();
            float borderWidth = holder.name.getPaint().getStrokeWidth();

            int size = (int) this.mContext.getResources().getDimension(R.dimen.fifty_five_dp);
            Bitmap bitmap =  BitmapUtils.setRoundedCroppedBitmap(size,textSize, data.get(position).getUsername().substring(0,1), borderWidth,maxAscent,maxDescent,false,null, ContextCompat.getColor(this.mContext, R.color.transparent_black));
            Glide.with(this.mContext).load(bitmap).into(holder.img);
        }else {
            Glide.with(this.mContext).load(image).into(holder.img);
        }
                // Marks the user unblocked before handing it on; an IndexOutOfBoundsException from
                // a shrunken data list falls back to search with the captured id.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (data.get(position) != null) {
                                data.get(position).setBlocked(false);

                                mOnInputListener.setMentioned(data.get(position));
                            } else {
                                search(id);
                            }
                        }catch (IndexOutOfBoundsException e){
                            search(id);
                        }
                    }
                });

            // Reset to GONE first because holders are recycled; only an explicit true from
            // getOnline shows the marker, and null counts as offline.
            holder.imgLike.setVisibility(View.GONE);
            if(data.get(position).getOnline() != null){
                if(data.get(position).getOnline()){
                    holder.imgLike.setVisibility(View.VISIBLE);
                }
            }
                if(data.get(position).getPublish() != null) {
                    if (data.get(position).getPublish()) {
                        // Published users get a second line with the doubled label; the span
                        // helper receives the name view, the combined text, the label, the plain
                        // name and the walkey string.
                        String walkeyUsername = text + "\n" + mContext.getString(R.string.doubled);
                        CustomSpannableString walkeyUsernameSpan = new CustomSpannableString(
                                holder.name,
                                walkeyUsername,
                                mContext.getString(R.string.doubled),
                                this.mContext,
                                null,
                                null,
                                0,
                                null,
                                text,
                                this.mContext.getString(R.string.walkey),
                                null,
                                null,
                                null,
                                null);

                        holder.imgLike.setImageResource(R.drawable.ic_yoyo_emonjis);

                    }
                }
            }else{
                // Gray mode styles the name at 17sp and passes it with the current searchText to
                // the span helper.
                holder.name.setTextColor(Color.GRAY);

                holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                CustomSpannableString usernameSpan = new CustomSpannableString(
                        holder.name,
                        text,
                        "",
                        this.mContext,
                        null,
                        null,
                        0,
                        null,
                        searchText,
                        "",
                        null,
                        null,
                        null,
                        null);

                try {
                    // Loads the first walkeys entry as a bitmap; a null or empty walkeys list
                    // throws before the request starts, and the exception is swallowed, leaving no
                    // image.
                    Glide.with(this.mContext).asBitmap().load(data.get(position).getWalkeys().get(0)).listener(new RequestListener<Bitmap>() {

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            try {
                                // Scales to a square two-thirds of the screen width, e.g. 1080 px
                                // wide gives 720 x 720, and caches it on the User; returning false
                                // lets Glide still deliver the bitmap to the target.
                                int size = mContext.getResources().getDisplayMetrics().widthPixels / 3 * 2;
                                resource = Bitmap.createScaledBitmap(resource, size, size, true);
                                data.get(position).setBitmap(resource);
                            }catch (IndexOutOfBoundsException e){

                            }
                            return false;
                        }
                    }).into(holder.img);
                } catch (NullPointerException | IndexOutOfBoundsException e) {

                }
                // The avatar view is hidden in this mode; the request above still runs and its
                // callback still caches the bitmap on the User.
                holder.img.setVisibility(View.GONE);
            }


            // Name taps skip the setBlocked reset done for avatar taps but use the same fallback
            // to search.
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                    if (data.get(position) != null) {
                        mOnInputListener.setMentioned(data.get(position));
                    } else {
                        search(id);
                    }
                    }catch (IndexOutOfBoundsException e){
                        search(id);
                    }
                }
            });

        }

        public void setSearchText(String text) {
            searchText = text;
        }

        @Override
        public int getItemCount() {
            // The count comes straight from data, so data must be non-null whenever the
            // RecyclerView asks.
            return data.size();
        }

        /**
         * Each menList user with a matching id is reset (from_id 0, unblocked) and reported, so a
         * duplicate id reports more than once; Firestore is queried only when none match.
         */
        private void search( final String id) {

        boolean is_exist = false;
        if (menList != null) {
            for (User thisUser : menList) {
                if (thisUser.getUser_id().equals(id)) {
                    is_exist = true;
                    thisUser.setFrom_id(0);
                    thisUser.setBlocked(false);
                    mOnInputListener.setMentioned(thisUser);
                }
            }
        }
        if (!is_exist) {
            // Reads the user document named by id from the database_user collection; the callback
            // runs after search has returned, and a missing document reports nothing.
            FirebaseFirestore.getInstance()
                    .collection(mContext.getString(R.string.database_user))
                    .document(id).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()) {
                                User currentUser = documentSnapshot.toObject(User.class);

                                currentUser.setUser_id(documentSnapshot.getId());
                                currentUser.setBlocked(false);
                                // The id comes from the document key rather than its fields, and
                                // other_id is filled with the signed-in user's uid.
                                currentUser.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                mOnInputListener.setMentioned(currentUser);
                            }
                        }
                    });
        }
    }

    /**
     * Receives the chosen User from every tap path, whether read directly or found by search.
     */
    public interface OnMentionedListener {
        void setMentioned(User mentioned);
    }
}
