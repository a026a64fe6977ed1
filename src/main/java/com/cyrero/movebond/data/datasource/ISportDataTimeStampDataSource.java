/*
 * Binds the generic entity data-source contract to SportDataTimeStampEntity without adding
 * operations.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public interface ISportDataTimeStampDataSource extends IEntityDataSource<SportDataTimeStampEntity>{


}
