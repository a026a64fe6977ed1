/*
 * Sport-data timestamps for a device are read and written through one shared instance wrapping a
 * timestamp repository; initModel sets it up and getInstance returns it. Reads take an explicit
 * device id, while writes take the device id from DeviceModel's current device. Both subscribe the
 * given subscriber with repository work on the Rx IO scheduler and callbacks on the Android main
 * thread. Both do nothing on a null argument, leaving the subscriber uncalled.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.SportDataTimeStampEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ISportDataTimeStampRepository;
import com.cyrero.movebond.data.repository.impl.SportDataTimeStampRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.SportDataTimeStamp;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SportDataTimeStampModel  extends BaseModel{

    private static SportDataTimeStampModel dataModel;
    ISportDataTimeStampRepository sportDataTimeRepository;
    /**
     * Throws UnsupportedOperationException until initModel has created the instance.
     */
    public static SportDataTimeStampModel getInstance() {
        if(dataModel == null) {
            throw new UnsupportedOperationException("Didn't finish the DeviceSettingsModel initialization");
        }
        return dataModel;
    }

    public static void initModel(Context context) {
        if(dataModel == null) {
            dataModel = new SportDataTimeStampModel(context);
        }
    }

    private SportDataTimeStampModel(Context context) {
        sportDataTimeRepository = new SportDataTimeStampRepositoryImpl(context);
    }

    public void getSportDataTimeStamp(String device_id, DefaultSubscriber<SportDataTimeStamp> subscriber){
        if(device_id != null) {
            // The lookup entity carries only the device id. Its getEntityId supplies the key, and
            // SportDataTimeStamp.class tells getT which UI type to emit.
            SportDataTimeStampEntity sportDataTimeStampEnity = new SportDataTimeStampEntity();
            sportDataTimeStampEnity.setDevice_id(device_id);
            sportDataTimeRepository.getT(sportDataTimeStampEnity, SportDataTimeStampEntity.class, SportDataTimeStamp.class,sportDataTimeStampEnity.getEntityId()).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber);
        }
    }

    public void updateSportDataTimeStamp(SportDataTimeStamp sportDataTimeStamp, DefaultSubscriber<NetStatus> subscriber){
        if(sportDataTimeStamp != null) {
            // Read from DeviceModel before building the entity. A null id means no update and no
            // subscriber callback.
            String device_id = DeviceModel.getInstance().getCurrDevice().getDevice_id();
            if(device_id != null) {
                SportDataTimeStampEntity sportDataTimeStampEnity = new SportDataTimeStampEntity();
                NetUtil.copyPriperties(sportDataTimeStamp, sportDataTimeStampEnity);
                sportDataTimeRepository.updateT(sportDataTimeStampEnity, SportDataTimeStampEntity.class, device_id).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
            }
        }
    }
}
