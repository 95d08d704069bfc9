/*
 * Binds a list of Poster challenges to RecyclerView rows, each showing an avatar, a caption, a
 * short name and a preview image. A row whose image path equals the adding string is a placeholder
 * for starting a new challenge; every other row shows an existing challenge. Click handlers set
 * flags on the row's Poster and pass it to MainActivity. So the adapter's Context must be a
 * MainActivity, and taps on placeholder rows need a signed-in Firebase user.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ChallengeAdapter extends RecyclerView.Adapter<ChallengeAdapter.ViewHolder> {

    /**
     * Used for resources, Glide loads and the cast to MainActivity in the click handlers.
     */
    private Context mContext;
    /**
     * Held by reference; positions from onBindViewHolder index into this list.
     */
    private ArrayList<Poster> data;

    public ChallengeAdapter(ArrayList<Poster> data, Context mContext) {
        this.data = data;
        this.mContext = mContext;
    }

    /**
     * Caches the four row views looked up in challenge_layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView challenge;
        public TextView name;
        public CircleImageView img;
        public RoundedImageView pic;
        ViewHolder(View item){
            super (item);
            challenge = (TextView) item.findViewById(R.id.edit_follow);
            name = (TextView) item.findViewById(R.id.comment_username);
            img = (CircleImageView) item.findViewById(R.id.image_profile_comments);
            pic = (RoundedImageView) item.findViewById(R.id.imageView_round);
        }
    }



    @Override
    public ChallengeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Recycled rows may arrive in any visual state, so the avatar is made visible again on
        // each bind.
        holder.img.setVisibility(View.VISIBLE);

        // Only its biz flag is read, to choose the placeholder's preview icon.
        User me = CurrentUser.user(mContext);

        // An existing challenge row takes its avatar from image_path, its preview from vid_path
        // and its name from the first tagged string.
        if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))) {
            Glide.with(mContext).
                    load(data.get(position).getImage_path()).
                    into(holder.img);

            if (data.get(position).getOfficial()) {
                holder.img.setBackgroundResource(R.drawable.rounded_blue_border);
            } else {
                // Clearing the background matters because a recycled view may still carry the blue
                // border of an official row.
                holder.img.setBackgroundResource(0);
            }

            holder.challenge.setText(mContext.getString(R.string.challenger));

            // tagged must hold at least one entry. Names over 10 characters are cut to 10 and
            // given the dot_three suffix, so "chocolatecake" becomes "chocolatec" plus that
            // suffix.
            String desc = data.get(position).getTagged().get(0);
            if (desc.length() > 10) {
                desc = desc.substring(0, 10) + mContext.getString(R.string.dot_three);
            }
            Glide.with(holder.pic)
                    .load(data.get(position).getVid_path())
                    .into(holder.pic);

            holder.name.setText(desc);

        } else {

            // On a placeholder row the first tag is the name, and the caption shows the image
            // path, which here equals the adding string.
            String add = data.get(position).getTags().get(0);
            holder.name.setText(add);
            holder.challenge.setText(data.get(position).getImage_path());

            holder.img.setImageResource(R.drawable.ic_add_circle_outline_black_24dp);
            holder.img.setBackgroundResource(R.drawable.rounded_balck_border);
            // Business users get a lightbulb preview; everyone else gets a sticker.
            if(me.getBiz()){
                Glide.with(holder.pic)
                        .load(R.drawable.ic_lightbulb_outline_black_24dp)
                        .into(holder.pic);
            } else {
                Glide.with(holder.pic)
                        .load(R.drawable.ic_sticker)
                        .into(holder.pic);
            }
        }

        // Handlers index data with the position captured at bind time, so the adapter must be
        // rebound after the list changes. An avatar tap on an existing row marks it as shared and
        // opens it through goChallenge. On a placeholder the flags are inverted and the current
        // user is set as its owner before it opens.
        holder.img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))) {
                    data.get(position).setSponsor(false);
                    data.get(position).setSharedCurrent(true);
                    data.get(position).setLikexCurrent(false);
                    data.get(position).setComment_key(mContext.getString(R.string.challenger));

                    ((MainActivity) mContext).goChallenge(data.get(position), true);
                } else {
                    data.get(position).setSponsor(true);
                    data.get(position).setSharedCurrent(false);
                    data.get(position).setLikexCurrent(true);
                    data.get(position).setComment_key(mContext.getString(R.string.challenger));
                    data.get(position).setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    ((MainActivity) mContext).goChallenge(data.get(position), true);
                }
            }
        });

        // Caption taps behave exactly like avatar taps.
        holder.challenge.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))) {
                    data.get(position).setSponsor(false);
                    data.get(position).setSharedCurrent(true);
                    data.get(position).setLikexCurrent(false);
                    data.get(position).setComment_key(mContext.getString(R.string.challenger));

                    ((MainActivity) mContext).goChallenge(data.get(position), true);
                } else {
                    data.get(position).setSponsor(true);
                    data.get(position).setSharedCurrent(false);
                    data.get(position).setLikexCurrent(true);
                    data.get(position).setComment_key(mContext.getString(R.string.challenger));
                    data.get(position).setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    ((MainActivity) mContext).goChallenge(data.get(position), true);
                }
            }
        });

        // A preview tap on an existing row calls toggleEdit with true and 4. On a placeholder it
        // clears official and opens aboutChallenge instead.
        holder.pic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))) {

                    ((MainActivity) mContext).toggleEdit(data.get(position), true, 4);
                } else {
                    data.get(position).setSponsor(true);
                    data.get(position).setLikexCurrent(true);
                    data.get(position).setSharedCurrent(false);
                    data.get(position).setOfficial(false);
                    data.get(position).setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    ((MainActivity) mContext).aboutChallenge(data.get(position));
                }
            }
        });

        // A long press on an existing row opens it through goChallenge with false and consumes the
        // event. On a placeholder it returns false, leaving the event unhandled.
        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))){
                    ((MainActivity) mContext).goChallenge(
                            data.get(position),
                            false
                    );
                    return true;
                }

                return false;
            }
        });

        // A name tap opens aboutChallenge. Unlike the avatar tap, it leaves likexCurrent unchanged
        // on an existing row.
        holder.name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!data.get(position).getImage_path().equals(mContext.getString(R.string.adding))) {
                    data.get(position).setSponsor(false);
                    data.get(position).setSharedCurrent(true);
                    data.get(position).setComment_key(mContext.getString(R.string.challenger));

                    ((MainActivity) mContext).aboutChallenge(data.get(position));
                } else {
                    data.get(position).setSponsor(true);
                    data.get(position).setLikexCurrent(true);
                    data.get(position).setSharedCurrent(false);
                    data.get(position).setOfficial(false);
                    data.get(position).setUser_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    ((MainActivity) mContext).aboutChallenge(data.get(position));
                }
            }
        });

    }

    @Override
    public int getItemCount(){
        return data.size();
    }
}
