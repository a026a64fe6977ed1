/*
 * Keeps a visitor's body profile (gender, height, weight, birth date, unit, name and a
 * seconds-based change time "_mtime") in a SharedPreferences file named after Tracker.getName().
 * Every method shares one Editor created in the constructor, so a value staged by one call is
 * written by whichever call commits next. saveGender, saveName, saveHeight, saveWeight and
 * saveBirth commit, mark the profile dirty and push it on through sendProfileToBlueTooth, the last
 * three only when their commit succeeds. Getters fill gaps with gender-based or fixed defaults,
 * and saveAllProfileInfo skips writing when nothing changed but always sets the four profile flags
 * in CloudLoginStatePreference.
 */
package com.cyrero.movebond.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.ble.Tracker;
import com.cyrero.movebond.data.dataBase.provider.SettingSharedPreferences;
import com.cyrero.movebond.sync.SettingsSyncManager;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Profile;
import com.cyrero.movebond.viewEntity.Unit;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public final class ProfileVisitorPreference {

	private final static String TAG = "ProfileVisitorPreference";

	private SharedPreferences mPreferences;
	/**
	 * Single Editor shared by every method of one instance; a put without a following commit stays
	 * pending here until some later commit on it.
	 */
	private SharedPreferences.Editor mEditor;
	private Context mContext;

	private static WeakReference<ProfileVisitorPreference> mInstance = null;


	private final static String KEY_PROFILE_DIRTY = "profile_dirty";
	private final static String PROFILE_SET = "profile_set";
	private ProfileVisitorPreference(Context context) {
		// The stored context is always the application context, whatever is passed in; the
		// argument only opens the preferences, and because the file name includes
		// Tracker.getName(), each tracker name gets its own profile file.
		mContext = AndroidApplication.getInstance().getApplicationContext();
		mPreferences = new SettingSharedPreferences(context,"basic_visitor__info_"+Tracker.getName());
		mEditor = mPreferences.edit();
	}

	/**
	 * Builds a new instance on every call from the application context and ignores the argument;
	 * nothing is cached, so two instances each have their own Editor, and values staged on one are
	 * not written by the other's commit.
	 */
	public static synchronized ProfileVisitorPreference getInstance(Context context) {
		Context aplContext = AndroidApplication.getInstance().getApplicationContext();
		return new ProfileVisitorPreference(aplContext);
	}

	public static void close() {
		LogUtil.d(TAG,"close");
		if(mInstance !=null) {
			mInstance.clear();
			mInstance = null;
		}
	}
	public void deletePreference(){
		if (mEditor!=null){
			// After every key is cleared, PROFILE_SET is put back as true, so isSetProfile still
			// reports a set profile while all the getters fall back to their defaults.
			mEditor.clear().commit();
			mEditor.putBoolean(PROFILE_SET,true).commit();
		}
	}
	public boolean clear() {
		LogUtil.d(TAG, "clear");
		// Unlike deletePreference, this also removes PROFILE_SET, so isSetProfile returns false
		// afterwards.
		return mEditor.clear().commit();
	}

	public boolean saveAllProfileInfo(Profile mprofile){
		Gender lastGender = getGender();
		int lastHeight = getHeight();
		// Weight is read with default 0f rather than through getWeightfloat, so an unsaved weight
		// compares as 0, while height goes through getHeight and compares against the gender
		// default: with nothing stored, a female profile of height 160 matches on height.
		float lastweight = mPreferences.getFloat("float_weight_kg",0f);
		int lastYear = getYear();
		int lastMonth = getMonth();
		int lastDay = getDay();
		int lastUnit = getUnit();
		// The write is skipped only when all seven fields match; getUnit defaults to 2, which
		// setUnitValue never writes, so a first save with unit 0 or 1 always takes the write
		// branch.
		if(mprofile.gender == lastGender && mprofile.height == lastHeight && mprofile.weight == lastweight && mprofile.year == lastYear && mprofile.month == lastMonth && mprofile.day == lastDay && mprofile.unit_value == lastUnit){
			CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
		}else {
			// Gender is stored as 1 for male and 0 for any other value, null included.
			if (mprofile.gender == Gender.male) {
				mEditor.putInt("gender", 1);
			} else {
				mEditor.putInt("gender", 0);
			}

			mEditor.putInt("height_cm", mprofile.height);

			mEditor.putFloat("float_weight_kg", mprofile.weight);

			mEditor.putInt("birth_year", mprofile.year);

			mEditor.putInt("birth_month", mprofile.month);

			mEditor.putInt("birth_day", mprofile.day);



			mEditor.putInt("unit_weight", mprofile.unit_value);
			// Here _mtime comes from the profile itself rather than the clock, and this path never
			// calls setDirty, unlike the single-field savers.
			mEditor.putLong("_mtime", mprofile._mtime);
			mEditor.commit();
			sendProfileToBlueTooth();
			CloudLoginStatePreference.getInstance(mContext).setProfileGenderFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileAgeFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileHeightFlag(true);
			CloudLoginStatePreference.getInstance(mContext).setProfileWeightFlag(true);
		}
		return true;
	}

	/**
	 * save GENDER to preferences
	 */
	public void saveGender(Gender gender) {
		if (gender == Gender.male) {
			// Gender is committed on its own first; the _mtime put below is then written by the
			// second commit.
			mEditor.putInt("gender", 1).commit();
		} else {
			mEditor.putInt("gender", 0).commit();
		}
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
		mEditor.commit();
		setDirty(true);
		sendProfileToBlueTooth();

	}

	public void saveLocalGender(Gender gender) {
		if (gender == Gender.male) {
			mEditor.putInt("gender", 1).commit();
		} else {
			mEditor.putInt("gender", 0).commit();
		}
		// _mtime is only staged in the shared editor here; it reaches the file on the next commit
		// made by any method of this instance.
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
	}

	/**
	 * Get gender value from preferences
	 */
	public Gender getGender() {
		int gender_value = mPreferences.getInt("gender", 0);
		LogUtil.d(TAG, "get visitor gender value:" + gender_value);
		// An absent key reads as 0, so a profile with no stored gender comes back female.
		return gender_value == 1 ? Gender.male : Gender.female;
	}

	public void saveName(String name) {
		mEditor.putString("name", name).commit();
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
		mEditor.commit();
		setDirty(true);
		sendProfileToBlueTooth();

	}

	public String getName(String defaultValue) {
		String name = mPreferences.getString("name", defaultValue);
		return name;
	}

	/**
	 * save HEIGHT to preferences
	 */
	public void saveHeight(int height) {

		mEditor.putInt("height_cm", height).commit();
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);

		// Only this second commit's result decides the dirty flag and the sync; if it fails, the
		// height from the first commit stays stored anyway.
		boolean ret = mEditor.commit();
		if (ret) {
			LogUtil.d(TAG, "save visitor height to preference success");
			setDirty(true);
			sendProfileToBlueTooth();
		} else {
			LogUtil.d(TAG, "save visitor height to preference failure");
		}
	}

	public void saveLocalHeight(int height) {
		mEditor.putInt("height_cm", height).commit();
		// As in saveLocalGender, _mtime waits in the shared editor until some later commit.
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
	}

	/**
	 * get HEIGHT value from preferences
	 */
	public int getHeight() {
		int height;
		// The default height depends on the stored gender code: 175 when it is 1 (male), 160
		// otherwise.
		int gender = mPreferences.getInt("gender", 0);
		if (gender == 1) {
			height = mPreferences.getInt("height_cm", 175);
		} else {
			height = mPreferences.getInt("height_cm", 160);
		}
		LogUtil.d(TAG, "get height:" + height);
		return height;
	}

	/**
	 * save WEIGHT to preferences
	 */

	public void saveWeight(float weight) {
		mEditor.putFloat("float_weight_kg", weight).commit();
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);

		boolean ret = mEditor.commit();
		if (ret) {
			LogUtil.d(TAG, "save visitor weight to preference success");
			setDirty(true);
			sendProfileToBlueTooth();
		} else {
			LogUtil.d(TAG, "save visitor weight to preference failure");
		}
	}

	/**
	 * get WEIGHT from perferences
	 */
	public int getWeight() {
		float weightvalue;
		int gender = mPreferences.getInt("gender", 0);
		if (gender == 1) {
			weightvalue = mPreferences.getFloat("float_weight_kg", 75f);
		} else {
			weightvalue = mPreferences.getFloat("float_weight_kg", 50f);
		}
		// Rounds half up: a stored 62.5 gives 63 and 62.4 gives 62; with nothing stored the result
		// is 75 for gender code 1 and 50 otherwise.
		int weight = Math.round(weightvalue);
		LogUtil.d(TAG, "get weight:" + weight);
		return weight;
	}

	/**
	 * get WEIGHT from perferences
	 */
	public float getWeightfloat() {
		float weightvalue;
		int gender = mPreferences.getInt("gender", 0);
		if (gender == 1) {
			weightvalue = mPreferences.getFloat("float_weight_kg", 75f);
		} else {
			weightvalue = mPreferences.getFloat("float_weight_kg", 50f);
		}
		return weightvalue;
	}

	/**
	 * save BIRTH to preferences
	 */
	public void saveBirth(int year, int month, int day) {
		mEditor.putInt("birth_year", year);
		mEditor.putInt("birth_month", month);
		mEditor.putInt("birth_day", day);
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
		// All three date parts and _mtime go out in one commit, so they are stored together or not
		// at all.
		boolean ret = mEditor.commit();
		if (ret) {
			LogUtil.d(TAG, "save visitor birth to preference success");
			setDirty(true);
			sendProfileToBlueTooth();
		} else {
			LogUtil.d(TAG, "save visitor birth to preference failure");
		}

	}

	/**
	 * Nothing is committed here: all four values wait in the shared editor until another method of
	 * this instance commits.
	 */
	public void saveLocalBirth(int year, int month, int day) {
		mEditor.putInt("birth_year", year);
		mEditor.putInt("birth_month", month);
		mEditor.putInt("birth_day", day);
		mEditor.putLong("_mtime", System.currentTimeMillis()/1000);
	}

	/**
	 * get YEAR, MONTH, DAY value from preferences
	 */
	public int getYear() {
		int year = mPreferences.getInt("birth_year", 1985);
		return year;
	}

	public int getMonth() {
		int month = mPreferences.getInt("birth_month", 2);
		return month;
	}

	public int getDay() {
		int day = mPreferences.getInt("birth_day", 12);
		return day;
	}

	public int getAge(int year) {
		Calendar ca = Calendar.getInstance();
		int nowyear = ca.get(Calendar.YEAR);
		// Counts whole calendar years only, ignoring month and day; a year 30 before the current
		// one gives 30, and a year equal to or after the current one gives 1, never 0 or a
		// negative age.
		return nowyear - year > 0 ? nowyear - year : 1;
	}

	/**
	 * @param dirty
	 *            - identify profile updated in mobile or cloud
	 */
	public void setDirty(boolean dirty) {
		LogUtil.d(TAG, "setDirty:" + dirty);
		mEditor.putBoolean(KEY_PROFILE_DIRTY, dirty).commit();
	}

	/**
	 * @return true means interface updates the profile , may require Cloud to
	 *         do sync
	 */
	public boolean isDirty() {
		return mPreferences.getBoolean(KEY_PROFILE_DIRTY, false);
	}

	public void setProfile(boolean set) {
		LogUtil.d(TAG, "profile visitor has set :" + set);
		mEditor.putBoolean(PROFILE_SET, set).commit();
	}

	public boolean isSetProfile() {
		return mPreferences.getBoolean(PROFILE_SET, false);
	}

	public void setUnitValue(Unit unit) {
		if (unit == Unit.metric) {
			// Metric is stored as 0 and any other unit, null included, as 1, under the unit_weight
			// key that getUnit and saveAllProfileInfo read.
			mEditor.putInt("unit_weight", 0).commit();
		} else {
			mEditor.putInt("unit_weight", 1).commit();
		}

	}

	public int getUnit() {
		int unit = mPreferences.getInt("unit_weight", 2);
		LogUtil.d(TAG, "get unit :" + unit);
		return unit;
	}

	public int getUnitValue() {
		// Returns 2 when the unit_value key is absent.
		int unit = mPreferences.getInt("unit_value", 2);
		return unit;
	}



	public void sendProfileToBlueTooth() {
		int genderitem = getGender() == Gender.female ? 0x01:0x00;
		// Runs after every successful save; hands the application context to
		// SettingsSyncManager.syncPersonalInfo.
		SettingsSyncManager.syncPersonalInfo(mContext);

	}
}
