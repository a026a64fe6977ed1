/*
 * Binds DataRepositoryImpl to SportDataTimeStampEntity under ISportDataTimeStampRepository;
 * everything beyond the constructor, which passes the application context upward, is inherited.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.repository.ISportDataTimeStampRepository;

public class SportDataTimeStampRepositoryImpl extends DataRepositoryImpl<SportDataTimeStampEntity> implements ISportDataTimeStampRepository {


    public SportDataTimeStampRepositoryImpl(Context appContext) {
        super(appContext);

    }


}
