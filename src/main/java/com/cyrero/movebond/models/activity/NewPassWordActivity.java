/*
 * Lets the signed-in user change their password and hands the new one back to the caller instead
 * of storing it here. onCreate binds the views, wires the back and "done" controls, then sets the
 * titles and hints. The done control hides the keyboard and runs savePassword, which checks the
 * three fields against the current account's stored password. On success the new password goes
 * back as the "newPassword" extra with result code 17; the back image returns code 7 with no data.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.model.AccountModel;

public class NewPassWordActivity extends BaseActivity {
	
	private ImageView mBackImg;
	private TextView mTitleText;
	private TextView mTitleRight;
	private EditText oldpasswordEt;
	private EditText newpasswordEt;
	private EditText conformpasswordEt;
	private Intent intent;
	/**
	 * Result codes the launching activity reads to tell a cancel (7) from a completed change (17).
	 */
	private static final int RESULT_CODE_EXIT = 7;
	private static final int RESULT_CODE_DONE = 17;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newpassword_edittx);
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleRight = (TextView) findViewById(R.id.title_right);
		oldpasswordEt = (EditText)findViewById(R.id.activity_oldpassword_edittext);
		newpasswordEt = (EditText)findViewById(R.id.activity_newpassword_edittext);
		conformpasswordEt = (EditText)findViewById(R.id.activity_conformpassword_edittext);
		
	}
	
	private void initEvents() {
		mBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back returns RESULT_CODE_EXIT without an intent, so the caller receives no new
				// password.
				NewPassWordActivity.this.setResult(RESULT_CODE_EXIT);
				finish();
			}
		});
		mTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard for all three fields before validation, so it is closed
				// whether or not a toast follows.
				InputMethodManager imm = (InputMethodManager) conformpasswordEt.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldpasswordEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(newpasswordEt.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(conformpasswordEt.getWindowToken(), 0);
				savePassword();
			}
		});

	}
	
	private void initDatas() {
		intent = this.getIntent();
		mTitleText.setText(getResources().getString(R.string.password));
		mTitleRight.setText(getResources().getString(R.string.done));
		
		oldpasswordEt.setHint(R.string.old_password);
		newpasswordEt.setHint(R.string.new_password_8_16_letters_or_numbers);
		conformpasswordEt.setHint(R.string.re_enter_new_password);
	}
	
	private void savePassword() {
		// Trimmed, so surrounding spaces neither count toward the 8-16 length nor break the
		// equality checks below.
		String oldPassword = oldpasswordEt.getText().toString().trim();
		String newPassword = newpasswordEt.getText().toString().trim();
		String conformPassword = conformpasswordEt.getText().toString().trim();
		
		String localPassword = AccountModel.getInstance().getCurrentAccount().getPassword();
		
		// Checks run in order and stop at the first failure, each showing one toast: old password
		// format, new password format, confirmation match, then old password against the stored
		// one. Example: an old password of "abc" fails the 8-16 letters-or-digits pattern before
		// any stored password is compared.
		if(!oldPassword.matches("[a-zA-Z0-9]{8,16}")) {
			Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
		} else if(!newPassword.matches("[a-zA-Z0-9]{8,16}")) {
			Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
		} else if(!newPassword.equals(conformPassword)) {
			Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
		} else if(!localPassword.equals(oldPassword)) {
			Toast.makeText(this, R.string.old_password_wrong, Toast.LENGTH_LONG).show();
		} else{
			// The extra is added to the intent that started this activity and is returned with it.
			intent.putExtra("newPassword", newPassword);
			setResult(RESULT_CODE_DONE, intent);
			finish();
		}
	}
	
}
