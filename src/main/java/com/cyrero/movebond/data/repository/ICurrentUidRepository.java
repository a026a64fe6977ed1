/*
 * Extends the generic CurrentUidEntity repository with a cache read that emits a CurrentUid and a
 * cache write that emits only a NetStatus result.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

public interface ICurrentUidRepository extends IDataRepository<CurrentUidEntity> {
    Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUid);
    Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUid);
}
