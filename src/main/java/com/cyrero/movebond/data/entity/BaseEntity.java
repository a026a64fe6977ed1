package com.cyrero.movebond.data.entity;

import com.cyrero.movebond.data.entity.tmp.NetStatus;

/**
 * Base of every cloud entity. It carries the reply status (error_id, error_msg) that Gson reads
 * with the entity, and tells the REST layer and the cache where the entity lives: GetTURL for one
 * entity, GetListTURL for a list ("{$1}" stands for the entity id), getEntityId and
 * getEntityDefaultFileName for the cache file.
 */
public abstract class BaseEntity extends NetStatus {

    public abstract String getEntityId();

    public abstract String getEntityDefaultFileName();

    public abstract String GetTURL();

    public abstract String GetListTURL();
}
