/*
 * Holds one comment record that is stored in Firestore and passed between Android components as a
 * Parcelable. Firestore maps the record through its getters and setters. Members marked @Exclude,
 * such as the like, highlight and play flags, the nested user data and the bitmap, stay on the
 * device only. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and CREATOR rebuilds instances through that constructor. Nullable Boolean flags travel as
 * one byte each with three states, and date_created is not parceled, so it comes back null after a
 * round trip.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Comments implements Parcelable {
    private String comment;
    private String user_id;
    private String post_key;
    private String image_path;
    private String other_path;
    private String talkey_path;
    private String comment_key;
    private String talkey_created;
    private String duration;
    private String long_time;
    private String replied;
    private long plays;
    private long reports;
    /**
     * When this is null at write time, Firestore fills in the server's time; it is not part of the
     * parcel.
     */
    @ServerTimestamp
    private Date date_created;
    private int height;
    //bitmap
    private Bitmap map_it;
    /**
     * These defaults apply only through the no-argument constructor; the Parcel constructor
     * replaces all six with values that may be null.
     */
    private Boolean played=false;
    private Boolean replies=false;
    private Boolean likeCurrent=false;
    private Boolean likexCurrent=false;
    private Boolean moreCurrent=true;
    private Boolean highlightCurrent=false;
    private List<String> mentioned;
    private List<String> tags;
    private long likes;
    private ArrayList<User> mData;
    private User user_data;

    /**
     * Android calls this to rebuild instances and arrays of Comments from a Parcel.
     */
    public static final Creator<Comments> CREATOR = new Creator<Comments>() {
        @Override
        public Comments createFromParcel(Parcel in) {
            return new Comments(in);
        }

        @Override
        public Comments[] newArray(int size) {
            return new Comments[size];
        }
    };

    /**
     * The read sequence must stay identical to writeToParcel; reading one field early or late
     * shifts every later read onto the wrong bytes.
     */
    protected Comments(Parcel in) {
        comment = in.readString();
        comment_key = in.readString();
        post_key = in.readString();
        user_id = in.readString();
        likes = in.readLong();
        reports = in.readLong();
        // Rebuilds the list with User.CREATOR, matching writeTypedList on the write side.
        mData = in.createTypedArrayList(User.CREATOR);
        image_path = in.readString();
        other_path = in.readString();
        talkey_path = in.readString();
        talkey_created = in.readString();
        duration = in.readString();
        height = in.readInt();
        mentioned = in.createStringArrayList();
        long_time = in.readString();
        tags = in.createStringArrayList();
        user_data = in.readParcelable(User.class.getClassLoader());
        byte tmpLikeCurrent = in.readByte();
        // Byte 0 decodes to null, 1 to true and any other value to false; for example, a false
        // flag written as 2 gives 2 == 1, which is false.
        likeCurrent = tmpLikeCurrent == 0 ? null : tmpLikeCurrent == 1;
        byte tmpLikexCurrent = in.readByte();
        likexCurrent = tmpLikexCurrent == 0 ? null : tmpLikexCurrent == 1;
        byte tmpMoreCurrent = in.readByte();
        moreCurrent = tmpMoreCurrent == 0 ? null : tmpMoreCurrent == 1;
        byte tmpHighlightCurrent = in.readByte();
        highlightCurrent = tmpHighlightCurrent == 0 ? null : tmpHighlightCurrent == 1;
        byte tmpReplies = in.readByte();
        replies = tmpReplies == 0 ? null : tmpReplies == 1;
        plays = in.readLong();
        byte tmpPlayed = in.readByte();
        played = tmpPlayed == 0 ? null : tmpPlayed == 1;
        //bitmap
        map_it = in.readParcelable(Bitmap.class.getClassLoader());
        replied = in.readString();
    }

    /**
     * Firestore needs this public no-argument constructor to build objects from documents, and it
     * leaves the Boolean flags at their field defaults.
     */
    public Comments() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must also be read at the same position in the Parcel constructor.
        dest.writeString(comment);
        dest.writeString(comment_key);
        dest.writeString(post_key);
        dest.writeString(user_id);
        dest.writeLong(likes);
        dest.writeLong(reports);
        dest.writeTypedList(mData);
        dest.writeString(image_path);
        dest.writeString(other_path);
        dest.writeString(talkey_path);
        dest.writeString(talkey_created);
        dest.writeString(duration);
        dest.writeInt(height);
        dest.writeStringList(mentioned);
        dest.writeString(long_time);
        dest.writeStringList(tags);
        dest.writeParcelable(user_data, flags);
        // Encodes null as 0, true as 1 and false as 2, so null survives the round trip.
        dest.writeByte((byte) (likeCurrent == null ? 0 : likeCurrent ? 1 : 2));
        dest.writeByte((byte) (likexCurrent == null ? 0 : likexCurrent ? 1 : 2));
        dest.writeByte((byte) (moreCurrent == null ? 0 : moreCurrent ? 1 : 2));
        dest.writeByte((byte) (highlightCurrent == null ? 0 : highlightCurrent ? 1 : 2));
        dest.writeByte((byte) (replies == null ? 0 : replies ? 1 : 2));
        dest.writeLong(plays);
        dest.writeByte((byte) (played == null ? 0 : played ? 1 : 2));
        //bitmap
        dest.writeParcelable(map_it, flags);
        dest.writeString(replied);
    }

    public long getPlays() {
        return plays;
    }

    public void setPlays(long plays) {
        this.plays = plays;
    }

    /**
     * The play flag is local UI state and is never written to or read from Firestore.
     */
    @Exclude
    public Boolean getPlayed() {
        return played;
    }

    @Exclude
    public void setPlayed(Boolean played) {
        this.played = played;
    }

    public Boolean getReplies() {
        return replies;
    }

    public void setReplies(Boolean replies) {
        this.replies = replies;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getOther_path() {
        return other_path;
    }

    public void setOther_path(String other_path) {
        this.other_path = other_path;
    }

    public String getTalkey_path() {
        return talkey_path;
    }

    /**
     * The like flags are excluded, so the like state is not stored on the comment document.
     */
    @Exclude
    public Boolean getLikeCurrent() {
        return likeCurrent;
    }

    @Exclude
    public void setLikeCurrent(Boolean likeCurrent) {
        this.likeCurrent = likeCurrent;
    }

    @Exclude
    public Boolean getLikexCurrent() {
        return likexCurrent;
    }

    @Exclude
    public void setLikexCurrent(Boolean likexCurrent) {
        this.likexCurrent = likexCurrent;
    }

    public void setTalkey_path(String talkey_path) {
        this.talkey_path = talkey_path;
    }

    public String getTalkey_created() {
        return talkey_created;
    }

    public void setTalkey_created(String talkey_created) {
        this.talkey_created = talkey_created;
    }

    public List<String> getMentioned() {
        return mentioned;
    }

    public void setMentioned(List<String> mentioned) {
        this.mentioned = mentioned;
    }

    public Date getDate_created() {
        return date_created;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * long_time is excluded from Firestore but is still parceled.
     */
    @Exclude
    public String getLong_time() {
        return long_time;
    }

    @Exclude
    public void setLong_time(String long_time) {
        this.long_time = long_time;
    }

    /**
     * The comment key is excluded from the stored fields and is carried only in memory and in the
     * parcel.
     */
    @Exclude
    public String getComment_key() {
        return comment_key;
    }

    @Exclude
    public void setComment_key(String comment_key) {
        this.comment_key = comment_key;
    }

    @Exclude
    public Boolean getHighlightCurrent() {
        return highlightCurrent;
    }

    @Exclude
    public void setHighlightCurrent(Boolean highlightCurrent) {
        this.highlightCurrent = highlightCurrent;
    }

    public List<String> getTags() {
        return tags;
    }

    @Exclude
    public String getPost_key() {
        return post_key;
    }

    @Exclude
    public void setPost_key(String post_key) {
        this.post_key = post_key;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    @Exclude
    public User getUser_data() {
        return user_data;
    }

    @Exclude
    public void setUser_data(User user_data) {
        this.user_data = user_data;
    }

    @Exclude
    public ArrayList<User> getmData() {
        return mData;
    }

    @Exclude
    public void setmData(ArrayList<User> mData) {
        this.mData = mData;
    }

    @Exclude
    public Boolean getMoreCurrent() {
        return moreCurrent;
    }

    @Exclude
    public void setMoreCurrent(Boolean moreCurrent) {
        this.moreCurrent = moreCurrent;
    }

    /**
     * Height is excluded from Firestore and carried only in memory and through the parcel.
     */
    @Exclude
    public int getHeight() {
        return height;
    }

    @Exclude
    public void setHeight(int height) {
        this.height = height;
    }

    //bitmap
    @Exclude
    public Bitmap getMap_it() {
        return map_it;
    }

    @Exclude
    public void setMap_it(Bitmap map_it) {
        this.map_it = map_it;
    }

    public String getReplied() {
        return replied;
    }

    public void setReplied(String replied) {
        this.replied = replied;
    }

    public long getReports() {
        return reports;
    }

    /**
     * The parameter is named report but sets the reports count, which is both stored and parceled.
     */
    public void setReports(long report) {
        this.reports = report;
    }
}
