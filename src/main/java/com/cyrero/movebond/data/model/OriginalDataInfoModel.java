/*
 * Keeps one OriginalDataInfoModel that uploads and fetches raw sport data through
 * OriginalDataInfoRepositoryImpl on the io scheduler and delivers results on the main thread.
 * initModel must run before getInstance. Fetching stamps the request with DeviceModel's current
 * device. Uploading adds no device id of its own. No state is kept apart from the repository.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.OriginalDataInfoEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IOriginalDataInfoRepository;
import com.cyrero.movebond.data.repository.impl.OriginalDataInfoRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.OriginalDataInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OriginalDataInfoModel extends BaseModel {
    private static OriginalDataInfoModel dataModel;
    IOriginalDataInfoRepository actInfoRepository;

    /**
     * Throws UnsupportedOperationException when initModel has not run.
     */
    public static OriginalDataInfoModel getInstance() {
        if (dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
        }
        return dataModel;
    }

    /**
     * Only the first call builds the model.
     */
    public static void initModel(Context context) {
        if (dataModel == null)
            dataModel = new OriginalDataInfoModel(context);
    }

    private OriginalDataInfoModel(Context context) {
        actInfoRepository = new OriginalDataInfoRepositoryImpl(context);
    }

    /**
     * A null actInfo does nothing. The entity carries only the fields copied from actInfo, and the
     * key argument is the literal shown, not a device id.
     */
    public void updatOriginalSportData(OriginalDataInfo actInfo, DefaultSubscriber<NetStatus> subscriber) {
        if (actInfo != null) {
            OriginalDataInfoEntity ActOriginalDataInfoEntity = new OriginalDataInfoEntity();
            NetUtil.copyPriperties(actInfo, ActOriginalDataInfoEntity);
            actInfoRepository.addT(ActOriginalDataInfoEntity, OriginalDataInfoEntity.class, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        }
    }

    /**
     * The current device id is written onto the caller's actInfo before copying, so the caller's
     * object is changed and the fetch always targets the current device.
     */
    public void getOriginalSportData(OriginalDataInfo actInfo, DefaultSubscriber<OriginalDataInfo> subscriber) {
        if (actInfo != null) {
            actInfo.setDevice_id(DeviceModel.getInstance().getCurrDevice().getDevice_id());
            OriginalDataInfoEntity actOriginalDataInfoEntity = new OriginalDataInfoEntity();
            NetUtil.copyPriperties(actInfo, actOriginalDataInfoEntity);
            actInfoRepository.getOriginalSportData(actOriginalDataInfoEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

}
