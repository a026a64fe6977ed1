/*
 * Ties the agenda entity type and its JSON mapper to RestApiImpl as an IAgendaApi; the class
 * itself declares only a constructor that passes both arguments to the base.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IAgendaApi;

public class AgendaApiImpl extends RestApiImpl<AgendaEntity> implements
        IAgendaApi {

    public AgendaApiImpl(Context context,
                         EntityJsonMapper<AgendaEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

}
