/*
 * Stores a user's profile (gender, height, weight, birth date, units, name, icon) in a
 * SharedPreferences file named after Tracker.getName(), and hands most profile reads and writes to
 * a visitor store when AccountModel reports no login. Logged-in saves such as saveHeight commit,
 * set the dirty flag, broadcast ACTION_PROFILE_CHANGE_INTENT and push the profile to the watch
 * through SettingsSyncManager, while the saveLocal and Only2Local variants mostly stay local. All
 * writes go through one editor field, so a value staged without a commit by one method is
 * persisted by the next commit on the same instance. Getters substitute gender-based or fixed
 * defaults when keys are absent or zero.
 */
package com.cyrero.movebond.preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.sync.SettingsSyncManager;
import com.cyrero.movebond.util.Constants;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Profile;
import com.cyrero.movebond.viewEntity.Unit;

import java.util.Calendar;

/*************************************************************************************
 * @desc：用户信息设置存储类
 **************************************************************************************/
public final class ProfilePreference {

    /**
     * Always set from the application context, whatever context is passed in; used for broadcasts,
     * for sync and for the helper preference stores.
     */
    private Context mContext;

    /**
     * Logged-in profile storage whose file name is "basic_info_" plus Tracker.getName(), so each
     * distinct name reads and writes its own file.
     */
    private SharedPreferences mPreferences;

    /**
     * Single editor shared by every method of this instance; a put without a commit stays staged
     * here until some later commit on it.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Receives the profile reads and writes whenever AccountModel reports no logged-in user.
     */
    private ProfileVisitorPreference mVisitorPreferences;

    private static final String TAG = "ProfilePreference";

    private static final String KEY_PROFILE_DIRTY = "profile_dirty";

    /**
     * Set by setProfile and written back as true by deletePreference after a wipe.
     */
    private static final String PROFILE_SET = "profile_set";

    /**
     * Substituted by getHeight when the stored or visitor height is 0, in both login states.
     */
    private static int defaultHeight = 170;

    /**
     * Substituted by getWeight when the weight is 0, so a visitor weight of 0 becomes 55.0 and
     * then 55.
     */
    private static int defaultweight = 55;

    /**
     * Tracker.getName() is read once here, so an instance keeps using the file that matched the
     * name when it was built.
     */
    private ProfilePreference(Context context) {
        mContext = AndroidApplication.getInstance().getApplicationContext();
        mPreferences = new SettingSharedPreferences(context, "basic_info_" + Tracker.getName());
        mVisitorPreferences = ProfileVisitorPreference.getInstance(mContext);
        mEditor = mPreferences.edit();
    }

    /**
     * Builds a new instance on each call instead of caching one, and always passes the application
     * context; synchronized only serializes this construction.
     */
    public synchronized static ProfilePreference getInstance(Context context) {
        return new ProfilePreference(AndroidApplication.getInstance().getApplicationContext());
    }

    public static void close() {
    }

    /**
     * 清除本地数据，并标记资料已设置
     */
    public void deletePreference() {
        // Clearing removes every key, PROFILE_SET included, so that flag is written back as true
        // in a second commit; afterwards isSetProfile returns true while the other getters fall
        // back to their defaults.
        if (mEditor != null) {
            mEditor.clear().commit();
            mEditor.putBoolean(PROFILE_SET, true).commit();
        }
    }


    /**
     * 清除当前帐号的USER信息。
     */
    public boolean clear() {
        LogUtil.d(TAG, "clear");
        // Unlike deletePreference this leaves PROFILE_SET absent, so isSetProfile returns false
        // afterwards.
        return mEditor.clear().commit();
    }

