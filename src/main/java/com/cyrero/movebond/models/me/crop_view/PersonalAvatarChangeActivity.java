/*
 * Screen for choosing a new avatar: a grid whose first cell opens the camera and whose other cells
 * are image albums loaded on a background thread. A camera shot is saved to a timestamped temp
 * file and then sent to CropActivity4 for a square 456x456 crop. The crop result, or a result from
 * PhotoPickActivity, is passed straight back to this screen's caller. The temp photo file is held
 * in a static field and also saved in instance state, so the path survives the screen being
 * recreated while the camera is open. A media broadcast receiver and every onResume reload the
 * album list.
 */
package com.cyrero.movebond.models.me.crop_view;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalAvatarChangeActivity extends BaseActivity {

    public static final String TAG = "PersonalAvatarChange";

    /**
     * Extra keys read by PhotoPickActivity to open the tapped album.
     */
    public static final String EXTRA_CLICK_ALBUM_BUCKID = "extra.wearable.smartband2.click.albumbuketiD";
    public static final String EXTRA_CLICK_ALBUM_NAME = "extra.wearable.smartband2.click.albumname";

    private ImageButton imgBack;

    private GridView mCustomChooseWallpaper;

    public static final int REQUEST_CODE_ASK_CALL_CAMERA = 1;

    public static final String TEMP_ICON_FILE_NAME = "_avator_temp.png";
    public static final String TEMP_CROP_ICON_FILE_NAME = "crop_temp.png";

    //保存camera拍摄的图片文件
    private static File mTmpAvatorFromCamera = null;
    private static final String STATE_CAMERA_FILE_PATH = "state.camera.file.path";

    private List<ImageAlbum> albumList = null;

    /**
     * Request codes for startActivityForResult, despite the RESULT_ prefix; onActivityResult tells
     * the three flows apart by them.
     */
    private final static int RESULT_CODE_FORM_CAMERA = 2;
    private final static int RESULT_CODE_FORM_PICTURE = 3;
    /** 裁切完毕后返回 */
    private final static int RESULT_CODE_FORM_CROP = 1;

    /**
     * The only message the handler acts on.
     */
    private final int MSG_LOAD_ALBUM_SUCCESS = 3;

    private Handler mhandler;
    private AlbumListAdater albumListAdater = null;

    private List<ImageAlbum> mGalleryList = new ArrayList<ImageAlbum>();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored only when the static field is empty, which happens when the process was
        // restarted while the camera app was in front.
        if (savedInstanceState != null && mTmpAvatorFromCamera == null) {
            String cameraFilePath = savedInstanceState.getString(STATE_CAMERA_FILE_PATH);
            if (cameraFilePath != null) {
                mTmpAvatorFromCamera = new File(cameraFilePath);
            }
        }
        setContentView(R.layout.activity_avatar_change);

        imgBack = (ImageButton)findViewById(R.id.img_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        mCustomChooseWallpaper = (GridView)findViewById(R.id.custom_wallpaper_layout);
        mCustomChooseWallpaper.setOnItemClickListener(new OnItemClickListeneImpl());
        IntentFilter iFilter  = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media mount, eject and scanner broadcasts carry file: data, and they only match a filter
        // that declares that scheme.
        iFilter.addDataScheme("file");
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(filescanReceiver, iFilter);
        mContext = getApplicationContext();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mTmpAvatorFromCamera != null) {
            outState.putString(STATE_CAMERA_FILE_PATH, mTmpAvatorFromCamera.getAbsolutePath());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(filescanReceiver);
    }

    @Override
    protected void onResume() {
        // Reloads on every return to the screen, including after the camera, crop or picker
        // screens close.
        getAlbumList();
        super.onResume();
    }

    public static File getAvatorPicFile(String fileName) {
        // Returns null for the camera name until getEmptyAvatorPicFile has created the file in
        // this process or onCreate has restored its path from the saved state.
        return TEMP_ICON_FILE_NAME.equals(fileName) ? mTmpAvatorFromCamera : new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled camera, crop or picker leaves the user on the
        // grid.
        switch (resultCode) {
            case RESULT_OK:
                if (RESULT_CODE_FORM_CAMERA == requestCode) {// 从拍照选择完毕后进入到裁切
                    Log.d(TAG, "RESULT_CODE_FORM_CAMERA");
                    // Reads back the file the camera wrote through the EXTRA_OUTPUT Uri set in
                    // callCamera.
                    Uri cameraUrl = Uri.fromFile(getAvatorPicFile(TEMP_ICON_FILE_NAME));
                    startCallSystemCrop( cameraUrl);

                } else if (RESULT_CODE_FORM_CROP == requestCode || RESULT_CODE_FORM_PICTURE == requestCode) {//从照片中选择完毕或者裁节完毕,直接跳转到个人信息界面使用   RESULT_CODE_FORM_PICTURE
                    Log.d(TAG, "RESULT_CODE_FORM_PICTURE");
                    // The picker or crop result Intent is forwarded unchanged to whoever started
                    // this activity.
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }

    private void callCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoUri = null;
        // From Android N on, file: Uris cannot be handed to another app, so a MediaStore row whose
        // DATA column is the temp file's path is inserted and its content Uri is given to the
        // camera instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches reuse the same static temp file when it already exists.
            File imageTempFile = getEmptyAvatorPicFile(TEMP_ICON_FILE_NAME);
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imageTempFile.getAbsolutePath());
            photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } else {
            File imageTempFile = getEmptyAvatorPicFile(TEMP_ICON_FILE_NAME);
            photoUri = Uri.fromFile(imageTempFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

        startActivityForResult(intent,RESULT_CODE_FORM_CAMERA);
    }

    private BroadcastReceiver filescanReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getAlbumList();
        }
    };

    public void getAlbumList() {
        // ImageProvider runs off the main thread; its result is handed over through the albumList
        // field, and the handler then rebuilds the grid on the main thread.
        Thread thread = new Thread(() -> {
            ImageProvider imageProvider = new ImageProvider(this);
            albumList = imageProvider.getAlbumList();
            mhandler.sendEmptyMessage(MSG_LOAD_ALBUM_SUCCESS);
        });
        thread.start();
    }

    {
        // Created in an instance initializer, so it binds to the main thread's Looper, where the
        // activity is constructed.
        mhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_LOAD_ALBUM_SUCCESS:
                        if (mGalleryList != null) {
                            mGalleryList.clear();
                        }
                        // Index 0 is a null placeholder for the camera cell, which is why the
                        // click handler treats position 0 separately.
                        mGalleryList.add(0, null);// 第一个位置为照法上传头像处
                        if (albumList != null) {
                            mGalleryList.addAll(albumList);   // 照片列表
                        }

                        // The adapter is created once around mGalleryList, so clearing and
                        // refilling that list changes the adapter's data. Calling setAdapter again
                        // redraws the grid.
                        if (albumListAdater == null) {
                            albumListAdater = new AlbumListAdater(PersonalAvatarChangeActivity.this, mGalleryList);
                        }
                        mCustomChooseWallpaper.setAdapter(albumListAdater);

                        break;
                }
            }
        };
    }

    private class OnItemClickListeneImpl implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {  // 第一个位置相机入口处
                // Below Android M the CAMERA permission is granted at install, so the camera opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                    if (hasPermission == PackageManager.PERMISSION_GRANTED) {
                        callCamera();
                    } else {
                        try {
                            // The user's answer arrives in onRequestPermissionsResult under
                            // REQUEST_CODE_ASK_CALL_CAMERA.
                            ActivityCompat.requestPermissions(PersonalAvatarChangeActivity.this,
                                    new String[]{Manifest.permission.CAMERA},
                                    REQUEST_CODE_ASK_CALL_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, R.string.toast_camera_permission, Toast.LENGTH_SHORT).show();
                            // If the request throws, the user is sent to this app's system
                            // settings page to grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivityForResult(intent, REQUEST_CODE_ASK_CALL_CAMERA);
                        }
                    }
                } else {
                    callCamera();
                }
            } else {                      //具体各个目录分类入口处
                // Positions from 1 onward map to albums, because index 0 is the camera cell.
                ImageAlbum mClickAlbum = mGalleryList.get(position);
                Intent mPhotoPickIntent = new Intent(PersonalAvatarChangeActivity.this, PhotoPickActivity.class);
                mPhotoPickIntent.putExtra(EXTRA_CLICK_ALBUM_BUCKID, mClickAlbum.getBuket_id());
                mPhotoPickIntent.putExtra(EXTRA_CLICK_ALBUM_NAME, mClickAlbum.getAblumName());
                mPhotoPickIntent.putExtra("parent_tag", TAG);
                startActivityForResult(mPhotoPickIntent, RESULT_CODE_FORM_PICTURE);
            }
        }
    }

    private File getEmptyAvatorPicFile(final String fileName) {
        File file = null;

        // The camera file gets a millisecond timestamp prefix on first use and is then reused; any
        // other name maps to a fixed path on external storage.
        if (TEMP_ICON_FILE_NAME.equals(fileName)) {
            if (null == mTmpAvatorFromCamera) {
                mTmpAvatorFromCamera = new File(Environment.getExternalStorageDirectory() + File.separator + System.currentTimeMillis() + fileName);
            }

            file = mTmpAvatorFromCamera;
        } else {
            file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
            // Deletes a leftover file from an earlier run, so the caller gets a path that does not
            // exist yet.
            if (file != null && file.exists()) {
                file.delete();
                file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
            }
        }

        return file;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CALL_CAMERA:
                // An empty grantResults array, which is possible when the request is interrupted,
                // is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    callCamera();
                } else {
                    Toast.makeText(mContext, R.string.toast_camera_permission, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    /** 用于存放裁切后的图片资源,需要给定一个输出地址 */
    public static File getEmptyCropAvatarPicFile() {
        // Same delete-if-present logic as getEmptyAvatorPicFile uses for non-camera names, with
        // the fixed crop file name.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + TEMP_CROP_ICON_FILE_NAME);
        if (file != null && file.exists()) {
            file.delete();
            file = new File(Environment.getExternalStorageDirectory() + File.separator + TEMP_CROP_ICON_FILE_NAME);
        }
        return file;
    }

    private void startCallSystemCrop(Uri photoUri) {
        // A null Uri starts nothing, so the screen stays open with no crop result.
        if (null != photoUri) {
            File outTempPicFile = getEmptyAvatorPicFile(TEMP_CROP_ICON_FILE_NAME);
            Intent cropIntent = new Intent(this, CropActivity4.class);
            cropIntent.setDataAndType(photoUri, "image/*");
            cropIntent.putExtra("crop", "true");

            // The extras follow the system crop Intent's keys: a 1:1 aspect ratio and a 456x456
            // output, written to the file rather than returned as data.
            cropIntent.putExtra("aspectX", 1);

            cropIntent.putExtra("aspectY", 1);

            int width = 456;
            int height = 456;
            cropIntent.putExtra("outputX", width);
            cropIntent.putExtra("outputY", height);
            cropIntent.putExtra("scale", true);
            cropIntent.putExtra("noFaceDetection", true);
            cropIntent.putExtra("return-data", false);

            cropIntent.putExtra("output", Uri.fromFile(outTempPicFile));
            // Sent the same way to PhotoPickActivity, so the launched screen receives this
            // activity's tag.
            cropIntent.putExtra("parent_tag", TAG);
            startActivityForResult(cropIntent, RESULT_CODE_FORM_CROP);
        }
    }

}
