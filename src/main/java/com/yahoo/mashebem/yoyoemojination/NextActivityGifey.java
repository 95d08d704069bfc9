/*
 * Builds a post-caption screen. The user types text with @-mentions, #-tags and emoji tokens
 * picked from a grid while a preview image is shown, and sharing rewrites the mention tokens,
 * stores the caption and mention ids in SharedPreferences, captures the preview view as a bitmap
 * and passes it to the host's IEditor.uploadPost. The text watcher, the mention-list callbacks and
 * the save/share code share state: text, mData, the starting/ending query range, the
 * atFound/tagFound flags and mPressPlayKaraoke. onAttach must run first so mIEditor is set.
 * mListView and mentionListAdapter exist only after setMentionList's background load posts back to
 * initAdapter.
 */
package com.yahoo.mashebem.yoyoemojination;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.MentionDBHelper;
import com.yahoo.mashebem.yoyoemojination.Utils.BitmapUtils;
import com.yahoo.mashebem.yoyoemojination.Utils.CurrentUser;
import com.yahoo.mashebem.yoyoemojination.Utils.CustomSpannableString;
import com.yahoo.mashebem.yoyoemojination.Utils.GridImageAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.IEditor;
import com.yahoo.mashebem.yoyoemojination.Utils.MainThreadListener;
import com.yahoo.mashebem.yoyoemojination.Utils.MentionListAdapter;
import com.yahoo.mashebem.yoyoemojination.Utils.StringMunipulation;
import com.yahoo.mashebem.yoyoemojination.Utils.TextWatcherExtended;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.SquareDrawableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The adapter calls setMentioned on this fragment, through OnMentionedListener, when a row in the
 * mention list is picked.
 */
