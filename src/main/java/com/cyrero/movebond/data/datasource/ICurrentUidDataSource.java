/*
 * Extends the generic data-source contract for CurrentUidEntity with a read that emits a UI-layer
 * CurrentUid and an update that emits a NetStatus.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.CurrentUid;

import rx.Observable;

public interface ICurrentUidDataSource extends IEntityDataSource<CurrentUidEntity> {

    Observable<CurrentUid> getCurrentUidByCache(CurrentUidEntity currentUidEntity);
    Observable<NetStatus> updateCurrentUidByCache(CurrentUidEntity currentUidEntity);
}
