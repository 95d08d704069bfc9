/*
 * Runs the home feed RecyclerView. The type code of each row in mItemList picks a holder class in
 * onCreateViewHolder, and that class picks a branch in onBindViewHolder. Carousel rows host inner
 * horizontal adapters. Post rows are filled by bindGridItem, bindTalkeyItem and bindWalkeyItem,
 * which show the stored counts at once and then let Firestore reads and Glide loads finish later.
 * Those later results write like and reyoyo flags back into the row's Poster and redraw the
 * caption with mention avatars once all mentioned users have loaded. Click handlers change that
 * same Poster and the visible counts first, send the change through FirebaseMethods.batched, and
 * pass navigation or recording to MainActivity, often after writing editor state into
 * SharedPreferences. The fields menItemList, gridWidth, lastPos and Clicker are shared across
 * binds and callbacks, while addItem, check_list and the changeItem methods edit mItemList in
 * place and notify the rows they touch.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.common.collect.ImmutableSet;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.util.Log;
import com.yahoo.mashebem.yoyoemojination.SqliteHelpers.CurrentYoyoSqliteHelper;
import static android.content.Context.MODE_PRIVATE;
import com.google.firebase.firestore.QuerySnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Like;
import de.hdodenhof.circleimageview.CircleImageView;
import com.google.firebase.firestore.Query;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Adapter for the main list. Walkey items are bound by bindWalkeyItem, and the adapter itself is
 * the more and profile listener for the caption spans it creates.
 *
 * Feed adapter that binds posts and handles their likes, reposts, mentions and recording controls.
 * It is also the more and profile listener for caption spans.
 *
 * Adapter over mItemList. It also passes itself to CustomSpannableString as both the "more" and
 * the profile listener.
 *
 * Adapter over mItemList whose rows are told apart by getItemType codes: 4 is a ChallengeItem, 7 a
 * PostItem, 10 a FindItem, 11 a TalkeyItem and 12 a WalkeyItem. Each item is cast by its code.
 *
 * Feed adapter: items of type 7, 11 and 12 wrap a Poster as PostItem, TalkeyItem and WalkeyItem.
 * mContext is cast to MainActivity in the click handlers, so it must be that activity.
 */
public class MainListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements CustomSpannableString.OnMoreListener, CustomSpannableString.OnProfileListener {
    /**
     * Offset added to the number parsed from Other_path in bindTalkeyItem, so talkey stickers
     * index the tail of mImageIds. That table has 37 entries, indices 0 to 36, so with this offset
     * only Other_path values from -32 to 4 land inside it.
     */
    private static final int SELECT_TALKEY = 32;
    /**
     * Feed rows, shared by reference with whoever built the adapter, since the constructor stores
     * the list it is handed. addItem, check_list and the changeItem methods insert, replace and
     * remove entries in this same object and then notify. Changes the caller makes to it reach the
     * screen only through a notify call.
     */
    private ArrayList<Item> mItemList;
    /**
     * User cache that search and the three mention loops scan before they read Firestore. search
     * appends each fetched author who is not blocked, so later binds for that author find the user
     * here and skip the network read.
     */
    private List<User> menItemList;
    /**
     * Log tag. The Log.d calls in this class pass the same "mla" literal directly.
     */
    public static final String TAG = "mla";
    /**
     * Activity the adapter lives in. The click handlers cast it to MainActivity, and it also
     * supplies resources, SharedPreferences and the Glide scope for every load.
     */
    private Context mContext;
    private final static Set<String> IMAGE_PATHS = ImmutableSet.of(
            "walkey",
            "talkey"
    );

    /**
     * Side in pixels of the square post image. It is recomputed from the screen width on each bind
     * and halved while the poster is online, so 1080 becomes 540. userPostInfo also resets it,
     * which is why bindWalkeyItem copies it into postWidth before its image load returns.
     */
    private int gridWidth;

    /**
     * Root of the users collection. Reads and writes for users, likes, reyoyos, comments and
     * following are built under its documents. addItem's tag query instead starts from a top-level
     * posts collection.
     */
    private CollectionReference myUserRef;
    /**
     * Shared writer for single likes, double likes and reyoyos. Each handler calls its batched
     * method after it has already updated the Poster and the row text.
     */
    private FirebaseMethods firebaseMethods;
    /**
     * Stores the three references without copying them and prepares the users collection root and
     * FirebaseMethods once. mContext must already resolve string resources, because the collection
     * name is read here.
     */
    MainListAdapter(Context mContext, ArrayList<Item> mItemList, List<User> menItemList){
        this.mItemList = mItemList;
        this.menItemList = menItemList;
        this.mContext = mContext;
        myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        firebaseMethods = new FirebaseMethods(mContext, 0, null, null, null);
    }

    /**
     * Posters shown by the header row's inner ChallengeAdapter. addItem swaps in the data of each
     * type 4 item and appends posters found by its tag query. getmChallengeList returns this same
     * object.
     */
    private ArrayList<Poster> mChallengeList = new ArrayList<>();

    /**
     * Users shown by the inner ShoutOutAdapter or FindFriendListAdapter of a find row. addItem
     * replaces it with the data of each type 10 item it inserts.
     */
    private ArrayList<User> mFindList = new ArrayList<>();

    /**
     * Gate read by the single-like tap handlers. While it is true, a tap does not toggle the like.
     * That tap, like any tap whose guard fails, sets it back to false, so only one tap is
     * swallowed.
     */
    private Boolean Clicker = false;

    /**
     * Value returned by getLastPos. Each post bind sets it to its own position. Each bind of an
     * add row, and each creation of an inner adapter for a find row, adds one to it instead.
     */
    private int lastPos = 0;

    /**
     * Drawable table read by index. bindTalkeyItem uses Other_path plus SELECT_TALKEY, and
     * bindWalkeyItem uses the fixed index 33 as the overlay for talkey posts. Reordering or
     * inserting entries therefore changes which images those posts show.
     */
    private Integer[] mImageIds = {
            R.drawable.emoji1, R.drawable.emoji2, R.drawable.emoji3,
            R.drawable.emoji4, R.drawable.emoji5, R.drawable.emoji6,
            R.drawable.emoji7, R.drawable.emoji8, R.drawable.emoji9,
            R.drawable.emoji10, R.drawable.emoji11, R.drawable.emoji12,
            R.drawable.emoji13, R.drawable.emoji14, R.drawable.emoji15,
            R.drawable.emoji16, R.drawable.emoji17, R.drawable.emoji18,
            R.drawable.emoji19, R.drawable.emoji20, R.drawable.icon_karaokey_headsets,
            R.drawable.emoji21, R.drawable.emoji22, R.drawable.emoji23,
            R.drawable.emoji24, R.drawable.emoji25, R.drawable.emoji26,
            R.drawable.emoji27, R.drawable.emoji28, R.drawable.emoji29,
            R.drawable.emoji30, R.drawable.emoji31, R.drawable.talkey1,
            R.drawable.talkey3, R.drawable.talkey5, R.drawable.talkey7, R.drawable.talkey9};

