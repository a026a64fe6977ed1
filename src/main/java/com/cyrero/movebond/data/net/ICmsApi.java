/*
 * Adds message calls to the generic REST calls over CmsEntity. Sending takes a CmsEntity and emits
 * a Cms. Both list fetches take a CmsListEntity and emit a whole List of Cms in one item.
 */
package com.cyrero.movebond.data.net;

import com.cyrero.movebond.data.entity.CmsEntity;
import com.cyrero.movebond.data.entity.tmp.CmsListEntity;
import com.cyrero.movebond.data.uiEntity.Cms;

import java.util.List;

import rx.Observable;

public interface ICmsApi extends IRestApi<CmsEntity> {
    //CMS,用户推送消息
    Observable<Cms> sendCms(CmsEntity cmsEntity);

    //通知列表
    Observable<List<Cms>> getCmsListNotification(CmsListEntity cmsListEntity);

    //消息列表
    Observable<List<Cms>> getCmsListMessage(CmsListEntity cmsListEntity);
}
