/*
 * Dialog for entering a height either in centimetres on one picker or in feet and inches on two
 * pickers, with the unit label acting as a toggle. heightValue_cm carries the height between the
 * modes: centimetres in metric mode and total inches in British mode, converted on each toggle.
 * setCurrentUnit shows the right pickers and sets their ranges and values from that field. On
 * save, the listener gets the number together with the unit, so the caller must read it as
 * centimetres or inches accordingly.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.viewEntity.Unit;

/**
 * Height setting dialog
 */

public class HeightDialog extends AlertDialog implements View.OnClickListener {
	private static final String TAG = "HeightDialog";
	private OnEditInputFinishedListener mListener;
	/**
	 * Current height value (cm in metric mode, inches in British mode)
	 */
	private int heightValue_cm;
	/**
	 * The maximum value of height value
	 */
	protected int mMaxValue;
	// centimetre unit
	/**
	 * NumberPicker: mPickerMetric -- edit height value in metric mode
	 */
	private NumberPicker mPickerMetric;
	protected int mMaxValueFoot;
	protected int mMaxValueInch;
	private int mMinValueFoot;
	private int mMinValueInch;

	/**
	 * NumberPicker: mPickerBritish -- edit height value in British mode
	 */
	private NumberPicker mPickerBritishFoot,mPickerBritishInch;
	private float mcmActicalValue = 0.0f;
	private float minchActicalValue = 0.0f;
	private float mbrintchActicalValue = 0.0f;

	/**
	 * Defines which unit to display when entering the interface
	 */
	private Unit unitValue = Unit.metric;

	// UI widgets
	private Button save_button, cancel_button;

	private Context mContext;
	private TextView unit_text1, unit_text2, unit_text3;
	private int mMetricMinValue = 50;
	private int mMetricMaxValule = 272;

