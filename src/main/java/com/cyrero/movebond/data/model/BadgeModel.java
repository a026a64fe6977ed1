/*
 * Holds a singleton, created by initModel, that reads and updates a device's badges through the
 * badge repository. Each request runs on the io scheduler and reports to the subscriber on the
 * Android main thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.BadgeEntity;
import com.cyrero.movebond.data.entity.tmp.BadgeListEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IBadgeDataRepository;
import com.cyrero.movebond.data.repository.impl.BadgeRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Badge;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BadgeModel extends BaseModel{
    private static BadgeModel dataModel;

    /**
     * Throws until initModel has run, and only the first initModel call builds the instance.
     */
    public static BadgeModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the BadgeModel initialization");
        }
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new BadgeModel(context);
        }
    }

    private BadgeModel(Context context) {
        repository = new BadgeRepositoryImpl(context);
    }

    IBadgeDataRepository repository;

    public void getBadgeList(String device_id, DefaultSubscriber<List<Badge>> subscriber) {
        BadgeEntity badgeEntity = new BadgeEntity();
        // Unlike the agenda request, the query entity carries the device id as well as passing it
        // to the repository.
        badgeEntity.setDevice_id(device_id);
        repository.getWrapListT(badgeEntity, BadgeListEntity.class, Badge.class, device_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    public void updateBadge(Badge badge, String device_id, DefaultSubscriber<NetStatus> subscriber) {
        // A null badge is ignored and the subscriber gets no callback. Otherwise device_id is set
        // after the copy, so it wins over any copied value.
        if (badge != null) {
            BadgeEntity badgeEntity = new BadgeEntity();
            NetUtil.copyPriperties(badge, badgeEntity);
            badgeEntity.setDevice_id(device_id);
            repository.updateT(badgeEntity, BadgeEntity.class, device_id).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }
}
