/*
 * Declares the account operations a data source offers on top of the generic entity contract, each
 * returning an RxJava Observable that delivers the result.
 */
package com.cyrero.movebond.data.datasource;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.uiEntity.Account;

import rx.Observable;

/**
 * Eight of these methods emit an Account. checkEmailOrPhoneRegister emits a HaveRegisterEntity,
 * while logout and updateLocalAccount emit a NetStatus.
 */
public interface IAccountDataSource extends IEntityDataSource<AccountEntity> {

    Observable<Account> getAccountById(final AccountEntity entity);

    /**
     * This is the only Account-emitting method that takes a plain id string rather than an
     * AccountEntity.
     */
    Observable<Account> getLocalAccountById(final String accountId);

    Observable<Account> login (final AccountEntity entity);

    Observable<Account> loginCheck (final AccountEntity entity);

    Observable<Account> loginByOtherPlatform(final AccountEntity entity);

    Observable<Account> register (final AccountEntity entity);

    Observable<Account> FindPassword (final AccountEntity entity);

    Observable<Account> getAccessToken (final AccountEntity entity);

    Observable<HaveRegisterEntity> checkEmailOrPhoneRegister(String accountName);

    Observable<NetStatus> logout (AccountEntity entity);

    Observable<NetStatus> updateLocalAccount (AccountEntity entity);
}
