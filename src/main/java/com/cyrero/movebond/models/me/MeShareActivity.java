/*
 * Shows a card with the user's average steps, total kilometres, streaks, name, profile image and
 * today's date, and lets the user share a snapshot of that card as an image. The values come from
 * the launching intent and the current account. On start, a background task finds the activities
 * that accept an image SEND intent and fills the popup's parallel name and icon lists. Tapping
 * share asks ScreenSnapshotUtil for an image of the root layout behind a progress dialog the user
 * cannot cancel. When a path comes back, the popup of share targets opens half a second later.
 * Picking a target launches that exact activity and broadcasts a badge command, while the "more"
 * entry refills the popup with every target.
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
import android.provider.MediaStore.Images.Media;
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
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.fitness.ShareActivity;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.ItemClickEventForPopup;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.view.widget.RoundedImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MeShareActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = ShareActivity.class.getSimpleName();

	private Handler mHandler = new Handler();

	private DisplayMetrics metric;
	private RelativeLayout mRootView;
	private Button mShareBtn;
	private TextView mAllTime;
	private TextView mAvgSteps;
	private TextView mTotalKm;
	private TextView mStreaks;
	private TextView mCurTime;
	private TextView mNameView;
	private RoundedImageView mHeadImage;
	private RelativeLayout mShareView;
	private RelativeLayout mShareViewLayout;
	
	private String mSteps;
	private String mTotalKmStr;
	private String mStreaksStr;
	private String mNameStr;
	/**
	 * Largest number of share targets listed before a "more" entry is added in their place.
	 */
	private static final int POPUPWINDOW_MAX_SHOW_ITEMS = 5;
	/**
	 * True while the target list is cut short, which makes addItems append the "more" entry at
	 * index 5.
	 */
	private boolean mShowExpend = false;
	/**
	 * Parallel to item_images: index i holds the label and icon of mShareApps.get(i), plus the
	 * "more" entry at the end while mShowExpend is set.
	 */
	private List<String> item_names = new ArrayList<String>();
	private List<Drawable> item_images = new ArrayList<Drawable>();
	protected List<ResolveInfo> mShareApps = new ArrayList<ResolveInfo>();
	private AchievementPopupWindow mJrdPopUpWindow;
	/**
	 * Number of targets copied into the lists, for example 8 found apps give 5 with mShowExpend
	 * true, and tapping "more" raises it to 8.
	 */
	private int mShowCount = 0;
	/**
	 * Path of the last snapshot, or null after a failed one. The dismiss listener checks it, and a
	 * chosen share target receives it as the file.
	 */
	private String ScreenSnapshotPath;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_share);
		// Each figure arrives as a ready-made string and is shown unchanged; an absent extra
		// leaves its TextView empty.
		mSteps = getIntent().getStringExtra("avgSteps");
		mTotalKmStr = getIntent().getStringExtra("totalKM");
		mStreaksStr = getIntent().getStringExtra("streaks");
		mNameStr = getIntent().getStringExtra("name");
		findViewById(R.id.iv_back).setOnClickListener(this);
		StatusBarUtils.setWindowStatusBarColor(this, Color.argb(0, 0, 0, 0));
		initView();
	}

	private void initView() {
		metric = new DisplayMetrics();   
		// Kept so the popup can size itself against the screen.
		getWindowManager().getDefaultDisplay().getMetrics(metric);// get window parameter

		mRootView = (RelativeLayout) findViewById(R.id.rl_root);
		mShareBtn = (Button) findViewById(R.id.share_btn);
		mShareViewLayout =  (RelativeLayout) findViewById(R.id.share_view);
		// Stays hidden until a snapshot succeeds, so the card shows only the share button until
		// then.
		mShareViewLayout.setVisibility(View.INVISIBLE);
		
		mShareBtn.setOnClickListener(this);
		mHeadImage = (RoundedImageView)findViewById(R.id.me_user_icon_image);
		String fid =  AccountModel.getInstance().getCurrentAccount().getProfile();
    	
    	ImageShowUtil.loadImageByProfile(this, mHeadImage, fid, R.drawable.ic_me_profile, R.drawable.ic_me_profile);
		
		mAvgSteps = (TextView) findViewById(R.id.tv_avg_steps);
		mTotalKm = (TextView) findViewById(R.id.tv_total_km);
		mStreaks = (TextView) findViewById(R.id.tv_streaks);
		mCurTime = (TextView) findViewById(R.id.tv_curtime);
		mNameView= (TextView) findViewById(R.id.tv_name);
		mCurTime.setText(getDisplayCurTime());
		mAvgSteps.setText(mSteps);
		mTotalKm.setText(mTotalKmStr);
		mStreaks.setText(mStreaksStr);
		mNameView.setText(mNameStr);
		// The package query runs off the main thread, and the popup is built later from the lists
		// it fills.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				mShareApps = getShareApps(MeShareActivity.this);
				mShowCount = mShareApps.size();
				// With 7 targets the count becomes 5 and "more" is added, giving 6 popup rows;
				// with 3 targets all 3 show and no "more" row appears.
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn:
			shareScreenSnapshot(mRootView);
			break;
		case R.id.iv_back:
			onBackPressed();
			break;
		}

	}
    @Override
    protected void onDestroy() {
        // the popup's delayed start goes with the screen
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Returning from a share target resets the screen to show the share button instead of the
    	// share view.
    	mShareViewLayout.setVisibility(View.INVISIBLE);
    	mShareBtn.setVisibility(View.VISIBLE);
    }

	/**
	 * The task result flows to onPostExecute, which stores the path, schedules the popup and
	 * dismisses the dialog in that order.
	 */
	private void shareScreenSnapshot(final RelativeLayout relativeLayout) {
		final AsyncTask<Void, Void, String> task =  new AsyncTask<Void,Void,String>(){

			@Override
			protected String doInBackground(Void... params) {
				String path = ScreenSnapshotUtil.getInstance(MeShareActivity.this)
						.createBitmapAchievementShare(relativeLayout,R.drawable.fitness,R.color.white);
				return path;
			}

			@Override
			protected void onPostExecute(String result) {
				if (result != null) {
					ScreenSnapshotPath = result;
					// The popup opens 500 ms after the snapshot through mRunnable.
					mHandler.postDelayed(mRunnable, 500);
				} else {
					ScreenSnapshotPath = null;
					Toast.makeText(MeShareActivity.this,R.string.str_share_failed, Toast.LENGTH_SHORT).show();
				}
				// Dismissing fires the listener set further down, which swaps the share button for
				// the share view when a snapshot was made.
				if(mProgressDialog != null && mProgressDialog.isShowing()){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				super.onPostExecute(result);
			}
			
		};
		mProgressDialog = new ProgressDialog(MeShareActivity.this); 
		// Not cancelable, so only onPostExecute dismissing it closes the dialog and fires the
		// listener below.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getResources().getString(R.string.str_snapshot_waitting));
		mProgressDialog.show();
		task.execute();
		// On dismiss the share view replaces the button only if a path was stored. The task is
		// also cancelled, which has no effect once it has already finished.
		mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (ScreenSnapshotPath != null) {
					mShareViewLayout.setVisibility(View.VISIBLE);
					mShareBtn.setVisibility(View.INVISIBLE);
				}
				if(null != task){
					task.cancel(true);
				}
			}
		}); 
		
	}

	/**
	 * Both branches build the popup from the same lists and count; only the cut-short case also
	 * calls PopupWindow_Set_Arrange(true).
	 */
	private Runnable mRunnable = new Runnable() {
		public void run() {

			if (mShowExpend) {
				LogUtil.d(TAG, "[if] item_names = " + item_names.size()
						+ " item_images = " + item_images.size());
				mJrdPopUpWindow = new AchievementPopupWindow(MeShareActivity.this,
						item_names, item_images, new ItemClickEvent(),
						mShowCount, metric);
				mJrdPopUpWindow.PopupWindow_Set_Arrange(true);

			} else {
				LogUtil.d(TAG, "[else] item_names = " + item_names.size()
						+ " item_images = " + item_images.size());

		        mJrdPopUpWindow = new AchievementPopupWindow(MeShareActivity.this,
						item_names, item_images, new ItemClickEvent(),
						mShowCount, metric);

			}
			mJrdPopUpWindow.showAtLocation(findViewById(R.id.ll_main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	public class ItemClickEvent extends ItemClickEventForPopup {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Position 5 means the "more" entry only while the list is cut short. The lists are
			// then cleared and refilled with every target, and the popup is rearranged in place.
			if (mShowExpend && position == POPUPWINDOW_MAX_SHOW_ITEMS) {
				mShowCount = mShareApps.size();
				mShowExpend = false;
				item_images.clear();
				item_names.clear();
				addItems();
				mJrdPopUpWindow.PopupWindow_Rearrange(item_names, item_images);

				mJrdPopUpWindow.showAtLocation(findViewById(R.id.ll_main),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				mJrdPopUpWindow.update();
			}

			else {

				// Any other position indexes mShareApps directly, because the lists follow its
				// order one to one.
				shareToClickApp(mShareApps.get(position).activityInfo.packageName,
						ScreenSnapshotPath,
						mShareApps.get(position).activityInfo.name);
			}
		}

	}
    

	/**
	 * Appends to the lists without clearing them, so a caller refilling them must clear both
	 * first, as the "more" handler does.
	 */
	private void addItems() {
		PackageManager pManager = this.getPackageManager();
		for (int i = 0; i < mShowCount; i++) {
			item_images.add(mShareApps.get(i).loadIcon(pManager));
			item_names.add(mShareApps.get(i).loadLabel(pManager).toString());
		}

		if (mShowExpend) {
			item_images.add((Drawable) getResources().getDrawable(
					R.drawable.social_icons_more));
			item_names.add(getResources().getString(R.string.string_add_more));
		}
	}


	public List<ResolveInfo> getShareApps(Context mContext) {
		// Matches activities that handle SEND for any image type in the DEFAULT category; the
		// result order sets the popup order.
		Intent mIntent = new Intent("android.intent.action.SEND", null);
		mIntent.addCategory("android.intent.category.DEFAULT");
		mIntent.setType("image/*");
		List<ResolveInfo> mResolveInfo = mContext.getPackageManager()
				.queryIntentActivities(mIntent, 0);
		return mResolveInfo;
	}

	private void shareToClickApp(String packageName, String filePath,
			String targetActivity) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		File file = new File(filePath);
		// For this one package no stream extra is attached, so only the type and target class are
		// sent.
		if(!"com.google.android.keep".equals(packageName)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 
			{
				ContentValues contentValues = new ContentValues(1);
				contentValues.put(Media.DATA, file.getAbsolutePath());
				Uri pictrueUri =  this.getContentResolver().insert(
						Media.EXTERNAL_CONTENT_URI, contentValues);
				shareIntent.putExtra(Intent.EXTRA_STREAM, pictrueUri);
			}
			else
			{
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
		}
		shareIntent.setType("image/*");
		shareIntent.setPackage(packageName);
		LogUtil.i(TAG, "packageName =" + packageName + ",targetActivity = "
				+ targetActivity);
		// Pins the exact activity chosen in the popup rather than letting the system pick one
		// within the package.
		shareIntent.setClassName(packageName, targetActivity);
		// notify the achievement badge for sharing
		Intent finalizeIntent = new Intent(
				"achievement_badg_command");
		finalizeIntent.putExtra(Statics.BADGE_NAME, "action_Social_idol");
		// The badge broadcast goes out before the share activity starts, whether or not the share
		// completes.
		this.sendBroadcast(finalizeIntent);
		startActivity(shareIntent);
	}

	@Override
	public void onBackPressed(){
		// With the popup open, back only closes it and restores the share button; a second back
		// leaves the screen.
		if(mJrdPopUpWindow != null && mJrdPopUpWindow.isShowing()){
			mJrdPopUpWindow.dismiss();
			mShareViewLayout.setVisibility(View.INVISIBLE);
			mShareBtn.setVisibility(View.VISIBLE);
		}else{
			super.onBackPressed();
		}
	}
	
	public String getDisplayCurTime() {
		// Formats today's date as year-month-day with the default locale.
		SimpleDateFormat curTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String curdate = curTimeFormat.format(date);
		return curdate;
	}


}