    /**
     * 保存用户资料，有变化时通知界面并同步到手表端。
     */
    public boolean saveAllProfileInfo(Account profile) {
        boolean retsult = true;
        Profile temp = new Profile(profile);
        if (AccountModel.getInstance().isLogin()) {
            Gender _gender = getGender();
            int _height = getHeight();
            // Read raw rather than through getWeight, which rounds to an int and substitutes
            // defaults, so a weight such as 62.5 is compared exactly.
            float _weight = mPreferences.getFloat("float_weight_kg", 0);
            int _year = getYear();
            int _month = getMonth();
            int _day = getDay();
            // Units are not part of this test: a profile that differs only in unit_value or
            // unit_weight is not written and triggers no broadcast or sync.
            if (temp.gender != _gender || temp.height != _height || temp.weight != _weight
                    || temp.year != _year || temp.month != _month || temp.day != _day) {
                if (temp.gender == Gender.male) {
                    mEditor.putInt("gender", 1);
                } else {
                    mEditor.putInt("gender", 0);
                }
                // Any unit_value other than the british value is stored as metric; unit_weight is
                // likewise reduced to either lbs or kg.
                if (temp.unit_value == Unit.british.getValue()) {
                    mEditor.putInt("unit_value", Unit.british.getValue());
                } else {
                    mEditor.putInt("unit_value", Unit.metric.getValue());
                }
                if (temp.unit_weight == Unit.lbs.getValue()) {
                    mEditor.putInt("unit_weight", Unit.lbs.getValue());
                } else {
                    mEditor.putInt("unit_weight", Unit.kg.getValue());
                }
                //getHeight
                mEditor.putInt("height_cm", temp.height);
                //getWeight
                mEditor.putFloat("float_weight_kg", temp.weight);
                //getYear
                mEditor.putInt("birth_year", temp.year);
                //getMonth
                mEditor.putInt("birth_month", temp.month);
                //getDay
                mEditor.putInt("birth_day", temp.day);

                mEditor.putLong("_mtime", temp._mtime);
                mEditor.putString("icon_id", temp.icon_id);

                // One commit writes every staged field; its result is not checked, and the
                // logged-in path still returns true.
                mEditor.commit();

                // Listeners and the watch are notified only when something changed; the dirty flag
                // is not set here, unlike the single-field save methods.
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            }
        } else {
            retsult = mVisitorPreferences.saveAllProfileInfo(temp);
        }
        return retsult;
    }

    /**
     * 保存用户资料到本地并同步到手表端，不发送广播
     */
    public boolean saveAllProfileInfoOnly2Local(Account profile) {
        boolean retsult = true;
        Profile temp = new Profile(profile);
        if (AccountModel.getInstance().isLogin()) {
            Gender _gender = getGender();
            int _height = getHeight();
            float _weight = mPreferences.getFloat("float_weight_kg", 0);
            int _year = getYear();
            int _month = getMonth();
            int _day = getDay();
            // Here unit_weight is compared as well, so a change of weight unit alone is saved;
            // unit_value is neither compared nor written.
            int _unit = getUnit_weight();
            if (temp.gender != _gender || temp.height != _height || temp.weight != _weight
                    || temp.year != _year || temp.month != _month || temp.day != _day || temp
                    .unit_weight != _unit) {
                if (temp.gender == Gender.male) {
                    mEditor.putInt("gender", 1);
                } else {
                    mEditor.putInt("gender", 0);
                }

                //getHeight
                mEditor.putInt("height_cm", temp.height);
                //getWeight
                mEditor.putFloat("float_weight_kg", temp.weight);
                //getYear
                mEditor.putInt("birth_year", temp.year);
                //getMonth
                mEditor.putInt("birth_month", temp.month);
                //getDay
                mEditor.putInt("birth_day", temp.day);
                // Stored as given, without the lbs or kg reduction used in saveAllProfileInfo.
                mEditor.putInt("unit_weight", temp.unit_weight);

                mEditor.putLong("_mtime", temp._mtime);
                mEditor.putString("icon_id", temp.icon_id);

                mEditor.commit();
                // Pushes to the watch but sends no broadcast and leaves the dirty flag untouched.
                sendProfileToBlueTooth();
                // The four cloud flags are set whether or not anything changed; only the visitor
                // path skips them.
                CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
            } else {
                CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
                CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
            }
        } else {
            retsult = mVisitorPreferences.saveAllProfileInfo(temp);
        }
        return retsult;
    }

    /**
     * 保存性别信息
     */
    public void saveGender(Gender gender) {
        if (AccountModel.getInstance().isLogin()) {
            if (gender == Gender.male) {
                // Gender is committed on its own, then _mtime in seconds since the epoch is
                // committed separately, so the new gender stays saved even if the second commit
                // fails.
                mEditor.putInt("gender", 1).commit();
            } else {
                mEditor.putInt("gender", 0).commit();
            }
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            mEditor.commit();
            // The change is marked as not yet on the server before listeners and the watch are
            // notified.
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            mVisitorPreferences.saveGender(gender);
        }
    }

    /**
     * Commits the gender but only stages _mtime, which is written by the next commit on this
     * instance's editor; no dirty flag, broadcast or sync follows.
     */
    public void saveLocalGender(Gender gender) {
        if (AccountModel.getInstance().isLogin()) {
            if (gender == Gender.male) {
                mEditor.putInt("gender", 1).commit();
            } else {
                mEditor.putInt("gender", 0).commit();
            }
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
        } else {
            mVisitorPreferences.saveGender(gender);
        }
    }

