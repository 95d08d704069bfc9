package com.yahoo.mashebem.yoyoemojination.font;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * A dialog that lists the font files of the device's font folder by name. The chosen file's path is
 * kept for getSelectedFont (the caller loads it with Typeface.createFromFile) and the listener is
 * told.
 */
public class FontPickerDialog extends DialogFragment {

    private FontPickerDialogListener mListener;
    private String mSelectedFont;

    public interface FontPickerDialogListener {
        void onFontSelected(FontPickerDialog dialog);
    }

    public static FontPickerDialog newInstance(FontPickerDialogListener listener) {
        FontPickerDialog dialog = new FontPickerDialog();
        dialog.mListener = listener;
        // Kept by the fragment manager, so a recreated dialog still reaches the editor.
        dialog.setTargetFragment((Fragment) listener, 0);
        return dialog;
    }

    /**
     * The path of the chosen font file, or null before a choice.
     */
    public String getSelectedFont() {
        return mSelectedFont;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The device's font folder: /system/fonts, under the root that ANDROID_ROOT names.
        File[] found = new File(Environment.getRootDirectory(), "fonts").listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String lower = name.toLowerCase();
                return lower.endsWith(".ttf") || lower.endsWith(".otf");
            }
        });
        final File[] fonts = found == null ? new File[0] : found;
        Arrays.sort(fonts);
        String[] names = new String[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            String name = fonts[i].getName();
            names[i] = name.substring(0, name.lastIndexOf('.'));
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mSelectedFont = fonts[which].getAbsolutePath();
                        FontPickerDialogListener listener = mListener != null ? mListener
                                : (FontPickerDialogListener) getTargetFragment();
                        listener.onFontSelected(FontPickerDialog.this);
                    }
                })
                .create();
    }
}
