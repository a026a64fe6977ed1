/*
 * Base for the app's activities. On each resume it requests the runtime permissions listed for the
 * concrete class in permissionMap and records in the shared static isGranted whether all of them
 * are held. Activities without a map entry skip permission handling entirely. For LoadingActivity
 * and LoginActivity, an extra PermissionUtil check runs once all are granted and can show a
 * settings dialog instead. Results for request code 3 come back through
 * onRequestPermissionsResult, which either offers the app's settings page or updates isGranted.
 */
package com.cyrero.movebond.common;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.PermissionUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getSimpleName();
    private static boolean isCurrentAppActive = false;
    /**
     * Keyed by fully qualified class name, so a subclass of a listed activity does not inherit its
     * entry.
     */
    protected static HashMap<String, String[]> permissionMap = new HashMap<>();

    /**
     * Static and public, so it is shared by all activities and holds the result of whichever
     * activity checked last.
     */
    public static boolean isGranted = false;

    static {
        permissionMap.put(PairActivity.class.getName(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN});
        permissionMap.put(MainActivity.class.getName(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest
                .permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.CAMERA});
        permissionMap.put(PersonalAvatarChangeActivity.class.getName(), new String[]{Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});
        permissionMap.put(LoadingActivity.class.getName(), new String[]{Manifest.permission.CAMERA
                , Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE
                , Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission
                .WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CALL_LOG, Manifest.permission.CALL_PHONE});

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "yxy " + this.getClass().getName());

    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidApplication.getInstance().setCurrentActivity(this);
        String[] permissions = permissionMap.get(this.getClass().getName());
        if (permissions != null) {
            if (permissionMap.get(this.getClass().getName()) != null) {
                // Request code 3 routes the result to the matching case in
                // onRequestPermissionsResult.
                PermissionUtil.checkAndRequestPermissions(BaseActivity.this, permissions, 3);
            }
            // isGranted ends true only if every listed permission is held; the first missing one
            // sets it false and stops the loop. Example: for LoadingActivity with CAMERA held and
            // ACCESS_FINE_LOCATION missing, the loop sets true, then false, and breaks.
            for (String permission : permissions) {
                if (PermissionChecker.checkSelfPermission(BaseActivity.this, permission) !=
                        PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
                isGranted = true;
            }
            if (isGranted) {
                // Reset first, so an early return from the extra check below leaves isGranted
                // false.
                isGranted = false;
                String contextString = toString();
                // Takes the text between the last dot and the "@" of toString(). With the default
                // Object toString, "com.cyrero.movebond.models.activity.LoginActivity@1a2b" gives
                // "LoginActivity".
                String activityName = contextString.substring(contextString.lastIndexOf(".") + 1, contextString
                        .indexOf("@"));
                if (!TextUtils.isEmpty(activityName) && (LoadingActivity.class.getSimpleName().equals
                        (activityName) || LoginActivity.class.getSimpleName().equals(activityName))) {
                    // If this extra check fails, PermissionUtil's default settings dialog is shown
                    // and isGranted stays false.
                    Boolean isNormal = PermissionUtil.checkIsPermissionNormal(this);
                    if (!isNormal) {
                        PermissionUtil.defaultSettingDialog(BaseActivity.this).show();
                        return;
                    }
                    isGranted = true;
                } else {
                    isGranted = true;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause clears the shared flag; nothing in BaseActivity sets it back to true.
        setIsCurrentAppActive(false);
        LogUtil.d(TAG, "onPause SensorDataTask isCurrentAppActive:" + isCurrentAppActive);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static boolean isCurrentAppActive() {
        return isCurrentAppActive;
    }

    /**
     * Both branches behave the same: syncAppState runs only when the stored flag differs from
     * isActive, and then the new value is stored.
     */
    public static void setIsCurrentAppActive(boolean isActive) {
        if (isActive) {
            if (isCurrentAppActive != isActive) {
                syncAppState(isActive);
            }
        } else {
            if (isCurrentAppActive != isActive) {
                syncAppState(isActive);
            }
        }
        isCurrentAppActive = isActive;
    }

    private static void syncAppState(boolean isStart) {

    }

    /**
     * The positive button opens this app's system details page in a new, cleared task. Both
     * buttons dismiss the dialog and finish the activity.
     */
    private void showPermissionDialog() {
        CustomDialog updateDialog = new CustomDialog.Builder(this)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings
                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNegativeButton(R.string.permission_cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .createIsBind();
        updateDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // Checks the current permission state rather than grantResults; the first
                // permission still missing ends the handling.
                for (String permission : permissions) {
                    if (PermissionChecker.checkSelfPermission(BaseActivity.this, permission) != PackageManager
                            .PERMISSION_GRANTED) {
                        Log.i(TAG, "No permission, " + permission);
                        if (Build.VERSION.SDK_INT >= 23) {
                        }
                        // shouldShowRequestPermissionRationale returns false after a denial with
                        // "don't ask again", so only the settings dialog is left and isGranted is
                        // not touched.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permission)) {
                            showPermissionDialog();
                            return;
                        }
                        // A rationale can still be shown, so the denial is only recorded; the next
                        // onResume asks again.
                        isGranted = false;
                        return;
                    } else {
                        if (permissionMap.get(this.getClass().getName()) != null) {
                            PermissionUtil.checkAndRequestPermissions(BaseActivity.this, permissions, 3);
                        }
                        isGranted = true;
                    }
                }
                break;
            }
        }
    }
}
