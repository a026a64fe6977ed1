/*
 * Gives IBadgeApi a RestApiImpl typed on BadgeEntity; apart from a constructor handing the context
 * and mapper to the base class, it declares nothing of its own.
 */
package com.cyrero.movebond.data.net.impl;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.mapper.EntityJsonMapper;
import com.cyrero.movebond.data.net.IBadgeApi;

public class BadgeApiImpl extends RestApiImpl<BadgeEntity> implements
        IBadgeApi {

    public BadgeApiImpl(Context context,
            EntityJsonMapper<BadgeEntity> entityJsonMapper) {
        super(context, entityJsonMapper);
    }

}
