package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped contact of a device. The same body binds an account to a device
 * (IDeviceApi.bindDevice). uid is the account the contact stands for, so ContactModel finds the
 * signed-in account's own contact by it; contact_id keys a single contact in the URL.
 */
public class ContactEntity extends BaseEntity {

    @SerializedName("contact_id")
    private String contact_id;

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("uid")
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

    /**
     * Contacts are kept per device.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return ContactEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id, {$2} the contact id.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_CONTACT;
    }

    /**
     * {$1} is the device id.
     */
    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_CONTACTS;
    }
}
