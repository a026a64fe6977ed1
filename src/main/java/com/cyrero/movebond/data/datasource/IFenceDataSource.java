/*
 * Binds the generic entity data-source contract to FenceEntity without adding operations.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.FenceEntity;

public interface IFenceDataSource extends IEntityDataSource<FenceEntity> {


}
