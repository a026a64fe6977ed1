/*
 * Wraps the account data sources in RxJava streams for login, registration, password recovery,
 * logout, token retrieval and local account lookups. Each method asks the inherited factory for a
 * store, calls the matching data-source method and returns its Observable. Login, loginCheck,
 * third-party login, register and online token fetches also chain two side effects that run on
 * each emitted Account. One copies a successful uid and token into the cached CurrentUid. The
 * other sets the token and uid held statically by ApiConnection.
 */
package com.cyrero.movebond.data.repository.impl;

import android.content.Context;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.cache.impl.EntityCacheImpl;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.CurrentUidEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.data.repository.IAccountDataRepository;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AccountDataRepositoryImpl extends DataRepositoryImpl<AccountEntity> implements IAccountDataRepository {
    /**
     * Kept alongside the superclass's private context because saveUidToCacheAction needs a Context
     * to build the uid cache.
     */
    private Context mContext;

    public AccountDataRepositoryImpl(Context context) {
        super(context);
        mContext = context;
    }


    /**
     * Uses the factory's general create rather than createCloudDataStore, so the choice of store
     * is left to the factory. No scheduler or save actions are attached here.
     */
    @Override
    public Observable<Account> getAccountIdById(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.create(accountEntity);
        return dataStore.getAccountById(accountEntity);
    }

    @Override
    public Observable<Account> login(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        // doOnNext actions run in the order they are chained, and each runs before the item
        // reaches the subscriber. So the uid cache update is started before ApiConnection receives
        // the token.
        return dataStore.login(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveUidToCacheAction)
                .doOnNext(saveAccessToken);
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        // Same chain as login, so a successful check also refreshes the cached uid and the static
        // token.
        return dataStore.loginCheck(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveUidToCacheAction)
                .doOnNext(saveAccessToken);
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        // No save actions are chained, so the result leaves ApiConnection and the uid cache as
        // they are.
        return dataStore.logout(accountEntity).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        return dataStore.loginByOtherPlatform(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveUidToCacheAction)
                .doOnNext(saveAccessToken);
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        // Runs on the IO scheduler but, unlike login and register, stores neither uid nor token
        // from the returned Account.
        return dataStore.FindPassword(accountEntity).subscribeOn(Schedulers.io());
    }

    @Override
    public Observable<Account> register(AccountEntity accountEntity) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        return dataStore.register(accountEntity)
                .subscribeOn(Schedulers.io())
                .doOnNext(saveUidToCacheAction)
                .doOnNext(saveAccessToken);
    }

    @Override
    public Observable<Account> getAccessToken(AccountEntity accountEntity) {
        // Only the online branch gets the IO scheduler and the two save actions.
        if (isThereInternetConnection()) {
            IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
            return dataStore.getAccessToken(accountEntity)
                    .subscribeOn(Schedulers.io())
                    .doOnNext(saveUidToCacheAction)
                    .doOnNext(saveAccessToken);
        } else {
            // When offline, the factory's create picks the store, and the result is returned
            // without subscribeOn or save actions.
            IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.create(accountEntity);
            return dataStore.getAccessToken(accountEntity);
        }
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String mInfo) {
        // The empty entity only serves to select a store; the email or phone string goes to the
        // data source directly.
        AccountEntity accountEntity = new AccountEntity();
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createCloudDataStore(accountEntity);
        return dataStore.checkEmailOrPhoneRegister(mInfo);
    }

    @Override
    public Observable<NetStatus> updateLocalAccount(AccountEntity accountEntity) {
        // Always goes to the local store, whatever the network state.
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createLocalDataStore(accountEntity);
        return dataStore.updateLocalAccount(accountEntity);
    }

    @Override
    public Observable<Account> getLocalAccountById(String id) {
        IAccountDataSource dataStore = (IAccountDataSource) dataStoreFactory.createLocalDataStore(new AccountEntity());
        return dataStore.getLocalAccountById(id);
    }

    /**
     * 用于保存AccessToken的action
     */
    private final Action1<Account> saveAccessToken = new Action1<Account>() {
        @Override
        public void call(Account account) {
            // Both token and uid must be non-blank. If either is missing, neither static value
            // changes, so a partial response cannot overwrite one without the other.
            if (account != null && !TextUtil.isBlank(account.getAccess_token()) && !TextUtil.isBlank(account.getUid())) {
                ApiConnection.setAccessToken(account.getAccess_token());
                ApiConnection.setCurrent_uid(account.getUid());
            }
        }
    };


    /**
     * Merges a successful account's uid and token into the cached CurrentUid, which is read
     * through CurrentUidModel and written back through a new EntityCacheImpl.
     */
    private final Action1<Account> saveUidToCacheAction = new Action1<Account>() {
        @Override
        public void call(final Account t) {
            // Requires error_id 0 and a non-blank uid. For example, an Account with error_id 3
            // leaves the cache untouched even if it carries a uid.
            if (t != null && 0 == t.getError_id() && !TextUtil.isBlank(t.getUid())) {
                final IEntityCache<CurrentUidEntity> uidCache = new EntityCacheImpl<>(mContext);
                // If CurrentUidModel has no instance, the cache is silently left unchanged.
                if (null != CurrentUidModel.getInstance()) {
                    CurrentUidModel.getInstance().getCurrentUidFromCache(new DefaultSubscriber<CurrentUid>() {
                        @Override
                        public void onNext(CurrentUid currentUid) {
                            super.onNext(currentUid);
                            // An account whose uid is the literal "tmpUid" is never written to the
                            // cache.
                            if (!"tmpUid".equals(t.getUid())) {
                                currentUid.setUid(t.getUid());
                                currentUid.setToken(t.getAccess_token());
                                // uid_list gains each uid at most once. Logging in twice as the
                                // same user sets uid and token again but adds no duplicate.
                                if (!currentUid.getUid_list().contains(t.getUid())) {
                                    currentUid.getUid_list().add(t.getUid());
                                }
                                // The whole updated CurrentUid is written back under a fresh
                                // CurrentUidEntity key object.
                                uidCache.put(new CurrentUidEntity(), currentUid, CurrentUid.class);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }

                        @Override
                        public void onCompleted() {
                            super.onCompleted();
                        }
                    });
                }
            }
        }
    };
}
