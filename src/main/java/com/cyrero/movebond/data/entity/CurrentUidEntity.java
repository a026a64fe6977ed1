/*
 * Stores the current user id and device id together with lists of known uids, device ids and a
 * token, mapped by Gson. It is keyed by a fixed id, returns null for both URL templates, and its
 * list getters never return null.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CurrentUidEntity extends BaseEntity {
    @SerializedName("uid")
    private String uid;

    @SerializedName("uid_list")
    private List<String> uid_list;

    @SerializedName("device_id")
    private DeviceIdTypeEntity current_device_id;

    @SerializedName("device_id_list")
    private List<DeviceIdTypeEntity> device_id_list;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public DeviceIdTypeEntity getCurrent_device_id() {
        return current_device_id;
    }

    public void setCurrent_device_id(DeviceIdTypeEntity current_device_id) {
        this.current_device_id = current_device_id;
    }

    /**
     * Creates and keeps an empty list when none is set, so items a caller adds to the returned
     * list stay stored. Setting null brings back this reset on the next call.
     */
    public List<DeviceIdTypeEntity> getDevice_id_list() {
        if(device_id_list==null){
            device_id_list = new ArrayList<>();
        }
        return device_id_list;
    }

    public void setDevice_id_list(List<DeviceIdTypeEntity> device_id_list) {
        this.device_id_list = device_id_list;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<String> getUid_list() {
        if(uid_list==null){
            uid_list = new ArrayList<>();
        }
        return uid_list;
    }

    public void setUid_list(List<String> uid_list) {
        this.uid_list = uid_list;
    }

    /**
     * Returns the literal text uid, not the uid field, so every instance has the same entity id.
     */
    @Override
    public String getEntityId() {
        return "uid";
    }

    @Override
    public String getEntityDefaultFileName() {
        return CurrentUidEntity.class.getSimpleName();
    }

    /**
     * Both URL getters return null, so neither gives a path.
     */
    @Override
    public String GetTURL() {
        return null;
    }

    @Override
    public String GetListTURL() {
        return null;
    }
}
