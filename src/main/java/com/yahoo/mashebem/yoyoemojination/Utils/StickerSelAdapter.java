/*
 * Binds a list of Stickers into grid cells, each with an image, a text label and a highlight
 * frame. With type 0 the url is a category key: a known string resource picks a bundled drawable,
 * one key loads a bitmap from a local database, and the label shows the key. With any other type
 * the url is loaded as an image and the label shows the sticker's id. A cell's frame shows when
 * its sticker is flagged selected or its position equals sel. A click reports the position to the
 * listener and moves sel. The other public methods change selection or item data and refresh only
 * the rows involved.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.yahoo.mashebem.yoyoemojination.Models.Stickers;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;

import java.util.ArrayList;
import java.util.List;

public class StickerSelAdapter extends RecyclerView.Adapter<StickerSelAdapter.ViewHolder> {

    /**
     * Held by reference, so addItem and the changes methods edit the caller's list in place.
     */
    private List<Stickers> data;
    private Context mContext;
    /**
     * Starts at 0, so the first cell is framed before any tap; -1 means no cell is selected.
     */
    private int sel;
    public OnSelListAdapterListener mOnInputListener;
    /**
     * 0 treats each url as a category key, any other value as an image source.
     */
    private int type;

    public StickerSelAdapter(List<Stickers> data,
                             OnSelListAdapterListener onInputListener,
                             Context mContext, int type) {
        this.data = data;
        this.mContext = mContext;
        sel = 0;
        this.type = type;
        mOnInputListener = onInputListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.sticker_grid_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Get the sticker url from the list
        String url = data.get(position).getUrl();
        if (type == 0) {
            // Load the image into the image view using glide
            if (url.equals(mContext.getString(R.string.talkey_yoyo))) {
                // A new helper is made on every bind of this cell. get(1) needs at least two
                // bitmaps in the list, or it throws IndexOutOfBoundsException.
                CurrentYoyoSqliteHelper currentDB = new CurrentYoyoSqliteHelper(mContext);
                ArrayList<Bitmap> bitList = currentDB.getBitList(mContext);
                Glide.with(mContext)
                        .load(bitList.get(1))
                        .into(holder.img);
            }
            else {
                // The comparisons run top to bottom and the first match wins. For example, a url
                // equal to the smiley string loads ic_emoji. A url matching none of the keys falls
                // through to price_tag_icon.
                Glide.with(mContext)
                        .load(url.equals(mContext.getString(R.string.talkey)) ?  //talkey
                                R.drawable.talkey1
                                :
                                url.equals(mContext.getString(R.string.smiley)) ?  //smiley
                                        R.drawable.ic_emoji
                                        :
                                        url.equals(mContext.getString(R.string.favorites)) ? //Favourites
                                                R.drawable.ic_hearts
                                                :
                                                url.equals(mContext.getString(R.string.challenger)) ? //Challenger
                                                        R.drawable.ic_bulb_white
                                                        :
                                                        url.equals(mContext.getString(R.string.facial)) ? //Facial
                                                                R.drawable.ic_facial
                                                                :
                                                                url.equals(mContext.getString(R.string.flowers)) ? //flowers
                                                                        R.drawable.xp_7
                                                                        :
                                                                        url.equals(mContext.getString(R.string.objects)) ? //objects
                                                                                R.drawable.ic_objects
                                                                                :
                                                                                url.equals(mContext.getString(R.string.wishes)) ? //wishes
                                                                                        R.drawable.ic_wishes
                                                                                        :
                                                                                        url.equals(mContext.getString(R.string.hash_tag)) ?  //hash tag
                                                                                                R.drawable.ic_hashtag
                                                                                                :
                                                                                                url.equals(mContext.getString(R.string.others)) ? //others
                                                                                                        R.drawable.butter_fly
                                                                                                        :
                                                                                                        url.equals(mContext.getString(R.string.people)) ?  //people
                                                                                                                R.drawable.man_icon
                                                                                                                :
                                                                                                                url.equals(mContext.getString(R.string.animals)) ? //animals
                                                                                                                        R.drawable.fox
                                                                                                                        :
                                                                                                                        url.equals(mContext.getString(R.string.foods)) ?  //food
                                                                                                                                R.drawable.food_icon
                                                                                                                                :
                                                                                                                                url.equals(mContext.getString(R.string.frame)) ?
                                                                                                                                        R.drawable.ic_frame_black
                                                                                                                                        :
                                                                                                                                        R.drawable.price_tag_icon
                        )
                        .into(holder.img);
            }
            // In category mode the label is the key itself, not an id.
            holder.likes.setText(url);
        }
        else {
            // The constant comes first, so a null url skips this branch and goes to Glide instead
            // of throwing.
            if (("talkey").equals(url)) {
                Glide.with(mContext)
                        .load(R.drawable.talkey3)
                        .into(holder.img);
            }
            else {
                Glide.with(mContext)
                        .load(url)
                        .into(holder.img);
            }

            // In image mode the label shows the sticker's id, set through changeLike or changes,
            // in small 10sp text.
            holder.likes.setText(data.get(position).getId());
            holder.likes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        }
        // Rows are recycled, so the frame is reset before the checks below decide whether it
        // shows.
        holder.frame.setVisibility(View.GONE);
        // Set the sticker state
        if (data.get(position).getSel()) {
            // Show the frame to indicate the active sticker
            holder.frame.setVisibility(View.VISIBLE);
        }
        else {
            // Hide the frame
            holder.frame.setVisibility(View.GONE);
        }
        // This runs after the flag check, so the selected position is framed even when its
        // sticker's own flag is false.
        if (position == sel) {
            // Show the frame to indicate the selected sticker
            holder.frame.setVisibility(View.VISIBLE);
        }

        // Select the sticker when user clicks the image
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order matters: the listener hears first. Then changes clears sel and rebinds the
                // old row, and only then is sel set to this position. For example, with sel at 2,
                // a tap on cell 5 unframes row 2 (unless its flag is set), sets sel to 5 and
                // frames cell 5 at once, without a rebind.
                mOnInputListener.setSelListAdapter(position);
                changes(sel);
                sel = position;
                holder.frame.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * @return number of items in data
     */
    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * View holder inner class
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Square image that shows the sticker or category icon and takes the clicks.
         */
        SquareImageView img;
        /**
         * Label showing either the category key or the sticker id, depending on type.
         */
        TextView likes;
        /**
         * Highlight overlay for the selected or flagged sticker.
         */
        FrameLayout frame;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.gridImage);
            likes = itemView.findViewById(R.id.nav_user_full_name);
            frame = itemView.findViewById(R.id.framed);
        }
    }

    /**
     * Refreshes the whole list because an insert shifts every later position; sel keeps its
     * number.
     */
    public void addItem(int index, Stickers object) {
        data.add(index, object);
        notifyDataSetChanged();
    }

    /**
     * Clears and refreshes the old selected row before setting the new one, so at most the old and
     * new rows rebind.
     */
    public void changeSel(int input) {
        changes(sel);
        sel = input;
        notifyItemChanged(input);
    }

    /**
     * Stores the id on the sticker at that position; in image mode this is the text the label
     * shows.
     */
    public void changeLike(String id, int input) {
        data.get(input).setId(id);
        notifyItemChanged(input);
    }

    /**
     * Sets sel to -1 before the refresh, so row input rebinds without the selected-position frame;
     * callers pass the old sel here.
     */
    public void changes(int input) {
        sel = -1;
        notifyItemChanged(input);
    }


    /**
     * The parameter sel hides the field: this sets the sticker's own flag and id, and the selected
     * position stays as it was.
     */
    public void changes(int input, boolean sel, String id) {
        data.get(input).setSel(sel);
        data.get(input).setId(id);
        notifyItemChanged(input);
    }

    /**
     * Gets the tapped position before the adapter moves its own selection.
     */
    public interface OnSelListAdapterListener {
        void setSelListAdapter(int position);
    }

}
