/*
 * Binds the generic IDataRepository contract to SportDataTimeStampEntity and adds no operations of
 * its own.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;

public interface ISportDataTimeStampRepository extends IDataRepository<SportDataTimeStampEntity> {
}
