package com.cyrero.movebond.data.uiEntity;

import com.cyrero.movebond.data.entity.tmp.NetStatus;

/**
 * Base of the entities the screens use. It keeps the reply status copied from the cloud entity,
 * so a subscriber can react to error_id (DefaultSubscriber).
 */
public class BaseUiEntity extends NetStatus {
}
