package com.cyrero.movebond.data.entity.tmp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The "message" object of a cms message, e.g. {"content":"Hello World","type":"text"} or
 * {"content":"3,a66fd76088","type":"voice","duration":15}. type is one of the FileType values
 * (text, vedio, image, voice); for a file, content holds its file id.
 */
public class MessageEntity implements Parcelable {

    @SerializedName("content")
    private String content;

    @SerializedName("type")
    private String type;

    /**
     * Length of a voice or video message; 0 when absent.
     */
    @SerializedName("duration")
    private int duration;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public MessageEntity() {
    }

    /**
     * Reads back in the order writeToParcel writes.
     */
    protected MessageEntity(Parcel in) {
        this.content = in.readString();
        this.type = in.readString();
        this.duration = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeInt(this.duration);
    }

    public static final Creator<MessageEntity> CREATOR = new Creator<MessageEntity>() {
        @Override
        public MessageEntity createFromParcel(Parcel source) {
            return new MessageEntity(source);
        }

        @Override
        public MessageEntity[] newArray(int size) {
            return new MessageEntity[size];
        }
    };
}
