/*
 * Extends the generic data-source contract for DeviceEntity with bind, admin-transfer, delete and
 * existence-check calls; all but the existence check emit a NetStatus.
 */
package com.cyrero.movebond.data.datasource;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public interface IDeviceDataSource extends IEntityDataSource<DeviceEntity> {

    /**
     * Binding takes a ContactEntity rather than a DeviceEntity, and the Nullable varargs allow the
     * trailing parameters to be omitted or null.
     */
    Observable<NetStatus> bindDevice(ContactEntity contactEntity, @Nullable String... urlParams);

    Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, @Nullable String... urlParams);

    Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, @Nullable String... urlParam);

    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity,@Nullable String... urlParam);
}
