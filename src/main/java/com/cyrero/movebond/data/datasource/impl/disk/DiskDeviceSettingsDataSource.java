/*
 * Disk data source for device settings. It adds one read, getLocalDeviceSettingsById, which builds
 * a key entity and queries the IEntityCache held by DiskEntityDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public class DiskDeviceSettingsDataSource extends DiskEntityDataSource<DeviceSettingsEntity> implements IDeviceSettingsDataSource {

    public DiskDeviceSettingsDataSource(IEntityCache<DeviceSettingsEntity> tCache) {
        super(tCache);
    }

    /**
     * Builds a DeviceSettingsEntity as the lookup key and returns tEntityCache.get's Observable as
     * it is, so any miss or error is reported the way that cache reports it.
     */
    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String id) {
        DeviceSettingsEntity deviceSettingsEntity=new DeviceSettingsEntity();
        // Only device_id is set on the key entity. Any lookup match therefore rests on that field
        // alone.
        deviceSettingsEntity.setDevice_id(id);
        return tEntityCache.get(deviceSettingsEntity,DeviceSettings.class);
    }

}
