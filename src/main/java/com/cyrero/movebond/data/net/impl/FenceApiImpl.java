/*
 * Ties RestApiImpl to FenceEntity for IFenceApi; its only code is a constructor that hands the
 * context and mapper to the superclass.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IFenceApi;

public class FenceApiImpl extends RestApiImpl<FenceEntity> implements IFenceApi{
    public FenceApiImpl(Context context, EntityJsonMapper<FenceEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }
}
