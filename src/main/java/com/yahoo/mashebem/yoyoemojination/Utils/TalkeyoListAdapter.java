/*
 * Lists image paths as square cells in a RecyclerView, highlights the selected position and
 * reports each tap through OnTalkeyoListAdapterListener. changes swaps one entry for a file path
 * on external storage built from its index and moves the selection forward.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Color;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.List;

public class TalkeyoListAdapter extends RecyclerView.Adapter<TalkeyoListAdapter.ViewHolder> {
    private List<String> data;
    /**
     * Selected position; starts at 0, so the first cell is highlighted until a tap or changes
     * moves it.
     */
    private int sel;
    public OnTalkeyoListAdapterListener mOnInputListener;
    private Context mContext;

    public TalkeyoListAdapter(List<String> data, OnTalkeyoListAdapterListener onInputListener, Context context) {
        this.data = data;
        this.mContext = context;
        sel = 0;
        mOnInputListener = onInputListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Both Glide caches are off, so each bind reads the path afresh; changes reuses the same
        // path for an index, and a cached copy would keep showing the earlier image.
        Glide.with(mContext)
                .load(data.get(position))
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true))
                .into(holder.img);
        if (position == sel) {
            holder.img.setBackgroundColor(ContextCompat.getColor(mContext,R.color.darkTransparentBlue));
        } else {
            holder.img.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time; notifyDataSetChanged rebinds every
                // cell so the old highlight clears and the new one shows.
                sel = position;
                notifyDataSetChanged();
                mOnInputListener.setTalkeyoListAdapter(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();

    }

    public interface OnTalkeyoListAdapterListener {
        void setTalkeyoListAdapter(int position);
    }

    public void changes(int index) {
        // The path is the storage root, the toon_paths string, the index and the png string, e.g.
        // index 2 puts 2 between the two strings.
        String uri = Environment.getExternalStorageDirectory().getPath() + mContext.getString(R.string.toon_paths) + index + mContext.getString(R.string.png);
        data.remove(index);
        data.add(index, uri);
        // Except at index 4, the selection advances to the next cell, e.g. index 2 selects 3; at
        // index 4 it stays where it was.
        if (index != 4) {
            sel = index + 1;
            notifyItemChanged(sel);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        SquareImageView img;

        ViewHolder(View itemView) {
            super(itemView);
            img = (SquareImageView) itemView.findViewById(R.id.gridImage);
        }
    }

}
