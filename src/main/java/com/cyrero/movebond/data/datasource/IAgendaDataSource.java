/*
 * Gives agenda entities their own data source type, adding nothing to the generic entity contract.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.AgendaEntity;

public interface IAgendaDataSource extends IEntityDataSource<AgendaEntity> {

}
