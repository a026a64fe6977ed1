/*
 * Password-recovery screen for an email address passed in the launching Intent under the key
 * "eMail". The user first requests a verification code: sendVCode disables the send button, runs a
 * five-minute countdown on it, and stores the session id returned by VcsModel in CurrentVcs. The
 * user then types the code and a new password twice. Text watchers show inline prompts as each
 * field changes, and the done button repeats the same checks as blocking toasts. FindPassword then
 * sends the email, code, password and stored session id through AccountModel. On success it opens
 * LoginActivity, and onDestroy cancels any running countdown.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText editText_email;
    private EditText val_code_edit;
    private EditText password_edit;
    private EditText new_password_edit;
    private RelativeLayout tittle_layout;
    private TextView textView_tittle;
    private Button button_done;
    private ImageView backView;
    private Button val_code_button;
    private TextView textview_prompt_info;
    /**
     * The four strings are read from the fields in onClick just before FindPassword, which uses
     * password and str_val_code as they were at that moment; str_email is set once in onCreate.
     */
    private String str_email;
    private String str_val_code;
    private String password;
    private String new_password;

    VcsModel vm = VcsModel.getInstance();
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Holds the session id from the most recent code send that returned a non-empty sid.
     * FindPassword sends whatever sid it holds, even if no code was ever requested.
     */
    Vcs CurrentVcs = new Vcs();
    private final static String TAG = "FindPasswordActivity";

    private TextView mUserPrompt;
    private TextView mPasswordPrompt;
    private TextView mRePasswordPrompt;

    /**
     * Non-null while a countdown is running or has been cancelled from onError; onFinish resets it
     * to null.
     */
    private CountDownTimer mTimer = null;
    public Account tmpAccount = new Account("tmpUid");

    private LinearLayout
            mValCodeLinearLayout;
    private RelativeLayout mPasswordLinearLayout, mRePasswordLinearLayout;
    private ImageView mShowPassword, mShowRePassword;

    /**
     * Each flag records whether its password field currently shows plain text, and the matching
     * eye icon click flips it.
     */
    private boolean mShowPwdFlag = false;
    private boolean mShowRePwdFlag = false;

    SyncSettingsDataPreference mSyncSettingsDataPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        mValCodeLinearLayout = (LinearLayout) findViewById(R.id.val_check_layout);
        mPasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_pawwword);
        mRePasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_repassword);

        mValCodeLinearLayout.setOnClickListener(this);
        mPasswordLinearLayout.setOnClickListener(this);
        mRePasswordLinearLayout.setOnClickListener(this);

        mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
        mShowRePassword = (ImageView) findViewById(R.id.iv_show_password2);

        mShowPassword.setOnClickListener(this);
        mShowRePassword.setOnClickListener(this);

        // Expects the launching Intent to carry extras with an "eMail" string; getExtras returns
        // null when the Intent has no extras.
        Bundle bundle = getIntent().getExtras();
        str_email = bundle.getString("eMail");

        mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
        mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
        mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);

        tittle_layout = (RelativeLayout) findViewById(R.id.title);
        textView_tittle = (TextView) tittle_layout.findViewById(R.id.title_text);
        textView_tittle.setText(R.string.password_recovery);

        editText_email = (EditText) findViewById(R.id.email_edit);
        button_done = (Button) findViewById(R.id.sign_up_btn);
        backView = (ImageView) findViewById(R.id.back_img);
        backView.setOnClickListener(this);
        button_done.setOnClickListener(this);

        val_code_button = (Button) findViewById(R.id.send_val_code_button);
        val_code_button.setOnClickListener(this);

        val_code_edit = (EditText) findViewById(R.id.val_code_edit);
        textview_prompt_info = (TextView) findViewById(R.id.prompt_edit);
        password_edit = (EditText) findViewById(R.id.password_edit);
        new_password_edit = (EditText) findViewById(R.id.confirm_password_edit);

        // The prompt tells the user which address the code goes to, built from the string resource
        // plus the email.
        textview_prompt_info.setText(getResources().getString(R.string.verfication_code_was_send_to) + " "
                + str_email);

        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);

        initListener();
    }

    private void initListener() {
        // The code watcher accepts any trimmed text of exactly six characters. For example,
        // "12345" shows vcode_wrong and "123456" hides it; digits are not enforced.
        val_code_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String vcode = val_code_edit.getText().toString().trim();
                if (TextUtil.isEmpty(vcode) || vcode.length() != 6) {
                    mUserPrompt.setVisibility(View.VISIBLE);
                    mUserPrompt.setText(R.string.vcode_wrong);
                }else{
                    mUserPrompt.setVisibility(View.GONE);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Typing in the password field also re-checks the code field, so a code left wrong is
        // flagged once the user moves on. The password must be 8 to 16 ASCII letters or digits
        // after trimming: "abc12345" passes, while "abc 1234" and "abc123" fail. An empty field
        // shows please_input instead.
        password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String vcode = val_code_edit.getText().toString().trim();
                String pw = password_edit.getText().toString().trim();

                if(!TextUtil.isEmpty(pw)){
                    if (TextUtil.isEmpty(vcode) || vcode.length() != 6) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.vcode_wrong);
                    }else{
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    if (!pw.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    }else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }

                }else{
                    mPasswordPrompt.setVisibility(View.VISIBLE);
                    mPasswordPrompt.setText(R.string.please_input);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Re-checks all three fields on each change to the confirm field. It runs only when the
        // confirm field itself changes, so editing the first password afterwards does not refresh
        // the mismatch prompt.
        new_password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String vcode = val_code_edit.getText().toString().trim();
                String pw = password_edit.getText().toString().trim();
                String qpw = new_password_edit.getText().toString().trim();
                if(!TextUtil.isEmpty(qpw)){
                    if (TextUtil.isEmpty(vcode) || vcode.length() != 6) {
                        mUserPrompt.setVisibility(View.VISIBLE);
                        mUserPrompt.setText(R.string.vcode_wrong);
                    }else{
                        mUserPrompt.setVisibility(View.GONE);
                    }
                    if (!pw.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    }else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                    if (!qpw.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_register_password_error);
                    }else {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                    // This check runs after the format check; a match hides the prompt only when
                    // the format is right. No mismatch is reported while the first password is
                    // empty.
                    if (!TextUtil.isEmpty(pw) && !qpw.equals(pw)) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_repeat_password_error);
                    }else if (qpw.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                }else{
                    mRePasswordPrompt.setVisibility(View.VISIBLE);
                    mRePasswordPrompt.setText(R.string.please_input);
                }
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Row containers only move focus to their field, the eye
     * icons toggle visibility, and only the done button can start the reset.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                this.finish();
                break;

            case R.id.val_check_layout:
                val_code_edit.requestFocus();
                break;

            case R.id.send_val_code_button:
                sendVCode();
                break;

            case R.id.ll_pawwword:
                password_edit.requestFocus();
                break;

            // Switching between TYPE_TEXT_VARIATION_PASSWORD and
            // TYPE_TEXT_VARIATION_VISIBLE_PASSWORD masks or reveals the text in place. The pressed
            // icon marks the revealed state.
            case R.id.iv_show_password:
                if(mShowPwdFlag)
                {
                    mShowPwdFlag = false;
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password);
                }
                else
                {
                    mShowPwdFlag = true;
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password_press);
                }
                break;

            case R.id.ll_repassword:
                new_password_edit.requestFocus();
                break;

            case R.id.iv_show_password2:
                if(mShowRePwdFlag)
                {
                    mShowRePwdFlag = false;
                    new_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password);
                }
                else
                {
                    mShowRePwdFlag = true;
                    new_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            // Repeats the watcher rules, but stops at the first failure with a toast: first the
            // code length, then the password format, then equality. The confirm field needs no
            // separate format check, because it must equal a password that already passed.
            case R.id.sign_up_btn:

                str_val_code = val_code_edit.getText().toString().trim();
                if (str_val_code.length() != 6 ) {
                    Toast.makeText(FindPasswordActivity.this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
                    return;
                }

                password = this.password_edit.getText().toString().trim();
                new_password = this.new_password_edit.getText().toString().trim();

                if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                    Toast.makeText(FindPasswordActivity.this, R.string.str_register_password_error, Toast.LENGTH_LONG).show();
                    return;
                }

                if (!password.equals(new_password)){
                    Toast.makeText(this, R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
                    return;
                }

                // FindPassword reads the password and str_val_code fields that were just assigned
                // above.
                FindPassword();

                break;
            default:
                break;
        }
    }

    /**
     * Builds the request from the screen's state: the email serves as both username and email, and
     * the sid comes from CurrentVcs.
     */
    public void FindPassword() {

        Account mAccount = new Account();
        mAccount.setPassword(password);
        mAccount.setUsername(str_email);
        mAccount.setVcode(str_val_code);
        mAccount.setEmail(str_email);
        mAccount.setSid(CurrentVcs.getSid());
        // The done button stays disabled until onNext or onError re-enables it, so only one
        // request is in flight from this screen.
        button_done.setEnabled(false);

        Log.e("findpassword", "str_email:" + str_email +
                ";sid:" + CurrentVcs.getSid() + ";");

        LogUtil.d("sendpasswordByEmail","-----------" );

        accountModel.FindPassword(mAccount, new DefaultSubscriber<Account>() {

            @Override
            public void onNext(Account mAccount) {
                LogUtil.d(TAG, String.valueOf(mAccount.getError_id()));
                // Picks the message by error_id. SUCCESS shows a toast and opens LoginActivity
                // without finishing this screen, NOT_FOUND reports an unknown username, and any
                // other value reports failure. The application context is used for the toasts.
                if (ErrorCode.SUCCESS.getValue() == mAccount.getError_id()) {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_finished,
                            Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(FindPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else if( ErrorCode.NOT_FOUND.getValue() == mAccount.getError_id() ) {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.username_not_find,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_failed,
                            Toast.LENGTH_SHORT).show();
                }
                LogUtil.d(TAG, "Error_id="+mAccount.getError_id());
                button_done.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(AndroidApplication.getInstance(), R.string.change_password_failed,
                        Toast.LENGTH_SHORT).show();
                button_done.setEnabled(true);
            }

        });
    }

    /**
     * Requests a verification code for str_email. The button is disabled and the countdown starts
     * before the request, so repeated taps cannot send more than one request per countdown.
     */
    private void sendVCode() {
        val_code_button.setEnabled(false);

        // 300000 ms with 1000 ms ticks gives a five-minute lockout. mTimer is assigned here so
        // that onError and onDestroy can cancel it.
        mTimer = new CountDownTimer(300000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Shows whole seconds left, truncated; for example, 299400 ms gives "(299)".
                val_code_button.setText(getString(R.string.send_verification_code) + "(" + (long) (millisUntilFinished / 1000) + ")");
            }

            @Override
            public void onFinish() {
                val_code_button.setText(R.string.send_valid_code);
                val_code_button.setEnabled(true);
                mTimer = null;
            }
        }.start();

        Vcs mVcs = new Vcs();
        mVcs.setTo(str_email);
        mVcs.setType(ProtectAccountActivity.Vac_Code_FindPassword);
        // The language is sent so the code message can be localized; the type constant marks the
        // request as a password recovery.
        mVcs.setLanguage(SyncSettingsDataPreference.getInstance(this).getPhoneAbbreviationLanguage());
        vm.sendVcode(mVcs, new DefaultSubscriber<Vcs>() {
            @Override
            public void onNext(Vcs mVcs) {
                // An empty or null sid leaves CurrentVcs unchanged and shows no success message.
                if (mVcs.getSid() != null && !"".equals(mVcs.getSid())) {
                    CurrentVcs.setSid(mVcs.getSid());
                    Toast.makeText(FindPasswordActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // On failure the countdown is cancelled and the button reset and re-enabled so the
                // user can retry at once.
                Toast.makeText(FindPasswordActivity.this, R.string.email_used, Toast.LENGTH_SHORT).show();
                // A cancelled timer does not call onFinish, so the button text and enabled state
                // must be reset by hand here.
                mTimer.cancel();
                val_code_button.setText(R.string.send_valid_code);
                val_code_button.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks, which would otherwise keep updating the button after the
        // activity is destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }
}
