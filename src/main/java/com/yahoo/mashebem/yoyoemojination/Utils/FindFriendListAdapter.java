/*
 * Binds a list of User models to RecyclerView rows that show an avatar, a name and a follow
 * button. The boolean type flag given at construction picks both the row layout in
 * onCreateViewHolder and the bind path in onBindViewHolder. True pairs layout_friends_item with
 * bindHeaderItem; false pairs challenge_layout with bindFindItem. When the extra flag is set, each
 * row opens a Firestore snapshot listener on the signed-in user's following document for that
 * row's user; the listener sets the button label and the model's exits and state flags. A click
 * sends batchedFollow and flips the label at once, and taps on the name or avatar go to the
 * hosting Context as an OnListProListener.
 */
package com.yahoo.mashebem.yoyoemojination.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.yahoo.mashebem.yoyoemojination.Models.Follow;
import com.yahoo.mashebem.yoyoemojination.Models.User;
import com.yahoo.mashebem.yoyoemojination.R;
import com.yahoo.mashebem.yoyoemojination.Utils.toons.RoundedImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import javax.annotation.Nullable;

public class FindFriendListAdapter extends RecyclerView.Adapter<Holder> {

    /**
     * Used for string resources, drawables and Glide. It is also cast to OnListProListener on
     * every name or avatar tap, so it must implement that interface.
     */
    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy, so additions and removals made by
     * either side are seen by both. The bind methods also write position, action_req, exits and
     * state back into its User models.
     */
    private ArrayList<User> mItemList;
    /**
     * Chooses the layout and the bind path for every row. It is never changed after construction,
     * so all rows of one adapter share one layout.
     */
    private Boolean mType;
    /**
     * When false, the follow button is set INVISIBLE and no snapshot listener is registered, so
     * the button stays hidden for that row.
     */
    private Boolean mExtra;
    /**
     * Users collection named by the database_user resource. Each row's following document is built
     * under the signed-in user's document in this collection.
     */
    private CollectionReference myUserRef;
    /**
     * Reassigned from mContext on each tap rather than once at construction.
     */
    private OnListProListener mProListener;


    /**
     * Reads the collection name from the context right away, so context must be non-null here.
     */
    public FindFriendListAdapter(Context context, ArrayList<User> itemList, boolean extra, boolean type) {
        this.mItemList = itemList;
        this.mContext = context;
        this.mExtra  = extra;
        this.myUserRef = FirebaseFirestore.getInstance().collection(mContext.getString(R.string.database_user));
        this.mType = type;
    }

