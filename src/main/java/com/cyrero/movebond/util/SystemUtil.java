/*
 * Static helpers that ask the platform's ActivityManager and PackageManager about running
 * services, the top task, launchable apps and system apps. isSystemApp builds on
 * getInstallAppPkgNames, so only apps with a launcher activity can be reported as system apps.
 * None of these helpers keep any state.
 */
package com.cyrero.movebond.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class SystemUtil {

    /**
     * get the class names of all running services
     * 
     * @param context
     * @return
     */
    public static List<String> getRunningService(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 400 running services and returns their class names in the order the
        // platform lists them. Duplicates are kept.
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                .getRunningServices(400);
        List<String> services = new ArrayList<String>();
        for (ActivityManager.RunningServiceInfo info : runningServices) {
            services.add(info.service.getClassName());
        }
        return services;
    }

    public static List<String> getRunningPackageName(Context context) {
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<String> list = new ArrayList<String>();
        // The limit here is 1000 services. Package names are kept once each by checking the list
        // before adding, and one line is logged for each new package.
        List<ActivityManager.RunningServiceInfo> mRunningServiceInfo = mActivityManager
                .getRunningServices(1000);
        for (ActivityManager.RunningServiceInfo info : mRunningServiceInfo) {
            if (!list.contains(info.service.getPackageName())) {
                list.add(info.service.getPackageName());
                LogUtil.i("package:",
                        "name ------>" + info.service.getPackageName());
            }
        }
        return list;
    }

    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the most recent task is fetched, and the name passed in must equal the full class
        // name of its top activity. A null context or an empty name returns false before any
        // lookup.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static List<String> getInstallAppPkgNames(Context context) {
        PackageManager pManager = context.getPackageManager();
        Intent mIntent = new Intent(Intent.ACTION_MAIN, null);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Lists activities that match MAIN with the LAUNCHER category, so apps with no launcher
        // entry are left out. An app with two launcher activities appears twice.
        List<ResolveInfo> listAllApps = pManager.queryIntentActivities(mIntent, 0);
        
        List<String> installedAppPkgNames = new ArrayList<>();
        for (ResolveInfo appInfo : listAllApps) {
            installedAppPkgNames.add(appInfo.activityInfo.packageName);
        }

        return installedAppPkgNames;
    }

    public static boolean isSystemApp(Context context, String pkgName) {
        boolean isSystemApp = false;
        List<String> installedAppPkgNames = getInstallAppPkgNames(context);
        if (installedAppPkgNames == null || pkgName == null) {
            return isSystemApp;
        }

        // A package that is not in the launcher list returns false without being looked up, even
        // if it is a system package.
        if (installedAppPkgNames.contains(pkgName)) {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                // Tests the FLAG_SYSTEM bit in the application's flags. Any set bit makes the
                // result true.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
                    isSystemApp = true;
                } else {
                    isSystemApp = false;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If the package cannot be found, the stack trace is printed and the result stays
                // false.
                e.printStackTrace();
            }
        }
        return isSystemApp;
    }
}
