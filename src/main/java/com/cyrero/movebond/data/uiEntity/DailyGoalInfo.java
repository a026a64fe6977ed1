package com.cyrero.movebond.data.uiEntity;

/**
 * Daily step goal as the screens use it. Field names match
 * {@link com.cyrero.movebond.data.entity.DailyGoalInfoEntity}.
 */
public class DailyGoalInfo extends BaseUiEntity {

    private String user_id;
    private String device_id;
    private long steps;

    public long getSteps() {
        return steps;
    }

    public void setSteps(long steps) {
        this.steps = steps;
    }
}
