/*
 * Runs account sign-up: it collects an email, a password and a confirmation, checks each field as
 * the user types, and checks them again when the sign-up button is pressed. Three TextWatchers
 * show or hide the prompt texts under the fields, and they switch the button's clickability and
 * background depending on whether any field is empty. On a valid submit the button is disabled and
 * the email is checked against the server through AccountModel. Only an unregistered email moves
 * on to ProtectAccountActivity, carrying the email and password. The button is re-enabled on each
 * validation failure, on a registered or failed check, and in onResume.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.util.RegexPattern;
import com.cyrero.movebond.util.TextUtil;

public class SignUpActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText email_text_edit;
	private EditText password_text_edit;
	private EditText confirm_text_edit;
	private TextView mAgreeText;
	
	private TextView mUserPrompt;
    private TextView mPasswordPrompt;
    private TextView mRePasswordPrompt;
    
	private ImageView mBackImg;
	private TextView mTitleText;
	private TextView mTitleRight;
	
	private Button mSignUpBtn;
	private ImageView mShowPassword;
	private ImageView mShowRePassword;
	
	/**
	 * True while the password field shows plain text; onClick flips this and the confirm flag
	 * below each time the matching eye icon is tapped.
	 */
	private boolean mShowPwdFlag = false;
	private boolean mShowRePwdFlag = false;
	

	/**
	 * Trimmed snapshots taken when the sign-up button is pressed; the asynchronous account check
	 * reads str_email and str_password later, so they must be set before checkAccountExist runs.
	 */
	private String str_email;
	private String str_password;
	private String str_confirm_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_up);
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Submit disables the button, and the success path starts another activity without
		// re-enabling it, so coming back to this screen makes it usable again.
		mSignUpBtn.setEnabled(true);
	}

	private void initViews() {
		mBackImg = (ImageView) findViewById(R.id.back_img);
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleRight = (TextView) findViewById(R.id.title_right);
		mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);
		email_text_edit = (EditText)findViewById(R.id.email_edit);
		password_text_edit = (EditText)findViewById(R.id.password_edit);
		confirm_text_edit = (EditText)findViewById(R.id.confirm_password_edit);
		
        // Both password fields start masked by a PasswordTransformationMethod, which masks what is
        // displayed; the default typeface is set alongside it, and onClick reapplies both whenever
        // the fields are unmasked or masked again.
        password_text_edit.setTypeface(Typeface.DEFAULT);
		password_text_edit.setTransformationMethod(new PasswordTransformationMethod());
		confirm_text_edit.setTypeface(Typeface.DEFAULT);
        confirm_text_edit.setTransformationMethod(new PasswordTransformationMethod());
        
		mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
        mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
        mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);
        
		mBackImg.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);
		mSignUpBtn.setOnClickListener(this);
		mSignUpBtn.setEnabled(true);
		
		mShowPassword = (ImageView)findViewById(R.id.iv_show_password);
		mShowRePassword = (ImageView)findViewById(R.id.iv_show_password2);
		
		mShowPassword.setOnClickListener(this);
		mShowRePassword.setOnClickListener(this);
		
		mTitleText.setText(getResources().getString(R.string.sign_up));
		
		// The right title action is hidden, so onClick's ProfileActivity branch only runs if this
		// visibility is changed.
		mTitleRight.setVisibility(View.INVISIBLE);
		mTitleRight.setText(getResources().getString(R.string.skip));

		email_text_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty trimmed email shows "please input", a non-matching one shows the
				// username error, and a match hides the prompt.
				String userName = email_text_edit.getText().toString().trim();
				if(!TextUtil.isEmpty(userName)){
					if(!userName.matches(RegexPattern.EMAIL_MATCH)){
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.str_username_error);
					}else{
						mUserPrompt.setVisibility(View.GONE);
					}
				}else{
					mUserPrompt.setVisibility(View.VISIBLE);
					mUserPrompt.setText(R.string.please_input);
				}

			}

			// The same check appears in all three watchers, so the button follows the latest edit;
			// it uses raw, untrimmed text, so a field holding only spaces counts as filled here,
			// while onClick trims before validating.
			public void afterTextChanged(Editable s) {
				if (email_text_edit.getText().toString().equals("")
						|| password_text_edit.getText().toString().equals("")
						|| confirm_text_edit.getText().toString().equals("")) {
					mSignUpBtn.setClickable(false);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.shape_sign_btn_unable));
				} else {
					mSignUpBtn.setClickable(true);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.selector_login_btn));
				}
			}
		});

		password_text_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checks the email as well, so its prompt updates while the user is editing the
				// password; both checks are skipped while the password is empty.
				String userName = email_text_edit.getText().toString().trim();
				String password = password_text_edit.getText().toString()
						.trim();
				
				if(!TextUtil.isEmpty(password)){
					if(!userName.matches(RegexPattern.EMAIL_MATCH)){
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.str_username_error);
					}else{
						mUserPrompt.setVisibility(View.GONE);
					}
					
					// Allows 8 to 16 ASCII letters or digits only: "abc12345" passes, "abc1234" (7
					// characters) fails, and so does "abc 12345", because trim keeps inner spaces.
					if(!password.matches("[a-zA-Z0-9]{8,16}")){
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    }else{
                    	mPasswordPrompt.setVisibility(View.GONE);
                    }
					
				}else{
					mPasswordPrompt.setVisibility(View.VISIBLE);
					mPasswordPrompt.setText(R.string.please_input);
				}
				
			}

			public void afterTextChanged(Editable s) {
				if (email_text_edit.getText().toString().equals("")
						|| password_text_edit.getText().toString().equals("")
						|| confirm_text_edit.getText().toString().equals("")) {
					mSignUpBtn.setClickable(false);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.shape_sign_btn_unable));
				} else {
					mSignUpBtn.setClickable(true);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.selector_login_btn));
				}

			}
		});

		confirm_text_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checks all three fields, in order; later steps can overwrite the confirm
				// prompt that earlier steps set.
				String userName = email_text_edit.getText().toString().trim();
				String password = password_text_edit.getText().toString()
						.trim();
				String rePassword = confirm_text_edit.getText().toString()
						.trim();
				
				if(!TextUtil.isEmpty(rePassword)){
					if(!userName.matches(RegexPattern.EMAIL_MATCH)){
						mUserPrompt.setVisibility(View.VISIBLE);
						mUserPrompt.setText(R.string.str_username_error);
					}else{
						mUserPrompt.setVisibility(View.GONE);
					}
					
					if(!password.matches("[a-zA-Z0-9]{8,16}")){
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    }else{
                    	mPasswordPrompt.setVisibility(View.GONE);
                    }
					
					if(!rePassword.matches("[a-zA-Z0-9]{8,16}")){
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_register_password_error);
                    }else{
                    	mRePasswordPrompt.setVisibility(View.GONE);
                    }
					
					// Runs after the format check, so a mismatch replaces the format error: with
					// password "abc12345" and confirm "abc1234", the format error is set first and
					// then becomes the repeat error. An empty password hides the prompt outright.
					// Equal but badly formed values leave the format error showing.
					if(TextUtil.isEmpty(password)){
						mRePasswordPrompt.setVisibility(View.GONE);
					}else{
						if(!rePassword.equals(password)){
							mRePasswordPrompt.setVisibility(View.VISIBLE);
	                        mRePasswordPrompt.setText(R.string.str_repeat_password_error);
						}else if(rePassword.matches("[a-zA-Z0-9]{8,16}")){
							mRePasswordPrompt.setVisibility(View.GONE);
						}
					}
					
				}else{
					mRePasswordPrompt.setVisibility(View.VISIBLE);
                    mRePasswordPrompt.setText(R.string.please_input);
				}
				
			}

			public void afterTextChanged(Editable s) {
				if (email_text_edit.getText().toString().equals("")
						|| password_text_edit.getText().toString().equals("")
						|| confirm_text_edit.getText().toString().equals("")) {
					mSignUpBtn.setClickable(false);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.shape_sign_btn_unable));
				} else {
					mSignUpBtn.setClickable(true);
					mSignUpBtn.setBackground(getResources().getDrawable(
							R.drawable.selector_login_btn));
				}
			}
		});
		
        mAgreeText = (TextView) findViewById(R.id.register_account_agree_text);
        // LinkMovementMethod makes links inside the agreement text respond to taps, and the click
        // listener below opens the privacy policy screen for a tap anywhere on the view.
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());  

        mAgreeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SignUpActivity.this, PrivacyPolicyActivity.class);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.iv_show_password:
			// toggle between hidden and visible password input
			if(mShowPwdFlag){
				mShowPwdFlag = false;
				password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mShowPassword.setImageResource(R.drawable.preview_password);
			}else{
				mShowPwdFlag = true;
				password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mShowPassword.setImageResource(R.drawable.preview_password_press);
				
			}
			// Reapplied after each input-type change: a null transformation shows the text
			// plainly, and a new PasswordTransformationMethod masks it again.
			password_text_edit.setTypeface(Typeface.DEFAULT);
			password_text_edit.setTransformationMethod(mShowPwdFlag ? null : new PasswordTransformationMethod());
			break;
		case R.id.iv_show_password2:
			if(mShowRePwdFlag){
				mShowRePwdFlag = false;
				confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				mShowRePassword.setImageResource(R.drawable.preview_password);
			}else{
				mShowRePwdFlag = true;
				confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				mShowRePassword.setImageResource(R.drawable.preview_password_press);
				
			}
			confirm_text_edit.setTypeface(Typeface.DEFAULT);
			confirm_text_edit.setTransformationMethod(mShowRePwdFlag ? null : new PasswordTransformationMethod());
			break;
		case R.id.sign_up_btn:
			// Disabled at once so repeated taps cannot start several checks; every rejecting
			// branch below turns it back on.
			mSignUpBtn.setEnabled(false);
			str_email = email_text_edit.getText().toString().trim();
			str_password = password_text_edit.getText().toString().trim();
			str_confirm_password = confirm_text_edit.getText().toString()
					.trim();
			
			// The checks run in order: email format, then a specific too-short message, then the
			// general pattern, which catches over 16 characters or non-alphanumerics (e.g. 17
			// letters passes the length check but fails here), and finally equality with the
			// confirmation.
			if (!str_email.matches(RegexPattern.EMAIL_MATCH)) {
				
				Toast.makeText(this, R.string.str_username_error,
						Toast.LENGTH_LONG).show();
				
				mSignUpBtn.setEnabled(true);
				
			} else if (str_password.length() < 8) {
				
				Toast.makeText(this, R.string.password_is_too_short,
						Toast.LENGTH_LONG).show();
				
				mSignUpBtn.setEnabled(true);
			} else if (!str_password.matches("[a-zA-Z0-9]{8,16}")) {
				
				Toast.makeText(this, R.string.str_register_password_error,
						Toast.LENGTH_LONG).show();
				
				mSignUpBtn.setEnabled(true);
			} else if (!str_password.equals(str_confirm_password)) {

				Toast.makeText(this, R.string.str_repeat_password_error,
						Toast.LENGTH_LONG).show();
				
				mSignUpBtn.setEnabled(true);
			} else { 
				// Reached only when every check passes; the button stays disabled until the server
				// answers.
				checkAccountExist();
			}
			break;
			
		case R.id.title_right:
			Intent intent = new Intent(this,ProfileActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	/**
	 * Asks AccountModel whether str_email is already registered; the subscriber's callbacks decide
	 * whether sign-up continues.
	 */
	private void checkAccountExist(){
		AccountModel am = AccountModel.getInstance();
		am.checkEmailOrPhoneRegister(str_email, new DefaultSubscriber<HaveRegisterEntity>() {
		    @Override
		    public void onNext(HaveRegisterEntity user) {
		        // A registered email gives a toast and the button is usable again. Otherwise the
		        // email and password travel under the keys "eMail" and "password" to
		        // ProtectAccountActivity, and the button stays disabled until onResume.
		        if (user.isRegistered()) {
	                mSignUpBtn.setEnabled(true);

	                Toast.makeText(SignUpActivity.this,
	                        R.string.account_used, Toast.LENGTH_SHORT).show();
	                
		        } else {
		            Intent intent = new Intent(SignUpActivity.this, ProtectAccountActivity.class);
		            Bundle bundle = new Bundle();
		            bundle.putString("eMail", str_email);
		            bundle.putString("password", str_password);
		            
		            intent.putExtras(bundle);
		            startActivity(intent);
		        }
		    }

		    @Override
		    public void onError(Throwable e) {
                // Any failure of the check is reported as a network error, and the user may retry.
                mSignUpBtn.setEnabled(true);
		        Toast.makeText(SignUpActivity.this,
		                R.string.str_internet_error, Toast.LENGTH_SHORT).show();
		    }
		});
	}
}
