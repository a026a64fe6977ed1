/*
 * Connects contact entities to a generic REST API and an entity cache. It has no members of its
 * own, so each IContactDataSource operation comes from CloudEntityDataSource.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IContactDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.ContactEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudContactEntityDataSource extends CloudEntityDataSource<ContactEntity> implements IContactDataSource {

    public CloudContactEntityDataSource(IRestApi<ContactEntity> api, IEntityCache<ContactEntity> tCache) {
        super(api, tCache);
    }
}
