/*
 * Adds device registration and group-binding calls to the generic REST calls over DeviceEntity.
 * Like the inherited calls, each of them takes the optional url varargs. The existence check emits
 * a HaveRegisterEntity, and the other three report a NetStatus.
 */
package com.cyrero.movebond.data.net;

import android.support.annotation.Nullable;

import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;

import rx.Observable;

/**
 * bindDevice is the one call here whose request is a ContactEntity rather than the interface's own
 * DeviceEntity.
 */
public interface IDeviceApi extends IRestApi<DeviceEntity> {
    //检查设备是否激活注册
    Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity,@Nullable String... url);

    //群管理员转移
    Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity,@Nullable String... url);

    //群成员绑定被绑定的设备
    Observable<NetStatus> bindDevice(ContactEntity contactEntity,@Nullable String... url);

    //群管理员直接删除被绑定的群设备
   Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity,@Nullable String... url);
}
