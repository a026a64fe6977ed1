/*
 * Binds ISportDataTimeStampApi to the shared RestApiImpl base for SportDataTimeStampEntity. The
 * constructor only passes the context and JSON mapper up, and the class adds no requests of its
 * own.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.ISportDataTimeStampApi;

public class SportDataTimeStampApiImpl extends RestApiImpl<SportDataTimeStampEntity> implements ISportDataTimeStampApi {

    public SportDataTimeStampApiImpl(Context context, EntityJsonMapper<SportDataTimeStampEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }
}
