/*
 * Reads device settings for one device id from the local store only, without touching the network
 * or applying a scheduler.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.datasource.IDeviceSettingsDataSource;
import com.cyrero.movebond.data.entity.DeviceSettingsEntity;
import com.cyrero.movebond.data.repository.IDeviceSettingsRepository;
import com.cyrero.movebond.data.uiEntity.DeviceSettings;

import rx.Observable;

public class DeviceSettingsRepositoryImpl extends DataRepositoryImpl<DeviceSettingsEntity> implements IDeviceSettingsRepository {
    public DeviceSettingsRepositoryImpl(Context appContext) {
        super(appContext);
    }

    @Override
    public Observable<DeviceSettings> getLocalDeviceSettingsById(String deviceId) {
        // A blank DeviceSettingsEntity only selects the local store; the deviceId string
        // identifies the record.
        IDeviceSettingsDataSource dataStore = (IDeviceSettingsDataSource) dataStoreFactory.createLocalDataStore(new DeviceSettingsEntity());
        return dataStore.getLocalDeviceSettingsById(deviceId);
    }
}
