/*
 * Converts account records from the data layer into UI-layer Account objects, and merges one
 * Account into another. transformAccount builds a single Account from an entity by property
 * copying, and transformAccounts applies it to each element in turn. The two merge methods split
 * the fields into two groups. transformAccountWithoutRef copies the profile, credential and
 * setting fields, and transformAccountOnlyRef copies the selected device, device list and
 * location, so a caller can refresh either group without touching the other.
 */
package com.cyrero.movebond.data.mapper;

import com.cyrero.movebond.data.entity.AccountEntity;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class AccountDataMapper {

    /**
     * Seeds the Account with the entity's uid through the constructor, then lets
     * NetUtil.copyPriperties fill the other properties from the entity. A null entity throws
     * IllegalArgumentException instead of returning null.
     */
    public static Account transformAccount(AccountEntity accountE) {
        if(accountE == null)
            throw new IllegalArgumentException("Cannot transform a null value");
        Account accountModel = new Account(accountE.getUid());
        NetUtil.copyPriperties(accountE,accountModel);
        return accountModel;
    }

    /**
     * Null or empty input yields Collections.emptyList(), which rejects add calls; any other input
     * yields a new ArrayList in the source's iteration order. A null element inside the collection
     * makes transformAccount throw, which aborts the whole conversion.
     */
    public static Collection<Account> transformAccounts(Collection<AccountEntity> accountsCollection) {
        Collection<Account> accountModelsCollection;

        if (accountsCollection != null && !accountsCollection.isEmpty()) {
            accountModelsCollection = new ArrayList();
            for (AccountEntity account : accountsCollection) {
                accountModelsCollection.add(transformAccount(account));
            }
        } else {
            accountModelsCollection = Collections.emptyList();
        }

        return accountModelsCollection;
    }

    /**
     * A source with a null or empty uid is ignored, so a failed or anonymous response never
     * overwrites the target. The device and location fields in the target keep their values.
     */
    public static void transformAccountWithoutRef(
            Account from,Account to
    ){
        if (from == null ||
                from.getUid() == null ||
                "".equalsIgnoreCase(from.getUid())) {
            return;
        }


        if(to == null) {to = new Account();}

        to.setUid(from.getUid());

        to.setPhone(from.getPhone());

        to.setEmail(from.getEmail());

        to.setProfile(from.getProfile());

        to.setNickname(from.getNickname());

        to.setUsername(from.getUsername());

        to.setNew_password(from.getNew_password());

        to.setPassword(from.getPassword());

        to.setGender(from.getGender());

        to.setHeight(from.getHeight());

        to.setWeight(from.getWeight());

        to.setBirthday(from.getBirthday());

        to.setBirth_date(from.getBirth_date());

        to.setBirth_month(from.getBirth_month());

        to.setBirth_year(from.getBirth_year());

        to.setAge(from.getAge());

        to.setPlatform(from.getPlatform());

        to.setOpenid(from.getOpenid());

        to.setSecret(from.getSecret());

        to.setAccess_token(from.getAccess_token());

        to.setAccess_expired_at(from.getAccess_expired_at());

        to.setAccess_expired_time(from.getAccess_expired_time());

        to.setUnit_value(from.getUnit_value());

        to.setMtime(from.getMtime());

        to.setOrientation(from.getOrientation());

        to.setLanguage(from.getLanguage());

        to.setSid(from.getSid());

        to.setVcode(from.getVcode());

        to.setUnit_weight_value(from.getUnit_weight_value());
    }

    /**
     * Uses the same uid guard as transformAccountWithoutRef and copies only the three fields that
     * method leaves out.
     */
    public static void transformAccountOnlyRef(
            Account from,Account to
    ){
        if (from == null ||
                from.getUid() == null ||
                "".equalsIgnoreCase(from.getUid())) {
            return;
        }

        if(to == null) {to = new Account();}

        to.setSelectDevice(from.getSelectDevice());

        to.setAllDeviceList(from.getAllDeviceList());

        to.setLocation(from.getLocation());
    }
}
