/*
 * Wraps a VerticalSlideColorPicker view in a fragment and passes each color picked on it to an
 * OnColorChangeListener, which is also registered as the target fragment so it can be found again
 * after recreation. It also fades the picker in or out and plays an icon animation on it.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.IconAnimation;

public class FragmentColorPicker extends Fragment implements VerticalSlideColorPicker.OnColorChangeListener {

    private VerticalSlideColorPicker mVerticalSlideColorPicker;
    private OnColorChangeListener mOnColorChangeListener;
    /**
     * In milliseconds, as used by the view property animator.
     */
    private static final int  ICON_FADE_DURATION = 400;

    /**
     * The listener is held in a field and, for a recreated picker, as the target fragment.
     */
    public static FragmentColorPicker newInstance(OnColorChangeListener onColorChangeListener) {
        final FragmentColorPicker fragment = new FragmentColorPicker();
        fragment.mOnColorChangeListener = onColorChangeListener;
        // The listener must be a Fragment, or this cast throws ClassCastException.
        fragment.setTargetFragment((Fragment) onColorChangeListener, 0);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // After the system recreates this fragment the field is null because newInstance was not
        // called, so the restored target fragment supplies the listener.
        if (mOnColorChangeListener == null) {
            mOnColorChangeListener = (OnColorChangeListener) getTargetFragment();
        }
    }
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_colors, container, false);
        mVerticalSlideColorPicker = view.findViewById(R.id.color_picker);
        mVerticalSlideColorPicker.setOnColorChangeListener(this);
        return view;
    }

    /**
     * true fades to fully opaque and false to fully transparent. A transparent picker stays in the
     * layout.
     */
    public void hideShow(boolean action) {
        if (action) {
            mVerticalSlideColorPicker.animate().alpha(1f).setDuration(ICON_FADE_DURATION);
        } else {
            mVerticalSlideColorPicker.animate().alpha(0f).setDuration(ICON_FADE_DURATION);
        }
    }

    public void anim(){
        final Context context = getContext();
        final IconAnimation iconAnimation = new IconAnimation(mVerticalSlideColorPicker);
        // The icon animation is skipped when the fragment has no context, for example when it is
        // detached.
        if (context != null) {
            iconAnimation.animatIcon(context);
        }
    }

    @Override
    public void onColorChange(int selectedColor) {
        mOnColorChangeListener.onColorChangeDialog(selectedColor);
    }

    public interface OnColorChangeListener {
        void onColorChangeDialog(int selectedColor);
    }
}
