/*
 * Gson-mapped reply wrapper; getListT hands the badges to generic BaseListEntity code.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of badge/{device_id}: the badges under the key "badge".
 */
public class BadgeListEntity implements BaseListEntity<BadgeEntity> {
    /**
     * The key is the singular "badge"; a reply using any other key leaves the list null.
     */
    @SerializedName("badge")
    private List<BadgeEntity> badge;

    public List<BadgeEntity> getBadge() {
        return badge;
    }

    public void setBadge(List<BadgeEntity> badge) {
        this.badge = badge;
    }

    @Override
    public List<BadgeEntity> getListT() {
        return badge;
    }
}
