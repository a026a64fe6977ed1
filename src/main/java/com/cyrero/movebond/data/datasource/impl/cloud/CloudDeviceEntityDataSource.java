/*
 * Handles device binding operations: bind, delete a binding, transfer admin and check whether a
 * device exists. Each one forwards its entity and the optional mids varargs unchanged to the
 * device API. Binding takes a ContactEntity, while the other three take a DeviceEntity. Three
 * calls return a NetStatus and the existence check returns a HaveRegisterEntity. No results are
 * cached.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IDeviceApi;

import rx.Observable;

public class CloudDeviceEntityDataSource extends CloudEntityDataSource<DeviceEntity> implements IDeviceDataSource {

    /**
     * This field is not final, unlike the API fields in most sibling sources. It is assigned only
     * in the constructor.
     */
    private IDeviceApi deviceApi;

    public CloudDeviceEntityDataSource(IDeviceApi api, IEntityCache<DeviceEntity> tCache) {
        super(api, tCache);
        deviceApi = api;
    }

    @Override
    public Observable<NetStatus> bindDevice(ContactEntity contactEntity, @Nullable String... mids) {
        // When the caller passes no mids, Java supplies an empty array. An explicit null is also
        // allowed by @Nullable and is forwarded as null.
        return deviceApi.bindDevice(contactEntity, mids);
    }

    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, @Nullable String... mids) {
        return deviceApi.deleteDeviceBinded(deviceEntity, mids);
    }

    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, @Nullable String... mids) {
        return deviceApi.transferDeviceAdmin(deviceEntity, mids);
    }

    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, @Nullable String... mids) {
        return deviceApi.checkDeviceIsExist(deviceEntity, mids);
    }
}
