package com.cyrero.movebond.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "data" object of a cms message (CmsEntity / Cms). Cms sends it through a Parcel, so it is
 * Parcelable. No caller reads a member of it, so it carries no field of its own yet.
 */
public class CustomData implements Parcelable {

    public CustomData() {
    }

    protected CustomData(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CustomData> CREATOR = new Creator<CustomData>() {
        @Override
        public CustomData createFromParcel(Parcel source) {
            return new CustomData(source);
        }

        @Override
        public CustomData[] newArray(int size) {
            return new CustomData[size];
        }
    };
}
