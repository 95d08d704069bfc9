package com.yahoo.mashebem.yoyoemojination.Utils.toons;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that reports back presses seen before the keyboard handles them.
 */
public class EditTextBackEvent extends AppCompatEditText {

    private EditTextImeBackListener mOnImeBack;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {

        // Only ACTION_UP triggers the listener, so one press notifies once rather than on both
        // down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {

            if (mOnImeBack != null) {
                mOnImeBack.onImeBack();
            }

        }
        // The result comes from normal dispatch, so the listener never consumes the key.
        return super.dispatchKeyEvent(event);
    }

    // sets the listener which is called when the back button is pressed within the edit text field.
    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }

    // callback for the back button being released while the keyboard is shown.
    public interface EditTextImeBackListener {
        void onImeBack();
    }
}
