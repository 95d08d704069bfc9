/*
 * A user profile that Firestore maps to and from documents, and that moves between Android
 * components as a Parcelable. Firestore reads and writes it through its no-argument constructor
 * and getter/setter pairs, and getters marked @Exclude keep app-side state out of what is written.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order, because
 * the parcel stores values by position, not by name. seen, su_date and notificationTokens are not
 * parcelled, so they come back null after a round trip.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The getter and setter names, underscores included, set the property names Firestore uses, so
 * renaming one changes the document field it maps to.
 */
public class User implements Parcelable
{
    private String status, phone_number,ref_number,end_date,dob,full_emoji_icon;
    /**
     * Nullable Booleans, so "never set" (null) stays distinct from false, both in Firestore and in
     * the three-state parcel byte.
     */
    private Boolean state,online,verified,admin,verify_req,exits,update,blocked,publish,sponsor,biz,artist;
    private int position,from_id;
    private long priority,referred,last_su_dated;
    private Bitmap bitmap;
    private List<String> walkeys,walkeys_backup;
    private String username;
    private String user_id,other_id,last_seen,profile_photo;
    /**
     * When this is null as the object is written, Firestore fills it in with the server's time
     * instead of the device clock.
     */
    @ServerTimestamp private Date seen;
    private Date su_date;
    private Map<String,Boolean> notificationTokens;
    private Boolean action_req;

