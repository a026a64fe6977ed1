/*
 * Binds device settings entities to a generic REST API and an entity cache, with remote operations
 * coming from CloudEntityDataSource. The only method declared here is the local lookup required by
 * IDeviceSettingsDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.net.IRestApi;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public class CloudDeviceSettingsEntityDataSource extends CloudEntityDataSource<DeviceSettingsEntity> implements IDeviceSettingsDataSource {

    /**
     * The constructor takes the generic IRestApi, so no settings-specific API calls are reachable
     * from this class.
     */
    public CloudDeviceSettingsEntityDataSource(IRestApi<DeviceSettingsEntity> api, IEntityCache<DeviceSettingsEntity> tCache) {
        super(api, tCache);
    }

    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String device_id) {
        return null;
    }
}
