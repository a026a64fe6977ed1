/*
 * Shows one achievement badge, either earned or not yet earned, then captures the badge layout as
 * an image and offers it to any app that accepts image shares. onCreate reads the badge index,
 * record values and mode flag from the intent, and initView fills the views and builds the list of
 * share targets. The first window-focus event starts a background capture behind a blocking
 * progress dialog. When a file path comes back, mRunnable opens AchievementPopupWindow half a
 * second later. Picking a popup entry either expands a truncated list or, through ItemClickEvent
 * and shareToClickApp, sends the image to the chosen activity.
 */
package com.cyrero.movebond.models.me;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AchievementShareActivity extends BaseActivity {

    private static final String TAG = "AchievementShareActivity";

    /**
     * Intent extra keys read in onCreate; the record-step and streak values are read under literal
     * keys instead.
     */
    private static final String EXTRA_POSITION = "badges_position";
    private static final String EXTRA_GET_TIME = "badges_get_time";
    private static final String EXTRA_STRING_CONTROL = "badges_string_control";
    private TextView mMedalName;
    private ImageView mImageView;
    private TextView mMedalDetail;
    private TextView mGotTime;
    /**
     * Index into AchievementInfos.ACHIEVE_TYPE.values(), also compared with AchievementBleEntity
     * badge ids; a value outside the enum range makes initView throw.
     */
    private int position;
    private long time;
    /**
     * Guards onWindowFocusChanged so the snapshot runs once per activity instance, not on every
     * focus gain.
     */
    private Boolean isComing = false;
    /**
     * Number of share apps shown before a trailing "more" entry is added; with 35 share apps,
     * entries 0 to 29 are apps and entry 30 is "more".
     */
    private final static int POPUPWINDOW_MAX_SHOW_ITEMS = 30;
    /**
     * True while the list is truncated and ends with "more"; cleared once the user taps "more".
     */
    private boolean mShowExpend = false;
    private int mShowCount = 0;
    /**
     * True shows the earned artwork, detail text and time; false shows the grey, not-yet-earned
     * version.
     */
    private boolean showWhat = false;
    /**
     * Path of the captured image; set only when capture succeeds, and read when a share target is
     * picked.
     */
    private String ScreenSnapshotPath;
    /**
     * item_names and item_images are parallel: index i of each describes the same share app, and
     * the popup reads both.
     */
    private List<String> item_names = new ArrayList<String>();
    private List<Drawable> item_images = new ArrayList<Drawable>();
    private RelativeLayout mRelativeLayout;

    private DisplayMetrics metric;

    protected List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();

    private Handler mHandler = new Handler();

    /**
     * Values formatted into the detail text of the new-record and longest-streak badges.
     */
    private int maxStep = -1;
    private int longestStreak = 0;

    private AchievementPopupWindow mJrdPopUpWindow;


    /**
     * Builds and shows the share popup once a capture has succeeded. Both branches pass the same
     * lists and count; only the truncated case also calls PopupWindow_Set_Arrange(true). The popup
     * is anchored at the bottom center of main_layout.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (true == mShowExpend) {
                LogUtil.d(TAG, "[if] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(AchievementShareActivity.this, item_names, item_images,
                        new ItemClickEvent(), mShowCount, metric);
                mJrdPopUpWindow.PopupWindow_Set_Arrange(true);
            } else {
                LogUtil.d(TAG, "[else] item_names = " + item_names.size() + " item_images = " + item_images.size());
                mJrdPopUpWindow = new AchievementPopupWindow(AchievementShareActivity.this, item_names, item_images,
                        new ItemClickEvent(), mShowCount, metric);
            }

            LogUtil.d(TAG, " mJrdPopUpWindow.showAtLocation ");
            mJrdPopUpWindow.showAtLocation(findViewById(R.id.main_layout),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };

    private ProgressDialog mProgressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_achievements_share);

        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 0, 204, 212));

        mRelativeLayout = (RelativeLayout) findViewById(R.id.background);

        // A missing extra falls back to index 0, the first enum badge.
        position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        maxStep = getIntent().getIntExtra("badges_max_step", 0);

        time = getIntent().getLongExtra(EXTRA_GET_TIME, 0);
        longestStreak = getIntent().getIntExtra("extra_longest_streak", 0);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.background);
        showWhat = getIntent().getBooleanExtra(EXTRA_STRING_CONTROL, false);
        // initView reads position, showWhat, maxStep and longestStreak, so it must run after they
        // are read.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // the popup's delayed start goes with the screen
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Window focus arrives after layout, so the background view has its size when it is
        // captured; isComing stops later focus gains, such as returning from a share target, from
        // capturing again.
        if (!isComing) {
            isComing = true;
            shareScreenSnapshot(mRelativeLayout);
        }
    }

    private void initView() {
        // The screen metrics are passed on to the popup when it is built.
        metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        mMedalName = (TextView) findViewById(R.id.medal_name);
        mMedalName.setText(AchievementInfos.ACHIEVE_TYPE.values()[position].getMedalNameID());

        mImageView = (ImageView) findViewById(R.id.medal_imageView);
        mMedalDetail = (TextView) findViewById(R.id.medal_detail);
        mGotTime = (TextView) findViewById(R.id.medal_gotTime);
        if (showWhat) {
            mImageView.setImageResource(AchievementInfos.ACHIEVE_TYPE.values()[position].getBig_Done_ImageID());
            mMedalDetail
                    .setText(AchievementInfos.ACHIEVE_TYPE.values()[position].getMedal_Share_after_DetailID());
            // In the earned view only the newcomer badge hides the earned time; in the not-earned
            // view the seven-workout badge hides it too.
            if (position == AchievementBleEntity.NEW_COMER_BADGE_ID) {
                mGotTime.setVisibility(View.INVISIBLE);
            }
            String temp;
            // For these two badges the detail string is used as a format pattern, with maxStep or
            // longestStreak as its one argument; other badges show the string unchanged.
            if (position == AchievementBleEntity.NEW_RECORD_BADGE_ID) {
                temp = String.format(getResources().getString(
                        AchievementInfos.ACHIEVE_TYPE.values()[position].getMedal_Share_after_DetailID()), maxStep);
            } else if (position == AchievementBleEntity.LONGEST_STREAK_BADGE_ID) {
                temp = String.format(getResources().getString(
                        AchievementInfos.ACHIEVE_TYPE.values()[position].getMedal_Share_after_DetailID()), longestStreak);
            } else {
                temp = getResources().getString(
                        AchievementInfos.ACHIEVE_TYPE.values()[position].getMedal_Share_after_DetailID());
            }

            // Replaces the text set from the resource id a few lines above with the formatted
            // version.
            mMedalDetail.setText(temp);
            // A missing time extra leaves time at 0, and that value is still formatted and shown.
            mGotTime.setText(String.format(getString(R.string.most_recent), TimeUtil.getDataTimeFormat1(this, time)));
            mRelativeLayout.setBackground(getResources().getDrawable(R.drawable.achievement_share_get));
        } else {
            mImageView.setImageResource(AchievementInfos.ACHIEVE_TYPE.values()[position].getBig_Grey_ImageID());
            mMedalDetail.setText(AchievementInfos.ACHIEVE_TYPE.values()[position].NogetMedal_Share_after_DetailID());
            if (position == AchievementBleEntity.NEW_COMER_BADGE_ID || position == AchievementBleEntity.SEVEN_WORKOUT_BADGE_ID) {
                mGotTime.setVisibility(View.INVISIBLE);
            }
            mRelativeLayout.setBackground(getResources().getDrawable(R.drawable.achievement_share_noget));
        }

        mShareApps = getShareApps(this);
        // With 12 apps all 12 are shown and there is no "more" entry; with 40 apps, 30 are shown
        // plus "more".
        mShowCount = mShareApps.size();
        if (mShowCount > POPUPWINDOW_MAX_SHOW_ITEMS) {
            mShowCount = POPUPWINDOW_MAX_SHOW_ITEMS;
            mShowExpend = true;
        }
        addItems();
    }

    /**
     * Shows a progress dialog that cannot be cancelled and renders the layout to an image file on
     * a background thread. Back on the main thread, it either stores the path and schedules the
     * popup, or shows a failure toast. The dialog is dismissed in both cases.
     */
    private void shareScreenSnapshot(final RelativeLayout relativeLayout) {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
        mProgressDialog.show();

        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Draws relativeLayout with the fitness drawable and white colour and returns a
                // file path; onPostExecute treats null as failure.
                String path = ScreenSnapshotUtil.getInstance(AchievementShareActivity.this)
                        .createBitmapAchievementShare(relativeLayout, R.drawable.fitness, R.color.white);
                return path;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result != null) {
                    ScreenSnapshotPath = result;
                    // The 500 ms delayed post of mRunnable is removed in onDestroy if the activity
                    // is destroyed first.
                    mHandler.postDelayed(mRunnable, 500);
                } else {
                    Toast.makeText(AchievementShareActivity.this, R.string.str_share_failed,
                                   Toast.LENGTH_SHORT).show();
                }

                // The dialog is dismissed only after the result has been handled, so the user is
                // blocked until the popup is scheduled or the toast is shown.
                if (null != mProgressDialog && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                super.onPostExecute(result);
            }

        }.execute();

        // Dismissing the dialog requests cancellation of the capture task; when onPostExecute
        // dismisses it, the task has already finished.
        mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (task != null) {
                    task.cancel(true);
                }
            }
        });
    }

    public List<ResolveInfo> getShareApps(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setType("image/*");
        return context.getPackageManager().queryIntentActivities(intent, 0);
    }

    /**
     * Sends the captured image to one activity, named by package pa and class actname. Before
     * starting the target, it broadcasts achievement_badg_command carrying the action_Social_idol
     * badge name.
     */
    private void shareToClickApp(String pa, String file_path, String actname) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(file_path);
        // Google Keep gets no image attached
        if (!"com.google.android.keep".equals(pa)) {
            // From API 24 sharing a file: URI with another app throws FileUriExposedException, so
            // the file is registered in MediaStore and its content URI is attached instead.
            if (Build.VERSION.SDK_INT >= 24) {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                Uri pictrueUri = getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                shareIntent.putExtra(Intent.EXTRA_STREAM, pictrueUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
        }


        shareIntent.setType("image/*");
        shareIntent.setPackage(pa);
        shareIntent.setClassName(pa, actname);

        // The share is reported under Statics.BADGE_NAME before the target activity starts.
        Intent intent = new Intent("achievement_badg_command");
        intent.putExtra(Statics.BADGE_NAME, "action_Social_idol");
        AchievementShareActivity.this.sendBroadcast(intent);

        startActivity(shareIntent);
    }

    private static int i = 0;

    /**
     * Appends one icon and one label for each shown share app, in mShareApps order, then the
     * "more" entry when the list is truncated. It only appends, so callers clear both lists before
     * a rebuild.
     */
    private void addItems() {

        LogUtil.d(TAG, "[addItems] mShowCount = " + mShowCount);
        PackageManager pManager = getPackageManager();
        for (int i = 0; i < mShowCount; i++) {
            item_images.add(mShareApps.get(i).loadIcon(pManager));
            item_names.add(mShareApps.get(i).loadLabel(pManager).toString());
        }

        if (true == mShowExpend) {
            item_images.add(getResources().getDrawable(R.drawable.social_icons_more));
            item_names.add(getResources().getString(R.string.string_add_more));
        }
    }

    /**
     * Handles taps in the share popup. With a truncated list, index 30 is "more": the lists are
     * rebuilt with every app, and the popup is rearranged and shown again. Any other index maps
     * directly to mShareApps, because the lists are built in the same order.
     */
    public class ItemClickEvent extends ItemClickEventForPopup {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if ((true == mShowExpend) && (position == POPUPWINDOW_MAX_SHOW_ITEMS)) {

                mShowCount = mShareApps.size();
                mShowExpend = false;
                item_images.clear();
                item_names.clear();
                addItems();
                mJrdPopUpWindow.PopupWindow_Rearrange(item_names, item_images);
                mJrdPopUpWindow.showAtLocation(findViewById(R.id.main_layout),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                mJrdPopUpWindow.update();
            } else {
                // ScreenSnapshotPath is set only after a successful capture, and only that path
                // shows the popup.
                shareToClickApp(mShareApps.get(position).activityInfo.packageName,
                        ScreenSnapshotPath, mShareApps.get(position).activityInfo.name);
            }
        }
    }

}
