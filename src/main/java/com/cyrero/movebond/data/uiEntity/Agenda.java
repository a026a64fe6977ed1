package com.cyrero.movebond.data.uiEntity;

/**
 * Agenda item of a device as the screens use it. Field names match AgendaEntity, which
 * NetUtil.copyPriperties fills from and into.
 */
public class Agenda extends BaseUiEntity {

    private String device_id;

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
