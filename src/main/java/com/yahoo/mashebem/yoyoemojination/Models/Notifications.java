/*
 * Holds one notification: a type string, post and user ids, a seen counter, a position, a
 * priority, a rating and two nullable flags, plus a server-set creation date. It can also carry
 * the related User, Poster and Comments objects in memory. Firestore maps the record through its
 * getters and setters, but the nested objects, post_id and long_time are marked @Exclude and stay
 * on the device. For parceling, the Parcel constructor reads each field in the order writeToParcel
 * writes it. The nested objects are written with their own Parcelable code, and date_created is
 * not parceled.
 */
package com.yahoo.mashebem.yoyoemojination.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.ServerTimestamp;

import java.util.Date;

public class Notifications implements Parcelable {
    private String type;
    private String long_time;
    /**
     * The empty default applies only to the no-argument constructor; unparceling replaces it with
     * whatever was written, which may be null.
     */
    private String post_url="";
    private String post_id;
    private String post_comment_key;
    private String user_id;
    private String user_post_id;
    private int seen;
    /**
     * Firestore fills this with the server time when it is null on write; it is not part of the
     * parcel.
     */
    @ServerTimestamp
    private Date date_created;
    private int position;
    private User user_data;
    private Poster post_data;
    private Comments comments;
    private Boolean follow_current;
    private Boolean background;
    private long priority;
    private float rated;

    public static final Creator<Notifications> CREATOR = new Creator<Notifications>() {
        @Override
        public Notifications createFromParcel(Parcel in) {
            return new Notifications(in);
        }

        @Override
        public Notifications[] newArray(int size) {
            return new Notifications[size];
        }
    };

    public Notifications() {
    }

    /**
     * The read sequence must match writeToParcel field for field; date_created is not read and
     * stays null.
     */
    protected Notifications(Parcel in) {
        long_time = in.readString();
        post_id = in.readString();
        post_url = in.readString();
        post_comment_key=in.readString();
        seen = in.readInt();
        position = in.readInt();
        byte tmpFollowCurrent = in.readByte();
        // Byte 0 gives null, 1 gives true and any other value gives false.
        follow_current = tmpFollowCurrent == 0 ? null : tmpFollowCurrent == 1;
        user_data = in.readParcelable(User.class.getClassLoader());
        user_id = in.readString();
        user_post_id = in.readString();
        byte tmpBackground = in.readByte();
        background = tmpBackground == 0 ? null : tmpBackground == 1;
        type = in.readString();
        // readParcelable uses the given class loader to find the class that writeParcelable
        // recorded, and a null nested object reads back as null.
        post_data = in.readParcelable(Poster.class.getClassLoader());
        comments = in.readParcelable(Comments.class.getClassLoader());
        priority = in.readLong();
        rated = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(long_time);
        dest.writeString(post_id);
        dest.writeString(post_url);
        dest.writeString(post_comment_key);
        dest.writeInt(seen);
        dest.writeInt(position);
        // Writes null as 0, true as 1 and false as 2, so the three states survive the round trip.
        dest.writeByte((byte) (follow_current == null ? 0 : follow_current ? 1 : 2));
        dest.writeParcelable(user_data, flags);
        dest.writeString(user_id);
        dest.writeString(user_post_id);
        dest.writeByte((byte) (background == null ? 0 : background ? 1 : 2));
        dest.writeString(type);
        dest.writeParcelable(post_data, flags);
        // Writes the nested Comments through Comments.writeToParcel, so its field order rules
        // apply inside this parcel too.
        dest.writeParcelable(comments, flags);
        dest.writeLong(priority);
        dest.writeFloat(rated);
    }

    public Boolean getBackground() {
        return background;
    }

    public void setBackground(Boolean background) {
        this.background = background;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * post_id is excluded from Firestore but still parceled.
     */
    @Exclude
    public String getPost_id() {
        return post_id;
    }

    @Exclude
    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Boolean getFollow_current() {
        return follow_current;
    }

    public void setFollow_current(Boolean follow_current) {
        this.follow_current = follow_current;
    }

    @Exclude
    public String getLong_time() {
        return long_time;
    }

    @Exclude
    public void setLong_time(String long_time) {
        this.long_time = long_time;
    }

    /**
     * The attached objects are excluded from Firestore, so a stored notification holds only ids
     * and has to be joined with these objects again after loading.
     */
    @Exclude
    public User getUser_data() {
        return user_data;
    }

    @Exclude
    public void setUser_data(User user_data) {
        this.user_data = user_data;
    }

    @Exclude
    public Poster getPost_data() {
        return post_data;
    }

    @Exclude
    public void setPost_data(Poster post_data) {
        this.post_data = post_data;
    }

    @Exclude
    public Comments getComments() {
        return comments;
    }

    @Exclude
    public void setComments(Comments comments) {
        this.comments = comments;
    }

    public String getPost_comment_key() {
        return post_comment_key;
    }

    public void setPost_comment_key(String post_comment_key) {
        this.post_comment_key = post_comment_key;
    }

    public float getRated() {
        return rated;
    }

    public void setRated(float rated) {
        this.rated = rated;
    }

    public long getPriority() {
        return priority;
    }

    public void setPriority(long priority) {
        this.priority = priority;
    }

    public String getUser_post_id() {
        return user_post_id;
    }

    public void setUser_post_id(String user_post_id) {
        this.user_post_id = user_post_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSeen() {
        return seen;
    }

    /**
     * seen is an int, unlike the String seen in Messages.
     */
    public void setSeen(int seen) {
        this.seen = seen;
    }

    public String getPost_url() {
        return post_url;
    }

    public void setPost_url(String post_url) {
        this.post_url = post_url;
    }
}
