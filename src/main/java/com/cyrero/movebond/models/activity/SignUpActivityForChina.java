/*
 * Sign-up screen that registers a new account from a username (an email or a number of up to 19
 * digits with an optional leading plus), a password and an emailed or texted verification code.
 * Three text watchers show inline prompts as the user types, and sendVCode requests a code, then
 * locks the username field behind a 300-second countdown. Submitting runs an asynchronous chain:
 * local checks, a server check that the account is free, a code-length check, server code
 * verification, then Register, which stores the session, starts both sync services and opens
 * ProfileActivity. CurrentVcs carries the recipient, sid and code across these steps, and the
 * sign-up button stays disabled until some step fails.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.RegexPattern;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.viewEntity.Profile;

/**
 * One click listener serves the back icon, the skip link, the sign-up button, the send-code button
 * and both show-password icons; onClick tells them apart by view id.
 */
public class SignUpActivityForChina extends BaseActivity implements View.OnClickListener {

    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;
    private Button mSignUpBtn;
    private ImageView mShowPassword, mShowRePassword;
    private EditText email_text_edit, password_text_edit, confirm_text_edit;
    /**
     * Trimmed inputs captured on submit (str_email also in sendVCode); the asynchronous callbacks
     * and Register read them later rather than the live fields.
     */
    private String str_email, str_password, str_confirm_password;
    private TextView mUserPrompt, mPasswordPrompt, mRePasswordPrompt;
    private Button button_send_val_code;


    SyncSettingsDataPreference mSyncSettingsDataPreference;
    VcsModel vm = VcsModel.getInstance();
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Shared verification record: sendVCode sets its recipient, the send response sets its sid,
     * CheckVcode sets its code, and Register copies the code and sid into the new account.
     */
    Vcs CurrentVcs = new Vcs();
    /**
     * Null when no countdown is running; onFinish resets it to null, and onDestroy cancels any
     * live one.
     */
    private CountDownTimer mTimer = null;
    /**
     * Receives a copy of the register response so its access token can be read to decide success.
     */
    public Account tmpAccount = new Account("tmpUid");
    private String val_code;
    /**
     * Both flags track whether the matching password field currently shows plain text; each click
     * on its eye icon flips it.
     */
    private boolean mShowPwdFlag = false;
    private boolean mShowRePwdFlag = false;

    //check box
    private CheckBox mAgreeCheck;
    private TextView mAgreeText;
    private ProfilePreference profilePreference;

    private EditText val_code_edit;