	/**
	 * height_Value must be in the unit given by unit_Value: centimetres for metric, total inches
	 * for British.
	 */
	protected HeightDialog(Context context, int height_Value, Unit unit_Value, OnEditInputFinishedListener listener) {
		super(context, R.style.DialogTheme);
		mContext = context;
		heightValue_cm = height_Value;
		unitValue = unit_Value;

		mListener = listener;
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.cancelButton:
				dismiss();
				break;
			// Tapping the unit label switches to the other unit, converting the current picker
			// value first.
			case R.id.message_cm:
				if (unitValue == Unit.british) {
					unitValue = Unit.metric;
					int feet_temp = mPickerBritishFoot.getValue();
					int feet_inch = mPickerBritishInch.getValue();
					// Converts inches to centimetres and truncates: 5 ft 9 in = 69 in, and 69 *
					// 2.54 = 175.26, giving 175.
					heightValue_cm = (int) ((feet_temp*12+feet_inch) * 2.54);

				}
				else {
					// British mode expects the height in inches
					heightValue_cm = (int) Math.round(mPickerMetric.getValue() * 0.3937008);
					// The line above rounds: 175 cm * 0.3937008 = 68.9, giving 69 in, shown as 5
					// ft 9 in.
					unitValue = Unit.british;

				}
				// Rebuilds the pickers for the new unit from the converted value.
				setCurrentUnit(unitValue);
				break;
			case R.id.saveButton:
				if(unitValue == Unit.british)
				{
					int feet_temp = mPickerBritishFoot.getValue();
					int feet_inch = mPickerBritishInch.getValue();
					// A British save hands back total inches, not centimetres; for example, 5 ft 9
					// in is passed as 69.
					heightValue_cm=feet_temp*12+feet_inch;
				}
				else{
					heightValue_cm = mPickerMetric.getValue();

				}

				// The listener is called before dismissing. mListener comes from the constructor
				// and is not null-checked.
				mListener.editInputFinished(heightValue_cm, unitValue);
				dismiss();
				break;
			default:
				break;
		}

	}

	/**
	 * Listener notified with the chosen height and unit
	 */
	public interface OnEditInputFinishedListener {
		/**
		 * Despite the parameter name, the value is in inches when unit is british.
		 */
		void editInputFinished(int height_value_cm, Unit unit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Shows three wheel rows for this dialog, set before the layout is inflated.
		NumberPicker.set_selector_wheel_item_count(3);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_height_layout);

		unit_text1 = (TextView) findViewById(R.id.message_cm);
		unit_text2 = (TextView) findViewById(R.id.message_ft);
		unit_text3 = (TextView) findViewById(R.id.message_inch);
		save_button = (Button) findViewById(R.id.saveButton);
		save_button.setOnClickListener(this);
		cancel_button = (Button) findViewById(R.id.cancelButton);
		cancel_button.setOnClickListener(this);
		unit_text1.setOnClickListener(this);

		mPickerMetric = (NumberPicker) findViewById(R.id.numberPicker_cm);
		mPickerBritishFoot = (NumberPicker) findViewById(R.id.numberPicker_foot);
		mPickerBritishInch = (NumberPicker) findViewById(R.id.numberPicker_inch);
		// Picks the views and ranges for the unit passed to the constructor.
		setCurrentUnit(unitValue);

	}

	private void setCurrentUnit(Unit unitvalue) {
		int value = 0;
		int value_cm = 0;
		int value_foot = 0;
		if (unitvalue == Unit.british) {
			unit_text1.setText(R.string.smartband_my_profile_metirc_unit);
			unit_text3.setText(R.string.str_inch);
			unit_text2.setVisibility(View.VISIBLE);
			Log.d(TAG, "tst unitvalue == Unit.british");
			// The metric bounds 50 and 272 cm become 20 and 107 in. Integer division by 12 below
			// then gives feet from 1 to 8, and Math.round leaves that integer result unchanged.
			int mTempMinValue= (int)Math.round(mMetricMinValue * 0.3937008);
			int mTempMaxValue=(int)Math.round(mMetricMaxValule * 0.3937008);
			mMinValueFoot=Math.round(mTempMinValue/12);
			mMaxValueFoot=Math.round(mTempMaxValue/12);
			mMinValueInch=0;
			mMaxValueInch=11;
			Log.d(TAG, "tst mTempMinValue = "+mTempMinValue
				+",mTempMaxValue = "+mTempMaxValue+",mMinValueFoot = "+mMinValueFoot+",mMaxValueFoot = "+mMaxValueFoot);
			mPickerBritishFoot.setVisibility(View.VISIBLE);
			mPickerBritishInch.setVisibility(View.VISIBLE);
			mPickerMetric.setVisibility(View.GONE);
			// Splits total inches into feet and remaining inches; for example, 69 gives 5 ft 9 in.
			int initValueFoot=Math.round(heightValue_cm/12);
			int initValueInch=Math.round(heightValue_cm%12);


			Log.d(TAG, "tst tomhight3:" + mbrintchActicalValue);
			Log.d(TAG, "tst tomhight4:" + minchActicalValue);
			Log.d(TAG, "tst tomhight14:" + value);
			mPickerBritishFoot.setMaxValue(mMaxValueFoot);
			mPickerBritishFoot.setMinValue(mMinValueFoot);
			mPickerBritishFoot.setValue(initValueFoot);
			mPickerBritishFoot.setFocusable(true);
			mPickerBritishFoot.setFocusableInTouchMode(true);
			mPickerBritishInch.setMaxValue(mMaxValueInch);
			mPickerBritishInch.setMinValue(mMinValueInch);
			mPickerBritishInch.setValue(initValueInch);
			mPickerBritishInch.setFocusable(true);
			mPickerBritishInch.setFocusableInTouchMode(true);
		} else if(unitvalue == Unit.metric) {
			// In both modes the toggle label names the other unit, here feet/inches, while
			// unit_text3 labels the visible picker.
			unit_text1.setText(R.string.ft_in);
			unit_text2.setVisibility(View.GONE);
			unit_text3.setText(R.string.smartband_my_profile_metirc_unit);
			Log.d(TAG, "tst unitvalue == Unit.metric");
			mPickerMetric.setVisibility(View.VISIBLE);
			mPickerBritishFoot.setVisibility(View.GONE);
			mPickerBritishInch.setVisibility(View.GONE);
			// The range is 50..272 cm, so heightValue_cm must hold a centimetre value when this
			// branch runs.
			mPickerMetric.setMaxValue(mMetricMaxValule);
			mPickerMetric.setMinValue(mMetricMinValue);
			Log.d(TAG, "tst tomhight7:" + mcmActicalValue);
			Log.d(TAG, "tst tomhight8:" + minchActicalValue);
			Log.d(TAG, "tst tomhight9:" + value_foot);
			Log.d(TAG, "tst tomhight10:" + value_cm);
			mPickerMetric.setValue(heightValue_cm);
			mPickerMetric.setFocusable(true);
			mPickerMetric.setFocusableInTouchMode(true);

		}
	}


}
