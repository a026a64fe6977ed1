package com.cyrero.movebond.data.entity.tmp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "notification" object of a cms message (CmsEntity / Cms). Cms sends it through a Parcel, so
 * it is Parcelable. No caller reads a member of it, so it carries no field of its own yet.
 */
public class NotificationEntity implements Parcelable {

    public NotificationEntity() {
    }

    protected NotificationEntity(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<NotificationEntity> CREATOR = new Creator<NotificationEntity>() {
        @Override
        public NotificationEntity createFromParcel(Parcel source) {
            return new NotificationEntity(source);
        }

        @Override
        public NotificationEntity[] newArray(int size) {
            return new NotificationEntity[size];
        }
    };
}
