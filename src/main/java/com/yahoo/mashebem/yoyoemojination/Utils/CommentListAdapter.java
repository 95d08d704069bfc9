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

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        CustomSpannableString.OnMoreListener,
        CustomSpannableString.OnProfileListener {

    private String keyName;
    private List<Item> mItemList;
    private List<User> menItemList;
    private Context mContext;
    private Boolean longClicker = false;
    private SharedPreferences preferences;
    private OnSelectedListener mSelectedListener;
    private OnSelectedPostListener mSelectedPostListener;
    private OnAnimateListener mAnimateListener;
    private CollectionReference myUserRef;
    private FirebaseMethods firebaseMethods;
    private Integer[] mImageIds = {R.drawable.talkey1,
            R.drawable.talkey3,
            R.drawable.talkey5,
            R.drawable.talkey7,
            R.drawable.talkey9};

    @Override
    public void handleListClicks(String key, boolean longClick) {
        // Empty keys are ignored, and while longClicker is true every tap is ignored as well.
        if (!key.equals("") && !longClicker) {
            // A long press goes to changeItem whether the key is a hashtag, a link or a comment
            // key.
            if (longClick) {
                changeItem(key);
            } else {
                // Hashtags go to the dialog, links to MainActivity, anything else is a comment key
                if (key.contains(mContext.getString(R.string.hasttag_sign))) {
                    ((OnSelectedProListener) mContext).onSelectDialogClicks(key, false);
                } else if (key.contains("http://") || key.contains("https://")) {
                    // toggleEditOnline is reached only when the context is a MainActivity. In any
                    // other activity the link tap does nothing.
                    Activity activity = (Activity) mContext;
                    if(activity!=null&&activity instanceof MainActivity) {

                        ((MainActivity)mContext).toggleEditOnline(key, false);
                    }
                } else {
                    // Scans every item instead of stopping at the first match, so each item whose
                    // comment key equals key opens the user list. Items of type 0, 5 or any other
                    // type are skipped.
                    for(int num = 0 ;  num< mItemList.size() ; num++) {
                        // If an item's type code doesn't match its class, the cast throws
                        // ClassCastException. It is swallowed, so the scan moves on to the next
                        // item.
                        try {
                            if (
                                      mItemList.get(num).getItemType() == 8) {
                                if (((FirstItem) mItemList.get(num)).getmComments().getComment_key().equals(key)) {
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

    @Override
    public void handleProClicks(String key) {
        // Uses the same guard as handleListClicks: an empty key, or longClicker set, means no
        // profile opens.
        if (!key.equals("") && !longClicker) {
            toProfile(key);
        }
    }

    /**
     * Both lists are held by reference, so later edits by the caller show up here and need a
     * notify call on the adapter. The context must also implement OnSelectedProListener and
     * OnAnimateListener, because the click handlers cast it to them.
     */
    public CommentListAdapter(Context contextlike, List<Item> mItemList, List<User> menItemList) {
        this.mItemList = mItemList;
        this.menItemList = menItemList;
        this.mContext = contextlike;
       firebaseMethods=new FirebaseMethods(mContext,1, null,null, null);

       // The preferences file and the key read from it in bindTipItem are both named by the walkey
       // string.
       preferences=mContext.getSharedPreferences(mContext.getString(R.string.walkey), Context.MODE_PRIVATE);

       myUserRef = FirebaseFirestore.getInstance()
                .collection(mContext.getString(R.string.database_user));
    }

    /**
     * View type codes are 0 header, 1 grid, 5 reply, 2 greed and 8 first grid. Every other code
     * gets the tip layout. Keep this mapping in step with onBindViewHolder, or the holder casts
     * there fail.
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

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            bindHeaderItem((HeaderViewHolder) holder, position);
        } else if (getItemViewType(position) == 1) {
            bindGridItem((GridViewHolder) holder, position);
        } else if (getItemViewType(position) == 8) {
            // Type 8 goes to the bindGridItem overload that takes a GridFirstViewHolder, not the
            // GridViewHolder one.
            bindGridItem((GridFirstViewHolder) holder, position);
        } else if (getItemViewType(position) == 5) {
            bindReplyItem((ReplyViewHolder) holder, position);
        } else if (getItemViewType(position) == 2) {
            bindGreedItem((GreedViewHolder) holder, position);
        } else {
            bindTipItem((TipViewHolder) holder, position);
        }
    }

    private void bindTipItem(TipViewHolder holder, int position){
        // The tip label and the tip text are joined by a newline, so they show as two lines of one
        // span string.
        String s = mContext.getString(R.string.tip) + "\n" + ((TipItem)mItemList.get(position)).getTip();
        new CustomSpannableString(holder.title, s, mContext.getString(R.string.put_null), mContext, null, null, 0, null, mContext.getString(R.string.tip), "", null, null, null, null);

        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The context is cast on each click, so a context that isn't an OnAnimateListener
                // fails only when the row is tapped.
                mAnimateListener = (OnAnimateListener) mContext;
                mAnimateListener.onAnimationClicks(((Item)mItemList.get(position)).getItemTitle());
            }
        });

        // The title gets the same handler as the row, so a tap on the text also reports the item
        // title.
        holder.title.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mAnimateListener = (OnAnimateListener) mContext;
                mAnimateListener.onAnimationClicks(((Item)mItemList.get(position)).getItemTitle());
            }
        });

        // The first comma-separated value stored under walkey is the avatar link
        String[] myLink = preferences.getString(mContext.getString(R.string.walkey), "").split(mContext.getString(R.string.coma));
        // split always returns at least one element, so index 0 exists even when nothing is
        // stored.
        Glide.with(mContext).
                load(myLink[0]).
                into(holder.imgPic);
    }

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

    public interface OnSelectedPostListener {
        void onSelectPostClicks(Poster poster);
    }

    public interface OnSelectedListener {
        void onSelectDialogClicks(Comments comment);
    }

    public interface OnSelectedProListener {
        void onSelectDialogClicks(String person, boolean reply);
    }

    public interface OnAnimateListener {
        void onAnimationClicks(String post_key);
    }


}
