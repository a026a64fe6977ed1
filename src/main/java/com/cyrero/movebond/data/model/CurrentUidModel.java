/*
 * Restores the saved session at start-up. It reads the cached CurrentUid, installs its token on
 * ApiConnection, and merges the stored local account into AccountModel's current account. The
 * singleton keeps the last cached CurrentUid in memory. Its cache reads and writes use the
 * immediate scheduler, so they start on the calling thread with no thread switch. Because the
 * constructor calls initLocalAccount, initModel already reaches AccountModel whenever a cached uid
 * is found.
 */
package com.cyrero.movebond.data.model;

import android.content.Context;
import android.util.Log;

import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceIdTypeEntity;
import com.cyrero.movebond.data.entity.tmp.DeviceType;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.repository.ICurrentUidRepository;
import com.cyrero.movebond.data.repository.impl.CurrentUidRepositoryImpl;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.util.TextUtil;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CurrentUidModel extends BaseModel {
    private static CurrentUidModel dataModel;

    private CurrentUid currentUidCache;

    ICurrentUidRepository currentUidRepository;

    /**
     * Throws until initModel has run.
     */
    public static CurrentUidModel getInstance() {
        if (dataModel != null) {
            return dataModel;
        } else {
            throw new UnsupportedOperationException("Didn't finish the CurrentUidModel initialization");
        }
    }

    public static void initModel(Context context) {
        if (dataModel == null) {
            dataModel = new CurrentUidModel(context);
        }
    }

    private CurrentUidModel(Context appContext) {
        currentUidRepository = new CurrentUidRepositoryImpl(appContext);

        // Runs the restore during construction with no callback; later calls can pass an action to
        // hear which account was loaded.
        initLocalAccount(null);

    }

    public void initLocalAccount(final Action1<Account> action) {
        getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
            @Override
            public void onNext(final CurrentUid currentUid) {
                super.onNext(currentUid);
                Log.d(CurrentUidModel.class.getSimpleName(),"CurrentUid :" + currentUid);
                if (currentUid != null) {
                    // Stored before the account lookup starts.
                    currentUidCache = currentUid;


                    currentUid.getCurrent_device_id();
                    // A blank token leaves any token already set on ApiConnection in place.
                    if (!TextUtil.isBlank(currentUid.getToken())) {
                        ApiConnection.setAccessToken(currentUid.getToken());
                    }

                    // The device type is forced to MOVEBOND2 whenever a cached uid exists,
                    // whatever it held before.
                    AccountModel.getInstance().setCurrentDeviceType(DeviceType.MOVEBOND2);

                    AccountModel.getInstance().getLocalAccount(currentUid.getUid(), new DefaultSubscriber<Account>() {
                        @Override
                        public void onNext(Account account) {
                            super.onNext(account);
                            Log.d(CurrentUidModel.class.getSimpleName(),"api getLocalAccount account :" + account);
                            // The stored account is taken when the current one has no token but
                            // the stored one does, or when the cached uid equals the literal
                            // below. In that case the stored token is passed to ApiConnection
                            // unchecked, and the action is called.
                            if ((TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getAccess_token()) && !TextUtil.isBlank(account.getAccess_token()))
                                    || "00000000000000000000000000000000".equals(currentUid.getUid())) {

                                ApiConnection.setAccessToken(account.getAccess_token());

                                AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());

                                if (action != null) {
                                    action.call(account);
                                }

                                // The cached device id is applied only when the current account
                                // has not chosen a device. A cached id with a blank selected id is
                                // copied in, and an existing selection is kept.
                                DeviceIdTypeEntity entity1 = currentUid.getCurrent_device_id();

                                if (entity1 != null) {
                                    String device_id = entity1.getDevice_id();
                                    if (!TextUtil.isBlank(device_id) && TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getSelectDevice().getDevice_id())) {
                                        AccountModel.getInstance().getCurrentAccount().getSelectDevice().setDevice_id(device_id);
                                    }
                                }
                            } else if(TextUtil.isBlank(AccountModel.getInstance().getCurrentAccount().getUid()) && !TextUtil.isBlank(account.getUid())) {
                                // Otherwise an empty current account is only filled from the
                                // stored one, leaving the token and the action alone. If both
                                // checks fail, nothing changes.
                                AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());
                            }
                        }
                    });
                }
            }
        });
    }

    public void getCurrentUidFromCache(DefaultSubscriber<CurrentUid> subscriber) {
        CurrentUidEntity currentUidEntity = new CurrentUidEntity();

        currentUidRepository.getCurrentUidByCache(currentUidEntity)
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
    }

    public CurrentUid getCurrentUidCache() {
        // Never returns null: before any cached value is loaded it creates an empty CurrentUid,
        // which a later load replaces.
        if (currentUidCache == null) {
            currentUidCache = new CurrentUid();
        }
        return currentUidCache;
    }

    public void updateCurrentUid(CurrentUid currentUid, DefaultSubscriber<NetStatus> subscriber) {
        CurrentUidEntity currentUidEntity = new CurrentUidEntity();
        NetUtil.copyPriperties(currentUid, currentUidEntity);

        // The immediate schedulers start the subscription on the caller's thread rather than
        // moving it to a background thread.
        currentUidRepository.updateCurrentUidByCache(currentUidEntity)
                .subscribeOn(Schedulers.immediate())
                .observeOn(Schedulers.immediate())
                .subscribe(subscriber);
    }
}