    /**
     * Picks the holder class from the item's type code. Header (4) and find (10) rows share one
     * layout, and talkey (11), walkey (12) and every other code share the post layout. The holder
     * class alone therefore tells onBindViewHolder which bind to run. A code not listed here gets
     * a PostViewHolder, whose bind casts the item to PostItem.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 4){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.challenge_psycho_layout, parent, false);
            return new HeaderViewHolder(view);
        }else if (viewType == 10){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.challenge_psycho_layout, parent, false);
            return new FindViewHolder(view);
        }else if (viewType == 9) {

             // Code 9 is the add-new-post row, the only type with its own layout and an
             // AddViewHolder.
             View view = LayoutInflater.from(parent.getContext())
                     .inflate(R.layout.layout_add_new_posts, parent, false);
             return new AddViewHolder(view);
         }else if (viewType == 11) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new TalkeyViewHolder(view);
        }else if (viewType == 12) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new WalkeyViewHolder(view);
        }else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.all_posts_layout, parent, false);
            return new PostViewHolder(view);
         }
    }

    /**
     * Dispatches on the holder class created for the row. RecyclerView's default payload overload
     * forwards here as well, so the notifyItemChanged(i, item) calls in this class rebind the
     * whole row, not part of it.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderViewHolder) {
            // A new horizontal LinearLayoutManager is installed on every bind, so the inner list
            // starts again from its first item.
            LinearLayoutManager layoutManager = new LinearLayoutManager(((HeaderViewHolder) holder).recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            ((HeaderViewHolder) holder).recyclerView.setLayoutManager(layoutManager);

            // The inner ChallengeAdapter is built once per holder over mChallengeList, and later
            // binds only notify it. The header title is written only in this first branch, so a
            // recycled header keeps the title of the item it was first bound to.
            if (((HeaderViewHolder) holder).recyclerView.getAdapter() == null) {
                ((HeaderViewHolder) holder).username.setText(mItemList.get(position).getItemTitle());

                // Receives the mChallengeList object held at this moment. A later addItem of a
                // type 4 item reassigns the field, and the adapter set here keeps reading the list
                // object it was given.
                ChallengeAdapter mYoyoIdsAdapter = new ChallengeAdapter(mChallengeList, mContext);

                ((HeaderViewHolder) holder).recyclerView.setAdapter(mYoyoIdsAdapter);

            }else {
                ((HeaderViewHolder) holder).recyclerView.getAdapter().notifyDataSetChanged();
            }

        }else if(holder instanceof FindViewHolder){
            // As in the header branch, a fresh horizontal manager replaces the previous one on
            // each bind. The saved scroll index below is reapplied only when the existing inner
            // adapter is kept.
            LinearLayoutManager layoutManager = new LinearLayoutManager(((FindViewHolder)holder).recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            ((FindViewHolder) holder).recyclerView.setLayoutManager(layoutManager);

            ((FindViewHolder) holder).username.setText(mItemList.get(position).getItemTitle());
            // A row titled with the shout_out string needs a ShoutOutAdapter. Any other title
            // needs a FindFriendListAdapter.
            boolean shoutRow = mItemList.get(position).getItemTitle().equals(mContext.getString(R.string.shout_out));
            // The inner adapter is rebuilt when the holder has none, or when its class no longer
            // fits the title, such as a holder that showed a friends row being recycled into a
            // shout-out row. Otherwise the existing adapter is just notified.
            if (((FindViewHolder) holder).recyclerView.getAdapter() == null
                    || (((FindViewHolder) holder).recyclerView.getAdapter() instanceof ShoutOutAdapter) != shoutRow) {
                // Incremented only when an inner adapter is created, not on later rebinds.
                lastPos++;

                if (mItemList.get(position).getItemTitle().equals(mContext.getString(R.string.shout_out))) {
                    ShoutOutAdapter mYoyoIdsAdapter = new ShoutOutAdapter(mContext, mFindList);
                    ((FindViewHolder) holder).recyclerView.setAdapter(mYoyoIdsAdapter);
                } else {
                    // Both inner adapters read mFindList, the list taken from the last type 10
                    // item given to addItem.
                    FindFriendListAdapter mFindFriendsListAdapter = new FindFriendListAdapter(mContext, mFindList, true, false);
                    ((FindViewHolder) holder).recyclerView.setAdapter(mFindFriendsListAdapter);
                }
            }else {
                ((FindViewHolder) holder).recyclerView.getAdapter().notifyDataSetChanged();
                // restore the saved scroll position of the horizontal list
                SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                // The index is read from the add_comment preferences under the pos key and
                // defaults to 0. It has to be reapplied because the layout manager installed above
                // starts at the first item.
                int mPosition = prefs.getInt(mContext.getString(R.string.pos), 0);
                layoutManager.scrollToPosition(mPosition);
            }
        }

        else if(holder instanceof PostViewHolder) {
            // PostViewHolder and AddViewHolder reach the two bindGridItem overloads, which the
            // compiler tells apart by the holder type.
            bindGridItem((PostViewHolder) holder, position);
        }else if(holder instanceof  AddViewHolder) {
            // Add rows raise lastPos by one on each bind, whereas the post binds set it to their
            // position.
            lastPos++;
            bindGridItem((AddViewHolder) holder, position);
        }else if(holder instanceof TalkeyViewHolder) {
            bindTalkeyItem((TalkeyViewHolder) holder, position);
        }else if(holder instanceof WalkeyViewHolder) {
            bindWalkeyItem((WalkeyViewHolder) holder, position);
        }
    }

    /**
     * Holds the title view and the inner horizontal list found in challenge_psycho_layout.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        TextView username;
        HeaderViewHolder(View itemView){
            super(itemView);
            recyclerView = itemView.findViewById(R.id.list);
            username=itemView.findViewById(R.id.header);
        }
    }

    /**
     * Same two views, from the same layout, as HeaderViewHolder. Its own class routes find rows to
     * their branch in onBindViewHolder.
     */
    class FindViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        TextView username;
        FindViewHolder(View itemView){
            super(itemView);
            recyclerView= itemView.findViewById(R.id.list);
            username=itemView.findViewById(R.id.header);
        }
    }



    /**
     * Fills a talkey row. The image is a sticker from mImageIds drawn through
     * BitmapUtils.setChallengeBitmap. The caption is built from the Poster text and redrawn later
     * with mention avatars. Every button gets a handler that works on the same Poster object held
     * in mItemList. Handlers change that Poster before calling out, so a later rebind of the row
     * shows the changed values.
     */
    private void bindTalkeyItem(@NonNull final TalkeyViewHolder holder, final int position) {
        // The cast holds because onBindViewHolder sends only TalkeyViewHolder here, and that
        // holder is created only for code 11.
        final TalkeyItem currentItem = (TalkeyItem) mItemList.get(position);

        // Recorded for getLastPos as the last bound post position.
        lastPos = position;
        // Writes 1 into the poster's position field, the same value the picture-post bind writes.
        currentItem.getmPoster().setPosition(1);
        // Written into mentioned users' blocked flags, and into the poster's live flag at the end
        // of the bind. It stays false throughout.
        Boolean active = false;

        // A live poster has its row blanked to placeholders before the fresh data fills it. The
        // bind ends by writing false into live, so the blanking happens on the first bind after
        // the flag is set.
        if (currentItem.getmPoster().getLive()) {
            holder.username.setText("");
            holder.comment.setText("");

            holder.imageView.setImageResource(R.drawable.man_icon);
            holder.PostImage.setImageResource(R.drawable.yoyos_background);

            holder.PostLikes.setText("");
            holder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_yoyo_emonjis_black,0,0);
            holder.post_likes.setTextColor(Color.WHITE);

        }
        // Reset to the plain reyoyo look because holders are recycled. SetLikeResource's reyoyo
        // read turns it orange again if the current user has reyoyoed this post.
        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo,0,0);
        holder.post_yoyo.setTextColor(Color.WHITE);



        // Shows the stored counts now and starts three Firestore reads: comments, the user's like
        // and the user's reyoyo. Their results later correct the counts and set the like,
        // double-like and reyoyo flags on this Poster, which the handlers below need.
        SetLikeResource(holder.PostLikes, holder.post_comment, holder.post_yoyo, holder.post_likes,
                currentItem.getmPoster().getUser_id(), currentItem.getmPoster().getPost_id(), position,
                currentItem.getmPoster().getLikes(), currentItem.getmPoster().getShared(),currentItem.getmPoster().getChallenge(),currentItem.getmPoster().getComments());

        // Caption paint metrics, together with the duration text, are passed to
        // setChallengeBitmap, which sizes the text it draws onto the sticker.
        final float fontAscent = holder.comment.getPaint().ascent();
        final float mShadowRadius = holder.comment.getPaint().getStrokeWidth();
        final float mTextSize = holder.comment.getTextSize();
        final float descent = holder.comment.getPaint().descent();
        // The duration doubles as overlay text for the image and as the caption fallback when the
        // caption is empty.
        final String mImageRatio = currentItem.getmPoster().getDuration();
        // Other_path must parse as an integer or this throws NumberFormatException. It is shifted
        // by SELECT_TALKEY (32) to index mImageIds, so "3" selects mImageIds[35], and the result must
        // stay inside that array.
        final int mStickerRes = Integer.parseInt(currentItem.getmPoster().getOther_path()) + SELECT_TALKEY;

        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

        // Full screen width, for example 1080 px. An online poster is drawn at half, 540 px, while
        // its recording controls are shown.
        gridWidth = dm.widthPixels;
        if (currentItem.getmPoster().getOnline()) {
            gridWidth=gridWidth * 1/2;
        }

        // The sticker resource is decoded and stretched to a gridWidth square before the overlay
        // is drawn. Glide then displays the finished bitmap.
        final Bitmap resourceTest = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[mStickerRes]);
        final Bitmap newTest = Bitmap.createScaledBitmap(resourceTest, gridWidth, gridWidth, true); //enlarged starting photo

        // Talkey rows pass no second bitmap. The duration text, paint metrics and played flag go
        // into the composed image.
        Bitmap bitmaTest = BitmapUtils.
                setChallengeBitmap(newTest, null, gridWidth, mImageRatio,  mTextSize,
                        mShadowRadius,  fontAscent,  descent,  mContext,
                        currentItem.getmPoster().getPlayed(),true,"1");

        Glide.with(mContext).asBitmap().load(bitmaTest).into(holder.PostImage);

        // Keeps only the caption text before the separator. With no separator, indexOf gives -1,
        // substring(0, -1) throws, and the catch leaves the whole caption.
        String temporary = currentItem.getmPoster().getCaption();
        try { temporary = currentItem.getmPoster().getCaption()
                .substring(0, currentItem.getmPoster().getCaption()
                        .indexOf(mContext.getString(R.string.separator)));
        } catch (StringIndexOutOfBoundsException e) {}


        // While MoreCurrent is set, a caption over 300 characters is cut to 300 and the read-more
        // string is appended. handleListClicks with toggleOnline true calls changeItem, which
        // clears the flag and rebinds the row with the full text.
        if ((temporary.length() > 300) && (currentItem.getmPoster().getMoreCurrent()) ) {
            temporary = temporary.substring(0, 300) + mContext.getString(R.string.rm);
        }

        // an empty caption falls back to the duration text, or to the text post label
        if (temporary.equals("") && !mImageRatio.equals("")) {
            temporary = mImageRatio;
        } else if (temporary.equals("")) {
            temporary = mContext.getString(R.string.text_post);
        }


        // Adds a played-by line with the play count. A NullPointerException from reading the count
        // is swallowed, and the caption then has no played-by line.
        try {if (currentItem.getmPoster().getPlays() != 0L) {
            temporary += "\n" + mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays(); }
        } catch (NullPointerException e) {}



        // Final copy of the assembled caption, so the Glide and Firestore callbacks below can read
        // it.
        final String mycom = temporary;

        // Matches a placeholder of one or two digits between colons, such as ":temp_3:" or
        // ":temp_12:". It is searched in the raw caption, not the cut one, and mentioned users are
        // resolved only when it is found.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matcher = pattern.matcher(currentItem.getmPoster().getCaption());
        // Resolved mention users from the cached branch and the fetched branch both go into this
        // one list. The avatar load whose add makes its size equal mentioned.size() redraws the
        // caption.
        final ArrayList<User> mData = new ArrayList<>();
        if (matcher.find()) {
            // The plain caption is shown first, so the row has text while the avatars load.
            holder.comment.setText(mycom);
            // A rebuild-ready entry looks like "abc~5": user id, separator, caption position. This
            // pass splits on the separator string, but the rebuild below splits on a literal "~",
            // so both must be the same character for an entry to be matched again.
            final List<String> mentioned = currentItem.getmPoster().getMentioned();


            for (String m : mentioned) {
                // Entries of three characters or fewer are skipped here but still count in
                // mentioned.size(). With one of them present, mData cannot reach that size, and
                // the plain caption stays.
                if (m.length() > 3) {
                    final String path = m.substring(0, m
                            .indexOf(mContext.getString(R.string.separator)));
                    final int deco = Integer.parseInt(m.substring(m
                            .indexOf(mContext.getString(R.string.separator)) + 1));

                    // Set when the user is found in menItemList. A user not cached there is read
                    // from Firestore instead.
                    boolean mapped = false;
                    for (final User cus : menItemList) {
                        if (cus.getUser_id().equals(path)) {
                            try {
                                // A cached user is reset to from_id 0 and unblocked before use. An
                                // ArrayIndexOutOfBoundsException here moves on to the next cached
                                // user without marking this one found.
                                cus.setFrom_id(0);
                                cus.setBlocked(active);

                            } catch (ArrayIndexOutOfBoundsException e) {
                                continue;
                            }

                            try {
                                cus.setBlocked(active);
                                // The user's first walkey image serves as the inline avatar.
                                // submit() loads it without a view target, so the bitmap is used
                                // only inside this listener.
                                Glide.with(mContext).asBitmap().load(cus.getWalkeys().get(0)).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                        // The avatar side is twice the text ascent height. An
                                        // ascent of -30.7 is negated to 30.7, cast to 30, then
                                        // doubled to a 60 px square.
                                        final int side = (int) -holder.comment.getPaint().ascent() * 2; // ascent() is negative
                                        final Bitmap newbmp = Bitmap.createScaledBitmap(resource, side, side, true);

                                        // The entry's caption position and the scaled avatar are
                                        // stored on the User. A cached User is the same object
                                        // held in menItemList, so these values stay on it for
                                        // later binds.
                                        cus.setPosition(deco);
                                        cus.setBitmap(newbmp);
                                        mData.add(cus);

                                        // Loads finish in any order, so once the count matches,
                                        // the loaded users are sorted again into the order of the
                                        // mentioned list.
                                        if (mData.size() == mentioned.size()) {
                                            ArrayList<User> newPeople = new ArrayList<>();

                                            // Walks mentioned in order and appends each matching
                                            // loaded user with that entry's position. With entries
                                            // a~4 then b~9 and b loaded first, mData is [b, a] and
                                            // newPeople is [a at 4, b at 9].
                                            for (int j = 0; j < mentioned.size(); j++) {
                                                String temp_path = mentioned.get(j).substring(0, mentioned.get(j).indexOf("~"));
                                                int temp_deco = Integer.parseInt(mentioned.get(j).substring(mentioned.get(j).indexOf("~") + 1));
                                                for (int k = 0; k < mData.size(); k++) {
                                                    if ((mData.get(k)).getUser_id().equals(temp_path)) {
                                                        (mData.get(k)).setPosition(temp_deco);
                                                        newPeople.add(mData.get(k));
                                                    }
                                                }
                                                // The last pass of the loop stores the ordered users
                                                // on the Poster and renders the caption with them.
                                                if (j == mentioned.size() - 1) {


                                                    currentItem.getmPoster().setmData(newPeople);

                                                    // The copy lets links and the played-by line be
                                                    // added without changing the Poster's own tag list.
                                                    List<String> tags = new ArrayList<>(currentItem.getmPoster().getTags());
                                                    // getLinks returns the caption's links as one
                                                    // comma-separated string. The regex split trims the
                                                    // spaces around commas, so "x.com , y.com" gives
                                                    // x.com and y.com.
                                                    String newLinks = StringMunipulation.getLinks(mycom);
                                                    if (!newLinks.equals("")) {
                                                        tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
                                                    }


                                                    try {if (currentItem.getmPoster().getPlays() != 0L)
                                                    {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
                                                    catch (NullPointerException | UnsupportedOperationException e) {}

                                                    // An empty last tag sends null tags to the span.
                                                    // getTags() must hold at least one entry, since the
                                                    // last element is read. For example, [""] with no
                                                    // links and no plays becomes null.
                                                    if (tags.get(tags.size() - 1).equals("")) {
                                                        tags = null;
                                                    }


                                                    // Draws the caption with the resolved avatars and
                                                    // tags over the plain text set earlier.
                                                    appex(holder.comment, mycom, mContext.getString(R.string.put_null), mContext, newPeople,
                                                            currentItem.getmPoster().getPost_id(), position, tags,
                                                            currentItem.getmPoster().getTagged());
                                                }
                                            }
                                        }
                                        return false;


                                    }

                                })).submit();

                            } catch (ArrayIndexOutOfBoundsException e) {}

                            mapped = true;
                        }
                    }
                    // A mention not cached locally is read from its user document and checked
                    // against that user's following entry. Its avatar load then joins the same
                    // mData count as the cached ones.
                    if (!mapped) {

                        DocumentReference docRef = myUserRef.document(path);
                        docRef.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()) {
                                    final User tUser = documentSnapshot.toObject(User.class);
                                    // The document id is copied into user_id, which the rebuild
                                    // loop matches against the mentioned ids.
                                    tUser.setUser_id(documentSnapshot.getId());




                                    // Reads the following document stored under the mentioned user
                                    // and keyed by the current uid. The user counts as blocked
                                    // only when that entry is marked blocked and its user_id
                                    // differs from the current uid.
                                    myUserRef.document(tUser.getUser_id())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot2) {
                                            tUser.setBlocked(false);

                                            if (documentSnapshot2.exists()) {
                                                Follow following = documentSnapshot2.toObject(Follow.class);

                                                if (following.getBlocked() &&
                                                        !following.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                    tUser.setBlocked(true);
                                                }
                                            }

                                            // Same avatar scaling and ordered rebuild as the
                                            // cached branch. Because both branches add to one
                                            // mData, a mix of cached and fetched mentions
                                            // completes together.
                                            Glide.with(mContext).asBitmap().load(tUser.getWalkeys().get(0)).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                                    final int side = (int) -holder.comment.getPaint().ascent() * 2; // ascent() is negative
                                                    final Bitmap newbmp = Bitmap.createScaledBitmap(resource, side, side, true);

                                                    tUser.setPosition(deco);
                                                    tUser.setBitmap(newbmp);
                                                    mData.add(tUser);

                                                    if (mData.size() == mentioned.size()) {
                                                        ArrayList<User> newPeople = new ArrayList<>();

                                                        for (int j = 0; j < mentioned.size(); j++) {
                                                            String temp_path = mentioned.get(j).substring(0, mentioned.get(j).indexOf("~"));
                                                            int temp_deco = Integer.parseInt(mentioned.get(j).substring(mentioned.get(j).indexOf("~") + 1));
                                                            for (int k = 0; k < mData.size(); k++) {
                                                                if ((mData.get(k)).getUser_id().equals(temp_path)) {
                                                                    (mData.get(k)).setPosition(temp_deco);
                                                                    newPeople.add(mData.get(k));
                                                                }
                                                            }
                                                            if (j == mentioned.size() - 1) {


                                                                currentItem.getmPoster().setmData(newPeople);

                                                                List<String> tags = new ArrayList<>(currentItem.getmPoster().getTags());
                                                                String newLinks = StringMunipulation.getLinks(mycom);
                                                                if (!newLinks.equals("")) {
                                                                    tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
                                                                }


                                                                try {if (currentItem.getmPoster().getPlays() != 0L)
                                                                {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
                                                                catch (NullPointerException | UnsupportedOperationException e) {}

                                                                if (tags.get(tags.size() - 1).equals("")) {
                                                                    tags = null;
                                                                }


                                                                appex(holder.comment, mycom, mContext.getString(R.string.put_null), mContext, newPeople,
                                                                        currentItem.getmPoster().getPost_id(), position, tags,
                                                                        currentItem.getmPoster().getTagged());
                                                            }
                                                        }
                                                    }
                                                    return false;


                                                }

                                            })).submit();

                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // Without a placeholder, the caption goes straight to CustomSpannableString with no
            // user list, after links and the play count are added to the tags.
            final String newLinks = StringMunipulation.getLinks(mycom);
            List<String> tags = new ArrayList<>(currentItem.getmPoster().getTags());

            // A first tag of "" means the poster has no tags, so an empty list is started.
            // getTags() must not be empty here, since element 0 is read.
            if ((tags.get(0)).equals("")) {
                tags = new ArrayList<>();
            }

            if (!newLinks.equals("")) {
                tags.addAll(Arrays.asList(newLinks.split("\\s*,\\s*")));
            }

            // If the tag list rejects add, the catch starts a fresh list that holds only the
            // played-by line.
            try {if (currentItem.getmPoster().getPlays() != 0L)
            {tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }}
            catch (NullPointerException e) { }
            catch (UnsupportedOperationException e) {
                if (currentItem.getmPoster().getPlays() != 0L) {
                    tags = new ArrayList<>();
                    tags.add(mContext.getString(R.string.played_by) + " " + currentItem.getmPoster().getPlays()); }
            }





            // This adapter is passed twice, as the more listener and as the profile listener, so
            // span taps come back to handleListClicks and handleProClicks.
            new CustomSpannableString(holder.comment, mycom, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), currentItem.getmPoster().getPost_id(), this, this, tags, currentItem.getmPoster().getTagged());
        }

        // The time line reads timestamp, then the slash string, count and views string when seen
        // is above 1, then a sponsored line for sponsored posts. A count of 5 adds the views part;
        // 0 or 1 adds nothing.
        String viewsText = "";
        String sponsorText = "";
        final String timestamp = LastSeenTime.getTimestamp(currentItem.getmPoster().getLong_time(),mContext);
        long views = currentItem.getmPoster().getSeen();

        if (views > 1) {
            viewsText= (mContext.getString(R.string.slash) + views + mContext.getString(R.string.views));
        }

        if (currentItem.getmPoster().getSponsor()){
            sponsorText = "\n" + mContext.getString(R.string.sponsored);
        }


        holder.time.setText(timestamp + viewsText + sponsorText);
        // The current user's own posts take name and photo from the local CurrentUser copy. Other
        // authors go through search, which may answer later from Firestore. This line needs a
        // signed-in user, since getCurrentUser().getUid() is read directly.
        if (currentItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance()
                .getCurrentUser().getUid())) {
            User cUser = CurrentUser.user(mContext);
            userPostInfo(cUser.getUsername(), holder.username, cUser.getProfile_photo(),
                    holder.imageView, cUser.getVerified(), currentItem.getmPoster().getSponsor(),position);
        } else {

            search(currentItem.getmPoster().getUser_id(), holder.username, holder.imageView,
                    currentItem.getmPoster().getSponsor(),position);
        }


        // Taps act only when the poster's blocked flag is false. userPostInfo sets it to false
        // once the author line is filled, so until then the flag is whatever the Poster already
        // carried.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(currentItem.getmPoster().getUser_id(), true);
                }
            }
        });
        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(currentItem.getmPoster().getUser_id(),true);
                }
            }
        });
        holder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    // set_state is cleared and the poster's talkey path is stored under talkey_url
                    // in the recycle_walkey preferences before toggleEdit is called with this
                    // Poster.
                    SharedPreferences sharedPrefs = mContext.getSharedPreferences(mContext.getString
                            (R.string.recycle_walkey),Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), currentItem.getmPoster().getTalkey_path());
                    editor.apply();
                    editor.commit();

                    ((MainActivity) mContext).toggleEdit(currentItem.getmPoster(),true, 0);
                }
            }
        });

        // A long press opens the more list for this Poster without the blocked check that the
        // single tap has.
        holder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {


                ((MainActivity) mContext).toMoreList(currentItem.getmPoster());
                return true;
            }
        });

        // Talkey rows always label this button with the shout_out string. The picture-post bind
        // chooses the label from the image path instead.
        holder.challengeBtn.setText(mContext.getString(R.string.shout_out));
        // An online poster swaps the action bar for the recording controls: the record holder
        // shows, the menu, talkey upload, h1 and h2 hide, mic becomes a blue share button, and the
        // comment button becomes a red cancel. This runs after SetLikeResource, so cancel replaces
        // the comment count it wrote.
        if (currentItem.getmPoster().getOnline()) {
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.post_menu.setVisibility(View.GONE);
            holder.uploadTalkey.setVisibility(View.GONE);
            holder.uploadWalkey.setText(mContext.getString(R.string.shout_out));
            holder.h1.setVisibility(View.GONE);
            holder.h2.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_offline,0,0);
            holder.post_comment.setText(mContext.getString(R.string.cancel));
            holder.post_comment.setTextColor(Color.RED);
        } else {
            // The offline branch restores the mic, the menu and the speech-bubble icon on recycled
            // holders. The comment text written by SetLikeResource stays as it is.
            holder.linearLayout.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            holder.post_menu.setVisibility(View.VISIBLE);
            holder.h1.setVisibility(View.VISIBLE);
            holder.h2.setVisibility(View.VISIBLE);
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_speech_bubble,0,0);
        }

        // Hands the recording to MainActivity.uploadRecording with false. The upload-walkey button
        // below passes true for posts that are not walkey or talkey.
        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }
        });
        // For walkey or talkey posts, the walkey type and position "11" are stored in add_comment,
        // and the next_gifey editor fields are reset with this post's owner as field and challenge
        // user, before MainActivity.uploadWalkey runs. Any other post goes to
        // uploadRecording(true).
        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {

                    if (currentItem.
                            getmPoster().getImage_path()
                            .equals("walkey")
                            || currentItem.getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences sharedPreferences = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.add_comment), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();


                        SharedPreferences nextGifey = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.next_gifey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGifey = nextGifey.edit();
                        editorGifey.putString(mContext.getString(R.string.pic_path), "");
                        editorGifey.putString(mContext.getString(R.string.challenge), "");
                        editorGifey.putString(mContext.getString(R.string.field_user_id), currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.about_challenge),"");
                        editorGifey.putBoolean(mContext.getString(R.string.official_logo), false);
                        editorGifey.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editorGifey.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editorGifey.putBoolean(mContext.getString(R.string.ad), false);
                        // challenge_user_id is set to the post's owner. The mic handler below
                        // writes the same keys except this one.
                        editorGifey.putString(mContext.getString(R.string.challenge_user_id),
                                currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.tag_id), "");
                        editorGifey.apply();
                        editorGifey.commit();


                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });



        // Offline, the mic opens swipyChanges for this poster. Online, it repeats the
        // upload-walkey path without the blocked check and without writing challenge_user_id.
        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!currentItem.getmPoster().getOnline()) {
                    ((MainActivity) mContext).swipyChanges(null,currentItem.getmPoster());


                } else {
                    if (currentItem.
                            getmPoster().getImage_path()
                            .equals("walkey")
                            || currentItem.getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences sharedPreferences = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.add_comment), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();


                        SharedPreferences nextGifey = mContext
                                .getSharedPreferences(mContext
                                        .getString(R.string.next_gifey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorGifey = nextGifey.edit();
                        editorGifey.putString(mContext.getString(R.string.pic_path), "");
                        editorGifey.putString(mContext.getString(R.string.challenge), "");
                        editorGifey.putString(mContext.getString(R.string.field_user_id), currentItem.getmPoster().getUser_id());
                        editorGifey.putString(mContext.getString(R.string.about_challenge),"");
                        editorGifey.putBoolean(mContext.getString(R.string.official_logo), false);
                        editorGifey.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editorGifey.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editorGifey.putBoolean(mContext.getString(R.string.ad), false);
                        editorGifey.putString(mContext.getString(R.string.tag_id), "");
                        editorGifey.apply();
                        editorGifey.commit();

                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);

                    }




                }
            }
        });
        // Walkey and talkey posts go to swipyChanges. Any other post is turned into a challenge:
        // the row's Poster is marked unsponsored, reyoyoed and not double-liked, given the
        // challenger comment key and challenge 1, and passed to goChallenge. These changes stay on
        // the Poster held in mItemList.
        holder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentItem.
                        getmPoster().getImage_path()
                        .equals("walkey")
                        || currentItem.getmPoster().getImage_path().equals("talkey")) {
                    ((MainActivity) mContext).swipyChanges(null,currentItem.getmPoster());


                } else {
                    currentItem.getmPoster().setSponsor(false);
                    currentItem.getmPoster().setSharedCurrent(true);
                    currentItem.getmPoster().setLikexCurrent(false);
                    currentItem.getmPoster().setComment_key(mContext.getString(R.string.challenger));
                    currentItem.getmPoster().setChallenge(1L);
                    ((MainActivity) mContext).goChallenge(currentItem.getmPoster(),true);

                }
            }
        });

        // While online, this button is cancel and stops the recording. Otherwise the comment key
        // is cleared on the row's own Poster before the comments screen is opened.
        holder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {

                    if (currentItem.getmPoster().getOnline()) {
                        ((MainActivity) mContext).stopRecording();
                    } else {
                        Poster newPoster = currentItem.getmPoster();
                        newPoster.setComment_key(null);
                        ((MainActivity) mContext).toComment(newPoster);
                    }
                }
            }
        });

        // A long press toggles the double like, which counts 2 and uses the same likes document
        // for the current user as the single like. With 10 likes: no like gives 12, a single like
        // gives 11 and clears the single like, and an existing double like gives 8.
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final String user_id = currentItem.getmPoster().getUser_id();

                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    // A null double-like flag leaves the press without effect. SetLikeResource's
                    // like read is what sets this flag.
                    if (currentItem.getmPoster().getLikexCurrent() != null) {
                        DocumentReference myLikeRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(currentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long current_value;
                        int inc_value;

                        if (currentItem.getmPoster().getLikexCurrent()) {
                            current_value = (currentItem.getmPoster().getLikes()) - 2;
                            inc_value = -2;
                        } else {

                            if (currentItem.getmPoster().getLikeCurrent()) {
                                current_value = (currentItem.getmPoster().getLikes()) + 1;
                                inc_value = 1;
                                /**undo regular like after boolean is changed to negative**/
                                currentItem.getmPoster().setLikeCurrent(false);
                            } else {
                                current_value = (currentItem.getmPoster().getLikes()) + 2;
                                inc_value = 2;
                            }
                        }

                        // The flag flips only after the count has been computed from its old
                        // value.
                        currentItem.getmPoster().setLikexCurrent(
                                !(currentItem.getmPoster().getLikexCurrent()));
                        currentItem.getmPoster().setLikes(current_value);

                        SetIcons si = new SetIcons();
                        si.setAlike(holder.post_likes, currentItem.getmPoster().getLikeCurrent(),
                                currentItem.getmPoster().getLikexCurrent(), mContext);

                        // The small counter shows the number, or the likes label at 0 or below.
                        // The summary line uses the plural from 2 upward, so 1 reads with the
                        // singular like string.
                        holder.PostLikes.setText("");
                        String pLikes = LastSeenTime.
                                coolFormat(currentItem.
                                        getmPoster().getLikes(), 0);


                        if (currentItem.getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + pLikes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }

                        if (currentItem.getmPoster().getLikes() > 1) {
                            holder.PostLikes.setText(pLikes + " "
                                    + mContext.getString(R.string.likes));
                        } else {
                            holder.PostLikes.setText(pLikes + " "
                                    + mContext.getString(R.string.like));
                        }

                        // The first argument is the negated new flag, which equals the state
                        // before this press. The increment is the same signed change already
                        // applied to the local count.
                        firebaseMethods.batched(!currentItem.getmPoster().getLikexCurrent(),
                                myLikeRef, currentItem.getmPoster().getPost_id(),
                                currentItem.getmPoster().getUser_id(),
                                        "double_likes", mContext.getString(R.string.likex), inc_value);
                    }
                }
                return true;
            }
        });
        // Opens the list of users who liked this post. There is no blocked check.
        holder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) mContext).toUserList(currentItem.getmPoster().getUser_id(),currentItem.getmPoster().getPost_id(),
                        mContext.getString(R.string.likes), null);
            }
        });
        holder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toMoreList(currentItem.getmPoster());
            }
        });


        // A single tap toggles the plain like by one, but only while no double like is set. 10
        // with no like becomes 11, and 11 with a like becomes 10.
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failed part of this guard, a null or true blocked flag or a set Clicker,
                // lands in the else branch and clears Clicker. A null double-like flag, or an
                // active double like, passes the guard and then does nothing.
                if (!((currentItem.getmPoster().getBlocked() == null)
                        || Clicker
                        || currentItem.getmPoster().getBlocked())) {
                    if (currentItem.getmPoster().getLikexCurrent() != null) {
                        final String user_id = currentItem.getmPoster().getUser_id();


                        if (!currentItem.getmPoster().getLikexCurrent()) {

                            DocumentReference myLikeRef = myUserRef.document(user_id)
                                    .collection(mContext.getString(R.string.posts))
                                    .document(currentItem.getmPoster().getPost_id())
                                    .collection(mContext.getString(R.string.likes))
                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            long current_value;
                            int inc_value;

                            if (currentItem.getmPoster().getLikeCurrent()) {
                                current_value = (currentItem.getmPoster().getLikes()) - 1;
                                inc_value = -1;
                            } else {
                                current_value = (currentItem.getmPoster().getLikes()) + 1;
                                inc_value = 1;
                            }


                            currentItem.getmPoster().setLikeCurrent(
                                    !(currentItem.getmPoster().getLikeCurrent()));
                            currentItem.getmPoster().setLikes(current_value);

                            SetIcons si = new SetIcons();
                            si.setAlike(holder.post_likes, currentItem.getmPoster().getLikeCurrent(),
                                    currentItem.getmPoster().getLikexCurrent(), mContext);

                            holder.PostLikes.setText("");
                            String pLikes = LastSeenTime.
                                    coolFormat(currentItem.
                                            getmPoster().getLikes(), 0);


                            if (currentItem.getmPoster().getLikes() > 0) {
                                holder.post_likes.setText("" + pLikes);
                            } else {
                                holder.post_likes.setText(mContext.getString(R.string.likes));
                            }

                            if (currentItem.getmPoster().getLikes() > 1) {
                                holder.PostLikes.setText(pLikes + " "
                                        + mContext.getString(R.string.likes));
                            } else {
                                holder.PostLikes.setText(pLikes + " "
                                        + mContext.getString(R.string.like));
                            }

                            // batched receives the like state before the tap, the single_likes
                            // label, the likes string and the signed change of one.
                            firebaseMethods.batched(!currentItem.getmPoster().getLikeCurrent(),
                                    myLikeRef, currentItem.getmPoster().getPost_id(),
                                    currentItem.getmPoster().getUser_id(), "single_likes", mContext.getString(R.string.likes), inc_value);
                        }

                    }
                } else {
                    Clicker = false;
                }

            }
        });

        // A reyoyo tap toggles the user's reyoyo and changes the shared count by one. 0 becomes 1,
        // shown as "1" with the orange icon and primary-dark text. Going back to 0 shows the
        // reyoyo label with the plain icon.
        holder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((currentItem.getmPoster().getBlocked() != null)
                        && !currentItem.getmPoster().getBlocked()) {
                    if (currentItem.getmPoster().getSharedCurrent() != null) {
                        final String user_id = currentItem.getmPoster().getUser_id();


                        // The reference points at the reyoyo document for the current uid under
                        // the owner's post.
                        DocumentReference myShareRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(currentItem.getmPoster().getPost_id())
                                .collection("reyoyo")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());


                        long current_value;
                        int inc_value;

                        if (currentItem.getmPoster().getSharedCurrent()) {
                            current_value = (currentItem.getmPoster().getShared()) - 1;
                            inc_value = -1;

                            holder.post_yoyo.setTextColor(Color.GRAY);
                        } else {
                            current_value = (currentItem.getmPoster().getShared()) + 1;
                            inc_value = +1;

                            holder.post_yoyo.setTextColor(Color.WHITE);
                        }


                        holder.post_yoyo.setText("");
                        currentItem.getmPoster().
                                setSharedCurrent(!(currentItem.getmPoster().getSharedCurrent()));
                        currentItem.getmPoster().setShared(current_value);

                        String pShared = LastSeenTime.
                                coolFormat(current_value, 0);

                        if (current_value > 0) {
                            holder.post_yoyo.setText("" + pShared);
                        } else {
                            holder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                        }


                        if (currentItem.getmPoster().getSharedCurrent()) {
                            holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(
                                    0,R.drawable.icon_reyoyo_orange,0,0);

                            holder.post_yoyo.setTextColor(
                                    ContextCompat.getColor(mContext,R.color.colorPrimaryDark));

                        } else {
                            holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(
                                    0,R.drawable.icon_reyoyo,0,0);

                            holder.post_yoyo.setTextColor(Color.WHITE);

                        }
                        // Sends the reyoyo state from before the tap, the reyoyo label, the shared
                        // string and the signed change.
                        firebaseMethods.batched(!currentItem.getmPoster().getSharedCurrent(),
                                myShareRef,currentItem.getmPoster().getPost_id(),
                                currentItem.getmPoster().getUser_id(),"reyoyo", mContext.getString(R.string.shared), inc_value);
                    }
                }
            }
        });


        ((TalkeyItem) mItemList.get(position)).getmPoster().setLive(active);
    }

    /**
     * Fills a walkey row by the same steps as bindTalkeyItem, except for the image. A network
     * image, the video path first and then the image path, is loaded and composed with
     * BitmapUtils. For the current user's own sponsored "11" post, a bitmap is read from
     * CurrentYoyoSqliteHelper instead. The holder is tagged with its Poster, so a late image load
     * can tell whether the row still shows that post.
     */
    private void bindWalkeyItem(final WalkeyViewHolder viewHolder, final int postex) {
        final WalkeyItem walkeyItem = (WalkeyItem) mItemList.get(postex);
        lastPos = postex;
        walkeyItem.getmPoster().setPosition(1);

        // Same live-poster blanking as the talkey bind. real is false and is written into the live
        // flag at the end of the bind.
        boolean live = walkeyItem.getmPoster().getLive();
        Boolean real = false;
        if(live) {
            viewHolder.username.setText("");
            viewHolder.comment.setText("");
            viewHolder.imageView.setImageResource(R.drawable.man_icon);

            viewHolder.PostImage.setImageResource(R.drawable.yoyos_background);
            viewHolder.PostLikes.setText("");
            viewHolder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yoyo_emonjis_black, 0, 0);
            viewHolder.post_likes.setTextColor(Color.WHITE);
        }
        viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
        viewHolder.post_yoyo.setTextColor(Color.WHITE);
        // Stored counts now, with the like, reyoyo and comment reads completing later, as in the
        // talkey bind.
        SetLikeResource(viewHolder.PostLikes, viewHolder.post_comment, viewHolder.post_yoyo, viewHolder.post_likes, walkeyItem.getmPoster().getUser_id(),walkeyItem.getmPoster().getPost_id(), postex, walkeyItem.getmPoster().getLikes(), walkeyItem.getmPoster().getShared(), walkeyItem.getmPoster().getChallenge(), walkeyItem.getmPoster().getComments());
        float heightInfo = viewHolder.comment.getPaint().ascent();
        float heightInfo2 = viewHolder.comment.getPaint().descent();
        float textSize = viewHolder.comment.getTextSize();
        float stroke = viewHolder.comment.getPaint().getStrokeWidth();
        String mic = walkeyItem.getmPoster().getDuration();

        // Screen width, halved below while the poster is online.
        gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;

        if (walkeyItem.getmPoster().getOnline()) {
            gridWidth = gridWidth * 1 / 2;

        }
        // Final copy of gridWidth for the image callback. The field itself is rewritten by the
        // next bind and by userPostInfo before the load returns.
        final int postWidth = gridWidth;
        // The tag is compared by reference in the image callback, so only a holder still bound to
        // this exact Poster object takes the composed bitmap.
        viewHolder.itemView.setTag(walkeyItem.getmPoster());
        // The local branch runs only for an Other_path of "11" whose sponsorship equals both the
        // current uid and the post owner, that is, the current user's own sponsored post. Every
        // other walkey row loads its image from the network.
        if (!(walkeyItem.getmPoster().getOther_path().equals("11")
                && ((WalkeyItem) mItemList.get(postex)).getmPoster().getSponsorship().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())
                && ((WalkeyItem) mItemList.get(postex)).getmPoster().getSponsorship().equals(((WalkeyItem) mItemList.get(postex)).getmPoster().getUser_id()))) {
            String urlPic = "", path;

            // A non-empty video path wins over the image path as the load source.
            if (((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path() != null && !((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path().equals("")){
                urlPic = ((WalkeyItem) mItemList.get(postex)).getmPoster().getVid_path();
            }

            if (urlPic.equals("")) {
                path = ((WalkeyItem) mItemList.get(postex)).getmPoster().getImage_path();
            } else {
                path = urlPic;
            }

            Glide.with(mContext)
                    .asBitmap()
                    .load(path)
                    .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("mla", "onResourceReady: load "+walkeyItem.getmPoster().getVid_path());
                            // The row was rebound to another Poster during the load, so this
                            // result is dropped.
                            if (viewHolder.itemView.getTag() != walkeyItem.getmPoster()) return false;
                            // The item bound here is read. A video path is composed without an
                            // overlay, and a talkey post uses an overlay from mImageIds. With
                            // neither, nothing is drawn and PostImage keeps what it showed before.
                            if (walkeyItem.getmPoster().getVid_path() != null && !walkeyItem.getmPoster().getVid_path().equals("")) {
                                // A video post is composed with no second bitmap and "1" as the
                                // last argument, at the width captured before the load.
                                final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                                        resource,
                                        null,
                                        postWidth,
                                        mic,
                                        textSize,
                                        stroke,
                                        heightInfo,
                                        heightInfo2,
                                        mContext,
                                        walkeyItem.getmPoster().getPlayed(),
                                        true,
                                        "1");
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(emoji_bitmap)
                                        .into(viewHolder.PostImage);
                            } else if (!walkeyItem.getmPoster().getTalkey_path().equals("") && walkeyItem.getmPoster().getPathey().equals("talkey")) {
                                Bitmap challenger_bitmap;
                                // Fixed overlay from mImageIds. Here Other_path is passed as the
                                // last argument to setChallengeBitmap, not used as an index as in
                                // the talkey bind.
                                challenger_bitmap = BitmapFactory.decodeResource(mContext.getResources(), mImageIds[33]);
                                final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                                        resource,
                                        challenger_bitmap,
                                        postWidth,
                                        mic,
                                        textSize,
                                        stroke,
                                        heightInfo,
                                        heightInfo2,
                                        mContext,
                                        walkeyItem.getmPoster().getPlayed(),
                                        true,
                                        walkeyItem.getmPoster().getOther_path());
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(emoji_bitmap)
                                        .into(viewHolder.PostImage);
                            }
                            // Returning false leaves Glide's normal handling in place. The
                            // composed bitmap is shown by the separate load into PostImage.
                            return false;
                        }
                    })).submit();
        } else {
            // own sponsored post: the bitmap is read from the local database
            Context context = mContext;
            CurrentYoyoSqliteHelper currentYoyoSqliteHelper = new CurrentYoyoSqliteHelper(context);
            // getBitList must return at least one bitmap. Its first entry serves as both the base
            // image and the second bitmap, with "11" as the last argument.
            ArrayList<Bitmap> list = currentYoyoSqliteHelper.getBitList(mContext);
            final Bitmap emoji_bitmap = BitmapUtils.setChallengeBitmap(
                    list.get(0),
                    list.get(0),
                    gridWidth,
                    mic,
                    textSize,
                    stroke,
                    heightInfo,
                    heightInfo2,
                    mContext,
                    walkeyItem.getmPoster().getPlayed(),
                    true,
                    "11");
            Glide.with(mContext)
                    .asBitmap()
                    .load(emoji_bitmap)
                    .into(viewHolder.PostImage);
        }

        String medy_captions = walkeyItem.getmPoster().getCaption();
        try {
            // A missing separator makes substring(0, -1) throw, and the catch keeps the whole
            // caption.
            medy_captions = medy_captions.substring(0, medy_captions.indexOf(mContext.getString(R.string.separator)));
        } catch (StringIndexOutOfBoundsException sio) {

        }
        // Cut to 300 characters plus the read-more string while MoreCurrent is set, which
        // changeItem clears.
        if (medy_captions.length() > 300 && walkeyItem.getmPoster().getMoreCurrent()) {
            medy_captions = medy_captions.substring(0, 300) + mContext.getString(R.string.rm);
        }
        // without a caption the duration is shown, or the text post label when there is none
        if (medy_captions.equals("")) {
            medy_captions = mic.equals("") ? mContext.getString(R.string.text_post) : mic;
        }

        try {
            // A NullPointerException from reading the play count is ignored, and the caption is
            // left without the played-by line.
            if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                medy_captions = medy_captions + "\n" + mContext.getString(R.string.played_by) +  " " + walkeyItem.getmPoster().getPlays();
            }
        }catch (NullPointerException e){

        }

        // Same one-or-two-digit placeholder pattern as the other binds, built from two string
        // pieces and searched in the raw caption.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?)"+":");
        Matcher matcher = pattern.matcher(walkeyItem.getmPoster().getCaption());
        // Mention users resolved by the loads below are collected here, whether they come from
        // menItemList or from Firestore. Both paths add to this one list. Whichever load brings
        // its size up to the number of mentioned entries rebuilds the caption. An entry that is
        // skipped, not found or never loads stops that from happening, and then the comment view
        // keeps the plain caption set below.
        final ArrayList<User> mData = new ArrayList<>();
        if(matcher.find()){
            viewHolder.comment.setText(medy_captions);
            List<String> list = walkeyItem.getmPoster().getMentioned();
            // Final alias of the mention list, so the image callbacks can compare mData's size
            // with it.
            final List<String> strings = list;

            for(String string : list){
                // each entry is a user id, the separator, then the position in the caption
                if (string.length() > 3) {
                    // The user id comes before the separator and the caption position after it. A
                    // position that is not a number throws NumberFormatException out of the bind.
                    String second = string.substring(0, string.indexOf(mContext.getString(R.string.separator)));
                    int position = Integer.parseInt(string.substring(string.indexOf(mContext.getString(R.string.separator)) + 1));

                    // Set when the user is found in menItemList, even if starting the avatar load
                    // then throws. Only users not found are read from Firestore.
                    boolean fromIfilter = false;

                    for (int x = 0; x < menItemList.size(); x++) {
                        if (menItemList.get(x).getUser_id().equals(second)) {
                            User user = menItemList.get(x);
                            try {
                                user.setFrom_id(0);
                                user.setBlocked(real);
                            } catch (ArrayIndexOutOfBoundsException a) {
                                // An exception while resetting the cached user skips it. If no
                                // other cached entry matches, the user is fetched below.
                                continue;
                            }
                            try {
                                user.setBlocked(real);
                                // Final copies of the caption, the position and the user, as the
                                // callback needs them.
                                final String finalMedy_captions = medy_captions;
                                final int finalPosition = position;
                                final User finedUser = user;
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(user.getWalkeys().get(0))
                                        .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                // The avatar is scaled to twice the text ascent. An
                                                // ascent of -28.4 is negated, cast to 28, and gives
                                                // a 56 px square.
                                                int textHeight = (int) -viewHolder.comment.getPaint().ascent();
                                                resource = Bitmap.createScaledBitmap(resource, textHeight * 2, textHeight * 2, true);

                                                finedUser.setPosition(finalPosition);
                                                finedUser.setBitmap(resource);

                                                mData.add(finedUser);
                                                // The load whose add makes the counts equal rebuilds
                                                // the caption, sorting the users into mention order
                                                // as in the talkey bind.
                                                if (mData.size() == strings.size()) {
                                                    ArrayList<User> f = new ArrayList<>();

                                                    for (int x = 0; x < strings.size(); x++) {
                                                        String second = strings.get(x).substring(0, strings.get(x).indexOf("~"));
                                                        int position = Integer.parseInt(strings.get(x).substring(strings.get(x).indexOf("~") + 1));
                                                        for (int i = 0; i < mData.size(); i++) {
                                                            if (mData.get(i).getUser_id().equals(second)) {
                                                                mData.get(i).setPosition(position);
                                                                f.add(mData.get(i));
                                                            }
                                                        }

                                                        if (x == strings.size() - 1) {
                                                            // The ordered users are stored on the Poster, where
                                                            // they stay for later use of this post.
                                                            walkeyItem.getmPoster().setmData(f);

                                                            List<String> mTags = new ArrayList<>(walkeyItem.getmPoster().getTags());
                                                            String link = StringMunipulation.getLinks(finalMedy_captions);
                                                            if (!link.equals("")) {

                                                                mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
                                                            }
                                                            try {
                                                                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                                                                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                                                                }
                                                            }catch (NullPointerException e){

                                                            } catch (UnsupportedOperationException u){

                                                            }

                                                            // An empty last tag turns into null tags. The tag
                                                            // list must be non-empty, since its last element is
                                                            // read.
                                                            if( mTags.get(mTags.size() - 1).equals("") ){
                                                                mTags = null;
                                                            }
                                                            appex(viewHolder.comment, finalMedy_captions, mContext.getString(R.string.put_null), mContext, f, walkeyItem.getmPoster().getPost_id(), postex, mTags, walkeyItem.getmPoster().getTagged());
                                                        }
                                                    }
                                                }

                                                return false;
                                            }
                                        })).submit();
                                fromIfilter = true;
                            } catch (ArrayIndexOutOfBoundsException a) {
                                fromIfilter = true;
                            }

                        }
                    }
                    // Uncached mention: the user document is read, that user's following entry for
                    // the current uid decides blocked, and the avatar load feeds the same mData as
                    // the cached ones.
                    if (!fromIfilter) {
                        final int finalPosition = position;
                        final String finalMedy_caption1 = medy_captions;
                        myUserRef.document(second).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        if (documentSnapshot.exists()) {
                                            final User user = documentSnapshot.toObject(User.class);
                                            user.setUser_id(documentSnapshot.getId());

                                            myUserRef.document(user.getUser_id())
                                                    .collection(mContext.getString(R.string.database_following))
                                                    .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                                    .get()
                                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                        @Override
                                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                            user.setBlocked(false);
                                                            if (documentSnapshot.exists()) {
                                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                                // Blocked only when the following entry is marked
                                                                // blocked and belongs to someone other than the
                                                                // current uid.
                                                                if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                                    user.setBlocked(true);
                                                                }
                                                            }
                                                            final String finalMedy_captions = finalMedy_caption1;
                                                            final User finedUser = user;
                                                            Glide.with(mContext)
                                                                    .asBitmap()
                                                                    .load(user.getWalkeys().get(0))
                                                                    .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                                                        @Override
                                                                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                                                                            return false;
                                                                        }

                                                                        @Override
                                                                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                                            int textHeight = (int) -viewHolder.comment.getPaint().ascent();
                                                                            resource = Bitmap.createScaledBitmap(resource, textHeight * 2, textHeight * 2, true);

                                                                            finedUser.setPosition(finalPosition);
                                                                            finedUser.setBitmap(resource);

                                                                            mData.add(finedUser);
                                                                            if (mData.size() == strings.size()) {
                                                                                ArrayList<User> f = new ArrayList<>();

                                                                                for (int x = 0; x < strings.size(); x++) {
                                                                                    String second = strings.get(x).substring(0, strings.get(x).indexOf("~"));
                                                                                    int position = Integer.parseInt(strings.get(x).substring(strings.get(x).indexOf("~") + 1));
                                                                                    for (int i = 0; i < mData.size(); i++) {
                                                                                        if (mData.get(i).getUser_id().equals(second)) {
                                                                                            mData.get(i).setPosition(position);
                                                                                            f.add(mData.get(i));
                                                                                        }
                                                                                    }

                                                                                    if (x == strings.size() - 1) {
                                                                                        walkeyItem.getmPoster().setmData(f);

                                                                                        List<String> mTags = new ArrayList<>(walkeyItem.getmPoster().getTags());
                                                                                        String link = StringMunipulation.getLinks(finalMedy_captions);
                                                                                        if (!link.equals("")) {

                                                                                            mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
                                                                                        }
                                                                                        try {
                                                                                            if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                                                                                                mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                                                                                            }
                                                                                        }catch (NullPointerException e){

                                                                                        }catch (UnsupportedOperationException u){

                                                                                        }

                                                                                        if( mTags.get(mTags.size() - 1).equals("") ){
                                                                                            mTags = null;
                                                                                        }
                                                                                        appex(viewHolder.comment, finalMedy_captions, mContext.getString(R.string.put_null), mContext, f, walkeyItem.getmPoster().getPost_id(), postex, mTags, walkeyItem.getmPoster().getTagged());
                                                                                    }
                                                                                }
                                                                            }

                                                                            return false;
                                                                        }
                                                                    })).submit();
                                                        }
                                                    });

                                        }
                                    }
                                });
                    }
                }

            }
        }
        else {
            String link = StringMunipulation.getLinks(medy_captions);
            List<String> mTags = new ArrayList<>(walkeyItem.getmPoster().getTags());
            // A first tag of "" marks the poster as having none, so a fresh list is used. The tags
            // must not be empty, since element 0 is read.
            if( mTags.get(0).equals("") ){
                mTags = new ArrayList<>();
            }

            if (!link.equals("")) {
                mTags.addAll(Arrays.asList(link.split("\\s*,\\s*")));
            }
            try {
                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                }
            }catch (NullPointerException e){

            }catch (UnsupportedOperationException u){
                // When the copied list rejects add, the tags become just the played-by line.
                if ( walkeyItem.getmPoster().getPlays() !=  0 ) {
                    mTags = new ArrayList<>();
                    mTags.add(mContext.getString(R.string.played_by) + " " + walkeyItem.getmPoster().getPlays());
                }
            }
           // Both listener arguments are this adapter, since MainListAdapter.this and this refer
           // to the same object here.
           new CustomSpannableString(viewHolder.comment, medy_captions, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.put_null), walkeyItem.getmPoster().getPost_id(), this, MainListAdapter.this, mTags, walkeyItem.getmPoster().getTagged());
        }
        String timestamp = LastSeenTime.getTimestamp(walkeyItem.getmPoster().getLong_time(), mContext);
        String view = "";
        long seen = walkeyItem.getmPoster().getSeen();
        // Views are appended only above 1, for example 7 adds the slash string, 7 and the views
        // string.
        if (seen > 1) {
            view = mContext.getString(R.string.slash) + seen + mContext.getString(R.string.views);
        }

        String sponsored = "";
        if (walkeyItem.getmPoster().getSponsor()) {
            sponsored = "\n" + mContext.getString(R.string.sponsored);
        }
        viewHolder.time.setText(timestamp + view + sponsored);

        // Own posts read the local CurrentUser, and other authors go through search. Both paths
        // end in userPostInfo, which also unblocks the row's Poster.
        if (walkeyItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            User userObject = CurrentUser.user(mContext);
            userPostInfo(userObject.getUsername(), viewHolder.username, userObject.getProfile_photo(), viewHolder.imageView, userObject.getVerified(), walkeyItem.getmPoster().getSponsor(), postex);
        } else {
            search(walkeyItem.getmPoster().getUser_id(), viewHolder.username, viewHolder.imageView, walkeyItem.getmPoster().getSponsor(), postex);
        }
        viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile opens only after userPostInfo has set the Poster's blocked flag to
                // false.
                if(walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked()) {
                    ((MainActivity) mContext).toggleEditOnline(walkeyItem.getmPoster().getUser_id(), true);
                }
            }
        });

        viewHolder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    ((MainActivity) mContext).toggleEditOnline(walkeyItem.getmPoster().getUser_id(), true);
                }
            }
        });


        // Stores set_state false and the talkey path in recycle_walkey, then calls toggleEdit with
        // this Poster.
        viewHolder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE).edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), walkeyItem.getmPoster().getTalkey_path());

                    editor.apply();
                    editor.commit();
                    ((MainActivity) mContext).toggleEdit(walkeyItem.getmPoster(), true, 0
                    );
                }
            }
        });

        // The long press on the image has no blocked check.
        viewHolder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((MainActivity) mContext).toMoreList(walkeyItem.getmPoster());
                return true;
            }
        });


        // Walkey rows label this button shout_out, whatever the image path.
        viewHolder.challengeBtn.setText(mContext.getString(R.string.shout_out));

        // Online posters show the recording controls at half image width, with the comment button
        // turned into a red cancel.
        if (walkeyItem.getmPoster().getOnline()) {
            viewHolder.linearLayout.setVisibility(View.VISIBLE);
            viewHolder.post_menu.setVisibility(View.GONE);
            viewHolder.uploadTalkey.setVisibility(View.GONE);
            viewHolder.uploadWalkey.setText(mContext.getString(R.string.shout_out));
            viewHolder.h1.setVisibility(View.GONE);
            viewHolder.h2.setVisibility(View.GONE);
            viewHolder.mMic.setText(mContext.getString(R.string.share));
            viewHolder.mMic.setTextColor(Color.BLUE);
            viewHolder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

            viewHolder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
            viewHolder.post_comment.setText(mContext.getString(R.string.cancel));
            viewHolder.post_comment.setTextColor(Color.RED);
        } else {
            viewHolder.linearLayout.setVisibility(View.GONE);
            viewHolder.mMic.setText(mContext.getString(R.string.mic));
            viewHolder.mMic.setTextColor(Color.WHITE);
            viewHolder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));

            viewHolder.post_menu.setVisibility(View.VISIBLE);
            viewHolder.h1.setVisibility(View.VISIBLE);
            viewHolder.h2.setVisibility(View.VISIBLE);
            viewHolder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_speech_bubble, 0, 0);
        }

        viewHolder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }
        });

        // Walkey and talkey posts store the walkey type and position "11" and reset the next_gifey
        // fields, with the owner as field and challenge user, before uploadWalkey. Other posts
        // upload the recording with true.
        viewHolder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (walkeyItem.getmPoster().getImage_path().equals("walkey") || walkeyItem.getmPoster().getImage_path().equals("talkey")) {

                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                        editor3.putString(mContext.getString(R.string.pic_path), "");
                        editor3.putString(mContext.getString(R.string.challenge), "");
                        editor3.putString(mContext.getString(R.string.field_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.about_challenge), "");
                        editor3.putBoolean(mContext.getString(R.string.official_logo), false);
                        editor3.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editor3.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editor3.putBoolean(mContext.getString(R.string.ad), false);
                        editor3.putString(mContext.getString(R.string.challenge_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.tag_id), "");
                        editor3.apply();
                        editor3.commit();
                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });

        // The online mic repeats the upload-walkey path without the blocked check and without
        // writing challenge_user_id. Offline, it opens swipyChanges.
        viewHolder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!walkeyItem.getmPoster().getOnline()){
                ((MainActivity) mContext).swipyChanges(null, walkeyItem.getmPoster());
                }else{
                    if (walkeyItem.getmPoster().getImage_path().equals("walkey") || walkeyItem.getmPoster().getImage_path().equals("talkey")) {
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor3 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE).edit();
                        editor3.putString(mContext.getString(R.string.pic_path), "");
                        editor3.putString(mContext.getString(R.string.challenge), "");
                        editor3.putString(mContext.getString(R.string.field_user_id), walkeyItem.getmPoster().getUser_id());
                        editor3.putString(mContext.getString(R.string.about_challenge), "");
                        editor3.putBoolean(mContext.getString(R.string.official_logo), false);
                        editor3.putBoolean(mContext.getString(R.string.add_challenge), false);
                        editor3.putBoolean(mContext.getString(R.string.semi_pro), false);
                        editor3.putBoolean(mContext.getString(R.string.ad), false);
                        editor3.putString(mContext.getString(R.string.tag_id), "");
                        editor3.apply();
                        editor3.commit();
                        ((MainActivity) mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    } else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }
        });

        // Non-walkey posts are turned into a challenge by changing flags on the row's Poster
        // before goChallenge, as in the talkey bind.
        viewHolder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (walkeyItem.getmPoster().getImage_path().equals("walkey") || walkeyItem.getmPoster().getImage_path().equals("talkey")) {

                    ((MainActivity) mContext).swipyChanges(null, walkeyItem.getmPoster());
                } else {
                     walkeyItem.getmPoster().setSponsor(false);
                     walkeyItem.getmPoster().setSharedCurrent(true);
                     walkeyItem.getmPoster().setLikexCurrent(false);
                     walkeyItem.getmPoster().setComment_key(mContext.getString(R.string.challenger));
                     walkeyItem.getmPoster().setChallenge(1L);
                    ((MainActivity) mContext).goChallenge(walkeyItem.getmPoster(), true);
                }
            }
        });

        // Cancel stops the recording while online. Otherwise the comment key is cleared before
        // toComment.
        viewHolder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (walkeyItem.getmPoster().getOnline()) {
                        ((MainActivity) mContext).stopRecording();
                    } else {
                        Poster poster = walkeyItem.getmPoster();
                        poster.setComment_key(null);
                        ((MainActivity) mContext).toComment(poster);
                    }
                }
            }
        });


        viewHolder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // post_id here holds the owner's user id and names the user document, not the
                // post.
                final String post_id = walkeyItem.getmPoster().getUser_id();

                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if (walkeyItem.getmPoster().getLikexCurrent() != null) {
                        final DocumentReference likeRef = myUserRef.document(post_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        // option is the signed change sent to batched, and increase is the new
                        // local count. 10 likes with a single like set gives increase 11 and
                        // option 1.
                        int option = 0;
                        long increase = 0;
                        if (walkeyItem.getmPoster().getLikexCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() - 2;
                            option = -2;
                        } else if (walkeyItem.getmPoster().getLikeCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() + 1;
                            walkeyItem.getmPoster().setLikeCurrent(false);
                            option = 1;
                        } else {
                            increase = walkeyItem.getmPoster().getLikes() + 2;
                            option = 2;
                        }

                        // Flipped after the count is computed, so batched below receives the old
                        // state through the negation.
                        walkeyItem.getmPoster().setLikexCurrent(!walkeyItem.getmPoster().getLikexCurrent());
                        walkeyItem.getmPoster().setLikes(increase);

                        SetIcons setIcons = new SetIcons();
                        setIcons.setAlike(viewHolder.post_likes, walkeyItem.getmPoster().getLikeCurrent(), walkeyItem.getmPoster().getLikexCurrent(), mContext);

                        viewHolder.PostLikes.setText("");
                        String likedWith = LastSeenTime.coolFormat(walkeyItem.getmPoster().getLikes(), 0);
                        if (walkeyItem.getmPoster().getLikes() > 0) {

                            viewHolder.post_likes.setText(likedWith + "");
                        } else {
                            viewHolder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        // Setting likes number on post anytime post is liked or unliked
                        if (walkeyItem.getmPoster().getLikes() > 1) {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.likes));
                        } else {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.like));
                        }
                        // Double-like write with the pre-press state, the double_likes label and
                        // the signed change.
                        firebaseMethods.batched(!walkeyItem.getmPoster().getLikexCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "double_likes", mContext.getString(R.string.likex), option);
                    }
                }
                return true;
            }
        });

        viewHolder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)mContext).toUserList(walkeyItem.getmPoster().getUser_id(), walkeyItem.getmPoster().getPost_id(), mContext.getString(R.string.likes), null);
            }
        });

        viewHolder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) mContext).toMoreList(walkeyItem.getmPoster());
            }
        });

        viewHolder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the talkey bind, a null double-like flag also fails this guard and clears
                // Clicker. An active double like passes the guard and does nothing.
                if( walkeyItem.getmPoster().getBlocked() != null && !Clicker && !walkeyItem.getmPoster().getBlocked() && walkeyItem.getmPoster().getLikexCurrent() != null) {
                    if (!walkeyItem.getmPoster().getLikexCurrent()) {
                        final String post_id = walkeyItem.getmPoster().getUser_id();

                        final DocumentReference likeRef = myUserRef.document(post_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int option = 0;
                        long increase = 0;
                        if (walkeyItem.getmPoster().getLikeCurrent()) {
                            increase = walkeyItem.getmPoster().getLikes() - 1;
                            option = -1;
                        } else {
                            increase = walkeyItem.getmPoster().getLikes() + 1;
                            option = 1;
                        }

                        walkeyItem.getmPoster().setLikeCurrent(!walkeyItem.getmPoster().getLikeCurrent());
                        walkeyItem.getmPoster().setLikes(increase);


                        SetIcons setIcons = new SetIcons();
                        setIcons.setAlike(viewHolder.post_likes, walkeyItem.getmPoster().getLikeCurrent(), walkeyItem.getmPoster().getLikexCurrent(), mContext);

                        viewHolder.PostLikes.setText("");
                        String likedWith = LastSeenTime.coolFormat(walkeyItem.getmPoster().getLikes(), 0);
                        if (walkeyItem.getmPoster().getLikes() > 0) {

                            viewHolder.post_likes.setText(likedWith + "");
                        } else {
                            viewHolder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        // Setting likes number on post anytime post is liked or unliked
                        if (walkeyItem.getmPoster().getLikes() > 1) {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.likes));
                        } else {
                            viewHolder.PostLikes.setText(likedWith + " " + mContext.getString(R.string.like));
                        }
                        // Single-like write with the pre-tap state, the single_likes label and a
                        // change of one.
                        firebaseMethods.batched(!walkeyItem.getmPoster().getLikeCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "single_likes", mContext.getString(R.string.likes), option);
                    }
                } else {
                    Clicker = false;
                }
            }
        });

        // Toggles the reyoyo by one with the same colors and icons as the talkey bind. The
        // reference targets the current uid's reyoyo document under the owner's post.
        viewHolder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( walkeyItem.getmPoster().getBlocked() != null && !walkeyItem.getmPoster().getBlocked() ) {
                    if(walkeyItem.getmPoster().getSharedCurrent() != null) {
                        final String user_id = walkeyItem.getmPoster().getUser_id();

                        final DocumentReference likeRef = myUserRef.document(user_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(walkeyItem.getmPoster().getPost_id())
                                .collection("reyoyo")
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long increase = 0;
                        int option = 0;
                        if (walkeyItem.getmPoster().getSharedCurrent()) {
                            increase = walkeyItem.getmPoster().getShared() - 1;
                            viewHolder.post_yoyo.setTextColor(Color.GRAY);
                            option = -1;
                        } else {
                            increase = walkeyItem.getmPoster().getShared() + 1;
                            viewHolder.post_yoyo.setTextColor(Color.WHITE);
                            option = 1;
                        }

                        viewHolder.post_yoyo.setText("");
                        walkeyItem.getmPoster().setSharedCurrent(!walkeyItem.getmPoster().getSharedCurrent());
                        walkeyItem.getmPoster().setShared(increase);
                        String shared_count = LastSeenTime.coolFormat(increase, 0);

                        if (increase > 0) {

                            viewHolder.post_yoyo.setText(shared_count + "");
                        } else {
                            viewHolder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                        }

                        if (walkeyItem.getmPoster().getSharedCurrent()) {
                            viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo_orange, 0, 0);
                            viewHolder.post_yoyo.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        } else {
                            viewHolder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
                            viewHolder.post_yoyo.setTextColor(Color.WHITE);
                        }
                        firebaseMethods.batched(!walkeyItem.getmPoster().getSharedCurrent(), likeRef, walkeyItem.getmPoster().getPost_id(), walkeyItem.getmPoster().getUser_id(), "reyoyo", mContext.getString(R.string.shared), option);
                    }
                }

            }
        });

        ((WalkeyItem) mItemList.get(postex)).getmPoster().setLive(real);
    }


    /**
     * Binds the add-new-post row. Its look follows the poster's online flag: online shows the
     * recording controls with share and a red cancel, and offline shows the add prompt and the
     * plain mic. The handlers read the online flag again when tapped, so they follow the flag at
     * tap time, not at bind time.
     */
    private void bindGridItem(AddViewHolder holder, int position) {
        AddItem item = (AddItem) mItemList.get(position);

        // Online swaps the prompt for the upload label, the icon for the offline one, and the add
        // button for a red cancel.
        if (item.getmPoster().getOnline()) {

            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.username.setText(mContext.getString(R.string.yoyo_upload));
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));

            holder.addHolder.setImageResource(R.drawable.ic_offline);

            holder.imageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_delete, 0, 0);
            holder.imageView.setText(mContext.getString(R.string.cancel));
            holder.imageView.setTextColor(Color.RED);
        } else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));

            holder.addHolder.setImageResource(R.drawable.ic_groups_off);

            holder.imageView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_add_circle_black_24dp, 0, 0);
            holder.imageView.setText(mContext.getString(R.string.adding));
            holder.imageView.setTextColor(Color.WHITE);
        }
        holder.addHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!item.getmPoster().getOnline()) {
                    // Blanks the editor state in three preference files before
                    // the editor fragment opens with null, so it starts empty rather than with the
                    // previous post's values.
                    SharedPreferences pref = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(mContext.getString(R.string.read_more), "");
                    editor.putString(mContext.getString(R.string.challenge_user_id), "");
                    editor.putString(mContext.getString(R.string.selected_image), "");
                    editor.putString(mContext.getString(R.string.selected_more), "");
                    editor.putBoolean(mContext.getString(R.string.text), true);
                    editor.putBoolean(mContext.getString(R.string.from), false);
                    editor.putBoolean(mContext.getString(R.string.official_logo), false);
                    editor.putString(mContext.getString(R.string.pic_path), "");
                    editor.putString(mContext.getString(R.string.challenge), "");
                    editor.putString(mContext.getString(R.string.field_user_id), "");
                    editor.putString(mContext.getString(R.string.about_challenge), "");
                    editor.putBoolean(mContext.getString(R.string.add_challenge), false);
                    editor.putBoolean(mContext.getString(R.string.semi_pro), false);
                    editor.putBoolean(mContext.getString(R.string.ad), false);
                    editor.putString(mContext.getString(R.string.tag_id), "");
                    editor.apply();
                    editor.apply();

                    // The recycle_edit preferences get set_state false as part of the blanking.
                    SharedPreferences pref2 = mContext.getSharedPreferences(mContext.getString(R.string.recycle_edit), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = pref2.edit();
                    editor2.putBoolean(mContext.getString(R.string.set_state), false);
                    editor2.apply();
                    editor2.commit();

                    // add_comment's position, talkey type, videos, comment and mention keys are
                    // emptied too.
                    SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor4 = pref4.edit();
                    editor4.putString(mContext.getString(R.string.position), "");
                    editor4.putString(mContext.getString(R.string.talkey_type), "");
                    editor4.putString(mContext.getString(R.string.all_videos), "");
                    editor4.putString("comment", "");
                    editor4.putString(mContext.getString(R.string.mentioned_you), "");
                    editor4.apply();
                    editor4.commit();

                    ((MainActivity) mContext).inflateEditorFragment(null);
                } else {
                    ((MainActivity) mContext).stopRecording();
                    // Only the views switch back to the offline look. The poster's online flag is
                    // unchanged, so a later bind shows the recording controls again unless
                    // changeItem(post_id, false) clears it.
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
                    holder.mMic.setText(mContext.getString(R.string.mic));
                    holder.mMic.setTextColor(Color.WHITE);
                    holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }
            }
        });

        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the item is read again from mItemList at the bind-time position when
                // tapped. Online, the current user's second walkey is stored as all_videos and
                // uploaded as walkey "0".
                if (!item.getmPoster().getOnline()) {
                    ((MainActivity) mContext).swipyChanges(null, ((AddItem) mItemList.get(position)).getmPoster());
                } else {
                    User user = CurrentUser.user(mContext);

                    SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor4 = pref4.edit();
                    // getWalkeys() must hold at least two entries, since get(1) is written as
                    // all_videos.
                    editor4.putString(mContext.getString(R.string.all_videos), user.getWalkeys().get(1));
                    editor4.apply();
                    editor4.commit();
                    ((MainActivity) mContext).uploadWalkey(String.valueOf(0), mContext.getString(R.string.walkey));
                }
            }
        });

        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // picks a random talkey index from 0 to 3
                ((MainActivity) mContext).uploadWalkey(String.valueOf((int) (Math.random() * 4)), mContext.getString(R.string.talkey));

            }
        });

        // Same upload as the online mic, but offered in either state and with no blocked check.
        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = CurrentUser.user(mContext);

                SharedPreferences pref4 = mContext.getSharedPreferences(mContext.getString(R.string.add_comment), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor4 = pref4.edit();
                editor4.putString(mContext.getString(R.string.all_videos), user.getWalkeys().get(1));
                editor4.apply();
                editor4.commit();

                ((MainActivity) mContext).uploadWalkey(String.valueOf(0), mContext.getString(R.string.walkey));
            }
        });

        // Offline, the add button starts addNewPost. Online, it is the cancel button and does the
        // same stop and reset as addHolder.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!item.getmPoster().getOnline()) {

                    ((MainActivity) mContext).addNewPost();


                } else {
                    ((MainActivity) mContext).stopRecording();
                    holder.linearLayout.setVisibility(View.GONE);
                    holder.username.setText(mContext.getString(R.string.add_new_photo_or_video_post_swipe_left_to_add_new_talkey_or_talkey_yoyo_post));
                    holder.mMic.setText(mContext.getString(R.string.mic));
                    holder.mMic.setTextColor(Color.WHITE);
                    holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }
            }
        });

    }


    /**
     * Binds a picture or video post. The network image gets a "+N" badge when the poster carries
     * more than one image, and the caption, counts, author line and handlers follow the same steps
     * as the talkey bind. The challenge button reads shout_out for walkey and talkey image paths
     * and challenger otherwise. The online layout here keeps the talkey upload visible with the
     * talkey_yoyo label.
     */
    private void bindGridItem(@NonNull final PostViewHolder holder, final int position){
        PostItem CurrentItem = (PostItem)mItemList.get(position);
        // Written into the poster's position field, the same 1 the other post binds write.
        int type = 1;
        lastPos = position;
        CurrentItem.getmPoster().setPosition(type);

        String video;

        // Live posters are blanked to placeholders on this bind, and live is set to false when the
        // bind ends.
        if (CurrentItem.getmPoster().getLive()){
            holder.username.setText("");
            holder.comment.setText("");
            holder.imageView.setImageResource(R.drawable.man_icon);
            holder.PostImage.setImageResource(R.drawable.yoyos_background);
            holder.PostLikes.setText("");
            holder.post_likes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_yoyo_emonjis_black, 0, 0);
            holder.post_likes.setTextColor(Color.WHITE);
        }


        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
        holder.post_yoyo.setTextColor(Color.WHITE);

        // Shows stored counts and starts the comment, like and reyoyo reads that later set this
        // Poster's flags.
        SetLikeResource(holder.PostLikes, holder.post_comment, holder.post_yoyo, holder.post_likes,
                CurrentItem.getmPoster().getUser_id(),CurrentItem.getmPoster().getPost_id(),position,
                CurrentItem.getmPoster().getLikes(),CurrentItem.getmPoster().getShared(),CurrentItem.getmPoster().getChallenge(),
                CurrentItem.getmPoster().getComments());

        
        final float ascent = holder.comment.getPaint().ascent();
        final float descent= holder.comment.getPaint().descent();
        final float textSize = holder.comment.getTextSize();
        final float strokeWidth = holder.comment.getPaint().getStrokeWidth();
        final String postDuration = CurrentItem.getmPoster().getDuration();
        
        

        gridWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        
        // Half width while online, for example 1080 px becomes 540 px.
        if (CurrentItem.getmPoster().getOnline())gridWidth = (gridWidth*1)/2;
        

        // Load source is the video path when non-empty, and otherwise the image path.
        if (((PostItem) mItemList.get(position)).getmPoster().getVid_path() != null && !((PostItem) mItemList.get(position)).getmPoster().getVid_path().equals("")) {            
            video = ((PostItem) mItemList.get(position)).getmPoster().getVid_path();
        } else {
            video = "";
        }

        if (video.equals("")) {
            video = ((PostItem) mItemList.get(position)).getmPoster().getImage_path();
        }

        final String imagePath = video;

        // Tagged with its Poster. The image callback drops results for a holder that was rebound
        // to another Poster.
        holder.itemView.setTag(CurrentItem.getmPoster());
        Glide.with(mContext).asBitmap().load(imagePath)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        Log.d("mla", "onResourceReady: load " + model + " " +  dataSource + " " + isFirstResource);
                        if (holder.itemView.getTag() != CurrentItem.getmPoster()) return false;

                        // Multi-image posts get a count badge. 4 images give the plus string
                        // followed by 3, drawn by setRoundedCroppedBitmap at the thirty dimension
                        // on transparent grey.
                        if (CurrentItem.getmPoster().getImgs() != null && CurrentItem.getmPoster().getImgs().size() > 1){
                            String plus = mContext.getString(R.string.plus_sign) + (CurrentItem.getmPoster().getImgs().size()-1);
                            int shorty = (int)mContext.getResources().getDimension(R.dimen.thirty);

                            resource = BitmapUtils.setRoundedCroppedBitmap(shorty,textSize,plus,strokeWidth,ascent,descent,true,resource,
                                    ContextCompat.getColor(mContext , R.color.transparentGrey));
                            // A second Glide call shows the already decoded bitmap in PostImage.
                            Glide.with(mContext).load(resource).into(holder.PostImage);
                            return false;

                        }
                        Glide.with(mContext).load(resource).into(holder.PostImage);
                        return false;
                    }
                })).submit();


        String cap = CurrentItem.getmPoster().getCaption();
        try {
            // With no separator, substring(0, -1) throws, and the whole caption is kept.
            cap = cap.substring(0, cap.indexOf(mContext.getString(R.string.separator)));

        }catch (StringIndexOutOfBoundsException e){

        }



        // Cut to 300 characters plus the read-more string while MoreCurrent is set.
        if (cap.length() > 300 && CurrentItem.getmPoster().getMoreCurrent()){
            cap = cap.substring(0,300) + mContext.getString(R.string.rm);
        }

        // An empty caption takes the duration, and if that is empty too, the text post label.
        if (cap.equals("") && !postDuration.equals("")){
            cap = postDuration;
        }

        if (cap.equals("")) {
            cap = mContext.getString(R.string.text_post);
        }

        try{
            // A NullPointerException from the play count is ignored, and the caption then has no
            // played-by line.
            if (CurrentItem.getmPoster().getPlays() != 0){
                cap += "\n" + mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays();
            }
        }catch (NullPointerException ignored){}



        // Final copy of the caption for the callbacks below.
        final String finalCap2 = cap;

        // mentions
        Pattern valid_id= Pattern.compile(":temp_(\\d\\d?):");
        // Searched in the raw caption, not in the cut one, so a placeholder past the 300-character
        // cut still turns on the mention path.
        Matcher id_match = valid_id.matcher(CurrentItem.getmPoster().getCaption());
        final ArrayList<User> mData = new ArrayList<>();

        if (id_match.find()) {
            holder.comment.setText(finalCap2);
            final List<String> mentioned = CurrentItem.getmPoster().getMentioned();
            
            for (String s : mentioned
            ) {
                if (s.length() > 3){
                    // uid is the text before the separator, and position1 is the number after it.
                    String uid = s.substring(0, s.indexOf(mContext.getString(R.string.separator)));
                    final int position1 = Integer.parseInt(s.substring(s.indexOf(mContext.getString(R.string.separator))+1));
                    

                    // found is set before the avatar load starts, so a cached user whose load then
                    // throws is not fetched again.
                    boolean found = false;
                    for (final User use : menItemList
                    ) {
                        if (use.getUser_id().equals(uid)) {
                            try {
                                // The cached user is reset to from_id 0 and unblocked. An
                                // ArrayIndexOutOfBoundsException here skips to the next cached
                                // entry.
                                use.setFrom_id(0);
                                use.setBlocked(false);
                            }catch (ArrayIndexOutOfBoundsException ignored){
                                continue;
                            }
                            found = true;

                            try {
                                use.setBlocked(false);
                                // The first walkey image is the inline avatar, loaded through the
                                // listener with no view target.
                                Glide.with(mContext).asBitmap().load(use.getWalkeys().get(0)).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        // Avatar side is the cast negated ascent times 2, so an
                                        // ascent of -30 gives a 60 px square.
                                        int height= (int) (-holder.comment.getPaint().ascent()) *2;

                                        resource = Bitmap.createScaledBitmap(resource,height,height,true);
                                        use.setPosition(position1);
                                        use.setBitmap(resource);
                                        mData.add(use);
                                        // mData is filled by asynchronous avatar loads from both
                                        // the cached and the fetched branch, and the caption is
                                        // rendered with avatars only when its size reaches
                                        // mentioned.size(). A skipped short entry, a missing user
                                        // document or a failed image load keeps the count short,
                                        // and the plain caption set above then stays.
                                        if (mData.size() == mentioned.size()) {
                                            // put the loaded users in the order they are mentioned
                                            ArrayList<User> mData1 = new ArrayList<>();
                                            for (int i = 0; i < mentioned.size(); i++) {
                                                // Rebuild key from the entry, split on a literal
                                                // "~".
                                                String uid = mentioned.get(i).substring(0,mentioned.get(i).indexOf("~"));

                                                int position1 = Integer.parseInt(mentioned.get(i).substring(mentioned.get(i).indexOf("~")+1));

                                                for (int j = 0; j < mData.size(); j++) {
                                                    if (mData.get(j).getUser_id().equals(uid)){
                                                        mData.get(j).setPosition(position1);
                                                        mData1.add(mData.get(j));
                                                    }
                                                }
                                                if (i == mentioned.size() - 1) {

                                                    CurrentItem.getmPoster().setmData(mData1);
                                                    // A copy of the Poster's tags, extended with links
                                                    // and the played-by line.
                                                    List<String> tags = new ArrayList<>(CurrentItem.getmPoster().getTags());
                                                    String links = StringMunipulation.getLinks(finalCap2);

                                                    if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));

                                                    try{
                                                        if (CurrentItem.getmPoster().getPlays() != 0){
                                                            tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                                                        }
                                                    }catch (NullPointerException | UnsupportedOperationException ignored){}

                                                    // An empty last tag means no tags, and null goes to
                                                    // the span. The list must hold at least one element.
                                                    if (tags.get(tags.size()-1).equals(""))tags = null;

                                                    appex(holder.comment, finalCap2,mContext.getString(R.string.put_null),mContext,mData1,CurrentItem.getmPoster().getPost_id(),position,tags,
                                                            CurrentItem.getmPoster().getTagged());




                                                }
                                            }


                                        }
                                        return false;
                                    }
                                })).submit();
                            }catch (ArrayIndexOutOfBoundsException ignored){}
                        }

                    }
                    // Users not in menItemList are fetched. blocked comes from their following
                    // entry as in the other binds, and the loaded avatar joins mData.
                    if (!found){
                        myUserRef.document(uid).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                if (documentSnapshot.exists()){
                                    final User use = documentSnapshot.toObject(User.class);
                                    use.setUser_id(documentSnapshot.getId());

                                    myUserRef.document(use.getUser_id())
                                            .collection(mContext.getString(R.string.database_following))
                                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {

                                            use.setBlocked(false);

                                            if (documentSnapshot.exists()){
                                                Follow follow = documentSnapshot.toObject(Follow.class);
                                                // Blocked only when the entry is marked blocked and
                                                // its user_id differs from the current uid.
                                                if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
                                                    use.setBlocked(true);
                                                }

                                            }
                                            Glide.with(mContext).asBitmap().load(use.getWalkeys().get(0)).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                    int height= (int) (-holder.comment.getPaint().ascent()) *2;

                                                    resource = Bitmap.createScaledBitmap(resource,height,height,true);
                                                    use.setPosition(position1);
                                                    use.setBitmap(resource);
                                                    mData.add(use);
                                                    if (mData.size() == mentioned.size()) {
                                                        ArrayList<User> mData1 = new ArrayList<>();
                                                        for (int i = 0; i < mentioned.size(); i++) {
                                                            String uid = mentioned.get(i).substring(0,mentioned.get(i).indexOf("~"));

                                                            int position1 = Integer.parseInt(mentioned.get(i).substring(mentioned.get(i).indexOf("~")+1));

                                                            for (int j = 0; j < mData.size(); j++) {
                                                                if (mData.get(j).getUser_id().equals(uid)){
                                                                    mData.get(j).setPosition(position1);
                                                                    mData1.add(mData.get(j));
                                                                }
                                                            }
                                                            if (i == mentioned.size() - 1) {
                                                                CurrentItem.getmPoster().setmData(mData1);
                                                                List<String> tags = new ArrayList<>(CurrentItem.getmPoster().getTags());
                                                                String links = StringMunipulation.getLinks(finalCap2);

                                                                try{
                                                                    // This copy of the rebuild also catches
                                                                    // UnsupportedOperationException when adding the
                                                                    // links.
                                                                    if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));
                                                                }catch (UnsupportedOperationException ignored){}


                                                                try{
                                                                    if (CurrentItem.getmPoster().getPlays() != 0){
                                                                        tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                                                                    }
                                                                }catch (NullPointerException | UnsupportedOperationException ignored){}

                                                                if (tags.get(tags.size()-1).equals(""))tags = null;

                                                                appex(holder.comment , finalCap2,mContext.getString(R.string.put_null),mContext,mData1,CurrentItem.getmPoster().getPost_id(),position,tags,
                                                                        CurrentItem.getmPoster().getTagged());

                                                            }
                                                        }

                                                    }
                                                    return false;
                                                }
                                            })).submit();
                                        }
                                    });
                                }
                            }
                        });
                    }
                }

            }

        }else {
            // Passed to the span as its number argument.
            int attr = 0;
            String links = StringMunipulation.getLinks(finalCap2);
            List<String> tags = new ArrayList<>(CurrentItem.getmPoster().getTags());
            
            // A first tag of "" marks the poster as having no tags, so a new list is used.
            // Otherwise links and the play count are appended to a copy of the poster's list.
            if (tags.get(0).equals(""))tags = new ArrayList<>();
            
            // Links split on commas with the spaces around them trimmed.
            if (!links.equals("")) tags.addAll(Arrays.asList(links.split("\\s*,\\s*")));
            
            
            try{
                if (CurrentItem.getmPoster().getPlays() != 0){
                    
                    tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                }
            }catch (NullPointerException ignored){
                
            }catch (UnsupportedOperationException ignored){
                // When the copied list rejects add, the tags become just the played-by line.
                if (CurrentItem.getmPoster().getPlays() != 0){
                    tags = new ArrayList<>();
                    tags.add(mContext.getString(R.string.played_by) + " " + CurrentItem.getmPoster().getPlays());
                }
            }

            // No mention users. This adapter serves as both listeners, and the tags and tagged
            // list are passed on.
            new CustomSpannableString(holder.comment, finalCap2,mContext.getString(R.string.put_null),mContext,null,null,attr,null,mContext.getString(R.string.put_null),
                    CurrentItem.getmPoster().getPost_id(), this,this,tags,CurrentItem.getmPoster().getTagged());
        }



        String timestamp = LastSeenTime.getTimestamp(CurrentItem.getmPoster().getLong_time(), mContext);
        long seen = CurrentItem.getmPoster().getSeen();
        String v = "";
        // Views are appended only above 1.
        if (seen > 1) v = mContext.getString(R.string.slash) + seen +mContext.getString(R.string.views);

        String pro = "";
        if (CurrentItem.getmPoster().getSponsor()) pro = "\n"+mContext.getString(R.string.sponsored);
        holder.time.setText(timestamp + v + pro);

        // Own posts use CurrentUser. Other authors are looked up by search, which may fill the
        // line later from Firestore.
        if (CurrentItem.getmPoster().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            User user = CurrentUser.user(mContext);

            userPostInfo(user.getUsername(), holder.username, user.getProfile_photo(), holder.imageView, user.getVerified(),
                    CurrentItem.getmPoster().getSponsor(), position);
        }else {
            search(CurrentItem.getmPoster().getUser_id(), holder.username, holder.imageView,
                    CurrentItem.getmPoster().getSponsor(), position);
        }


        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Profile taps work only after userPostInfo has cleared the Poster's blocked flag.
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity)mContext).toggleEditOnline(CurrentItem.getmPoster().getUser_id() , true);
                }
            }
        });

        holder.username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity)mContext).toggleEditOnline(CurrentItem.getmPoster().getUser_id() , true);
                }
            }
        });

        // Writes set_state and talkey_url into recycle_walkey before toggleEdit, behind the
        // blocked guard.
        holder.PostImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),MODE_PRIVATE).edit();
                    editor.putBoolean(mContext.getString(R.string.set_state),false);
                    editor.putString(mContext.getString(R.string.talkey_url),CurrentItem.getmPoster().getTalkey_path());
                    editor.apply();
                    editor.commit();
                    ((MainActivity)mContext).toggleEdit(CurrentItem.getmPoster(),true,0);
                }
            }
        });

        // The long press opens the more list with no blocked check.
        holder.PostImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                    ((MainActivity) mContext).toMoreList(CurrentItem.getmPoster());

                return true;
            }
        });

        // Walkey and talkey image paths get the shout_out label, and other posts the challenger
        // label, matching what the button does when tapped.
        if (((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("walkey")
            || ((PostItem) mItemList.get(position)).getmPoster().getImage_path().equals("talkey"))
        holder.challengeBtn.setText(mContext.getString(R.string.shout_out)); else holder.challengeBtn.setText(mContext.getString(R.string.challenger));

        // Online layout: here uploadTalkey is shown and uploadWalkey is labelled talkey_yoyo,
        // whereas the talkey and walkey binds hide uploadTalkey and use shout_out.
        if (CurrentItem.getmPoster().getOnline()){
            holder.linearLayout.setVisibility(View.VISIBLE);
            holder.post_menu.setVisibility(View.GONE);
            holder.uploadTalkey.setVisibility(View.VISIBLE);
            holder.uploadWalkey.setText(mContext.getString(R.string.talkey_yoyo));
            holder.h1.setVisibility(View.GONE);
            holder.h2.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.share));
            holder.mMic.setTextColor(Color.BLUE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_offline, 0, 0);
            holder.post_comment.setText(mContext.getString(R.string.cancel));
            holder.post_comment.setTextColor(Color.RED);


        }else {
            holder.linearLayout.setVisibility(View.GONE);
            holder.mMic.setText(mContext.getString(R.string.mic));
            holder.mMic.setTextColor(Color.WHITE);
            holder.mMic.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            holder.post_menu.setVisibility(View.VISIBLE);
            holder.h1.setVisibility(View.VISIBLE);
            holder.h2.setVisibility(View.VISIBLE);
            holder.post_comment.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_speech_bubble, 0, 0);


        }

        // Hands the recording to uploadRecording(false) when the poster is not blocked.
        holder.uploadTalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    ((MainActivity) mContext).uploadRecording(false);
                }
            }});

        // Walkey and talkey posts store position "11" and reset the next_gifey fields with the
        // owner as field and challenge user before uploadWalkey. Other posts call
        // uploadRecording(true).
        holder.uploadWalkey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    if (CurrentItem.getmPoster().getImage_path().equals("walkey")
                            || CurrentItem.getmPoster().getImage_path().equals("talkey")){
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment),
                                MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey),MODE_PRIVATE).edit();
                        editor1.putString(mContext.getString(R.string.pic_path),"");
                        editor1.putString(mContext.getString(R.string.challenge),"");
                        editor1.putString(mContext.getString(R.string.field_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.about_challenge),"");
                        editor1.putBoolean(mContext.getString(R.string.official_logo),false);
                        editor1.putBoolean(mContext.getString(R.string.add_challenge),false);
                        editor1.putBoolean(mContext.getString(R.string.semi_pro),false);
                        editor1.putBoolean(mContext.getString(R.string.ad),false);
                        editor1.putString(mContext.getString(R.string.challenge_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.tag_id),"");
                        editor1.apply();
                        editor1.commit();

                        ((MainActivity)mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    }else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }
                }
            }});

        // Offline opens swipyChanges. Online repeats the upload path without the blocked check and
        // without challenge_user_id.
        holder.mMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!CurrentItem.getmPoster().getOnline()) {
                    ((MainActivity)mContext).swipyChanges(null,CurrentItem.getmPoster());
                }else {
                    if (CurrentItem.getmPoster().getImage_path().equals("walkey")
                            || CurrentItem.getmPoster().getImage_path().equals("talkey")){
                        SharedPreferences.Editor editor = mContext.getSharedPreferences(mContext.getString(R.string.add_comment),
                                MODE_PRIVATE).edit();
                        editor.putString(mContext.getString(R.string.img_url), mContext.getString(R.string.walkey));
                        editor.putString(mContext.getString(R.string.position), String.valueOf(11));
                        editor.apply();
                        editor.commit();

                        SharedPreferences.Editor editor1 = mContext.getSharedPreferences(mContext.getString(R.string.next_gifey),MODE_PRIVATE).edit();
                        editor1.putString(mContext.getString(R.string.pic_path),"");
                        editor1.putString(mContext.getString(R.string.challenge),"");
                        editor1.putString(mContext.getString(R.string.field_user_id),CurrentItem.getmPoster().getUser_id());
                        editor1.putString(mContext.getString(R.string.about_challenge),"");
                        editor1.putBoolean(mContext.getString(R.string.official_logo),false);
                        editor1.putBoolean(mContext.getString(R.string.add_challenge),false);
                        editor1.putBoolean(mContext.getString(R.string.semi_pro),false);
                        editor1.putBoolean(mContext.getString(R.string.ad),false);
                        editor1.putString(mContext.getString(R.string.tag_id),"");
                        editor1.apply();
                        editor1.commit();

                        ((MainActivity)mContext).uploadWalkey(String.valueOf(11), mContext.getString(R.string.walkey));
                    }else {
                        ((MainActivity) mContext).uploadRecording(true);
                    }

                }
            }});

        // Non-walkey posts become challenges. The row's Poster is changed before goChallenge, so
        // those flags show on its next bind.
        holder.challengeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (CurrentItem.getmPoster().getImage_path().equals("walkey")
                        || CurrentItem.getmPoster().getImage_path().equals("talkey")) {

                    ((MainActivity)mContext).swipyChanges(null,CurrentItem.getmPoster());
                }else {
                    CurrentItem.getmPoster().setSponsor(false);
                    CurrentItem.getmPoster().setSharedCurrent(true);
                    CurrentItem.getmPoster().setLikexCurrent(false);
                    CurrentItem.getmPoster().setComment_key(mContext.getString(R.string.challenger));
                    CurrentItem.getmPoster().setChallenge((long)1);
                    ((MainActivity) mContext).goChallenge(CurrentItem.getmPoster(),true);
                }
            }});


        

        // Cancel stops the recording while online. Otherwise the comment key is cleared before
        // toComment.
        holder.post_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    if (CurrentItem.getmPoster().getOnline()) {
                        ((MainActivity)mContext).stopRecording();
                    }else {
                        Poster poster = CurrentItem.getmPoster();
                        poster.setComment_key(null);
                        ((MainActivity)mContext).toComment(poster);
                    }
                }
            }
        });

        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                //                                    GO LONG PRESS
                String postUid = CurrentItem.getmPoster().getUser_id();
                // Double-like toggle: previous is the signed change for batched, and j is the new
                // local count. 12 likes with a double like gives j 10 and previous -2.
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked()){
                    if (CurrentItem.getmPoster().getLikexCurrent() != null) {
                        final DocumentReference docRef = myUserRef.document(postUid)
                                .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int previous = 0;
                        long j;

                        if (CurrentItem.getmPoster().getLikexCurrent()) {
                            j = CurrentItem.getmPoster().getLikes() - 2L;
                            previous = -2;
                        } else {
                            if (CurrentItem.getmPoster().getLikeCurrent()) {
                                j = CurrentItem.getmPoster().getLikes() + 1L;
                                previous = 1;
                                CurrentItem.getmPoster().setLikeCurrent(false);
                            } else{
                                j = CurrentItem.getmPoster().getLikes() + 2L;
                                previous = 2;
                            }
                        }

                        //update the poster with all the new info
                        CurrentItem.getmPoster().setLikexCurrent(!(CurrentItem.getmPoster().getLikexCurrent()));
                        CurrentItem.getmPoster().setLikes(j);

                        new SetIcons().setAlike(holder.post_likes, CurrentItem.getmPoster().getLikeCurrent(),
                                CurrentItem.getmPoster().getLikexCurrent(), mContext);
                        holder.PostLikes.setText("");
                        String likes = LastSeenTime.coolFormat(CurrentItem.getmPoster().getLikes(), 0);
                        if (CurrentItem.getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + likes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }
                        if (CurrentItem.getmPoster().getLikes() > 1){
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.likes));
                        }else {
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.like));
                        }

                        // newLike equals the double-like state from before this press.
                        boolean newLike = !CurrentItem.getmPoster().getLikexCurrent();
                        firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                                "double_likes", mContext.getString(R.string.likex),previous);
                    }
                }

                return true;
            }
        });

        holder.PostLikes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //                                    GO LIKES
                ((MainActivity)mContext).toUserList(CurrentItem.getmPoster().getUser_id(),CurrentItem.getmPoster().getPost_id(),
                        mContext.getString(R.string.likes),null);
            }
        });

        holder.post_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //                                    GO MORE
                ((MainActivity) mContext).toMoreList(CurrentItem.getmPoster());
            }});

        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null double-like flag, a set Clicker or a non-false blocked flag sends the tap
                // to the else branch, which clears Clicker.
                if (CurrentItem.getmPoster().getBlocked() != null && !Clicker && !CurrentItem.getmPoster().getBlocked()
                        && CurrentItem.getmPoster().getLikexCurrent() != null){
                    boolean xneg = CurrentItem.getmPoster().getLikexCurrent();
                    String postUid = CurrentItem.getmPoster().getUser_id();

                    if(!xneg){
                        final DocumentReference docRef = myUserRef.document(postUid)
                                .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        int previous;
                        long j;
                        // Single like toggles by one, so 5 becomes 6 when not liked and 4 when
                        // liked.
                        if (CurrentItem.getmPoster().getLikeCurrent()) {
                            j = CurrentItem.getmPoster().getLikes() - 1L;
                            previous = -1;
                        } else {
                            j = CurrentItem.getmPoster().getLikes() + 1L;
                            previous = 1;
                        }

                        //update the poster with all the new info
                        CurrentItem.getmPoster().setLikeCurrent(!(CurrentItem.getmPoster().getLikeCurrent()));
                        CurrentItem.getmPoster().setLikes(j);

                        new SetIcons().setAlike(holder.post_likes, CurrentItem.getmPoster().getLikeCurrent(),
                                CurrentItem.getmPoster().getLikexCurrent(), mContext);
                        holder.PostLikes.setText("");
                        String likes = LastSeenTime.coolFormat(CurrentItem.getmPoster().getLikes(), 0);
                        if (CurrentItem.getmPoster().getLikes() > 0) {
                            holder.post_likes.setText("" + likes);
                        } else {
                            holder.post_likes.setText(mContext.getString(R.string.likes));
                        }

                        if (CurrentItem.getmPoster().getLikes() > 1){
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.likes));
                        }else {
                            holder.PostLikes.setText(likes + " " + mContext.getString(R.string.like));
                        }

                        // newLike equals the single-like state from before this tap.
                        boolean newLike = !CurrentItem.getmPoster().getLikeCurrent();
                        firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                                "single_likes", mContext.getString(R.string.likes),previous);
                    }

                } else{
                    Clicker = false;
                }
            }});

        holder.post_yoyo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reyoyo toggle needs an unblocked poster and a known reyoyo flag.
                if (CurrentItem.getmPoster().getBlocked() != null && !CurrentItem.getmPoster().getBlocked() && CurrentItem.getmPoster().getSharedCurrent() != null){
                    String postUid = CurrentItem.getmPoster().getUser_id();
                    final DocumentReference docRef = myUserRef.document(postUid)
                            .collection(mContext.getString(R.string.posts)).document(CurrentItem.getmPoster().getPost_id())
                            .collection("reyoyo")
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                    int previous;
                    long j;
                    if (CurrentItem.getmPoster().getSharedCurrent()) {
                        j = CurrentItem.getmPoster().getShared() - 1L;
                        holder.post_yoyo.setTextColor(Color.GRAY);
                        previous = -1;
                    } else {
                        j = CurrentItem.getmPoster().getShared() + 1L;
                        holder.post_yoyo.setTextColor(Color.WHITE);
                        previous = 1;
                    }

                    holder.post_yoyo.setText("");
                    CurrentItem.getmPoster().setSharedCurrent(!(CurrentItem.getmPoster().getSharedCurrent()));
                    CurrentItem.getmPoster().setShared(j);

                    // 0 after the change shows the reyoyo label instead of a number.
                    String likes = LastSeenTime.coolFormat(j, 0);
                    if (j > 0) {
                        holder.post_yoyo.setText("" + likes);
                    } else {
                        holder.post_yoyo.setText(mContext.getString(R.string.reyoyo));
                    }



                    if (CurrentItem.getmPoster().getSharedCurrent()){
                        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo_orange, 0, 0);
                        holder.post_yoyo.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                    }
                    else {
                        holder.post_yoyo.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_reyoyo, 0, 0);
                        holder.post_yoyo.setTextColor(Color.WHITE);
                    }


                    boolean newLike = !CurrentItem.getmPoster().getSharedCurrent();
                    firebaseMethods.batched(newLike,docRef,CurrentItem.getmPoster().getPost_id(),CurrentItem.getmPoster().getUser_id(),
                            "reyoyo", mContext.getString(R.string.shared),previous);
                }

            }});

        ((PostItem) mItemList.get(position)).getmPoster().setLive(false);


    }

    /**
     * Renders a caption with its resolved mention users through CustomSpannableString. The span
     * receives the put_null string in both text slots, 0 as its number, the users list, mHeight as
     * the post id, this adapter as both listeners, and the two tag lists.
     */
    private void appex(TextView iconEx, String mEmojiIcons, String mEmojiIcons1, Context context, ArrayList<User> mFindList,
                       String mHeight, int mType, List<String> mWalkeysCurrent, List<String> mWalkeysPeople){
        new CustomSpannableString(iconEx, mEmojiIcons, context.getString(R.string.put_null), context, null, null,
                0, mFindList, context.getString(R.string.put_null), mHeight,this, this, mWalkeysCurrent, mWalkeysPeople);
    }

