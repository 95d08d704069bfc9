/*
 * Shows a bitmap from the arguments on a StickerView and forwards the view's trash and shot events
 * to a listener, which is also set as the target fragment so a recreated instance can find it. The
 * host can read or set the view's visibility, change its transparency, replace its bitmap or
 * capture the view as a new bitmap. Shot events are forwarded only after isCloning(true).
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;

public class FragmentStickerView extends Fragment  implements StickerView.OnTrashStickerListener, StickerView.mShotListener {

    private StickerView mStickerView;
    private Context mContext;
    private OnStickerActionSelListener mOnStickerActionSelListener;
    /**
     * Set by isCloning; while false, shot events from the view are ignored.
     */
    private boolean mIsCurrentlyStickey = false;


    /**
     * The listener must be a Fragment, because it is cast to one to become the target.
     */
    public static FragmentStickerView newInstance(OnStickerActionSelListener mListener) {
        FragmentStickerView sticker = new FragmentStickerView();
        sticker.mOnStickerActionSelListener = mListener;
        // The fragment manager keeps the target, so a recreated sticker view finds its listener.
        sticker.setTargetFragment((Fragment) mListener, 0);
        return sticker;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is null after a recreation, since only the target fragment was kept; the
        // target must implement OnStickerActionSelListener or the cast throws.
        if (mOnStickerActionSelListener == null) {
            mOnStickerActionSelListener = (OnStickerActionSelListener) getTargetFragment();
        }
    }


    @Override
    public View onCreateView(LayoutInflater mInflator, ViewGroup container,
                             Bundle savedInstancesState) {
        View mView = mInflator.inflate(R.layout.fragment_sticker_view, container, false);
        mContext = getContext();

        mStickerView = mView.findViewById(R.id.DrawImageViewing);
        mStickerView.setTrashStickerListener(this);
        mStickerView.setListeners(this);

        // Read after mContext is set, because the argument key is a string resource.
        Bitmap bitmap = getMapFromBuundle();
        stickerMapper(bitmap);

        return mView;
    }


    public int stickerVisibility() {
        return mStickerView.getVisibility();
    }


    public void stickerVisible(int set) {
        mStickerView.setVisibility(set);
    }


    public Bitmap stickerMap() {
        mStickerView.wrecked();
        Bitmap bitmap = BitmapUtils.getBitmapFromView(mStickerView);
        return bitmap;
    }


    public void stickerMapper(Bitmap bitmap) {
        mStickerView.clear();
        mStickerView.addBitImage(bitmap);
    }

    private Bitmap getMapFromBuundle() {
        Bundle mArgs = getArguments();
        // Without arguments the view is given null as its bitmap.
        if (mArgs != null) {
            return mArgs.getParcelable(mContext.getString(R.string.map_));
        }
        return null;
    }


    @Override
    public void onTrashSticker() {
        // true marks a trash action; onshotWidgets sends false for a shot.
        mOnStickerActionSelListener.onStickerActionSelDialog(true);
    }



    public interface OnStickerActionSelListener {
        void onStickerActionSelDialog(boolean moved);
    }

    public void transparency(int updated){
        mStickerView.transparency(updated);
    }

    public void isCloning(boolean isCurrentlySticker) {
        mIsCurrentlyStickey = isCurrentlySticker;
    }

    @Override
    public void onshotWidgets() {
        if(mIsCurrentlyStickey) {
            mOnStickerActionSelListener.onStickerActionSelDialog(false);
        }
    }
}
