package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "filtrate" list of a device data request: the activity type to keep.
 */
public class DeviceDataActionTypeEntity {

    @SerializedName("action_type")
    private String action_type;
}
