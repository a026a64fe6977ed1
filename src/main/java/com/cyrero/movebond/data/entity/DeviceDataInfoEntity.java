/*
 * Gson holder that pairs a device id with a list of DeviceDataActionTypeEntity filter entries,
 * exposed through getters and setters.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.DeviceDataActionTypeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Unlike the other entities it does not extend BaseEntity, so it has no entity id, file name or
 * URL methods, and filtrate stays null when its key is absent.
 */
public class DeviceDataInfoEntity {

    @SerializedName("device_id")
    private String device_id;//设备id

    @SerializedName("filtrate")
    private List<DeviceDataActionTypeEntity> filtrate;

    public List<DeviceDataActionTypeEntity> getFiltrate() {
        return filtrate;
    }

    public void setFiltrate(List<DeviceDataActionTypeEntity> filtrate) {
        this.filtrate = filtrate;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
