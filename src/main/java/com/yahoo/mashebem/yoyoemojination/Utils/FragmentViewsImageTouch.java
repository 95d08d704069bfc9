/*
 * Shows one bitmap in an ImageViewTouch, fitted to the screen, and can lay a talkey image and a
 * frame sticker over it. The overlays come from values in shared preferences and from Glide loads.
 * The bitmap, the listener and both flags are set by newInstance before the view exists.
 * onCreateView then wires the view and calls setImage, so setImage relies on img and mContext
 * being assigned first. Touches on the image are passed to the OnTouchListener. getImageMap
 * captures the view as a bitmap, hiding the drag key and frame while it does so.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;

public class FragmentViewsImageTouch extends Fragment implements ImageViewTouch.OnIMGTouchListener {

    private Context mContext;

    private ImageViewTouch img;

    private Bitmap currentMap;
    private OnTouchListener mOnToolSelListener;

    private boolean checkTalkey;
    private boolean checkFrame;

    /**
     * The values are stored in plain fields rather than in an arguments Bundle, so only this
     * instance holds them. Neither Boolean may be null, because each is unboxed into a primitive
     * field.
     */
    public static FragmentViewsImageTouch newInstance(OnTouchListener OnToolSelListener, Bitmap currentMap, Boolean CheckFrame, Boolean CheckTalkey) {
        FragmentViewsImageTouch fragment = new FragmentViewsImageTouch();
        fragment.currentMap = currentMap;
        fragment.mOnToolSelListener = OnToolSelListener;
        fragment.checkTalkey = CheckTalkey;
        fragment.checkFrame = CheckFrame;
        return fragment;
    }

    public interface OnTouchListener {
        public void onTouchDialog();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_view_image_touch, container, false);
        mContext = getContext();
        img =  view.findViewById(R.id.ImageViewing);
        img.setIMGTouchListener(this);
        // This runs after img and mContext are set, since setImage uses both.
        setImage(currentMap);
        return view;
    }

    private void setImage(final Bitmap map){
        img.setImageBitmap(map);
        img.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // The talkey type is read from the walkey preferences and defaults to false when it was
        // never stored.
        if(checkTalkey) {
            final SharedPreferences prefs2 = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
            final boolean addTalkeyType = prefs2.getBoolean(mContext.getString(R.string.talkey_type), false);
            addTalkey(addTalkeyType);
        }
        if(checkFrame)
            addFrame();
    }

    /**
     * A true type decodes talkey9 and shows it, and nothing else happens. A false type shows
     * man_icon straight away, then loads a URL taken from the stored walkey string. When that load
     * arrives, it replaces the icon through LoadTalkey.
     */
    private void addTalkey(boolean addTalkeyType) {
        final Bitmap mTalkey;
        if(addTalkeyType)
            mTalkey = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey9);
        else
            mTalkey = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.man_icon);
        final ArrayList<Bitmap> arrayList = new ArrayList<>();
        arrayList.add(mTalkey);
        LoadTalkey(arrayList);
        if(!addTalkeyType){
            final SharedPreferences addWalkey = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
            final String addWalkeyString = addWalkey.getString(mContext.getString(R.string.walkey), "");
            // The stored string is split on the coma resource, and the fourth piece is loaded. For
            // example, "a,b,c,d" yields "d". There must be at least four pieces, or index 3 throws
            // ArrayIndexOutOfBoundsException.
            final String[] addWalkeyList = addWalkeyString.split(mContext.getString(R.string.coma));
            loadBitmap(addWalkeyList[3], true);
        }
    }

    public void addFrame(){
        // The frame name lives in the recycle_edit_pos preferences, not in walkey. It is passed to
        // loadBitmap as a sticker, not as a talkey.
        final SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
        final String frameName = (prefs.getString(mContext.getString(R.string.frame), ""));
        loadBitmap(frameName, false);
    }

    /**
     * The existing talkey is reset before the new bitmaps are added, so every call replaces the
     * talkey rather than stacking one more. The stored position defaults to 3 when none was saved.
     */
    private void LoadTalkey(ArrayList<Bitmap> bitmaps){
        final SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
        final int position = preferences.getInt(mContext.getString(R.string.select_talkey_pos), 3);
        img.resetTalkey();
        img.setDragKeyLa(false);
        img.addNewBitTalkey(bitmaps, true);
        img.setPosition(position);
        img.setStickerFramed(true);
        img.addNewBitTalkey2(0);
    }

    /**
     * submit() is given no view target, so the loaded bitmap reaches img only through
     * onResourceReady. That callback is wrapped by MainThreadListener.of. The talkey flag decides
     * whether the bitmap replaces the talkey or is added as a sticker.
     */
    private void loadBitmap(final String stringEmoji, final boolean talkey){
        Glide.with(mContext)
                .asBitmap()
                .load(stringEmoji)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        // Returning false leaves Glide's default failure handling in place, and
                        // nothing on the image changes.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap bitmap, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                        if(talkey)
                            LoadTalkey(new ArrayList<Bitmap>(){{add(bitmap);}});
                        else
                            img.addNewBitSticker(bitmap);
                        return false;
                    }
                })).submit();
    }

    /**
     * The chosen overlays are turned off just for the capture and then set back to true. That
     * happens even if they were already off before the call.
     */
    public Bitmap getImageMap(boolean dragKey, boolean frame){
        if(dragKey)
            img.setDragKeyLa(false);
        if(frame)
            img.setStickerFramed(false);

        final Bitmap imageMap = BitmapUtils.getBitmapFromView(img);

        if(dragKey)
            img.setDragKeyLa(true);
        if(frame)
            img.setStickerFramed(true);

        return imageMap;
    }

    @Override
    public void onIMGTouch() {
        // The listener comes from newInstance, so a fragment built any other way has none to call
        // here.
        mOnToolSelListener.onTouchDialog();
    }
}
