/*
 * Badge repository that only uses the generic operations inherited from DataRepositoryImpl.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.repository.IBadgeDataRepository;

public class BadgeRepositoryImpl extends DataRepositoryImpl<BadgeEntity> implements IBadgeDataRepository {
    public BadgeRepositoryImpl(Context appContext) {
        super(appContext);
    }
}
