/*
 * Disk data source for DeviceEntity that hands its cache to DiskEntityDataSource. It declares four
 * IDeviceDataSource operations: binding, deleting a binding, transferring admin and checking
 * existence. Each one throws UnsupportedOperationException instead of returning an Observable, so
 * the only working behaviour is what the superclass provides.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public class DiskDeviceDataSource extends DiskEntityDataSource<DeviceEntity> implements IDeviceDataSource {
    public DiskDeviceDataSource(IEntityCache<DeviceEntity> tCache) {
        super(tCache);
    }

    /**
     * The parameter is a ContactEntity even though it is named deviceEntity. Its type does not
     * matter here, because the method throws on every call, whatever urlParam holds.
     */
    @Override
    public Observable<NetStatus> bindDevice(ContactEntity deviceEntity, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }

    /**
     * This throws synchronously like the three methods above. A caller that waits for the error in
     * a subscriber never receives it, because the exception escapes the call itself.
     */
    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, @Nullable String... urlParam) {
        throw new UnsupportedOperationException("Operation is not available!!!");
    }
}
