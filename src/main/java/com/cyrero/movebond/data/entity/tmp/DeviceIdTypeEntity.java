package com.cyrero.movebond.data.entity.tmp;

import com.google.gson.annotations.SerializedName;

/**
 * A device id with the DeviceType value of the device, as kept in the cached current uid.
 */
public class DeviceIdTypeEntity {

    @SerializedName("device_id")
    private String device_id;

    /**
     * {@link DeviceType#getValue()}.
     */
    @SerializedName("device_type")
    private int device_type;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_type(int device_type) {
        this.device_type = device_type;
    }

    @Override
    public String toString() {
        return "DeviceIdTypeEntity{" +
                "device_id='" + device_id + '\'' +
                ", device_type=" + device_type +
                '}';
    }
}
