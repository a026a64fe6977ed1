package com.cyrero.movebond.data.uiEntity;

/**
 * Contact of a device as the screens use it. Field names match ContactEntity, which
 * NetUtil.copyPriperties fills from and into.
 */
public class Contact extends BaseUiEntity {

    private String contact_id;
    private String device_id;
    private String uid;

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
