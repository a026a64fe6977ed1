/*
 * Serves account operations by forwarding each call to the account API and returning the API's
 * Observable. For calls that yield an Account (lookup by id, login, login check, other-platform
 * login and register), it attaches saveToCacheAction with doOnNext, so each emitted Account is
 * offered to the entity cache inherited from CloudEntityDataSource before it reaches the
 * subscriber. Logout, FindPassword, getAccessToken and the email-or-phone registration check pass
 * their results through without writing to the cache.
 */
package com.cyrero.movebond.data.datasource.impl.cloud;

import android.util.Log;

import com.cyrero.movebond.data.cache.IEntityCache;
import com.cyrero.movebond.data.datasource.IAccountDataSource;
import com.cyrero.movebond.data.datasource.impl.CloudEntityDataSource;
import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.net.IAccountApi;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.util.TextUtil;

import rx.Observable;
import rx.functions.Action1;

/**
 * Description : {@link AccountEntity}
 */

public class CloudAccountEntityDataSource extends CloudEntityDataSource<AccountEntity> implements IAccountDataSource {

    /**
     * The same object is handed to the base class, but it is kept here with its IAccountApi type
     * so the account-specific calls can be made.
     */
    private final IAccountApi mApi;

    public CloudAccountEntityDataSource(IAccountApi api, IEntityCache<AccountEntity> tCache) {
        super(api, tCache);
        mApi = api;
    }

    /**
     * 保存到缓存
     */
    private final Action1<Account> saveToCacheAction = account -> {
        // An Account is cached only when it is non-null, its uid is not blank and its error_id is
        // 0. For example, a reply with error_id 1, or one with a blank uid, still reaches the
        // subscriber but is not stored.
        if (account != null && !TextUtil.isBlank(account.getUid())
                && account.getError_id() == 0) {
            Log.d("CloudAccountEntityDS", "saveToCacheAction account :" + account);
            // The cache key is a new AccountEntity that carries only the uid copied from the
            // reply. None of the request's other fields are set on it.
            AccountEntity entity = new AccountEntity();
            entity.setUid(account.getUid());
            tEntityCache.put(entity, account, Account.class);
        }
    };

    @Override
    public Observable<NetStatus> updateLocalAccount(AccountEntity accountEntity) {
        return null;
    }

    @Override
    public Observable<Account> getLocalAccountById(String uid) {
        return null;
    }

    /**
     * Get account By AccountEntity
     *
     * @param account {@link AccountEntity}
     * @return Observable<Account>
     */
    @Override
    public Observable<Account> getAccountById(AccountEntity account) {
        // The result is whatever the API emits, and every emitted Account first passes through
        // saveToCacheAction.
        return mApi.getAccountById(account)
                .doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> login(AccountEntity account) {
        return mApi.login(account).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> loginCheck(AccountEntity account) {
        return mApi.loginCheck(account).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<NetStatus> logout(AccountEntity accountEntity) {
        // No cache entry is removed here. The API's status is returned as is.
        return mApi.logout(accountEntity);
    }

    @Override
    public Observable<Account> loginByOtherPlatform(AccountEntity accountEntity) {
        return mApi.loginByOtherPlatform(accountEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> FindPassword(AccountEntity accountEntity) {
        // This call yields an Account, yet unlike login and register it is not passed through
        // saveToCacheAction.
        return mApi.FindPassword(accountEntity);
    }

    @Override
    public Observable<Account> register(AccountEntity accountEntity) {
        return mApi.register(accountEntity).doOnNext(saveToCacheAction);
    }

    @Override
    public Observable<Account> getAccessToken(AccountEntity accountEntity) {
        return mApi.getAccessToken(accountEntity);
    }

    @Override
    public Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String myInfo) {
        return mApi.checkEmailOrPhoneRegister(myInfo);
    }

}
