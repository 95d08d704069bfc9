/*
 * Renders comment rows whose author, media thumbnail, like state and caption are filled in
 * asynchronously after each bind. A bind method first resets the holder, then resolves the author
 * through search (the menItemList cache, else the Firestore users collection plus a block check).
 * It then calls userPostInfo to draw the name, avatar and thumbnail, and SetLikeResource to read
 * the signed-in user's like document. Callbacks write what they learn (user data, played and like
 * flags, snapshots) back into the Comments held in mItemList, which the click handlers later read.
 * The public change methods let the host edit those Comments and request rebinds.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.yahoo.mashebem.yoyoemojination.MainActivity;
import com.yahoo.mashebem.yoyoemojination.Models.Comments;
import com.yahoo.mashebem.yoyoemojination.Models.Poster;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.List;
import android.graphics.Bitmap;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import android.graphics.drawable.BitmapDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import java.util.ArrayList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import com.google.android.gms.tasks.Task;
import java.util.Arrays;
import android.widget.Toast;
import com.yahoo.mashebem.yoyoemojination.Models.Like;

/**
 * The hosting Context must implement OnUsersListener, OnSelectedListener and
 * OnSelectedPostListener, because the handlers cast mContext to each of them.
 *
 * Adapter for a list of comment rows. The host Context must implement OnSelectedListener and
 * OnSelectedPostListener, because the click handlers cast mContext to these interfaces when they
 * fire; any other Context throws ClassCastException at that moment.
 *
 * Binds comment rows from mItemList and resolves each author from the menItemList cache or
 * Firestore.
 *
 * Binds comment rows of three item kinds (GridItem, FirstItem, GreedItem). It also receives the
 * more and profile callbacks from CustomSpannableString.
 *
 * Adapter for comment rows. It passes itself to CustomSpannableString as both the more listener
 * and the profile listener.
 *
 * Adapter for a comment list whose header rows show a comment with its author, time and like
 * controls. Every handler reads its item through the position captured at bind time, so the list
 * must be rebound after items are inserted, removed or moved.
 *
 * Adapter for a comment list whose items are Item subclasses; reply rows are bound here and react
 * to taps, long presses and likes on their own views.
 *
 * Passes itself to CustomSpannableString as both its OnMoreListener and its OnProfileListener.
 *
 * Adapter for a mixed list of comment rows. Each Item reports a numeric type, and the methods cast
 * it to HeaderItem for 0, ReplyItem for 5, GreedItem for 2 and GridItem for the rest before
 * reading its Comments.
 *
 * Adapter for a mixed list of comment rows. Each Item's getItemType() code decides which Item
 * subclass the methods below cast it to.
 */
