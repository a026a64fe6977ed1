/*
 * Extends the generic entity data source for activity info with one call that takes an
 * ActInfoEntity and emits an ActInfo through an Observable.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.ActInfoEntity;
import com.cyrero.movebond.data.uiEntity.ActInfo;

import rx.Observable;

public interface IActDataSource extends IEntityDataSource<ActInfoEntity> {

    Observable<ActInfo> getDashboardData (final ActInfoEntity entity);

}
