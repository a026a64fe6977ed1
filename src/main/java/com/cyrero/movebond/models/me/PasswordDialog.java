/*
 * Dialog for two kinds of edit, chosen by the interface type: changing the password or changing
 * the display name. In password mode the three fields collect the old password, the new one and a
 * confirmation. In name mode the first field is a disabled label, the second holds the current
 * nickname and the third is hidden. Save runs its checks in order and stops at the first failure,
 * which shows a toast and leaves the dialog open. Only when every check passes does it hand the
 * text to the listener and dismiss.
 */
package com.cyrero.movebond.models.me;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.util.TextUtil;

public class PasswordDialog extends AlertDialog implements
		android.view.View.OnClickListener {

	Context mContext;

	private Button btnConfrim, btnCancel;
	private String old_password, new_password;
	private OnEditInputFinishedListener mListener;
	private EditText old_password_edit, new_password_edit,
			confirm_password_edit;
	/**
	 * Compared with ProfileActivity.password_interface; any other value gives name mode.
	 */
	private int mInterface_type;// Interface type of edit

	protected PasswordDialog(Context context, int interface_type,
			OnEditInputFinishedListener listener) {
		super(context, R.style.DialogTheme);
		this.mContext = context;
		this.mInterface_type = interface_type;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_password_layout);
		// Clearing this flag lets the soft keyboard appear for the dialog's text fields.
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		btnConfrim = (Button) findViewById(R.id.saveButton);
		btnCancel = (Button) findViewById(R.id.cancelButton);
		btnConfrim.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		old_password_edit = (EditText) findViewById(R.id.text_view_oldpassword);
		new_password_edit = (EditText) findViewById(R.id.text_view_newpassword);
		confirm_password_edit = (EditText) findViewById(R.id.text_view_confirm_password);
		init_interface();
	}

	private void init_interface() {
		if (this.mInterface_type == ProfileActivity.password_interface) {
			old_password_edit.setHint(R.string.old_password);
			old_password_edit.setEnabled(true);
			old_password_edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			new_password_edit
					.setHint(R.string.new_password_8_16_letters_or_numbers);
			new_password_edit.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirm_password_edit.setHint(R.string.re_enter_new_password);
			confirm_password_edit.setVisibility(View.VISIBLE);
		} else {
			// In name mode the first field only shows the "name" string as a label and cannot be
			// edited.
			old_password_edit.setText(R.string.name);
			old_password_edit.setEnabled(false);
			String nickname = AccountModel.getInstance().getCurrentAccount().getNickname();
			if(!TextUtil.isBlank(nickname)){
			    new_password_edit.setText(nickname);
			}else{
				new_password_edit.setHint(R.string.input_name);
			}
			confirm_password_edit.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.saveButton:
			// In name mode this field holds the new name, and the same variable is passed to the
			// listener.
			new_password = new_password_edit.getText().toString().trim();
			if (this.mInterface_type == ProfileActivity.password_interface) {
				old_password = old_password_edit.getText().toString().trim();
				String confirm_password = confirm_password_edit.getText()
						.toString().trim();
				String localpassword = AccountModel.getInstance()
						.getCurrentAccount().getPassword();

				// The password must be 8 to 16 ASCII letters or digits, so "abc12345" passes while
				// "abc 1234" or a 7-character value fails.
				if (!old_password.matches("[a-zA-Z0-9]{8,16}")) {
					Toast.makeText(mContext,
							R.string.str_register_password_error,
							Toast.LENGTH_LONG).show();
					break;
				}

				if (!new_password.matches("[a-zA-Z0-9]{8,16}")) {
					Toast.makeText(mContext,
							R.string.str_register_password_error,
							Toast.LENGTH_LONG).show();
					break;
				}
				if (!new_password.equals(confirm_password)) {
					Toast.makeText(mContext,
							R.string.str_repeat_password_error,
							Toast.LENGTH_LONG).show();
					break;
				}
				// Checked last, as a plain string comparison with the password stored on the
				// current account.
				if (!localpassword.equals(old_password)) {
					Toast.makeText(mContext,
							R.string.old_password_wrong,
							Toast.LENGTH_LONG).show();
					break;
				}
			} else {// username
				// The trimmed name must be 1 to 16 characters with no slash, caret, quote, double
				// quote, asterisk or newline, so "Ann" passes while "a/b" or an all-space entry
				// fails.
				if (!new_password.matches("[^\\/^'^\"*\\n]{1,16}")) {
					Toast.makeText(mContext,
							R.string.str_register_username_error,
							Toast.LENGTH_LONG).show();
					break;
				}

			}

			// Reached only when no check above has broken out of the switch.
			mListener.editInputFinished(new_password);
			dismiss();
			break;
		case R.id.cancelButton:
			dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the new password or the new name, depending on the dialog's mode.
	 */
	public interface OnEditInputFinishedListener {
		public void editInputFinished(String new_password_str);
	}

}
