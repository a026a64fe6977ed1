/*
 * Shows a dialog where the user picks a weight on one of two number pickers, one ranged in
 * kilograms and one in pounds, with only the picker for the current unit visible. The constructor
 * stores the starting weight, unit and callback, and onCreate binds the views and calls
 * setCurrentUnit, which sets the visible picker's range and value from mWeight. Tapping the first
 * unit label converts the shown weight into the other unit and rebuilds the picker. Save hands the
 * visible picker's value and unit to the listener, and Cancel just closes the dialog.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.viewEntity.Unit;

public class WeightDialog extends AlertDialog implements View.OnClickListener {

    private static final String TAG = "WeightDialog";
    private Button save_button, cancel_button;
    private NumberPicker mPickerKg;
    private NumberPicker mPickerBritish;
    private TextView unit_text1;
    private TextView unit_text2;
    private EditText mInputText;
    private Context mContext;
    /**
     * Weight in whatever unit unitValue names; setCurrentUnit loads it into the visible picker, so
     * it must already be converted before the unit changes.
     */
    private int mWeight;
    /**
     * Range of the visible picker in the current unit, recomputed by setCurrentUnit on every unit
     * change.
     */
    private int mMinValue;
    protected int mMaxValue;
    /**
     * Kilogram limits from which both ranges are derived; the pound limits are these values
     * converted and rounded.
     */
    private int mMetricMinValue = 20;
    private int mMetricMaxValule = 300;

    private Unit unitValue;
    /**
     * Holds the visible picker's value on Save, in whichever unit is current at that moment.
     */
    private int mKgActicalValue = 0;
    OnEditInputFinishedListener mListener;

    /**
     * Protected, so only this package or subclasses can create it; only the arguments are stored
     * here, because the views exist only after onCreate.
     */
    protected WeightDialog(Context context, int weight_Value, Unit unit_Value, OnEditInputFinishedListener listener) {
        super(context,R.style.DialogTheme);
        mContext = context;
        mWeight = weight_Value;
        unitValue = unit_Value;
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;

            case R.id.saveButton:
                // The listener gets the number in the unit currently shown, so a pound value is
                // passed with Unit.lbs and is not converted back to kilograms here.
                if(unitValue == Unit.lbs) {
                    mKgActicalValue = mPickerBritish.getValue();
                } else {
                    mKgActicalValue = mPickerKg.getValue();
                }

                mListener.editInputFinished(mKgActicalValue, unitValue);
                dismiss();
                break;
            // The first unit label is clickable and always names the unit not in use, so tapping
            // it switches to that unit.
            case R.id.message1:
                if(unitValue == Unit.kg){
                    mWeight = mPickerKg.getValue();
                    // Casting truncates: 70 kg * 2.20462 = 154.32, which is set as 154 lbs.
                    mWeight = (int) (mWeight * 2.20462);
                    unitValue = Unit.lbs;
                } else {
                    mWeight = mPickerBritish.getValue();
                    // Example: 154 lbs * 0.45359237 = 69.85, shown as 69 kg.
                    mWeight = (int) (mWeight * 0.45359237);
                    unitValue = Unit.kg;
                }
                // Rebuilds the other picker with its range and the converted mWeight; the previous
                // picker is hidden but keeps its own value.
                setCurrentUnit(unitValue);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the picker for the given unit and hides the other. It puts the current unit on the
     * second label and the other unit on the first, then sets the range and only after that
     * mWeight. Any Unit other than lbs or kg leaves the views untouched.
     */
    private void setCurrentUnit(Unit unitvalue) {
        if(unitvalue == Unit.lbs ) {
            unit_text1.setText(R.string.kg);
            unit_text2.setText(R.string.lbs);
            // Rounded conversion of the kilogram limits: 20 kg gives 44 lbs, and 300 kg gives 661
            // lbs (661.386 rounded).
            mMinValue = (int)Math.round(mMetricMinValue * 2.20462);
            mMaxValue = (int)Math.round(mMetricMaxValule * 2.20462);
            mPickerBritish.setVisibility(View.VISIBLE);
            mPickerKg.setVisibility(View.GONE);
            mPickerBritish.setMaxValue(mMaxValue);
            mPickerBritish.setMinValue(mMinValue);
            mPickerBritish.setValue(mWeight);
            mPickerBritish.setFocusable(true) ;
            mPickerBritish.setFocusableInTouchMode(true);
        } else if (unitvalue == Unit.kg) {

            unit_text1.setText(R.string.lbs);
            unit_text2.setText(R.string.kg);
            mMinValue = mMetricMinValue;
            mMaxValue = mMetricMaxValule;
            mPickerKg.setVisibility(View.VISIBLE);
            mPickerBritish.setVisibility(View.GONE);
            mPickerKg.setMaxValue(mMaxValue);
            mPickerKg.setMinValue(mMinValue);
            mPickerKg.setValue(mWeight);
            mPickerKg.setFocusable(true) ;
            mPickerKg.setFocusableInTouchMode(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView inflates the layout that holds both pickers.
        NumberPicker.set_selector_wheel_item_count(3);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_weight_layout);
        mPickerKg = (NumberPicker)findViewById(R.id.numberPicker_kg);
        mPickerBritish = (NumberPicker)findViewById(R.id.numberPicker_integer_british);
        unit_text1 = (TextView)findViewById(R.id.message1);
        unit_text1.setOnClickListener(this);
        unit_text2 = (TextView)findViewById(R.id.message2);
        save_button = (Button)findViewById(R.id.saveButton);
        cancel_button = (Button)findViewById(R.id.cancelButton);

        save_button.setOnClickListener(this);
        cancel_button.setOnClickListener(this);
        // Needs the pickers and labels found above, so it must stay after the findViewById calls.
        setCurrentUnit(unitValue);
    }

    /**
     * Called from Save only; Cancel never calls it.
     */
    public interface OnEditInputFinishedListener{
        void editInputFinished(int value, Unit unit);
    }
}
