/*
 * Keeps one LbsModel that fetches a device's latest location, its location history, and a batch
 * location sync through LbsRepositoryImpl on the io scheduler, delivering each Lbs on the main
 * thread. initModel must run before getInstance. Latest-location and sync results pass through
 * saveRecentlyLocation first, which attaches successful results to the matching DeviceModel
 * devices. History results are not cached.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.LbsEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ILbsRepository;
import com.cyrero.movebond.data.repository.impl.LbsRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.data.uiEntity.Lbs;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class LbsModel extends BaseModel {
    private static LbsModel dataModel;
    ILbsRepository lbsRepository;

    /**
     * Throws until initModel has run.
     */
    public static LbsModel getInstance() {
        if (dataModel == null)
            throw new UnsupportedOperationException("Didn't finish the LbsModel initialization");
        return dataModel;
    }

    /**
     * Repeat calls keep the first instance.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new LbsModel(context);
    }

    private LbsModel(Context context) {
        lbsRepository = new LbsRepositoryImpl(context);
    }

    /**
     * The same imei value is both the entity's device id and the request key.
     */
    public void getRecentlyLocation(String imei, final DefaultSubscriber<Lbs> subscriber) {
        LbsEntity lbsEntity = new LbsEntity();
        lbsEntity.setDevice_id(imei);
        lbsRepository.getT(lbsEntity, LbsEntity.class, Lbs.class, imei)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveRecentlyLocation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The caller's Lbs is copied into the request entity. The result goes straight to the
     * subscriber without updating any device.
     */
    public void getHistoryLocations(Lbs lbs, final DefaultSubscriber<Lbs> subscriber) {
        LbsEntity lbsEntity = new LbsEntity();
        NetUtil.copyPriperties(lbs, lbsEntity);
        lbsRepository
                .getHistoryLocation(lbsEntity)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * The Lbs stream for the given devices can emit several values. Each one is passed through
     * saveRecentlyLocation before it reaches the subscriber.
     */
    public void syncDeviceLocation(List<Device> sIMEI, final DefaultSubscriber<Lbs> subscriber) {
        lbsRepository
                .syncDeviceLocation(sIMEI)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveRecentlyLocation)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }

    /**
     * Unlike the settings cache step, this has no null check, so each emitted Lbs and its device
     * id must be non-null. Only error_id 0 is stored, on every device whose id matches regardless
     * of case.
     */
    Action1<Lbs> saveRecentlyLocation = lbs -> {
        if (lbs.getError_id() == 0) {
            for (Device device : DeviceModel.getInstance().getAllDeviceList()) {
                if (lbs.getDevice_id().equalsIgnoreCase(device.getDevice_id()))
                    device.setLbs(lbs);
            }
        }
    };
}
