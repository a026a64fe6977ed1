/*
 * Disk data source that keeps the current uid in the IEntityCache held by DiskEntityDataSource.
 * Reads go through the inherited getEntityByIdT with the CurrentUidEntity and CurrentUid class
 * pair. Writes copy the given entity into a new CurrentUid and put it into tEntityCache inside a
 * deferred Observable.
 */
package com.cyrero.movebond.data.datasource.impl.disk;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.ICurrentUidDataSource;
import com.cyrero.movebond.data.datasource.impl.DiskEntityDataSource;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.exception.InternalException;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;
import rx.Subscriber;

public class DiskCurrentUidDataSource extends DiskEntityDataSource<CurrentUidEntity> implements ICurrentUidDataSource {

    public DiskCurrentUidDataSource(IEntityCache<CurrentUidEntity> tCache) {
        super(tCache);
    }

    /**
     * Delegates to the inherited getEntityByIdT, passing the caller's entity together with the
     * entity and UI classes. What counts as a hit or a miss is decided there.
     */
    @Override
    public Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity) {
        return getEntityByIdT(currentUidEntity,CurrentUidEntity.class,CurrentUid.class);
    }

    @Override
    public Observable<NetStatus> updateCurrentUidByCache(final CurrentUidEntity currentUidEntity) {
        // Nothing runs until subscription, and every subscription performs the copy and the put
        // again. A caller that never subscribes leaves the cache unchanged.
        return Observable.create(new Observable.OnSubscribe<NetStatus>() {
            @Override
            public void call(Subscriber<? super NetStatus> subscriber) {
                NetStatus networkStatus;
                try {
                    CurrentUid currentUid=new CurrentUid();
                    NetUtil.copyPriperties(currentUidEntity,currentUid);
                    // The key passed to put is a newly constructed CurrentUidEntity, not
                    // currentUidEntity. The caller's data reaches the cache only through the
                    // copied CurrentUid value.
                    tEntityCache.put(new CurrentUidEntity(),currentUid,CurrentUid.class);

                    // A bare NetStatus is emitted as the success signal, followed by onCompleted,
                    // so a successful write yields exactly one item.
                    networkStatus =new NetStatus();
                    subscriber.onNext(networkStatus);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    // Failures arrive as InternalException wrapping the caught exception.
                    subscriber.onError(new InternalException(e));
                }
            }
        });
    }
}
