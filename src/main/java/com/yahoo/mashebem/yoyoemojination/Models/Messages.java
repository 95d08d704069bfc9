/*
 * Holds one message with its text, seen marker, sender id, message id, several media path strings
 * and a caption, plus a numeric creation time. It travels as a Parcelable, and the Parcel
 * constructor reads each field in the same order writeToParcel writes it. Unlike the other
 * records, it has no Firestore annotations, and its creation time is a plain long set through the
 * setter rather than filled in by a server timestamp.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Messages implements Parcelable {
    private String message;
    /**
     * seen is a String, not a Boolean or int, so its value is whatever the caller stores.
     */
    private String seen;
    private String user_id;
    private String message_id;
    private String image_path;
    private String other_path;
    private String talkey_path;
    private String pic_path;
    private String caption_meme;
    /**
     * Stored as a long, which is parceled, so this time survives a round trip, while the Date
     * fields in the other records do not.
     */
    private long date_created;
    private String talkey_created;

    public static final Creator<Messages> CREATOR = new Creator<Messages>() {
        @Override
        public Messages createFromParcel(Parcel in) {
            return new Messages(in);
        }

        @Override
        public Messages[] newArray(int size) {
            return new Messages[size];
        }
    };

    /**
     * Leaves every String null and date_created at 0 until the setters or a deserializer fill
     * them.
     */
    public Messages() {}

    /**
     * Each read matches the write at the same position in writeToParcel; date_created is the only
     * non-String field and sits between caption_meme and talkey_created.
     */
    protected Messages(Parcel in) {
        message = in.readString();
        seen = in.readString();
        user_id = in.readString();
        message_id = in.readString();
        image_path = in.readString();
        other_path = in.readString();
        talkey_path = in.readString();
        pic_path = in.readString();
        caption_meme = in.readString();
        date_created = in.readLong();
        talkey_created = in.readString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSeen() {
        return seen;
    }

    public void setSeen(String seen) {
        this.seen = seen;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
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

    public void setTalkey_path(String talkey_path) {
        this.talkey_path = talkey_path;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getCaption_meme() {
        return caption_meme;
    }

    public void setCaption_meme(String caption_meme) {
        this.caption_meme = caption_meme;
    }

    public long getDate_created() {
        return date_created;
    }

    public void setDate_created(long date_created) {
        this.date_created = date_created;
    }

    public String getTalkey_created() {
        return talkey_created;
    }

    public void setTalkey_created(String talkey_created) {
        this.talkey_created = talkey_created;
    }

    /**
     * All fields are written, so the parcel keeps a complete copy of the message; reordering here
     * requires the same change in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeString(seen);
        dest.writeString(user_id);
        dest.writeString(message_id);
        dest.writeString(image_path);
        dest.writeString(other_path);
        dest.writeString(talkey_path);
        dest.writeString(pic_path);
        dest.writeString(caption_meme);
        dest.writeLong(date_created);
        dest.writeString(talkey_created);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no special objects such as file descriptors.
        return 0;
    }
}
