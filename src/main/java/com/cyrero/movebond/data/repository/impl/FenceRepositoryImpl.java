/*
 * Binds the generic DataRepositoryImpl to FenceEntity under IFenceRepository, adding only a
 * constructor that passes the application context upward.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.FenceEntity;
import com.cyrero.movebond.data.repository.IFenceRepository;

public class FenceRepositoryImpl extends DataRepositoryImpl<FenceEntity>implements IFenceRepository {



    public FenceRepositoryImpl(Context appContext) {
        super(appContext);

    }


}