    @Override
    public Holder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        // The view type argument is ignored. Only mType decides the layout, which matches the
        // check in onBindViewHolder.
        if (mType){
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_friends_item, parent, false);
        }else{
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.challenge_layout, parent, false);
        }
        return new Holder(view);
    }

    /** onBindViewHolder sets the data */


    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        if (mType){
            bindHeaderItem(holder, position);
        }else{
            bindFindItem(holder,position);
        }
    }

    /**
     * Binds a row of the challenge_layout type: a username cut to seven characters, a rounded
     * avatar and an optional follow button.
     */
    private void bindFindItem(Holder holder, final int position) {
        final View view = holder.itemView;
        final TextView imageButtonAdd = view.findViewById(R.id.edit_follow);
        RoundedImageView imageViewRound = view.findViewById(R.id.imageView_round);
        TextView textViewUsername = view.findViewById(R.id.comment_username);

        // Stores the row's adapter position on the model. The click handlers below capture the
        // position as bound, not a live adapter position.
        mItemList.get(position).setPosition(position);

        // Hidden until the snapshot listener in SetMessageResource first fires, so the user never
        // sees a stale label from a recycled view.
        imageButtonAdd.setVisibility(View.INVISIBLE);
        imageButtonAdd.setText(mContext.getString(R.string.follow));

        // Points at the signed-in user's following entry for this row's user id. getCurrentUser()
        // must be non-null when rows are bound.
        final DocumentReference likeFollowing = myUserRef.document(FirebaseAuth.getInstance()
                .getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following)).document(mItemList.get(position).getUser_id());

        if (mExtra){
            imageButtonAdd.setTextColor(Color.WHITE);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            SetMessageResource(imageButtonAdd, likeFollowing, position);
        }

        mItemList.get(position).setAction_req(false);
        String mUserName;
        // Names over seven characters keep their first seven plus the dot_three string. For
        // example, "alexander" (9 characters) becomes "alexand" followed by dot_three, while "bob"
        // is shown as is.
        if (mItemList.get(position).getUsername().length() > 7){
            mUserName = mItemList.get(position).getUsername().substring(0, 7) +  mContext.getString(R.string.dot_three);
        }else{
            mUserName = mItemList.get(position).getUsername();
        }
        textViewUsername.setText(mUserName);

        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 2 and the nulls are passed as they stand to the FirebaseMethods constructor.
                FirebaseMethods firebaseMethods = new FirebaseMethods(mContext,2, null, null, null);

                int add_chat = 0;
                // add_chat is 33 only when the phone number field holds the your_contact marker
                // string; otherwise it is 0.
                if (mItemList.get(position).getPhone_number() != null){
                    if (mItemList.get(position).getPhone_number().contains(mContext.getString(R.string.your_contact))){
                        add_chat = 33;
                }    }

                // The model's current exits flag is sent before it is flipped below, so
                // batchedFollow gets the pre-click follow state.
                firebaseMethods.batchedFollow(mItemList.get(position).getExits(), likeFollowing,
                            mItemList.get(position).getUser_id(), mItemList.get(position).getVerify_req(),
                            null, add_chat);

                // Updates the label before Firestore answers. If mExtra is set, the snapshot
                // listener later overwrites it with the stored state; for example, it may change
                // following to blocked.
                if (mItemList.get(position).getExits()){
                    imageButtonAdd.setText(mContext.getString(R.string.follow));
                    mItemList.get(position).setExits(false);
                    imageButtonAdd.setTextColor(Color.WHITE);
                    imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }else{
                    mItemList.get(position).setExits(true);
                    // When verify_req is true, the label becomes following at once; otherwise it
                    // becomes requested.
                    if (mItemList.get(position).getVerify_req()){
                        imageButtonAdd.setText(mContext.getString(R.string.database_following));
                        imageButtonAdd.setTextColor(Color.BLACK);
                        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                    }else{
                        imageButtonAdd.setText(mContext.getString(R.string.requested));
                        imageButtonAdd.setTextColor(Color.BLACK);
                        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                        }
                    }
            }
        });

        textViewUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ClassCastException is thrown here if the context does not implement
                // OnListProListener.
                mProListener = (OnListProListener) mContext;
                mProListener.onListProInteraction(mItemList.get(position).getUser_id(), null);
            }
        });

        String profile_photo = mItemList.get(position).getProfile_photo();
        // An empty photo string gives a generated round bitmap that shows the first letter of the
        // shown name, drawn with the username TextView's paint metrics so it matches the text.
        if (profile_photo.equals("")){
            float ascent =  textViewUsername.getPaint().ascent();
            float descent = textViewUsername.getPaint().descent();
            float textSize = textViewUsername.getTextSize();
            float strokeWidth = textViewUsername.getPaint().getStrokeWidth();
            int imageSize = (int)mContext.getResources().getDimension(R.dimen.fifty_five_dp);
            String firstletter = mUserName.substring(0,1);
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(imageSize,textSize, firstletter, strokeWidth,ascent,descent, false, null,  ContextCompat.getColor(mContext, R.color.transparent_black));

            // Glide loads either the generated bitmap or the URL into the same view, so a recycled
            // row's old image is replaced in both cases.
            Glide.with(mContext)
                    .load(bitmap)
                    .into(imageViewRound);
        }else{
            Glide.with(mContext)
                    .load(profile_photo)
                    .into(imageViewRound);
        }

        imageViewRound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProListener = (OnListProListener) mContext;
                mProListener.onListProInteraction(mItemList.get(position).getUser_id(), null);
            }
        });

    }

    /**
     * Binds a row of the layout_friends_item type. It shows the name, with an added ver suffix for
     * verified users, above a status line, and an optional follow button.
     */
    private void bindHeaderItem(Holder holder, final int position) {
        final View view = holder.itemView;
        final TextView imageButtonAdd = view.findViewById(R.id.edit_follow);
        CircleImageView image_profile = view.findViewById(R.id.image_profile_comments);
        TextView textViewUsername = view.findViewById(R.id.comment_username);

        // Same bookkeeping as in bindFindItem: position is saved on the model, and the button is
        // hidden until the listener reports.
        mItemList.get(position).setPosition(position);

        imageButtonAdd.setVisibility(View.INVISIBLE);
        final DocumentReference likeFollowing = myUserRef.document(FirebaseAuth.getInstance()
                .getCurrentUser().getUid()).collection(mContext.getString(R.string.database_following)).document(mItemList.get(position).getUser_id());

        if (mExtra){
            imageButtonAdd.setTextColor(Color.WHITE);
            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
            SetMessageResource(imageButtonAdd, likeFollowing, position);
        }

        mItemList.get(position).setAction_req(false);

        String mUserName;
        // Verified users get a space and the ver string after the name, with no length cap, unlike
        // bindFindItem's seven-character cut.
        if (mItemList.get(position).getVerified()){
            mUserName = mItemList.get(position).getUsername() + " " + mContext.getString(R.string.ver);
        }else{
            mUserName = mItemList.get(position).getUsername();
        }

        // status
        String status = mItemList.get(position).getStatus();
        // Defaults to an empty string so a null status leaves mStatus empty when status.length()
        // throws below.
        String mStatus = status != null ? status : "";
        try{
            // Statuses longer than 93 characters keep their first 93 characters plus the dot_three
            // string. A null status is caught and left empty.
            if (status.length() > 93){
                mStatus = status.substring(0, 93) + mContext.getString(R.string.dot_three);
            }else{
                mStatus = status;
            }
        }catch(NullPointerException ignored){

        }

        // if user is in contact
        if(mItemList.get(position).getPhone_number() != null){
            // A phone number holding the your_contact marker replaces the status line entirely, so
            // contacts show that text instead of their status.
            if (mItemList.get(position).getPhone_number().contains(mContext.getString(R.string.your_contact))){
                mStatus = mItemList.get(position).getPhone_number();
            }
        }

        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseMethods firebaseMethods = new FirebaseMethods(mContext,2, null, null, null);
                int add_chat = 0;
                if (mItemList.get(position).getPhone_number() != null){
                    if (mItemList.get(position).getPhone_number().contains(mContext.getString(R.string.your_contact))){
                        add_chat = 33;
                    }   }

                // Identical flow to bindFindItem's handler: send the pre-click exits value, then
                // flip the model and the label without waiting for Firestore.
                firebaseMethods.batchedFollow(mItemList.get(position).getExits(), likeFollowing,
                        mItemList.get(position).getUser_id(), mItemList.get(position).getVerify_req(), null, add_chat);


                if (mItemList.get(position).getExits()){
                    mItemList.get(position).setExits(false);
                    imageButtonAdd.setText(mContext.getString(R.string.follow));
                    mItemList.get(position).setExits(false);
                    imageButtonAdd.setTextColor(Color.WHITE);
                    imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                }else{
                    mItemList.get(position).setExits(true);
                    if (mItemList.get(position).getVerify_req()) {
                        imageButtonAdd.setText(mContext.getString(R.string.database_following));
                        imageButtonAdd.setTextColor(Color.BLACK);
                        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                    } else {
                        imageButtonAdd.setText(mContext.getString(R.string.requested));
                        imageButtonAdd.setTextColor(Color.BLACK);
                        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                    }
                }
            }
        });

        textViewUsername.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProListener = (OnListProListener) mContext;
                mProListener.onListProInteraction(mItemList.get(position).getUser_id(),null);
            }
        });

        // The name and status are joined with a newline so both appear in the single username
        // TextView.
        String fullText = mUserName + "\n" + mStatus;

        // The instance is not stored. It is handed the TextView, the combined text, the status
        // part and the raw username.
        new CustomSpannableString
                (textViewUsername, fullText, mStatus, mContext, null, null, 0, null, mItemList.get(position).getUsername(),  "", null,null,null, null);

        String profile_photo = mItemList.get(position).getProfile_photo();
        if (profile_photo.equals("")){
            float ascent =  textViewUsername.getPaint().ascent();
            float descent = textViewUsername.getPaint().descent();
            float textSize = textViewUsername.getTextSize();
            float strokeWidth = textViewUsername.getPaint().getStrokeWidth();
            int imageSize = (int)mContext.getResources().getDimension(R.dimen.fifty_five_dp);
            // The first letter is taken from the shown name, so it is the username's first
            // character even when the ver suffix is appended.
            String firstletter = mUserName.substring(0,1);
            Bitmap bitmap = BitmapUtils.setRoundedCroppedBitmap(imageSize,textSize, firstletter, strokeWidth,ascent,descent, false,null,  ContextCompat.getColor(mContext, R.color.transparent_black));

            Glide.with(mContext)
                    .load(bitmap)
                    .into(image_profile);
        }else{
            Glide.with(mContext)
                    .load(profile_photo)
                    .into(image_profile);
        }

        image_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mProListener = (OnListProListener) mContext;
                mProListener.onListProInteraction(mItemList.get(position).getUser_id(), null);
            }
        });
    }

    /**
     * Resets the model's state and exits flags, then attaches a Firestore listener whose events
     * drive the button. Previous listeners are detached so a recycled view follows only its
     * current row.
     */
    private void SetMessageResource(final TextView imageButtonAdd,DocumentReference likeFollowing, final int position) {
        imageButtonAdd.setVisibility(View.INVISIBLE);
        mItemList.get(position).setState(false);
        mItemList.get(position).setExits(false);
        // The registration is kept as a tag on the button under the edit_follow id. Removing it
        // here stops a listener from an earlier bind from writing into a view now showing another
        // user.
        Object previous = imageButtonAdd.getTag(R.id.edit_follow);
        if (previous instanceof ListenerRegistration){
            ((ListenerRegistration) previous).remove();
        }
        // Fires with the current document and then again on each change, until removed by the next
        // bind of this view.
        imageButtonAdd.setTag(R.id.edit_follow, likeFollowing.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // The button becomes visible on the first event, whether or not the document
                // exists.
                imageButtonAdd.setVisibility(View.VISIBLE);
                try{
                    // A missing document means the user is not followed, so the label offers
                    // follow and exits is false.
                    if (!documentSnapshot.exists()){
                        mItemList.get(position).setExits(false);
                        imageButtonAdd.setText(mContext.getString(R.string.follow));
                        mItemList.get(position).setExits(false);
                        imageButtonAdd.setTextColor(Color.WHITE);
                        imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.orange_btn));
                    }
                    else {
                        mItemList.get(position).setExits(true);
                        Follow follow = documentSnapshot.toObject(Follow.class);
                        // Blocked is checked before status, so a blocked entry shows blocked even
                        // if its status is true. Only an unblocked entry with status true sets
                        // state to true and shows following; otherwise it shows requested.
                        if (follow.getBlocked()){
                            mItemList.get(position).setState(false);
                            imageButtonAdd.setText(mContext.getString(R.string.blocked));
                            imageButtonAdd.setTextColor(Color.BLACK);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                        }
                        else if (follow.getStatus()){
                            mItemList.get(position).setState(true);
                            imageButtonAdd.setText(mContext.getString(R.string.database_following));
                            imageButtonAdd.setTextColor(Color.BLACK);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                        }else {
                            imageButtonAdd.setText(mContext.getString(R.string.requested));
                            imageButtonAdd.setTextColor(Color.BLACK);
                            imageButtonAdd.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_balck_border));
                            mItemList.get(position).setState(false);
                        }
                    }
                }catch (NullPointerException | IndexOutOfBoundsException ignored){
                }
            }
        }));
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Models with a null online field are dropped without notice. Otherwise the model is inserted
     * at position, which must be between zero and the list size, and every row is rebound.
     */
    public void addItem(int position, User mModel) {
        if (mModel.getOnline() != null){
            mItemList.add(position , mModel);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the first equal element, if any, and rebinds every row even when nothing was
     * removed.
     */
    public void removeItem(User mModel) {
        mItemList.remove(mModel);
        notifyDataSetChanged();
    }


    /**
     * Must be implemented by the Context passed to the constructor. The adapter always passes null
     * as user_name.
     */
    public interface OnListProListener {
        void onListProInteraction(String user_id, String user_name);
    }
}
