package com.cyrero.movebond.models.fitness;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.dataBase.provider.DBEntityContract;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.me.AchievementPopupWindow;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.SyncSettingsDataPreference;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShareActivity.class.getSimpleName();

	/**
	 * Upper limit on app entries shown at first; with more apps, the first five are shown and a
	 * "more" entry is appended at index 5.
	 */
	private static final int POPUPWINDOW_MAX_SHOW_ITEMS = 5;

	/**
	 * Message code that tells mHandler1 the sports count is ready to display.
	 */
	private static final int MSGNOTIFICATIONDAYS = 0x01;

    /**
     * Stays null until the first successful snapshot has shown the popup, which is why
     * onBackPressed checks it.
     */
    private AchievementPopupWindow mJrdPopUpWindow;
    private Button mShareBtn;
    private RelativeLayout mRootView;
    private RelativeLayout mShareView;
    private TextView mTVSteps;
    private TextView mTVDistance;
    private TextView mTVCalorie;
    private TextView mAllTime;
    private TextView mCurTime;
    private DisplayMetrics metric;
    private String mSteps;
    private String mDistance;
    private String mCalorie;
    /**
     * Path of the latest snapshot, set to null after a failed one; the dismiss listener and
     * shareToClickApp both read it.
     */
    private String ScreenSnapshotPath;
    /**
     * Runs the delayed popup on the main thread; onDestroy removes the pending runnable from it.
     */
    private Handler mHandler = new Handler();
    private RelativeLayout mShareViewLayout;

    /**
     * True while the popup shows a trimmed list that ends in a "more" entry.
     */
    private boolean mShowExpend = false;
    /**
     * Parallel lists: index i in both matches mShareApps index i, so a popup position maps
     * straight to an app.
     */
    private List<String> item_names = new ArrayList<String>();
    private List<Drawable> item_images = new ArrayList<Drawable>();

    protected List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();
    /**
     * Number of real app entries currently placed in the item lists.
     */
    private int mShowCount = 0;

    /**
     * Field initialisation happens on the main thread, so this handler posts to the main looper
     * and may touch mAllTime.
     */
    private Handler mHandler1 = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSGNOTIFICATIONDAYS) {
                mAllTime.setText(getString(R.string.str_day) + getResources().getString(R.string.space) + count);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        mSteps = getIntent().getStringExtra("steps");
        mDistance = getIntent().getStringExtra("distance");
        mCalorie = getIntent().getStringExtra("calorie");

        findViewById(R.id.iv_back).setOnClickListener(this);

        StatusBarUtils.setWindowStatusBarColor(ShareActivity.this, Color.argb(0, 0, 0, 0));

        initView();
    }

    private void initView() {
        // Screen metrics are passed to each popup built in mRunnable.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mRootView = (RelativeLayout) findViewById(R.id.rl_root);
        mShareBtn = (Button) findViewById(R.id.share_btn);
        mShareViewLayout = (RelativeLayout) findViewById(R.id.share_view);
        // The share overlay stays hidden until a snapshot succeeds.
        mShareViewLayout.setVisibility(View.INVISIBLE);
        mShareBtn.setOnClickListener(this);
        mTVSteps = (TextView) findViewById(R.id.tv_steps);
        mTVDistance = (TextView) findViewById(R.id.tv_distance_value);
        mTVCalorie = (TextView) findViewById(R.id.tv_calorie_value);
        mAllTime = (TextView) findViewById(R.id.tv_alltime);
        mCurTime = (TextView) findViewById(R.id.tv_curtime);
        mCurTime.setText(getDisplayCurTime());
        // Shows a count of 0 until the background query reports the real value.
        mAllTime.setText(getString(R.string.str_day)+getString(R.string.space)+"0");
        mTVSteps.setText(mSteps);
        mTVCalorie.setText(mCalorie);
        mTVDistance.setText(mDistance);
        getSportCount(this);

        // if used "mShareApps' to do method "addItems" before asyncTask execute,
        // the method would be executed "mShareApps.size = 0" ,that causing you cant see any icons
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                // Example: 8 matching apps give mShowCount 5 and mShowExpend true, so addItems
                // yields 6 entries, the last being "more".
                mShareApps = getShareApps(ShareActivity.this);
                mShowCount = mShareApps.size();
                if (mShowCount > POPUPWINDOW_MAX_SHOW_ITEMS) {
                    mShowCount = POPUPWINDOW_MAX_SHOW_ITEMS;
                    mShowExpend = true;
                }
                addItems();
                return "true";
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mShareViewLayout.setVisibility(View.INVISIBLE);
        mShareBtn.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // the popup's delayed start goes with the screen
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_btn:
                shareScreenSnapshot(mRootView);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    int count = 0;
    private ProgressDialog mProgressDialog = null;
    /**
     * Counts sports-summary rows for the current user and band MAC on a new thread; the value
     * reaches the UI through MSGNOTIFICATIONDAYS. When either id is null nothing is sent and the
     * label keeps 0. The caller in initView ignores the return value.
     */
    private int getSportCount(Context context) {
		new Thread(()->{
			String user_id = CloudURL.USER_ID();
			String device_id = SyncSettingsDataPreference.getInstance(context).getDeviceBandMac();
			if (user_id != null && device_id != null) {
				Cursor cursor = context.getContentResolver().query(DBEntityContract.CONTENT_URI_SPORTS_SUMMARY, null, "user_id=? and device_id=?", new String[]{user_id, device_id}, null);
				count = cursor.getCount();
				cursor.close();
				LogUtil.d(TAG, "getSportCount= " + count);
				mHandler1.sendEmptyMessage(MSGNOTIFICATIONDAYS);
			}
		}).start();
        
        return count;
    }

    private void shareScreenSnapshot(final RelativeLayout relativeLayout) {
        // The dialog cannot be cancelled, so the user waits for the snapshot to finish.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
        mProgressDialog.show();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
            	// Renders the layout to an image file and returns its path; a null path counts as
            	// a failure below.
            	String path = ScreenSnapshotUtil.getInstance(ShareActivity.this).createBitmapAchievementShare(relativeLayout, R.drawable.fitness, R.color.white);
                return path;
            }

            @Override
            protected void onPostExecute(String result) {
                if(result != null) {
                    ScreenSnapshotPath = result;
                    // The popup opens half a second after success, from mHandler, so onDestroy can
                    // remove it if the screen closes first.
                    mHandler.postDelayed(mRunnable,500);
                } else if (result == null) {
                    ScreenSnapshotPath = null;
                    Toast.makeText(ShareActivity.this, R.string.str_share_failed, Toast.LENGTH_SHORT).show();
                }

                // Dismissing here triggers the dismiss listener registered below, which reveals
                // the share view.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                super.onPostExecute(result);
            }
        }.execute();

        // Registering this after execute() still works, because onPostExecute runs later on the
        // same main thread. Dismissal in onPostExecute fires this listener on success and on
        // failure alike, but the share view is shown only when a snapshot was made.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (ScreenSnapshotPath != null) {
                    mShareViewLayout.setVisibility(View.VISIBLE);
                    mShareBtn.setVisibility(View.INVISIBLE);
                }
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    /**
     * Builds a fresh popup from the current item lists each time it runs. The extra arrange call
     * applies only while the list is trimmed.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mShowExpend) {
                LogUtil.d(TAG, "[if] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(ShareActivity.this, item_names, item_images, new ItemClickEvent(), mShowCount, metric);
                mJrdPopUpWindow.PopupWindow_Set_Arrange(true);
            } else {
                LogUtil.d(TAG, "[else] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(ShareActivity.this, item_names, item_images, new ItemClickEvent(), mShowCount, metric);
            }

            // Anchored at the bottom centre of the ll_main view.
            mJrdPopUpWindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };


    /**
     * Appends the first mShowCount apps plus, when trimmed, the "more" entry. It never clears the
     * lists, so a rebuild must clear them first, as ItemClickEvent does.
     */
    private void addItems(){
        PackageManager pManager = getPackageManager();

        for (int i = 0; i < mShowCount; i++) {
            item_images.add(mShareApps.get(i).loadIcon(pManager));
            item_names.add(mShareApps.get(i).loadLabel(pManager).toString());
        }

        if (mShowExpend) {
            item_images.add(getResources().getDrawable(R.drawable.social_icons_more));
            item_names.add(getResources().getString(R.string.string_add_more));
        }
    }

    public List<ResolveInfo> getShareApps(Context context) {
        List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        PackageManager pManager = context.getPackageManager();
        mApps = pManager.queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * From Android 7.0 on, the image is shared through a MediaStore content URI instead of "file://"
     * @param packageName
     * @param ScreenSnapshotPath
     * @param getname
     */
    private void shareToClickApp(String packageName, String ScreenSnapshotPath, String getname) {
        // The badge broadcast is sent before the chosen activity starts.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(ScreenSnapshotPath);
        // For this one package no EXTRA_STREAM is added, so the intent carries only the type and
        // target.
        if (!"com.google.android.keep".equals(packageName)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
	            // On API 24 and higher, the file path is inserted into the external images table,
	            // and the returned content URI is shared in place of a file URI.
	            Uri mUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
	            shareIntent.putExtra(Intent.EXTRA_STREAM, mUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }
        shareIntent.setType("image/*");
        shareIntent.setPackage(packageName);
        LogUtil.i(TAG, "packageName =" + packageName + ",targetActivity = " + getname);
        // Targets the exact activity that was resolved, not just the package.
        shareIntent.setClassName(packageName, getname);

        // Asks a receiver listening for this action to award the named social badge.
        Intent finalizeIntent = new Intent("achievement_badg_command");
        finalizeIntent.putExtra(Statics.BADGE_NAME, "action_Social_idol");
        sendBroadcast(finalizeIntent);

        startActivity(shareIntent);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open popup and restores the share button; only otherwise does it
        // leave the screen.
        if (mJrdPopUpWindow != null && mJrdPopUpWindow.isShowing()) {
            mJrdPopUpWindow.dismiss();
            mShareViewLayout.setVisibility(View.INVISIBLE);
            mShareBtn.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    public String getDisplayCurTime()
    {
        // Formats the current day as four-digit year, month and day, zero-padded and joined by
        // hyphens.
        SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd" );
        String nowTimeString=format.format(new Date());
        return nowTimeString;
    }

    public class ItemClickEvent extends ItemClickEventForPopup {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // Position 5 is the "more" entry only while trimmed. Example: with 8 apps, tapping it
            // resets mShowCount to 8 and rebuilds the lists with 8 entries and no "more", then
            // refreshes the popup in place.
            if (mShowExpend && position == POPUPWINDOW_MAX_SHOW_ITEMS) {
                mShowCount = mShareApps.size();
                mShowExpend = false;
                item_images.clear();
                item_names.clear();
                addItems();
                mJrdPopUpWindow.PopupWindow_Rearrange(item_names, item_images);
                mJrdPopUpWindow.showAtLocation(findViewById(R.id.ll_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mJrdPopUpWindow.update();
            } else {
                // Any other position indexes mShareApps directly, because the item lists hold the
                // apps in that same order.
                shareToClickApp(mShareApps.get(position).activityInfo.packageName, ScreenSnapshotPath, mShareApps.get(position).activityInfo.name);
            }
        }
    }
}
