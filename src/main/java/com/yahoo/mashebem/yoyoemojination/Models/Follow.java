/*
 * Holds one follow record: two nullable flags, a user id, a priority, a note key and a list of
 * strings, plus a server-set creation date. Firestore maps it through the getters and setters, and
 * it also travels as a Parcelable. The Parcel constructor reads fields in the same order
 * writeToParcel writes them, and date_created is left out of the parcel.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.List;

public class Follow implements Parcelable {
    private Boolean status;
    private Boolean blocked;

    private String user_id;
    private long priority;
    /**
     * Firestore fills this with the server time when it is null on write; it is not parceled.
     */
    @ServerTimestamp
    private Date date_created;
    private String note_key;
    private List<String> walkeys;

    public Follow(Boolean status, Boolean blocked, String user_id,
                  Date date_created, long priority, String note_key, List<String> walkeys) {
        this.status = status;
        this.blocked = blocked;
        this.user_id = user_id;
        this.date_created = date_created;
        this.priority = priority;
        this.note_key = note_key;
        this.walkeys = walkeys;
    }

    /**
     * The read sequence must mirror writeToParcel; date_created is not read, so it stays null.
     */
    protected Follow(Parcel in) {
        byte tmpStatus = in.readByte();
        // Byte 0 gives null, 1 gives true and any other value gives false.
        status = tmpStatus == 0 ? null : tmpStatus == 1;
        byte tmpBlocked = in.readByte();
        blocked = tmpBlocked == 0 ? null : tmpBlocked == 1;
        user_id = in.readString();
        priority = in.readLong();
        note_key = in.readString();
        walkeys = in.createStringArrayList();
    }

    public static final Creator<Follow> CREATOR = new Creator<Follow>() {
        @Override
        public Follow createFromParcel(Parcel in) {
            return new Follow(in);
        }

        @Override
        public Follow[] newArray(int size) {
            return new Follow[size];
        }
    };

    /**
     * Firestore uses this constructor; status and blocked start as null here, not false.
     */
    public Follow() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes null as 0, true as 1 and false as 2, so a null status stays null after
        // unparceling.
        dest.writeByte((byte) (status == null ? 0 : status ? 1 : 2));
        dest.writeByte((byte) (blocked == null ? 0 : blocked ? 1 : 2));
        dest.writeString(user_id);
        dest.writeLong(priority);
        dest.writeString(note_key);
        dest.writeStringList(walkeys);
    }

    public List<String> getWalkeys() {
        return walkeys;
    }

    public void setWalkeys(List<String> walkeys) {
        this.walkeys = walkeys;
    }

    public Boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public String getNote_key() {
        return note_key;
    }

    public void setNote_key(String note_key) {
        this.note_key = note_key;
    }
}
