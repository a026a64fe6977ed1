package com.cyrero.movebond.view.dialog;

import android.content.Context;
import android.view.Gravity;

import com.cyrero.movebond.R;

/**
 * Small centred loading dialog: a spinner with a "Loading" line. It stays cancelable with the Back
 * key; callers turn off touch-outside cancelling themselves where they need to.
 */
public class CustomProgressDialog extends CustomDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Every call builds a new dialog; nothing is shared between callers.
     */
    public static CustomProgressDialog createDialog(Context context) {
        CustomProgressDialog customProgressDialog = new CustomProgressDialog(context, R.style.CustomProgressDialog);
        customProgressDialog.setContentView(R.layout.dialog_progress);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return customProgressDialog;
    }
}