// POST ------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private void search(String date, TextView textEmoji, CircleImageView circleImageView, boolean like, int position){
        // check if there's a name for that user
        boolean mFound = false;
        // date holds the author's user id. Cached users are scanned first. A match fills the
        // author line at once, with verified or sponsored as the badge flag, and an exception
        // while resetting the user moves on to the next entry.
        for (User user : menItemList) {
            if (user.getUser_id().equals(date)) {
                try {
                    user.setFrom_id(0);
                    user.setBlocked(false);
                } catch (ArrayIndexOutOfBoundsException e) {
                    continue;
                }
                // mFound is set before userPostInfo, so a cached match whose fill throws is not
                // read from Firestore.
                mFound = true;
                try {
                    userPostInfo(user.getUsername(), textEmoji, user.getProfile_photo(), circleImageView,
                            user.getVerified() || user.getSponsor(), like, position);
                    break;
                } catch (ArrayIndexOutOfBoundsException e) {
                }
            }
        }

        // fetch the user from the database if it is not in the local user list
        if (!mFound) {

            // Uncached author: the user document is read, its walkeys are rebuilt, and then the
            // following entry for the current uid decides blocked.
            myUserRef.document(date).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()){
                        final User user = documentSnapshot.toObject(User.class);
                        user.setUser_id(documentSnapshot.getId());
                        user.setFrom_id(0);

                        // The rebuilt list puts the full emoji icon at index 0 and shifts the
                        // walkeys by one. This user then goes into menItemList, where the mention
                        // loops load getWalkeys().get(0). The source document must carry at least
                        // four walkeys.
                        List<String> mNewWalkeys = new ArrayList<>();
                        mNewWalkeys.add(user.getFull_emoji_icon());
                        mNewWalkeys.add(user.getWalkeys().get(0));
                        mNewWalkeys.add(user.getWalkeys().get(1));
                        mNewWalkeys.add(user.getWalkeys().get(2));
                        mNewWalkeys.add(user.getWalkeys().get(3));
                        user.setWalkeys(mNewWalkeys);

                        myUserRef.document(user.getUser_id()).collection(mContext.getString(R.string.database_following))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {

                                user.setBlocked(false);
                                try {
                                    if (documentSnapshot.exists()) {
                                        Follow follow = documentSnapshot.toObject(Follow.class);
                                        // Here the Follow flag is copied as it is, without the
                                        // user_id comparison that the mention loops make.
                                        user.setBlocked(follow.getBlocked());
                                    }
                                } catch (ClassCastException ignored){}
                                // Only an unblocked author is cached and shown. For a blocked
                                // author, the name and photo views and the poster's blocked flag
                                // are left as they were.
                                if (!user.getBlocked()) {
                                    menItemList.add(user);
                                    // The badge flag here is verified alone, while the cached path
                                    // above passes verified or sponsored.
                                    userPostInfo(user.getUsername(), textEmoji, user.getProfile_photo(), circleImageView,
                                            user.getVerified(), like, position);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fills the author name and photo, then marks the row's Poster unblocked, which enables the
     * taps guarded on getBlocked() in the binds. When below is true, the ver string follows the
     * name, with a sponsored line when like is also true, through CustomSpannableString. Otherwise
     * the name is set as plain text.
     */
    private void userPostInfo(String username, TextView registeredEmojis, String profile_photo, CircleImageView circleImageView,
                              boolean below, boolean like, int position){


        if (below) {
            String extra;
            if(like) extra = mContext.getString(R.string.ver)+"\n"+mContext.getString(R.string.sponsored);
            else extra = mContext.getString(R.string.ver);
            new CustomSpannableString(registeredEmojis, username + " " + extra,
                    mContext.getString(R.string.sponsored),mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), "", this, this, null, null);
        }
        else registeredEmojis.setText(username);

        // The name's paint metrics size the letter drawn in the default avatar.
        float mAscent = registeredEmojis.getPaint().ascent();
        float mDescent = registeredEmojis.getPaint().descent();
        float mTextSize = registeredEmojis.getTextSize();
        float mStrokeWidth = registeredEmojis.getPaint().getStrokeWidth();

        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        // Resets the shared gridWidth to full width, so the binds read their own width before they
        // call this.
        gridWidth = displayMetrics.widthPixels;
        // An empty photo url gets a generated round bitmap showing the username's first letter, so
        // "sam" shows "s". An empty username makes substring(0, 1) throw.
        if (profile_photo.equals("")){
            Bitmap iconBitmap = BitmapUtils.setRoundedCroppedBitmap((int) mContext.getResources().getDimension(R.dimen.fifty_five_dp),
                    mTextSize,  username.substring(0,1), mStrokeWidth,mAscent, mDescent, false, null,
                    ContextCompat.getColor(mContext, R.color.transparent_black));

            Glide.with(mContext).load(iconBitmap).into(circleImageView); // set default profile photo
        }
        else {
            Glide.with(mContext).load(profile_photo).into(circleImageView);
        }
        // The item is looked up by position at the time this runs, which on search's Firestore
        // path is after the fetch. An index past the end is ignored.
        try {
            if (mItemList.get(position).getItemType() == 7) {
                ((PostItem) mItemList.get(position)).getmPoster().setBlocked(false);
            } else if (mItemList.get(position).getItemType() == 11) {
                ((TalkeyItem) mItemList.get(position)).getmPoster().setBlocked(false);
            } else if (mItemList.get(position).getItemType() == 12) {
                ((WalkeyItem) mItemList.get(position)).getmPoster().setBlocked(false);
            }
        } catch (IndexOutOfBoundsException ignored){}
    }

    /**
     * Writes the stored reyoyo, like and comment counts at once, then starts three Firestore
     * reads: the size of the comments collection, the current user's like document and the current
     * user's reyoyo document. The two flag reads copy their result into the Poster at position
     * only while that row is of type 7, 11 or 12 and still holds postId.
     */
    private void SetLikeResource(TextView TextLikes, TextView commentView, TextView shareView, TextView textViewLikeRaw,
                                 String posterId, String postId, int position, long likeRaw, long shareRaw, long talkRaw, long commentRaw) {
        try {
            // shareView is reyoyo
            String reyoyoRaw = LastSeenTime.coolFormat(shareRaw, 0);
            // Reyoyo text is the count when above 0, or the reyoyo label, followed by the slash
            // string and the talk count when talkRaw is above 0. So 3 and 2 give "3", slash, "2",
            // and 0 and 2 give the label, slash, "2".
            String reyoyo = mContext.getString(R.string.reyoyo);
            if (shareRaw > 0) {
                reyoyo = "" + reyoyoRaw;
            }
            String reyoyoTotalRaw = LastSeenTime.coolFormat(talkRaw, 0);
            if (talkRaw > 0) {
                reyoyo = reyoyo + mContext.getString(R.string.slash) + reyoyoTotalRaw;
            }

            shareView.setText(reyoyo);

            // for storing the numbers of likes
            String numberOfLikeRaw = LastSeenTime.coolFormat(likeRaw, 0);
            // The counter shows the number above 0 and the likes label otherwise. The summary uses
            // the plural only above 1, so 0 and 1 both read with the singular like string.
            if (likeRaw > 0) {
                String likes = "" + numberOfLikeRaw;
                textViewLikeRaw.setText(likes);
            } else textViewLikeRaw.setText(mContext.getString(R.string.likes));

            if (likeRaw > 1) {
                String likeText = numberOfLikeRaw + " " + mContext.getString(R.string.likes);
                TextLikes.setText(likeText);
            } else {
                String likeText = numberOfLikeRaw + " " + mContext.getString(R.string.like);
                TextLikes.setText(likeText);
            }

            // Comment count is the stored number above 0, or the comment label. The query below
            // replaces it with the live document count when that is above 0.
            String numberOfCommentRaw = LastSeenTime.coolFormat(commentRaw, 0);
            if (commentRaw > 0) {
                String comment = "" + numberOfCommentRaw;
                commentView.setText(comment);
            } else commentView.setText(mContext.getString(R.string.comment));

            // One-element arrays let the anonymous listener assign the results, because Java lets
            // inner classes capture only effectively final locals.
            final Boolean[] mLikedByCurrentUser = {false};
            final Boolean[] mLikeUser = {false};

            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection(mContext.getString(R.string.field_comments)).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    // Counts the documents in the comments collection. An empty collection leaves
                    // the stored text in place.
                    if (queryDocumentSnapshots.size() > 0) {
                        String cardCommentRaw = "" + queryDocumentSnapshots.size();
                        commentView.setText(cardCommentRaw);
                    }


                }
            });

            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // A missing like document means neither kind of like. An existing one is a
                    // double like when its type is true and a single like when it is false.
                    mLikedByCurrentUser[0] = false;
                    mLikeUser[0] = false;
                    try {
                        if (documentSnapshot.exists()) {
                            Like userLike = documentSnapshot.toObject(Like.class);

                            // create boolean for current user to like
                            mLikedByCurrentUser[0] = !userLike.getType();
                            mLikeUser[0] = userLike.getType();

                            // The counter turns primary dark when either kind of like exists. The
                            // icon is chosen by setAlike below.
                            textViewLikeRaw.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        }

                        // Mirrors the current user's like state into the poster of the item at
                        // this position, when that item still holds this post.
                        if (mItemList.get(position).getItemType() == 7
                                && ((PostItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((PostItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((PostItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        } else if (mItemList.get(position).getItemType() == 11
                                && ((TalkeyItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((TalkeyItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        } else if (mItemList.get(position).getItemType() == 12
                                && ((WalkeyItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((WalkeyItem) mItemList.get(position)).getmPoster().setLikexCurrent(mLikeUser[0]);

                            ((WalkeyItem) mItemList.get(position)).getmPoster().setLikeCurrent(mLikedByCurrentUser[0]);
                        }

                        // Sets the like icon from the two flags even when the row's item no longer
                        // matches postId.
                        new SetIcons().setAlike(textViewLikeRaw, mLikedByCurrentUser[0], mLikeUser[0], mContext);

                    } catch (ClassCastException | IndexOutOfBoundsException ignored){}
                }
            });


            myUserRef.document(posterId).collection(mContext.getString(R.string.posts)).document(postId)
                    .collection("reyoyo").document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {

                    // Gray by default. The orange icon and primary-dark text appear when the
                    // current user's reyoyo document exists, and the row's Poster gets the same
                    // state for the reyoyo tap to toggle from.
                    shareView.setTextColor(Color.GRAY);

                    boolean mShareCurrent = false;
                    try {

                        if (documentSnapshot.exists()) {
                            mShareCurrent = true;

                            shareView.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.icon_reyoyo_orange,0,0);
                            shareView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark));
                        }

                        if (mItemList.get(position).getItemType() == 7
                                && ((PostItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((PostItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        } else if (mItemList.get(position).getItemType() == 11
                                && ((TalkeyItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((TalkeyItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        } else if (mItemList.get(position).getItemType() == 12
                                && ((WalkeyItem) mItemList.get(position)).getmPoster().getPost_id().equals(postId)) {
                            ((WalkeyItem) mItemList.get(position)).getmPoster().setSharedCurrent(mShareCurrent);
                        }

                    } catch (ClassCastException | IndexOutOfBoundsException ignored){ }

                }
            });
        } catch (NullPointerException ignored){}
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns the live list itself, so changes made through it need a notify call to reach the
     * views.
     */
    public List<Item> getItems() {
        return mItemList;
    }

    public ArrayList<User> getmFindList() {
        return mFindList;
    }

    public ArrayList<Poster> getmChallengeList() {
        return mChallengeList;
    }

    /**
     * The item's own code is the view type, which onCreateViewHolder maps to a holder class.
     */
    @Override
    public int getItemViewType(int position) {
        Item item = mItemList.get(position);
        return item.getItemType();
    }

    /**
     * Inserts an item and keeps the carousel sources in step: a type 4 item's data becomes
     * mChallengeList, and a type 10 item's data becomes mFindList. An item titled "1" that is not
     * type 4 also starts a query whose result goes into mChallengeList. The refresh for it waits
     * for that query, while any other insert refreshes at once.
     */
    public void addItem(int position, Item item) {
        mItemList.add(position, item);
        if(mItemList.get(position).getItemType()==4){
            mChallengeList=((ChallengeItem)mItemList.get(position)).getData();
        }
        if(mItemList.get(position).getItemType()==10){
            mFindList = ((FindItem)mItemList.get(position)).getData();
        }
        Log.d("mla", "addItem: load type " + mItemList.get(position).getItemTitle() +" "+mItemList.get(position).getItemTitle().equals("1"));

        if(mItemList.get(position).getItemTitle().equals("1")){
            Log.d("mla", "addItem: load type in " + mItemList.get(position).getItemTitle());
            if(mItemList.get(position).getItemType()==4)
                return;
            // The poster comes from a PostItem or a WalkeyItem, and the query below reads it, so
            // items titled "1" are expected to be type 7 or 12.
            final Poster[] obj = new Poster[1];
            if(mItemList.get(position).getItemType()==7){
                obj[0] = ((PostItem)(mItemList.get(position))).getmPoster();
            } else if(mItemList.get(position).getItemType()==12){
                obj[0] = ((WalkeyItem)(mItemList.get(position))).getmPoster();
            }
            // The array lets the listener reach the poster. getTagged() must hold at least two
            // entries, because index 1 is the tag searched for.
            final Poster[] finalObj = obj;
            // Fetch the most liked post sharing the poster's second tag and use its image as the video path
            FirebaseFirestore.getInstance()
                    .collection(mContext.getString(R.string.posts))
                    .whereArrayContains( mContext.getString(R.string.field_tags), finalObj[0].getTagged().get(1))
                    .orderBy(mContext.getString(R.string.likes), Query.Direction.DESCENDING).limit(1)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            Poster challenge_obj;
                            // Reads only the first document. The query is limited to one result,
                            // ordered by likes descending. With no such post the path stays unset.
                            if (!queryDocumentSnapshots.isEmpty()) {
                                challenge_obj = queryDocumentSnapshots.getDocuments()
                                        .get(0).toObject(Poster.class);
                                finalObj[0].setVid_path(challenge_obj.getImage_path());
                            }
                            Log.d("mla", "addItem: load type inner ");

                            // Whether or not a post was found, the poster is marked reyoyoed,
                            // appended to mChallengeList, and the whole list is refreshed. Only a
                            // success listener is attached, so a failed query leaves the insert
                            // unrefreshed.
                            finalObj[0].setSharedCurrent(true);
                            mChallengeList.add(finalObj[0]);
                            notifyDataSetChanged();
                        }
                    });
        } else{
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first type 7 row whose post id matches and notifies its removal. Type 11 and 12
     * rows are not matched by this method. An IndexOutOfBoundsException ends the scan without an
     * error.
     */
    public void check_list(String post_id){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                Poster poster = null;
                if (mItemList.get(i).getItemType() == 7) {
                    poster = ((PostItem) mItemList.get(i)).getmPoster();
                } else if (mItemList.get(i).getItemType() == 11) {
                    poster = ((TalkeyItem) mItemList.get(i)).getmPoster();
                } else if(mItemList.get(i).getItemType() == 12){
                    poster = ((WalkeyItem) mItemList.get(i)).getmPoster();
                }
                if (mItemList.get(i).getItemType() == 7 && poster!=null) {
                    if (poster.getPost_id().equals(post_id)) {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored){

        }
    }

    /**
     * Clears MoreCurrent on the first row of type 7, 11 or 12 with this post id and rebinds it, so
     * its caption is shown without the 300-character cut. handleListClicks is the caller.
     */
    private void changeItem(String post_id){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((PostItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((TalkeyItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((WalkeyItem) mItemList.get(i)).getmPoster().setMoreCurrent(false);
                        notifyItemChanged(i);
                        break;
                    }
                }

            }
        } catch (IndexOutOfBoundsException ignored){

        }

    }

    /**
     * Sets the online flag on the first post row with this id and rebinds it. The binds then show
     * or hide the recording controls and halve or restore the image width.
     */
    public void changeItem(String post_id, boolean online){
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((PostItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((TalkeyItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(post_id)) {
                        ((WalkeyItem) mItemList.get(i)).getmPoster().setOnline(online);
                        notifyItemChanged(i);
                        break;
                    }
                }
            }
        } catch (IndexOutOfBoundsException ignored){

        }
    }

    /**
     * Applies edit results stored in the "recycle" preferences to the row whose post id equals the
     * stored key. If the changed flag is false, the matching row is removed instead.
     */
    public void changeItem() throws IndexOutOfBoundsException {
        // Reads the recycle preferences: changed chooses between update and removal, and key is
        // the post id to match.
        SharedPreferences prefs = mContext.getSharedPreferences(mContext.getString(R.string.recycle), Context.MODE_PRIVATE);
        boolean value = prefs.getBoolean(mContext.getString(R.string.changed),false);
        String key = prefs.getString(mContext.getString(R.string.key), "");
        try {
            for (int i = 0; i < mItemList.size(); i++) {
                try {
                    if (value){
                        if (mItemList.get(i).getItemType() == 7) {
                            if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                // Counts, flags, caption and mentions are copied only when a
                                // non-empty caption was stored. The comment count is copied in
                                // either case.
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    // mentioned_you is a comma list, so "a~1, b~4" gives a~1 and
                                    // b~4, stored as a fixed-size Arrays.asList view.
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((PostItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((PostItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((PostItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((PostItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((PostItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                // The row is replaced by a fresh PostItem with an empty title
                                // around the same Poster, then rebound. The update loop does not
                                // stop at the first match, so every row with the key is updated.
                                mItemList.set(i, new PostItem("", ((PostItem) mItemList.get(i)).getmPoster()));

                                notifyItemChanged(i, mItemList.get(i));
                            }
                        } else if (mItemList.get(i).getItemType() == 11) {
                            if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((TalkeyItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((TalkeyItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                // Same replace-and-rebind for a talkey row, keeping its Poster.
                                mItemList.set(i, new TalkeyItem("", ((TalkeyItem) mItemList.get(i)).getmPoster()));
                                notifyItemChanged(i, mItemList.get(i));

                            }
                        } else if (mItemList.get(i).getItemType() == 12) {
                            if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(key)) {
                                if (!prefs.getString(mContext.getString(R.string.caption), "").equals("")) {
                                    String thename = prefs.getString(mContext.getString(R.string.mentioned_you), "");
                                    String[] names = thename.split("\\s*,\\s*");
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikeCurrent(prefs.getBoolean(mContext.getString(R.string.like_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikexCurrent(prefs.getBoolean(mContext.getString(R.string.likex_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setSharedCurrent(prefs.getBoolean(mContext.getString(R.string.share_current), false));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setLikes(prefs.getLong(mContext.getString(R.string.likes), 0));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setShared(prefs.getLong(mContext.getString(R.string.shared), 0));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setCaption(prefs.getString(mContext.getString(R.string.caption), ""));
                                    ((WalkeyItem) mItemList.get(i)).getmPoster().setMentioned(Arrays.asList(names));
                                }
                                ((WalkeyItem) mItemList.get(i)).getmPoster().setComments(prefs.getLong(mContext.getString(R.string.comments), 0));
                                // Same replace-and-rebind for a walkey row, keeping its Poster.
                                mItemList.set(i, new WalkeyItem("", ((WalkeyItem) mItemList.get(i)).getmPoster()));
                                notifyItemChanged(i, mItemList.get(i));

                            }
                        }
                    } else {
                        // Removal mode deletes the first post row of type 7, 11 or 12 with the key
                        // and then stops.
                        Poster removed = null;
                        if (mItemList.get(i).getItemType() == 7) {
                            removed = ((PostItem) mItemList.get(i)).getmPoster();
                        } else if (mItemList.get(i).getItemType() == 11) {
                            removed = ((TalkeyItem) mItemList.get(i)).getmPoster();
                        } else if (mItemList.get(i).getItemType() == 12) {
                            removed = ((WalkeyItem) mItemList.get(i)).getmPoster();
                        }
                        if (removed != null && removed.getPost_id().equals(key)) {
                            mItemList.remove(mItemList.get(i));
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                } catch (ClassCastException ignored){

                }

            }
        } catch (IndexOutOfBoundsException ignored){

        }
        // After either mode, the recycle mode is set to the not_editor string.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(mContext.getString(R.string.mode), mContext.getString(R.string.not_editor));
        editor.apply();
        editor.commit();
    }

    /**
     * Last value written by the binds into lastPos.
     */
    public int getLastPos() {
        return lastPos;
    }

    @Override
    public void handleListClicks(String userId, boolean toggleOnline) {
        if (!userId.equals("")) {
            if (toggleOnline) {
                changeItem(userId);
            } else {
            ((MainActivity)mContext).toggleEditOnline(userId, false);
            }
        }
    }

    /**
     * Rebinds the first post row with this id so its image and labels are drawn again. The data is
     * not changed here.
     */
    public void changePlayer(String postId) {
        for (int i=0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(postId)) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                }
            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    /**
     * Rebinds the first row authored by the current user, which then reads name and photo from
     * CurrentUser again. Later rows by the same user are not rebound by this call.
     */
    public void changeUsername() {
        for (int i=0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 7) {
                    if (((PostItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 11) {
                    if (((TalkeyItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                } else if (mItemList.get(i).getItemType() == 12) {
                    if (((WalkeyItem) mItemList.get(i)).getmPoster().getUser_id().equals(
                            FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                        break;
                    }
                }
            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    /**
     * Acts on the first post row with the poster's id that is not online. true rebuilds its
     * wrapper with live cleared and rebinds it, and false removes it. Rows that are online are
     * passed over.
     */
    public void changeItem(Poster poster, boolean updateEditText) {
        for (int i=0; i < mItemList.size(); i++) {
            try {
                if ((mItemList.get(i).getItemType() == 7) &&
                        ((PostItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((PostItem) mItemList.get(i)).getmPoster().getOnline()) {
                    if (updateEditText) {
                        Poster mPoster = ((PostItem)mItemList.get(i)).getmPoster();
                        // Clearing live before the rebind skips the placeholder blanking in the
                        // bind.
                        mPoster.setLive(false);
                        mItemList.set(i, new PostItem("", mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    break;
                } else if ((mItemList.get(i).getItemType() == 11) &&
                        ((TalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((TalkeyItem) mItemList.get(i)).getmPoster().getOnline()) {
                    if (updateEditText) {
                        Poster mPoster = ((TalkeyItem)mItemList.get(i)).getmPoster();
                        mPoster.setLive(false);
                        mItemList.set(i, new TalkeyItem("", mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    break;
                } else if ((mItemList.get(i).getItemType() == 12) &&
                        ((WalkeyItem) mItemList.get(i)).getmPoster().getPost_id().equals(poster.getPost_id()) &&
                        !((WalkeyItem) mItemList.get(i)).getmPoster().getOnline()) {
                    if (updateEditText) {
                        Poster mPoster = ((WalkeyItem)mItemList.get(i)).getmPoster();
                        mPoster.setLive(false);
                        mItemList.set(i, new WalkeyItem("",mPoster));
                        notifyItemChanged(i, mItemList.get(i));
                    } else {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                    }
                    break;
                }

            } catch (ClassCastException e) {
                // item is not of the expected class; skip it
            }
        }
    }

    @Override
    public void handleProClicks(String id) {
        ((MainActivity)mContext).toggleEditOnline(id, true);
    }

    /**
     * Views of all_posts_layout. TalkeyViewHolder and WalkeyViewHolder bind the same ids. The
     * three classes exist so onBindViewHolder can route rows by class.
     */
    private class PostViewHolder extends RecyclerView.ViewHolder{
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        PostViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            // edit_follow serves as the challenge or shout-out button.
            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            // record_holder holds the recording controls, shown while the poster is online.
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            // post_likes is the summary line with the like count and word, while likes is the
            // counter on the like button.
            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    /**
     * Same views and ids as PostViewHolder. Its own class routes rows to bindTalkeyItem.
     */
    private class TalkeyViewHolder extends RecyclerView.ViewHolder {
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        TalkeyViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    /**
     * Same views and ids as PostViewHolder. Its own class routes rows to bindWalkeyItem.
     */
    private class WalkeyViewHolder extends RecyclerView.ViewHolder{
        TextView comment;
        TextView time;

        TextView post_comment;
        TextView post_yoyo;
        TextView post_likes;

        TextView challengeBtn;
        TextView mMic;

        RelativeLayout h2;
        RelativeLayout h1;

        ImageView post_menu;

        TextView username;

        CircleImageView imageView;

        SquareImageView PostImage;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView PostLikes;

        WalkeyViewHolder(View itemView) {
            super(itemView);

            comment = (TextView) itemView.findViewById(R.id.post_caption);
            time = (TextView) itemView.findViewById(R.id.post_date_time);

            post_comment = (TextView) itemView.findViewById(R.id.comments);
            post_yoyo = (TextView) itemView.findViewById(R.id.reyoyo);
            post_likes = (TextView) itemView.findViewById(R.id.likes);

            challengeBtn = (TextView) itemView.findViewById(R.id.edit_follow);
            mMic = (TextView) itemView.findViewById(R.id.edit_mic);

            h1 = (RelativeLayout) itemView.findViewById(R.id.like_holder);
            h2 = (RelativeLayout) itemView.findViewById(R.id.yoyo_holder);

            post_menu = (ImageView) itemView.findViewById(R.id.menu_action);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (CircleImageView) itemView.findViewById(R.id.post_profile_image);

            PostImage = (SquareImageView) itemView.findViewById(R.id.post_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            PostLikes = (TextView) itemView.findViewById(R.id.post_likes);
        }
    }

    /**
     * Views of layout_add_new_posts. imageView is a TextView here, bound to post_profile_image and
     * used as the add or cancel button. addHolder is the image button at post_add_image.
     */
    private class AddViewHolder extends RecyclerView.ViewHolder {

        TextView username;

        TextView imageView;

        ImageView addHolder;

        TextView uploadWalkey;
        TextView uploadTalkey;

        LinearLayout linearLayout;

        TextView mMic;

        AddViewHolder(View itemView) {
            super(itemView);

            username = (TextView) itemView.findViewById(R.id.post_username);

            imageView = (TextView) itemView.findViewById(R.id.post_profile_image);

            uploadTalkey = (TextView) itemView.findViewById(R.id.add_new_talkey);
            uploadWalkey = (TextView) itemView.findViewById(R.id.add_new_karaokey);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.record_holder);

            addHolder = (ImageView) itemView.findViewById(R.id.post_add_image);

            mMic = (TextView) itemView.findViewById(R.id.edit_mic);
        }
    }
}
