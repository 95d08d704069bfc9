/*
 * Hosts a SquareDrawableImageView that draws and places stickers over a bitmap, set up from the
 * flags passed to newInstance. When checkTalkey or checkFrame is set, setImage adds a talkey
 * overlay or a frame. Their choices and positions come from shared preferences, and URL images are
 * loaded through Glide. The image view reports the start and end of a gesture through the hide and
 * show widget callbacks. At the end, mapIt renders the view to a bitmap with the frame decorations
 * turned off and hands it to the OnPickerSelListener.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareDrawableImageView;

public class FragmentDrawView extends Fragment implements  View.OnTouchListener,
        SquareDrawableImageView.OnShowWidgetsListener,
        SquareDrawableImageView.OnHideWidgetsListener {

    public static final String TAG = "fd";
    private SquareDrawableImageView galleryImage;
    private Context mContext;
    private boolean mIsCurrentlyStickey = false;
    private boolean mIsDrawingEnabled = false;
    /**
     * mIsCurrentlyDrawing is true between a hide and the next show callback, which pairs each
     * start report with one end report. checkTalkey and checkFrame decide which overlays are added
     * and restored.
     */
    private boolean mIsCurrentlyDrawing = false, checkTalkey, checkFrame;
    private Bitmap bitmap;
    private OnPickerSelListener mOnPickerSelListener;

    /**
     * Adds the sticker at 0,0, leaves clone mode, and at once captures and reports the image with
     * isDrawing and addOn true.
     */
    public void addNewSticker(Bitmap bitmap) {
        galleryImage.addNewSticker(bitmap,0,0);
        offCloneSticker();
        mapIt(true,true);
    }

    /**
     * Clone mode: the centre crop of the bitmap becomes the touch bitmap, with stickers on and
     * drawing off.
     */
    public void addNewCloneSticker(Bitmap bitmap) {
        bitmap = getCroppedBitmap(bitmap);
        mIsCurrentlyStickey = true;
        mIsDrawingEnabled = false;
        galleryImage.setBitTouch(bitmap);
        galleryImage.setStickeyIsEnabled(mIsCurrentlyStickey);
        galleryImage.setDrawingIsEnabled(mIsDrawingEnabled);
    }

    public void offCloneSticker() {
        galleryImage.setStickeyIsEnabled(false);
        mIsCurrentlyStickey = false;
        mIsDrawingEnabled = false;
        galleryImage.setDrawingIsEnabled(mIsDrawingEnabled);
        galleryImage.dragBoxStopped(false);
    }

    /**
     * Crops a square one third of the screen width, with x and y offsets both half the width minus
     * half the crop. At 1080 px wide the crop is 360 px at (360,360), so the source must be at
     * least 720x720 or createBitmap throws.
     */
    private Bitmap getCroppedBitmap(Bitmap bitmap) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels/3;
        int x = mContext.getResources().getDisplayMetrics().widthPixels/2 - width/2;
        return Bitmap.createBitmap(bitmap, x, x, width,width);
    }

    /**
     * talkey and frame are Booleans unboxed into boolean fields, so passing null throws
     * NullPointerException.
     */
    public static FragmentDrawView newInstance(OnPickerSelListener onPickerSelListener,
                                               Bitmap bitmap,Boolean talkey,
                                               boolean isDrawingEnabled, boolean isCurrentlyStickey,Boolean frame ) {
        final FragmentDrawView fragment = new FragmentDrawView();
        fragment.mOnPickerSelListener = onPickerSelListener;
        fragment.mIsCurrentlyStickey = isCurrentlyStickey;
        fragment.mIsDrawingEnabled = isDrawingEnabled;
        fragment.checkTalkey = talkey;
        fragment.checkFrame = frame;
        fragment.bitmap = bitmap;
        return fragment;
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_draw_view, container, false);
        mContext = getContext();
        galleryImage = view.findViewById(R.id.DrawImageViewing);
        galleryImage.setOnTouchListener(this);
        galleryImage.setListeners(this, this);
        galleryImage.setBrushColor(Color.WHITE);
        // The image is set first, which clears the pen and adds overlays, and then the sticker and
        // drawing modes are applied.
        setImage(bitmap);
        isDrawingStickey(mIsCurrentlyStickey);
        isDrawing(mIsDrawingEnabled);

        return view;
    }


    /**
     * brush true sets the drawing brush colour, and false sets the selection colour.
     */
    public void setColor(int selectedColor, boolean brush) {
        Log.d(TAG, "setColor: why " + selectedColor + " " + brush);
        if (brush)
            galleryImage.setBrushColor(selectedColor);
        else galleryImage.setSelColor(selectedColor);
    }

    public void isDrawing(boolean isDrawingEnabled) {
        galleryImage.setDrawingIsEnabled(isDrawingEnabled);
    }

    public void isDrawingStickey(boolean isCurrentStickey) {
        galleryImage.setStickeyIsEnabled(isCurrentStickey);
    }

    public void setImage(Bitmap bitmap) {
        // Pen strokes are cleared before the bitmap is replaced, and the overlays are then added
        // again for the new image.
        galleryImage.clearPen();
        galleryImage.setImageBitmap(bitmap);
        if (checkTalkey) {
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
            // The talkey_type preference, false by default, chooses which of two drawables is used
            // as the talkey.
            addTalkey(prefs.getBoolean(mContext.getString(R.string.talkey_type), false));
        }
        if (checkFrame) {
            addFrame();
        }
    }

    public void showFrame() {
        checkFrame = true;
        addFrame();
    }

    public void hideFrame() {
        checkFrame = false;
        // Only turns off the drag flag. The frame sticker already added stays in the view.
        galleryImage.setDragKeyLa(false);
    }
    private void addFrame(){
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
        loadBitmap(prefs.getString(mContext.getString(R.string.frame),""),false);
    }
    private void addTalkey(boolean a){
        Bitmap bitmap;
        if (a)
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey9);
        else bitmap =  BitmapFactory.decodeResource(mContext.getResources(),R.drawable.man_icon);
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos),Context.MODE_PRIVATE);
        // Falls back to position 3 when no talkey position has been saved.
        int position = prefs.getInt(mContext.getString(R.string.select_talkey_pos),3);
        galleryImage.resetTalkey();
        galleryImage.setDragKeyLa(false);
        galleryImage.addNewBitMoji(bitmap);
        galleryImage.setPosition(position);

        galleryImage.setStickerFramed(true);
        galleryImage.addNewBitTalkey2(0);
        // In the false case the drawable is shown first. The fourth field of the walkey
        // preference, split on the coma string resource, is then loaded as a URL. That field must
        // exist, or the index throws ArrayIndexOutOfBoundsException.
        if (!a){
            SharedPreferences prefs2 = mContext.getSharedPreferences(mContext.getString(R.string.walkey),Context.MODE_PRIVATE);
            String front = prefs2.getString(mContext.getString(R.string.walkey),"");
            String wTalkey = front.split(mContext.getString(R.string.coma))[3];
            loadBitmap(wTalkey,true);
        }
    }

    private void loadBitmap(String url,boolean isTalkey){
        // Both callbacks return false, so Glide goes on with its normal handling. A failed load
        // adds nothing to the view.
        Glide.with(mContext).asBitmap().load(url)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed( GlideException e,  Object model,
                                                 Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady( Bitmap resource,  Object model, Target<Bitmap> target,
                                                    DataSource dataSource, boolean isFirstResource) {
                        if (isTalkey){
                            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos),Context.MODE_PRIVATE);
                            int position = prefs.getInt(mContext.getString(R.string.select_talkey_pos),3);
                            galleryImage.resetTalkey();
                            // The rebuilt talkey takes the current checkFrame and checkTalkey
                            // values, whereas addTalkey forces framed on and drag off.
                            galleryImage.setDragKeyLa(checkFrame);
                            galleryImage.addNewBitMoji(resource);
                            galleryImage.setPosition(position);
                            galleryImage.setStickerFramed(checkTalkey);
                            galleryImage.addNewBitTalkey2(0);
                        } else {
                            galleryImage.addNewBitSticker(resource);
                            galleryImage.setStickerFramed(checkTalkey);
                            galleryImage.setDragKeyLa(checkFrame);
                        }

                        return false;
                    }
                }))
                .submit();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch goes to the image view, and its return value decides whether the event is
        // consumed.
        return galleryImage.touchEvent(motionEvent);
    }

    @Override
    public void onShowStillshotWidgets(boolean isDrawing,boolean addOn) {
        // An end is reported only after a start was reported, and the flag is reset so a repeated
        // callback is ignored.
        if (mIsCurrentlyDrawing) {
            mIsCurrentlyDrawing = false;
            mapIt(isDrawing,addOn);
        }
    }

    /**
     * The sticker frame and drag flags are turned off before the view is rendered to a bitmap and
     * turned back on after the listener returns.
     */
    public void mapIt(boolean isDrawing,boolean addOn){
        if (checkTalkey) {
            galleryImage.setStickerFramed(false);
        }
        if (checkFrame)
            galleryImage.setDragKeyLa(false);
        final Bitmap destBitmap = BitmapUtils.getBitmapFromView(galleryImage);
        mOnPickerSelListener.onPickerSelDialog(true,isDrawing,destBitmap,addOn);
        if (checkFrame)
            galleryImage.setDragKeyLa(true);
        if (checkTalkey) {
            galleryImage.setStickerFramed(true);
        }
    }

    @Override
    public void onHideStillshotWidgets() {
        // At the start of a gesture the listener gets save false with no bitmap, and later start
        // callbacks are ignored until the next end.
        if (!mIsCurrentlyDrawing) {
            mOnPickerSelListener.onPickerSelDialog(false,false,null,false);
            mIsCurrentlyDrawing = true;
        }
    }

    public interface OnPickerSelListener {

        void onPickerSelDialog(boolean save, boolean isDrawing, Bitmap bitmap, boolean addOn);
    }
}
