/*
 * Gson target for the device list reply; BaseListEntity code reads the devices through getListT.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;

import java.util.List;

/**
 * Reply of device/list: {"error_id":0,"devices":[{...},...]}.
 */
public class DeviceListEntity implements BaseListEntity<DeviceEntity> {
    /**
     * Without SerializedName, Gson matches the JSON key by field name, so renaming this field
     * breaks parsing.
     */
    private List<DeviceEntity> devices;

    public List<DeviceEntity> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceEntity> devices) {
        this.devices = devices;
    }

    @Override
    public List<DeviceEntity> getListT() {
        return devices;
    }
}
