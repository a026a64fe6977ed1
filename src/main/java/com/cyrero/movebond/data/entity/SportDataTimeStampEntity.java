/*
 * Holds, for one device, a latest-upload timestamp for each of six data categories: workout,
 * sleep, activity, health, health summary and timeline. Each value is bound to its JSON key
 * through @SerializedName. The BaseEntity overrides key the entity by device_id, name its default
 * file after the class, and return one URL template for both single and list access.
 */
package com.cyrero.movebond.data.entity;

import com.google.gson.annotations.SerializedName;

public class SportDataTimeStampEntity extends BaseEntity {

    @SerializedName(value = "device_id")
    private String device_id;

    /**
     * These timestamp fields are public, so callers can read or write them directly and bypass the
     * accessors; either route reaches the same field.
     */
    @SerializedName(value = "workout_data_latest_upload_timestamp")
    public long workout_data_latest_upload_timestamp;

    /**
     * A category missing from the JSON stays at 0, the long default, so 0 means either no upload
     * or no value received.
     */
    @SerializedName(value = "sleep_latest_upload_timestamp")
    public long sleep_latest_upload_timestamp;

    @SerializedName(value = "activity_latest_upload_timestamp")
    public long activity_latest_upload_timestamp;

    @SerializedName(value = "health_latest_upload_timestamp")
    public long health_latest_upload_timestamp;

    @SerializedName(value = "healthsummary_data_latest_upload_timestamp")
    public long healthsummary_data_latest_upload_timestamp;

    @SerializedName(value = "timeline_data_latest_upload_timestamp")
    public long timeline_data_latest_upload_timestamp;

    public String getDevice_id() {
        return device_id;
    }

    public long getWorkout_data_latest_upload_timestamp() {
        return workout_data_latest_upload_timestamp;
    }

    public void setWorkout_data_latest_upload_timestamp(long workout_data_latest_upload_timestamp) {
        this.workout_data_latest_upload_timestamp = workout_data_latest_upload_timestamp;
    }

    public long getSleep_latest_upload_timestamp() {
        return sleep_latest_upload_timestamp;
    }

    public void setSleep_latest_upload_timestamp(long sleep_latest_upload_timestamp) {
        this.sleep_latest_upload_timestamp = sleep_latest_upload_timestamp;
    }

    public long getActivity_latest_upload_timestamp() {
        return activity_latest_upload_timestamp;
    }

    public void setActivity_latest_upload_timestamp(long activity_latest_upload_timestamp) {
        this.activity_latest_upload_timestamp = activity_latest_upload_timestamp;
    }

    public long getHealth_latest_upload_timestamp() {
        return health_latest_upload_timestamp;
    }

    public void setHealth_latest_upload_timestamp(long health_latest_upload_timestamp) {
        this.health_latest_upload_timestamp = health_latest_upload_timestamp;
    }

    public long getTimeline_data_latest_upload_timestamp() {
        return timeline_data_latest_upload_timestamp;
    }

    public void setTimeline_data_latest_upload_timestamp(long timeline_data_latest_upload_timestamp) {
        this.timeline_data_latest_upload_timestamp = timeline_data_latest_upload_timestamp;
    }

    /**
     * The id is device_id, which has no initializer and so is null until setDevice_id runs or the
     * JSON supplies device_id.
     */
    @Override
    public String getEntityId() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    /**
     * Returns "SportDataTimeStampEntity", the simple class name, as the default file name.
     */
    @Override
    public String getEntityDefaultFileName() {
        return SportDataTimeStampEntity.class.getSimpleName();
    }

    /**
     * The single and list templates are identical strings that each carry a {$1} token not filled
     * in by this class.
     */
    @Override
    public String GetTURL() {
        return "http://api.example:80/v1.0/timestamp/{$1}";
    }

    @Override
    public String GetListTURL() {
        return "http://api.example:80/v1.0/timestamp/{$1}";
    }
}
