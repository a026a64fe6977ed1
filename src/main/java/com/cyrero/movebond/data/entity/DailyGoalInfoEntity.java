/*
 * Gson-mapped step goal that tells the REST layer and the cache, through BaseEntity, where it
 * lives; device_id serves as its id, and both URL getters return the same daily goal URL.
 */
package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.net.WebAPI;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped daily step goal of the daily record service (dailyrecord/{id}), e.g.
 * {"user_id":"...","device_id":"...","steps":13000}.
 */
public class DailyGoalInfoEntity extends BaseEntity {

    @SerializedName("user_id")
    private String user_id;

    @SerializedName("device_id")
    private String device_id;

    /**
     * Read as a long; when the reply lacks "steps", Gson leaves it 0.
     */
    @SerializedName("steps")
    private long steps;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * The id is device_id; it fills {$1} of the read request.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    @Override
    public String getEntityDefaultFileName() {
        // Always the simple class name, so every goal shares one default cache file name.
        return DailyGoalInfoEntity.class.getSimpleName();
    }

    @Override
    public String GetTURL() {
        return WebAPI.API_URL_DAILY_GOAL;
    }

    @Override
    public String GetListTURL() {
        // Same URL as GetTURL, so list and single requests go to one path.
        return WebAPI.API_URL_DAILY_GOAL;
    }
}