    /**
     * 返回性别
     */
    public Gender getGender() {
        Gender gender = null;
        if (AccountModel.getInstance().isLogin()) {
            int value = mPreferences.getInt("gender", 0);
            LogUtil.d(TAG, "get gender value:" + value);
            // Any stored value other than 1 maps to female, and so does a missing key, which reads
            // as 0.
            gender = (value == 1) ? Gender.male : Gender.female;
        } else {
            gender = mVisitorPreferences.getGender();
        }
        return gender;
    }

    /**
     * 记录用户昵称
     */
    public void saveName(String name) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putString("name", name).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            mEditor.commit();
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            mVisitorPreferences.saveName(name);
        }
    }

    /**
     * 仅保存到本地
     */
    public void savelocalName(String name) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putString("name", name).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            mEditor.commit();
        } else {
            mVisitorPreferences.saveName(name);
        }
        // The name flag is set on both the logged-in and the visitor path.
        CloudLoginStatePreference.getInstance(mContext).setProfileNameFlag(true);
    }

    /**
     * 返回用户昵称
     */
    public String getName(String defaultName) {
        String name = null;
        if (AccountModel.getInstance().isLogin()) {
            // defaultName is returned only when the key is absent; a stored empty string is
            // returned as it is.
            name = mPreferences.getString("name", defaultName);
        } else {
            name = mVisitorPreferences.getName(defaultName);
        }
        return name;
    }

    /**
     * 记录用户身高
     */
    public void saveHeight(int height) {
        if (AccountModel.getInstance().isLogin()) {
            // Listeners and the watch are notified only if the commit carrying _mtime succeeds,
            // though the height was already committed just before it.
            mEditor.putInt("height_cm", height).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            boolean ret = mEditor.commit();
            if (ret) {
                LogUtil.d(TAG, "save height to preference success");
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d(TAG, "save height to preference failure");
            }
        } else {
            mVisitorPreferences.saveHeight(height);
        }
    }

    /**
     * 保存身高到本地
     */
    public void saveLocalHeight(int height) {
        if (AccountModel.getInstance().isLogin()) {
            // As in saveLocalGender, _mtime is staged here but not committed.
            mEditor.putInt("height_cm", height).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
        } else {
            mVisitorPreferences.saveHeight(height);
        }
    }

    /**
     * 返回用户身高
     */
    public int getHeight() {
        int height = 0;
        if (AccountModel.getInstance().isLogin()) {
            // The default for a missing height depends on the stored gender: 0, which getGender
            // reports as female, gives 175, and 1 gives 160.
            int gender = mPreferences.getInt("gender", 0);
            if (gender == 0) {
                height = mPreferences.getInt("height_cm", 175);
            } else {
                height = mPreferences.getInt("height_cm", 160);
            }

            LogUtil.d(TAG, "get height:" + height);
            // Only an explicitly stored 0 gets here, because a missing key already took the gender
            // default; it then becomes 170.
            if (height == 0) {
                height = defaultHeight;
            }
        } else {
            height = mVisitorPreferences.getHeight();
            if (height == 0) {
                height = defaultHeight;
            }
        }
        return height;
    }

    /**
     * 记录用户的体重
     */
    public void saveWeight(float weight) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putFloat("float_weight_kg", weight).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            boolean ret = mEditor.commit();
            if (ret) {
                LogUtil.d(TAG, "save weight to preference success");
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d(TAG, "save weight to preference failure");
            }
        } else {
            mVisitorPreferences.saveWeight(weight);
        }
    }

    /**
     * 仅仅保存到本地
     */
    public void saveLocalWeight(float weight) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putFloat("float_weight_kg", weight).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
        } else {
            mVisitorPreferences.saveWeight(weight);
        }
    }

    /**
     * 返回体重
     */
    public int getWeight() {
        float weight = 0;
        int result = 0;
        if (AccountModel.getInstance().isLogin()) {
            // Same gender-keyed fallback as getHeight: 75.0 for stored gender 0 and 50.0 for 1.
            int gender = mPreferences.getInt("gender", 0);
            if (gender == 0) {
                weight = mPreferences.getFloat("float_weight_kg", 75.0F);
            } else {
                weight = mPreferences.getFloat("float_weight_kg", 50.0F);
            }
            // Rounded to the nearest int with halves going up: 62.5 gives 63 and 62.4 gives 62.
            result = Math.round(weight);
            LogUtil.d(TAG, "get weight:" + result);
            if (result == 0) {
                result = defaultweight;
            }
        } else {
            // The visitor path truncates instead of rounding, so 62.6 gives 62 here but 63 when
            // logged in.
            weight = mVisitorPreferences.getWeight();
            if (weight == 0) {
                weight = defaultweight;
            }
            result = (int) weight;
        }
        return result;
    }

    /**
     * 返回体重
     */
    public float getWeightfloat() {
        // Uses the same gender defaults as getWeight but has no zero-to-55 substitution, so a
        // stored 0 comes back as 0.
        float weight = 0;
        if (AccountModel.getInstance().isLogin()) {
            int gender = mPreferences.getInt("gender", 0);
            if (gender == 0) {
                weight = mPreferences.getFloat("float_weight_kg", 75.0F);
            } else {
                weight = mPreferences.getFloat("float_weight_kg", 50.0F);
            }
            return weight;
        } else {
            weight = mVisitorPreferences.getWeightfloat();
            return weight;
        }
    }


    /**
     * 记录用户出生日期
     */
    public void saveBirth(int year, int month, int day) {
        if (AccountModel.getInstance().isLogin()) {
            // All three date parts and _mtime go out in one commit, so listeners are notified only
            // if they were written together.
            mEditor.putInt("birth_year", year);
            mEditor.putInt("birth_month", month);
            mEditor.putInt("birth_day", day);
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            boolean ret = mEditor.commit();
            if (ret) {
                LogUtil.d(TAG, "save birth to preference success");
                setDirty(true);
                sendProfileBroadcast();
                sendProfileToBlueTooth();
            } else {
                LogUtil.d(TAG, "save birth to preference failure");
            }
        } else {
            mVisitorPreferences.saveBirth(year, month, day);
        }
    }

    /**
     * 记录用户出生日期（仅本地）
     */
    public void saveLocalBirth(int year, int month, int day) {
        if (AccountModel.getInstance().isLogin()) {
            // Nothing is committed here; the birth date and _mtime reach storage only when a later
            // commit on this instance's editor runs.
            mEditor.putInt("birth_year", year);
            mEditor.putInt("birth_month", month);
            mEditor.putInt("birth_day", day);
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
        } else {
            mVisitorPreferences.saveBirth(year, month, day);
        }
    }

    /**
     * 返回出生日期-年
     */
    public int getYear() {
        int year = 0;
        if (AccountModel.getInstance().isLogin()) {
            // A missing key gives a fixed default for the year, and likewise for month and day;
            // saveAllProfileInfo compares against these defaults on a first save.
            year = mPreferences.getInt("birth_year", 1985);
        } else {
            year = mVisitorPreferences.getYear();
        }
        return year;
    }

    /**
     * 返回出生日期-月
     */
    public int getMonth() {
        int month = 0;
        if (AccountModel.getInstance().isLogin()) {
            month = mPreferences.getInt("birth_month", 2);
        } else {
            month = mVisitorPreferences.getMonth();
        }
        return month;
    }

    /**
     * 返回出生日期-日
     */
    public int getDay() {
        int day = 0;
        if (AccountModel.getInstance().isLogin()) {
            day = mPreferences.getInt("birth_day", 12);
        } else {
            day = mVisitorPreferences.getDay();
        }
        return day;
    }

    /**
     * Subtracts years only and ignores month and day; the result is at least 1, so a birth year 30
     * years back gives 30 and the current or a later year gives 1.
     */
    public int getAge(int year) {
        int years = 1;
        Calendar calendar = Calendar.getInstance();
        int nowyear = calendar.get(Calendar.YEAR);
        if (nowyear - year > 0) {
            years = nowyear - year;
        }
        return years;
    }

    public long getMTime() {
        // A missing _mtime reads as the current time in seconds rather than 0.
        long mtime = mPreferences.getLong("_mtime", (long) (System
                .currentTimeMillis() / 1000));
        return mtime;
    }

    public void setMTime(long time) {
        mEditor.putLong("_mtime", time).commit();
    }

    public String getIconId() {
        String iconId = mPreferences.getString("icon_id", "");
        return iconId;
    }

    public void setIconId(String iconId) {
        // Only staged; it is persisted by the next commit on this editor, and setUserName and
        // setPassWord work the same way.
        mEditor.putString("icon_id", iconId);
    }

    public String getUserName() {
        String name = mPreferences.getString("user_name", "");
        return name;
    }

    public void setUserName(String iconId) {
        mEditor.putString("user_name", iconId);
    }

    public String getPassWord() {
        String password = mPreferences.getString("user_password", "");
        return password;
    }

    public void setPassWord(String iconId) {
        mEditor.putString("user_password", iconId);
    }

    public void saveIconId(String iconId) {
        if (AccountModel.getInstance().isLogin()) {
            mEditor.putString("icon_id", iconId).commit();
            mEditor.putLong("_mtime", (long) (System.currentTimeMillis() / 1000));
            mEditor.commit();
            setDirty(true);
            sendProfileBroadcast();
            sendProfileToBlueTooth();
        } else {
            // When not logged in, the icon still goes to this file rather than to the visitor
            // store, and no timestamp, dirty flag or notification follows.
            mEditor.putString("icon_id", iconId).commit();
        }
    }

    /**
     * 实时同步身份信息到手表端
     */
    public void sendProfileToBlueTooth() {
        Gender gender = getGender();
        if (gender == Gender.female) {
        }
        // The watch update itself is done by SettingsSyncManager.syncPersonalInfo, called with the
        // application context.
        SettingsSyncManager.syncPersonalInfo(mContext);
    }

    /**
     * 发送广播通知其他页面更新UI
     */
    public void sendProfileBroadcast() {
        // The intent carries no extras, so receivers have to read the new values back from the
        // preferences.
        Intent intent = new Intent(Constants.ACTION_PROFILE_CHANGE_INTENT);
        mContext.sendBroadcast(intent);
    }

    /**
     * 当profile有修改未同步到服务器时，会设为true
     */
    public void setDirty(boolean isDirty) {
        LogUtil.d(TAG, "setDirty:" + isDirty);
        mEditor.putBoolean(KEY_PROFILE_DIRTY, isDirty).commit();
    }

    /**
     * 当profile有修改未同步到服务器时，会设为true
     */
    public boolean isDirty() {
        return mPreferences.getBoolean(KEY_PROFILE_DIRTY, false);
    }

    /**
     * 标记个人资料是否已设置
     */
    public void setProfile(boolean isSet) {
        LogUtil.d(TAG, "profile has set :" + isSet);
        mEditor.putBoolean(PROFILE_SET, isSet).commit();
    }

    /**
     * 返回个人资料是否已设置
     */
    public boolean isSetProfile() {
        return mPreferences.getBoolean(PROFILE_SET, false);
    }

    /**
     * 返回体重单位
     */
    public int getUnit_weight() {
        // Read from this file in both login states, unlike getUnitValue, which uses the visitor
        // store when logged out; a missing key gives 2.
        int result = mPreferences.getInt("unit_weight", 2);
        LogUtil.d(TAG, "get unit :" + result);
        return result;
    }

    public int getUnitValue() {
        int unit = 0;
        if (AccountModel.getInstance().isLogin()) {
            unit = mPreferences.getInt("unit_value", 2);
            LogUtil.d(TAG, "get unit value:" + unit);
        } else {
            unit = mVisitorPreferences.getUnitValue();
        }
        return unit;
    }

    /**
     * 保存上一次更新相册的时间
     */
    public void setPhotoLastUpdateTime(long lastupdatetime) {
        // Committed at once to the same file; getPhotoLastUpdateTime returns 0 until this has been
        // called.
        mEditor.putLong("photo_last_updatetime", lastupdatetime).commit();
    }

    /**
     * 获取上一次更新相册时间
     */
    public long getPhotoLastUpdateTime() {
        return mPreferences.getLong("photo_last_updatetime", 0);
    }

    /**
     * 获取上次登录的设备名
     */
    public String getLoginDeviceName() {
        // Falls back to the literal "other device" when no name has been saved.
        String result = mPreferences.getString("login_device_name", "other device");
        return result;
    }

    /**
     * 保存上次登录的设备名
     */
    public boolean saveLoginDeviceName(String name) {
        // A blank name is rejected with false and nothing is written; otherwise the result of the
        // commit is returned.
        if (TextUtil.isBlank(name)) {
            return false;
        }
        return mEditor.putString("login_device_name", name).commit();
    }

    /**
     * 获取上次登录的时间
     */
    public long getLoginTime() {
        long result = mPreferences.getLong("login_time", 0);
        return result;
    }

    /**
     * 保存上次登录的时间
     */
    public boolean saveLoginTime(long time) {
        // Zero and negative times are rejected, so the 0 default in getLoginTime keeps meaning
        // that no time was saved.
        if (time <= 0) {
            return false;
        }
        return mEditor.putLong("login_time", time).commit();
    }

}