    /**
     * Code-type value sent with a send request; this screen only ever sends the register type.
     */
    public static int Vac_Code_Register = 0;
    public static int Vac_Code_FindPassword = 1;
    /**
     * checkAccountExist rejects any other length before asking the server, so "12345" shows
     * vcode_wrong at once.
     */
    public static final int val_code_length = 6;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_for_china);

        initViews();
    }

    /**
     * The submit chain leaves the button disabled on success while ProfileActivity opens, so
     * coming back to this screen enables it again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mSignUpBtn.setEnabled(true);

    }

    /**
     * Cancelling stops further onTick and onFinish calls, so the timer no longer updates views or
     * calls deleteVcode once the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mTimer != null)
            mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Binds views, listeners and watchers; it needs setContentView to have run first, because
     * every findViewById here looks up the inflated layout.
     */
    private void initViews() {
        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        profilePreference = ProfilePreference.getInstance(this);
        button_send_val_code = (Button) findViewById(R.id.val_code_button);
        button_send_val_code.setOnClickListener(this);
        val_code_edit = (EditText) findViewById(R.id.val_code_edit);

        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        mSignUpBtn = (Button) findViewById(R.id.sign_up_btn);
        email_text_edit = (EditText) findViewById(R.id.email_edit);
        password_text_edit = (EditText) findViewById(R.id.password_edit);
        confirm_text_edit = (EditText) findViewById(R.id.confirm_password_edit);
        mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
        mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
        mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);

        mBackImg.setOnClickListener(this);
        mTitleRight.setOnClickListener(this);
        mSignUpBtn.setOnClickListener(this);
        mSignUpBtn.setEnabled(true);
        mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
        mShowRePassword = (ImageView) findViewById(R.id.iv_show_password2);
        mShowPassword.setOnClickListener(this);
        mShowRePassword.setOnClickListener(this);

        mTitleText.setText(getResources().getString(R.string.sign_up));
        mTitleRight.setVisibility(View.INVISIBLE);
        mTitleRight.setText(getResources().getString(R.string.skip));

        // Username watcher: onTextChanged updates the username prompt, and afterTextChanged
        // updates the button state shared by all three watchers.
        email_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userName = email_text_edit.getText().toString().trim();

                if (!TextUtil.isEmpty(userName)) {
                    // String.matches must match the whole input, so "+8613800000000" passes the
                    // digit rule, "abc" fails both rules and gets the error prompt, and an empty
                    // field gets please_input instead.
                    if (!userName.matches(RegexPattern.EMAIL_MATCH) && !userName.matches("^\\+?[0-9]{1,19}")){
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                } else {
                    mUserPrompt.setVisibility(View.VISIBLE);
                    mUserPrompt.setText(R.string.please_input);
                }
            }

            // The button is tappable only while all three fields are non-empty, checked untrimmed,
            // so three spaces count as filled. Clickable is separate from the enabled state that
            // the submit chain toggles.
            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });
        // Password watcher; it also re-checks the username so that prompt stays current while the
        // user fills the password.
        password_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userName = email_text_edit.getText().toString().trim();

                String password = password_text_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(password)) {
                    if (!userName.matches(RegexPattern.EMAIL_MATCH) && !userName.matches("^\\+?[0-9]{1,19}")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    // Passwords must be 8 to 16 ASCII letters or digits: "abc12345" passes, while
                    // "abc_12345" or anything of 17 characters fails.
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                } else {
                    mPasswordPrompt.setVisibility(View.VISIBLE);
                    mPasswordPrompt.setText(R.string.please_input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });
        // Confirm watcher; it re-checks username and password as well, then the confirm value's
        // format and whether it matches the password.
        confirm_text_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userName = email_text_edit.getText().toString().trim();

                String password = password_text_edit.getText().toString().trim();
                String rePassword = confirm_text_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(rePassword)) {
                    if (!userName.matches(RegexPattern.EMAIL_MATCH) && !userName.matches("^\\+?[0-9]{1,19}")) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.str_username_error);
                    } else {
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                    if (!rePassword.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                    // This runs after the format check, so a mismatch message replaces the format
                    // message: password "abcd1234" with confirm "abcd123" ends showing
                    // str_repeat_password_error. The else-if hides the prompt only when the format
                    // is valid, so a format error stays shown when the values match.
                    if (!TextUtil.isEmpty(password) && !rePassword.equals(password)) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_repeat_password_error);
                    } else if (rePassword.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                } else {
                    mRePasswordPrompt.setVisibility(View.VISIBLE);
                    mRePasswordPrompt.setText(R.string.please_input);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!email_text_edit.getText().toString().equals("") && !password_text_edit.getText().toString().equals("") && !confirm_text_edit.getText().toString().equals("")) {
                    mSignUpBtn.setClickable(true);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.selector_login_btn));
                } else {
                    mSignUpBtn.setClickable(false);
                    mSignUpBtn.setBackground(getResources().getDrawable(R.drawable.shape_sign_btn_unable));
                }
            }
        });
        mAgreeCheck = (CheckBox) findViewById(R.id.register_account_agree_check);
        mAgreeText = (TextView) findViewById(R.id.register_account_agree_text);

        // The agreement text is agreeDesc, a newline, then userTerms. Grey covers [0, nStart), the
        // newline at nStart has no span, and the primary colour covers [nStart+1, i), with i the
        // full length. For lengths 10 and 5 the text is 16 chars: grey 0 to 10, primary 11 to 16.
        String agreeDesc = getString(R.string.by_continuing);
        String userTerms = getString(R.string.user_terms_privacy_policy);
        int nStart = agreeDesc.length();
        int i = userTerms.length() + agreeDesc.length() + 1;
        SpannableStringBuilder builder = new SpannableStringBuilder(agreeDesc + "\n" + userTerms);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey));
        ForegroundColorSpan termSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.primary));
        builder.setSpan(greySpan, 0, nStart, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.setSpan(termSpan, nStart + 1, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mAgreeText.setText(builder);
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap anywhere on the agreement text opens PrivacyPolicyActivity through this listener;
        // the spans only colour the text.
        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SignUpActivityForChina.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // VISIBLE_PASSWORD input shows the characters and plain PASSWORD masks them; the icon
            // switches to match so it reflects the flag.
            case R.id.iv_show_password:
                if (mShowPwdFlag) {
                    mShowPwdFlag = false;
                    password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowPwdFlag = true;
                    password_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            case R.id.iv_show_password2:
                if (mShowRePwdFlag) {
                    mShowRePwdFlag = false;
                    confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowRePwdFlag = true;
                    confirm_text_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            // The button is disabled first to block double submits. Every check that fails
            // re-enables it and returns, so the button is only left disabled while
            // checkAccountExist runs.
            case R.id.sign_up_btn: {
                mSignUpBtn.setEnabled(false);
                str_email = email_text_edit.getText().toString().trim();
                str_password = password_text_edit.getText().toString().trim();
                str_confirm_password = confirm_text_edit.getText().toString().trim();


                if (!mAgreeCheck.isChecked()){
                    Toast.makeText(this, R.string.str_checkbox_unchecked, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                if (!str_email.matches(RegexPattern.EMAIL_MATCH) && !str_email.matches("^\\+?[0-9]{1,19}")) {
                    Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }
                // A short password gets its own message here, although the pattern check would
                // also reject it; the pattern then catches over-length input and characters other
                // than letters and digits.
                if (str_password.length() < 8) {
                    Toast.makeText(this, R.string.password_is_too_short, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                if (!str_password.matches("[a-zA-Z0-9]{8,16}")) {
                    Toast.makeText(this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                // Equality is tested on the trimmed values, so trailing spaces in either field do
                // not cause a mismatch.
                if (!str_password.equals(str_confirm_password)) {
                    Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
                    mSignUpBtn.setEnabled(true);
                    return;
                }

                checkAccountExist();
                break;
            }
            case R.id.val_code_button:
                sendVCode();
                break;
            case R.id.title_right:
                startActivity(new Intent(this, ProfileActivity.class));

                break;
        }
    }

    /**
     * Asks the server whether str_email is taken. If so it re-enables the button and says so. If
     * not, it keeps the button disabled, reads the code field at that moment, untrimmed, and
     * passes only six-character codes on to CheckVcode. A network error re-enables the button.
     */
    private void checkAccountExist() {

        AccountModel am = AccountModel.getInstance();
        am.checkEmailOrPhoneRegister(str_email, new DefaultSubscriber<HaveRegisterEntity>() {
            @Override
            public void onNext(HaveRegisterEntity user) {
                if (user.isRegistered()) {
                    mSignUpBtn.setEnabled(true);
                    Toast.makeText(SignUpActivityForChina.this, R.string.account_used, Toast.LENGTH_SHORT).show();
                } else {
                    mSignUpBtn.setEnabled(false);
                    val_code = val_code_edit.getText().toString();
                    if (val_code.length() != val_code_length) {
                        Toast.makeText(SignUpActivityForChina.this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
                        mSignUpBtn.setEnabled(true);
                    } else {
                        CheckVcode();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                mSignUpBtn.setEnabled(true);
                Toast.makeText(SignUpActivityForChina.this, R.string.str_internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Adds the typed code to CurrentVcs, which already holds the recipient and sid from sendVCode,
     * and asks the server to verify it. Only an error_id equal to ErrorCode.SUCCESS goes on to
     * Register, keeping the button disabled; any other result or an error re-enables it.
     */
    private void CheckVcode() {
        CurrentVcs.setVcode(val_code);
        VcsModel vm = VcsModel.getInstance();
        vm.checkVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus vcs) {
                super.onNext(vcs);
                if (ErrorCode.SUCCESS.getValue() == vcs.getError_id()) {
                    Register();
                } else {
                    mSignUpBtn.setEnabled(true);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.invalid_code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                mSignUpBtn.setEnabled(true);
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), "Check Valid failed", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Builds the account with str_email as both email and username, plus the verified code and
     * sid. The credentials are written to profilePreference before the server answers, so they are
     * already saved if registration then fails.
     */
    private void Register() {
        mSignUpBtn.setEnabled(false);

        Account account = new Account();
        account.setPassword(str_password);
        account.setEmail(str_email);
        account.setUsername(str_email);
        account.setVcode(CurrentVcs.getVcode());
        account.setSid(CurrentVcs.getSid());

        profilePreference.setUserName(str_email);
        profilePreference.setPassWord(str_password);
        accountModel.register(account, new DefaultSubscriber<Account>() {

            @Override
            public void onNext(Account account) {
                NetUtil.copyPriperties(account, tmpAccount);


                // A non-null access token in the copied response is the success signal. It
                // triggers saving the local account, loading the user id, saving the profile,
                // starting both sync services and marking cloud login, then opens ProfileActivity
                // flagged as coming from sign-up.
                String token = tmpAccount.getAccess_token();
                if (token != null) {
                    AccountModel.getInstance().updateLocalAccount(account, new DefaultSubscriber<>());
                    CloudURL.loadUserID(SignUpActivityForChina.this, true);
                    ProfileVisitorPreference.getInstance(SignUpActivityForChina.this).saveAllProfileInfo(new Profile(account));
                    ServiceDataSyncService.startActionLogin(SignUpActivityForChina.this);
                    CloudDataSyncService.startActionLogin(SignUpActivityForChina.this);
                    AccountModel.getInstance().setIsLoginCloud(true);
                    Intent intent = new Intent(SignUpActivityForChina.this, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.signInterface, true);
                    startActivity(intent);
                } else {
                    mSignUpBtn.setEnabled(true);
                    // A null token means failure. The EXIST error id gets the already-registered
                    // message; any other id gets the generic register failure.
                    if (account.getError_id() == ErrorCode.EXIST.getValue()) {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.user_name_is_exit, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                mSignUpBtn.setEnabled(true);
                Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Applies the same username rule as the watchers, then greys out and disables the username
     * field and the send button. The number the code goes to therefore cannot change while the
     * code may still be in use.
     */
    private void sendVCode() {
        str_email = email_text_edit.getText().toString().trim();
        if (!str_email.matches(RegexPattern.EMAIL_MATCH) && !str_email.matches("^\\+?[0-9]{1,19}")) {
            Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
            return;
        }
        email_text_edit.setTextColor(getResources().getColor(R.color.gray_dc));
        email_text_edit.setEnabled(false);
        
        button_send_val_code.setEnabled(false);
        CurrentVcs.setTo(str_email);
        if (mTimer != null)
            mTimer.cancel();
        // Any earlier countdown is cancelled above so only one timer drives the button. It runs
        // 300000 ms with 1000 ms ticks, and integer division makes 299500 ms remaining show as
        // "(299)".
        mTimer = new CountDownTimer(300000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                button_send_val_code.setText(getString(R.string.resend) + "(" + millisUntilFinished / 1000 + ")");
            }

            // When the countdown ends, the username field and send button unlock and the server is
            // told to delete the code; deleteVcode runs only from here.
            @Override
            public void onFinish() {
                button_send_val_code.setText(R.string.resend);
                button_send_val_code.setEnabled(true);
                email_text_edit.setTextColor(getResources().getColor(R.color.gray_3));
                email_text_edit.setEnabled(true);

                deleteVcode();
                mTimer = null;
            }
        }.start();
        // The send request uses its own Vcs with the register type and language "zh". Only its
        // returned sid is copied into CurrentVcs, which already holds the recipient.
        Vcs vcs = new Vcs();

        vcs.setTo(str_email);
        vcs.setType(Vac_Code_Register);
        vcs.setLanguage("zh");
        vm.sendVcode(vcs, new DefaultSubscriber<Vcs>() {

            @Override
            public void onNext(Vcs vcs) {
                // The sid is stored and success shown only for a non-empty sid; otherwise nothing
                // happens and the countdown keeps running.
                if (vcs.getSid() != null && !"".equals(vcs.getSid())) {
                    CurrentVcs.setSid(vcs.getSid());
                    Toast.makeText(
                            SignUpActivityForChina.this,
                            R.string.send_success,
                            Toast.LENGTH_SHORT).show();
                    Log.e("send Code", "msg_code:" + vcs.getError_id() + ",msg:"
                            + vcs.getError_msg());
                }
            }

            // A failed send shows the email_used message, stops the countdown without calling
            // deleteVcode and unlocks the field and button, so the user can edit and resend at
            // once.
            @Override
            public void onError(Throwable e) {

                Toast.makeText(
                        SignUpActivityForChina.this,
                        R.string.email_used,
                        Toast.LENGTH_SHORT).show();
                mTimer.cancel();
                button_send_val_code.setText(R.string.resend);
                button_send_val_code.setEnabled(true);
                email_text_edit.setTextColor(getResources().getColor(R.color.gray_3));
                email_text_edit.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    /**
     * Asks the server to remove the code described by CurrentVcs. A successful reply is ignored,
     * and only a failure is shown to the user, as a toast.
     */
    private void deleteVcode() {
        VcsModel vm = VcsModel.getInstance();
        vm.deleteVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus vcs) {
                super.onNext(vcs);

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), R.string.Delete_Valid_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }


}
