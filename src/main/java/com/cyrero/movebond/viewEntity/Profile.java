package com.cyrero.movebond.viewEntity;

import com.cyrero.movebond.data.uiEntity.Account;

import java.util.Calendar;

/**
 * The personal data of an account in the form the profile preferences store it.
 */
public class Profile {
    /**
     * null when the account's gender is neither "male" nor "female".
     */
    public Gender gender;
    /**
     * In the account's height unit (unit_value): cm, or inch for british.
     */
    public int height;
    public float weight;
    /**
     * Birth date from the account's birthday in milliseconds, in the local time zone; month runs
     * from 1 to 12.
     */
    public int year;
    public int month;
    public int day;
    public int unit_value;
    public int unit_weight;
    /**
     * Modification time in seconds, as the account carries it.
     */
    public long _mtime;
    /**
     * The account's profile picture file id.
     */
    public String icon_id;

    public Profile(Account account) {
        this.gender = toGender(account.getGender());
        this.height = account.getHeight();
        this.weight = account.getWeight();

        Calendar birthday = Calendar.getInstance();
        birthday.setTimeInMillis(account.getBirthday());
        this.year = birthday.get(Calendar.YEAR);
        this.month = birthday.get(Calendar.MONTH) + 1;
        this.day = birthday.get(Calendar.DAY_OF_MONTH);

        this.unit_value = account.getUnit_value();
        this.unit_weight = account.getUnit_weight_value();
        this._mtime = account.getMtime();
        this.icon_id = account.getProfile();
    }

    private static Gender toGender(String text) {
        for (Gender gender : Gender.values()) {
            if (gender.name().equals(text)) {
                return gender;
            }
        }
        return null;
    }
}
