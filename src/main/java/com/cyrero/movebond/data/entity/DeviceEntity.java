package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped device record of the device service (device/{id}, device/list). For a band the
 * device_id is its bluetooth address. The field names must stay equal to those of
 * {@link com.cyrero.movebond.data.uiEntity.Device}, since values cross by
 * NetUtil.copyPriperties.
 */
public class DeviceEntity extends BaseEntity {

    @SerializedName("device_id")
    private String device_id;

    @SerializedName("name")
    private String name;

    @SerializedName("device_model")
    private String device_model;

    @SerializedName("active")
    private boolean active;

    @SerializedName("bluetooth_address")
    private String bluetooth_address;

    @SerializedName("mac_address")
    private String mac_address;

    @SerializedName("ip_address")
    private String ip_address;

    @SerializedName("firmware_version")
    private String firmware_version;

    @SerializedName("kernel_version")
    private String kernel_version;

    @SerializedName("phone")
    private String phone;

    @SerializedName("phone_number")
    private String phone_number;

    @SerializedName("number")
    private String number;

    /**
     * Profile of the wearer: avatar file id, gender, height, weight and birthday.
     */
    @SerializedName("profile")
    private String profile;

    @SerializedName("gender")
    private String gender;

    @SerializedName("height")
    private int height;

    @SerializedName("weight")
    private int weight;

    @SerializedName("birthday")
    private long birthday;

    /**
     * Set on delete: the uid of the account giving the device up, or the token read from the
     * band.
     */
    @SerializedName("last_uid")
    private String last_uid;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setLast_uid(String last_uid) {
        this.last_uid = last_uid;
    }

    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return DeviceEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device_id.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_DEVICE;
    }

    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_DEVICE;
    }

    @Override
    public String toString() {
        return "DeviceEntity{" +
                "device_id='" + device_id + '\'' +
                ", name='" + name + '\'' +
                ", device_model='" + device_model + '\'' +
                ", active=" + active +
                ", bluetooth_address='" + bluetooth_address + '\'' +
                ", firmware_version='" + firmware_version + '\'' +
                '}';
    }
}
