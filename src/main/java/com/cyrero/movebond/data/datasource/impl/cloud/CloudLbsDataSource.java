/*
 * Fetches location history and syncs device locations through the location API. It attaches
 * saveToCacheAction with doOnNext so each emitted Lbs is offered to the inherited entity cache
 * before subscribers see it. Entries are put under an LbsEntity that carries only the reply's
 * device_id.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ILbsDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.net.ILbsApi;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.Observable;
import rx.functions.Action1;

public class CloudLbsDataSource extends CloudEntityDataSource<LbsEntity> implements ILbsDataSource {

    private final ILbsApi mApi;

    public CloudLbsDataSource(ILbsApi api, IEntityCache<LbsEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    /**
     * 保存到缓存
     */
    private final Action1<Lbs> saveToCacheAction = lbs -> {
        // Only replies with error_id 0 are cached. Unlike the account action, device_id is not
        // checked for blankness, so it is copied whatever its value.
        if (lbs != null
                && lbs.getError_id() == 0) {
            LbsEntity entity = new LbsEntity();
            entity.setDevice_id(lbs.getDevice_id());
            tEntityCache.put(entity, lbs, Lbs.class);
        }
    };

    @Override
    public Observable<Lbs> getHistoryLocation(LbsEntity lbsEntity) {
        return mApi.getHistoryLocation(lbsEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Lbs> syncDeviceLocation(List<Device> devices) {
        // Takes a list of Device objects rather than an LbsEntity, yet every Lbs emitted still
        // goes through saveToCacheAction.
        return mApi.syncDeviceLocation(devices).doOnNext(saveToCacheAction);
    }
}
