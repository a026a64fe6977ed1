package com.cyrero.movebond.data.uiEntity;

/**
 * Location of a device as the screens use it; start and end bound a history query. Field names
 * match LbsEntity, which NetUtil.copyPriperties fills from and into.
 */
public class Lbs extends BaseUiEntity {

    private String device_id;
    private long start;
    private long end;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