public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener {

    /**
     * Display name shared by both userPostInfo overloads and setReply. Each author render
     * overwrites it, and setReply builds its quoted label from the value it assigns just before
     * using it.
     */
    private String keyName;
    /**
     * The host's list, stored by reference in the constructor, so edits made by the host and by
     * changeItem or addItem act on the same list object.
     */
    private List<Item> mItemList;
    /**
     * Users the host already knows, matched by user_id in search, atEmojis and setReply. This
     * class only reads the list and changes fields on its entries (blocked flag, from_id,
     * position, bitmap); it never adds the users it fetches from Firestore.
     */
    private List<User> menItemList;
    private Context mContext;
    /**
     * Set to true by long presses on avatars, names, thumbnails, reply labels and like icons.
     * While it is true, handleListClicks and handleProClicks drop every span tap. Only
     * changeItem(Comments, true) sets it back to false.
     */
    private Boolean longClicker = false;
    /**
     * Preferences file named by the walkey resource; bindTipItem reads the avatar link from it
     * under a key of the same name.
     */
    private SharedPreferences preferences;
    /**
     * The three listener fields below are reassigned from mContext every time a handler fires, so
     * they carry no state between clicks.
     */
    private OnSelectedListener mSelectedListener;
    private OnSelectedPostListener mSelectedPostListener;
    private OnAnimateListener mAnimateListener;
    /**
     * Root users collection. Every document path in the adapter starts here and goes through a
     * user's posts and comments down to a likes or play document whose id is the signed-in user's
     * uid.
     */
    private CollectionReference myUserRef;
    /**
     * Performs every like and double-like write through batchedComLike.
     */
    private FirebaseMethods firebaseMethods;
    /**
     * Five bundled drawables. In the "talkey" thumbnail case the number parsed from a comment's
     * other_path indexes them, so it must lie from 0 to 4. Index 3 also serves as the smiley
     * overlay when talkey_created equals the talkey string.
     */
    private Integer[] mImageIds = {R.drawable.talkey1,
            R.drawable.talkey3,
            R.drawable.talkey5,
            R.drawable.talkey7,
            R.drawable.talkey9};

    /**
     * Receives span taps from CustomSpannableString. A tap with an empty key is dropped, and so is
     * any tap while longClicker is set. A long click expands the matching comment through
     * changeItem(String), and a plain click is routed as the inner comment describes.
     */
    @Override
    public void handleListClicks(String key, boolean longClick) {
        if (!key.equals("") && !longClicker) {
            if (longClick) {
                // changeItem(String) clears moreCurrent on every row with this key and rebinds it,
                // so the bind methods no longer cut its text at 300 characters.
                changeItem(key);
            } else {
                // Hashtags go to the dialog, links to MainActivity, anything else is a comment key
                if (key.contains(mContext.getString(R.string.hasttag_sign))) {
                    ((OnSelectedProListener) mContext).onSelectDialogClicks(key, false);
                } else if (key.contains("http://") || key.contains("https://")) {
                    // Only a MainActivity host receives links; toggleEditOnline gets the whole key
                    // and false, and any other host does nothing with the link.
                    Activity activity = (Activity) mContext;
                    if(activity!=null&&activity instanceof MainActivity) {

                        ((MainActivity)mContext).toggleEditOnline(key, false);
                    }
                } else {
                    // Scans the whole list without stopping at a match, so every row of code 8, 2
                    // or 1 whose comment key equals the key opens the play user list. Header,
                    // reply and tip rows are not tested here.
                    for(int num = 0 ;  num< mItemList.size() ; num++) {
                        // An item whose type code does not match its class throws
                        // ClassCastException on the cast. That item is skipped, and the scan goes
                        // on with the next item.
                        try {
                            if (
                                      mItemList.get(num).getItemType() == 8) {
                                if (((FirstItem) mItemList.get(num)).getmComments().getComment_key().equals(key)) {
                                    // The item title goes first because the bind methods use it as
                                    // the id of the user document that owns the post. The last
                                    // argument selects the play list rather than the likes list.
                                    toUserList(mItemList.get(num).getItemTitle(),
                                            ((FirstItem) mItemList.get(num)).getmComments().getPost_key(),
                                            ((FirstItem) mItemList.get(num)).getmComments().getComment_key(),
                                            mContext.getString(R.string.play));
                                }
                            } else if (mItemList.get(num).getItemType() == 2) {
                                if (((GreedItem) mItemList.get(num)).getmComments().getComment_key().equals(key)) {
                                    toUserList(mItemList.get(num).getItemTitle(),
                                            ((GreedItem) mItemList.get(num)).getmComments().getPost_key(),
                                            ((GreedItem) mItemList.get(num)).getmComments().getComment_key(),
                                            mContext.getString(R.string.play));
                                }
                            } else if (mItemList.get(num).getItemType() == 1) {
                                if (((GridItem) mItemList.get(num)).getmComments().getComment_key().equals(key)) {
                                    toUserList(mItemList.get(num).getItemTitle(),
                                            ((GridItem) mItemList.get(num)).getmComments().getPost_key(),
                                            ((GridItem) mItemList.get(num)).getmComments().getComment_key(),
                                            mContext.getString(R.string.play));
                                }
                            }
                        } catch (ClassCastException e) {

                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the profile whose key the span carries, under the same rule as list taps: an empty key
     * or a set longClicker drops the tap.
     */
    @Override
    public void handleProClicks(String key) {
        if (!key.equals("") && !longClicker) {
            toProfile(key);
        }
    }

    /**
     * Keeps the list references exactly as given. Every bind method later calls
     * FirebaseAuth.getInstance().getCurrentUser().getUid() without a null check, so binding
     * requires a signed-in user.
     */
    public CommentListAdapter(Context contextlike, List<Item> mItemList, List<User> menItemList) {
        this.mItemList = mItemList;
        this.menItemList = menItemList;
        this.mContext = contextlike;
       firebaseMethods=new FirebaseMethods(mContext,1, null,null, null);

       // The same preferences file that bindTipItem reads the avatar link from.
       preferences=mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);

       // The collection name comes from a string resource; every document reference in the adapter
       // is built from this one reference.
       myUserRef = FirebaseFirestore.getInstance()
                .collection(mContext.getString(R.string.database_user));
    }

    /**
     * The codes here must stay in step with getItemViewType and onBindViewHolder: 0 header, 1
     * grid, 5 reply, 2 greed, 8 first row, and anything else a tip row. A holder built for one
     * code is cast to that holder type again at bind time.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.layout_comment, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == 1) {
            view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.layout_comment_plus, parent, false);
            return new GridViewHolder(view);
        } else if (viewType == 5) {
            view = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.layout_comment_reply, parent, false);
            return new ReplyViewHolder(view);
        } else if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_comment_plus_reply, parent, false);
            return new GreedViewHolder(view);
        } else if (viewType == 8) {
            view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_comment_minus, parent, false);
            return new GridFirstViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_comment_tip, parent, false);
            return new TipViewHolder(view);
        }
    }

    /**
     * getItemViewType runs again for each test, so every branch re-reads the item's type code. The
     * cast on each branch must match the holder that onCreateViewHolder made for the same code.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindHeaderItem((HeaderViewHolder) holder, position);
        } else if (getItemViewType(position) == 1) {
            bindGridItem((GridViewHolder) holder, position);
        } else if (getItemViewType(position) == 8) {
            // Code 8 goes to the bindGridItem overload that takes a GridFirstViewHolder. The
            // compiler picks the overload from the cast holder type.
            bindGridItem((GridFirstViewHolder) holder, position);
        } else if (getItemViewType(position) == 5) {
            bindReplyItem((ReplyViewHolder) holder, position);
        } else if (getItemViewType(position) == 2) {
            bindGreedItem((GreedViewHolder) holder, position);
        } else {
            // Only code 6 reaches this branch, matching the tip holder made in onCreateViewHolder.
            bindTipItem((TipViewHolder) holder, position);
        }
    }

    private void bindTipItem(TipViewHolder holder, int position){
        // The item at this position must be a TipItem; the tip label and the tip text go on
        // separate lines.
        String s = mContext.getString(R.string.tip) + "\n" + ((TipItem)mItemList.get(position)).getTip();
        // The object is built only for its effect on holder.title. With null listeners, its spans
        // cannot call back into this adapter.
        new CustomSpannableString(holder.title, s, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.tip), "", null, null, null, null);

        // The row and its title both forward the item title to the host, which must implement
        // OnAnimateListener. The cast happens at click time, not at bind time.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mAnimateListener = (OnAnimateListener) mContext;
                // The item is read at click time, so the list must still hold the tip at the bound
                // index when the tap arrives.
                mAnimateListener.onAnimationClicks(mItemList.get(position).getItemTitle());
            }
        });

        holder.title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mAnimateListener = (OnAnimateListener) mContext;
                mAnimateListener.onAnimationClicks(mItemList.get(position).getItemTitle());
            }
        });

        // The first comma-separated value stored under walkey is the avatar link
        String[] myLink = preferences.getString(mContext.getString(R.string.walkey), "").split(mContext.getString(R.string.coma));
        // split always yields at least one element, so index 0 exists even when nothing is stored
        // under the key.
        Glide.with(mContext).
                load(myLink[0]).
                into(holder.imgPic);
    }

    /**
     * Views of a code 0 row. frame is the overlay whose height and visibility show whether the
     * comment is highlighted.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder  {
        TextView caption;
        ImageView post_likes;
        TextView title;
        TextView imgLike;
        CircleImageView imgPic;
        TextView frame;

        HeaderViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.comment);
            post_likes =view.findViewById(R.id.likes);
            imgLike = view.findViewById(R.id.image_comment_likes);
            imgPic = view.findViewById(R.id.image_profile_comments);
            title=view.findViewById(R.id.comment_username);
            frame =view.findViewById(R.id.framed);
        }
    }

    /**
     * Views of a code 8 row. It has no like views, so that row never shows a like count or icon.
     */
    public class GridFirstViewHolder extends RecyclerView.ViewHolder  {
        TextView caption;
        SquareImageView img;
        CircleImageView  imgPic;
        TextView title;
        TextView frame;


        GridFirstViewHolder(View view) {
            super(view);
            caption = view.findViewById(R.id.comment);
            img = view.findViewById(R.id.image);
            imgPic = view.findViewById(R.id.image_profile_comments);
            title=view.findViewById(R.id.comment_username);
            frame =view.findViewById(R.id.framed);
        }
    }


    /**
     * Views of a tip row: an icon, the text and the container that reacts to taps.
     */
    public class TipViewHolder extends RecyclerView.ViewHolder  {

        CircleImageView  imgPic;
        TextView title;
        RelativeLayout relativeLayout;


        TipViewHolder(View view) {
            super(view);
            imgPic = view.findViewById(R.id.image_icon);
            title=view.findViewById(R.id.comment_username);
            relativeLayout=view.findViewById(R.id.con);
        }
    }

    /**
     * Receives a Poster when a row's image is tapped. Grid and greed rows build it from their
     * comment, and first rows pass their own Poster.
     */
    public interface OnSelectedPostListener {
        void onSelectPostClicks(Poster poster);
    }

    /**
     * Receives the row's own Comments object right after a handler has toggled its highlight. For
     * long presses, its height and often a thumbnail snapshot have already been saved on it.
     */
    public interface OnSelectedListener {
        void onSelectDialogClicks(Comments comment);
    }

    /**
     * Called with reply false for hashtag taps and with reply true by toProfile, so the host tells
     * the two apart by the flag.
     */
    public interface OnSelectedProListener {
        void onSelectDialogClicks(String person, boolean reply);
    }

    /**
     * Receives the item title when a tip row or its text is tapped.
     */
    public interface OnAnimateListener {
        void onAnimationClicks(String post_key);
    }



    /**
     * Opens a list of users for one comment. type is the likes or play string resource, and
     * userTitle names the user whose post holds the comment.
     */
    public interface OnUsersListener{
        void onUsersClicks(String userTitle, String post_key, String comment_key, String type);
    }

    /**
     * The host must implement OnUsersListener; the cast is made on every call.
     */
    private void toUserList(String userTitle, String post_key, String comment_key, String type){
        OnUsersListener onUsersListener = (OnUsersListener) mContext;
        onUsersListener.onUsersClicks(userTitle, post_key, comment_key, type);
    }

    // Binds a comment row: resets the views, loads the author, reply and likes, and attaches
    // the click and long-click handlers that highlight the row or open the related screens.
    private void bindGreedItem(GreedViewHolder holder, int position) {
        View itemView = holder.itemView;
        // current is fixed at bind time. Most handlers re-read mItemList.get(position) instead,
        // but the post-title checks, the reply scroll and the single-like path all read current.
        GreedItem current = (GreedItem) mItemList.get(position);
        // Hidden first so a recycled holder never keeps another row's highlight; the end of the
        // method shows it again when this comment is highlighted.
        holder.frame.setVisibility(View.GONE);

        String userTitle = mItemList.get(position).getItemTitle();
        // The signed-in user's like document under this comment, in the posts of the user named by
        // the item title. It seeds the like state and receives the double-like writes.
        DocumentReference myUserInfo = myUserRef.document(userTitle)
                .collection(mContext.getString(R.string.posts))
                .document(current.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(current.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The signed-in user's play document under this comment. userPostInfo marks the comment
        // played when the document exists.
        DocumentReference myPlayPlace = myUserRef.document(userTitle)
                .collection(mContext.getString(R.string.posts))
                .document(current.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(current.getmComments().getComment_key())
                .collection(mContext.getString(R.string.play))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The lookup is asynchronous, so the icon and text resets on the following lines run
        // first. The callback overwrites them once the like document arrives.
        SetLikeResource(holder.post_likes, holder.imgLike, position, myUserInfo);
        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);
        // Placeholders replace whatever a recycled holder showed, until the author and media loads
        // finish.
        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        String nowTime = LastSeenTime.getTimestamp(current.getmComments().getLong_time(), mContext);
        // The relative time is wrapped in the full_colon resource on both sides and ends up as the
        // last line of the caption.
        String firstTime = mContext.getString(R.string.full_colon) + nowTime + mContext.getString(R.string.full_colon);
        // ascent() is negative, so negating it gives the text height above the baseline in pixels.
        // Snapshots are scaled to twice that: an ascent of -24 gives a 48 by 48 bitmap.
        int sizeDown = (int) -holder.title.getPaint().ascent();

        // The signed-in author comes from CurrentUser. Anyone else goes through search, where
        // passing a non-null GreedItem routes the result to the nine-argument userPostInfo.
        if (current.getmComments().getUser_id().equals(FirebaseAuth.getInstance()
                .getCurrentUser().getUid())) {
            userPostInfo(CurrentUser.user(mContext), position, null, holder.img, holder.title, holder.imgPic, current, null, myPlayPlace);
        } else {
            search(current.getmComments().getUser_id(), position, null, holder.img, holder.title, holder.imgPic, null, null, current, false,null, myPlayPlace);
        }

        // A non-empty replied key means this comment answers another one. The quoted comment's
        // preview is rendered into holder.reply.
        if (!current.getmComments().getReplied().equals("")) {
            searchReply(current.getmComments().getReplied(), current.getmComments().getPost_key(), holder.reply, myPlayPlace);
        }

        String okString = current.getmComments().getComment();
        // The shown text is the part before the separator resource. A comment without the
        // separator makes indexOf return -1, and substring then throws.
        String okS = okString.substring(0,okString.indexOf(mContext.getString(R.string.separator)));
        StringBuilder okB = new StringBuilder();
        // A 450-character text with moreCurrent set shows its first 300 characters, then
        // dot_three, then custom_rm if the comment has a key. Shorter text, or text whose
        // moreCurrent has been cleared, is shown whole.
        if (okS.length() > 300 && ((GreedItem) mItemList.get(position)).getmComments().getMoreCurrent()) {
            okB.append(okS.substring(0, 300));
            okB.append(mContext.getString(R.string.dot_three));
            if (!((GreedItem) mItemList.get(position)).getmComments().getComment_key().equals("")) {
                okB.append(mContext.getString(R.string.custom_rm));
            }
            okS = okB.toString();
        }
        // A marker of one or two digits between ":temp_" and ":" anywhere in the full stored
        // comment sends rendering through atEmojis, which resolves the mentioned users first.
        // Without a marker, atEmojiString renders at once with no users.
        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matchy = pattern.matcher(current.getmComments().getComment());
        if (matchy.find()) {
            // Code 2 tells atEmojiString to cast the item to GreedItem.
            atEmojis(position, current.getmComments().getMentioned(), holder.caption, okS, firstTime, 2,
                    current.getmComments().getPlays());
        } else {
            atEmojiString(position, holder.caption, okS,firstTime, 2, null,
                    current.getmComments().getPlays());
        }

        // A long press on the row saves its height, toggles the highlight, hands the Comments to
        // the host and shows the frame. It returns false and leaves longClicker unchanged.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Rows whose item title equals the post resource never highlight from the row,
                // caption, avatar, name or thumbnail.
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments().
                            setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(currentHeight);
                }
                return false;
            }
        });
        // A long press on the caption works like one on the row, and also saves a small snapshot
        // of the thumbnail on the comment.
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    // The thumbnail view is captured as a bitmap, scaled to twice the text ascent
                    // on each side, and stored through setMap_it before the host receives the
                    // comment.
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);
                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(currentHeight);
                }
                return false;
            }
        });

        // Unlike the other long presses, the reply label has no post-title check. It always
        // highlights, sets longClicker and consumes the press.
        holder.reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                int currentHeight = holder.itemView.getHeight();
                ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                ((GreedItem) mItemList.get(position)).getmComments()
                        .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(currentHeight);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                return true;
            }
        });

        // The jump happens only when the author's blocked flag is known and false. A null flag
        // means no author lookup has set it yet.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    // The label text goes along so that scrollToPos can pick which toast to show
                    // when the quoted comment is not in the list.
                    scrollToPos(current.getmComments().getReplied(), holder.reply.getText().toString());
                }
            }
        });

        // Same highlight and snapshot as the caption long press, but it also sets longClicker and
        // returns true, consuming the press.
        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(currentHeight);
                    longClicker = true;
                }
                return true;
            }
        });
        // Tapping the overlay only flips the stored highlight and reports the comment to the host.
        // The frame's own visibility stays as it is until the row is rebound.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((GreedItem) mItemList.get(position)).getmComments()
                        .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());

                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());
            }
        });
        // Opens the comment author's profile, under the same blocked-flag rule as the reply tap.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    toProfile(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });
        // Same as the avatar long press: highlight, snapshot, host callback, frame, and
        // longClicker set.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments()
                            .setHighlightCurrent(!((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(currentHeight);
                    longClicker = true;
                }
                return true;
            }
        });
        // The name opens the same profile as the avatar, under the same blocked-flag rule.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    toProfile(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });
        // Opens the likers list for this comment, in the posts of the user named by the item
        // title.
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    toUserList(mItemList.get(position).getItemTitle(), ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
                }
            }
        });
        // Toggles a double like. Counts treat a single like as 1 and a double like as 2. Undoing a
        // double subtracts 2, upgrading a held single adds 1 and clears the single flag, and a
        // fresh double adds 2. With 5 likes and a single like held, the press gives 6.
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    long heart;
                    if (((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() - 2;
                    } else if (((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    } else {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 2;
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().
                            setLikexCurrent(!((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    // The icon follows the flags after the toggle; after an upgrade that means
                    // like false and likex true.
                    new SetIcons().setAlike(holder.post_likes, ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());

                    // The text is cleared first and stays empty when the new count is 0 or less. A
                    // count of 1 takes the singular resource, and anything larger takes the plural
                    // one.
                    holder.imgLike.setText("");
                    if (heart == 1) {
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.like));
                    } else if (heart > 1){
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.likes));
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().setLikes(heart);

                    // The first argument is the double like state before this press, and the write
                    // goes to the like document built when the row was bound.
                    firebaseMethods.batchedComLike(!((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent(),
                            myUserInfo,
                            ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            userTitle, "comment_double_like_notifications",
                            mContext.getString(R.string.likex),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(),
                            userTitle);


                    // Marks the long press, so span taps stay muted until changeItem(Comments,
                    // true) runs.
                    longClicker = true;
                }
                return true;
            }
        });
        // Toggles a single like. The tap is ignored while a double like is held, so a double like
        // has to be undone by a long press first.
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() &&
                        !((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent()) {

                    String title_key = mItemList.get(position).getItemTitle();
                    // The same like-document path as at bind time, rebuilt from the item title
                    // when the tap happens.
                    DocumentReference likePlace = myUserRef.document(title_key)
                            .collection(mContext.getString(R.string.posts))
                            .document(current.getmComments().getPost_key())
                            .collection(mContext.getString(R.string.field_comments))
                            .document(current.getmComments().getComment_key())
                            .collection(mContext.getString(R.string.likes))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    // A held like gives minus 1, otherwise 1 is added; 3 likes with no like held
                    // become 4.
                    long heart;
                    if (((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() - 1;
                        new SetIcons().setAlike(holder.post_likes,
                                ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    } else {
                        heart = ((GreedItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        new SetIcons().setAlike(holder.post_likes,
                                ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                        ((GreedItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                    }
                    // This call runs after the flag flip and sets the icon that stays; the calls
                    // inside each branch use the flags from before the flip.
                    new SetIcons().setAlike(holder.post_likes,
                            ((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());

                    holder.imgLike.setText("");
                    if (heart == 1) {
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.like));
                    } else if (heart > 1){
                        holder.imgLike.setText(String.valueOf(heart) + mContext.getString(R.string.likes));
                    }
                    ((GreedItem) mItemList.get(position)).getmComments().setLikes(heart);

                    // The first argument is the like state before this press: true when the press
                    // removed a like. The item title's user is both the notification target and
                    // the last argument.
                    firebaseMethods.batchedComLike(
                            !((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent(), likePlace,
                            ((GreedItem) mItemList.get(position)).getmComments().getPost_key(),
                            title_key, "comment_like_notifications",
                            mContext.getString(R.string.likes),
                            ((GreedItem) mItemList.get(position)).getmComments().getComment_key(),
                            title_key);

                }
            }
        });

        // A long press on the thumbnail gives the same highlight, snapshot and host callback as
        // the caption, and also sets longClicker.
        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (!current.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int currentHeight = holder.itemView.getHeight();
                    ((GreedItem) mItemList.get(position)).getmComments().setHeight(currentHeight);
                    ((GreedItem) mItemList.get(position)).getmComments().setHighlightCurrent(
                            !((GreedItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap oldBitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap smallOne = Bitmap.createScaledBitmap(oldBitmap, sizeDown * 2, sizeDown * 2, true);
                    ((GreedItem) mItemList.get(position)).getmComments().setMap_it(smallOne);

                    mSelectedListener = (OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GreedItem) mItemList.get(position)).getmComments());

                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(currentHeight);
                    longClicker = true;
                }
                return true;
            }
        });
        // Opens the comment as a post. Its media, caption, likes, mentions and time are copied
        // into a new Poster that the host receives.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null &&
                        !((GreedItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                    Poster newPost = new Poster();
                    // Every Poster built from a grid or greed comment has priority 1 and position
                    // 1; the first-row tap uses position 0 instead.
                    newPost.setPriority(1L);
                    newPost.setPosition(1);
                    newPost.setPlayed(((GreedItem) mItemList.get(position)).getmComments().getPlayed());
                    newPost.setPost_id(((GreedItem) mItemList.get(position)).getmComments().getPost_key());
                    newPost.setImage_path(((GreedItem) mItemList.get(position)).getmComments().getImage_path());
                    newPost.setTalkey_path(((GreedItem) mItemList.get(position)).getmComments().getTalkey_path());
                    newPost.setPathey(((GreedItem) mItemList.get(position)).getmComments().getTalkey_created());
                    newPost.setCaption(((GreedItem) mItemList.get(position)).getmComments().getComment());
                    newPost.setLikes(((GreedItem) mItemList.get(position)).getmComments().getLikes());
                    newPost.setLikeCurrent(((GreedItem) mItemList.get(position)).getmComments().getLikeCurrent());
                    newPost.setLikexCurrent(((GreedItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    newPost.setMentioned(((GreedItem) mItemList.get(position)).getmComments().getMentioned());
                    newPost.setmData(((GreedItem) mItemList.get(position)).getmComments().getmData());
                    newPost.setLong_time(((GreedItem) mItemList.get(position)).getmComments().getLong_time());
                    newPost.setOther_path(((GreedItem) mItemList.get(position)).getmComments().getOther_path());

                    // user_id is the post owner taken from the item title, and other_id is the
                    // comment's author.
                    newPost.setUser_id(mItemList.get(position).getItemTitle());
                    newPost.setOther_id(((GreedItem) mItemList.get(position)).getmComments().getUser_id());
                    newPost.setComment_key(((GreedItem) mItemList.get(position)).getmComments().getComment_key());
                    newPost.setReports(((GreedItem) mItemList.get(position)).getmComments().getReports());
                    newPost.setSeen(0L);

                    // apply updates the in-memory preferences at once, and commit also writes them
                    // to disk before returning, so both values are stored before the host is
                    // called.
                    SharedPreferences waddle = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey),
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = waddle.edit();
                    editor.putBoolean(mContext.getString(R.string.set_state), false);
                    editor.putString(mContext.getString(R.string.talkey_url), newPost.getTalkey_path());
                    editor.apply();
                    editor.commit();

                    mSelectedPostListener = (OnSelectedPostListener) mContext;
                    mSelectedPostListener.onSelectPostClicks(newPost);
                }
            }
        });

        // Restores the highlight on every rebind. The frame height comes from reports, where
        // changeItem(Comments, true) stores the row height saved at the long press.
        if (!current.getmComments().getHighlightCurrent()) {
            holder.frame.setVisibility(View.GONE);
        } else{
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) current.getmComments().getReports());
        }
    }

    /**
     * Binds a code 1 row in the same way bindGreedItem binds greed rows, with GridItem casts and
     * code 1 for the text renderers. The row has no reply label.
     */
    private void bindGridItem(final GridViewHolder holder, final int position) {
        final View itemView = holder.itemView;
        // item is fixed at bind time. The post-title checks and the single-like path read it,
        // while the other handlers re-read the list at the bound position.
        final GridItem item = (GridItem) mItemList.get(position);
        holder.frame.setVisibility(View.GONE);


        // The item title is the id of the user whose post holds this comment; both paths below
        // start from it.
        final String uid = mItemList.get(position).getItemTitle();
        // The signed-in user's play document under this comment; its existence marks the thumbnail
        // as played.
        final DocumentReference docRef = myUserRef.document(uid).collection(mContext.getString(R.string.posts))
                .document(item.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                .collection(mContext.getString(R.string.play)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The signed-in user's like document under this comment. It seeds the like state and
        // receives the double-like writes.
        final DocumentReference likeRef = myUserRef.document(uid).collection(mContext.getString(R.string.posts))
                .document(item.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // The lookup is asynchronous. The resets below run first, and its callback overwrites them
        // later.
        SetLikeResource(holder.post_likes, holder.imgLike, position, likeRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);

        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        String ts = LastSeenTime.getTimestamp(item.getmComments().getLong_time(), mContext);
        final String dot_space_ts = mContext.getString(R.string.full_colon) + ts + mContext.getString(R.string.full_colon);

        // Ascent in pixels, made positive; thumbnail snapshots are twice this on each side.
        final int se = (int) -holder.title.getPaint().ascent();


        // Passing item as the GridItem argument makes search end in the nine-argument
        // userPostInfo, on its grid branch.
        if (item.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                userPostInfo(CurrentUser.user(mContext), position, item, holder.img,
                        holder.title, holder.imgPic, null, null, docRef);
        }
        else {
            search(item.getmComments().getUser_id(), position, item, holder.img,
                     holder.title, holder.imgPic, null, null, null,
                    false, null, docRef);
        }

        String file_path = item.getmComments().getComment();
        // Only the part before the separator is shown; the rest of the stored comment stays out of
        // the caption.
        String comment = file_path.substring(0,
                file_path.indexOf(mContext.getString(R.string.separator)));
        final StringBuilder caption_more = new StringBuilder();
        // Same 300-character rule as greed rows. 301 or more characters with moreCurrent set show
        // 300 characters, then dot_three, then custom_rm when the comment has a key.
        if (comment.length() > 300 && ((GridItem) mItemList.get(position)).getmComments().getMoreCurrent()) {
            caption_more.append(comment.substring(0, 300));
            caption_more.append(mContext.getString(R.string.dot_three));
            if (!((GridItem) mItemList.get(position)).getmComments().getComment_key().equals("")){
                caption_more.append(mContext.getString(R.string.custom_rm));
            }
            comment = caption_more.toString();
        }

        String regex = ":temp_(\\d\\d?):";
        Matcher tempS = Pattern.compile(regex).matcher(item.getmComments().getComment());
        if (tempS.find()) {
            // Code 1 makes atEmojiString cast the item to GridItem.
            atEmojis(position, item.getmComments().getMentioned(), holder.caption, comment,
                    dot_space_ts, 1, item.getmComments().getPlays());
        } else {
            atEmojiString(position, holder.caption, comment, dot_space_ts, 1, null, item.getmComments().getPlays());
        }

        // A long press on the row toggles the highlight, saves the height, reports the comment and
        // shows the frame. It does not consume the press or touch longClicker.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                }
                return false;
            }
        });

        // The caption long press also stores a thumbnail snapshot twice the ascent on each side.
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                }
                return false;
            }
        });

        // The avatar long press also sets longClicker and consumes the press.
        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {

                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.frame.setHeight(mHeight);
                    longClicker = true;
                }
                return true;
            }
        });

        // The overlay tap flips the stored highlight and reports it; the frame's visibility waits
        // for a rebind.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
            }
        });

        // The profile opens only for a known, unblocked author; a null flag means the author
        // lookup has not finished.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toProfile(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                    }
                }

            }
        });

        // The name long press does the same as the avatar long press.
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {
                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    longClicker = true;
                    holder.frame.setHeight(mHeight);
                }
                return true;
            }
        });


        // The name tap opens the same profile as the avatar.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toProfile(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                    }
                }

            }
        });


        // Opens the likers list for this comment, in the posts of the user named by the item
        // title.
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                        toUserList(mItemList.get(position).getItemTitle(), ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                                ((GridItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
                    }
                }

            }
        });

        // Copies of the post owner and the like document, captured by the long-press listener
        // below.
        String uss = uid;
        DocumentReference likex0 = likeRef;
        // Toggles a double like, with a single like counting 1 and a double like 2. A held double
        // subtracts 2, a held single adds 1 and is cleared, and otherwise 2 are added; 0 likes
        // with nothing held become 2.
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null
                        && !((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    long likeC;
                    if (((GridItem) mItemList.get(position)).getmComments().getLikexCurrent()){
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() - 2;
                    }
                    else if (((GridItem) mItemList.get(position)).getmComments().getLikeCurrent()){
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                    }
                    else {
                        likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 2;
                    }

                    ((GridItem) mItemList.get(position)).getmComments().setLikexCurrent(!((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());


                    new SetIcons().setAlike(holder.post_likes,
                            ((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                            ((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    // The count text is empty for 0 or less, uses the singular resource for 1 and
                    // the plural one for more.
                    holder.imgLike.setText("");
                    if (likeC == 1) {
                        holder.imgLike.setText(likeC + mContext.getString(R.string.like));
                    } else if (likeC > 1) {
                        holder.imgLike.setText(likeC + mContext.getString(R.string.likes));
                    }
                    ((GridItem) mItemList.get(position)).getmComments().setLikes(likeC);

                    // Sends the double-like state before this press, the post owner as the
                    // notification target and the likex field name.
                    firebaseMethods.batchedComLike(!((GridItem) mItemList.get(position)).getmComments().getLikexCurrent(),
                            likex0, ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                            uss, "comment_double_like_notifications", mContext.getString(R.string.likex),
                            ((GridItem) mItemList.get(position)).getmComments().getComment_key(), uss);

                    longClicker = true;
                }
                return true;
            }
        });

        // Toggles a single like. The tap is skipped while a double like is held, or while the
        // author's blocked flag is unknown or true.
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                        if (!((GridItem) mItemList.get(position)).getmComments().getLikexCurrent()) {

                            String poster_uid = mItemList.get(position).getItemTitle();
                            // This docRef hides the play-document variable of the same name
                            // captured above; here it points at the like document.
                            DocumentReference docRef = myUserRef.document(poster_uid).collection(mContext.getString(R.string.posts))
                                    .document(item.getmComments().getPost_key())
                                    .collection(mContext.getString(R.string.field_comments)).document(item.getmComments().getComment_key())
                                    .collection(mContext.getString(R.string.likes)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                            // The notification target and the owner are the same user here, the
                            // one named by the item title.
                            String notification_uid = poster_uid;

                            // A held like gives minus 1 and clears it, otherwise plus 1 and sets
                            // it; 1 like held becomes 0, and the text goes blank.
                            long likeC;
                            if (((GridItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                                likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() - 1;
                                ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                            } else {
                                likeC = ((GridItem) mItemList.get(position)).getmComments().getLikes() + 1;
                                ((GridItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                            }

                            new SetIcons().setAlike(holder.post_likes,
                                    ((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                    ((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());
                            holder.imgLike.setText("");
                            if (likeC == 1) {
                                holder.imgLike.setText(likeC + mContext.getString(R.string.like));
                            } else if (likeC > 1) {
                                holder.imgLike.setText(likeC + mContext.getString(R.string.likes));
                            }
                            ((GridItem) mItemList.get(position)).getmComments().setLikes(likeC);

                            // The first argument is the like state before this press.
                            firebaseMethods.batchedComLike(!((GridItem) mItemList.get(position)).getmComments().getLikeCurrent(),
                                    docRef, ((GridItem) mItemList.get(position)).getmComments().getPost_key(),
                                    notification_uid, "comment_like_notifications", mContext.getString(R.string.likes),
                                    ((GridItem) mItemList.get(position)).getmComments().getComment_key(), poster_uid);

                        }
                    }
                }
            }
        });

        // A long press on the thumbnail gives the highlight, snapshot, host callback and frame,
        // and sets longClicker.
        holder.img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!item.getItemTitle().equals(mContext.getString(R.string.post))) {
                    int mHeight = holder.itemView.getHeight();
                    ((GridItem) mItemList.get(position)).getmComments().setHeight(mHeight);
                    ((GridItem) mItemList.get(position)).getmComments().setHighlightCurrent(!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent());
                    Bitmap rec_bitmap = BitmapUtils.getBitmapFromView(holder.img);
                    Bitmap rec_it = Bitmap.createScaledBitmap(rec_bitmap, se * 2, se * 2, true);
                    ((GridItem) mItemList.get(position)).getmComments().setMap_it(rec_it);
                    mSelectedListener = (CommentListAdapter.OnSelectedListener) mContext;
                    mSelectedListener.onSelectDialogClicks(((GridItem) mItemList.get(position)).getmComments());
                    holder.frame.setVisibility(View.VISIBLE);
                    longClicker = true;
                    holder.frame.setHeight(mHeight);
                }
                return true;
            }
        });

        // Builds a Poster from the comment's fields and hands it to the host after saving the
        // talkey URL. This happens only for a known, unblocked author.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((GridItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {

                        Poster mPoster = new Poster();

                        mPoster.setPriority(1L);
                        mPoster.setPosition(1);
                        mPoster.setPlayed(((GridItem) mItemList.get(position)).getmComments().getPlayed());
                        mPoster.setPost_id(((GridItem) mItemList.get(position)).getmComments().getPost_key());
                        mPoster.setImage_path(((GridItem) mItemList.get(position)).getmComments().getImage_path());
                        mPoster.setTalkey_path(((GridItem) mItemList.get(position)).getmComments().getTalkey_path());
                        mPoster.setPathey(((GridItem) mItemList.get(position)).getmComments().getTalkey_created());
                        mPoster.setCaption(((GridItem) mItemList.get(position)).getmComments().getComment());

                        mPoster.setLikes(((GridItem) mItemList.get(position)).getmComments().getLikes());
                        mPoster.setLikeCurrent(((GridItem) mItemList.get(position)).getmComments().getLikeCurrent());
                        mPoster.setLikexCurrent(((GridItem) mItemList.get(position)).getmComments().getLikexCurrent());

                        mPoster.setMentioned(((GridItem) mItemList.get(position)).getmComments().getMentioned());
                        mPoster.setmData(((GridItem) mItemList.get(position)).getmComments().getmData());
                        mPoster.setLong_time(((GridItem) mItemList.get(position)).getmComments().getLong_time());
                        mPoster.setOther_path(((GridItem) mItemList.get(position)).getmComments().getOther_path());

                        // user_id is the post owner from the item title, and other_id is the
                        // comment's author.
                        mPoster.setUser_id(mItemList.get(position).getItemTitle());
                        mPoster.setOther_id(((GridItem) mItemList.get(position)).getmComments().getUser_id());
                        mPoster.setComment_key(((GridItem) mItemList.get(position)).getmComments().getComment_key());

                        mPoster.setReports(((GridItem) mItemList.get(position)).getmComments().getReports());

                        mPoster.setSeen(0L);

                        // The flag and talkey URL are written before the host is notified, so the
                        // host reads the new values.
                        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_walkey), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean(mContext.getString(R.string.set_state), false);
                        editor.putString(mContext.getString(R.string.talkey_url), mPoster.getTalkey_path());
                        editor.apply();
                        editor.commit();

                        mSelectedPostListener = (CommentListAdapter.OnSelectedPostListener) mContext;
                        mSelectedPostListener.onSelectPostClicks(mPoster);
                    }
                }
            }
        });

        // Restores the highlight at the end of every bind, using the height stored in reports.
        if (!((GridItem) mItemList.get(position)).getmComments().getHighlightCurrent()){
            holder.frame.setVisibility(View.GONE);
        }
        else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) ((GridItem) mItemList.get(position)).getmComments().getReports());
        }
    }

    /**
     * Binds a code 8 row from a FirstItem, which carries a Poster as well as its Comments. It sets
     * the background, author, media thumbnail and text, and attaches tap handlers only. No long
     * presses are registered, so the frame hidden at the start stays hidden.
     */
    private void bindGridItem(final GridFirstViewHolder holder, final int position) {
        final FirstItem mGridItem = (FirstItem) mItemList.get(position);
        holder.frame.setVisibility(View.GONE);

        holder.title.setText("");
        holder.caption.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);
        holder.img.setImageResource(R.drawable.yoyos_background);

        // Fallback background link read from the walkey preferences; a non-empty poster background
        // replaces it.
        String default_background = mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE)
                        .getString(mContext.getString(R.string.background), "");

        if (mGridItem.getPoster().getBackground() != null && !mGridItem.getPoster().getBackground().equals("")) {
            default_background = mGridItem.getPoster().getBackground();
        }
        // The bitmap arrives through the listener, which sets it as the image's background;
        // submit() starts the load without handing it to a view target.
        Glide.with(mContext)
                .asBitmap()
                .load(default_background)
                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(mContext.getResources(), resource);
                        holder.img.setBackgroundDrawable(bitmapDrawable);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        return false;
                    }

                })).submit();

        final String timestamp = LastSeenTime.getTimestamp(mGridItem.getmComments().getLong_time(), mContext);
        // The timestamp is wrapped in the full_colon resource on both sides, the same as on the
        // other rows.
        final String time = mContext.getString(R.string.full_colon) + timestamp + mContext.getString(R.string.full_colon);

        // Unlike other rows, this play document sits directly under the post, and its owner is the
        // comment's user_id rather than the item title.
        final DocumentReference positionRef = myUserRef.document(mGridItem.getmComments().getUser_id()).collection(mContext.getString(R.string.posts)).document(
                mGridItem.getmComments().getPost_key()).collection(mContext.getString(R.string.play)).document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        // Passing mGridItem as the FirstItem argument makes search end in the nine-argument
        // userPostInfo, on its first-item branch.
        if (mGridItem.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
            userPostInfo(CurrentUser.user(mContext), position, null,
                    holder.img, holder.title, holder.imgPic, null, mGridItem, positionRef);
        } else {
            search(mGridItem.getmComments().getUser_id(), position, null,
                    holder.img, holder.title, holder.imgPic, null, null, null,
                    false, mGridItem, positionRef);
        }
        // The play count goes to the text renderers, which add a played_by line when it is not 0.
        long plays = mGridItem.getmComments().getPlays();

        String comment = mGridItem.getmComments().getComment();
        // Only the text before the separator is shown; a comment without the separator makes
        // substring throw.
        String mComment = comment.substring(
                0,
                comment.indexOf(mContext.getString(R.string.separator)));
        // Shorten long comments while they are collapsed
        StringBuilder mBuilder = new StringBuilder();
        // 320 characters with moreCurrent set become the first 300 characters plus dot_three, plus
        // custom_rm when the comment key is non-empty.
        if (mComment.length()>300&&((FirstItem)mItemList.get(position)).getmComments().getMoreCurrent()) {
            mBuilder.append(mComment.substring(0,300)).append(mContext.getString(R.string.dot_three));
            if (!((FirstItem)mItemList.get(position)).getmComments().getComment_key().equals("")) {
                mBuilder.append(mContext.getString(R.string.custom_rm));
            }
            mComment = mBuilder.toString();
        }

        Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
        Matcher matcher = pattern.matcher(mGridItem.getmComments().getComment());
        if(matcher.find()) {
            // Code 4 makes atEmojiString cast the item to FirstItem.
            atEmojis(position, mGridItem.getmComments().getMentioned(),
                    holder.caption,mComment, time, 4, plays);
        } else {
            atEmojiString(position, holder.caption,mComment, time, 4, null, plays);
        }


        // The avatar and the name open the author's profile, for a known, unblocked author.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    toProfile(((FirstItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });


        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    toProfile(((FirstItem) mItemList.get(position)).getmComments().getUser_id());
                }
            }
        });

        // The image tap sends the item's own Poster rather than building one from the comment.
        holder.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()!=null&&
                        !((FirstItem) mItemList.get(position)).getmComments().getUser_data().getBlocked()) {
                    Poster poster = ((FirstItem) mItemList.get(position)).getPoster();
                    // Priority 1 and position 0, with other_id set to the poster's own user_id and
                    // no comment key.
                    poster.setPriority(1L);
                    poster.setPosition(0);
                    poster.setOther_id(((FirstItem) mItemList.get(position)).getPoster().getUser_id());
                    poster.setComment_key(null);
                    // The same recycle_walkey writes as the other image taps, done before the host
                    // receives the poster.
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(
                            mContext.getString(R.string.recycle_walkey),
                            Context.MODE_PRIVATE).edit();

                    editor.putBoolean(
                            mContext.getString(R.string.set_state),
                            false);
                    editor.putString(
                            mContext.getString(R.string.talkey_url),
                            poster.getTalkey_path());
                    editor.apply();
                    editor.commit();

                    mSelectedPostListener = (OnSelectedPostListener
                    ) mContext;
                    mSelectedPostListener.onSelectPostClicks(poster);
                }
            }
        });
    }

    /**
     * Renders the comment with key replyKey into view. Code 5 rows are read as ReplyItem and all
     * others are cast to GreedItem, and any item that fails its cast is skipped. Every match is
     * rendered, through search when its author is not yet attached. With no match, the comment is
     * read from Firestore, and a missing document renders as deleted.
     */
    private void searchReply(final String replyKey, final String documentId, final TextView view, DocumentReference positionRef) {
        // Set on the first match; if it stays false, the Firestore read runs.
        boolean hasBeenSet = false;
        for (int i =0; i<mItemList.size(); i++) {
            Comments comments;
            try {
                if (mItemList.get(i).getItemType() ==5) {
                    comments = ((ReplyItem)mItemList.get(i)).getmComments();
                } else {
                    comments = ((GreedItem)mItemList.get(i)).getmComments();
                }
                if (!comments.getComment_key().equals(replyKey)) {
                    continue;
                }
                // The match is recorded before rendering, so an error while rendering still keeps
                // the Firestore read from running.
                hasBeenSet = true;
            } catch (ClassCastException ignored) {
                continue;
            }
            try {
                // An author not yet attached is fetched first; search then attaches the user and
                // calls setReply itself.
                if (comments.getUser_data() == null) {
                    search(comments.getUser_id(), 0,
                            null, null, null,
                            null, view, comments, null, false, null, positionRef);
                }else {
                    setReply(comments, view);
                }
            } catch (ClassCastException ignored) {
            }
        }
        if (hasBeenSet==false) {
            // The owner comes from the first list item. This path relies on the list being
            // non-empty, which holds while a row is being bound.
            myUserRef.document(mItemList.get(0).getItemTitle()).collection(mContext.getString(R.string.posts))
                    .document(documentId).collection(mContext.getString(R.string.field_comments))
                    .document(replyKey).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // The stored comment is mapped, and search resolves its author before
                            // rendering.
                            if (documentSnapshot.exists()) {
                                Comments comments = documentSnapshot.toObject(Comments.class);
                                search(comments.getUser_id(), 0,
                                        null, null, null,
                                        null, view, comments, null, false, null, positionRef);
                            } else {
                                // A missing comment goes to setReply's null branch, which shows
                                // the comment_deleted text.
                                setReply(null, view);
                            }
                        }
                    });
        }
    }

    /**
     * Resolves userId to a User, from menItemList when present, otherwise from Firestore, and
     * sends it to one of three renderers. With comments set, it attaches the user and calls
     * setReply into view. With box, positionBox and smartBox all null, it calls the five-argument
     * userPostInfo with isUserItem as the reply flag. Otherwise it calls the nine-argument
     * userPostInfo.
     */
    private void search(final String userId, final int position,
                        final GridItem box, final SquareImageView img, final TextView titleView,
                        final CircleImageView imgView, TextView view, final Comments comments,
                        final GreedItem positionBox, final boolean isUserItem, final FirstItem smartBox,
                        final DocumentReference positionRef) {
        boolean hasBeenSet = false;
        // The loop does not stop at a match, so a user listed twice in the cache renders twice.
        for (final User user: menItemList) {
            try {
                if (user.getUser_id().equals(userId)) {
                    // Cached users are treated as not blocked, and from_id is reset to 0 before
                    // rendering.
                    user.setFrom_id(0);
                    user.setBlocked(false);
                    hasBeenSet = true;

                    if (comments ==null) {
                        if (box == null && positionBox == null  && smartBox == null) {
                            userPostInfo(user, position,titleView, imgView, isUserItem);
                        } else {
                            userPostInfo(user, position, box, img, titleView, imgView, positionBox, smartBox, positionRef);
                        }
                    } else {
                        comments.setUser_data(user);
                        setReply(comments, view);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException ignored) {

            }
        }

        // Not cached locally: load the user and whether they blocked the current user
        if (hasBeenSet==false) {
            // Only success is handled; a failed read leaves the row with its placeholders.
            myUserRef.document(userId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    if (documentSnapshot.exists()) {
                        final User user = documentSnapshot.toObject(User.class);
                        // The id is set from the snapshot, so later lookups by user_id match this
                        // user.
                        user.setUser_id(documentSnapshot.getId());
                        user.setFrom_id(0);

                        // Rebuilds walkeys as five entries: the full emoji icon first, then the
                        // first four stored walkeys, so the stored list needs at least four.
                        // userPostInfo reads index 0 as the walkey image and index 1 as the
                        // smiley, and the mention code uses index 0 as the avatar.
                        List<String> mainWalkey = new ArrayList<>();
                        mainWalkey.add(user.getFull_emoji_icon());
                        mainWalkey.add(user.getWalkeys().get(0));
                        mainWalkey.add(user.getWalkeys().get(1));
                        mainWalkey.add(user.getWalkeys().get(2));
                        mainWalkey.add(user.getWalkeys().get(3));
                        user.setWalkeys(mainWalkey);

                        // Reads the author's following document for the signed-in user to learn
                        // whether the author has blocked them.
                        myUserRef.document(user.getUser_id()).collection(mContext.getString(R.string.database_following))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid()).get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                                        // The user counts as not blocked unless the follow
                                        // document says otherwise.
                                        user.setBlocked(false);
                                        if (documentSnapshot.exists()) {
                                            Follow follow = documentSnapshot.toObject(Follow.class);
                                            // The user is blocked only when the follow document is
                                            // flagged and its user_id is not the signed-in user.
                                            if (follow.getBlocked()&&!follow.getUser_id().equals(
                                                    FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                user.setBlocked(true);
                                            }
                                        }

                                        if (comments ==null) {
                                            if (box == null && positionBox == null && smartBox == null) {
                                                userPostInfo(user,position,titleView, imgView, isUserItem);
                                            } else {
                                                userPostInfo(user,position, box, img, titleView, imgView,positionBox, smartBox, positionRef);
                                            }
                                        } else {
                                            comments.setUser_data(user);
                                            setReply(comments, view);
                                        }
                                    }
                                });
                    }
                }
            });
        }
    }

    /**
     * Fills a grid, first or greed row with its author and media. The comment comes from gridItem
     * or firstItem when non-null, otherwise from greedItem, which must then be non-null.
     * image_path picks how the thumbnail is built, and every play-document read records the played
     * state on the item at index i. The name, avatar and user data are then applied, and when the
     * comment has replies a thumbnail snapshot is stored.
     */
    private void userPostInfo(User current_user_data, int i, GridItem gridItem, SquareImageView comment_image,
                               TextView username, CircleImageView profile_image, GreedItem greedItem, FirstItem firstItem,
                               DocumentReference docRef){
        String talkey_path;
        String talkey_created;
        String other_path;
        String duration_time;
        String image_path;
        if(gridItem!=null) {
            talkey_path = gridItem.getmComments().getTalkey_path();
            image_path = gridItem.getmComments().getImage_path();
            talkey_created = gridItem.getmComments().getTalkey_created();
            other_path = gridItem.getmComments().getOther_path();
            duration_time=gridItem.getmComments().getDuration();
        }else if(firstItem!=null){
            talkey_path = firstItem.getmComments().getTalkey_path();
            image_path = firstItem.getmComments().getImage_path();
            talkey_created = firstItem.getmComments().getTalkey_created();
            other_path = firstItem.getmComments().getOther_path();
            duration_time=firstItem.getmComments().getDuration();
        }else{
            image_path = greedItem.getmComments().getImage_path();
            other_path = greedItem.getmComments().getOther_path();
            duration_time=greedItem.getmComments().getDuration();
            talkey_path = greedItem.getmComments().getTalkey_path();
            talkey_created = greedItem.getmComments().getTalkey_created();
        }
        // Paint metrics of the name view, captured for drawing overlays and initials inside the
        // callbacks below.
        final float ascent= username.getPaint().ascent();
        final float bottom= username.getPaint().descent();
        final float textSize=username.getTextSize();
        final float strokeWidth=username.getPaint().getStrokeWidth();
        // Side length of the thumbnail in pixels, taken from the two_hundred dimension.
        final int gridLength= (int) mContext.getResources().getDimension(R.dimen.two_hundred);
        // The first walkey entry, the main image for "walkey" comments; for users fetched by
        // search this is the full emoji icon.
        final String keyNamePath=current_user_data.getWalkeys().get(0);
        final SharedPreferences pref=mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);

        // image_path must be non-null, because a switch on a null String throws
        // NullPointerException.
        switch (image_path) {
            // After the play document read, the user's first walkey image is scaled to gridLength
            // and drawn with the played overlay, and the result loads into the thumbnail.
            case "walkey":
                DocumentReference documentReference=docRef;
                Task<DocumentSnapshot> task=documentReference.get();
                task.addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                        Glide.with(mContext)
                                .asBitmap()
                                .load(keyNamePath).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                // The overlay is drawn without a smiley, and the document's
                                // existence marks it as played.
                                butterfly = BitmapUtils.setChallengeBitmap(butterfly, null, gridLength, duration_time, textSize,
                                        strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, "1");
                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(butterfly).into(comment_image);
                                return false;
                            }
                        })).submit();
                        // The played state is written to the item at the index captured when the
                        // row was bound.
                        if(gridItem!=null) {
                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else if(firstItem!=null) {
                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else{
                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }
                    }
                });
                // The background loads in parallel with the read above, from the walkey
                // preferences.
                Glide.with(mContext)
                        .asBitmap()
                        .load(pref.getString(mContext.getString(R.string.background), "")).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        BitmapDrawable background = new BitmapDrawable(mContext.getResources(), resource);
                        comment_image.setBackgroundDrawable(background);
                        return false;
                    }
                })).submit();
                break;
            // The thumbnail is one of the five bundled drawables, chosen by other_path.
            case "talkey":
                Glide.with(mContext)
                        .asBitmap()
                        .load(pref.getString(mContext.getString(R.string.background), "")).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        BitmapDrawable background=new BitmapDrawable(mContext.getResources(), resource);
                        comment_image.setBackgroundDrawable(background);
                        return false;
                    }
                })).submit();
                // Parsed at once, outside the callback. A non-numeric other_path throws
                // NumberFormatException, and a number outside 0 to 4 fails the array lookup.
                int number=Integer.parseInt(other_path);
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), mImageIds[number]), gridLength, gridLength, true);
                Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.drawable.icon_talkey_talkey), gridLength/4, gridLength/4, true);
                DocumentReference documentReference5=docRef;
                documentReference5.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // The drawable is decoded and scaled after the play document arrives, then
                        // drawn with the played overlay.
                        Bitmap loadedImageRefined_talkey = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), mImageIds[number]), gridLength, gridLength, true);
                        Bitmap butterfly = BitmapUtils.setChallengeBitmap(loadedImageRefined_talkey, null, gridLength, duration_time, textSize,
                                strokeWidth, ascent, bottom,  mContext, documentSnapshot.exists(), true, "1");
                        Glide.with(mContext).load(butterfly).into(comment_image);
                        if(gridItem!=null) {
                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else if(firstItem!=null) {
                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }else{
                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                        }
                    }
                });
                break;
            // Any other image_path is treated as an image link.
            default:
                // With a talkey path the image gets an overlay; without one it loads plainly.
                if(!talkey_path.equals("")) {
                    DocumentReference documentReference2 = docRef;
                    // Copy of other_path for the callbacks below.
                    String other_path2 = other_path;
                    // A comment whose talkey_created equals the talkey string uses the bundled
                    // smiley, a third of gridLength on each side; at 600 pixels that is 200.
                    if(talkey_created.equals(mContext.getString(R.string.talkey))){
                        Bitmap talkeySmiley = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                                mContext.getResources(), mImageIds[3]), (gridLength / 3), (gridLength / 3), true);
                        documentReference2.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(image_path).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                        // The overlay uses the bundled smiley, and other_path is
                                        // passed through.
                                        butterfly = BitmapUtils.setChallengeBitmap(butterfly, talkeySmiley, gridLength, duration_time, textSize,
                                                strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(butterfly).into(comment_image);
                                        return false;
                                    }
                                })).submit();
                                if(gridItem!=null) {
                                    ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else if(firstItem!=null) {
                                    ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else{
                                    ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }
                            }
                        });
                    }else if(current_user_data.getBitmap()!=null){
                        documentReference2.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                Glide.with(mContext)
                                        .asBitmap()
                                        .load(image_path).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                        Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                        butterfly = BitmapUtils.setChallengeBitmap(butterfly, null, gridLength, duration_time, textSize,
                                                strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(butterfly).into(comment_image);
                                        return false;
                                    }
                                })).submit();
                                if(gridItem!=null) {
                                    ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else if(firstItem!=null) {
                                    ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }else{
                                    ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                }
                            }
                        });
                    }else {
                        // Otherwise the user's second walkey entry is loaded and scaled to a third
                        // of gridLength as the smiley. The play document is read only after that
                        // load completes.
                        Glide.with(mContext)
                                .asBitmap()
                                .load(current_user_data.getWalkeys().get(1)).listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                                Bitmap talkeySmiley = Bitmap.createScaledBitmap(resource,
                                        (gridLength / 3), (gridLength / 3), true);
                                // Copies for the nested callback.
                                DocumentReference documentReference = docRef;
                                Bitmap talkeySmiley1 = talkeySmiley;
                                documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(final DocumentSnapshot documentSnapshot) {

                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(image_path).listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                            @Override
                                            public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                                                return false;
                                            }

                                            @Override
                                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                Bitmap butterfly = Bitmap.createScaledBitmap(resource, gridLength, gridLength, true);
                                                butterfly = BitmapUtils.setChallengeBitmap(butterfly, talkeySmiley1, gridLength, duration_time, textSize,
                                                        strokeWidth, ascent, bottom, mContext, documentSnapshot.exists(), true, other_path2);
                                                Glide.with(mContext)
                                                        .asBitmap()
                                                        .load(butterfly).into(comment_image);
                                                return false;
                                            }
                                        })).submit();
                                        if(gridItem!=null) {
                                            ((GridItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }else if(firstItem!=null) {
                                            ((FirstItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }else{
                                            ((GreedItem) mItemList.get(i)).getmComments().setPlayed(documentSnapshot.exists());
                                        }
                                    }
                                });

                                return false;
                            }
                        }).submit();
                    }
                }else{
                    // Without a talkey path, the image link loads straight into the thumbnail,
                    // with no overlay and no played state recorded.
                    Glide.with(mContext)
                            .load(image_path)
                            .into(comment_image);
                }
                break;
        }

        // The name is set synchronously, while the thumbnail loads above may still be pending.
        // Verified users get the ver resource after a space, rendered with null listeners so the
        // name has no clickable spans.
        keyName=current_user_data.getUsername();
        if(current_user_data.getVerified()){
            String verifiedName=keyName + " " + mContext.getString(R.string.ver);
            new CustomSpannableString(username, verifiedName, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null,
                    mContext.getString(R.string.put_null), "", null, null,
                    null, null);
        }else {
            username.setText(keyName);
        }
        // Blocked authors are shown in gray.
        if(current_user_data.getBlocked()){
            username.setTextColor(Color.GRAY);
        }
        String current_profile_photo=current_user_data.getProfile_photo();
        // An empty photo link draws a 55dp round avatar with the username's first character, so
        // the username must be non-empty here.
        if(current_profile_photo.equals("")){
            final Bitmap profilePhotoBitmap= BitmapUtils.setRoundedCroppedBitmap(
                    (int) mContext.getResources().getDimension(R.dimen.fifty_five_dp),
                    textSize, current_user_data.getUsername().substring(0,1), strokeWidth, ascent, bottom, false, null,
                    ContextCompat.getColor(mContext, R.color.transparent_black));
            Glide.with(mContext)
                    .load(profilePhotoBitmap)
                    .into(profile_image);

        }else {
            Glide.with(mContext)
                    .load(current_profile_photo)
                    .into(profile_image);
        }
        // The user is attached to the item's comment here; the row handlers read its blocked flag
        // through getUser_data().
        boolean replies_clause;
        if(gridItem!=null) {
            replies_clause=gridItem.getmComments().getReplies();
            ((GridItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }else if(firstItem!=null) {
            replies_clause=firstItem.getmComments().getReplies();
            ((FirstItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }else{
            replies_clause=greedItem.getmComments().getReplies();
            ((GreedItem) mItemList.get(i)).getmComments().setUser_data(current_user_data);
        }
        // The snapshot is taken right away, so it holds whatever the thumbnail shows at this
        // moment, possibly still the bind's placeholder. It is scaled to twice the text size on
        // each side, and a NullPointerException leaves map_it unset.
        if(replies_clause) {
            try {
                Bitmap talkeySmiley=BitmapUtils.getBitmapFromView(comment_image);
                talkeySmiley= Bitmap.createScaledBitmap(talkeySmiley, ((int) textSize)*2, ((int) textSize)*2, true);
                if(gridItem!=null) {
                    ((GridItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }else if(firstItem!=null) {
                    ((FirstItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }else{
                    ((GreedItem) mItemList.get(i)).getmComments().setMap_it(talkeySmiley);
                }
            }catch(NullPointerException e){

            }
        }
    }

    /**
     * Builds the final caption and hands it to CustomSpannableString. The item is cast by code: 1
     * GridItem, 2 GreedItem, 3 ReplyItem, 4 FirstItem, and any other code HeaderItem. Each branch
     * stores users as the comment's mData, gathers its tags, and passes this adapter as both span
     * listeners along with the comment key.
     */
    private void atEmojiString(final int position, final TextView like_count, final String comment, final String date2, final int type, final ArrayList<User> users, final long plays){
        String played_d = comment;
        try{
            // A play count of 0 adds no line. "hi" with 3 plays becomes "hi", then the played_by
            // text with 3, then the date, each on its own line.
            if(plays != 0) {
                played_d = comment + "\n" + mContext.getString(R.string.played_by) + " " + plays;
            }
        }catch (NullPointerException np){

        }
        // The date string always ends the caption, so the span's date argument can be found at the
        // end.
        final String active_time = played_d + "\n" + date2;
        if(type == 1) {
            ((GridItem) mItemList.get(position)).getmComments().setmData(users);
            List<String> tgs = ((GridItem) mItemList.get(position)).getmComments().getTags();
            List<String> finalTgs;
            // Every branch requires at least one tag and throws on an empty list. A first tag of
            // "" means no stored tags, so a new list is started. Otherwise a copy of the item's
            // list is used, so what is added below stays out of the comment.
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = new ArrayList<>(tgs);
            }
            // Links found anywhere in the caption come back as one comma-separated string. The
            // split trims spaces around each comma, so "a , b" gives "a" and "b".
            String tag = StringMunipulation.getLinks(active_time);
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            // When the count is not 0, the play line is also added as a tag.
            try{
                if(((GridItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((GridItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            }
            // Kept only in a local variable; the constructor renders into like_count.
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((GridItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if(type == 2) {
            ((GreedItem) mItemList.get(position)).getmComments().setmData(users);
            // Greed rows follow the same tag steps as grid rows, including the play tag.
            List<String> tgs = ((GreedItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = new ArrayList<>(tgs);
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            try{
                if(((GreedItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((GreedItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((GreedItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if(type == 3){
            ((ReplyItem) mItemList.get(position)).getmComments().setmData(users);
            // Reply rows collect stored tags and links but add no play tag.
            List<String> tgs = ((ReplyItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = new ArrayList<>(tgs);
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((ReplyItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else if (type == 4){
            ((FirstItem) mItemList.get(position)).getmComments().setmData(users);
            // First rows add the play tag the same way as grid and greed rows.
            List<String> tgs = ((FirstItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = new ArrayList<>(tgs);
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            try{
                if(((FirstItem) mItemList.get(position)).getmComments().getPlays() != 0) {
                    finalTgs.add(mContext.getString(R.string.played_by) + " " + ((FirstItem) mItemList.get(position)).getmComments().getPlays());
                }
            }catch (NullPointerException npe){

            } catch (UnsupportedOperationException npe){

            }
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((FirstItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        } else {
            // Header rows add no play tag, and they set mData only after the tags are built.
            List<String> tgs = ((HeaderItem) mItemList.get(position)).getmComments().getTags();
            String tag = StringMunipulation.getLinks(active_time);
            List<String> finalTgs;
            if(tgs.get(0).equals("")){
                finalTgs = new ArrayList<>();
            } else {
                finalTgs = new ArrayList<>(tgs);
            }
            if (!tag.equals("")) {
                String[] hast = tag.split("\\s*,\\s*");
                finalTgs.addAll(Arrays.asList(hast));
            }
            ((HeaderItem) mItemList.get(position)).getmComments().setmData(users);
            CustomSpannableString spannableString = new CustomSpannableString(like_count, active_time, date2, mContext, null, null, 0, users, mContext.getString(R.string.put_null),
                    ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), CommentListAdapter.this, CommentListAdapter.this, finalTgs, null);
        }
    }
    /**
     * Resolves each mentioned user, loads their avatar at twice the text ascent, and calls
     * atEmojiString once the number of loaded users equals users_mentioned.size(). Loads complete
     * in any order, so the users are re-sorted into mention order before rendering. Entries of 3
     * characters or fewer are not resolved, and a failed avatar load adds nothing to the count.
     */
    private void atEmojis(final int position, final List<String> users_mentioned, final TextView like_count, final String comment, final String date2, final int type, final long plays){
        ArrayList<User> usersSetArrayList;
        // Shared by every load callback of this call; its size is the completion test.
        usersSetArrayList = new ArrayList<>();
        for(int i = 0; i < users_mentioned.size(); i++) {
            if (users_mentioned.get(i).length() > 3) {
                // each mention is "<user id><separator><position>"
                final String user_m = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                // The number after the separator is the mention's position in the text, and it is
                // stored on the user.
                final int s_i = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                boolean found = false;
                // Cached users load their avatar directly; the loop does not stop at a match.
                for (User user : menItemList) {
                    if (user.getUser_id().equals(user_m)) {
                        try{
                            // Cached mentioned users are marked not blocked.
                            user.setBlocked(false);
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
                                            // An ascent of -18 gives avatars of 36 by 36 pixels.
                                            int height = (int) (-like_count.getPaint().ascent()) * 2;
                                            Bitmap bitmap = Bitmap.createScaledBitmap(resource, height, height, true);
                                            user.setPosition(s_i);
                                            user.setBitmap(bitmap);
                                            usersSetArrayList.add(user);
                                            // The callback that brings the count up to
                                            // users_mentioned.size() builds the ordered list.
                                            if (usersSetArrayList.size() == users_mentioned.size()) {
                                                ArrayList<User> sorted_Users = new ArrayList<>();
                                                // Walks the mentions in order and collects each
                                                // loaded user with that id, so a user mentioned
                                                // twice appears twice.
                                                for(int i = 0; i < users_mentioned.size(); i++) {
                                                    String userd = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                                                    int py = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                                                    for(int j = 0; j < usersSetArrayList.size(); j++) {
                                                        if (usersSetArrayList.get(j).getUser_id().equals(userd)) {
                                                            usersSetArrayList.get(j).setPosition(py);
                                                            sorted_Users.add(usersSetArrayList.get(j));
                                                        }
                                                    }
                                                    // Renders once, after the last mention has been
                                                    // placed.
                                                    if(i == users_mentioned.size() - 1 ){
                                                        atEmojiString(position, like_count, comment, date2, type, sorted_Users, plays);
                                                    }
                                                }
                                            }
                                            return false;
                                        }
                                    })).submit();
                        } catch (ArrayIndexOutOfBoundsException e){

                        }
                        found = true;
                    }
                }
                if (!found) {
                    // A user missing from the cache is read from Firestore, with the block check,
                    // before its avatar loads.
                    myUserRef.document(user_m)
                            .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if(documentSnapshot.exists()) {
                                final User user1 = documentSnapshot.toObject(User.class);
                                user1.setUser_id(documentSnapshot.getId());
                                myUserRef.document(user1.getUser_id())
                                        .collection(mContext.getString(R.string.database_following))
                                        .document(FirebaseAuth.getInstance().getCurrentUser().getUid())
                                        .get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot sn) {
                                        user1.setBlocked(false);
                                        if (sn.exists()) {
                                            Follow follow = sn.toObject(Follow.class);
                                            // Blocked only when the follow document is flagged and
                                            // names a user other than the signed-in one.
                                            if (follow.getBlocked() && !follow.getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                                                user1.setBlocked(true);
                                            }
                                        }
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(user1.getWalkeys().get(0))
                                                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                        int height = (int) (-like_count.getPaint().ascent()) * 2;
                                                        Bitmap bitmap = Bitmap.createScaledBitmap(resource, height, height, true);
                                                        user1.setPosition(s_i);
                                                        user1.setBitmap(bitmap);
                                                        usersSetArrayList.add(user1);
                                                        if (usersSetArrayList.size() == users_mentioned.size()) {
                                                            ArrayList<User> sorted_Users = new ArrayList<>();
                                                            for (int i = 0; i < users_mentioned.size(); i++) {
                                                                String userd = users_mentioned.get(i).substring(0, users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)));
                                                                int py = Integer.parseInt(users_mentioned.get(i).substring(users_mentioned.get(i).indexOf(mContext.getString(R.string.separator)) + 1));
                                                                for (int j = 0; j < usersSetArrayList.size(); j++) {
                                                                    if (usersSetArrayList.get(j).getUser_id().equals(userd)) {
                                                                        usersSetArrayList.get(j).setPosition(py);
                                                                        sorted_Users.add(usersSetArrayList.get(j));
                                                                    }
                                                                }
                                                                if (i == users_mentioned.size() - 1) {
                                                                    atEmojiString(position, like_count, comment, date2, type, sorted_Users, plays);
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

    /**
     * Binds a code 0 header row: like state, author, caption and handlers, with no thumbnail and
     * no reply label. Unlike grid rows, no long press here checks the post title, and the overlay
     * tap only reports the comment to the host.
     */
    private void bindHeaderItem(final HeaderViewHolder holder, final int position) {
        View itemView = holder.itemView;

        final HeaderItem headerItem = (HeaderItem) mItemList.get(position);
        holder.caption.setText("");
        holder.frame.setVisibility(View.GONE);
        holder.imgLike.setText("");
        // The item title names the user whose post holds this comment, and the like document sits
        // under it.
        String myUserId = mItemList.get(position).getItemTitle();
        final DocumentReference likeRef = myUserRef.document(myUserId)
                .collection(mContext.getString(R.string.posts))
                .document(headerItem.getmComments().getPost_key())
                .collection(mContext.getString(R.string.field_comments))
                .document(headerItem.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        // The like lookup is asynchronous; the resets below run first.
        SetLikeResource(holder.post_likes, holder.imgLike, position, likeRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);
        holder.title.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);

        String timeStamp = LastSeenTime.getTimestamp(headerItem.getmComments().getLong_time(), mContext);
        String separator = mContext.getString(R.string.full_colon);
        String endSeparator = mContext.getString(R.string.full_colon);
        final String timeString = (separator + timeStamp + endSeparator);
        // The signed-in author comes from CurrentUser. search gets no item arguments, so it ends
        // in the five-argument userPostInfo with reply false.
        if (headerItem.getmComments().getUser_id().equals(FirebaseAuth.getInstance().getCurrentUser().getUid())){
            userPostInfo(CurrentUser.user(mContext), position, holder.title, holder.imgPic,false);
        }else {
            search(headerItem.getmComments().getUser_id(),
                    position,
                    null,
                    null,
                    holder.title,
                    holder.imgPic,
                    null,
                    null,
                    null,
                    false,
                    null,
                    null);
        }
            String myLittleString;
                myLittleString = headerItem.getmComments().getComment();
        // The text is cut at the separator; a comment without one makes substring throw.
        int headCommentText = myLittleString.indexOf(mContext.getString(R.string.separator));
        myLittleString = myLittleString.substring(0, headCommentText);
        String cutLitte = myLittleString;
        // Header text over 300 characters, while collapsed, becomes the first 300 characters plus
        // the rm resource, without dot_three.
        if (myLittleString.length() > 300 && ((HeaderItem) mItemList.get(position)).getmComments().getMoreCurrent()){
            cutLitte = myLittleString.substring(0, 300) + mContext.getString(R.string.rm);
        }

        final String talkeyRegex = ":temp_(\\d\\d?):";
        Pattern pattern = Pattern.compile(talkeyRegex);
        Matcher myMatches = pattern.matcher(headerItem.getmComments().getComment());
        // Code 0 makes atEmojiString take its header branch.
        if (myMatches.find()) {atEmojis(position, headerItem.getmComments().getMentioned(), holder.caption, cutLitte, timeString, 0, headerItem.getmComments().getPlays());} else {
         atEmojiString(position, holder.caption, cutLitte, timeString, 0, null, headerItem.getmComments().getPlays());
        }

        // Long presses on the row and the caption toggle the highlight and report it, without
        // consuming the press or setting longClicker.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                return false;
            }
        });
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                return false;
            }
        });
        // Long presses on the avatar and the name do the same, but consume the press and set
        // longClicker.
        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                return true;
            }
        });
        // Opens the author's profile when the blocked flag is known and false.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean blocked = ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                    if (blocked != null && !blocked) {
                        toProfile(((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
                    }
            }
        });
        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final int height = holder.itemView.getHeight();
                ((HeaderItem) mItemList.get(position)).getmComments().setHeight(height);
                boolean current = ((HeaderItem) mItemList.get(position)).getmComments().getHighlightCurrent();
                ((HeaderItem) mItemList.get(position)).getmComments().setHighlightCurrent(!current);
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
                holder.frame.setHeight(height);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;
                return true;
            }
        });
        // The name tap follows the same rule as the avatar tap.
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return;
                toProfile(((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
            }
        });
        // Reports the comment to the host without toggling its highlight.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectedListener = (OnSelectedListener) mContext;
                mSelectedListener.onSelectDialogClicks(((HeaderItem) mItemList.get(position)).getmComments());
            }
        });
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return;
                // The likers list uses the comment author's id as the owner, where grid and greed
                // rows pass the item title.
                toUserList(((HeaderItem) mItemList.get(position)).getmComments().getUser_id(), ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), mContext.getString(R.string.likes));
            }
        });

        // Toggles a double like with the same count rules as grid rows: minus 2 when held, plus 1
        // when upgrading a single like, plus 2 otherwise.
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!allowed) return true;
                long likeCount;
                if (((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() - 2;
                }else if (((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 1;
                    ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                }else {
                    likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 2;
                }
                ((HeaderItem) mItemList.get(position)).getmComments().setLikexCurrent(!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                SetIcons color = new SetIcons();
                color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                holder.imgLike.setText("");
                if (likeCount == 1) {
                    holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.like));
                } else if (likeCount > 1) {
                    holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.likes));
                }
                ((HeaderItem) mItemList.get(position)).getmComments().setLikes(likeCount);
                // Notifications go to the user named by the item title, and the comment author is
                // passed as the last argument.
                firebaseMethods.batchedComLike(!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent(), likeRef, ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), mItemList.get(position).getItemTitle(), "comment_double_like_notifications", mContext.getString(R.string.likex), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), ((HeaderItem) mItemList.get(position)).getmComments().getUser_id());
                longClicker = true;
                return true;
            }
        });
        // Toggles a single like; the tap is skipped while a double like is held.
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean post_allowed = null != ((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked() && !((HeaderItem) mItemList.get(position)).getmComments().getUser_data().getBlocked();
                if (!post_allowed) return;
                if (!((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent()) {
                    String myUserId = mItemList.get(position).getItemTitle();
                    // Rebuilt at click time along the same path as the like document made at bind.
                    DocumentReference likeRef = myUserRef.document(myUserId)
                            .collection(mContext.getString(R.string.posts))
                            .document(headerItem.getmComments().getPost_key())
                            .collection(mContext.getString(R.string.field_comments))
                            .document(headerItem.getmComments().getComment_key())
                            .collection(mContext.getString(R.string.likes))
                            .document(FirebaseAuth.getInstance().getCurrentUser().getUid());
                    long likeCount;
                    if (((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent()) {
                        likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() - 1;
                        ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(false);
                        SetIcons color = new SetIcons();
                        color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());}
                    else {
                        likeCount = ((HeaderItem) mItemList.get(position)).getmComments().getLikes() + 1;
                        ((HeaderItem) mItemList.get(position)).getmComments().setLikeCurrent(true);
                        SetIcons color = new SetIcons();
                        color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());}
                    // Sets the icon that stays, after the flag has flipped.
                    SetIcons color = new SetIcons();
                    color.setAlike(holder.post_likes, ((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), ((HeaderItem) mItemList.get(position)).getmComments().getLikexCurrent());
                    holder.imgLike.setText("");
                    if (likeCount == 1) {holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.like));
                    } else if (likeCount > 1) {holder.imgLike.setText(String.valueOf(likeCount) + mContext.getString(R.string.likes));
                    }
                    ((HeaderItem) mItemList.get(position)).getmComments().setLikes(likeCount);
                    // The first argument is the like state before this press, and the item title's
                    // user is both the target and the last argument.
                    firebaseMethods.batchedComLike(!((HeaderItem) mItemList.get(position)).getmComments().getLikeCurrent(), likeRef, ((HeaderItem) mItemList.get(position)).getmComments().getPost_key(), mItemList.get(position).getItemTitle(), "comment_like_notifications", mContext.getString(R.string.likes), ((HeaderItem) mItemList.get(position)).getmComments().getComment_key(), mItemList.get(position).getItemTitle());
                }
            }
        });
        // Restores the highlight using the height kept in reports.
        if (!headerItem.getmComments().getHighlightCurrent()){
            holder.frame.setVisibility(View.GONE);
        } else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) headerItem.getmComments().getReports());
        }
    }


    /**
     * Binds a code 5 reply row: like state, author, quoted comment, caption and handlers, with no
     * thumbnail.
     */
    private void bindReplyItem(ReplyViewHolder holder, int i) {
        View itemView = holder.itemView;

        ReplyItem replyItem = (ReplyItem) mItemList.get(i);
        holder.frame.setVisibility(View.GONE);

        DocumentReference mlikesRef;


        String post_id = replyItem.getmComments().getPost_key();

        String user_id = mItemList.get(i).getItemTitle();

        // The signed-in user's like document under this reply, in the posts of the user named by
        // the item title.
        mlikesRef = myUserRef.document(user_id)
                .collection(mContext.getString(R.string.posts))
                .document(post_id).collection(mContext.getString(R.string.field_comments))
                .document(replyItem.getmComments().getComment_key())
                .collection(mContext.getString(R.string.likes))
                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

        SetLikeResource(holder.post_likes, holder.imgLike, i, mlikesRef);

        holder.post_likes.setImageResource(R.drawable.ic_yoyo_emonjis_black);

        holder.title.setText("");
        holder.imgPic.setImageResource(R.drawable.man_icon);


        holder.caption.setText("");

        String timestamp = LastSeenTime.getTimestamp(replyItem.getmComments().getLong_time(), mContext);
        String final_time = mContext.getString(R.string.full_colon) + timestamp + mContext.getString(R.string.full_colon);


        // search gets isUserItem true, so the five-argument userPostInfo stores the user on a
        // ReplyItem and falls back to HeaderItem.
        if (replyItem.getmComments().getUser_id().equals(
                FirebaseAuth.getInstance().getCurrentUser().getUid())) {

            userPostInfo(CurrentUser.user(mContext), i, holder.title, holder.imgPic, true);

        } else {

            search(replyItem.getmComments().getUser_id(), i, null, null, holder.title, holder.imgPic, null, null, null, true, null, null);

        }

        // The quoted comment is resolved with no play document.
        if (!replyItem.getmComments().getReplied().equals("")) {
            searchReply(replyItem.getmComments().getReplied(), replyItem.getmComments().getPost_key(), holder.reply, null);
        }


        // Only the text before the separator resource is shown.
        String final_comment = replyItem.getmComments().getComment().substring(0, replyItem.getmComments().getComment().indexOf(mContext.getString(R.string.separator)));


        // Over 300 characters while collapsed, the text becomes its first 300 characters plus rm.
        if (final_comment.length() > 300 && ((ReplyItem) mItemList.get(i)).getmComments().getMoreCurrent()){

            final_comment = final_comment.substring(0, 300) + mContext.getString(R.string.rm);
        }

        Pattern list = Pattern.compile(":temp_(\\d\\d?):");
        Matcher s = list.matcher(replyItem.getmComments().getComment());

        if (s.find()) {
            // Code 3 makes atEmojiString cast the item to ReplyItem.
            atEmojis(i, replyItem.getmComments().getMentioned(), holder.caption, final_comment, final_time, 3, replyItem.getmComments().getPlays());

        } else {
            atEmojiString(i, holder.caption, final_comment, final_time, 3, null, replyItem.getmComments().getPlays());
        }



        // A long press on the row saves its height, toggles the highlight, reports it and shows
        // the frame, without consuming the press.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);

                return false;
            }
        });

        // The caption long press does the same as the row's.
        holder.caption.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);

                return false;

            }
        });

        // The reply label long press also sets longClicker and consumes the press.
        holder.reply.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                return true;
            }
        });

        // Jumps to the quoted comment for a known, unblocked author, passing the label text for
        // the not-found toast.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        scrollToPos(replyItem.getmComments().getReplied(), holder.reply.getText().toString());


                    }
                }


            }
        });


        // Long presses on the avatar and the name also set longClicker and consume the press.
        holder.imgPic.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                return true;

            }
        });
        // The avatar and name taps open the author's profile under the blocked-flag rule.
        holder.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toProfile(((ReplyItem) mItemList.get(i)).getmComments().getUser_id());


                    }
                }
            }
        });

        holder.title.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int hit = holder.itemView.getHeight();

                ((ReplyItem) mItemList.get(i)).getmComments().setHeight(hit);

                ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getHighlightCurrent());


                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());
                holder.frame.setHeight(hit);
                holder.frame.setVisibility(View.VISIBLE);
                longClicker = true;


                return true;
            }
        });
        holder.title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toProfile(((ReplyItem) mItemList.get(i)).getmComments().getUser_id());
                    }
                }

            }
        });


        // Reports the comment without toggling its highlight.
        holder.frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mSelectedListener = (OnSelectedListener) mContext;

                mSelectedListener.onSelectDialogClicks(((ReplyItem) mItemList.get(i)).getmComments());

            }
        });


        // The likers list is owned by the reply author's id.
        holder.imgLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        toUserList(((ReplyItem) mItemList.get(i)).getmComments().getUser_id(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                mContext.getString(R.string.likes));
                    }
                }
            }
        });


        // A long press on the like icon toggles a double like
        holder.post_likes.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // The count rules match the other rows: minus 2 for a held double, plus 1 for an
                // upgrade, plus 2 otherwise.
                if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null) {
                    if (!((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()) {

                        long likes;

                        if (((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() - 2L;
                        } else if (((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(false);
                        } else {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 2L;
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikexCurrent(!((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        new SetIcons().setAlike(holder.post_likes,
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        holder.imgLike.setText("");
                        if (likes == 1L) {
                            holder.imgLike.setText(String.valueOf(likes) + mContext.getString(R.string.like));
                        } else if (likes > 1L) {
                            holder.imgLike.setText(String.valueOf(likes) + mContext.getString(R.string.likes));
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikes(likes);

                        // The first argument is the double like state before the press.
                        // Notifications go to the item title's user, with the author passed last.
                        firebaseMethods.batchedComLike(!((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent(), mlikesRef,
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                mItemList.get(i).getItemTitle(),
                                "comment_double_like_notifications",
                                mContext.getString(R.string.likex),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getUser_id());

                        longClicker = true;
                    }
                }

                return true;
            }
        });

        // A NullPointerException from a missing author or field ends the tap silently.
        holder.post_likes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked() != null
                            && !((ReplyItem) mItemList.get(i)).getmComments().getUser_data().getBlocked()
                            && !((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent()) {

                        // The owner is the user named by the item title, the same as the like
                        // document made at bind.
                        String owner_id = mItemList.get(i).getItemTitle();

                        DocumentReference likeRef = myUserRef.document(owner_id)
                                .collection(mContext.getString(R.string.posts))
                                .document(replyItem.getmComments().getPost_key())
                                .collection(mContext.getString(R.string.field_comments))
                                .document(replyItem.getmComments().getComment_key())
                                .collection(mContext.getString(R.string.likes))
                                .document(FirebaseAuth.getInstance().getCurrentUser().getUid());

                        long likes;

                        // Minus 1 and clear when a like is held, otherwise plus 1 and set.
                        if (((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent()) {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() - 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(false);
                            new SetIcons().setAlike(holder.post_likes,
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());
                        } else {
                            likes = ((ReplyItem) mItemList.get(i)).getmComments().getLikes() + 1L;
                            ((ReplyItem) mItemList.get(i)).getmComments().setLikeCurrent(true);
                            new SetIcons().setAlike(holder.post_likes,
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                    ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());
                        }

                        // Sets the icon that stays, after the flip.
                        new SetIcons().setAlike(holder.post_likes,
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(),
                                ((ReplyItem) mItemList.get(i)).getmComments().getLikexCurrent());

                        holder.imgLike.setText("");
                        if (likes == 1L) {
                            holder.imgLike.setText(likes + mContext.getString(R.string.like));
                        } else if (likes > 1L) {
                            holder.imgLike.setText(likes + mContext.getString(R.string.likes));
                        }

                        ((ReplyItem) mItemList.get(i)).getmComments().setLikes(likes);

                        // The first argument is the like state before the press; the item title's
                        // user is both target and last argument.
                        firebaseMethods.batchedComLike(!((ReplyItem) mItemList.get(i)).getmComments().getLikeCurrent(), likeRef,
                                ((ReplyItem) mItemList.get(i)).getmComments().getPost_key(),
                                mItemList.get(i).getItemTitle(),
                                "comment_like_notifications",
                                mContext.getString(R.string.likes),
                                ((ReplyItem) mItemList.get(i)).getmComments().getComment_key(),
                                mItemList.get(i).getItemTitle());
                    }
                } catch (NullPointerException e) {
                }
            }
        });


        // Restores the highlight using the height kept in reports.
        if (!replyItem.getmComments().getHighlightCurrent()) {

            holder.frame.setVisibility(View.GONE);

        } else {
            holder.frame.setVisibility(View.VISIBLE);
            holder.frame.setHeight((int) replyItem.getmComments().getReports());
        }

    }


    // Shows the replied-to comment in the view: author name, a short preview of the text,
    // an attachment icon and the avatars of mentioned users.
    private void setReply(Comments mSeleComment, TextView name) {
        // The view is made visible first, so even the deleted text shows.
        name.setVisibility(View.VISIBLE);
        if (mSeleComment != null) {
            String comment = mSeleComment.getComment();
            try {comment = comment.substring(0, comment.indexOf(mContext.getString(R.string.separator)));} catch
            (StringIndexOutOfBoundsException e){/* no separator: keep the whole text */}
            // Previews longer than 30 characters keep their first 30 and add dot_three; a
            // 45-character text shows 30.
            if (comment.length() > 30) {comment = comment.substring(0, 30) + mContext.getString(R.string.dot_three);}

            // The matcher keeps the preview as it stands here. The media labels below replace
            // comment but not the text the matcher reads.
            Pattern pattern = Pattern.compile(":temp_(\\d\\d?):");
            Matcher matcher = pattern.matcher(comment);
            ArrayList<User> userMentioned = mSeleComment.getmData();
            List<String> men = mSeleComment.getMentioned();
            // Talkey and walkey replies show a label with their duration in brackets instead of
            // their text.
            if (mSeleComment.getImage_path().equals(mContext.getString(R.string.talkey))){
                comment = mContext.getString(R.string.talkey)+mContext.getString(R.string.open_blacket)+mSeleComment.getDuration()+mContext.getString(R.string.close_blanket);
            }else if (mSeleComment.getImage_path().equals(mContext.getString(R.string.walkey))){
                comment = mContext.getString(R.string.talkey_yoyo)+mContext.getString(R.string.open_blacket)+mSeleComment.getDuration()+mContext.getString(R.string.close_blanket);
            }
            // Ascent in pixels; icons and avatars in the label are twice this on each side.
            int textSize = (int) -name.getPaint().ascent();
            // The author must already be attached as user_data; verified authors get the ver
            // resource after a space.
            if (mSeleComment.getUser_data().getVerified()) {
                keyName = mSeleComment.getUser_data().getUsername() + " " + mContext.getString(R.string.ver);
            } else {
                keyName = mSeleComment.getUser_data().getUsername();
            }

            // An attachment icon is chosen only when no map_it is stored yet and the comment has
            // media: a talkey icon, a walkey icon, or a picture icon for any other path.
            if (mSeleComment.getMap_it() == null && !mSeleComment.getImage_path().equals("")) {
                Bitmap bitmap;
                switch (mSeleComment.getImage_path()) {
                    case "talkey":
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_talkey_talkey);
                        break;
                    case "walkey":
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.walkey_icon);
                        break;
                    default:
                        bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_pic);
                        break;
                }
                try {
                    mSeleComment.setMap_it(Bitmap.createScaledBitmap(bitmap, 2 * textSize, 2 * textSize, true));
                } catch (NullPointerException ignored) {
                }
            }
            // Mentions are resolved only when the preview has a marker and mData is still null;
            // otherwise the stored mData users, or none, are used.
            if (matcher.find() && userMentioned == null) {
                ArrayList<User> mentionUsers = new ArrayList<>();
                for (String ninki : men) {
                    boolean breake = false;
                    // Mentions of 3 characters or fewer are not resolved.
                    if (ninki.length() > 3) {
                        String qq = ninki.substring(0, ninki.indexOf(mContext.getString(R.string.separator)));
                        int end = Integer.parseInt(ninki.substring(ninki.indexOf(mContext.getString(R.string.separator)) + 1));
                        for (User ia : menItemList) {
                            if (ia.getUser_id().equals(qq)) {
                                try {
                                    // Scaled from the cached user's bitmap, which must already be
                                    // loaded.
                                    Bitmap bird = Bitmap.createScaledBitmap(ia.getBitmap(), 2 * textSize, 2 * textSize, true);
                                    ia.setBlocked(true);
                                    ia.setPosition(end);
                                    ia.setBitmap(bird);
                                    mentionUsers.add(ia);
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    continue;
                                }
                                try {
                                    // all mentioned users are known: order them by mention and show the text
                                    if (mentionUsers.size() == men.size()) {
                                        ArrayList<User> nano = new ArrayList<>();
                                        for (int io = 0; io < men.size(); io++) {
                                            String yoyo = (men.get(io)).substring(0, (men.get(io).indexOf("~")));
                                            int start = Integer.parseInt((men.get(io)).substring((men.get(io).indexOf("~") + 1)));
                                            for (int zz = 0; zz < mentionUsers.size(); zz++) {
                                                if (mentionUsers.get(zz).getUser_id().equals(yoyo)) {
                                                    mentionUsers.get(zz).setPosition(start);
                                                    nano.add(mentionUsers.get(zz));
                                                }
                                            }
                                            if (io == men.size() - 1) {
                                                Bitmap map_it = mSeleComment.getMap_it();
                                                String keySpace;
                                                if (map_it != null) {
                                                    keySpace = keyName + "\n" + mContext.getString(R.string.map_it) + " " + comment;
                                                } else {
                                                    keySpace = keyName + "\n" + comment;
                                                }
                                                // Renders the label with this adapter as both
                                                // listeners, and the author's username as the
                                                // profile key.
                                                new CustomSpannableString(name, keySpace, mContext.getString(R.string.put_null), mContext, map_it, null, 0, nano, mSeleComment.getUser_data().getUsername(), "", this, this, null, null);
                                            }
                                        }
                                    }
                                } catch (ArrayIndexOutOfBoundsException ignored) {
                                }
                                // Marks the mention as found in the cache, so no fetch starts for
                                // it.
                                breake = true;
                            }
                        }
                        // mentioned user not cached: load it and its avatar
                        if (!breake) {
                            // Copies for the callbacks. They share mentionUsers with the cached
                            // path, so both paths count toward the same total.
                            int finalEnd = end;
                            ArrayList<User> finalMenItemList1 = mentionUsers;
                            List<String> finalMen = men;
                            String finalSubString = comment;
                            TextView finalName = name;
                            myUserRef.document(qq).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                    if (documentSnapshot.exists()) {
                                        User myUser = documentSnapshot.toObject(User.class);
                                        myUser.setUser_id(documentSnapshot.getId());
                                        Glide.with(mContext)
                                                .asBitmap()
                                                .load(myUser.getWalkeys().get(0))
                                                .listener(MainThreadListener.of(new RequestListener<Bitmap>() {
                                                    @Override
                                                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                                        return false;
                                                    }

                                                    @Override
                                                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                                        // The label's ascent, read when the avatar arrives.
                                                        int theCutOff = (int) -finalName.getPaint().ascent();
                                                        Bitmap magick = Bitmap.createScaledBitmap(resource, 2 * theCutOff, 2 * theCutOff, true);
                                                        myUser.setPosition(finalEnd);
                                                        myUser.setBitmap(magick);
                                                        finalMenItemList1.add(myUser);
                                                        if (finalMenItemList1.size() == finalMen.size()) {
                                                            ArrayList<User> nano = new ArrayList<>();
                                                            for (int io = 0; io < finalMen.size(); io++) {
                                                                String yoyo = (finalMen.get(io)).substring(0, (finalMen.get(io).indexOf(mContext.getString(R.string.separator))));
                                                                int back = Integer.parseInt(finalMen.get(io).substring((finalMen.get(io).indexOf(mContext.getString(R.string.separator)) + 1)));
                                                                for (int zz = 0; zz < finalMenItemList1.size(); zz++) {
                                                                    if (finalMenItemList1.get(zz).getUser_id().equals(yoyo)) {
                                                                        finalMenItemList1.get(zz).setPosition(back);
                                                                        nano.add(finalMenItemList1.get(zz));
                                                                    }
                                                                }
                                                                if (io == finalMen.size() - 1) {
                                                                    Bitmap map_it = mSeleComment.getMap_it();
                                                                    String keySpace;
                                                                    if (map_it != null) {
                                                                        keySpace = keyName +
                                                                                "\n" +
                                                                                mContext.getString(R.string.map_it) +
                                                                                " " +
                                                                                finalSubString;
                                                                    } else {
                                                                        keySpace = keyName +
                                                                                "\n" +
                                                                                finalSubString;
                                                                    }
                                                                    // The same render as the cached path, done through
                                                                    // appex.
                                                                    appex(finalName, keySpace, mContext.getString(R.string.put_null), mContext, map_it, nano, mSeleComment);
                                                                }
                                                            }
                                                        }
                                                        return false;
                                                    }
                                                })).submit();
                                    }
                                }
                            });
                        }
                    }
                }
            } else {
                // Without new mentions, the stored mData users are reused and each is marked
                // blocked, as in the cached path; a null mData renders no avatars.
                Bitmap map_it = mSeleComment.getMap_it();
                ArrayList<User> blank = new ArrayList<>();
                if (userMentioned != null) {
                    for (int io = 0; io < userMentioned.size(); io++) {
                        userMentioned.get(io).setBlocked(true);
                        blank.add(userMentioned.get(io));
                    }
                } else {
                    blank = null;
                }

                // When an icon is stored, the map_it resource word goes before the preview.
                String keySpace;
                if (map_it != null) {
                    keySpace = keyName + "\n" + mContext.getString(R.string.map_it) + " " + comment;
                } else {
                    keySpace = keyName + "\n" + comment;
                }
                new CustomSpannableString(name, keySpace, mContext.getString(R.string.put_null), mContext, map_it, null, 0, blank, mSeleComment.getUser_data().getUsername(), "", this, this, null, null);
            }
        } else {
            // A null comment means the quoted comment was not found.
            name.setText(mContext.getString(R.string.comment_deleted));
        }
    }

    /**
     * Renders a reply label with this adapter as both listeners and the author's username as the
     * profile key. The mContext parameter is used in place of the field.
     */
    private void appex(TextView view, String subString, String string, Context mContext, Bitmap map_it, ArrayList<User> mentions, Comments me) {
        new CustomSpannableString(view, subString, mContext.getString(R.string.put_null), mContext, map_it, null, 0, mentions, me.getUser_data().getUsername(), "", this, this, null, null);
    }

    /**
     * scrollToPos passes the index of the matched row and that comment's post key.
     */
    public interface OnScrollListener {

        void onScrollTo(int pos, String commentKey);
    }



    /**
     * Renders the author of a header or reply row: avatar, name, gray text for blocked users, then
     * stores the user on the item. With reply true it tries ReplyItem first and falls back to
     * HeaderItem.
     */
    private void userPostInfo(User mUser, final int position, TextView mId,
                              CircleImageView post_image, boolean reply) {

        // Holds the profile photo link; an empty value selects a generated avatar.
        String username = mUser.getProfile_photo();

        float ascent = mId.getPaint().ascent();
        float descent = mId.getPaint().descent();
        float txtId = mId.getTextSize();
        int color = ContextCompat.getColor(mContext, R.color.transparent_black);
        float outMargin = mId.getPaint().getStrokeWidth();


        Bitmap imageBitmap = null;
        // Avatar size of 55dp, in pixels.
        int heightId = (int) mContext.getResources().getDimension(R.dimen.fifty_five_dp);




        // An empty link draws a round avatar with the username's first character, so the username
        // must be non-empty.
        if (username.equals("")){

            imageBitmap = BitmapUtils.setRoundedCroppedBitmap(heightId, txtId, mUser.getUsername().substring(0, 1),
                    outMargin, ascent, descent, false,
                    null, color);

            Glide.with(mContext)
                    .load(imageBitmap)
                    .into(post_image);
        } else {
            Glide.with(mContext)
                    .load(username)
                    .into(post_image);
        }



        keyName = mUser.getUsername();


        // Verified users get the ver resource after a space, rendered with null listeners.
        if (mUser.getVerified()){

            String verifiedName = keyName + " " + mContext.getString(R.string.ver);

            new CustomSpannableString(mId, verifiedName, mContext.getString(R.string.put_null),
                    mContext, null, null, 0, null, mContext.getString(R.string.put_null), "", null,
                    null, null, null);

        } else {

            // display the name
            mId.setText(keyName);

        }

        // Blocked authors are shown in gray.
        if (mUser.getBlocked()){
            mId.setTextColor(Color.GRAY);
        }

        // store the user data on the item
        try{
            // A ClassCastException on the reply cast falls back to HeaderItem, and an index error
            // is ignored.
            if (reply){
                // if it is a reply
                try{
                    ((ReplyItem)mItemList.get(position)).getmComments().setUser_data(mUser);
                }catch (ClassCastException e){
                    ((HeaderItem)mItemList.get(position)).getmComments().setUser_data(mUser);
                }

            } else {
                ((HeaderItem)mItemList.get(position)).getmComments().setUser_data(mUser);

            }
        } catch (IndexOutOfBoundsException e){

        }
    }

    /**
     * Opens a profile through the host's OnSelectedProListener, with reply true to tell it apart
     * from hashtag taps.
     */
    private void toProfile(String username){

        ((OnSelectedProListener) mContext).onSelectDialogClicks(username, true);

    }


    /**
     * Reads the signed-in user's like document, then sets the count text, flags and icon of the
     * item at position. The type is read when the lookup starts and the item again when it
     * completes, so the list must keep that item at that index in between.
     */
    private void SetLikeResource(final ImageView post_imgLike, final TextView imgLike, final int position,
                                 DocumentReference documentReference){

        final int type = getItemViewType(position);


        // Only success is handled; a failed read leaves the reset icon and the cleared text.
        documentReference.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // No like document means neither a like nor a double like.
                boolean like = false;
                boolean likex = false;

                if (documentSnapshot.exists()){
                    Like like1 = documentSnapshot.toObject(Like.class);
                    // type true is a double like and false a single like, so this lookup never
                    // sets both flags.
                    like = !like1.getType();
                    likex = like1.getType();
                }

                // A count of 1 takes the singular resource, more shows the number with the plural
                // one, and 0 shows the plural resource alone.
                if (type == 0){
                    if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((HeaderItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((HeaderItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);

                }else if (type == 5){
                    // A code 5 item that is not a ReplyItem is read as a HeaderItem instead.
                    try{
                        if (((ReplyItem)mItemList.get(position)).getmComments().getLikes() == 1){

                            imgLike.setText(((ReplyItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.like));

                        } else if (((ReplyItem)mItemList.get(position)).getmComments().getLikes() > 1){

                            imgLike.setText(((ReplyItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.likes));

                        } else {
                            // no likes
                            imgLike.setText(mContext.getString(R.string.likes));
                        }


                        ((ReplyItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                        ((ReplyItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                        SetIcons setIcons = new SetIcons();

                        setIcons.setAlike(post_imgLike, like, likex);

                    } catch (ClassCastException e){
                        // the item at this position is a header, not a reply
                        if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() == 1){

                            imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.like));

                        } else if (((HeaderItem)mItemList.get(position)).getmComments().getLikes() > 1){

                            imgLike.setText(((HeaderItem)mItemList.get(position)).getmComments().getLikes()
                                    + mContext.getString(R.string.likes));

                        } else {
                            // no likes
                            imgLike.setText(mContext.getString(R.string.likes));
                        }


                        ((HeaderItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                        ((HeaderItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                        SetIcons setIcons = new SetIcons();

                        setIcons.setAlike(post_imgLike, like, likex);
                    }


                } else if (type == 2){
                    // Greed rows use the same count and flag rules.
                    if (((GreedItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((GreedItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((GreedItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((GreedItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((GreedItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((GreedItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);
                } else {
                    // Any other code is read as a GridItem; code 1 rows are the only other
                    // callers.
                    if (((GridItem)mItemList.get(position)).getmComments().getLikes() == 1){

                        imgLike.setText(((GridItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.like));

                    } else if (((GridItem)mItemList.get(position)).getmComments().getLikes() > 1){

                        imgLike.setText(((GridItem)mItemList.get(position)).getmComments().getLikes()
                                + mContext.getString(R.string.likes));

                    } else {
                        // no likes
                        imgLike.setText(mContext.getString(R.string.likes));
                    }


                    ((GridItem)mItemList.get(position)).getmComments().setLikexCurrent(likex);
                    ((GridItem)mItemList.get(position)).getmComments().setLikeCurrent(like);


                    SetIcons setIcons = new SetIcons();

                    setIcons.setAlike(post_imgLike, like, likex);
                }

            }
        });


    }

    /**
     * Passes through codes 0, 6, 5, 2 and 8 and maps every other code to 1. An item reporting 3 is
     * therefore inflated and bound as a grid row and cast to GridItem.
     */
    @Override
    public int getItemViewType(int position) {

        if (mItemList.get(position).getItemType() == 0){
            return 0;
        } else if (mItemList.get(position).getItemType() == 6){
            return 6;
        } else if (mItemList.get(position).getItemType() == 5){
            return 5;
        }else if (mItemList.get(position).getItemType() == 2){
            return 2;
        }else if (mItemList.get(position).getItemType() == 8){
            return 8;
        }


        return 1;
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns the live list, so edits by callers change the adapter's data without any notify.
     */
    public List<Item> getItems() {
        return mItemList;
    }

    /**
     * Inserts at position, and notifyDataSetChanged rebinds every row, not just the new one.
     */
    public void addItem(final int position, final Item mItem){
        mItemList.add(position, mItem);
        notifyDataSetChanged();

    }



    /**
     * Finds rows whose comment key equals item_key and asks the host to scroll there. Codes 0, 5
     * and 2 use their own classes, and any other item is cast to GridItem; an item that fails its
     * cast is skipped. Every match calls the host, and a host without OnScrollListener is ignored.
     */
    private void scrollToPos(String item_key, String bad){

        boolean found = false;

        for (int i = 0; i < mItemList.size(); i++){

            Comments mComment;

            try{
                if (mItemList.get(i).getItemType() == 0){
                    mComment = ((HeaderItem) mItemList.get(i)).getmComments();
                } else if (mItemList.get(i).getItemType() == 5) {
                    mComment = ((ReplyItem) mItemList.get(i)).getmComments();
                } else if (mItemList.get(i).getItemType() == 2) {
                    mComment = ((GreedItem) mItemList.get(i)).getmComments();
                } else {
                    mComment = ((GridItem) mItemList.get(i)).getmComments();
                }

               if (mComment.getComment_key().equals(item_key)){
                   found = true;

                   try{
                       ((OnScrollListener) mContext).onScrollTo(i, mComment.getPost_key());

                   }catch (ClassCastException e){
                   }
               }


            }catch (ClassCastException e){
            }

        }

        // Not found: the toast says comment_up, unless the reply label already shows the deleted
        // text, in which case it says deleted.
        if (!found){

            if (!bad.equals(mContext.getString(R.string.comment_deleted))){

                Toast.makeText(mContext, mContext.getString(R.string.comment_up), Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(mContext, mContext.getString(R.string.comment_deleted), Toast.LENGTH_SHORT).show();
            }


        }



    }

    /**
     * Applies an edit from the host to the rows with the same comment key, but only while the row
     * is not highlighted. With delX it clears longClicker, copies the highlight, saved height,
     * text and mentions, and rebinds the row; without delX it removes the row.
     */
    public void changeItem(final Comments mComments, boolean delX) {

        // change each item
        try{

            for (int i = 0; i < mItemList.size(); i++){

                Comments mComment;
                try{
                    if (mItemList.get(i).getItemType() == 0){
                        mComment = ((HeaderItem) mItemList.get(i)).getmComments();
                    } else if (mItemList.get(i).getItemType() == 5) {
                        mComment = ((ReplyItem) mItemList.get(i)).getmComments();
                    } else if (mItemList.get(i).getItemType() == 2) {
                        mComment = ((GreedItem) mItemList.get(i)).getmComments();
                    } else {
                        mComment = ((GridItem) mItemList.get(i)).getmComments();
                    }

                    if (mComment.getComment_key().equals(mComments.getComment_key())){

                        if (!mComment.getHighlightCurrent()){

                            if (delX){
                                // This is the only place longClicker goes back to false, which
                                // re-enables span taps.
                                longClicker = false;


                                // The saved height goes into reports, which the bind methods read
                                // back as the frame height.
                                if (mItemList.get(i).getItemType() == 0){
                                    ((HeaderItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((HeaderItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else if (mItemList.get(i).getItemType() == 5) {
                                    ((ReplyItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((ReplyItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else if (mItemList.get(i).getItemType() == 2) {
                                    ((GreedItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((GreedItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((GreedItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((GreedItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                } else {
                                    ((GridItem) mItemList.get(i)).getmComments().setHighlightCurrent(mComments.getHighlightCurrent());
                                    ((GridItem) mItemList.get(i)).getmComments().setReports(mComments.getHeight());
                                    ((GridItem) mItemList.get(i)).getmComments().setComment(mComments.getComment());
                                    ((GridItem) mItemList.get(i)).getmComments().setMentioned(mComments.getMentioned());
                                }


                                // Rebinds only this row, so its frame and caption pick up the
                                // copied values.
                                notifyItemChanged(i, mItemList.get(i));

                            } else {

                                mItemList.remove(mItemList.get(i));
                                // notifyItemRemoved tells the RecyclerView which row left.
                                notifyItemRemoved(i);
                            }
                        }


                    }


                }catch (ClassCastException e){


                }



            }


        } catch (IndexOutOfBoundsException e){

        }

    }

    /**
     * Rebinds code 8, 2 and 1 rows with this comment key, so their thumbnails read the play
     * document again and redraw the played state.
     */
    public void changePlayer(String comment){
        for(int i = 0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 8) {
                    if(((FirstItem) mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 2) {
                    if(((GreedItem)mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 1) {
                    if(((GridItem)mItemList.get(i)).getmComments().getComment_key().equals(comment)) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }
            }catch(ClassCastException e){

            }
        }
    }

    /**
     * Expands every code 0, 5, 2 and 1 row with this key by clearing moreCurrent and rebinding,
     * which skips the 300-character cut.
     */
    public void changeItem(String key) throws IndexOutOfBoundsException {

        // false is unboxed into setMoreCurrent for each match.
        Boolean boo = false;

        for(int i = 0; i < mItemList.size(); i++) {
            if (mItemList.get(i).getItemType() == 0) {
                if(((HeaderItem) mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((HeaderItem) mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 5) {
                if(((ReplyItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((ReplyItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 2) {
                if(((GreedItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((GreedItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }else if (mItemList.get(i).getItemType() == 1) {
                if(((GridItem)mItemList.get(i)).getmComments().getComment_key().equals(key)) {
                    ((GridItem)mItemList.get(i)).getmComments().setMoreCurrent(boo);
                    notifyItemChanged(i, mItemList.get(i));
                }
            }
        }
    }

    /**
     * Copies the likes, caption and mentions saved in the recycle_comment preferences onto the
     * greed or grid comment whose key equals the stored comment_id. When the changed flag is
     * false, that comment's row is removed instead.
     */
    public void changeItem() throws IndexOutOfBoundsException {
        // Local copy of the field for the preference lookups; the other lookups use this.mContext,
        // which is the same object.
        Context mContext = this.mContext;
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getString(R.string.recycle_comment), Context.MODE_PRIVATE);

        // changed defaults to false, so a missing preference takes the removal path.
        boolean change = sharedPreferences.getBoolean(this.mContext.getString(R.string.changed), false);
        String mentioned = sharedPreferences.getString(this.mContext.getString(R.string.mentioned_you), "");
        // The stored mentions are one comma-separated string. Arrays.asList returns a fixed-size
        // list.
        List<String> mention = Arrays.asList(mentioned.split("\\s*,\\s*"));

        for(int i = 0; i < mItemList.size(); i++) {
            try {
                // When the changed flag is false, the comment stored under comment_id was deleted,
                // and its row is removed.
                if (change) {
                    // Only greed (2) and grid (1) rows are matched, and every matching row is
                    // updated.
                    if (mItemList.get(i).getItemType() == 2) {
                        String comment_key = ((GreedItem) mItemList.get(i)).getmComments().getComment_key();
                        if(comment_key.equals(sharedPreferences.getString(this.mContext.getString(R.string.comment_id), "")) ) {
                            ((GreedItem) mItemList.get(i)).getmComments().setLikeCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.like_current), false));
                            ((GreedItem) mItemList.get(i)).getmComments().setLikexCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.likex_current), false));
                            ((GreedItem) mItemList.get(i)).getmComments().setLikes(sharedPreferences.getLong(this.mContext.getString(R.string.likes), 0));
                            ((GreedItem) mItemList.get(i)).getmComments().setComment(sharedPreferences.getString(this.mContext.getString(R.string.caption), ""));
                            ((GreedItem) mItemList.get(i)).getmComments().setMentioned(mention);
                            notifyItemChanged(i, mItemList.get(i));
                        }
                    } else if (mItemList.get(i).getItemType() == 1) {
                        String comment_key = ((GridItem) mItemList.get(i)).getmComments().getComment_key();
                        if(comment_key.equals(sharedPreferences.getString(this.mContext.getString(R.string.comment_id), ""))) {
                            ((GridItem) mItemList.get(i)).getmComments().setLikeCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.like_current), false));
                            ((GridItem) mItemList.get(i)).getmComments().setLikexCurrent(sharedPreferences.getBoolean(this.mContext.getString(R.string.likex_current), false));
                            ((GridItem) mItemList.get(i)).getmComments().setLikes(sharedPreferences.getLong(mContext.getString(R.string.likes), 0));
                            ((GridItem) mItemList.get(i)).getmComments().setComment(sharedPreferences.getString(this.mContext.getString(R.string.caption), ""));
                            ((GridItem) mItemList.get(i)).getmComments().setMentioned(mention);
                            notifyItemChanged(i, mItemList.get(i));
                        }
                    }
                } else {
                    Comments removed = null;
                    if (mItemList.get(i).getItemType() == 2) {
                        removed = ((GreedItem) mItemList.get(i)).getmComments();
                    } else if (mItemList.get(i).getItemType() == 1) {
                        removed = ((GridItem) mItemList.get(i)).getmComments();
                    }
                    // Only the first matching row is removed; the break ends the scan.
                    if (removed != null && removed.getComment_key().equals(sharedPreferences.getString(this.mContext.getString(R.string.comment_id), ""))) {
                        mItemList.remove(mItemList.get(i));
                        notifyItemRemoved(i);
                        break;
                    }
                }
            }catch(ClassCastException e){
                continue;
            }
        }
        // leave editing mode
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes the not_editor value under the mode key; apply updates memory at once and commit
        // also writes to disk.
        editor.putString(this.mContext.getString(R.string.mode), this.mContext.getString(R.string.not_editor));
        editor.apply();
        editor.commit();
    }

    /**
     * Sets the tip on the last item, which must be a TipItem; any other last item is left
     * unchanged. An empty list makes last equal -1.
     */
    public void changeTip(String tip){
        try {
            int last = mItemList.size() - 1;
            ((TipItem) mItemList.get(last)).setTip(tip);
            notifyItemChanged(last, mItemList.get(last));
        }catch (ClassCastException e){

        }
    }

    /**
     * Rebinds rows written by the signed-in user, so the bind methods render the current name and
     * avatar again; only codes 0 and 1 are checked.
     */
    public void changeUsername(){
        for(int i = 0; i < mItemList.size(); i++) {
            try {
                if (mItemList.get(i).getItemType() == 0) {
                    String user_id = ((HeaderItem) mItemList.get(i)).getmComments().getUser_id();
                    if(user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }else if (mItemList.get(i).getItemType() == 1) {
                    String user_id = ((GridItem)mItemList.get(i)).getmComments().getUser_id();
                    if(user_id.equals(FirebaseAuth.getInstance().getCurrentUser().getUid())) {
                        notifyItemChanged(i, mItemList.get(i));
                    }
                }
            }catch(ClassCastException e){

            }
        }
    }

    /**
     * Views of a code 5 row; reply is the label that shows the quoted comment.
     */
    public class ReplyViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;
        TextView reply;

        ReplyViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
            reply = itemView.findViewById(R.id.comment_reply);
        }
    }

    /**
     * Views of a code 2 row: a thumbnail, like views and a reply label.
     */
    public class GreedViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        SquareImageView img;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;
        TextView reply;

        GreedViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            img = itemView.findViewById(R.id.image);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
            reply = itemView.findViewById(R.id.comment_reply);
        }
    }

    /**
     * Views of a code 1 row: a thumbnail and like views, with no reply label.
     */
    public class GridViewHolder extends RecyclerView.ViewHolder {

        TextView caption;
        ImageView post_likes;
        SquareImageView img;
        TextView imgLike;
        CircleImageView imgPic;
        TextView title;
        TextView frame;

        GridViewHolder(View itemView){
            super(itemView);

            caption = itemView.findViewById(R.id.comment);
            post_likes = itemView.findViewById(R.id.likes);
            img = itemView.findViewById(R.id.image);
            imgLike = itemView.findViewById(R.id.image_comment_likes);
            imgPic = itemView.findViewById(R.id.image_profile_comments);
            title = itemView.findViewById(R.id.comment_username);
            frame = itemView.findViewById(R.id.framed);
        }
    }
}
