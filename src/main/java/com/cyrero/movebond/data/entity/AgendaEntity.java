package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped agenda item of a device.
 */
public class AgendaEntity extends BaseEntity {

    @SerializedName("device_id")
    private String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Agenda items are kept per device.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        return AgendaEntity.class.getSimpleName();
    }

    /**
     * {$1} is the device id, {$2} the agenda item.
     */
    @Override
    public String GetTURL() {
        return WebAPI.API_URL_AGENDA;
    }

    /**
     * {$1} is the device id.
     */
    @Override
    public String GetListTURL() {
        return WebAPI.API_URL_ALL_AGENDA;
    }
}
