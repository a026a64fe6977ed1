package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped geo fence of a device. fence_id keys a single fence in the URL.
 */
public class FenceEntity extends BaseEntity {

    @SerializedName("fence_id")
    private String fence_id;

    @SerializedName("device_id")
    private String device_id;

    public String getFence_id() {
        return fence_id;
    }

    public void setFence_id(String fence_id) {
        this.fence_id = fence_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Fences are kept per device.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return FenceEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id, {$2} the fence id.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_FENCE;
    }

    /**
     * {$1} is the device id.
     */
    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_FENCES;
    }
}
