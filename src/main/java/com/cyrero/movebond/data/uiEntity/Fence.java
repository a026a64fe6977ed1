package com.cyrero.movebond.data.uiEntity;

/**
 * Geo fence of a device as the screens use it. Field names match FenceEntity, which
 * NetUtil.copyPriperties fills from and into.
 */
public class Fence extends BaseUiEntity {

    private String fence_id;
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
}
