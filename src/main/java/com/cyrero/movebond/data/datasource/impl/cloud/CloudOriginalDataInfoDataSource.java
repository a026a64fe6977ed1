/*
 * Reads original sport data by handing the OriginalDataInfoEntity to the original-data API and
 * returning its OriginalDataInfo Observable unchanged. No caching or mapping is added.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IOriginalDataSouce;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.net.IOriginalDataInfoApi;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.Observable;

public class CloudOriginalDataInfoDataSource extends CloudEntityDataSource<OriginalDataInfoEntity> implements IOriginalDataSouce {

    /**
     * This is the same object given to the base class, kept typed as IOriginalDataInfoApi so
     * getOriginalSportData can be called.
     */
    private final IOriginalDataInfoApi mApi;

    public CloudOriginalDataInfoDataSource(IOriginalDataInfoApi api, IEntityCache<OriginalDataInfoEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    @Override
    public Observable<OriginalDataInfo> getOriginalSportData(OriginalDataInfoEntity actInfoEntity) {
        return mApi.getOriginalSportData(actInfoEntity);
    }
}
