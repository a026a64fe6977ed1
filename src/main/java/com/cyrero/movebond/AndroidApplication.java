/*
 * Bootstraps the app process when Android creates it. onCreate works through a fixed sequence: it
 * resolves a storage path and, in the main process only, moves cached entity files into the files
 * directory. It then registers the activity tracker, initialises the data and BLE models with this
 * context and starts the cloud upload service. Last come the log level, display metrics, crash
 * handler, social SDKs and the UI language. The instance, storage path and display metrics live in
 * static fields, so the static helpers return real values only after onCreate has run.
 */
package com.cyrero.movebond;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.model.AchievementBleModel;
import com.cyrero.movebond.ble.model.AlarmBleModel;
import com.cyrero.movebond.ble.model.BindBleModel;
import com.cyrero.movebond.ble.model.CallBleModel;
import com.cyrero.movebond.ble.model.CameraBleModel;
import com.cyrero.movebond.ble.model.FactoryTestBleModel;
import com.cyrero.movebond.ble.model.FindMeBleModel;
import com.cyrero.movebond.ble.model.MusicBleModel;
import com.cyrero.movebond.ble.model.NotificationBleModel;
import com.cyrero.movebond.ble.model.OtaBleModel;
import com.cyrero.movebond.ble.model.SettingsBleModel;
import com.cyrero.movebond.ble.model.SportBleModel;
import com.cyrero.movebond.ble.model.SyncGestureBleModel;
import com.cyrero.movebond.cloud.CloudService;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.CrashHandler;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.ActInfoModel;
import com.cyrero.movebond.data.model.AgendaModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.CmsModel;
import com.cyrero.movebond.data.model.ContactModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.model.DeviceSettingsModel;
import com.cyrero.movebond.data.model.FencesModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.model.HealthInfoModel;
import com.cyrero.movebond.data.model.HealthSummaryInfoModel;
import com.cyrero.movebond.data.model.LbsModel;
import com.cyrero.movebond.data.model.OriginalDataInfoModel;
import com.cyrero.movebond.data.model.SleepInfoModel;
import com.cyrero.movebond.data.model.SportDataTimeStampModel;
import com.cyrero.movebond.data.model.TimeLineModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.model.WorkoutModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.util.LanguageUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.facebook.FacebookSdk;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class AndroidApplication extends MultiDexApplication {
    /**
     * Null until onCreate assigns it. getContext and getInstance both return this same reference.
     */
    private static AndroidApplication instance = null;

    private AppManager mAppManager;

    /**
     * Cache for GetCountryZipCode. Once it is non-empty, it is returned as is and never
     * recomputed.
     */
    private String currCountryCode;

    private static String sStoreFilePath;

    /**
     * Only setCurrentActivity writes this, and this class never clears it.
     */
    private Activity mCurrentActivity;

    /**
     * Null until onCreate reads the resources. Until then getDip returns its input unchanged.
     */
    private static DisplayMetrics mMetrics = null;
    private SyncSettingsDataPreference mSyncSettingsDataPreference;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before every other step, so static accessors already work during the rest of
        // onCreate.
        instance = this;

        // 1.store path
        sStoreFilePath = getExternalStorageDirectory();
        // move cached entity files into the files dir (main process only)
        String processName = getCurProcessName(this);
        // Application.onCreate runs once in every process of the app. This check limits the file
        // move to the process whose name matches the literal, and a blank or different name skips
        // it.
        if (!TextUtil.isBlank(processName) && "com.alcatelcn.movebond".equals(processName)) {
            copyFiles();
        }

        // 2.registe ActivityLifecycleCallbacks
        mAppManager = AppManager.getAppManager();
        // AppManager now receives every activity lifecycle event, and isAppForeground depends on
        // that tracking.
        registerActivityLifecycleCallbacks(mAppManager);

        // 3.init data modle
        initDataModel();

        // 4.init BLE data modle
        initBleModel();

        // the background upload of stored data to the cloud (CloudService)
        startService(new Intent(this, CloudService.class));

        //5.get log level
        LogUtil.readLogLevel(this);

        //6.app userd metrics
        mMetrics = this.getResources().getDisplayMetrics();

        //7.register crash handler
        CrashHandler catchHandler = CrashHandler.getInstance();
        catchHandler.init(this);

        // init twitter & facebook
        TwitterAuthConfig authConfig = new TwitterAuthConfig(BuildConfig.CONSUMER_KEY, BuildConfig.CONSUMER_SECRET);
        // Fabric is started with the Twitter kit, using the consumer key pair from BuildConfig.
        Fabric.with(this, new Twitter(authConfig));

        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setApplicationName(getString(R.string.facebook_app_name));

        //init language
        initLanguage();
    }

    /**
     * Finds this process's name by matching its pid against the running process list. It returns
     * null when no entry matches.
     */
    String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                processName = appProcess.processName;
                LogUtil.d("AndroidApplication", "processName=" + processName);
                return processName;
            }
        }
        return processName;
    }


    /**
     * Works as a one-time migration. If CurrentUidEntity_uid already exists in the files
     * directory, nothing happens. Otherwise, each cache file whose name starts with one of the six
     * entity prefixes is moved under the same name into the files directory.
     */
    private void copyFiles() {
        if (getFilesDir() == null || !getFilesDir().isDirectory()) {
            return;
        }
        getFilesDir().listFiles();

        File currenfile = new File(getFilesDir(), "CurrentUidEntity_uid");
        boolean isExist = currenfile.exists();
        LogUtil.d("AndroidApplication", "copyFiles isExist=" + isExist + " path=" + currenfile.getPath());

        if (!isExist) {
            if (getCacheDir() == null || !getCacheDir().isDirectory()) {
                return;
            }
            File[] fileCaches = getCacheDir().listFiles();

            // listFiles returns null on an I/O error or for a non-directory, so the loop is
            // skipped in that case.
            if(fileCaches != null) {
                for (int i = 0; i < fileCaches.length; i++) {
                    if (fileCaches[i].getName().startsWith("CurrentUidEntity") ||
                            fileCaches[i].getName().startsWith("AccountEntity") ||
                            fileCaches[i].getName().startsWith("DailyGoalInfoEntity") ||
                            fileCaches[i].getName().startsWith("DeviceEntity") ||
                            fileCaches[i].getName().startsWith("SportDataTimeStampEntity") ||
                            fileCaches[i].getName().startsWith("DeviceSettingsEntity")) {
                        File newFile = new File(getFilesDir(), fileCaches[i].getName());
                        LogUtil.d("AndroidApplication", "copyFiles isNeedUpdate path=" + fileCaches[i].getPath());
                        LogUtil.d("AndroidApplication", "copyFiles isNeedUpdate name=" + fileCaches[i].getName());
                        LogUtil.d("AndroidApplication", "copyFiles isNeedUpdate newFilePath=" + newFile.getPath());
                        // The boolean result of renameTo is not checked. A move that fails leaves
                        // the file in the cache directory.
                        fileCaches[i].renameTo(newFile);
                    }
                }
            }

        }

    }

    /**
     * If the user has chosen a language, the saved abbreviation is applied as is. Otherwise, the
     * system locale is mapped to a display name and an abbreviation, both are stored and the
     * abbreviation is applied. Example: locale es_MX takes the Spanish branch,
     * isLatinSpanish("MX") is true, so "es-419" is stored. Locale en_AU is neither US nor GB, so
     * it falls to the LANGUAGE_LIST lookup by "en". With no row for it, it ends at the en_GB
     * default.
     */
    private void initLanguage() {
        Locale locale = Locale.getDefault();
        LogUtil.i("LanguageUtil", "language:" + locale.getLanguage() + ",contray:" + locale.getCountry());
        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        String mLanguage = mSyncSettingsDataPreference.getPhoneAbbreviationLanguage();
        boolean isSetLanguage = mSyncSettingsDataPreference.getIsSetLanguage();
        if (isSetLanguage){
            LanguageUtil.changeLanguageBySync(this,mLanguage);
        } else{
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            if (language != mLanguage){
                mLanguage = language;
            }
            // Every Chinese locale maps to the zh_cn entry, whatever its country.
            if ("zh".equals(language)){
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_zh_cn));
                mLanguage = "zh";
            } else if ("en".equals(language) && country != null && ("US".equals(country) || "GB".equals(country))){
                if ("US".equals(country)){
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_us));
                    mLanguage = "us";
                } else if ("GB".equals(country)){
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_gb));
                    mLanguage = "en";
                }
            } else if ("nb".equals(language) || "no".equals(language)){
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_nn_no));
                mLanguage = "nn-NO";
            } else if ("iw".equals(language)) {
                mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_he));
                mLanguage = "he";
            } else if ("es".equals(language)) {
                if (!TextUtils.isEmpty(country) && isLatinSpanish(country)) {
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_es_419));
                    mLanguage = "es-419";
                } else {
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_es));
                    mLanguage = "es";
                }
            } else {
                boolean findit = false;
                // Column 3 of each row is compared with the locale language code, and column 0 is
                // stored as the display language. The first matching row wins.
                for(int i = 0; i < LanguageUtil.LANGUAGE_LIST.length; i++) {
                    if (LanguageUtil.LANGUAGE_LIST[i][3].equals(language)) {
                        findit = true;
                        mSyncSettingsDataPreference.setPhoneLanguage(LanguageUtil.LANGUAGE_LIST[i][0]);
                        mLanguage = LanguageUtil.LANGUAGE_LIST[i][3];
                        break;
                    }
                }

                // Any language that no branch or row covers falls back to British English.
                if (!findit) {
                    mSyncSettingsDataPreference.setPhoneLanguage(getResources().getString(R.string.language_type_en_gb));
                    mLanguage = "en";
                }
            }
            // The abbreviation is persisted only on this automatic path. The user-chosen path
            // keeps the stored value.
            mSyncSettingsDataPreference.setPhoneAbbreviationLanguage(mLanguage);
            LanguageUtil.changeLanguageBySync(this,mLanguage);
        }
    }

    /**
     * Returns true for any non-empty country code except Spain, the Canary Islands, Ceuta and
     * Melilla, the Philippines and Equatorial Guinea. Example: "MX" gives true, while "ES" and ""
     * give false.
     */
    private static boolean isLatinSpanish(String country) {
        return !TextUtils.isEmpty(country)
                && !"ES".equals(country)
                && !"IC".equals(country)
                && !"EA".equals(country)
                && !"PH".equals(country)
                && !"GQ".equals(country);
    }

    /**
     * The HTTP layer is set up first, and then each data model receives this application as its
     * context, in the order listed.
     */
    private void initDataModel() {
        ApiConnection.initHttp();
        AccountModel.initModel(this);
        CurrentUidModel.initModel(this);
        DeviceModel.initModel(this);
        ContactModel.initModel(this);
        DeviceSettingsModel.initModel(this);
        FencesModel.initModel(this);
        ActInfoModel.initModel(this);
        SleepInfoModel.initModel(this);
        LbsModel.initModel(this);
        VcsModel.initModel(this);
        FileModel.initModel(this);
        CmsModel.initModel(this);
        AgendaModel.initModel(this);
        BadgeModel.initModel(this);
        HealthInfoModel.initModel(this);
        TimeLineModel.initModel(this);
        SportDataTimeStampModel.initModel(this);
        HealthSummaryInfoModel.initModel(this);
        WorkoutModel.initModel(this);
        DailyGoalModel.initModel(this);
        OriginalDataInfoModel.initModel(this);
    }

    /**
     * Each BLE model is initialised with this context. After that, the Bluetooth state holder and
     * the command manager singletons are created.
     */
    private void initBleModel() {
        BindBleModel.initModel(this);
        AchievementBleModel.initModel(this);
        AlarmBleModel.initModel(this);
        CallBleModel.initModel(this);
        CameraBleModel.initModel(this);
        FactoryTestBleModel.initModel(this);
        FindMeBleModel.initModel(this);
        MusicBleModel.initModel(this);
        NotificationBleModel.initModel(this);
        SettingsBleModel.initModel(this);
        SportBleModel.initModel(this);
        SyncGestureBleModel.initModel(this);
        OtaBleModel.initModel(this);

        // The returned state is discarded, and the call is made for the side effect of creating
        // the BluetoothState instance.
        BluetoothState.getInstance(this).getBleState();
        JRDCommandManager.getInstance();
    }

    public static AndroidApplication getContext(){
        return instance;
    }

    public static AndroidApplication getInstance(){
        return instance;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(@NonNull Activity mCurrentActivity) {
        this.mCurrentActivity = mCurrentActivity;
    }

    /**
     * Takes the SIM country ISO code in upper case and falls back to the locale country when it is
     * empty. That code is looked up in the CountryCodes array. Example: SIM "cn" becomes "CN"; an
     * entry "86,CN" then gives "+86", which is cached. With no match the result is "+" alone,
     * which is also non-empty and so stays cached.
     */
    public String GetCountryZipCode(){
        if (TextUtil.isEmpty(currCountryCode)) {
            String countryZipCode = "";
            TelephonyManager manager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String CountryID = manager.getSimCountryIso().toUpperCase();

            if (CountryID == null || CountryID.isEmpty()) {
                CountryID = Locale.getDefault().getCountry();
            }
            // Each entry is "dialCode,ISO". g[0] is the dial code, and g[1] is trimmed before
            // being compared with the country.
            String[] rl = this.getResources().getStringArray(R.array.CountryCodes);
            for (String s : rl) {
                String[] g = s.split(",");
                if (g[1].trim().equals(CountryID.trim())) {
                    countryZipCode = g[0];
                    break;
                }
            }
            currCountryCode = "+" + countryZipCode;
            return currCountryCode;
        } else {
            return currCountryCode;
        }
    }

    public static String getStoreFilePath() {
        return sStoreFilePath;
    }

    /**
     * Builds <external storage>/Android/data/<package>/ with a trailing separator. The directory
     * is created only when media is mounted and it is missing. The path string is returned even
     * when nothing was created.
     */
    private String getExternalStorageDirectory(){
        String filePathName = Environment.getExternalStorageDirectory().getPath() +
                File.separatorChar +
                "Android" + File.separatorChar +
                "data" +
                File.separatorChar +
                getPackageName() + File.separatorChar;
        File filePath = new File(filePathName);
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) &&
                !filePath.exists()){
            filePath.mkdirs();
        }

        return filePathName;
    }

    public static float getDip(int dp){
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP. Example: with density 2.0, getDip(8) returns
        // 16.0.
        return (mMetrics != null) ? TypedValue.applyDimension(1, dp, mMetrics) : dp;
    }

    public static void requestHighSpeed(Context context) {
        // Sends a plain broadcast with no extras. Whatever receives ACTION_BLE_HIGH_SPEED acts on
        // it.
        Intent intentBluetooth = new Intent(BluetoothState.ACTION_BLE_HIGH_SPEED);
        context.sendBroadcast(intentBluetooth);
    }

    public static boolean isAppForeground(Context mContext) {
        // Delegates to AppManager, which knows the foreground state only because onCreate
        // registered it for lifecycle callbacks.
        return AppManager.getAppManager().isActivityForeground();
    }

    /**
     * Needs onCreate() to have run. Returns 0 when the package "com.cyrero.movebond" is not among
     * the installed packages.
     */
    public static int getUid() {
        Context mContext = AndroidApplication.getInstance().getApplicationContext();
        int requestUid=0;
        PackageManager pm = mContext.getPackageManager();

        // GET_UNINSTALLED_PACKAGES also lists packages that were uninstalled but kept their data.
        List<PackageInfo> packinfos = pm
                .getInstalledPackages(PackageManager.GET_PERMISSIONS | PackageManager.GET_UNINSTALLED_PACKAGES);
        for (PackageInfo info : packinfos) {
            String[] permissions = info.requestedPermissions;
            // Stops at the first package whose name equals the literal and returns that package's
            // Linux uid.
            if (info.packageName.equals("com.cyrero.movebond")) {
                requestUid= info.applicationInfo.uid;
                break;
            }
        }
        return requestUid;
    }
}
