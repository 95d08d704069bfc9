/*
 * Builds styled, clickable text in one constructor call and sets it on a TextView or EditText. The
 * raw text is first rewritten into finalTempText: matches of R.string.custom_rm become
 * R.string.custom_read_more, and each :temp_N: holder becomes an @mention of the users in mData
 * whose position is N. That rewritten string is wrapped in a SpannableString, which gets color,
 * bold, size, image and clickable spans. Every span range comes from matchers over finalTempText,
 * so the ranges line up with the SpannableString. Taps are handled by GoToSettingsSpan, which
 * reaches the two listeners stored here through its owner reference; icon sizes come from the
 * target view's font ascent, and a user image missing from memory is loaded with Glide and added
 * later.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.CharacterStyle;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.UpdateAppearance;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomSpannableString {
    /**
     * Stored so that each GoToSettingsSpan built here can reach them through its owner on a tap.
     * Neither is checked for null, and a null one ends in the error toast in
     * GoToSettingsSpan.onClick.
     */
    OnMoreListener mOnInputListener; OnProfileListener mOnProListener;
    /**
     * All work happens in this constructor, and the object is kept only as the owner of the spans
     * it creates. tempTextBitmap is drawn for the req, map_it and :bit_N: holders and must be
     * non-null when they occur. mData must hold at least one user when req occurs.
     */
    public CustomSpannableString(final TextView textCname, final String text, final String noChange, final Context mContext, final Bitmap tempTextBitmap, final EditText message_cid_profile, int pos_mProStufToGo, final ArrayList<User> mData, final String noChangeF, final String comment_id, OnMoreListener mOnMoreListener, OnProfileListener onProListener, List<String> toMakeSpecialList, List<String> listLinkedPlusList) {
        mOnInputListener = mOnMoreListener;
        mOnProListener = onProListener;
        // Null or blank text leaves the view untouched.
        if(text == null || text.trim().length() == 0){
        }
        else {
            Pattern tempPattern = Pattern.compile(":temp_(\\d\\d?):");
            Matcher mMatcher;
            final String tempText = text;
            ArrayList<String> atCounter = new ArrayList<>();
            ArrayList<User> atUsers = new ArrayList<>();
            // custom_rm is used as a regex only to detect a match. The replacement below is
            // literal, and String.replace swaps every occurrence at once, so later passes of the
            // loop find nothing left to change.
            mMatcher = Pattern.compile(mContext.getString(R.string.custom_rm)).matcher(tempText);
            String finalTempText = text;
            while (mMatcher.find()) {
                finalTempText = finalTempText.replace(mContext.getString(R.string.custom_rm), mContext.getString(R.string.custom_read_more));
            }

            // Matched against the unchanged text, so matcher.start() is an offset in the original
            // string, not in finalTempText.
            Matcher matcher = tempPattern.matcher(tempText);
            while (matcher.find()) {//check for temp holders (:temp_0:) in the post
                String atRepair;
                int pos = matcher.start();
                String colonTemp = mContext.getString(R.string.temp_)+matcher.group(1) + mContext.getString(R.string.full_colon);
                // Every user whose position equals N fills the placeholder. atCounter therefore
                // grows in match order, not in mData order, and atUsers holds each one's user.
                for (int i = 0; i < mData.size(); i++) {//check if at user is one of users
                    // group(1) is one or two digits, so parseInt yields 0 to 99 and cannot fail.
                    if (mData.get(i).getPosition() == Integer.parseInt(matcher.group(1))) {
                        atRepair = mContext.getString(R.string.at_sign) + mData.get(i).getUsername();
                        atCounter.add(atRepair);
                        atUsers.add(mData.get(i));
                        // The mention is followed by a holder built from R.string.map_, N and
                        // full_colon, plus a space, which keeps N in the text for the image lookup
                        // further down.
                        String persist = atRepair + mContext.getString(R.string.map_) + matcher.group(1) + mContext.getString(R.string.full_colon)+ " ";
                        // The last filled holder sets the EditText cursor. A holder found at
                        // offset 10 whose replacement is 12 chars long gives 10 + 12 + 1 = 23,
                        // which is later passed to setSelection.
                        pos_mProStufToGo = pos + persist.length() + 1;//pos- start where matcher was found
                        // replace swaps every copy of this holder. A second match of the same N
                        // finds nothing left to replace, but it still adds the user again to
                        // atCounter and atUsers.
                        finalTempText = finalTempText.replace(colonTemp, persist);
                    }
                }
            }

            // From here on the string is fixed. Any span range below must come from a matcher over
            // finalTempText so that it fits this SpannableString.
            final SpannableString finalTempText3 = new SpannableString(finalTempText);
            if(toMakeSpecialList != null) {
                for (String w : toMakeSpecialList) {
                    // Each entry is matched literally, so a link's "?" matches itself.
                    Matcher matchWord = Pattern.compile(Pattern.quote(w)).matcher(finalTempText);//take special words
                    while (matchWord.find()) {
                        String wordToChangeColor = finalTempText.substring(matchWord.start(), matchWord.end());
                        finalTempText3.setSpan(new GoToSettingsSpan(this, true, null, wordToChangeColor, textCname, mContext, comment_id), matchWord.start(), matchWord.end(), 0);
                    }
                }
            }

            if (listLinkedPlusList != null){
                // Resource strings parsed by Color.parseColor, which throws
                // IllegalArgumentException for a string that is not a color.
                String[] colors = {mContext.getString(R.string.colored1), mContext.getString(R.string.colored2), mContext.getString(R.string.colored1), mContext.getString(R.string.colored2)};
                for (String w : listLinkedPlusList) {
                    Matcher matchWord = Pattern.compile(Pattern.quote(w)).matcher(finalTempText);//take special words
                    while (matchWord.find()) {
                        // Math.random() is below 1, so rand is 0, 1 or 2: colored1 for 0 or 2,
                        // colored2 for 1.
                        int rand = (int)(Math.random()*3);
                        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.WHITE);
                        // Each match gets white text on a background chosen afresh for that match.
                        BackgroundColorSpan bcs = new BackgroundColorSpan(Color.parseColor(colors[rand]));
                        finalTempText3.setSpan(fcs, matchWord.start(), matchWord.end(), 0);
                        finalTempText3.setSpan(bcs, matchWord.start(), matchWord.end(), 0);
                    }
                }
            }

            if(atCounter.size() > 0) {
                // The k1-th mention is paired with the user that filled it. Null entries skip that
                // mention.
                for (int k1 = 0; k1 < atCounter.size(); k1++) {
                    try {
                        // A blocked user's mention stays plain text with no click span.
                        if (atUsers.get(k1).getBlocked()) {//skip blocked users
                            continue;
                        }
                    } catch (IndexOutOfBoundsException |NullPointerException e){
                        continue;
                    }
                    try {
                        // The mention text is matched literally, so a name such as "kim:)" matches itself.
                        matcher = Pattern.compile(Pattern.quote(atCounter.get(k1))).matcher(finalTempText);
                    } catch (IndexOutOfBoundsException |NullPointerException e){
                        continue;
                    }
                    while (true) {
                        final User u;
                        try{
                            // find() walks every occurrence of the mention. The quoted pattern
                            // also matches inside a longer mention, so @kim gets a span inside
                            // @kimberly too.
                            if (!matcher.find()) {
                                break;
                            }
                            u = atUsers.get(k1);
                        }catch (IndexOutOfBoundsException | NullPointerException e){
                            break;
                        }

                        try {
                            // With user set and tag null, a tap sends this user's id to
                            // handleProClicks.
                            finalTempText3.setSpan(new GoToSettingsSpan(this, true, u, null, textCname, mContext, comment_id), matcher.start(), matcher.end(), 0);
                        }catch (IndexOutOfBoundsException | NullPointerException e){
                            break;
                        }
                    }
                }
            }

            //icon size taken from the font ascent of the target view
            int ege_customConvertedPos = -(message_cid_profile == null ? (int) textCname.getPaint().ascent() : (int) message_cid_profile.getPaint().ascent());
            // noChange must be non-null here, since equals is called on it. Only when it equals
            // R.string.semi_pro are the five field patterns bolded.
            if(noChange.equals(mContext.getString(R.string.semi_pro))) {
                Matcher matcherWeb = Pattern.compile(mContext.getString(R.string.feild_website)).matcher(finalTempText);
                Matcher matcherPostal = Pattern.compile(mContext.getString(R.string.postal_address)).matcher(finalTempText);
                Matcher matcherPhone = Pattern.compile(mContext.getString(R.string.feild_phone_number)).matcher(finalTempText);
                Matcher statusMatch = Pattern.compile(mContext.getString(R.string.status)).matcher(finalTempText);
                Matcher emailMatcher = Pattern.compile(mContext.getString(R.string.email)).matcher(finalTempText);

                // Each field pattern is searched once, so only its first match is bolded.
                if (emailMatcher.find()) {
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                    finalTempText3.setSpan(bss, emailMatcher.start(), emailMatcher.end(), 0);
                }

                if (statusMatch.find()) {
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                    finalTempText3.setSpan(bss, statusMatch.start(), statusMatch.end(), 0);
                }

                if (matcherPhone.find()) {
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                    finalTempText3.setSpan(bss, matcherPhone.start(), matcherPhone.end(), 0);
                }

                if (matcherPostal.find()) {
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                    finalTempText3.setSpan(bss, matcherPostal.start(), matcherPostal.end(), 0);
                }

                if (matcherWeb.find()) {
                    final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                    finalTempText3.setSpan(bss, matcherWeb.start(), matcherWeb.end(), 0);
                }
            }

            matcher = Pattern.compile(mContext.getString(R.string.req)).matcher(finalTempText);
            while (matcher.find()) {
                // ege_customConvertedPos is the negated font ascent, a positive pixel height. An
                // ascent of -28.6 truncates to -28, which gives 28, so this icon is 56 by 56; a
                // fresh scaled copy is made for each match.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(tempTextBitmap, ege_customConvertedPos * 2, ege_customConvertedPos  * 2, true);
                // ALIGN_BASELINE sits the icon on the text baseline.
                final ImageSpan is = new ImageSpan(mContext, resizedBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                finalTempText3.setSpan(is, matcher.start(), matcher.end(), 0);
                // An AlignmentSpan acts on the whole paragraph that holds the match, pushing it to
                // the opposite side of the view.
                final AlignmentSpan.Standard alignMM = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE);
                finalTempText3.setSpan(alignMM, matcher.start(), matcher.end(), 0);
                // The first user's id is the tag, so a tap follows the tag rules in
                // GoToSettingsSpan.onClick. mData.get(0) throws if mData is empty.
                finalTempText3.setSpan(new GoToSettingsSpan(this, true, null, mData.get(0).getUser_id(), textCname, mContext, comment_id), matcher.start(), matcher.end(), 0);
            }

            matcher = Pattern.compile(mContext.getString(R.string.custom_read_more)).matcher(finalTempText);
            while (matcher.find()) {
                // With no user and no tag, a tap calls handleListClicks with the comment key and
                // more set to true.
                finalTempText3.setSpan(new GoToSettingsSpan(this, true, null, null, textCname, mContext, comment_id), matcher.start(), matcher.end(), 0);
            }

            // Created now but walked only after the icon passes below.
            Matcher matcherMap = Pattern.compile(":map_(\\d\\d?):").matcher(finalTempText);
            matcher = Pattern.compile(mContext.getString(R.string.map_it)).matcher(finalTempText);
            while (matcher.find()) {
                // The bitmap is drawn at its own size, unlike the scaled icons around it.
                final ImageSpan isr = new ImageSpan(mContext, tempTextBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                finalTempText3.setSpan(isr, matcher.start(), matcher.end(), 0);
            }

            matcher = Pattern.compile(mContext.getString(R.string.ver)).matcher(finalTempText);
            while (matcher.find()) {
                // The badge is decoded and scaled to a square one ascent wide, separately for each
                // match.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_marked);
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, ege_customConvertedPos, ege_customConvertedPos,
                        true);
                final ImageSpan is = new ImageSpan(mContext, resizedBitmap,
                        DynamicDrawableSpan.ALIGN_BASELINE);
                finalTempText3.setSpan(is, matcher.start(), matcher.end(), 0);
            }

            matcher = Pattern.compile(mContext.getString(R.string.text_post)).matcher(finalTempText);
            while (matcher.find()) {
                // Works like the badge but uses ic_empty, which is drawn in place of the holder
                // text.
                Bitmap bitmapPostText = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_empty);
                Bitmap resizedBitmapText = Bitmap.createScaledBitmap(bitmapPostText, ege_customConvertedPos, ege_customConvertedPos,
                        true);
                finalTempText3.setSpan(new ImageSpan(mContext, resizedBitmapText,
                                DynamicDrawableSpan.ALIGN_BASELINE),
                        matcher.start(), matcher.end(), 0);
            }

            // For each :map_N: holder, every user whose position is N supplies the image, and an
            // unblocked user also makes it a profile link.
            while (matcherMap.find()) {
                try {
                    for (int i = 0; i < mData.size(); i++) {//find its order in list
                        if (mData.get(i).getPosition() == Integer.parseInt(matcherMap.group(1))) {
                            // This uses the user's in-memory bitmap. A NullPointerException
                            // anywhere in this try sends the whole holder to the Glide path below.
                            Bitmap resizedBitmap = mData.get(i).getBitmap();
                            final ImageSpan isM = new ImageSpan(mContext, resizedBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                            finalTempText3.setSpan(isM, matcherMap.start(), matcherMap.end(), 0);
                            if (!mData.get(i).getBlocked()) {
                                finalTempText3.setSpan(new GoToSettingsSpan(this, true, mData.get(i), null, textCname, mContext, comment_id), matcherMap.start(), matcherMap.end(), 0);
                            }
                        }
                    }
                } catch (NullPointerException e){
                    //fall back to loading the image with Glide
                    for (int i = 0; i < mData.size(); i++) {//find its order in list
                        if (mData.get(i).getPosition() == Integer.parseInt(matcherMap.group(1))) {
                            // Copied into finals so the anonymous listener can capture them.
                            // finalPos_mProStufToGo holds the ascent height, not the cursor
                            // position.
                            final int finalPos_mProStufToGo = ege_customConvertedPos;
                            final SpannableString finalTempText1 = finalTempText3;
                            // The range is captured now because matcherMap has moved on by the
                            // time the load finishes.
                            final int finalMapStart = matcherMap.start();
                            final int finalMapEnd = matcherMap.end();
                            final int finalI1 = i;
                            // The image is loaded asynchronously from the user's first walkey. Its
                            // span is added only when the load finishes, which may be after the
                            // constructor has returned, so the TextView is then given the text
                            // again on the main thread.
                            Glide.with(mContext).asBitmap().load(mData.get(i).getWalkeys().get(0))
                                    .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                        @Override
                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                            // Returning false leaves failure handling to Glide,
                                            // and no span is added for this holder here.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                            // The loaded bitmap is scaled to twice the ascent,
                                            // like the other inline user icons.
                                            Bitmap resizedBitmap = Bitmap.createScaledBitmap(resource, finalPos_mProStufToGo * 2, finalPos_mProStufToGo  * 2, true);
                                            ImageSpan is = new ImageSpan(mContext, resizedBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                                            // finalTempText1 is the same SpannableString the view
                                            // already received, so the span is added to it in
                                            // place.
                                            finalTempText1.setSpan(is, finalMapStart, finalMapEnd, 0);
                                            try {
                                                if (mData.get(finalI1).getBlocked()) {
                                                } else {
                                                    finalTempText1.setSpan(new GoToSettingsSpan(CustomSpannableString.this, true, mData.get(finalI1), null, textCname, mContext, comment_id), finalMapStart, finalMapEnd, 0);
                                                }
                                            } catch (IndexOutOfBoundsException | NullPointerException error){//if not in range of data
                                            }
                                            // Only a TextView still showing this text is given it again.
                                            if (message_cid_profile == null && textCname.getText().toString().equals(finalTempText1.toString())) {
                                                // Setting the text again makes the view lay out and
                                                // draw the newly added image span.
                                                textCname.setText(finalTempText1);
                                            }

                                            // Returning false leaves Glide to complete the request
                                            // as usual.
                                            return false;
                                        }
                                    })).submit();
                        }
                    }
                }
            }

            String smileyPin = mContext.getString(R.string.smiley_holder);
            // Matches the smiley holder followed by one or two digits and a colon, so N runs from
            // 0 to 99.
            Matcher matcher2 = Pattern.compile(smileyPin + "(\\d\\d?):").matcher(finalTempText);

            Matcher mStatusMatcher;
            try {
                // noChange is compiled as a regex, not quoted, so its special characters act as
                // pattern syntax. A null noChange makes compile throw, and the put_null pattern is
                // used instead.
                mStatusMatcher = Pattern.compile(noChange).matcher(finalTempText);
            } catch (NullPointerException e) {
                mStatusMatcher = Pattern.compile(mContext.getString(R.string.put_null)).matcher(finalTempText);
            }
            Matcher mStatusMatcher4;
            // noChangeF is matched literally and must not be null.
            mStatusMatcher4 = Pattern.compile(Pattern.quote(noChangeF)).matcher(finalTempText);

            // Half the screen width in pixels is the size of a smiley shown alone: a width of 1080
            // gives 540.
            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Every :bit_N: holder gets tempTextBitmap, whatever N is.
            Matcher matcher5 = Pattern.compile(":bit_(\\d\\d?):").matcher(finalTempText);//matches :bit_N:
            screenWidth = screenWidth/2;
            // Every match of noChange is drawn gray at 70% of the text size.
            while (mStatusMatcher.find()) {
                ForegroundColorSpan fcsS = new ForegroundColorSpan(Color.GRAY);
                RelativeSizeSpan fcs = new RelativeSizeSpan(.7f);
                finalTempText3.setSpan(fcsS, mStatusMatcher.start(), mStatusMatcher.end(), 0);
                finalTempText3.setSpan(fcs, mStatusMatcher.start(), mStatusMatcher.end(), 0);
            }

            while (mStatusMatcher4.find()) {
                class RainbowSpan extends CharacterStyle implements UpdateAppearance {
                    /**
                     * Read from R.array.rainbow. LinearGradient needs at least two colors.
                     */
                    private final int[] colors;

                    public RainbowSpan(Context context) {
                        colors = context.getResources().getIntArray(R.array.rainbow);
                    }

                    @Override
                    public void updateDrawState(TextPaint paint) {
                        paint.setStyle(Paint.Style.FILL);
                        // The gradient is textSize times the color count long, so 40 px text with
                        // 7 colors spans 280 px per pass, and MIRROR repeats it back and forth
                        // past that.
                        Shader shader = new LinearGradient(0, 0, 0, paint.getTextSize() * colors.length, colors, null, Shader.TileMode.MIRROR);
                        Matrix matrix = new Matrix();
                        // Rotating by 90 degrees turns the vertical gradient so that it runs along
                        // the line of text.
                        matrix.setRotate(90);
                        shader.setLocalMatrix(matrix);
                        paint.setShader(shader);
                    }
                }
                try {
                    // When the first user isn't blocked, the match becomes a black profile link to
                    // that user instead of colored text.
                    if (mData != null && !mData.get(0).getBlocked()) {//user not blocked
                        final GoToSettingsSpan gts = new GoToSettingsSpan(this, false, mData.get(0),null, textCname, mContext, comment_id);
                        finalTempText3.setSpan(gts, mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                    } else {
                        // Otherwise the match is rainbow when noChangeF equals R.string.colorize.
                        // Else it is cyan, and bold only when comment_id is empty.
                        if(noChangeF.equals(mContext.getString(R.string.colorize))){
                            finalTempText3.setSpan(new RainbowSpan(mContext), mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                        }else{
                            ForegroundColorSpan fsc = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.accent_cyan));
                            if(comment_id.equals("")) {
                                final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                                finalTempText3.setSpan(bss, mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                            }

                            finalTempText3.setSpan(fsc, mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                        }
                    }
                } catch (NullPointerException e) {

                    // A NullPointerException from the branch above falls back to the same styling
                    // as its else branch.
                    if (noChangeF.equals(mContext.getString(R.string.colorize))) {
                        finalTempText3.setSpan(new RainbowSpan(mContext), mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                    }else{
                        ForegroundColorSpan fsc = new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.accent_cyan));
                        if(comment_id.equals("")) {
                            final StyleSpan bss = new StyleSpan(Typeface.BOLD);
                            finalTempText3.setSpan(bss, mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                        }
                        finalTempText3.setSpan(fsc, mStatusMatcher4.start(), mStatusMatcher4.end(), 0);
                    }
                }
            }
            while(matcher2.find()){
                // N indexes this 34-entry array, so only 0 to 33 are valid. The pattern accepts up
                // to 99, and a higher holder stays as text.
                Integer[] resources = {R.drawable.emoji1, R.drawable.emoji2, R.drawable.emoji3, R.drawable.emoji4, R.drawable.emoji5, R.drawable.emoji6, R.drawable.emoji7, R.drawable.emoji8, R.drawable.emoji9, R.drawable.emoji10, R.drawable.emoji11, R.drawable.emoji12, R.drawable.emoji13,
                        R.drawable.emoji14, R.drawable.emoji15, R.drawable.emoji16, R.drawable.emoji17, R.drawable.emoji18, R.drawable.emoji19, R.drawable.emoji20, R.drawable.icon_karaokey_headsets, R.drawable.emoji21,R.drawable.emoji22,R.drawable.emoji23,R.drawable.emoji24,R.drawable.emoji25,R.drawable.emoji26,R.drawable.emoji27,
                        R.drawable.emoji28,R.drawable.emoji29,R.drawable.emoji30,R.drawable.emoji31, R.drawable.man_icon, R.drawable.talkey5};

                // A holder whose N equals R.string.twenty_one_fig gets a blank ic_empty icon one
                // ascent high, and this check comes before the range test.
                if(matcher2.group(1).equals(mContext.getString(R.string.twenty_one_fig))){
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_empty);
                    final int fontSize = ege_customConvertedPos;
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, fontSize, fontSize, true);
                    final ImageSpan is = new ImageSpan(mContext, resizedBitmap, DynamicDrawableSpan.ALIGN_BASELINE);
                    finalTempText3.setSpan(is, matcher2.start(), matcher2.end(), 0);
                    continue;
                }
                if (Integer.parseInt(matcher2.group(1)) >= resources.length) {
                    continue;
                }
                // The smiley is shown alone only when the whole text is exactly the holder, a
                // newline and noChange.
                String finalTempText2 = mContext.getString(R.string.smiley_holder) + Integer.parseInt(matcher2.group(1)) + mContext.getString(R.string.full_colon) + "\n" + noChange;
                if(finalTempText2.equals(finalTempText)){//smiley only
                    Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resources[Integer.parseInt(matcher2.group(1))]);
                    // At half the screen width with ALIGN_BOTTOM, the lone smiley is drawn large.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth, screenWidth, true);
                    final ImageSpan is = new ImageSpan(mContext, resizedBitmap, ImageSpan.ALIGN_BOTTOM);
                    finalTempText3.setSpan(is, matcher2.start(), matcher2.end(), 0);
                    continue;
                }else{
                    // A non-null tempTextBitmap replaces the emoji image for every holder. The
                    // indexed drawable is decoded only when no bitmap is given.
                    Bitmap bitmap = tempTextBitmap;
                    if(bitmap == null){
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), resources[Integer.parseInt(matcher2.group(1))]);
                    }

                    // Inline smileys are squares twice the ascent wide.
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, ege_customConvertedPos * 2, ege_customConvertedPos  * 2, true);
                    final ImageSpan is = new ImageSpan(mContext, resizedBitmap, ImageSpan.ALIGN_BOTTOM);
                    finalTempText3.setSpan(is, matcher2.start(), matcher2.end(), 0);
                }
            }
            while(matcher5.find()){
                // Needs a non-null tempTextBitmap, since createScaledBitmap throws on null.
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(tempTextBitmap, ege_customConvertedPos * 2, ege_customConvertedPos  * 2, true);
                final ImageSpan is = new ImageSpan(mContext, resizedBitmap, ImageSpan.ALIGN_BOTTOM);
                finalTempText3.setSpan(is, matcher5.start(), matcher5.end(), 0);
            }
            try {
                // A TextView gets LinkMovementMethod so its ClickableSpans respond to taps. An
                // EditText gets the cursor placed instead.
                if(message_cid_profile == null) {
                    textCname.setText(finalTempText3);
                    textCname.setMovementMethod(new LinkMovementMethod());
                } else {
                    message_cid_profile.setText(finalTempText3);
                    // setText runs first, so an out-of-range cursor skips only the selection, and
                    // the exception is swallowed below.
                    message_cid_profile.setSelection(pos_mProStufToGo);
                }
            } catch (IndexOutOfBoundsException e){
            }
        }
    }

    /**
     * Receives a key, plus whether the tap came from a span with neither user nor tag.
     */
    public interface OnMoreListener{
        void handleListClicks(String key, boolean more);
    }

    /**
     * Receives the id of the user whose mention or image was tapped.
     */
    public interface OnProfileListener{
        void handleProClicks(String key);
    }

}
