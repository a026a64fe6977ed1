package com.cyrero.movebond.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyrero.movebond.R;

/**
 * The app's alert dialog: an optional title, a message and up to two buttons, built through
 * {@link Builder}.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveButtonText;
        private CharSequence negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int title) {
            this.title = context.getText(title);
            return this;
        }

        /**
         * A null or empty title hides the title line.
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getText(message);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A button is shown only once its text is set. With a listener the dialog stays open and
         * the listener decides whether to dismiss it; with a null listener a click just dismisses
         * the dialog.
         */
        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Plain dialog: both buttons in the normal text colour.
         */
        public CustomDialog create() {
            return create(0);
        }

        /**
         * Confirmation dialog: the positive button is drawn in the app's blue.
         */
        public CustomDialog createIsBind() {
            return create(context.getResources().getColor(R.color.blue_10b1fe));
        }

        /**
         * Destructive confirmation (delete, unpair, reset): the positive button is drawn in red.
         */
        public CustomDialog createIsDelete() {
            return create(context.getResources().getColor(android.R.color.holo_red_dark));
        }

        /**
         * Help dialog for the gesture settings, with its own title and text and an OK button
         * that closes it.
         */
        public CustomDialog createGesture() {
            title = context.getText(R.string.dialog_gesture_title);
            message = context.getText(R.string.dialog_gesture_message);
            positiveButtonText = context.getText(android.R.string.ok);
            positiveButtonClickListener = null;
            negativeButtonText = null;
            negativeButtonClickListener = null;
            return createIsBind();
        }

        /**
         * @param positiveColor text colour of the positive button, or 0 to keep the layout's
         */
        private CustomDialog create(int positiveColor) {
            final CustomDialog dialog = new CustomDialog(context, R.style.dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

            TextView titleView = (TextView) layout.findViewById(R.id.dialog_custom_title);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

            TextView messageView = (TextView) layout.findViewById(R.id.dialog_custom_message);
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
            }

            Button positiveButton = (Button) layout.findViewById(R.id.dialog_custom_positive);
            if (positiveButtonText == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                positiveButton.setText(positiveButtonText);
                if (positiveColor != 0) {
                    positiveButton.setTextColor(positiveColor);
                }
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            Button negativeButton = (Button) layout.findViewById(R.id.dialog_custom_negative);
            if (negativeButtonText == null) {
                negativeButton.setVisibility(View.GONE);
            } else {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
            }

            dialog.setContentView(layout);
            // The dialog style has no minimum width, so the window is sized here: 85% of the
            // screen width, height following the content.
            Window window = dialog.getWindow();
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, LayoutParams.WRAP_CONTENT);
            return dialog;
        }
    }
}
