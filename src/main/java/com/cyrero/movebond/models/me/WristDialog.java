/*
 * Shows a two-choice dialog that works in one of two modes: choosing the wrist side when the mode
 * value equals ProfileVisitorActivity.orientation_layout, or choosing a gender otherwise. The
 * constructor stores the mode, the current choice and the callback, and onCreate inflates the
 * layout, wires the clicks and labels the two text views from that choice. The left text view
 * shows the choice not selected, and tapping it swaps the selection and both labels; the right one
 * shows the selection. Save turns the selection into a localized string for the listener and
 * closes the dialog, while Cancel closes it without calling the listener.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.movebond.R;
import com.cyrero.movebond.viewEntity.Gender;

public class WristDialog extends AlertDialog implements View.OnClickListener{
    Context mContext;
    /**
     * Mode flag, compared against ProfileVisitorActivity.orientation_layout in onCreate and
     * onClick; it is never reassigned after construction.
     */
    private int layout_value1;
    /**
     * Current selection: one of the ProfileVisitorActivity orientation constants in wrist mode, or
     * a Gender value in gender mode; the tap handler flips it in place.
     */
    private int  orientation_or_male1;
    private Button btnConfrim, btnCancel;
    private OnEditInputFinishedListener mListener;
    private TextView right_wrist_textview, left_wrist_textview;

    protected WristDialog(Context context, int layout_value, int orientation_or_male, OnEditInputFinishedListener mListener) {
        super(context,R.style.DialogTheme);
        mContext = context;
        this.layout_value1 =  layout_value;
        this.orientation_or_male1 = orientation_or_male;
        this.mListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wrist_layout);
        btnConfrim = (Button)findViewById(R.id.saveButton);
        btnCancel = (Button)findViewById(R.id.cancelButton);

        right_wrist_textview = (TextView)findViewById(R.id.text_view_right);
        left_wrist_textview = (TextView)findViewById(R.id.text_view_left);
        // Only the left label is clickable, since it holds the alternative choice; the right label
        // just shows the selection.
        left_wrist_textview.setOnClickListener(this);

        btnConfrim.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        if(layout_value1 == ProfileVisitorActivity.orientation_layout) {
            init_orientation_layout();
        } else {
            init_gender_layout();
        }
    }

    /**
     * Any starting value other than right_orientation is treated as left, so the field ends up
     * holding one of the two orientation constants.
     */
    private void init_orientation_layout() {

        if(orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
            orientation_or_male1 = ProfileVisitorActivity.right_orientation;
            left_wrist_textview.setText(R.string.left_wrist);
            right_wrist_textview.setText(R.string.right_wrist);
        } else {
            orientation_or_male1 = ProfileVisitorActivity.left_orientation;
            left_wrist_textview.setText(R.string.right_wrist);
            right_wrist_textview.setText(R.string.left_wrist);
        }
    }
    /**
     * Same normalisation for gender mode: any value other than the male value becomes the female
     * value.
     */
    private void init_gender_layout() {

        if(orientation_or_male1 == Gender.male.getValue()) {
            orientation_or_male1 = Gender.male.getValue();
            left_wrist_textview.setText(R.string.female);
            right_wrist_textview.setText(R.string.male);
        } else {
            orientation_or_male1 = Gender.female.getValue();
            left_wrist_textview.setText(R.string.male);
            right_wrist_textview.setText(R.string.female);
        }
    }
    /**
     * Reports the selection as the localized male or female string, not as its numeric value.
     */
    private void set_gender_layout() {
        if(orientation_or_male1 == Gender.male.getValue()) {
            mListener.editInputFinished(mContext.getResources().getString(R.string.male));
        } else {
            mListener.editInputFinished(mContext.getResources().getString(R.string.female));
        }
    }

    /**
     * Reports the localized right-wrist or left-wrist string; any value other than
     * right_orientation reports left.
     */
    private void set_orientation_layout() {
        if(orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
            mListener.editInputFinished(mContext.getResources().getString(R.string.right_wrist));
        } else {
            mListener.editInputFinished(mContext.getResources().getString(R.string.left_wrist));
        }
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.cancelButton:
                dismiss();
                break;

            // The listener is called before dismiss, with a string chosen according to the mode.
            case R.id.saveButton:
                if(layout_value1 == ProfileVisitorActivity.orientation_layout) {
                    set_orientation_layout();
                } else {
                    set_gender_layout();
                }
                dismiss();
                break;
            // Toggles between the two choices and swaps both labels to match the layout set by the
            // init methods, so a second tap returns to the starting state.
            case R.id.text_view_left:
                if(layout_value1 == ProfileVisitorActivity.orientation_layout) {
                    if (orientation_or_male1 == ProfileVisitorActivity.right_orientation) {
                        orientation_or_male1 = ProfileVisitorActivity.left_orientation;
                        left_wrist_textview.setText(R.string.right_wrist);
                        right_wrist_textview.setText(R.string.left_wrist);
                    } else {
                        orientation_or_male1 = ProfileVisitorActivity.right_orientation;
                        left_wrist_textview.setText(R.string.left_wrist);
                        right_wrist_textview.setText(R.string.right_wrist);
                    }
                } else {
                    if (orientation_or_male1 == Gender.male.getValue()) {
                        orientation_or_male1 = Gender.female.getValue();
                        left_wrist_textview.setText(R.string.male);
                        right_wrist_textview.setText(R.string.female);
                    } else {
                        orientation_or_male1 = Gender.male.getValue();
                        left_wrist_textview.setText(R.string.female);
                        right_wrist_textview.setText(R.string.male);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Receives the chosen option as display text, and only from Save.
     */
    public interface OnEditInputFinishedListener{
        void editInputFinished(String str);
    }

}
