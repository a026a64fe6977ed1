/*
 * Agenda repository that only uses the generic operations inherited from DataRepositoryImpl.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.repository.IAgendaRepository;

public class AgendaRepositoryImpl extends DataRepositoryImpl<AgendaEntity> implements IAgendaRepository {
    public AgendaRepositoryImpl(Context appContext) {
        super(appContext);
    }
}
