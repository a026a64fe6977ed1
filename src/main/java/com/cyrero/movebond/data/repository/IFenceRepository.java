/*
 * Binds the generic IDataRepository contract to FenceEntity and adds no operations of its own.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.FenceEntity;

public interface IFenceRepository extends IDataRepository<FenceEntity>{

}
