/*
 * Holds six upload timestamps as longs, one per data category (health summary, workout, activity,
 * health, sleep, timeline), with a getter and setter for each. The fields are public, so callers
 * may read or write them directly as well as through the accessors, and each is 0 until assigned.
 */
package com.cyrero.movebond.data.uiEntity;

public class SportDataTimeStamp extends BaseUiEntity {
    private static final String TAG = "SportDataTimeStamp";

    /**
     * No unit or clock is enforced; each setter stores exactly the value it receives, and 0 is the
     * value a fresh instance holds.
     */
    public long healthsummary_data_latest_upload_timestamp;

    public long workout_data_latest_upload_timestamp;

    public long activity_latest_upload_timestamp;

    public long health_latest_upload_timestamp;

    public long sleep_latest_upload_timestamp;

    public long timeline_data_latest_upload_timestamp;

    public long getHealthsummary_data_latest_upload_timestamp() {
        return healthsummary_data_latest_upload_timestamp;
    }

    public void setHealthsummary_data_latest_upload_timestamp(long healthsummary_data_latest_upload_timestamp) {
        this.healthsummary_data_latest_upload_timestamp = healthsummary_data_latest_upload_timestamp;
    }

    public long getWorkout_data_latest_upload_timestamp() {
        return workout_data_latest_upload_timestamp;
    }

    public void setWorkout_data_latest_upload_timestamp(long workout_data_latest_upload_timestamp) {
        this.workout_data_latest_upload_timestamp = workout_data_latest_upload_timestamp;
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

    public long getSleep_latest_upload_timestamp() {
        return sleep_latest_upload_timestamp;
    }

    public void setSleep_latest_upload_timestamp(long sleep_latest_upload_timestamp) {
        this.sleep_latest_upload_timestamp = sleep_latest_upload_timestamp;
    }

    public long getTimeline_data_latest_upload_timestamp() {
        return timeline_data_latest_upload_timestamp;
    }

    public void setTimeline_data_latest_upload_timestamp(long timeline_data_latest_upload_timestamp) {
        this.timeline_data_latest_upload_timestamp = timeline_data_latest_upload_timestamp;
    }
}
