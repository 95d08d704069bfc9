/*
 * Shows editable text on a TextStickerView and reports changes to a listener that is also kept as
 * the target fragment. On creation the view gets a default text, and an EditTextDialog opens with
 * empty text and the colour from the arguments. The dialog answers through canceled or sendInput.
 * Colour, font, trash and shot events also call the listener, with two flags that depend on the
 * event and on whether isCloning(true) was set.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.font.FontPickerDialog;

public class FragmentTextSticker extends Fragment implements TextStickerView.OnTrashTextListener
        , TextStickerView.mShotTexrListener, EditTextDialog.OnCancelListener, EditTextDialog.OnInputListener {

    private TextStickerView mTextSticker;
    private Context mContext;
    private OnTextActionSelListener mOnTextActionSelListener;
    /**
     * Set by isCloning; it decides whether colour, font and shot changes are reported, and it is
     * sent as the second flag on trash.
     */
    private boolean mIsCurrentlyStickey = false;

    @Override
    public void canceled() {
        // A cancelled dialog reports (true, false), with the same first flag as a trash action.
        mOnTextActionSelListener.onTextActionSelDialog(true,false);
    }

    @Override
    public void sendInput(String texted, int colors) {
        // The colour is set before the text is replaced. The edit then reports (false, true); this
        // is the only call that always sends true as the second flag.
        mTextSticker.setTextColor(colors);
        stickerMapper(texted);
        mTextSticker.setAutoNewline(true);
        mOnTextActionSelListener.onTextActionSelDialog(false,true);
    }

    public int stickerVisibility() {
        return mTextSticker.getVisibility();
    }


    public void stickerVisible(int set) {
        mTextSticker.setVisibility(set);
    }


    public Bitmap stickerMap() {
        mTextSticker.wrecked();
        Bitmap bitmap = BitmapUtils.getBitmapFromView(mTextSticker);
        return bitmap;
    }

    /**
     * Returns 0 when there are no arguments; getString here needs the fragment to be attached.
     */
    private int getColorFromBuundle() {
        Bundle mArgs = getArguments();
        if (mArgs != null) {
            return mArgs.getInt(getString(R.string.colored1));
        }
        return 0;
    }

    public void setColor(int color) {
        mTextSticker.setTextColor(color);
        // Reported as (false, false) only while isCloning(true) is in effect.
        if(mIsCurrentlyStickey)
            mOnTextActionSelListener.onTextActionSelDialog(false,false);
    }

    public void setFont(FontPickerDialog fontPickerDialog) {
        // Builds the typeface from the font the dialog selected and reports it under the same
        // isCloning rule as setColor.
        mTextSticker.setTextTypeFace(Typeface.createFromFile(fontPickerDialog.getSelectedFont()));
        if(mIsCurrentlyStickey)
            mOnTextActionSelListener.onTextActionSelDialog(false,false);
    }

    public void isCloning(boolean isCurrentlySticker) {
        mIsCurrentlyStickey = isCurrentlySticker;
    }

    public void transparency(int updated){
        mTextSticker.updateTransPos(updated);
    }


    /**
     * The listener must be a Fragment, because it is cast to one to become the target.
     */
    public static FragmentTextSticker newInstance(OnTextActionSelListener mListener) {
        FragmentTextSticker textSticker = new FragmentTextSticker();
        textSticker.mOnTextActionSelListener = mListener;
        // The fragment manager keeps the target, so a recreated sticker finds its listener.
        textSticker.setTargetFragment((Fragment) mListener, 0);
        return textSticker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is null after a recreation; the target fragment must implement
        // OnTextActionSelListener or the cast throws.
        if (mOnTextActionSelListener == null) {
            mOnTextActionSelListener = (OnTextActionSelListener) getTargetFragment();
        }
    }


    @Override
    public View onCreateView(LayoutInflater mInflator, ViewGroup container,
                             Bundle savedInstancesState) {
        View mView = mInflator.inflate(R.layout.fragment_text_view, container, false);
        mContext = getContext();

        mTextSticker = mView.findViewById(R.id.DrawImageViewing);
        mTextSticker.setTrashTextListener(this);
        mTextSticker.setListeners(this);

        // Default text shown until the dialog returns input.
        String texted = mContext.getString(R.string.texted);
        stickerMapper(texted);

        // The dialog opens each time the view is created, through the activity's fragment manager,
        // with an empty starting text.
        EditPostFromDataBase();

        return mView;
    }

    private void EditPostFromDataBase() {
        String myUrl = "";
        EditTextDialog.newInstance(myUrl, this, this, getColorFromBuundle())
                .show(getActivity().getFragmentManager(), mContext.getString(R.string.edit_text_dialog));
    }



    /**
     * Used for both the default text and the dialog input, so each new text starts from a reset
     * view.
     */
    private void stickerMapper(String strover) {
        mTextSticker.resetView();
        mTextSticker.setText(strover);
    }


    @Override
    public void onTrashText() {
        // Sends the cloning state as the second flag, whereas canceled always sends false.
        mOnTextActionSelListener.onTextActionSelDialog(true,mIsCurrentlyStickey);
    }


    public interface OnTextActionSelListener {
        void onTextActionSelDialog(boolean moved, boolean builder);
    }


    @Override
    public void onshotTexrWidgets() {
        // Shot events are ignored unless isCloning(true) was set.
        if(mIsCurrentlyStickey) {
            mOnTextActionSelListener.onTextActionSelDialog(false,false);
        }
    }

}
