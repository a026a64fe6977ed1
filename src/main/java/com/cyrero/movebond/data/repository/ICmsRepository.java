/*
 * Extends the generic CmsEntity repository with one send call and two list queries, all returning
 * RxJava Observables.
 */
package com.cyrero.movebond.data.repository;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public interface ICmsRepository extends IDataRepository<CmsEntity> {
    Observable<Cms> sendCms(CmsEntity cmsEnt);
    /**
     * Both list queries take a CmsListEntity rather than a CmsEntity, and each emits a whole
     * List<Cms> as one item.
     */
    Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsEnt);
    Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsEnt);
}
