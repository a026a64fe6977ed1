/*
 * Sets and reads a user's daily goal through the daily-goal repository, held as a singleton made
 * by initModel. Requests run on the io scheduler and report to the subscriber on the Android main
 * thread.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;

import com.cyrero.movebond.data.entity.DailyGoalInfoEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.IDailyGoalDataRepository;
import com.cyrero.movebond.data.repository.impl.DailyGoalDataRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class DailyGoalModel extends BaseModel {
    IDailyGoalDataRepository iDailyGoalRepository;
    private static DailyGoalModel dataModel;

    /**
     * Throws until initModel has run, and only the first initModel call builds the instance.
     */
    public static DailyGoalModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the ActInfoModel initialization");
        }
    }
    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new DailyGoalModel(context);
        }
    }
    private DailyGoalModel(Context context) {
        iDailyGoalRepository = new DailyGoalDataRepositoryImpl(context);
    }
    public void SetDailyGoal(DailyGoalInfo dailyGoalInfo, DefaultSubscriber<DailyGoalInfo> subscriber){
        // A null goal sends nothing and gives no callback.
        if (dailyGoalInfo != null) {
            // The user id always comes from AccountModel's current account. It is set after the
            // copy, so it replaces any user id in dailyGoalInfo.
            String user_id = AccountModel.getInstance().getCurrentAccount().getUid();
            DailyGoalInfoEntity dalilyGoalInfoEnity = new DailyGoalInfoEntity();
            NetUtil.copyPriperties(dailyGoalInfo, dalilyGoalInfoEnity);
            dalilyGoalInfoEnity.setUser_id(user_id);
            iDailyGoalRepository.SetDailyGoal(dalilyGoalInfoEnity).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }
    public void getDailyGoal(String device_id, DefaultSubscriber<DailyGoalInfo> subscriber){

        // A null device_id skips the request without calling the subscriber, but an empty one is
        // still sent.
        if(device_id!=null) {
            DailyGoalInfoEntity dalilyGoalInfoEnity = new DailyGoalInfoEntity();
            dalilyGoalInfoEnity.setDevice_id(device_id);
            // The id passed as the last argument is read from the entity after device_id has been
            // set on it.
            iDailyGoalRepository.getT(dalilyGoalInfoEnity,DailyGoalInfoEntity.class,DailyGoalInfo.class,dalilyGoalInfoEnity.getEntityId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
        }
    }
}
