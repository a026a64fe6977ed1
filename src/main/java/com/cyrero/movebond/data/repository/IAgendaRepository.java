/*
 * Binds the generic IDataRepository contract to AgendaEntity and adds no operations of its own.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.AgendaEntity;

public interface IAgendaRepository extends IDataRepository<AgendaEntity> {

}
