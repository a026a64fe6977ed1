/*
 * Lets the user pick a daily step goal on a wheel picker and saves it to the account server and,
 * by broadcast, to the connected band. onCreate fills the shared static list of step values and
 * binds it to the picker, where picker value equals list index + 1. It then selects the goal
 * stored in PlanPreference. Each wheel change refreshes the distance and calorie estimates. A save
 * needs a non-visitor account and a Bluetooth state of 12; the goal is then written to
 * preferences, sent to the server through DailyGoalModel, and broadcast to the device.
 */
package com.cyrero.movebond.models.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.bleTask.sport.SportArithmetic;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.DailyGoalModel;
import com.cyrero.movebond.data.uiEntity.DailyGoalInfo;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.util.GoalsCalcUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.MathUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.view.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class DailyGoalActivity extends BaseActivity {
	private final static String TAG = "DailyGoalActivity";
	private Context ctx;
	private NumberPicker mPickerDailyGoal;
	private Button saveButton;
	private boolean isSignUpInterface = false;
	private ImageView backView;
	private TextView distanceTextview;
	private TextView kcalTextview;

	private ProgressDialog mProgressDialog;
	private PlanPreference mPlanPreference;
	/**
	 * Daily goal step options, defined by {@code mixDailyGoal,maxDailyGoal,dailyGoalStepLength}
	 */

	static final List<String> strStepsOptionsArray = new ArrayList<>();
	/**
	 * These are static and public, so changing them changes the options built in onCreate. The
	 * picker's fixed range of 1..199 only lines up with the list while they give (max-min)/step+1
	 * = 199 entries, as 1000 to 100000 in steps of 500 does.
	 */
	public static int mixDailyGoal = 1000;
	public static int maxDailyGoal = 100000;
	public static int dailyGoalStepLength = 500;
	private int mMinValue;
	protected int mMaxValue;
	private int mMinValueFoot;

	GoalsCalcUtil mGoalsCalcUtil;

	/**
	 * Describes goals step option array
	 *
	 * @param stepLength dailyGoalStepLength Describes the goals steps length
	 * @param minvalue   mixDailyGoal Defines minimum goals steps
	 */

	final static List<String> getStrStepsOptionsArray(int stepLength, int minvalue, int mMaxValue) {

		// Integer division drops any remainder, so the last entry never exceeds mMaxValue. The
		// shared static list is emptied and filled anew.
		final int j = (mMaxValue - minvalue) / stepLength;
		strStepsOptionsArray.clear();
		for (int i = 0; i < j + 1; i++) {
			int temp = minvalue + stepLength * i;
			strStepsOptionsArray.add(String.valueOf(stepLength * i + minvalue));
			LogUtil.d(TAG, " i=" + i + "  value=" + temp);
		}
		return strStepsOptionsArray;

	}


	/**
	 * Dismisses only when the dialog exists and is showing, so the repeated calls from onNext and
	 * onCompleted do nothing the second time.
	 */
	private void hide_progress() {
		if (mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Creates the dialog on first use, since ProgressDialog.show already displays it, and reuses
	 * the same instance on later saves.
	 */
	private void show_progress() {
		if (mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(DailyGoalActivity.this, null,
					getResources().getString(R.string.saving_please_wait));
		}
		mProgressDialog.show();
	}

	private int mMetricMinValue = 20;
	private int mMetricMaxValule = 300;

	/**
	 * Defines the default selected index of the daily goal picker
	 */
	private int defaultDailyValue = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Sets a class-wide wheel row count before the layout is inflated; HeightDialog sets it to
		// 3 for its own pickers.
		NumberPicker.set_selector_wheel_item_count(5);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_goal);
		// setStatusBarColor exists from API 21 on, hence the version check.
		if (Build.VERSION.SDK_INT > 20) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.blue_tittle));
		}

		Intent intent = getIntent();
		// True when opened from the sign-up flow; it decides whether a successful save opens
		// MainActivity or just finishes.
		isSignUpInterface = intent.getBooleanExtra(ProfileActivity.signInterface, false);
		mPickerDailyGoal = (NumberPicker) findViewById(R.id.daily_goal_picker_id);
		mPlanPreference = PlanPreference.getInstance(this);

		saveButton = (Button) findViewById(R.id.daily_goal_save_button);
		mGoalsCalcUtil = GoalsCalcUtil.getInstance(this);
		backView = (ImageView) findViewById(R.id.back_img);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Picker values start at 1 while list indexes start at 0.
				final int index=mPickerDailyGoal.getValue() - 1;
				if (AccountModel.getInstance().isVisitor()) {
					Toast.makeText(DailyGoalActivity.this, getResources().getString(R.string.please_login),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Any Bluetooth state other than 12 blocks the save, so neither the server nor the
				// device is updated.
				if (BluetoothState.getInstance().getBleState() != 12) {

					Toast.makeText(DailyGoalActivity.this, R.string.connect_device, Toast.LENGTH_LONG).show();
					return;
				}
				else{
					// updateDailyGoal may return early without a network, but the device broadcast
					// on the next line is still sent.
					updateDailyGoal(getValuebyIndex(index));
					updateDailyGoalToDevice(getValuebyIndex(index));
				}


			}
		});
		kcalTextview = (TextView) findViewById(R.id.value_cal);
		distanceTextview = (TextView) findViewById(R.id.value_km);

		mPickerDailyGoal.setMinValue(1);
		mPickerDailyGoal.setMaxValue(199);
		// Refills the shared static list, which getValuebyIndex and getChosenIndexByGoalsValue
		// read later.
		getStrStepsOptionsArray(dailyGoalStepLength, mixDailyGoal, maxDailyGoal);
		final String[] toBeStored = strStepsOptionsArray.toArray(new String[strStepsOptionsArray.size()]);
		mPickerDailyGoal.setDisplayedValues(toBeStored);
		mPickerDailyGoal.setOnLongPressUpdateInterval(200);
		// Must run after the displayed values are set, because it looks up the stored goal in the
		// list.
		setCurrentItem();
		mPickerDailyGoal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Keeps the current selection as the fallback index used by getValuebyIndex and
				// getChosenIndexByGoalsValue. It starts at 6, which is 4000 steps.
				defaultDailyValue = newVal - 1;
				updateGoalsValueView(defaultDailyValue);
				Log.d(TAG, "mMonth= " + defaultDailyValue);

			}
		});

	}

	/**
	 * Get the goals value by selected index value
	 *
	 * @param index selected index
	 * @return goals value
	 */
	private int getValuebyIndex(int index) {

		// An out-of-range index falls back to the entry at defaultDailyValue. For example, index
		// 250 returns 4000 before any wheel change.
		return (index>=0 && index<strStepsOptionsArray.size())?Integer.valueOf(strStepsOptionsArray.get(index)) : Integer
				.valueOf(strStepsOptionsArray.get(defaultDailyValue));
	}

	/**
	 * Get the selected index value by goals number
	 *
	 * @param value used  to compare with the existed goals
	 * @return selected index value
	 */
	private int getChosenIndexByGoalsValue(int value) {
		// Only an exact match with a list entry is found. For example, 7500 gives index 13, while
		// 7300 keeps the fallback index.
		int index = defaultDailyValue;
		final int j = strStepsOptionsArray.size();
		for ( int i=0;i<strStepsOptionsArray.size();i++) {
			int temp = Integer.valueOf(strStepsOptionsArray.get(i));
			if(value==temp) {
				index = i;
				break;

			}

		}
		return index;
	}

	/**
	 * Display the number selected item of NumberPicker
	 */
	private void setCurrentItem() {
		int Goalsvalue = mPlanPreference.getGoalSteps();
		// The picker value is index + 1, so a stored 7500 selects picker value 14.
		int selectedIndex = getChosenIndexByGoalsValue(Goalsvalue);
		mPickerDailyGoal.setValue(selectedIndex + 1);
		updateGoalsValueView(selectedIndex);
	}

	private synchronized void updateGoalsValueView(int index) {
		int value = getValuebyIndex(index);
		// Both estimates come from SportArithmetic using the step count, with 1 passed as the
		// second argument to each.
		float distanceTemp = SportArithmetic.getDistance(value, 1);
		float calroiesTemp = SportArithmetic.getCalroies(value, 1);
		float mKm = distanceTemp;

		// The int cast keeps only the whole part after rounding. Distance is therefore whole
		// before the /1000 below (2345 shows as "2.3"), and calories always end in .0.
		mKm = (int) MathUtil.roundNumber(mKm * 1.0F, 2);
		float mCa = calroiesTemp;

		mCa = (int) MathUtil.roundNumber(mCa * 1.0F, 2);

		kcalTextview.setText(String.format("%.1f", mCa));
		distanceTextview.setText(String.format("%.1f", mKm / 1000));

	}

	/**
	 * Hands the goal to any receiver of set_target_action through a broadcast; no result comes
	 * back here.
	 */
	private void updateDailyGoalToDevice(int value) {
		Intent intent = new Intent("set_target_action");
		intent.putExtra("set_target_value", value);
		sendBroadcast(intent);

	}

	public void updateDailyGoal(int value) {
		if (!NetworkUtil.checkNetworkConnection(this)) {
			Toast.makeText(this, getResources().getString(R.string.str_network_no_connection), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Saved locally before the server call, so the preference keeps the new goal even if that
		// call fails.
		mPlanPreference.setGoalSteps(value);

		DailyGoalModel model = DailyGoalModel.getInstance();
		DailyGoalInfo dailyGoalInfo = new DailyGoalInfo();
		show_progress();
		// Broadcast before the server request, so the badge command goes out whatever the server
		// replies.
		Intent finalizeIntent = new Intent("achievement_badg_command");
		finalizeIntent.putExtra(Statics.BADGE_NAME, "action_new_goal");
		this.sendBroadcast(finalizeIntent);
		dailyGoalInfo.setSteps(value);
		model.SetDailyGoal(dailyGoalInfo, new DefaultSubscriber<DailyGoalInfo>() {
			@Override
			public void onCompleted() {
				// Hides the dialog whether or not onNext saw a success error id.
				hide_progress();
			}

			@Override
			public void onError(Throwable e) {
				hide_progress();
			}

			@Override
			public void onNext(DailyGoalInfo dailyGoalInfo) {
				Log.d(TAG, "updateCloudTarget return successed");
				// Only a success error id leads to a toast and navigation; any other id leaves the
				// user on this screen.
				if (ErrorCode.SUCCESS.getValue() == dailyGoalInfo.getError_id()) {
					LogUtil.i(TAG, "update daily goal successfull!");
					Toast.makeText(DailyGoalActivity.this, R.string.str_setting_successful, Toast.LENGTH_LONG).show();
					hide_progress();
					// In the sign-up flow, MainActivity is started with the same flag and this
					// activity stays open; otherwise the activity just closes.
					if (isSignUpInterface) {
						Intent intent = new Intent(DailyGoalActivity.this, MainActivity.class);
						intent.putExtra(ProfileActivity.signInterface, true);
						startActivity(intent);
					} else {
						finish();
					}
				}
			}
		});

	}

}
