/*
 * Binds the agenda entity type to a generic REST API and an entity cache. It declares no methods,
 * so every IAgendaDataSource operation is served by inherited CloudEntityDataSource code.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAgendaDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.net.IRestApi;

public class CloudAgendaDataSource extends CloudEntityDataSource<AgendaEntity> implements IAgendaDataSource {

    public CloudAgendaDataSource(IRestApi<AgendaEntity> api, IEntityCache<AgendaEntity> tCache) {
        super(api, tCache);
    }
}
