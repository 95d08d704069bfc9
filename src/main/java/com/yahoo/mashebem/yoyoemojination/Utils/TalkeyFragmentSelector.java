/*
 * Shows a grid of square cells from which the user picks a built-in talkey or smiley drawable, or
 * one of the posters passed in the fragment arguments, and hands the choice to the hosting
 * IEditor. onCreateView reads the poster list and a type string from the arguments. gridSetup then
 * sizes the cells, picks the drawable list for that type and installs a click listener whose
 * branch also depends on the type. A smiley tap decodes a drawable, and a talkey tap stores the
 * position and toggles grid mode. A poster tap saves the poster's details into two preference
 * files, checks sponsorship, then loads the image with Glide.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareImageTouch;

import java.util.ArrayList;
import java.util.GregorianCalendar;

public class TalkeyFragmentSelector extends Fragment {
    /**
     * Three columns: gridSetup gives each cell a third of the screen width.
     */
    private static final int NUM_GRID_COLUMNS = 3;
    private Context mContext;
    /**
     * Posters from the arguments; null when the fragment has no arguments, which gridSetup checks
     * before reading it.
     */
    private ArrayList<Poster> imgURL;
    private SquareImageTouch galleryImage;
    private IEditor mIEditor;
    /**
     * Type string from the arguments; it selects the drawable list in gridSetup and the branch
     * taken on each tap.
     */
    private String typed;

    public TalkeyFragmentSelector() {
        imgURL = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_talkey, container, false);
        ImageView ivCloseFrag = (ImageView) view.findViewById(R.id.ivCloseTalkey);
        mContext = getContext();
        galleryImage = (SquareImageTouch) view.findViewById(R.id.galleryImageView);

        ivCloseFrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only asks the host to remove this fragment; nothing is written to
                // preferences.
                mIEditor.removeSelEditorFragment();
            }
        });

        // mContext must be set before these calls, because both readers build their bundle keys
        // from string resources; typed must be read before gridSetup, which compares it against
        // those resources.
        imgURL = getListFromBuundle();
        typed = getStringFromBuundle();
        gridSetup();
        return view;
    }

    /**
     * Reads the poster list from the fragment arguments
     */

    private ArrayList<Poster> getListFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelableArrayList(mContext.getString(R.string.playlist));
        }
        // Without arguments the result is null, not an empty list, and it replaces the list made
        // in the constructor.
        return null;
    }

    /**
     * Reads the talkey type from the fragment arguments
     */
    private String getStringFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getString(mContext.getString(R.string.talkey_type));
        }
        return null;
    }

    private void gridSetup() {
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int gridWidth = displayMetrics.widthPixels;
        // Integer division, e.g. a 1080-pixel-wide screen gives 360-pixel cells; any remainder
        // pixels are dropped.
        int imageWidth = gridWidth / NUM_GRID_COLUMNS;
        galleryImage.setColumnWidth(imageWidth);
        ArrayList<Integer> images = null;

        // Only the talkey and smiley types get built-in drawables; for any other type images stays
        // null and the adapter receives null alongside the poster paths collected below.
        if (typed.equals(mContext.getString(R.string.talkey))) {
            // Nine cells, all showing the same drawable; a tap stores its position, not the image.
            images = new ArrayList<>();
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
            images.add(R.drawable.talkey1);
        } else if (typed.equals(mContext.getString(R.string.smiley))) {
            // Thirty-one emoji drawables in order; a tap decodes the drawable at the same index.
            images = new ArrayList<>();
            images.add(R.drawable.emoji1);
            images.add(R.drawable.emoji2);
            images.add(R.drawable.emoji3);
            images.add(R.drawable.emoji4);
            images.add(R.drawable.emoji5);
            images.add(R.drawable.emoji6);
            images.add(R.drawable.emoji7);
            images.add(R.drawable.emoji8);
            images.add(R.drawable.emoji9);
            images.add(R.drawable.emoji10);
            images.add(R.drawable.emoji11);
            images.add(R.drawable.emoji12);
            images.add(R.drawable.emoji13);
            images.add(R.drawable.emoji14);
            images.add(R.drawable.emoji15);
            images.add(R.drawable.emoji16);
            images.add(R.drawable.emoji17);
            images.add(R.drawable.emoji18);
            images.add(R.drawable.emoji19);
            images.add(R.drawable.emoji20);
            images.add(R.drawable.emoji21);
            images.add(R.drawable.emoji22);
            images.add(R.drawable.emoji23);
            images.add(R.drawable.emoji24);
            images.add(R.drawable.emoji25);
            images.add(R.drawable.emoji26);
            images.add(R.drawable.emoji27);
            images.add(R.drawable.emoji28);
            images.add(R.drawable.emoji29);
            images.add(R.drawable.emoji30);
            images.add(R.drawable.emoji31);
        }

        ArrayList<String> imgSearch = new ArrayList<>();
        // Each poster contributes its image path in list order, so grid position i matches imgURL
        // index i in the poster branch of the click handler.
        if (imgURL != null && imgURL.size() > 0) {
            for (int i = 0; i < imgURL.size(); i++) {
                imgSearch.add(imgURL.get(i).getImage_path());
            }
        }
        GridImageAdapter adapter = new GridImageAdapter(
                mContext, R.layout.layout_sticker_list_item, images, imgSearch, "");
        galleryImage.setAdapter(adapter);

        // Effectively final copy so the anonymous listener can capture it.
        final ArrayList<Integer> finalImages = images;
        galleryImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Smiley is checked first; talkey_yoyo and talkey both go to grid-mode toggling,
                // and every other type is treated as a poster pick.
                if (typed.equals(mContext.getString(R.string.smiley))) {
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), finalImages.get(position));
                    mIEditor.inflateStickerFragment(bitmap, typed);
                } else if (typed.equals(mContext.getString(R.string.talkey_yoyo)) || typed.equals(mContext.getString(R.string.talkey))) {
                    onToggleGridMode(position);
                } else {
                    Poster imagePost = imgURL.get(position);
                    String userId = imagePost.getUser_id();
                    // With no user id the preference writes are skipped, but the sponsorship check
                    // and image load below still run.
                    if (userId != null) {
                        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        String pic_path = imagePost.getImage_path();
                        // A non-empty sticker path replaces the image path in the stored pic_path,
                        // but the bitmap loaded at the end always comes from the image path.
                        if (imagePost.getStickey_path() != null && !imagePost.getStickey_path().equals("")) {
                            pic_path = imagePost.getStickey_path();
                        }
                        editor.putString(mContext.getString(R.string.pic_path), pic_path);
                        editor.putString(mContext.getString(R.string.field_user_id), imagePost.getUser_id());
                        editor.putBoolean(mContext.getString(R.string.from), true);
                        // A null or index failure inside this block is caught, so keys already put
                        // stay in the editor and the rest, such as the tag id, are not written.
                        try {
                            editor.putString(getString(R.string.field_user_id), imagePost.getSponsorship());
                            editor.putString(getString(R.string.about_challenge), imagePost.getAbout());
                            editor.putBoolean(getString(R.string.official_logo), imagePost.getOfficial());
                            // Tagged entries are joined with no separator, e.g. [a, b] becomes ab.
                            StringBuilder stringBuilder = new StringBuilder();
                            for (int i = 0; i < imagePost.getTagged().size(); i++) {
                                String s = imagePost.getTagged().get(i);
                                stringBuilder.append(s);
                            }
                            editor.putString(getString(R.string.tag_id), stringBuilder.toString());
                        } catch (NullPointerException | IndexOutOfBoundsException e) {
                        }
                        // Tags are joined the same way, outside the try, and this result is reused
                        // for the challenger file below.
                        StringBuilder stringBuilder = new StringBuilder();
                        for (int i = 0; i < imagePost.getTags().size(); i++) {
                            String s = imagePost.getTags().get(i);
                            stringBuilder.append(s);
                        }
                        editor.putString(mContext.getString(R.string.challenge), stringBuilder.toString());
                        editor.apply();
                        editor.commit();
                        // The same values go into a second preference file, so both files hold the
                        // same pick.
                        SharedPreferences prefsChallenger = mContext.getSharedPreferences(mContext.getString(R.string.challenger), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorChallenger = prefsChallenger.edit();
                        editorChallenger.putString(mContext.getString(R.string.pic_path), pic_path);
                        editorChallenger.putString(mContext.getString(R.string.field_user_id), imagePost.getUser_id());
                        editorChallenger.putBoolean(mContext.getString(R.string.from), true);
                        try {
                            editorChallenger.putString(getString(R.string.field_user_id), imagePost.getSponsorship());
                            editorChallenger.putString(getString(R.string.about_challenge), imagePost.getAbout());
                            editorChallenger.putBoolean(getString(R.string.official_logo), imagePost.getOfficial());
                            StringBuilder stringBuilder2 = new StringBuilder();
                            for (int i = 0; i < imagePost.getTagged().size(); i++) {
                                String s = imagePost.getTagged().get(i);
                                stringBuilder2.append(s);
                            }
                            editorChallenger.putString(getString(R.string.tag_id), stringBuilder2.toString());
                        } catch (NullPointerException | IndexOutOfBoundsException e) {
                        }
                        editorChallenger.putString(mContext.getString(R.string.challenge), stringBuilder.toString());
                        editorChallenger.apply();
                        editorChallenger.commit();
                    }
                    User user = CurrentUser.user(mContext);
                    // A poster counts as sponsored unless one of the two checks below clears the
                    // flag.
                    boolean sponsored = true;
                    // An expired own sponsorship: the user has an end date, sponsors this poster,
                    // and that end date is before today.
                    if (!user.getEnd_date().equals("") && imagePost.getSponsorship() != null && imagePost.getSponsorship().equals(user.getUser_id())) {
                        GregorianCalendar dateCal = (GregorianCalendar) GregorianCalendar.getInstance();
                        // Today's date is year, two-digit month and two-digit day joined by the
                        // fin string; stripping it leaves digits whose numeric order matches
                        // calendar order, provided the stored end date has the same layout.
                        String endDate = user.getEnd_date().replace(getString(R.string.fin), "");
                        String calDate = getCalDate(dateCal).replace(getString(R.string.fin), "");
                        if (Integer.parseInt(endDate) < Integer.parseInt(calDate)) {
                            sponsored = false;
                        }
                    }
                    // A business user loses the flag for a poster sponsored by someone else.
                    if (user.getBiz() && (imagePost.getSponsorship() != null && !imagePost.getSponsorship().equals(user.getUser_id()))) {
                        sponsored = false;
                    }

                    // The pick is refused only for a business user when the poster isn't sponsored
                    // and getLikexCurrent is false; a non-business user always reaches the load.
                    if (!imagePost.getLikexCurrent() && !sponsored && user.getBiz()) {
                        Toast.makeText(mContext, getString(R.string.not_challenge), Toast.LENGTH_SHORT).show();
                    } else {
                        loadStickerBitmap(imgURL.get(position).getImage_path());
                    }
                }
            }
        });
    }

    private String getCalDate(GregorianCalendar dateCal) {
        // Calendar months are zero-based, hence the plus one; month and day are zero-padded so the
        // stripped string has a fixed width.
        String monthDate = String.valueOf((dateCal.get(GregorianCalendar.MONTH)) + 1);
        if (monthDate.length() == 1) {
            monthDate = "0" + monthDate;
        }
        String yearDate = String.valueOf(dateCal.get(GregorianCalendar.YEAR));
        String dayDate = String.valueOf(dateCal.get(GregorianCalendar.DAY_OF_MONTH));
        if (dayDate.length() == 1) {
            dayDate = "0" + dayDate;
        }
        return yearDate + getString(R.string.fin) + monthDate + getString(R.string.fin) + dayDate;
    }

    /**
     * Loads the URL as a bitmap with no view target; submit starts the request and the listener
     * passes the result to the host.
     */
    private void loadStickerBitmap(String imgURL) {
        Glide.with(mContext)
                .asBitmap()
                .load(imgURL)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // On failure nothing is passed to the host; returning false leaves Glide's
                        // own failure handling in place.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // For the frame type the URL is stored under the frame key in the
                        // recycle_edit_pos preferences before the sticker is shown.
                        if (typed.equals(mContext.getString(R.string.frame))) {
                            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(mContext.getString(R.string.frame), imgURL);
                            editor.apply();
                            editor.commit();
                        }
                        mIEditor.inflateStickerFragment(resource, typed);
                        return false;
                    }
                })).submit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement IEditor; if it doesn't, the cast failure is ignored and
            // mIEditor stays null.
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {

        }
    }

    private void onToggleGridMode(int pos) {
        // The -1 guard skips the write; item-click positions are never negative, so taps always
        // store their position.
        if (pos != -1) {
            SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(mContext.getString(R.string.select_talkey_pos), pos);
            editor.apply();
            editor.commit();
        }
        // Only the talkey type passes true; talkey_yoyo passes false.
        if (typed.equals(mContext.getString(R.string.talkey))) {
            mIEditor.onToggleGridMode(true);
        } else {
            mIEditor.onToggleGridMode(false);
        }
    }
}
