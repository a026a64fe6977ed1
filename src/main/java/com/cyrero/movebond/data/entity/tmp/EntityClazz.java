/*
 * Ties each entity class in the data layer to an enum constant keyed by that class's simple name,
 * and resolves a name back to its constant through a map filled once in the static block. Because
 * the keys come from getSimpleName, renaming an entity class changes the accepted string with no
 * edit here. For example, lookup("FenceEntity") returns FENCE_ENTITY, while an unknown or
 * differently cased name returns null.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.FileEntity;
import com.cyrero.movebond.data.entity.HealthInfoEntity;
import com.cyrero.movebond.data.entity.HealthSummaryInfoEntity;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.SleepInfoEntity;
import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.TimeLineEntity;
import com.cyrero.movebond.data.entity.VcsEntity;
import com.cyrero.movebond.data.entity.WorkoutEntity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EntityClazz {
    ACCOUNT_ENTITY(AccountEntity.class.getSimpleName()),
    ACT_INFO_ENTITY(ActInfoEntity.class.getSimpleName()),
    SLEEP_INFO_ENTITY(SleepInfoEntity.class.getSimpleName()),
    AGENDA_ENTITY(AgendaEntity.class.getSimpleName()),
    BADGE_ENTITY(BadgeEntity.class.getSimpleName()),
    CMS_ENTITY(CmsEntity.class.getSimpleName()),
    CURRENT_UID_ENTITY(CurrentUidEntity.class.getSimpleName()),
    CONTACT_ENTITY(ContactEntity.class.getSimpleName()),
    DAILYGOAL_ENITITY(DailyGoalInfoEntity.class.getSimpleName()),
    DEVICE_ENTITY(DeviceEntity.class.getSimpleName()),
    DEVICE_SETTINGS_ENTITY(DeviceSettingsEntity.class.getSimpleName()),
    FENCE_ENTITY(FenceEntity.class.getSimpleName()),
    FILE_ENTITY(FileEntity.class.getSimpleName()),
    /**
     * This constant is keyed by HealthInfoEntity, so lookup("HealthInfoEntity") is the call that
     * resolves to it.
     */
    HEART_INFO_ENTITY(HealthInfoEntity.class.getSimpleName()),
    HEALTH_SUMMARY_INFO_ENTITY(HealthSummaryInfoEntity.class.getSimpleName()),
    LBS_ENTITY(LbsEntity.class.getSimpleName()),
    SPORT_DATA_TIME_STAMP(SportDataTimeStampEntity.class.getSimpleName()),
    TIMELINE_ENTITY(TimeLineEntity.class.getSimpleName()),
    VCS_ENTITY(VcsEntity.class.getSimpleName()),
    WORKOUT_ENITITY(WorkoutEntity.class.getSimpleName()),
    ORIGINAL_DATA_INFO_ENTITY(OriginalDataInfoEntity.class.getSimpleName());

    private String name;

    private EntityClazz(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.name;
    }

    /**
     * The map must be declared before the static block. Enum constants are built first, then
     * static fields in textual order, so moving this line below the block would leave it null when
     * the loop runs.
     */
    private static final Map<String, EntityClazz> lookup = new HashMap<>();

    static
    {
        // Each simple name here is distinct; if two entities ever shared one, the later constant
        // in declaration order would overwrite the earlier one in the map.
        for (EntityClazz s : EnumSet.allOf(EntityClazz.class))
            lookup.put(s.getValue(), s);
    }

    public static EntityClazz lookup(String value) {
        return lookup.get(value);
    }
}
