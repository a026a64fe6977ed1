/*
 * Holds the current uid, token and device entry alongside lists of uids and device entries. Both
 * list getters create and keep an empty ArrayList when the field is null, so they never return
 * null and callers may add to the result in place, while toString reads the raw fields.
 */
package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class CurrentUid extends BaseUiEntity {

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

    private String uid;
    private String token;
    private DeviceIdTypeEntity current_device_id;
    private List<String> uid_list;
    private List<DeviceIdTypeEntity> device_id_list;



    public List<DeviceIdTypeEntity> getDevice_id_list() {
        // A setter may store null again; the next get then replaces it with a fresh empty list.
        if(device_id_list == null){
            device_id_list = new ArrayList<>();
        }
        return device_id_list;
    }

    public void setDevice_id_list(List<DeviceIdTypeEntity> device_id_list) {
        this.device_id_list = device_id_list;
    }

    public List<String> getUid_list() {
        if(uid_list == null){
            uid_list = new ArrayList<>();
        }
        return uid_list;
    }

    public void setUid_list(List<String> uid_list) {
        this.uid_list = uid_list;
    }



    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        // Reads the list fields directly rather than through the getters, so a list that was never
        // fetched or set prints as null rather than [].
        return "CurrentUid{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", uid_list=" + uid_list +
                ", current_device_id=" + current_device_id +
                ", device_id_list=" + device_id_list +
                '}';
    }
}
