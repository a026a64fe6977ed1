/*
 * Binds the generic IDataRepository contract to BadgeEntity and adds no further operations.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.BadgeEntity;

public interface IBadgeDataRepository extends IDataRepository<BadgeEntity> {

}