    /**
     * Firestore needs this no-argument constructor to build objects from documents. publish and
     * sponsor start as false rather than null; every other Boolean starts null.
     */
    public User(){

        publish=sponsor=false;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public long getReferred() {
        return referred;
    }

    public void setReferred(long referred) {
        this.referred = referred;
    }

    public String getRef_number() {
        return ref_number;
    }

    public void setRef_number(String ref_number) {
        this.ref_number = ref_number;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public Boolean getVerified() {
        return verified;
    }

    public void setVerified(Boolean verified) {
        this.verified = verified;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getOnline() {
        return online;
    }

    public void setOnline(Boolean online) {
        this.online = online;
    }

    public Boolean getVerify_req() {
        return verify_req;
    }

    public void setVerify_req(Boolean verify_req) {
        this.verify_req = verify_req;
    }

    public List<String> getWalkeys() {
        return walkeys;
    }

    public void setWalkeys(List<String> walkeys) {
        this.walkeys = walkeys;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Exclude
    public Boolean getUpdate() {
        return update;
    }

    @Exclude
    public void setUpdate(Boolean update) {
        this.update = update;
    }

    /**
     * Only the getter is excluded, so Firestore does not write user_id from this object, while the
     * setter stays an ordinary bean setter.
     */
    @Exclude
    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    @Exclude
    public String getOther_id() {
        return other_id;
    }

    @Exclude
    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public Date getSeen() {
        return seen;
    }

    public void setSeen(Date seen) {
        this.seen = seen;
    }

    @Exclude
    public String getLast_seen() {
        return last_seen;
    }

    public void setLast_seen(String last_seen) {
        this.last_seen = last_seen;
    }

    public Boolean getBiz() {
        return biz;
    }

    public void setBiz(Boolean biz) {
        this.biz = biz;
    }

    public String getProfile_photo() {
        return profile_photo;
    }

    public void setProfile_photo(String profile_photo) {
        this.profile_photo = profile_photo;
    }

    public String getFull_emoji_icon() {
        return full_emoji_icon;
    }

    public void setFull_emoji_icon(String full_emoji_icon) {
        this.full_emoji_icon = full_emoji_icon;
    }


    @Exclude
    public Boolean getAction_req() {
        return action_req;
    }

    @Exclude
    public void setAction_req(Boolean action_req) {
        this.action_req = action_req;
    }

    @Exclude
    public Map<String, Boolean> getNotificationTokens() {
        return notificationTokens;
    }

    public void setNotificationTokens(Map<String, Boolean> notificationTokens) {
        this.notificationTokens = notificationTokens;
    }

    @Exclude
    public Boolean getExits() {
        return exits;
    }

    @Exclude
    public void setExits(Boolean exits) {
        this.exits = exits;
    }

    @Exclude
    public Boolean getState() {
        return state;
    }

    @Exclude
    public void setState(Boolean state) {
        this.state = state;
    }

    /**
     * position and from_id are excluded ints, so they default to 0, not null, on any object that
     * never sets them.
     */
    @Exclude
    public int getPosition() {
        return position;
    }

    @Exclude
    public void setPosition(int position) {
        this.position = position;
    }

    @Exclude
    public int getFrom_id() {
        return from_id;
    }

    @Exclude
    public void setFrom_id(int from_id) {
        this.from_id = from_id;
    }

    @Exclude
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Exclude
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Date getSu_date() {
        return su_date;
    }

    public void setSu_date(Date su_date) {
        this.su_date = su_date;
    }

    @Exclude
    public long getLast_su_dated() {
        return last_su_dated;
    }

    @Exclude
    public void setLast_su_dated(long last_su_dated) {
        this.last_su_dated = last_su_dated;
    }

    @Exclude
    public Boolean getBlocked() {
        return blocked;
    }

    @Exclude
    public void setBlocked(Boolean blocked) {
        this.blocked = blocked;
    }

    public Boolean getArtist() {
        return artist;
    }

    public void setArtist(Boolean artist) {
        this.artist = artist;
    }

    public Boolean getPublish() {
        return publish;
    }

    public void setPublish(Boolean publish) {
        this.publish = publish;
    }

    public Boolean getSponsor() {
        return sponsor;
    }

    public void setSponsor(Boolean sponsor) {
        this.sponsor = sponsor;
    }

    public List<String> getWalkeys_backup() {
        return walkeys_backup;
    }

    public void setWalkeys_backup(List<String> walkeys_backup) {
        this.walkeys_backup = walkeys_backup;
    }


    /**
     * Returning 0 declares no special contents such as file descriptors in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    // Nullable Booleans are written as one byte: 0 = null, 1 = true, 2 = false
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is a contract with User(Parcel): adding, removing or reordering a
        // field in one without the other shifts every later read onto the wrong bytes.
        dest.writeString(this.status);
        dest.writeString(this.phone_number);
        dest.writeString(this.ref_number);
        dest.writeByte((byte) (this.update == null ? 0: this.update ? 1: 2));
        dest.writeByte((byte) (this.online == null ? 0: this.online ? 1: 2));
        dest.writeByte((byte) (this.exits == null ? 0: this.exits ? 1: 2));
        dest.writeByte((byte) (this.state == null ? 0: this.state ? 1: 2));
        dest.writeByte((byte) (this.action_req == null ? 0: this.action_req ? 1: 2));
        // A long sits between the Boolean bytes, so the reader must call readLong at exactly this
        // point too.
        dest.writeLong(this.last_su_dated);
        dest.writeByte((byte) (this.blocked == null ? 0: this.blocked ? 1: 2));
        dest.writeByte((byte) (this.verified == null ? 0: this.verified ? 1: 2));
        dest.writeByte((byte) (this.admin == null ? 0: this.admin ? 1 : 2));
        dest.writeByte((byte) (this.verify_req == null ? 0: this.verify_req ? 1: 2));
        dest.writeByte((byte) (this.publish == null ? 0: this.publish ? 1: 2));
        dest.writeByte((byte) (this.sponsor == null ? 0: this.sponsor ? 1: 2));
        dest.writeString(this.last_seen);
        // The reader rebuilds this with createStringArrayList, which gives back null for a list
        // written as null.
        dest.writeStringList(this.walkeys);
        dest.writeStringList(this.walkeys_backup);
        dest.writeByte((byte) (this.biz == null ? 0: this.biz ? 1: 2));
        dest.writeLong(this.priority);
        dest.writeLong(this.referred);
        dest.writeString(this.dob);
        dest.writeString(this.end_date);
        dest.writeString(this.username);
        dest.writeString(this.user_id);
        dest.writeString(this.other_id);
        // Bitmap is Parcelable, so the pixel data travels inside the parcel; writeParcelable also
        // records a null bitmap.
        dest.writeParcelable(this.bitmap,flags);
        dest.writeByte((byte) (this.artist == null ? 0: this.artist ? 1: 2));
        dest.writeInt(this.from_id);
        dest.writeString(this.profile_photo);
        dest.writeString(this.full_emoji_icon);
        dest.writeInt(this.position);
    }

    protected User(Parcel in) {
        // Any value set here is replaced below by the byte read for publish and sponsor, so a null
        // written by the sender stays null.
        publish=sponsor=false;
        this.status = in.readString();
        this.phone_number = in.readString();
        this.ref_number = in.readString();
        byte tmpUpdate = in.readByte();
        // Decodes the three-state byte, for example 2 gives false (2 is neither 0 nor 1), 1 gives
        // true and 0 gives null.
        this.update = tmpUpdate == 0 ? null : tmpUpdate == 1;
        byte tmpOnline = in.readByte();
        this.online = tmpOnline == 0 ? null : tmpOnline == 1;
        byte exists = in.readByte();
        this.exits = exists == 0 ? null : exists == 1;
        byte st = in.readByte();
        this.state = st == 0 ? null : st == 1;
        byte ac = in.readByte();
        this.action_req = ac == 0 ? null : ac == 1;
        this.last_su_dated=in.readLong();
        byte bl = in.readByte();
        this.blocked = bl == 0 ? null : bl == 1;
        byte vf = in.readByte();
        this.verified = vf == 0 ? null : vf == 1;
        byte adm = in.readByte();
        this.admin = adm == 0 ? null : adm == 1;
        byte vreq = in.readByte();
        this.verify_req = vreq == 0 ? null : vreq == 1;
        byte publ = in.readByte();
        this.publish = publ == 0 ? null : publ == 1;
        byte spo = in.readByte();
        this.sponsor = spo == 0 ? null : spo == 1;
        this.last_seen = in.readString();
        this.walkeys = in.createStringArrayList();
        this.walkeys_backup = in.createStringArrayList();
        byte biz_t = in.readByte();
        this.biz = biz_t == 0 ? null : biz_t == 1;
        this.priority = in.readLong();
        this.referred = in.readLong();
        this.dob=in.readString();
        this.end_date=in.readString();
        this.username = in.readString();
        this.user_id = in.readString();
        this.other_id = in.readString();
        // Bitmap's class loader lets readParcelable find the Bitmap creator written by
        // writeParcelable.
        this.bitmap=in.readParcelable(Bitmap.class.getClassLoader());
        byte art = in.readByte();
        this.artist = art == 0 ? null : art == 1;
        this.from_id=in.readInt();
        this.profile_photo=in.readString();
        this.full_emoji_icon=in.readString();
        this.position=in.readInt();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild users from a parcel, and to make
     * typed arrays of them.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
