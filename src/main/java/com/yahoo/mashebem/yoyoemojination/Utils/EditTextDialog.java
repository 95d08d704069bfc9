/*
 * Shows a dialog with one text field, pre-filled with the given text, and reports the outcome
 * through two listener interfaces. OK passes non-empty input and the stored colour to the input
 * listener and then dismisses. The cancel icon, or cancelling the dialog, calls the cancel
 * listener. The listeners come from newInstance or, if still null on attach, from the host's
 * fragment tagged with R.string.text. The colour survives recreation through the saved state, and
 * the typed text is also written to shared preferences each time state is saved.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.yahoo.mashebem.yoyoemojination.R;

public class EditTextDialog extends DialogFragment {

    // variables
    private EditText mInput;
    public OnInputListener mOnInputListener;
    public OnCancelListener mOnCancelListener;
    private String text;
    private int color;

    /**
     * Listeners, text and colour live only in fields. A fragment the system recreates without this
     * factory finds its listeners in onAttach and gets its colour back from the saved state.
     */
    public static EditTextDialog newInstance(String text, OnInputListener mOnInputListener,
                                             OnCancelListener mOnCancelListener, int color) {
        EditTextDialog fragment = new EditTextDialog();
        fragment.mOnInputListener = mOnInputListener;
        fragment.mOnCancelListener = mOnCancelListener;
        fragment.text = text;
        fragment.color = color;
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a FragmentActivity for this cast to work, and a fragment found under
        // the tag must implement both interfaces or the casts throw ClassCastException.
        if (mOnInputListener == null) {
            // The host's fragment manager restores the text sticker this dialog writes to.
            Object sticker = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(context.getString(R.string.text));
            mOnInputListener = (OnInputListener) sticker;
            mOnCancelListener = (OnCancelListener) sticker;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_text, container, false);

        final ImageView action_cancel = (ImageView) view.findViewById(R.id.action_cancel);
        final ImageView action_ok = (ImageView) view.findViewById(R.id.action_ok);
        mInput = (EditText) view.findViewById(R.id.input);
        mInput.setText(text);
        // On the first show the bundle is null and the factory colour stays. After recreation the
        // saved colour replaces the field's default of 0.
        if (savedInstanceState != null) {
            color = savedInstanceState.getInt(getString(R.string.colored1));
        }

        final Context mContext = getActivity();

        // ok
        action_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // input
                String input = mInput.getText().toString();
                // isEmpty rejects only a zero-length string, so input made of a single space still
                // reaches the listener.
                if (TextUtils.isEmpty(input)) {
                    mInput.setError(mContext.getString(R.string.about_post));
                    mInput.requestFocus();
                } else {
                    mOnInputListener.sendInput(input, color);
                    getDialog().dismiss();
                }
            }
        });

        // cancel
        action_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() does not go through onCancel, so for this button the cancel listener
                // runs once, here.
                mOnCancelListener.canceled();
                getDialog().dismiss();
            }
        });

        // request focus
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so that showSoftInput targets the field that is about to take
        // typing.
        mInput.requestFocus();
        imm.showSoftInput(mInput, 0);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreateView reads back.
        outState.putInt(getString(R.string.colored1), color);
        // mInput is set in onCreateView, which must have run before state is saved. The text goes
        // to a private preferences file under keys taken from string resources, not into the
        // bundle.
        String input = mInput.getText().toString();
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.recycle_edit_input), Context.MODE_PRIVATE);
        SharedPreferences.Editor putBack = pref.edit();
        putBack.putString(getString(R.string.input), input);
        putBack.apply();
        putBack.commit();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or an outside touch lands here. A null listener throws, and the exception is
        // swallowed so the dialog still closes.
        try {
            mOnCancelListener.canceled();
        } catch (NullPointerException r) {
            // do nothing
        }
    }

    public interface OnInputListener {
        void sendInput(String input, int color);
    }

    public interface OnCancelListener {
        void canceled();
    }
}
