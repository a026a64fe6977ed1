/*
 * Parcelable message record carrying a uid, notification, message and custom data parts, a target
 * and a list of target ids, a message id, a time and a read flag. writeToParcel and the Parcel
 * constructor form a pair that must handle the same fields in the same order, and CREATOR is what
 * Android uses to rebuild instances from a Parcel.
 */
package com.cyrero.movebond.data.uiEntity;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyrero.movebond.data.entity.CustomData;
import com.cyrero.movebond.data.entity.tmp.MessageEntity;
import com.cyrero.movebond.data.entity.tmp.NotificationEntity;

public class Cms extends BaseUiEntity implements Parcelable{


    private String uid;
    private NotificationEntity notification;
    private MessageEntity message;
    private CustomData data;
    private String to;
    private String[] to_ids;
    private String msg_id;
    private long time;
    private boolean hasRead;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public NotificationEntity getNotification() {
        return notification;
    }

    public void setNotification(NotificationEntity notification) {
        this.notification = notification;
    }

    public MessageEntity getMessage() {
        return message;
    }

    public void setMessage(MessageEntity message) {
        this.message = message;
    }

    public CustomData getData() {
        return data;
    }

    public void setData(CustomData data) {
        this.data = data;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String[] getTo_ids() {
        return to_ids;
    }

    public void setTo_ids(String[] to_ids) {
        this.to_ids = to_ids;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }



    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes the nine fields declared here in a fixed order; adding or reordering one requires the
     * same change in Cms(Parcel), or later values are read from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.uid);
        dest.writeParcelable(this.notification, flags);
        dest.writeParcelable(this.message, flags);
        dest.writeParcelable(this.data, flags);
        dest.writeString(this.to);
        dest.writeStringArray(this.to_ids);
        dest.writeString(this.msg_id);
        dest.writeLong(this.time);
        // The flag travels as byte 1 for true and 0 for false.
        dest.writeByte(this.hasRead ? (byte) 1 : (byte) 0);
    }

    public Cms()
    {
    }

    /**
     * Reads back in exactly the writeToParcel order, and each nested object is read with its own
     * class's loader so that its type can be found.
     */
    protected Cms(Parcel in)
    {
        this.uid = in.readString();
        this.notification = in.readParcelable(NotificationEntity.class.getClassLoader());
        this.message = in.readParcelable(MessageEntity.class.getClassLoader());
        this.data = in.readParcelable(CustomData.class.getClassLoader());
        this.to = in.readString();
        this.to_ids = in.createStringArray();
        this.msg_id = in.readString();
        this.time = in.readLong();
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.hasRead = in.readByte() != 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild a Cms, and newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<Cms> CREATOR = new Creator<Cms>() {
        @Override
        public Cms createFromParcel(Parcel source) {return new Cms(source);}

        @Override
        public Cms[] newArray(int size){return new Cms[size];}
    };
}