public class NextActivityGifey extends Fragment implements
        MentionListAdapter.OnMentionedListener {

    //vars
    private List<User> mItemList = new ArrayList<>();
    /**
     * Users loaded from the local MentionDBHelper store. searchForMatch checks them before any
     * Firestore query, and searchFireMatch uses them to skip the follow checks.
     */
    private ArrayList<User> mMentionedList = new ArrayList<>();
    /**
     * Users already inserted into the caption. Each user's position equals the number inside its
     * caption token, which is how sharePost, checkForEmojis and onSaveInstanceState find the
     * matching user; it is saved to and restored from the instance state bundle.
     */
    private ArrayList<User> mData = new ArrayList<>();
    /**
     * Ids added to mItemList during the current query. Every search path checks this list, so a
     * user reached by more than one query or callback shows only once.
     */
    private List<String> mStringsAttachedList = new ArrayList<>();
    private String text = "";
    private String mentioned = "";
    /**
     * Cursor position handed to CustomSpannableString after each programmatic edit of the caption.
     */
    private int posCurrent = 0;
    /**
     * Highest mention position handed out so far. It starts at -1, so with an empty mData the
     * first mention gets 0, and it only grows, even after mentions are removed.
     */
    private int atPos = -1;
    /**
     * Index just after the @ or # that opened the current query; setBitSpan and setMentioned
     * replace the range from starting-1 up to ending.
     */
    private int starting;
    private int ending;
    private String textString;
    private Boolean atFound = false;
    private IEditor mIEditor;
    private Context mContext;
    private Boolean tagFound = false;
    private CollectionReference myUserRef;
    /**
     * When false, the next afterTextChanged skips the emoji check and re-arms the flag.
     * checkForEmojis clears it before deleting text itself, so the edit that deletion causes is
     * not processed again; its initial false also makes the first change, such as the prefilled
     * setText, pass unchecked.
     */
    private Boolean mPressPlayKaraoke = false;

    //widgets
    private EditText mCaption;
    private RelativeLayout relativeLayout;
    private RecyclerView mListView;
    private Poster poster;
    private View view;
    private MentionListAdapter mentionListAdapter;
    private MentionDBHelper mentionDBHelper;
    private GridView gridView;
    /**
     * Editor for the add_comment preferences; setImage and sendToShare write through it.
     */
    private SharedPreferences.Editor editor;
    private SquareDrawableImageView talkeyIMG;

    /**
     * Grid images in display order. A grid click uses the item's index, 0 to 31 here, as the
     * number in the emoji token, so reordering this array changes what existing tokens refer to.
     */
    Integer[] mImageIds = {
            R.drawable.emoji1,
            R.drawable.emoji2,
            R.drawable.emoji3,
            R.drawable.emoji4,
            R.drawable.emoji5,
            R.drawable.emoji6,
            R.drawable.emoji7,
            R.drawable.emoji8,
            R.drawable.emoji9,
            R.drawable.emoji10,
            R.drawable.emoji11,
            R.drawable.emoji12,
            R.drawable.emoji13,
            R.drawable.emoji14,
            R.drawable.emoji15,
            R.drawable.emoji16,
            R.drawable.emoji17,
            R.drawable.emoji18,
            R.drawable.emoji19,
            R.drawable.emoji20,
            R.drawable.icon_karaokey_headsets,
            R.drawable.emoji21,
            R.drawable.emoji22,
            R.drawable.emoji23,
            R.drawable.emoji24,
            R.drawable.emoji25,
            R.drawable.emoji26,
            R.drawable.emoji27,
            R.drawable.emoji28,
            R.drawable.emoji29,
            R.drawable.emoji30,
            R.drawable.emoji31,
    };


    /**
     * Order matters here: the views and the editor are set up before setImage uses the caption's
     * paint and writes prefs, and the watcher is attached before prefilled text is set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_next_gifey, container, false);
        mContext = getContext();
        // The parcelable post from the arguments, or null when there are no arguments; the prefill
        // below and uploadPost both receive it.
        poster = getPostFromBuundle();

        mCaption = view.findViewById(R.id.comment);
        relativeLayout = view.findViewById(R.id.re1Layout1);
        mentionDBHelper = new MentionDBHelper(mContext);

        editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();

        ImageView ivPostComment = view.findViewById(R.id.ivPostComment);
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        // Users collection, used by the username prefix search and by the following/followers
        // lookups.
        myUserRef = mFirestore.collection(mContext.getString(R.string.database_user));

        talkeyIMG = view.findViewById(R.id.talkeyImageView);

        TextView tvView = view.findViewById(R.id.tvView);
        TextView tvNext = view.findViewById(R.id.tvNext);
        ImageView ivSmiley = view.findViewById(R.id.ivSmiley);
        gridView = view.findViewById(R.id.gridView);


        // Flips gridView against relativeLayout based on the grid's current visibility from the
        // layout, so one of the two is shown at start.
        toggleRecVisibility();

        tvNext.setText(mContext.getString(R.string.update_post));
        tvView.setText(mContext.getString(R.string.share));
        tvView.setVisibility(View.VISIBLE);

        ivSmiley.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh adapter and click listener are built on every smiley tap before the
                // panels are flipped.
                setupImageGrid();
                toggleRecVisibility();
            }
        });

        ImageView backer = (ImageView) view.findViewById(R.id.backArrow);

        backer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backer();
            }
        });

        ivPostComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePost();

            }
        });


        tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharePost();

            }
        });

        setImage();

        initTextListener();


        // Restore path: text and mData come back from the bundle written by onSaveInstanceState
        // and are handed to CustomSpannableString with mCaption, with the cursor at the end of the
        // text.
        if (savedInstanceState != null) {
            mData = savedInstanceState.getParcelableArrayList(mContext.getString(R.string.data));
            text = savedInstanceState.getString(mContext.getString(R.string.text));

            CustomSpannableString c = new CustomSpannableString(
                    null,
                    text,
                    mContext.getString(R.string.put_null),
                    mContext,
                    null,
                    mCaption,
                    text.length(),
                    mData,
                    mContext.getString(R.string.put_null),
                    "",
                    null,
                    null,
                    null,
                    null);


        } else {
            if (poster != null) {
                // The poster's username value is used as the initial caption text; an empty value
                // leaves the caption and mData untouched.
                String textBeforeBundle = poster.getUsername();
                if (!textBeforeBundle.equals("")) {
                    mCaption.setText(textBeforeBundle);
                    mCaption.setSelection(textBeforeBundle.length());

                    // A null mentions list from the poster becomes an empty one, so the loops over
                    // mData that follow can run.
                    mData = poster.getmData();

                    if (mData == null) {
                        mData = new ArrayList<>();
                    }


                    CustomSpannableString c = new CustomSpannableString(
                            null,
                            textBeforeBundle,
                            mContext.getString(R.string.put_null),
                            mContext,
                            null,
                            mCaption,
                            textBeforeBundle.length(),
                            mData,
                            mContext.getString(R.string.put_null),
                            "",
                            null,
                            null,
                            null,
                            null);


                }

            }

        }


        // Starts the background load of the local mention list; the adapter is created only when
        // that load finishes.
        setMentionList();//loads list of users for mention dialog


        return view;
    }

    /**
     * Returns the post stored in the fragment arguments under the post key, or null when the
     * fragment has no arguments.
     */
    private Poster getPostFromBuundle() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelable(getString(R.string.post));
        } else {
            return null;
        }
    }

    /**
     * Stops on an empty caption with an error on the field. Otherwise it rewrites each mention
     * token to its stored form and builds the mentioned string as id, separator, number and coma
     * per entry. It may append a challenge-owner mention and the challenge text, then calls
     * sendToShare. Example: a user bob at position 2 turns at_sign+"bob"+map_+"2"+full_colon+" "
     * into temp_+"2"+full_colon and adds bob's id, separator, "2", coma.
     */
    private void sharePost() {
        text = mCaption.getText().toString();
        if (TextUtils.isEmpty(text)) {
            mCaption.setError(mContext.getString(R.string.about_post));
            mCaption.requestFocus();
            return;
        } else {

            SharedPreferences nextPrefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
            hideKeyBoard();
            gridView.setVisibility(View.GONE);

            StringBuilder stringBuilder = new StringBuilder();
            // Matches ":map_" followed by one or two digits; with three digits only the first two
            // are captured.
            Pattern pattern = Pattern.compile(":map_(\\d\\d?)");
            Matcher matcher = pattern.matcher(text);

            while (matcher.find()) {
                try {
                    String mapString = mContext.getString(R.string.temp_) + matcher.group(1) + mContext.getString(R.string.full_colon);

                    // Only entries of mData whose position equals the captured number are
                    // rewritten; a number with no matching user is left in the text as it is.
                    for (int i = 0; i < mData.size(); i++) {

                        if (mData.get(i).getPosition() == Integer.parseInt(matcher.group(1))) {
                            String merger =
                                    mContext.getString(R.string.at_sign) +
                                            mData.get(i).getUsername() +
                                            mContext.getString(R.string.map_) +
                                            matcher.group(1) +
                                            mContext.getString(R.string.full_colon) +
                                            " ";

                            stringBuilder.append(mData.get(i).getUser_id()).append(mContext.getString(R.string.separator)).append(matcher.group(1)).append(mContext.getString(R.string.coma));
                            text = text.replace(merger, mapString);


                        }
                    }

                } catch (NullPointerException e) {

                }
            }

            // Set only when the challenge owner's id is added as an extra mention; sendToShare
            // passes it on to uploadPost.
            boolean needInitials = false;

            SharedPreferences.Editor editor = nextPrefs.edit();

            // First branch: the from flag is off and edit_photo equals -1. Any other combination
            // goes to the else branch.
            if (!nextPrefs.getBoolean(mContext.getString(R.string.from), false) && nextPrefs.getInt(mContext.getString(R.string.edit_photo), 0) == -1) {
                // Adds the challenge owner when the caption contains a non-empty challenge string
                // and the owner isn't the signed-in user. The new token number is mData.size(), so
                // with two mentions in the caption the owner gets token 2, appended on a new line.
                if (text.contains(nextPrefs.getString(mContext.getString(R.string.challenge), "")) && !nextPrefs.getString(mContext.getString(R.string.challenge), "").equals("") && !nextPrefs.getString(mContext.getString(R.string.field_user_id), "").equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        String mapString = mContext.getString(R.string.temp_) + mData.size() + mContext.getString(R.string.full_colon);
                        stringBuilder.append(nextPrefs.getString(mContext.getString(R.string.field_user_id), "")).append(mContext.getString(R.string.separator)).append(mData.size()).append(mContext.getString(R.string.coma));

                        text =
                                text +
                                        " \n" +
                                        mapString;

                    needInitials = true;

                } else {
                    // No owner mention in this case, so the stored picture path and the
                    // official_logo flag are cleared.
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putBoolean(mContext.getString(R.string.official_logo), false);

                    editor.apply();
                    editor.commit();


                }
                // Drops the last character, which was appended after the final entry, so the
                // stored list has nothing trailing. With no entries, mentioned keeps its previous
                // value.
                if (stringBuilder.toString().length() > 0) {
                    mentioned = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
                }

            } else {
                // With the from flag set, the challenge text is always appended after a blank
                // line; the owner token is added after it only when the owner isn't the signed-in
                // user.
                if (nextPrefs.getBoolean(mContext.getString(R.string.from), false)) {

                    String mapString = "";

                    if (!nextPrefs.getString(mContext.getString(R.string.field_user_id), "").equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        mapString = mContext.getString(R.string.temp_) + mData.size() + mContext.getString(R.string.full_colon);
                        stringBuilder.append(nextPrefs.getString(mContext.getString(R.string.field_user_id), "")).append(mContext.getString(R.string.separator)).append(mData.size()).append(mContext.getString(R.string.coma));
                        needInitials = true;
                    }

                    // Removes every space from the challenge and then puts a space before each
                    // hashtag sign. With T as the sign, "Ta Tb" becomes "TaTb" and then " Ta Tb".
                    String cap =
                            nextPrefs.getString(mContext.getString(R.string.challenge), "").replace(" ", "").replace(mContext.getString(R.string.hasttag_sign), " " + mContext.getString(R.string.hasttag_sign));

                    text =
                            text +
                                    " \n\n" +
                                    cap +
                                    " \n" +
                                    mapString;

                } else {

                    // Neither branch marked this post, so official_logo is reset to false.
                    editor.putBoolean(mContext.getString(R.string.official_logo), false);

                    editor.apply();
                    editor.commit();
                }

                if (stringBuilder.toString().length() > 0) {

                    mentioned = stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);

                }
            }
            // Runs only for a non-empty caption; mentioned and text have been finalised above.
            sendToShare(needInitials);
        }
    }


    /**
     * Clears the challenge and stores the user's priority and packages 0 in the next_gifey prefs.
     * It then writes the caption, the mentions and an empty all_videos value to the add_comment
     * prefs. Last, it captures talkeyIMG as a bitmap with the sticker frame turned off, turns the
     * frame back on and hands the post, the bitmap and the flag to the host.
     */
    private void sendToShare(boolean showInitials) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
        User user = CurrentUser.user(mContext);


        editor.putString(mContext.getString(R.string.challenge), "");

        editor.putLong(mContext.getString(R.string.priority), user.getPriority());
        editor.putInt(mContext.getString(R.string.packages), 0);

        editor.apply();
        editor.commit();

        this.editor.putString("comment", text);
        this.editor.putString(mContext.getString(R.string.mentioned_you), mentioned);
        this.editor.putString(mContext.getString(R.string.all_videos), "");

        this.editor.apply();
        this.editor.commit();

        talkeyIMG.setStickerFramed(false);
        Bitmap bitMap = BitmapUtils.getBitmapFromView(talkeyIMG);
        talkeyIMG.setStickerFramed(true);

        mIEditor.uploadPost(poster, bitMap, showInitials);
    }

    /**
     * Hides the suggestion list; called before a picked user is inserted.
     */
    private void hideMentionList() {

        mListView.setVisibility(View.GONE);
    }

    /**
     * Both callbacks keep text and posCurrent in step with the field. onTextChanged feeds the open
     * @ or # query to the search methods, and afterTextChanged looks for emoji and mention tokens
     * next to the cursor.
     */
    private void initTextListener() {

        mCaption.addTextChangedListener(new TextWatcherExtended() {


            @Override
            public void afterTextChanged(Editable editable, boolean changes, int position) {

                text = String.valueOf(editable);
                posCurrent = position;

                if (changes && mPressPlayKaraoke) {
                    try {
                        // The narrow scan reads the 8 characters before the cursor. When the
                        // cursor is closer than that to the start, say at 5, subSequence(-3, 5)
                        // throws and the whole text is scanned instead.
                        checkForEmojis(editable, position, 8);
                    } catch (IndexOutOfBoundsException e) {
                        checkForEmojis(editable, position, 0);
                    }
                } else {
                    mPressPlayKaraoke = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                // The query runs from just after the @ through the character just typed. Example:
                // in "hi @bo" the @ sits at index 3, so starting is 4, and typing o at index 5
                // gives substring(4, 6) = "bo". If the cursor moves back before the trigger, begin
                // exceeds end, the call throws and the query is closed.
                if (atFound) {

                    try {
                        textString = s.toString().substring(starting, start + 1);
                        ending = start + 1;
                        mListView.setVisibility(View.VISIBLE);
                        mItemList.clear();
                        mStringsAttachedList.clear();
                        textString.toLowerCase();
                        searchForMatch();

                    } catch (StringIndexOutOfBoundsException e) {
                        atFound = false;
                    }


                }
                // Same range logic as the @ query, lowercased and sent to the tag search. Both
                // flags share starting, so whichever trigger was typed last sets the range.
                if (tagFound) {

                    try {

                        textString = s.toString().substring(starting, start + 1);
                        ending = start + 1;
                        mListView.setVisibility(View.VISIBLE);
                        mItemList.clear();
                        mStringsAttachedList.clear();
                        textString = textString.toLowerCase();
                        searchForTag();

                    } catch (StringIndexOutOfBoundsException e) {
                        tagFound = false;
                    }

                }

                // A typed space (the inserted text being exactly " ") closes both queries and
                // hides the list.
                if (s.toString().substring(start, start + count).equals(" ")) {
                    atFound = false;
                    tagFound = false;
                    mListView.setVisibility(View.GONE);
                }

                // Any at sign from the edit start to the end of the text, not just the inserted
                // character, opens a query starting one past the edit start. The loop sets the
                // same values on each hit. It runs after the space check, so a typed @ reopens the
                // query.
                Pattern atMatch = Pattern.compile(mContext.getString(R.string.at_sign));
                Matcher matchAt = atMatch.matcher(s.toString().substring(start));
                while (matchAt.find()) {
                    starting = start + 1;
                    atFound = true;
                }

                // Same detection for the hashtag sign. It writes the same starting field, so both
                // flags can be on at once.
                Pattern atMatch2 = Pattern.compile(mContext.getString(R.string.hasttag_sign));
                Matcher matchAt2 = atMatch2.matcher(s.toString().substring(start));
                while (matchAt2.find()) {
                    starting = start + 1;
                    tagFound = true;
                }
            }
        });
    }


    /**
     * With i equal to 8, the emoji pattern is tested on the 6 characters before start and the map
     * pattern on the 8 before start; any other value tests the whole text. The deletions below
     * remove a token that ends exactly at start.
     */
    private void checkForEmojis(Editable s, int start, int i) {

        Pattern pattern = Pattern.compile(mContext.getString(R.string.smiley_holder) + "(\\d\\d?):");
        Pattern mapPattern = Pattern.compile(":map_(\\d\\d?):");

        Matcher matcher;
        Matcher mapMatcher;

        if (i == 8) {
            matcher = pattern.matcher(s.subSequence(start - 6, start).toString());
            mapMatcher = mapPattern.matcher(s.subSequence(start - 8, start).toString());
        } else {
            matcher = pattern.matcher(s.toString());
            mapMatcher = mapPattern.matcher(s.toString());
        }

        // Opens an @ query if an at sign sits at or after start, or one position earlier; at start
        // 0 the second substring throws and is ignored.
        Pattern atMatch = Pattern.compile(mContext.getString(R.string.at_sign));
        Matcher matchAt = atMatch.matcher(s.toString().substring(start));
        while (matchAt.find()) {
            starting = start + 1;
            atFound = true;
        }

        try {
            Matcher matchAt2 = atMatch.matcher(s.toString().substring(start - 1));
            while (matchAt2.find()) {
                starting = start;
                atFound = true;

            }

        } catch (StringIndexOutOfBoundsException e) {

        }

        // The length to delete starts as map_+n+full_colon. If a mentioned user has position n, it
        // becomes the full at_sign+username+map_+n+full_colon form and that user is dropped from
        // mData. Example: for bob at position 3, that form's length plus one characters ending at
        // start are deleted.
        if (mapMatcher.find()) {
            mPressPlayKaraoke = false;
            String mapString = mContext.getString(R.string.map_) + mapMatcher.group(1) + mContext.getString(R.string.full_colon);
            int thisPos = 0;
            for (int j = 0; j < mData.size(); j++) {

                if (mData.get(j).getPosition() == Integer.parseInt(mapMatcher.group(1))) {
                    String merger = mContext.getString(R.string.at_sign) + mData.get(j).getUsername() + mContext.getString(R.string.map_) + mapMatcher.group(1) + getString(R.string.full_colon);
                    thisPos = j;
                    mapString = merger;
                }
            }

            // Deletes one character more than the token, and the cursor is placed at the start of
            // the deleted range.
            mCaption.getText().delete(start - mapString.length() - 1, start);
            mData.remove(thisPos);
            text = mCaption.getText().toString();
            posCurrent = start - mapString.length() - 1;


            CustomSpannableString c = new CustomSpannableString(
                    null,
                    text,
                    mContext.getString(R.string.put_null),
                    mContext,
                    null,
                    mCaption,
                    posCurrent,
                    mData,
                    mContext.getString(R.string.put_null),
                    "",
                    null,
                    null,
                    null,
                    null);
        }

        // Deletes a whole emoji token, the holder, its number and full_colon, ending at start, and
        // leaves the cursor where the token began.
        if (matcher.find()) {

            mPressPlayKaraoke = false;

            String s1 = mContext.getString(R.string.smiley_holder) + (matcher.group(1)) + mContext.getString(R.string.full_colon);
            mCaption.getText().delete(start - s1.length(), start);
            text = mCaption.getText().toString();
            posCurrent = start - s1.length();


            CustomSpannableString c = new CustomSpannableString(
                    null,
                    text,
                    mContext.getString(R.string.put_null),
                    mContext,
                    null,
                    mCaption,
                    posCurrent,
                    mData,
                    mContext.getString(R.string.put_null),
                    "",
                    null,
                    null,
                    null,
                    null);
        }

    }


    /**
     * Rows marked blocked are tags: their username replaces the trigger and query text as plain
     * text. Other rows become mention tokens through setBitSpan, with the user's bitmap scaled to
     * twice the text ascent. Example: an ascent of -20 gives 40x40. A user with no bitmap gets the
     * default icon, unscaled.
     */
    @Override
    public void setMentioned(User user) {
        hideMentionList();
        mItemList.clear();
        try {
            if (!user.getBlocked()) {
                int size = (int) -mCaption.getPaint().ascent();
                if (user.getBitmap() == null) {

                    user.setBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.man_icon));
                    setBitSpan(user);


                } else {


                    user.setBitmap(
                            Bitmap.createScaledBitmap(
                                    user.getBitmap(),
                                    size * 2,
                                    size * 2,
                                    true));

                    setBitSpan(user);

                }
            } else {
                tagFound = false;
                // The range runs from the trigger character (starting-1) to ending. Example: with
                // # at 3 and "fu" typed, [3, 6) is replaced.
                int index = starting - 1;
                int firstIndex = index;
                int lastIndex = ending;
                int iStart = Math.min(firstIndex, lastIndex);
                int iEnd = Math.max(firstIndex, lastIndex);
                mCaption.getText().replace(iStart, iEnd, user.getUsername(), 0, user.getUsername().length());

            }
        } catch (NullPointerException e) {

        }


    }

    /**
     * Gives the mention the next position: the larger of atPos and every position in mData, plus
     * one. Example: positions 0 and 1 give 2. It replaces the trigger and query with
     * temp_+"2"+full_colon+" " and puts the cursor after it. If that range is out of bounds, text
     * becomes just the token. The user is then added to mData with that position.
     */
    private void setBitSpan(User user) {
        atFound = false;
        int index = starting - 1;
        int firstIndex = index;
        int lastIndex = ending;
        int iStart = Math.min(firstIndex, lastIndex);
        int iEnd = Math.max(firstIndex, lastIndex);

        for (User u : mData) {
            atPos = Math.max(atPos, u.getPosition());
        }
        atPos++;
        String h = mContext.getString(R.string.temp_) + atPos + mContext.getString(R.string.full_colon) + " ";

        posCurrent = h.length() + index;

        try {
            mCaption.getText().replace(iStart, iEnd, h, 0, h.length());
            text = mCaption.getText().toString();
        } catch (IndexOutOfBoundsException e) {
            text = h;
        }

        user.setPosition(atPos);
        user.setBlocked(false);
        mData.add(user);


        CustomSpannableString c = new CustomSpannableString(
                null,
                text,
                mContext.getString(R.string.put_null),
                mContext,
                null,
                mCaption,
                posCurrent,
                mData,
                mContext.getString(R.string.put_null),
                "",
                null,
                null,
                null,
                null);
    }

    /**
     * The local store is read off the main thread only if it reports itself available; initAdapter
     * then runs on the main thread with whatever list was loaded.
     */
    private void setMentionList() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                if (mentionDBHelper.isAvailable(mContext)) {
                    mMentionedList = mentionDBHelper.getUserList(mContext);


                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                initAdapter();
            }
        }.execute();

    }

    /**
     * Reverse layout stacked from the end shows the first item at the bottom of the list. The
     * adapter holds mItemList and mMentionedList as passed here.
     */
    private void initAdapter() {
        mListView = view.findViewById(R.id.result_list);
        mListView.setHasFixedSize(true);


        LinearLayoutManager mManager = new LinearLayoutManager(mContext);
        mManager.setReverseLayout(true);
        mManager.setStackFromEnd(true);
        mListView.setLayoutManager(mManager);
        mentionListAdapter = new MentionListAdapter(mItemList, mMentionedList, this, mContext, false);
        mListView.setAdapter(mentionListAdapter);
    }

    private void searchForTag() {
        if (textString.length() != 0) {
            SharedPreferences nextPrefs = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
            String cap =
                    nextPrefs.getString(mContext.getString(R.string.challenge), "");

            User user = new User();

            user.setUsername(cap);
            user.setUser_id("");
            user.setBlocked(true);
            mItemList.add(user);

            mentionListAdapter.notifyDataSetChanged();

            // Search substring from start to finish of comment.
            FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
            mFirestore.collection(mContext.getString(R.string.zulu) + getTimestamp().substring(0, 10))
                    .orderBy(mContext.getString(R.string.tag_id))
                    .startAt(textString)
                    .endAt(textString + "\uf8ff")
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (!task.getResult().isEmpty()) {

                                    for (QueryDocumentSnapshot document : task.getResult()) {

                                        User user = document.toObject(User.class);
                                        user.setUser_id(document.getId());
                                        user.setBlocked(true);
                                        // Tag rows show the hashtag sign plus the document id and
                                        // are blocked, so setMentioned inserts them as plain text.
                                        user.setUsername(mContext.getString(R.string.hasttag_sign) + document.getId());

                                        if (!mStringsAttachedList.contains(user.getUser_id())) {

                                            addAdpater(user);

                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Formats the current time with the date_format pattern; searchForTag takes its first 10
     * characters, so the pattern must produce at least that many.
     */
    private String getTimestamp() {
        return new SimpleDateFormat(mContext.getString(R.string.date_format)).format(new Date());
    }

    /**
     * Normalises the query through contains and passes it to the adapter. It then adds every local
     * user whose lowercased username contains it; users with a null username are skipped by the
     * catch. Any local hit means Firestore is not queried.
     */
    private void searchForMatch() {

        if (textString.length() != 0) {
            textString = contains(textString.toLowerCase());
            mentionListAdapter.setSearchText(textString);
            boolean found = false;
            for (User user : mMentionedList) {
                try {

                    if (user.getUsername().toLowerCase().contains(textString)) {
                        found = true;
                        user.setFrom_id(0);
                        user.setBlocked(false);
                        addAdpater(user);

                    }
                } catch (NullPointerException e) {
                }

            }
            if (found == false) {
                searchFireMatch();
            }
        }
    }

    /**
     * Runs a username prefix query over the users collection. Each hit that isn't the signed-in
     * user and isn't listed yet clears mItemList, then is added directly if it is in the local
     * list, or goes to the follow checks otherwise.
     */
    private void searchFireMatch() {
        Query query;
        query = myUserRef
                .orderBy(mContext.getString(R.string.field_username))
                .startAt(textString)
                .endAt(textString + "\uf8ff");
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            if (!task.getResult().isEmpty()) {
                                for (QueryDocumentSnapshot documentSnapshot : task.getResult()) {

                                    User user = documentSnapshot.toObject(User.class);
                                    user.setUser_id(documentSnapshot.getId());
                                    user.setBlocked(false);
                                    user.setOther_id(FirebaseAuth.getInstance().getCurrentUser().getUid());
                                    boolean foundIt = user.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid());

                                    if (!foundIt && !mStringsAttachedList.contains(user.getUser_id())) {
                                        mItemList.clear();
                                        boolean find = false;

                                        if (mMentionedList.size() > 0) {

                                            for (User u : mMentionedList) {
                                                if (u.getUser_id().equals(documentSnapshot.getId())) {
                                                    find = true;
                                                    user.setFrom_id(0);

                                                    addAdpater(user);
                                                }
                                            }
                                        }

                                        if (!find) {
                                            followerSearch(user);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Records the id for the duplicate checks, appends the row and refreshes the adapter, which
     * shares mItemList.
     */
    private void addAdpater(User user) {
        mStringsAttachedList.add(user.getUser_id());
        mItemList.add(user);
        mentionListAdapter.notifyDataSetChanged();
    }

    /**
     * Looks for this user in the signed-in user's database_following subcollection. An existing
     * document with status true and not blocked adds the row. A missing document falls through to
     * followingSearch; an existing one that fails the test ends the search.
     */
    private void followerSearch(final User user) {
        DocumentReference documentReference = myUserRef
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_following))
                .document(user.getUser_id());

        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    Follow follow = documentSnapshot.toObject(Follow.class);
                    if (follow.getStatus() && !follow.getBlocked() && !mStringsAttachedList.contains(user.getUser_id())) {
                        user.setFrom_id(0);
                        addAdpater(user);

                    }
                } else {
                    if (!mStringsAttachedList.contains(user.getUser_id())) {
                        followingSearch(user);

                    }
                }
            }
        });
    }

    /**
     * Same test against the database_followers subcollection; this is the last check, so a missing
     * or failing document adds nothing.
     */
    private void followingSearch(final User user) {
        DocumentReference documentReference = myUserRef
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                .collection(mContext.getString(R.string.database_followers))
                .document(user.getUser_id());

        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (documentSnapshot.exists()) {
                    Follow follow = documentSnapshot.toObject(Follow.class);
                    if (follow.getStatus() && !follow.getBlocked() && !mStringsAttachedList.contains(user.getUser_id())) {
                        user.setFrom_id(0);
                        addAdpater(user);

                    }
                }
            }
        });
    }

    /**
     * Scans for the first '.' or ' '. A dot first applies replaceSpace and a space first applies
     * condenseUsername, once; a string with neither comes back unchanged. Example: in "a.b c" the
     * dot comes first.
     */
    private String contains(String s) {

        char[] str = s.toCharArray();
        for (char aStr : str) {
            if (aStr == '.') {
                s = StringMunipulation.replaceSpace(s);
                break;
            } else if (aStr == ' ') {
                s = StringMunipulation.condenseUsername(s, mContext);
                break;
            }
        }

        return s;
    }

    /**
     * Columns are a seventh of the screen width, for example 1080 px gives 154. Every item gets
     * the same drawable label. A click replaces the current selection, clamped to 0 when there is
     * none, with smiley_holder + index + full_colon + " ", such as index 4.
     */
    private void setupImageGrid() {
        DisplayMetrics d = getResources().getDisplayMetrics();
        int weight = d.widthPixels / 7;

        gridView.setColumnWidth(weight);
        gridView.setAlpha(0.9f);
        ArrayList<Integer> imageList = new ArrayList<>(Arrays.asList(mImageIds));

        ArrayList<String> labelList = new ArrayList<>();

        for (Integer i : mImageIds) {
            labelList.add(mContext.getString(R.string.drawable));
        }

        GridImageAdapter adapter = new GridImageAdapter(
                mContext,
                R.layout.layout_sticker_list_item,
                imageList,
                labelList,
                "");
        gridView.setAdapter(adapter);


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                String h = mContext.getString(R.string.smiley_holder) + position + mContext.getString(R.string.full_colon) + " ";


                int start = Math.max(mCaption.getSelectionStart(), 0);
                int end = Math.max(mCaption.getSelectionEnd(), 0);


                mCaption.getText().replace(Math.min(start, end), Math.max(start, end),
                        h, 0,
                        h.length());


                text = mCaption.getText().toString();
                posCurrent = start + h.length();

                CustomSpannableString c = new CustomSpannableString(
                        null,
                        text,
                        mContext.getString(R.string.put_null),
                        mContext,
                        null,
                        mCaption,
                        posCurrent,
                        mData,
                        mContext.getString(R.string.put_null),
                        "",
                        null,
                        null,
                        null,
                        null);
            }
        });
    }

    /**
     * Only VISIBLE and GONE are handled; an INVISIBLE grid leaves both views as they are.
     */
    private void toggleRecVisibility() {
        if (gridView.getVisibility() == View.VISIBLE) {
            gridView.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.VISIBLE);

        } else if (gridView.getVisibility() == View.GONE) {
            relativeLayout.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Back first closes an open emoji grid; only when the grid is hidden does it ask the host to
     * remove this fragment.
     */
    public void backer() {
        if (gridView.getVisibility() == View.VISIBLE) {
            toggleRecVisibility();

        } else {
            mIEditor.removePostNxtFragment();
        }
    }

    /**
     * Does nothing when view is null, which is only before onCreateView has run.
     */
    private void hideKeyBoard() {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }


    }

    /**
     * Splits the read_more pref on the coma. With more than one entry, the argument bitmap is
     * drawn with a "+N" badge where N is the entry count minus one, so "a,b,c" gives "+2"; an
     * empty pref splits into one entry and the plain bitmap loads. It stores position "0", or
     * select_talkey_pos (default 3) when talkey_x is set, and stores the chosen talkey_type
     * string, empty when talkey_x is off.
     */
    private void setImage() {
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);

        talkeyIMG.setVisibility(View.VISIBLE);

        final String s = mContext.getString(R.string.read_more);
        final String[] readMore = preferences.getString(s, "").split(mContext.getString(R.string.coma));
        String talkey = "";

        Bitmap bm = getMapFromBuundle();

        if (readMore.length > 1) {

            float ascent = mCaption.getPaint().ascent();
            float descent = mCaption.getPaint().descent();
            float textSize = mCaption.getTextSize();
            float stroke = mCaption.getPaint().getStrokeWidth();

            final Bitmap it = BitmapUtils.setRoundedCroppedBitmap(
                    (int) getResources().getDimension(R.dimen.thirty),
                    textSize,
                    mContext.getString(R.string.plus_sign) + (readMore.length - 1),
                    stroke,
                    ascent,
                    descent, true, bm, ContextCompat.getColor(mContext, R.color.blue));
            Glide.with(mContext).load(it).into(talkeyIMG);
        } else {

            Glide.with(mContext).load(bm).into(talkeyIMG);
        }

        editor.putString(mContext.getString(R.string.position), String.valueOf(0));

        if (preferences.getBoolean(mContext.getString(R.string.talkey_x), false)) {

            SharedPreferences talkeyPrefs = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
            talkey = talkeyPrefs.getBoolean(mContext.getString(R.string.talkey_type), false) ? mContext.getString(R.string.talkey) : mContext.getString(R.string.talkey_yoyo);

            addTalkey(talkeyPrefs.getBoolean(mContext.getString(R.string.talkey_type), false));

            SharedPreferences pre = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
            int position = pre.getInt(mContext.getString(R.string.select_talkey_pos), 3);
            editor.putString(mContext.getString(R.string.position), String.valueOf(position));

        }

        editor.putString(mContext.getString(R.string.talkey_type), talkey);
        editor.apply();
        editor.commit();


    }

    /**
     * Resets talkeyIMG and adds the chosen drawable at the stored position, default 3, with the
     * frame on. When the flag is false, it also loads the fourth coma-separated entry of the
     * walkey pref, so that pref needs at least four entries.
     */
    private void addTalkey(boolean talkey) {

        Bitmap bm;
        if (talkey) {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.talkey9);
        } else {
            bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.man_icon);

        }

        ArrayList<Bitmap> all_talkeys = new ArrayList<>();
        all_talkeys.add(bm);

        SharedPreferences pre = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);

        int position = pre.getInt(mContext.getString(R.string.select_talkey_pos), 3);
        talkeyIMG.resetTalkey();

        talkeyIMG.setDragKeyLa(false);
        talkeyIMG.addNewBitMoji(bm);
        talkeyIMG.setPosition(position);

        talkeyIMG.setStickerFramed(true);
        talkeyIMG.addNewBitTalkey2(0);
        if (!talkey) {
            SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);
            String walkeyPaths = preferences.getString(mContext.getString(R.string.walkey), "");

            loadBitmap(walkeyPaths.split(mContext.getString(R.string.coma))[3]);
        }


    }

    /**
     * Loads the URL as a bitmap. When it is ready, talkeyIMG is reset and rebuilt with it in place
     * of the placeholder icon, in the same order as addTalkey. Both callbacks return false, so
     * Glide continues its own handling; on failure the placeholder stays.
     */
    private void loadBitmap(String url) {

        Glide.with(mContext)
                .asBitmap()
                .load(url)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        SharedPreferences pre = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit_pos), Context.MODE_PRIVATE);
                        int position = pre.getInt(mContext.getString(R.string.select_talkey_pos), 3);


                        talkeyIMG.resetTalkey();

                        talkeyIMG.setDragKeyLa(false);
                        talkeyIMG.setPosition(position);


                        talkeyIMG.addNewBitMoji(resource);
                        talkeyIMG.setStickerFramed(true);
                        talkeyIMG.addNewBitTalkey2(0);
                        return false;
                    }
                }))
                .submit();
    }

    /**
     * Returns the bitmap stored under the map_ key, or null when the fragment has no arguments;
     * setImage loads whatever this returns.
     */
    private Bitmap getMapFromBuundle() {

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            return bundle.getParcelable(mContext.getString(R.string.map_));
        } else {
            return null;
        }

    }

    /**
     * The host must implement IEditor; if it doesn't, the cast error is swallowed and mIEditor
     * stays null for sharePost and backer.
     */
    @Override
    public void onAttach(Context context) {
        try {
            mIEditor = (IEditor) context;
        } catch (ClassCastException e) {

        }

        super.onAttach(context);
    }

    /**
     * Rewrites the mention tokens in the text field to the temp_ form, as sharePost does but
     * without building the mentioned list, then saves text and mData for the restore branch in
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        Pattern pattern = Pattern.compile(":map_(\\d\\d?)");
        Matcher matcher = pattern.matcher(mCaption.getText().toString());

        while (matcher.find()) {
            String mapString = mContext.getString(R.string.temp_) + matcher.group(1) + mContext.getString(R.string.full_colon);
            try {
                for (int i = 0; i < mData.size(); i++) {

                    if (mData.get(i).getPosition() == Integer.parseInt(matcher.group(1))) {
                        String merger =
                                mContext.getString(R.string.at_sign) +
                                        mData.get(i).getUsername() +
                                        mContext.getString(R.string.map_) +
                                        matcher.group(1) +
                                        mContext.getString(R.string.full_colon) +
                                        " ";

                        text = text.replace(merger, mapString);


                    }
                }

            } catch (NullPointerException e) {
            }
        }

        outState.putString(mContext.getString(R.string.text), text);
        outState.putParcelableArrayList(mContext.getString(R.string.data), mData);

        super.onSaveInstanceState(outState);
    }


}
