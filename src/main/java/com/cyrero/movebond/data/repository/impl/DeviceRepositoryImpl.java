/*
 * Handles device binding, unbinding, admin transfer and existence checks by forwarding to a device
 * data source. The store comes from the factory's create, with a fresh DeviceEntity as the
 * selector. It also exposes an action that records a device in the cached CurrentUid. The action
 * reads that record through CurrentUidModel, adds the device when its id is not yet listed, makes
 * it the current device, and writes the record back through a new EntityCacheImpl.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;
import android.support.annotation.Nullable;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.IDeviceDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.DeviceEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.repository.IDeviceRepository;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.data.uiEntity.Device;

import rx.Observable;
import rx.functions.Action1;

public class DeviceRepositoryImpl extends DataRepositoryImpl<DeviceEntity> implements IDeviceRepository {

    private Context mContext;

    public DeviceRepositoryImpl(Context appContext) {
        super(appContext);
        mContext = appContext;
    }

    @Override
    public Observable<NetStatus> bindDevice(ContactEntity contact, @Nullable String... urlParam) {
        // The contact, not a device entity, is what bindDevice sends; the blank DeviceEntity only
        // selects the store.
        IDeviceDataSource dataStore = (IDeviceDataSource) dataStoreFactory.create(new DeviceEntity());
        return dataStore.bindDevice(contact,urlParam);
    }

    @Override
    public Observable<NetStatus> deleteDeviceBinded(DeviceEntity deviceEntity, @Nullable String... urlParam) {
        IDeviceDataSource dataStore = (IDeviceDataSource) dataStoreFactory.create(new DeviceEntity());
        return dataStore.deleteDeviceBinded(deviceEntity,urlParam);
    }

    @Override
    public Observable<NetStatus> transferDeviceAdmin(DeviceEntity deviceEntity, @Nullable String... urlParam) {
        IDeviceDataSource dataStore = (IDeviceDataSource) dataStoreFactory.create(new DeviceEntity());
        return dataStore.transferDeviceAdmin(deviceEntity,urlParam);
    }

    @Override
    public Observable<HaveRegisterEntity> checkDeviceIsExist(DeviceEntity deviceEntity, @Nullable String... urlString) {
        IDeviceDataSource dataStore = (IDeviceDataSource) dataStoreFactory.create(new DeviceEntity());
        return dataStore.checkDeviceIsExist(deviceEntity,urlString);
    }


    /**
     * Public, so callers can chain it onto a Device stream. It needs mContext to build the cache,
     * and the entry's type comes from AccountModel.
     */
    public final Action1<Device> saveUidToCacheAction = new Action1<Device>() {
        @Override
        public void call(final Device t) {
            // A null Device is ignored, and so is a missing CurrentUidModel instance.
            if (t != null) {
                final IEntityCache<CurrentUidEntity> uidCache = new EntityCacheImpl<>(mContext);
                if (null != CurrentUidModel.getInstance()) {
                    CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                        @Override
                        public void onNext(CurrentUid currentUid) {
                            super.onNext(currentUid);
                            // Device ids are compared without regard to case, so "AB12" and "ab12"
                            // count as the same device.
                            boolean isContaint = false;
                            for (DeviceIdTypeEntity idType : currentUid.getDevice_id_list()) {
                                if (idType.getDevice_id().equalsIgnoreCase(t.getDevice_id())) {
                                    isContaint = true;
                                }
                            }
                            // Only a new id changes the cache. For an id already listed,
                            // current_device_id is not switched to it and nothing is written.
                            if (!isContaint) {
                                DeviceIdTypeEntity deviceIdType = new DeviceIdTypeEntity();
                                deviceIdType.setDevice_id(t.getDevice_id());
                                // The type recorded is the app's current device type at the time
                                // of the call, not a value taken from the Device itself.
                                deviceIdType.setDevice_type(AccountModel.getInstance().getCurrentDeviceType().getValue());
                                currentUid.setCurrent_device_id(deviceIdType);
                                currentUid.getDevice_id_list().add(deviceIdType);
                                // The new entry is both set as current and appended to
                                // device_id_list before the whole record is written back.
                                uidCache.put(new CurrentUidEntity(), currentUid, CurrentUid.class);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }
                    });
                }
            }
        }
    };

}
