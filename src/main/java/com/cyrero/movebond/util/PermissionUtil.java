package com.cyrero.movebond.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    private static final String TAG = PermissionUtil.class.getSimpleName();

    /**
     * Requests, under requestCode, those of the given permissions that are not granted yet. The
     * answer arrives in the activity's onRequestPermissionsResult. Nothing is requested when all
     * are granted.
     */
    public static void checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> needRequest = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest.add(permission);
            }
        }
        if (!needRequest.isEmpty()) {
            LogUtil.i(TAG, "requestPermissions " + needRequest);
            ActivityCompat.requestPermissions(activity, needRequest.toArray(new String[needRequest.size()]), requestCode);
        }
    }

    /**
     * False when a permission of this app is granted but still unusable because its app op is
     * switched off (as some ROMs and the app-ops settings do), which only the settings screen
     * can undo.
     */
    public static boolean checkIsPermissionNormal(Context context) {
        String[] requestedPermissions;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            requestedPermissions = info.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "getPackageInfo failed " + e);
            return true;
        }
        if (requestedPermissions != null) {
            for (String permission : requestedPermissions) {
                if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                    LogUtil.i(TAG, "permission not normal: " + permission);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Dialog that sends the user to this app's details page in the system settings, where the
     * permissions can be switched on. Cancel only closes it.
     */
    public static CustomDialog defaultSettingDialog(final Activity activity) {
        return new CustomDialog.Builder(activity)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.permission_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .createIsBind();
    }
}
