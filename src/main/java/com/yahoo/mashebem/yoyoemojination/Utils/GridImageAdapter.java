/*
 * Fills a grid with images, one per string in the list given to the ArrayAdapter. Each string is
 * compared against two resource markers. The drawable marker loads the resource id at the same
 * position in mAppend. The talkey_yoyo marker loads the second bitmap held by
 * CurrentYoyoSqliteHelper. Any other string is loaded as a URL, with caching turned off when uid
 * is not empty. Each load hides that cell's progress bar when it finishes or fails.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;

import java.util.ArrayList;

public class GridImageAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;
    private int layoutResource;
    /**
     * This list runs parallel to the URL list and is read at the same position, but only for cells
     * whose string equals the drawable marker. It must therefore have at least as many entries as
     * that position needs.
     */
    private ArrayList<Integer> mAppend;
    private Context mC;
    /**
     * An empty uid lets Glide cache the loads; any other value turns off both disk and memory
     * caching. The uid must not be null if a cell reaches the URL branches, because equals is
     * called on it.
     */
    private String uid;

    public GridImageAdapter(Context mC, int layoutResource, ArrayList<Integer> mAppend, ArrayList<String> mImgUrls, String uid) {
        super(mC, layoutResource, mImgUrls);
        this.mInflater = (LayoutInflater)mC.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResource = layoutResource;
        this.mAppend = mAppend;
        this.uid = uid;
        this.mC = mC;
    }

    /**
     * Caches the two child views of a cell so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        ProgressBar mProgressBar;
        ImageView image;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        // A recycled cell keeps its holder in its tag, so only new cells are inflated and looked
        // up.
        if (convertView == null) {
            convertView = mInflater.inflate(layoutResource, parent, false);
            holder = new ViewHolder();

            holder.mProgressBar = convertView.findViewById(R.id.gridImageProgressBar);
            holder.image = convertView.findViewById(R.id.gridImageView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String imgURL = getItem(position);

        // The null checks keep the marker comparisons from being made on a missing item. A null
        // string falls through to the URL branches.
        if (imgURL != null && imgURL.equals(mC.getString(R.string.drawable))) {
            Glide.with(mC)
                    .load(mAppend.get(position))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            // The progress bar is hidden on both failure and success. Returning
                            // false lets Glide still show the result or the error in the
                            // ImageView.
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.image);
        } else if (imgURL != null && imgURL.equals(mC.getString(R.string.talkey_yoyo))) {
            // A new helper is created and the whole list is read for every such cell. The list
            // needs at least two entries, or get(1) throws IndexOutOfBoundsException.
            final CurrentYoyoSqliteHelper currentYoyo = new CurrentYoyoSqliteHelper(mC);
            final ArrayList<Bitmap> bitmaps = currentYoyo.getBitList(mC);
            Glide.with(mC)
                    .load(bitmaps.get(1))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Drawable> target, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable drawable, Object o, Target<Drawable> target, DataSource dataSource, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.image);
        } else if (uid.equals(""))
            Glide.with(mC)
                    .asBitmap()
                    .load(imgURL)
                    .listener(new RequestListener<Bitmap>() {
                        // Same handling as the other branches: hide the progress bar and let Glide
                        // finish the load.
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.image);
         else {
            // When uid is not empty, caching is skipped on disk and in memory, so every display
            // fetches the URL again.
            Glide.with(mC)
                    .asBitmap()
                    .load(imgURL)
                    .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                            if (holder.mProgressBar != null) {
                                holder.mProgressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(holder.image);
        }
        // The same view is returned, whether it was recycled or newly inflated, with an image load
        // already started into it.
        return convertView;
    }
}
