/*
 * Runs a photo editor screen. It loads a base image, stacks child fragments over it in one
 * container (an image touch view, a draw view, sticker and text sticker views, a color picker) and
 * keeps an undo/redo history of whole bitmaps. Each committed edit passes through saveBitmap,
 * which appends a BitString to mREPenList, moves the index clear to it and writes the bytes to
 * SQLite on a background task. Strokes of an open drawing session collect in mRedrawList, indexed
 * by clearBit, until applySticker moves them into the history. Boolean mode flags decide what the
 * toolbar, back and share buttons do. onStop writes those flags to preferences, and setViews reads
 * them back together with the stored history once the base image has loaded.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.Models.BitString;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.BitmapSqliteHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.OkayDialog;
import com.yahoo.mashebem.yoyoemojination.font.FontPickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Each child fragment and dialog created here receives this object in its newInstance call, so
 * their events come back through the listener methods implemented below. The host activity is
 * reached separately, through mIEditor.
 */
public class FragmentedEditor extends Fragment implements FragmentColorPicker.OnColorChangeListener, FragmentDrawView.OnPickerSelListener,
        FragmentViewsImageTouch.OnTouchListener, FragmentStickerView.OnStickerActionSelListener, FragmentTextSticker.OnTextActionSelListener,
        FontPickerDialog.FontPickerDialogListener, OkayDialog.OnPositiveButtonListener {
    /**
     * Assigned in onCreateView and used by almost every method for strings and preferences, so
     * none of them can run before the view exists.
     */
    private Context mContext;
    /**
     * Holds the most recent base-image load, so loadImage can cancel it before starting another.
     */
    private LoadImageTask mLoadImageTask;
    /**
     * Request code for the gallery pick; onActivityResult acts only on results that carry it.
     */
    private static final int Gallery_Pick = 1;
    /**
     * Used as both the maximum and the starting progress of the transparency seek bar, so a new
     * sticker starts at the top of the 0 to 255 range.
     */
    private static final int TRANS_MAX = 255;
    private ImageView del;
    /**
     * Type tag stored with each history entry and compared with the frame string in applySticker.
     * It is reset to empty whenever a sticker session closes.
     */
    private String specialSticker;
    /**
     * True while clone mode is on. Releasing the seek bar in this mode clones the sticker again,
     * so the clone picks up the new transparency.
     */
    private boolean mIsCurrentlyStickey;
    /**
     * toggleColorPickerVisibility reads this to decide between opening drawing mode and closing
     * it.
     */
    private boolean mIsDrawingEnabled;
    private TextView mEditor;
    private TextView mFrame;
    private TextView mTalkey;
    private TextView mTouch;
    private TextView mBackground;
    private TextView hint;
    private TextView addSticker;
    private TextView mFont;
    private TextView mPic;
    private Bitmap mainBitmap;
    private ImageView redo;
    private ImageView undone;
    private SeekBar seekBar;
    private TextView trans;
    private TextView mText;
    private TextView mBulb;
    private View view;
    private ImageView share;
    private ImageView mLeft;
    private ImageView mRight;
    /**
     * Undo history of whole images. Entry 0 is the base image, and clear is the index of the entry
     * on screen. Undo never goes below 0, and saveBitmap drops every entry after clear before it
     * appends.
     */
    private ArrayList<BitString> mREPenList;
    /**
     * Strokes of the open drawing session, in order. clearBit counts how many are applied: 0 means
     * none, and otherwise entry clearBit - 1 is shown.
     */
    private ArrayList<Bitmap> mRedrawList;
    private IEditor mIEditor;
    private int clear;
    private int clearBit;
    /**
     * The mode flags are boxed Booleans, so the constructor gives every one a value before any
     * condition unboxes it. Checker marks a drawing session, textChecker a text session,
     * setPlayTalkey a sticker session, and CheckTouch an unsaved change in the touch view.
     * CheckerOnce and CheckerTalkey are passed to the child views as they are created, and
     * setState recomputes them from the history.
     */
    private Boolean setPlayTalkey, CheckerOnline, setEdit, CheckerSelector, CheckerSelectorTalkey, CheckerWalkey, likeChecker, textChecker, txtBg, rotator, Checker, CheckerOnce, CheckerTalkey, CheckTouch, setSquared, setChallenge;

    /**
     * Starts with an empty history at index 0 and every mode off. The history gets its first entry
     * only in setViews, after the base image has loaded.
     */
    public FragmentedEditor() {
        mIsCurrentlyStickey = false;
        mIsDrawingEnabled = false;
        specialSticker = "";
        clear = 0;
        clearBit = 0;
        mREPenList = new ArrayList<>();
        mRedrawList = new ArrayList<>();
        setPlayTalkey = false;
        CheckerOnline = false;
        setEdit = false;
        CheckerSelector = false;
        CheckerSelectorTalkey = false;
        CheckerWalkey = false;
        likeChecker = false;
        textChecker = false;
        txtBg = false;
        rotator = false;
        Checker = false;
        CheckerOnce = false;
        CheckerTalkey = false;
        CheckTouch = false;
        setSquared = false;
        setChallenge = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragmented_layout, container, false);
        mContext = getContext();
        // Hides the status bar for the whole activity window, not only for this fragment.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        share = view.findViewById(R.id.share_image);

        del = view.findViewById(R.id.delete_post);
        del.setImageResource(R.drawable.ic_backarrow);
        mLeft = view.findViewById(R.id.left_icon);
        mRight = view.findViewById(R.id.right_icon);
        undone = view.findViewById(R.id.undo_icon);
        redo = view.findViewById(R.id.reundo_icon);
        ImageView save = view.findViewById(R.id.save_image);
        mEditor = view.findViewById(R.id.init_draw_icon);
        mFrame = view.findViewById(R.id.init_frame_icon);
        mTouch = view.findViewById(R.id.init_swipe_icon);
        hint = view.findViewById(R.id.tipped);
        mBackground = view.findViewById(R.id.background_icon);
        mFont = view.findViewById(R.id.init_font_icon);
        addSticker = view.findViewById(R.id.init_sticker_icon);
        mBulb = view.findViewById(R.id.init_bulb_icon);
        mPic = view.findViewById(R.id.init_pic_icon);
        mText = view.findViewById(R.id.init_text_icon);
        mTalkey = view.findViewById(R.id.ivPostTalkey);

        // While drawing is already open, the animated path of toggleColorPickerVisibility only
        // animates the picker. Drawing is closed through backToTheFuture or committed through the
        // share button.
        mEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleColorPickerVisibility(true);
            }
        });
        undone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoAction();
            }
        });
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reundoAction();
            }
        });
        mFont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontChoiceBox();
            }
        });
        // getCurrentMap first appends any unsaved change from the touch view to the history, so
        // the exported file matches what the user sees.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap newBit = getCurrentMap();
                savePostFromDataBase(newBit);
            }
        });
        // If the history holds only the base image, back closes the open tool or the editor
        // directly. Otherwise a confirmation appears, and a positive answer resets everything in
        // sendPositiveClicked.
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mREPenList.size() == 1) {
                    backToTheFuture();
                } else {
                    okayDialog(mContext.getString(R.string.sure_of_changes), mContext.getString(R.string.discard));
                }
            }
        });
        // The left and right buttons each add one rotated copy of the current image to the
        // history, turned by -90 or 90 degrees.
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateBit(-90);
            }
        });
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rotateBit(90);
            }
        });
        // Loads the challenge picture stored in preferences and opens it as a sticker.
        mBulb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                challengeSticker();
            }
        });

        // The share button does two jobs. While a sticker, challenge, text or drawing session is
        // open, it commits that session through applySticker and restores its arrow icon, which
        // depends on the text preference. Otherwise it hands the finished image on.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setPlayTalkey || setChallenge || textChecker || Checker) {
                    applySticker();
                    SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    Boolean boo = preferences.getBoolean(mContext.getString(R.string.text), false);
                    if (boo) {
                        share.setImageResource(R.drawable.ic_arrow);
                    } else
                        share.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
                } else
                    onShareDialog();
            }
        });
        addSticker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sticker picker opens only when no sticker or text session is open. In the
                // call, false selects the sticker picker (talkeyTime passes true) and
                // specialSticker tells it which kind.
                if (!setPlayTalkey && !textChecker)
                    mIEditor.inflateSelEditorFragment(false, specialSticker);
            }
        });
        mPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noCropIntent();
            }
        });
        mTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                talkeyTime();
            }
        });
        // Toggles txtBg, which makes onColorChangeDialog send picked colors to the draw view with
        // false as its second argument, instead of to the text sticker. The two branches also swap
        // the icons and labels of the background and text buttons.
        mBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!txtBg) {
                    txtBg = true;
                    mBackground.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gradient_orange_24dp, 0, 0);
                    mBackground.setText(mContext.getString(R.string.colorize));
                    animView();
                    new CustomSpannableString(mBackground, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
                    mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_white_24dp, 0, 0);
                    mText.setText(mContext.getString(R.string.colorize));
                    mText.setTextColor(Color.WHITE);

                } else {
                    txtBg = false;
                    mBackground.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gradient_black_24dp, 0, 0);
                    mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_black_24dp, 0, 0);
                    mText.setText(mContext.getString(R.string.colorize));
                    mBackground.setTextColor(Color.WHITE);
                    mBackground.setText(mContext.getString(R.string.background));
                    new CustomSpannableString(mText, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
                }
            }
        });
        // Turning clone mode on shows the transparency controls and clones the active sticker into
        // the draw view. Turning it off hides the sticker in whichever sticker fragment is active,
        // hides the controls and tells the draw view to stop cloning.
        mTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsCurrentlyStickey) {
                    mIsCurrentlyStickey = true;
                    mIsDrawingEnabled = false;
                    mTouch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_stamp, 0, 0);
                    mTouch.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    cloneIt();
                    seekBar.setVisibility(View.VISIBLE);
                    trans.setVisibility(View.VISIBLE);
                } else {
                    mIsCurrentlyStickey = false;
                    mIsDrawingEnabled = false;
                    mTouch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_clone, 0, 0);
                    mTouch.setTextColor(Color.WHITE);
                    // textChecker picks which fragment holds the active sticker: the text sticker
                    // in text mode, otherwise the image sticker view.
                    if (textChecker) {
                        FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
                        if (fragmentTextSticker != null) {
                            if (fragmentTextSticker.stickerVisibility() == View.VISIBLE && fragmentTextSticker.stickerMap() != null) {
                                fragmentTextSticker.stickerVisible(View.GONE);
                                fragmentTextSticker.isCloning(false);
                            }
                        }
                    } else {
                        FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
                        if (stickerView != null) {
                            if (stickerView.stickerVisibility() == View.VISIBLE && stickerView.stickerMap() != null) {
                                stickerView.stickerVisible(View.GONE);
                                stickerView.isCloning(false);
                            }
                        }
                    }
                    seekBar.setVisibility(View.GONE);
                    trans.setVisibility(View.GONE);
                    FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                    if (drawable != null) {
                        drawable.offCloneSticker();
                    }
                }
            }
        });
        // If no sticker view exists, this asks the host for the frame picker. If one exists, the
        // button toggles between the sticker and the draw view's frame, and CheckerOnce is true
        // while the frame is shown.
        mFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
                if (stickerView != null) {
                    FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                    if (stickerView.stickerVisibility() == View.VISIBLE) {
                        stickerView.stickerVisible(View.GONE);
                        CheckerOnce = true;
                        mFrame.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fullscreen_exit_white_24dp, 0, 0);
                        mFrame.setText(mContext.getString(R.string.scale_in));
                        mFrame.setTextColor(Color.WHITE);
                        if (drawable != null) {
                            drawable.showFrame();
                        }
                    } else {
                        CheckerOnce = false;
                        mFrame.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fullscreen_white_24dp, 0, 0);
                        mFrame.setText(mContext.getString(R.string.scale_out));
                        mFrame.setTextColor(Color.WHITE);
                        stickerView.stickerVisible(View.VISIBLE);
                        if (drawable != null) {
                            drawable.hideFrame();
                        }
                    }
                } else {
                    mIEditor.inflateSelEditorFragment(false, mContext.getString(R.string.frame));
                }
            }
        });
        // With no text session open, this opens one in white. Inside a text session it switches
        // the background button back off, so picked colors go to the text again.
        mText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!textChecker) {
                    sexted(Color.WHITE);
                } else {
                    txtBg = false;
                    mBackground.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gradient_black_24dp, 0, 0);
                    mBackground.setTextColor(Color.WHITE);
                    mBackground.setText(mContext.getString(R.string.background));
                    mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_black_24dp, 0, 0);
                    mText.setText(mContext.getString(R.string.colorize));
                    animView();
                    new CustomSpannableString(mText, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
                }
            }
        });
        // Sets up the toolbar and hint before the image arrives. setImage only starts the load,
        // and setViews builds the history once the bitmap is ready.
        toggleEditorVisibility(true);
        setDefaultHint(0);
        setImage();
        return view;
    }

    /**
     * Captures the current image, which may first save a pending touch change, and rotates it by x
     * degrees at the same width and height. The result is saved as a new entry with the current
     * tag. For example, history [A, B] with clear 1 becomes [A, B, B'] with clear 2, and entry 2
     * is shown.
     */
    private void rotateBit(int x) {
        Bitmap newBit = getCurrentMap();
        Bitmap rotateBitmap = BitmapUtils.resizeBitmap(newBit, newBit.getWidth(), newBit.getHeight(), x);
        saveBitmap(rotateBitmap, false, specialSticker);
        Bitmap a = mREPenList.get(clear).getBitmap();
        setMainImageView(a);
        undone.setVisibility(View.VISIBLE);
    }

    /**
     * Redo works at two levels. In a drawing session it steps clearBit forward through
     * mRedrawList. Otherwise it steps clear forward through the history, and setState rebuilds the
     * flags for the new position.
     */
    private void reundoAction() {
        if (Checker) {
            // For example, with three strokes and clearBit 1, clearBit becomes 2 and stroke index
            // 1 is shown. When clearBit reaches 3 there is nothing left to redo, so redo is
            // hidden.
            if (clearBit < mRedrawList.size()) {
                clearBit++;
                FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                if (drawable != null) {
                    drawable.setImage(mRedrawList.get(clearBit - 1));
                }
                if (clearBit == mRedrawList.size())
                    redo.setVisibility(View.INVISIBLE);
            }

        } else {
            // Needs a later entry to move to. With size 3 and clear 1, clear becomes 2, which is
            // the last index, so redo is hidden.
            if (clear >= 0 && clear < mREPenList.size() - 1) {
                clear++;
                setState();
                if (clear == mREPenList.size() - 1)
                    redo.setVisibility(View.INVISIBLE);
            }
        }
        undone.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the frame, talkey and challenge state from the types of history entries 0 through
     * clear, so stepping back past a frame or talkey entry turns its flag off. With types ["",
     * frame, talkey] and clear 1, CheckerOnce becomes true and CheckerTalkey false. The flags are
     * set before setMainImageView because the new touch view receives them.
     */
    private void setState() {
        // Both flags are cleared first, so only the entries up to clear can turn them on again.
        CheckerOnce = CheckerTalkey = false;
        boolean setChallenger = false;
        for (int i = 0; i < clear + 1; i++) {
            String someStr = mREPenList.get(i).getType();
            if (someStr.equals(mContext.getString(R.string.challenger)))
                setChallenger = true;
            if (someStr.equals(mContext.getString(R.string.talkey_type)))
                CheckerTalkey = true;
            if (someStr.equals(mContext.getString(R.string.frame)))
                CheckerOnce = true;
        }
        Bitmap a = mREPenList.get(clear).getBitmap();
        setMainImageView(a);
        setChallenger(setChallenger);
    }

    /**
     * Undo in a drawing session steps clearBit back. At 0 it shows the history entry at clear,
     * which is the image from before the strokes, and hides undo. Otherwise it shows stroke
     * clearBit - 1. Outside drawing, clear steps back and setState rebuilds the flags.
     */
    private void undoAction() {
        if (Checker) {
            if (clearBit >= 0) {
                clearBit--;
                FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                Bitmap bit;
                if (clearBit == 0) {
                    bit = mREPenList.get(clear).getBitmap();
                    undone.setVisibility(View.INVISIBLE);
                } else
                    bit = mRedrawList.get(clearBit - 1);
                if (drawable != null) {
                    drawable.setImage(bit);
                }
            }
        } else {
            // Requiring clear of at least 1 keeps entry 0, the base image, as the lowest undo
            // state.
            if (clear >= 1) {
                clear--;
                setState();
                if (clear == 0)
                    undone.setVisibility(View.INVISIBLE);
            }
        }
        redo.setVisibility(View.VISIBLE);
    }

    /**
     * When the visible history contains a challenger entry, this copies the challenge fields from
     * the challenger preference file into next_gifey under the same keys. Otherwise it blanks
     * those fields, and also resets add_challenge and semi_pro.
     */
    private void setChallenger(boolean setChallenger) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (setChallenger) {
            SharedPreferences mPref = mContext.getSharedPreferences(mContext.getString(R.string.challenger), Context.MODE_PRIVATE);
            String challenge = mPref.getString(mContext.getString(R.string.pic_path), "");
            editor.putString(mContext.getString(R.string.pic_path), challenge);
            editor.putString(mContext.getString(R.string.field_user_id), mPref.getString(mContext.getString(R.string.field_user_id), ""));
            editor.putBoolean(mContext.getString(R.string.from), true);
            editor.putString(getString(R.string.field_user_id), mPref.getString(mContext.getString(R.string.field_user_id), ""));
            editor.putString(getString(R.string.about_challenge), mPref.getString(mContext.getString(R.string.about_challenge), ""));
            editor.putBoolean(getString(R.string.official_logo), mPref.getBoolean(mContext.getString(R.string.official_logo), false));
            editor.putString(getString(R.string.tag_id), mPref.getString(mContext.getString(R.string.tag_id), ""));
            editor.putString(mContext.getString(R.string.challenge), mPref.getString(mContext.getString(R.string.challenge), ""));
        } else {
            editor.putString(mContext.getString(R.string.pic_path), "");
            editor.putString(mContext.getString(R.string.challenge), "");
            editor.putString(mContext.getString(R.string.field_user_id), "");
            editor.putString(mContext.getString(R.string.about_challenge), "");
            editor.putBoolean(mContext.getString(R.string.official_logo), false);
            editor.putBoolean(mContext.getString(R.string.add_challenge), false);
            editor.putBoolean(mContext.getString(R.string.semi_pro), false);
            editor.putString(mContext.getString(R.string.tag_id), "");
            editor.apply();
            editor.commit();
        }
        editor.apply();
        editor.commit();
    }

    /**
     * Back closes the first open mode in this order: drawing (closing path of the picker), text,
     * then sticker or challenge. With no mode open, an edited history asks to confirm losing the
     * image, and an unedited one has the host remove the editor.
     */
    public void backToTheFuture() {
        if (Checker)
            toggleColorPickerVisibility(false);
        else if (textChecker)
            exted();
        else if (setPlayTalkey || setChallenge)
            backSticker();
        else if (mREPenList.size() > 1)
            okayDialog(mContext.getString(R.string.lost_image), mContext.getString(R.string.okay));
        else
            mIEditor.removeEditorFragment();
    }

    /**
     * sendPositiveClicked tells the two dialogs apart by comparing the returned tag with
     * sure_of_changes. Any other tag, such as lost_image, removes the editor.
     */
    private void okayDialog(String tag, String input) {
        OkayDialog gmailDialog = OkayDialog.newInstance(tag, input, "", this, null);
        gmailDialog.show(getActivity().getFragmentManager(), mContext.getString(R.string.okay_log));
    }

    private void savePostFromDataBase(Bitmap bitmap) {
        //BUILD THE FILENAME FROM THE CURRENT TIMESTAMP SO THAT EACH SAVED FILE GETS ITS OWN NAME
        String imageSaved = mContext.getString(R.string.yoyo_emoji_) + getTimestamp() + mContext.getString(R.string.png);
        //SAVE THE BITMAP USING THE SAVEBITMAP METHOD OF BITMAPUTILS,
        // THEN SHOW A TOAST DEPENDING ON WHETHER THE BITMAP WAS SAVED
        if (BitmapUtils.saveBitmap(bitmap, imageSaved, mContext, mContext.getString(R.string.yoyo_file))) {
            Toast.makeText(mContext, mContext.getString(R.string.saved), Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    /**
     * The pattern comes from a string resource and is formatted in the default locale at the
     * current time.
     */
    private String getTimestamp() {
        SimpleDateFormat df = new SimpleDateFormat(mContext.getString(R.string.date_format));
        Date today = new Date();
        return (df.format(today));
    }

    /**
     * The chosen font comes back through onFontSelected, which passes it to the visible text
     * sticker.
     */
    private void showFontChoiceBox() {
        FontPickerDialog fragment = FontPickerDialog.newInstance(this);
        fragment.show(getActivity().getSupportFragmentManager(), mContext.getString(R.string.font_picker_dialog));
    }

    /**
     * Leaves text mode. It restores the text and background buttons, removes the picker, text
     * sticker and draw view, and shows the history entry at clear again. The try guards seekBar
     * and trans, which stay null until initSeeker has run once. The toolbar is restored from
     * setEdit before setEdit is cleared.
     */
    private void exted() {
        mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_white_24dp, 0, 0);
        mText.setText(mContext.getString(R.string.text));
        mText.setTextColor(Color.WHITE);
        try {
            seekBar.setVisibility(View.GONE);
            trans.setVisibility(View.GONE);
        } catch (NullPointerException ignored) {
        }
        mBackground.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gradient_black_24dp, 0, 0);
        mBackground.setTextColor(Color.WHITE);
        mBackground.setText(mContext.getString(R.string.background));
        mBackground.setVisibility(View.GONE);
        deflateColorPicker();
        deflateTextStickerView();
        deflateDrawView();
        setMainImageView(mREPenList.get(clear).getBitmap());
        mTouch.setVisibility(View.GONE);
        toggleEditorVisibility(setEdit);
        setEdit = false;
        setDefaultHint(0);
        rotator = false;
        textChecker = false;
    }

    /**
     * Enters text mode. A pending touch change is captured first, so the draw view starts from the
     * latest image. mFont is hidden just before toggleTextPickerVisibility, so that call always
     * takes its opening branch.
     */
    private void sexted(int colors) {
        if (CheckTouch)
            snapTake();
        setDefaultHint(4);
        Bitmap newBit = getCurrentMap();
        inflateDrawView(newBit, false);
        inflateTextStickerView(colors);
        inflateColorPicker();
        textChecker = true;
        mFont.setVisibility(View.GONE);
        rotator = true;
        toggleTextPickerVisibility();
        initSeeker();
        mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_black_24dp, 0, 0);
        mText.setText(mContext.getString(R.string.colorize));
        new CustomSpannableString(mText, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
    }

    /**
     * Acts as a toggle on the font button's visibility. If it is shown, the text tools are hidden.
     * If it is gone, the text toolbar opens and setEdit becomes true, which later tells exted to
     * show the main toolbar again.
     */
    private void toggleTextPickerVisibility() {
        if (mFont.getVisibility() == View.VISIBLE) {
            mFont.setVisibility(View.GONE);
            mBackground.setVisibility(View.GONE);
            setEdit = false;
        } else if (mFont.getVisibility() == View.GONE) {
            txtBg = false;
            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
            Boolean boo = preferences.getBoolean(mContext.getString(R.string.text), false);
            // The background button appears only when the text flag is set in next_gifey.
            if (boo) {
                mBackground.setVisibility(View.VISIBLE);
                mBackground.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_gradient_black_24dp, 0, 0);
                mBackground.setTextColor(Color.WHITE);
            }
            mText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_black_24dp, 0, 0);
            mText.setText(mContext.getString(R.string.colorize));
            new CustomSpannableString(mText, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
            undone.setVisibility(View.INVISIBLE);
            addSticker.setVisibility(View.GONE);
            mEditor.setVisibility(View.GONE);
            mTouch.setVisibility(View.VISIBLE);
            redo.setVisibility(View.INVISIBLE);
            mTalkey.setVisibility(View.GONE);
            mPic.setVisibility(View.GONE);
            mFrame.setVisibility(View.GONE);
            mText.setVisibility(View.VISIBLE);
            mFont.setVisibility(View.VISIBLE);
            setEdit = true;
        }
    }

    /**
     * Asks the system for any content matching the MIME type in the star_image resource. The
     * result comes back in onActivityResult under Gallery_Pick.
     */
    private void noCropIntent() {
        Intent photoPickerIntent = new Intent();
        photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType(mContext.getString(R.string.star_image));
        startActivityForResult(photoPickerIntent, Gallery_Pick);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Gallery_Pick) && (resultCode == Activity.RESULT_OK) && (data != null)) {
            Uri setImage = data.getData();
            Glide.with(mContext).asBitmap().load(setImage).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    // Returning false from these callbacks lets Glide carry on with its normal
                    // handling of the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    onToolSelDialog(1, resource, "", false);
                    return false;
                }
            })).submit();
        } else backSticker();
    }

    /**
     * Shows the active sticker, marks it as cloning and hands its bitmap to the draw view as a new
     * clone. If no sticker fragment is found, neoBit stays null and null is passed on.
     */
    private void cloneIt() {
        Bitmap neoBit = null;
        if (textChecker) {
            FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
            if (fragmentTextSticker != null) {
                fragmentTextSticker.stickerVisible(View.VISIBLE);
                fragmentTextSticker.isCloning(true);
                neoBit = fragmentTextSticker.stickerMap();
            }
        } else {
            FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
            if (stickerView != null) {
                stickerView.stickerVisible(View.VISIBLE);
                stickerView.isCloning(true);
                neoBit = stickerView.stickerMap();
            }
        }
        FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
        if (drawable != null) {
            drawable.addNewCloneSticker(neoBit);
        }
    }

    /**
     * Hides the main toolbar and highlights the sticker button. It marks a sticker session and not
     * a text session.
     */
    private void setupFrontStickerViews() {
        setDefaultHint(3);
        toggleEditorVisibility(false);
        addSticker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sticker_orange, 0, 0);
        addSticker.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
        addSticker.setVisibility(View.VISIBLE);
        setPlayTalkey = true;
        textChecker = false;
    }

    /**
     * Writes the touch view's current image, with the frame and talkey flags, into the history and
     * clears CheckTouch. If no touch view is present, nothing happens and CheckTouch stays set.
     */
    private void snapTake() {
        FragmentViewsImageTouch fragmentViewsImageTouch = (FragmentViewsImageTouch) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.check_touch));
        if (fragmentViewsImageTouch != null) {
            Bitmap newBit = fragmentViewsImageTouch.getImageMap(CheckerOnce, CheckerTalkey);
            saveBitmap(newBit, false, specialSticker);
            CheckTouch = false;
        }
    }

    /**
     * Asks the host for the sticker picker with true, the talkey variant. Its choice comes back
     * through addTalkey.
     */
    private void talkeyTime() {
        mIEditor.inflateSelEditorFragment(true, specialSticker);
    }

    /**
     * Saves a copy of the current image tagged as talkey, so setState can later find it.
     * CheckerTalkey is set before setMainImageView, so the new touch view receives it.
     */
    public void addTalkey() {
        specialSticker = "";
        CheckerTalkey = true;
        Bitmap a = mREPenList.get(clear).getBitmap();
        String setType = mContext.getString(R.string.talkey_type);
        saveBitmap(a, false, setType);
        setMainImageView(mREPenList.get(clear).getBitmap());
        undone.setVisibility(View.VISIBLE);
        del.setImageResource(R.drawable.ic_delete);
    }

    /**
     * Commits the open session. An applied frame is saved again with the frame tag, before
     * specialSticker is cleared, so the entry keeps that type. In text or sticker mode, the draw
     * view gets the visible sticker's bitmap, or is asked to map its image if no sticker is shown.
     * Otherwise the drawing strokes are moved into the history.
     */
    private void applySticker() {
        setDefaultHint(0);
        if (specialSticker.equals(mContext.getString(R.string.frame)) && CheckerOnce) {
            Bitmap a = mREPenList.get(clear).getBitmap();
            saveBitmap(a, false, specialSticker);
            setMainImageView(mREPenList.get(clear).getBitmap());
            specialSticker = "";
            backSticker();
        } else if (textChecker) {
            mTouch.setVisibility(View.GONE);
            FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
            if (fragmentTextSticker != null) {
                FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                if (drawable != null) {
                    if (fragmentTextSticker.stickerVisibility() == View.VISIBLE && fragmentTextSticker.stickerMap() != null) {
                        drawable.addNewSticker(fragmentTextSticker.stickerMap());
                    } else
                        drawable.mapIt(true, true);
                }
            }
        } else if (setPlayTalkey || setChallenge) {
            // textChecker is cleared so the seek bar and clone button act on the sticker view from
            // here on.
            mTouch.setVisibility(View.GONE);
            textChecker = false;
            FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
            if (stickerView != null) {
                FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
                if (drawable != null) {
                    if (stickerView.stickerVisibility() == View.VISIBLE && stickerView.stickerMap() != null) {
                        drawable.addNewSticker(stickerView.stickerMap());
                    } else
                        drawable.mapIt(true, true);
                }
            }
        } else {
            deflateColorPicker();
            deflateDrawView();
            // The drawing is committed: the image of the last applied stroke (clearBit) is shown,
            // and each applied stroke is then saved as its own undo state in order. Indexes past
            // the end of the stroke list are skipped by the catch.
            if (clearBit > 0) {
                Bitmap bit = mRedrawList.get(clearBit - 1);
                setMainImageView(bit);
                for (int i = 0; i < clearBit; i++) {
                    try {
                        Bitmap bitmap = mRedrawList.get(i);
                        saveBitmap(bitmap, false, specialSticker);
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                }
            } else
                setMainImageView(mREPenList.get(clear).getBitmap());
            mEditor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_paint, 0, 0);
            mEditor.setText(mContext.getString(R.string.draw));
            mEditor.setTextColor(Color.WHITE);
            Checker = false;
            mIsDrawingEnabled = false;
        }
        // Every branch ends with the main toolbar shown, undo visible and the back button switched
        // to the delete icon.
        toggleEditorVisibility(true);
        undone.setVisibility(View.VISIBLE);
        del.setImageResource(R.drawable.ic_delete);
    }

    /**
     * true shows the main toolbar and sets undo and redo from the history position: undo when
     * clear is above 0, redo when entries follow it. With size 3 and clear 1 both are shown.
     * setEdit is false after showing and true after hiding. exted and toggleColorPickerVisibility
     * pass it back in to restore the earlier state.
     */
    private void toggleEditorVisibility(Boolean boo) {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        if (boo) {
            if (preferences.getBoolean(mContext.getString(R.string.from), false))
                mBulb.setVisibility(View.VISIBLE);
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);
            mEditor.setVisibility(View.VISIBLE);
            mText.setVisibility(View.VISIBLE);
            addSticker.setVisibility(View.VISIBLE);
            mTalkey.setVisibility(View.VISIBLE);
            mPic.setVisibility(View.VISIBLE);
            mFrame.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_frame, 0, 0);
            mFrame.setText(mContext.getString(R.string.frame));
            mFrame.setTextColor(Color.WHITE);
            mFrame.setVisibility(View.VISIBLE);
            mFont.setVisibility(View.GONE);
            share.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
            undone.setVisibility(View.INVISIBLE);
            redo.setVisibility(View.INVISIBLE);
            if (mREPenList.size() > 1 && clear > 0) {
                undone.setVisibility(View.VISIBLE);
                del.setImageResource(R.drawable.ic_delete);
            }
            if (mREPenList.size() - 1 > clear) {
                redo.setVisibility(View.VISIBLE);
            }
            setEdit = false;
        } else {
            undone.setVisibility(View.INVISIBLE);
            redo.setVisibility(View.INVISIBLE);
            if (preferences.getBoolean(mContext.getString(R.string.from), false))
                mBulb.setVisibility(View.GONE);
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);
            mEditor.setVisibility(View.GONE);
            addSticker.setVisibility(View.GONE);
            mTalkey.setVisibility(View.GONE);
            mPic.setVisibility(View.GONE);
            mText.setVisibility(View.GONE);
            mFrame.setVisibility(View.GONE);
            mFont.setVisibility(View.GONE);
            share.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
            setEdit = true;
        }
    }

    /**
     * Runs once the base image is loaded. If onStop has saved a session (set_state), it restores
     * the flags and the stored history rows, moves clear to the last entry and reopens the saved
     * mode. Otherwise it starts a fresh history with the base image as entry 0. Both paths end in
     * checkChallange.
     */
    private void setViews(Bitmap mainBit) {
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE);
        if (mPrefs.getBoolean(mContext.getString(R.string.set_state), false)) {
            clear = mPrefs.getInt(mContext.getString(R.string.clear), 0);
            clearBit = mPrefs.getInt(mContext.getString(R.string.clear_bit), 0);
            specialSticker = mPrefs.getString(mContext.getString(R.string.sticker_position), "");
            setPlayTalkey = mPrefs.getBoolean(mContext.getString(R.string.set_play_talkey), false);
            CheckerOnline = mPrefs.getBoolean(mContext.getString(R.string.checker_online), false);
            setEdit = mPrefs.getBoolean(mContext.getString(R.string.set_edit), false);
            likeChecker = mPrefs.getBoolean(mContext.getString(R.string.like_checker), false);
            textChecker = mPrefs.getBoolean(mContext.getString(R.string.text_checker), false);
            rotator = mPrefs.getBoolean(mContext.getString(R.string.rotator), false);
            Checker = mPrefs.getBoolean(mContext.getString(R.string.checker), false);
            CheckerOnce = mPrefs.getBoolean(mContext.getString(R.string.checker_once), false);
            CheckerTalkey = mPrefs.getBoolean(mContext.getString(R.string.checker_talkey), false);
            CheckTouch = mPrefs.getBoolean(mContext.getString(R.string.check_touch), false);
            setSquared = mPrefs.getBoolean(mContext.getString(R.string.set_squared), false);
            mIsCurrentlyStickey = mPrefs.getBoolean(mContext.getString(R.string.stickers), false);
            CheckerSelector = mPrefs.getBoolean(mContext.getString(R.string.checker_selector), false);
            CheckerSelectorTalkey = mPrefs.getBoolean(mContext.getString(R.string.checker_selector_talkey), false);
            CheckerWalkey = mPrefs.getBoolean(mContext.getString(R.string.checker_walkey), false);
            // The stored rows are appended after any entries already in memory, in the order the
            // helper returns them.
            BitmapSqliteHelper bitmapSqliteHelper = new BitmapSqliteHelper(mContext);
            if (bitmapSqliteHelper.isAvailable(mContext)) {
                ArrayList<BitString> mysort = bitmapSqliteHelper.getBitList(mContext);
                mREPenList.addAll(mysort);
            }
            // If no rows were stored, the base image is saved, so the history has at least one
            // entry and index clear below is valid.
            if (mREPenList.isEmpty())
                saveBitmap(mainBit, false, specialSticker);
            // The restored clear is replaced by the last index, so a restored session always opens
            // on its newest state.
            clear = mREPenList.size() - 1;
            setMainImageView(mREPenList.get(clear).getBitmap());
            // Reopens the saved mode in order: drawing, then a sticker session through the host
            // picker, then text mode when rotator is set outside text.
            if (Checker)
                toggleColorPickerVisibility(false);
            else if (setPlayTalkey)
                mIEditor.inflateSelEditorFragment(false, specialSticker);
            else if (rotator && !textChecker) {
                SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_input), Context.MODE_PRIVATE);
                String input = sharedPreferences.getString(mContext.getString(R.string.input), "");
                sexted(Color.WHITE);
            }
            // A restored talkey session already holds its talkey state in the history, so no
            // further state is saved here.
            if (CheckerTalkey) {
                del.setImageResource(R.drawable.ic_delete);
            }
            if (CheckerSelector)
                talkeyTime();
            // Undo shows only when there is an earlier entry to return to.
            if (mREPenList.size() > 1 && clear > 0) {
                undone.setVisibility(View.VISIBLE);
                del.setVisibility(View.VISIBLE);
            }
            if (mREPenList.size() - 1 > clear)
                redo.setVisibility(View.VISIBLE);
        } else {
            // On a fresh start, the base image is shown and becomes history entry 0.
            setMainImageView(mainBit);
            saveBitmap(mainBit, false, specialSticker);
        }
        checkChallange();
    }

    /**
     * Adds a new touch view fragment to the shared container under the check_touch tag, passing
     * CheckerOnce and CheckerTalkey. Callers set those flags before calling.
     */
    private void setMainImageView(Bitmap neoBit) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.views_frag, FragmentViewsImageTouch.newInstance(this, neoBit, CheckerOnce, CheckerTalkey), mContext.getString(R.string.check_touch));
        transaction.commit();
    }

    /**
     * Removes the touch view, if there is one, so the draw and sticker views can take its place in
     * the container.
     */
    private void deflateTouchView() {
        FragmentViewsImageTouch fragmentViewsImageTouch = (FragmentViewsImageTouch) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.check_touch));
        if (fragmentViewsImageTouch != null) {
            FragmentTransaction transaction2 = getActivity().getSupportFragmentManager().beginTransaction();
            transaction2.remove(fragmentViewsImageTouch);
            transaction2.commit();
        }
    }

    @Override
    public void onColorChangeDialog(int selectedColor) {
        if (txtBg) {
            FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
            if (drawable != null && drawable.isVisible()) {
                drawable.setColor(selectedColor, false);
            }
        } else if (textChecker) {
            FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
            if (fragmentTextSticker != null && fragmentTextSticker.isVisible()) {
                fragmentTextSticker.setColor(selectedColor);
            }
        } else {
            FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
            if (drawable != null && drawable.isVisible()) {
                drawable.setColor(selectedColor, true);
            }
        }

    }

    /**
     * When drawing is on, the animated call only animates the picker. The non-animated call closes
     * drawing and removes the picker and draw view without saving any stroke, because only
     * applySticker moves strokes into the history. When drawing is off, the call opens a new
     * session: it clears the strokes, sets Checker, opens the primary draw view and picker through
     * tool 0, and hides every other tool.
     */
    private void toggleColorPickerVisibility(boolean animated) {
        if (mIsDrawingEnabled) {
            if (animated) {
                animView();
            } else {
                mEditor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_paint, 0, 0);
                mEditor.setText(mContext.getString(R.string.draw));
                mEditor.setTextColor(Color.WHITE);
                SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                if (mPrefs.getBoolean(mContext.getString(R.string.from), false))
                    mBulb.setVisibility(View.VISIBLE);
                setDefaultHint(0);
                deflateColorPicker();
                deflateDrawView();
                toggleEditorVisibility(setEdit);
                textChecker = false;
                Checker = false;
                mIsDrawingEnabled = false;
            }
        } else {
            // A new session starts with no strokes, so undo and redo begin at the image held at
            // clear.
            mRedrawList.clear();
            clearBit = 0;
            textChecker = false;
            Checker = true;
            onToolSelDialog(0, null, "", false);
            undone.setVisibility(View.INVISIBLE);
            addSticker.setVisibility(View.GONE);
            mEditor.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_format_color_text_black_24dp, 0, 0);
            mEditor.setText(mContext.getString(R.string.colorize));
            new CustomSpannableString(mEditor, mContext.getString(R.string.colorize), mContext.getString(R.string.colorize), mContext, null, null, 0, null, mContext.getString(R.string.colorize), mContext.getString(R.string.walkey), null, null, null, null);
            mEditor.setVisibility(View.VISIBLE);
            redo.setVisibility(View.INVISIBLE);
            mTalkey.setVisibility(View.GONE);
            mPic.setVisibility(View.GONE);
            mFrame.setVisibility(View.GONE);
            mText.setVisibility(View.GONE);
            mFont.setVisibility(View.GONE);
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);
            mTouch.setVisibility(View.GONE);
            mBulb.setVisibility(View.GONE);
            share.setImageResource(R.drawable.ic_arrow_forward_black_24dp);
            setEdit = true;
            setDefaultHint(1);
            mIsCurrentlyStickey = false;
            mIsDrawingEnabled = true;
        }
    }

    /**
     * 0, 1 and 3 to 6 each set one fixed hint text, and 2 hides the hint. Any other value leaves
     * the previous text, still visible.
     */
    private void setDefaultHint(int a) {
        hint.setVisibility(View.VISIBLE);
        if (a == 0)
            hint.setText(mContext.getString(R.string.edit_tool));
        else if (a == 1)
            hint.setText(mContext.getString(R.string.draw_on_img));
        else if (a == 2)
            hint.setVisibility(View.GONE);
        else if (a == 3)
            hint.setText(mContext.getString(R.string.select_sticker));
        else if (a == 4)
            hint.setText(mContext.getString(R.string.type_text));
        else if (a == 5)
            hint.setText(mContext.getString(R.string.select_frame));
        else if (a == 6)
            hint.setText(mContext.getString(R.string.drag_box));
    }

    /**
     * Returns the image currently on screen. If the touch view reported a change (CheckTouch),
     * that view is captured and appended to the history as a side effect. Otherwise the entry at
     * clear is returned. It returns null when CheckTouch is set but no touch view is found.
     */
    private Bitmap getCurrentMap() {
        Bitmap newBit = null;
        if (CheckTouch) {
            FragmentViewsImageTouch fragmentViewsImageTouch = (FragmentViewsImageTouch) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.check_touch));
            if (fragmentViewsImageTouch != null) {
                newBit = fragmentViewsImageTouch.getImageMap(CheckerOnce, CheckerTalkey);
                saveBitmap(newBit, false, specialSticker);
                CheckTouch = false;
            }
        } else
            newBit = mREPenList.get(clear).getBitmap();
        return newBit;
    }

    /**
     * toolType 0 opens drawing: a primary draw view over the current image, plus the color picker,
     * with about stored as the tag. toolType 1 opens picHolder as a sticker: it captures any touch
     * change, swaps the touch view for a non-primary draw view and a sticker view, then sets up
     * the sticker UI after a delay. Any other value only has the capture side effect of
     * getCurrentMap.
     */
    public void onToolSelDialog(int toolType, final Bitmap picHolder, final String about, final boolean isPassed) {
        Bitmap newBit = getCurrentMap();
        if (toolType == 0) {
            specialSticker = about;
            inflateDrawView(newBit, true);
            inflateColorPicker();
        } else if (toolType == 1) {
            if (CheckTouch) {
                snapTake();
            }
            Bitmap neoBit = getCurrentMap();
            deflateTouchView();
            inflateDrawView(neoBit, false);
            inflateStickerView(neoBit);
            // Fragment commits run asynchronously, so the sticker view added just above is looked
            // up after a 130 ms delay, once the transaction has had time to run. The Glide
            // listeners that call this run on a Glide thread, hence the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
                    if (stickerView != null)
                        stickerView.stickerMapper(picHolder);
                    setupFrontStickerViews();
                    specialSticker = about;
                    // A frame sticker also shows the frame button, now working as the scale
                    // toggle.
                    if (about.equals(mContext.getString(R.string.frame))) {
                        mFrame.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_fullscreen_white_24dp, 0, 0);
                        mFrame.setText(mContext.getString(R.string.scale_out));
                        mFrame.setTextColor(Color.WHITE);
                        mFrame.setVisibility(View.VISIBLE);
                    }
                    // isPassed is stored in setSquared, which onStop saves.
                    setSquared = isPassed;
                    // The checkmark on the share button shows that the share button will now
                    // commit the sticker.
                    share.setImageResource(R.drawable.ic_checkmark);
                    addSticker.setVisibility(View.VISIBLE);
                    setDefaultHint(6);
                    setPlayTalkey = true;
                    del.setImageResource(R.drawable.ic_delete);
                    mTouch.setVisibility(View.VISIBLE);
                    mIsDrawingEnabled = false;
                    mTouch.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_action_clone, 0, 0);
                    mTouch.setText(mContext.getString(R.string.clone));
                    mTouch.setTextColor(Color.WHITE);
                    addSticker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sticker_orange, 0, 0);
                    addSticker.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    initSeeker();
                }
            }, 130);

        }
    }

    /**
     * Looks the controls up again on every call and resets them to full opacity. The thumb is a
     * 20-pixel oval in the primary dark color. Only drags by the user change transparency, and
     * only on the sticker fragment of the current mode when it is visible.
     */
    private void initSeeker() {
        seekBar = view.findViewById(R.id.soSeek);
        trans = view.findViewById(R.id.trans_tv);
        seekBar.setVisibility(View.VISIBLE);
        trans.setVisibility(View.VISIBLE);
        seekBar.setMax(TRANS_MAX);
        seekBar.setProgress(TRANS_MAX);
        seekBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(mContext,
                R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
        ShapeDrawable shapeDrawable = new ShapeDrawable();
        shapeDrawable.setShape(new OvalShape());
        shapeDrawable.getPaint().setColor(ContextCompat.getColor(mContext,
                R.color.colorPrimaryDark));
        shapeDrawable.setIntrinsicHeight(20);
        shapeDrawable.setIntrinsicWidth(20);
        seekBar.setThumb(shapeDrawable);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (textChecker) {
                        FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
                        if (fragmentTextSticker != null) {
                            if (fragmentTextSticker.stickerVisibility() == View.VISIBLE)
                                fragmentTextSticker.transparency(progress);
                        }
                    } else {
                        FragmentStickerView stickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
                        if (stickerView != null) {
                            if (stickerView.stickerVisibility() == View.VISIBLE)
                                stickerView.transparency(progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In clone mode, releasing the thumb clones the sticker again, so the clone
                // carries the final transparency.
                if (mIsCurrentlyStickey)
                    cloneIt();
            }
        });
    }

    /**
     * Passes the base image to a new sticker view as a parcelable argument under the map_ key.
     * Unlike the draw view and the picker, no existing instance is checked for.
     */
    private void inflateStickerView(Bitmap newBit) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        FragmentStickerView sticker = FragmentStickerView.newInstance(this);
        Bundle mBundle = new Bundle();
        mBundle.putParcelable(mContext.getString(R.string.map_), newBit);
        sticker.setArguments(mBundle);
        transaction.add(R.id.views_frag, sticker, mContext.getString(R.string.stickers));
        transaction.commit();
    }

    /**
     * The starting text color goes in as the colored1 int argument.
     */
    private void inflateTextStickerView(int someColor) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        FragmentTextSticker fragmentTextSticker = FragmentTextSticker.newInstance(this);
        Bundle bundle = new Bundle();
        bundle.putInt(mContext.getString(R.string.colored1), someColor);
        fragmentTextSticker.setArguments(bundle);
        transaction.add(R.id.views_frag, fragmentTextSticker, mContext.getString(R.string.text));
        transaction.commit();
    }

    /**
     * A draw view is created only if none exists, so a draw view that is still open keeps its
     * first image and isPrimary value.
     */
    private void inflateDrawView(Bitmap newBit, boolean isPrimary) {
        FragmentDrawView drawable = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
        if (drawable == null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.views_frag, FragmentDrawView.newInstance(this, newBit, CheckerTalkey, isPrimary, false, CheckerOnce), mContext.getString(R.string.drawable));
            transaction.commit();
        }
    }

    /**
     * Does nothing when the picker is not present.
     */
    private void animView() {
        FragmentColorPicker fragmentColorPicker = (FragmentColorPicker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.primary_color));
        if (fragmentColorPicker != null) {
            fragmentColorPicker.anim();
        }
    }

    /**
     * Adds the picker only once, so calling this again while it is open leaves it as is.
     */
    private void inflateColorPicker() {
        FragmentColorPicker fragmentColorPicker = (FragmentColorPicker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.primary_color));
        if (fragmentColorPicker == null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.views_frag, FragmentColorPicker.newInstance(this), mContext.getString(R.string.primary_color));
            transaction.commit();
        }
    }

    /**
     * Each deflate method removes its fragment if it is present, and does nothing otherwise, so
     * they can be called in any mode.
     */
    private void deflateTextStickerView() {
        FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
        if (fragmentTextSticker != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragmentTextSticker);
            transaction.commit();
        }
    }

    private void deflateStickerView() {
        FragmentStickerView fragmentStickerView = (FragmentStickerView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.stickers));
        if (fragmentStickerView != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragmentStickerView);
            transaction.commit();
        }
    }

    private void deflateDrawView() {
        FragmentDrawView fragmentDrawView = (FragmentDrawView) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.drawable));
        if (fragmentDrawView != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragmentDrawView);
            transaction.commit();
        }
    }

    private void deflateColorPicker() {
        FragmentColorPicker fragmentColorPicker = (FragmentColorPicker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.primary_color));
        if (fragmentColorPicker != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.remove(fragmentColorPicker);
            transaction.commit();
        }
    }

    @Override
    public void onPickerSelDialog(boolean reShow, boolean saveDialog, Bitmap neoMap, boolean finalMap) {
        try {
            FragmentColorPicker fragmentColorPicker = (FragmentColorPicker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.primary_color));
            if (fragmentColorPicker != null) {
                fragmentColorPicker.hideShow(reShow);
            }
        } catch (NullPointerException ignored) {
        }

        if (saveDialog) {
            if (finalMap) {
                saveBitmap(neoMap, true, specialSticker);
            } else {
                // Drop the redo strokes past the current position
                if (clearBit < mRedrawList.size())
                {
                    // For example, strokes [s1, s2, s3] with clearBit 1 after two undos become
                    // [s1], then [s1, s4] after the add, with clearBit 2.
                    while (mRedrawList.size() > clearBit) {
                        mRedrawList.remove(mRedrawList.size() - 1);
                    }
                }
                mRedrawList.add(neoMap);
                share.setImageResource(R.drawable.ic_checkmark);
                undone.setVisibility(View.VISIBLE);
                clearBit = mRedrawList.size();
            }
        }

        if (finalMap) {
            if (textChecker) {
                exted();
            } else
                backSticker();
        }
    }

    /**
     * Closes a sticker or challenge session. It removes the sticker and draw views, shows the
     * history entry at clear and resets the sticker, frame and bulb buttons. The try guards
     * seekBar and trans, which are null until initSeeker has run.
     */
    private void backSticker() {
        deflateStickerView();
        deflateDrawView();
        setMainImageView(mREPenList.get(clear).getBitmap());
        try {
            trans.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
        } catch (NullPointerException ignored) {
        }
        mBulb.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_lightbulb_outline_black_24dp, 0, 0);
        mBulb.setText(mContext.getString(R.string.challenge));
        mBulb.setTextColor(Color.WHITE);
        setChallenge = false;
        mTouch.setVisibility(View.GONE);
        specialSticker = "";
        addSticker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sticker, 0, 0);
        addSticker.setText(mContext.getString(R.string.stickers));
        addSticker.setTextColor(Color.WHITE);
        mFrame.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_frame, 0, 0);
        mFrame.setText(mContext.getString(R.string.frame));
        mFrame.setTextColor(Color.WHITE);
        toggleEditorVisibility(true);
        setPlayTalkey = false;
        setSquared = false;
        setDefaultHint(0);
    }

    /**
     * Starts the database write first, then drops any redo entries after clear, appends the bitmap
     * with its type and moves clear to it. For example, [A, B, C] with clear 0 becomes [A, D] with
     * clear 1. saveCompress also shows the checkmark, undo, redo and rotate buttons.
     */
    private void saveBitmap(Bitmap bitmap, boolean saveCompress, String field) {
        new FragmentedEditor.SaveImageToDB().execute(bitmap);
        // Drop the redo states past the current position
        if (clear < mREPenList.size() - 1) {
            while (mREPenList.size() > clear + 1) {
                mREPenList.remove(mREPenList.size() - 1);
            }
        }
        mREPenList.add(new BitString(bitmap, field));
        clear = mREPenList.size() - 1;
        if (saveCompress) {
            share.setImageResource(R.drawable.ic_checkmark);
            undone.setVisibility(View.VISIBLE);
            redo.setVisibility(View.VISIBLE);
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void onTouchDialog() {
        CheckTouch = true;
    }

    @Override
    public void onStickerActionSelDialog(boolean backPressed) {
        if (backPressed)
            backSticker();
        else {
            cloneIt();
        }
    }

    @Override
    public void onTextActionSelDialog(boolean exited, boolean setTextSticker) {
        if (setTextSticker) {
            share.setImageResource(R.drawable.ic_checkmark);
        } else if (exited) {
            exted();
        } else {
            cloneIt();
        }
    }

    @Override
    public void onFontSelected(FontPickerDialog dialog) {
        FragmentTextSticker fragmentTextSticker = (FragmentTextSticker) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.text));
        if (fragmentTextSticker != null) {
            if (fragmentTextSticker.isVisible())
                fragmentTextSticker.setFont(dialog);
        }
    }

    @Override
    public void sendPositiveClicked(String tag, String none) {
        if (tag.equals(mContext.getString(R.string.sure_of_changes))) {
            backSticker();
            exted();
            del.setImageResource(R.drawable.ic_backarrow);
            addSticker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sticker, 0, 0);
            addSticker.setText(mContext.getString(R.string.stickers));
            addSticker.setTextColor(Color.WHITE);
            mPic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_sticker_small, 0, 0);
            mPic.setText(mContext.getString(R.string.photo));
            mPic.setTextColor(Color.WHITE);
            setPlayTalkey = false;
            CheckerTalkey = false;
            CheckerOnce = false;
            // Without this, toggleColorPickerVisibility would open a new drawing session instead
            // of closing one.
            mIsDrawingEnabled = true;
            toggleColorPickerVisibility(false);
            setDefaultHint(0);
            clear = 0;
            clearAction();
        } else {
            mIEditor.removeEditorFragment();
        }
    }

    /**
     * Resets the history to one entry holding mainBitmap, and the stored rows to the first one. The
     * stroke list is emptied too. Nothing is rebuilt when the history is already empty, but the
     * toolbar is still reset.
     */
    private void clearAction() {
        if (mREPenList.size() > 0) {
            mREPenList.clear();
            new BitmapSqliteHelper(mContext).deleteFrom(mContext, 1);
            mRedrawList.clear();
            clearBit = 0;
            CheckerTalkey = false;
            CheckerOnce = false;
            mREPenList.add(new BitString(mainBitmap, specialSticker));
            clear = mREPenList.size() - 1;
            setMainImageView(mREPenList.get(clear).getBitmap());
        }
        toggleEditorVisibility(true);
        redo.setVisibility(View.INVISIBLE);
        undone.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns the bitmap into uncompressed bytes on a background thread. onPostExecute then writes
     * the row on the main thread. A null result writes nothing.
     */
    private final class SaveImageToDB extends AsyncTask<Bitmap, Void, byte[]>
    {
        @Override
        protected byte[] doInBackground(Bitmap... params) {
            return(BitmapUtils.bitmapTobytesNoCompress(params[0]));
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onCancelled(byte[] bytes) {
            super.onCancelled(bytes);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            if (bytes != null) {
                BitmapSqliteHelper dataAdapter = new BitmapSqliteHelper(mContext);
                // The type comes from the entry at clear when the task finishes, not from the
                // bitmap passed to execute. It only matches if no other state was saved in
                // between. Rows from clear on are states that saveBitmap dropped, or an earlier
                // history when clear is 0, so they go first.
                dataAdapter.deleteFrom(mContext, clear);
                dataAdapter.insertItem(mContext, bytes, mREPenList.get(clear).getType());
            }
        }
    }

    /**
     * Decodes the selected file at about half the screen size in each dimension. On a 1080 by 2340
     * screen, 540 by 1170 is requested. The previous base bitmap, if any, is recycled before it is
     * replaced, and setViews then builds the history.
     */
    private final class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... strings) {
            DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
            int reqWidth = displayMetrics.widthPixels / 2;
            int reqHeight = displayMetrics.heightPixels / 2;
            return (BitmapUtils.getSampledBitmap(strings[0], reqWidth, reqHeight));
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if (mainBitmap != null) {
                mainBitmap.recycle();
                mainBitmap = null;
                System.gc();
            }
            mainBitmap = bitmap;
            setViews(bitmap);
        }
    }

    /**
     * Cancelling the previous task keeps its onPostExecute from running, so only the latest load
     * reaches setViews.
     */
    private void loadImage(String setSelected) {
        if (mLoadImageTask != null) {
            mLoadImageTask.cancel(true);
        }
        mLoadImageTask = new FragmentedEditor.LoadImageTask();
        mLoadImageTask.execute(setSelected);
    }

    /**
     * Picks the base image from next_gifey in order: a blank drawable when the text flag is set,
     * then the file path in selected_image, then the URI in selected_more. If none of them
     * applies, nothing loads and setViews does not run.
     */
    private void setImage() {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        Boolean boo = preferences.getBoolean(mContext.getString(R.string.text), false);
        if (boo) {
            Glide.with(mContext).asBitmap().load(R.drawable.ic_empty).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    mainBitmap = resource;
                    setViews(resource);
                    return false;
                }
            })).submit();
        } else if (!preferences.getString(mContext.getString(R.string.selected_image), "").equals("")) {
            loadImage(preferences.getString(mContext.getString(R.string.selected_image), ""));
        } else if (!preferences.getString(mContext.getString(R.string.selected_more), "").equals("")) {
            Uri uri = Uri.parse(preferences.getString(mContext.getString(R.string.selected_more), ""));
            Glide.with(mContext).asBitmap().load(uri).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                    mainBitmap = resource;
                    setViews(resource);
                    return false;
                }
            })).submit();
        }
    }

    /**
     * After setViews, the text flag opens a text session in black, and the from flag opens the
     * challenge picture as a sticker. Both run 130 ms later on the main looper.
     */
    private void checkChallange() {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        Boolean boo = preferences.getBoolean(mContext.getString(R.string.text), false);
        if (boo) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    sexted(Color.BLACK);
                }
            }, 130);
        }
        Boolean boo1 = preferences.getBoolean(mContext.getString(R.string.from), false);
        if (boo1) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    challengeSticker();
                    mBulb.setVisibility(View.VISIBLE);
                }
            }, 130);
        }
    }

    /**
     * Loads the picture path from next_gifey, which setChallenger copies there, and opens it as a
     * sticker through tool type 1.
     */
    private void challengeSticker() {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
        Glide.with(mContext).asBitmap().load(preferences.getString(mContext.getString(R.string.pic_path), "")).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                onToolSelDialog(1, resource, "", false);
                return false;
            }
        })).submit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException ignore) {
        }
    }

    /**
     * Returns the Poster passed under the post key, or null when the fragment has no arguments.
     */
    private Poster getPostFromBuundle() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getParcelable(mContext.getString(R.string.post));
        } else {
            return null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putInt(mContext.getString(R.string.clear), clear);
        editor.putInt(mContext.getString(R.string.clear_bit), clearBit);
        editor.putString(getString(R.string.sticker_position), specialSticker);
        editor.putBoolean(mContext.getString(R.string.checker_selector), CheckerSelector);
        editor.putBoolean(mContext.getString(R.string.checker_selector_talkey), CheckerSelectorTalkey);
        editor.putBoolean(mContext.getString(R.string.checker_walkey), CheckerWalkey);
        editor.putBoolean(mContext.getString(R.string.set_state), true);
        editor.putBoolean(mContext.getString(R.string.set_play_talkey), setPlayTalkey);
        editor.putBoolean(mContext.getString(R.string.checker_online), CheckerOnline);
        editor.putBoolean(mContext.getString(R.string.set_edit), setEdit);
        editor.putBoolean(mContext.getString(R.string.like_checker), likeChecker);
        editor.putBoolean(mContext.getString(R.string.text_checker), textChecker);
        editor.putBoolean(mContext.getString(R.string.rotator), rotator);
        editor.putBoolean(mContext.getString(R.string.checker), Checker);
        editor.putBoolean(mContext.getString(R.string.checker_once), CheckerOnce);
        editor.putBoolean(mContext.getString(R.string.checker_talkey), CheckerTalkey);
        editor.putBoolean(mContext.getString(R.string.check_touch), CheckTouch);
        editor.putBoolean(mContext.getString(R.string.set_squared), setSquared);
        editor.putBoolean(mContext.getString(R.string.stickers), mIsCurrentlyStickey);
        editor.apply();
        editor.commit();
    }

    /**
     * Captures the touch view image with the frame flag passed as false. With the text flag set,
     * it stores priority and package values and uploads through the host. Otherwise it clears the
     * selected image keys, stores the talkey flag and edit_photo 3, and passes the image and
     * Poster to the next fragment. Without a touch view, nothing happens.
     */
    private void onShareDialog() {
        FragmentViewsImageTouch fragmentViewsImageTouch = (FragmentViewsImageTouch) getActivity().getSupportFragmentManager().findFragmentByTag(mContext.getString(R.string.check_touch));
        if (fragmentViewsImageTouch != null) {
            SharedPreferences mPrefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
            Bitmap newBit = fragmentViewsImageTouch.getImageMap(false, CheckerTalkey);
            SharedPreferences.Editor editor = mPrefs.edit();
            Boolean boo = mPrefs.getBoolean(mContext.getString(R.string.text), false);
            if (boo) {
                User user = CurrentUser.user(mContext);
                editor.putString(mContext.getString(R.string.challenge), "");
                editor.putLong(mContext.getString(R.string.priority), user.getPriority());
                editor.putInt(mContext.getString(R.string.packages), 0);
                editor.apply();
                editor.commit();
                mIEditor.uploadPost(null, newBit, false);
            } else {
                editor.putString(mContext.getString(R.string.selected_image), "");
                editor.putString(mContext.getString(R.string.selected_more), "");
                editor.putBoolean(mContext.getString(R.string.talkey_x), CheckerTalkey);
                editor.putInt(mContext.getString(R.string.edit_photo), 3);
                editor.apply();
                editor.commit();
                mIEditor.inflateNextFragment(getPostFromBuundle(), newBit);
            }
        }
    }
}
