/*
 * Extends the generic DeviceEntity repository with binding, existence checking, admin transfer and
 * bound-device deletion calls. All four take optional @Nullable String varargs params.
 */
package com.cyrero.movebond.data.repository;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

public interface IDeviceRepository extends IDataRepository<DeviceEntity> {
    /**
     * bindDevice takes a ContactEntity, not the DeviceEntity that the other three calls take.
     */
    Observable<NetStatus> bindDevice(ContactEntity data, @Nullable String... params);

    /**
     * Emits HaveRegisterEntity, the same type that the account repository's email-or-phone
     * registration check uses.
     */
    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity data, @Nullable String... params);

    Observable<NetStatus> transferDeviceAdmin(DeviceEntity data, @Nullable String... params);

    Observable<NetStatus> deleteDeviceBinded(DeviceEntity data, @Nullable String... params);
}
