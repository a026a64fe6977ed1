package com.cyrero.movebond.models.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.exception.ErrorCodeHandleBroadCast;
import com.cyrero.movebond.models.me.ProfileVisitorActivity;
import com.cyrero.movebond.preference.CloudLoginStatePreference;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.sync.LoginSuccessSyncDataTask;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.RegexPattern;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.viewEntity.Profile;

/**
 * Login with an e-mail address or a phone number and a password. A successful login is set up the
 * way registration is, then LoginSuccessSyncDataTask pulls the user's data and opens pairing or
 * the main screen. Also opens sign-up, password recovery and the visitor profile.
 * <p>
 * Started by ErrorCodeHandleBroadCast through the action
 * "com.cyrero.movebond.common.models.account.LOGIN" with ErrorCodeHandleBroadCast.FORCE_LOGOUT set
 * when the server no longer accepts the access token.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Country code AndroidApplication.GetCountryZipCode gives for China, where sign-up and password
     * recovery use their ForChina screens (phone numbers and Chinese codes).
     */
    private static final String CHINA_ZIP_CODE = "+86";

    private EditText mAccountEdit;
    private EditText mPasswordEdit;
    private Button mLoginBtn;
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAccountEdit = (EditText) findViewById(R.id.login_account_edit);
        mPasswordEdit = (EditText) findViewById(R.id.login_password_edit);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.login_forgot_password_btn).setOnClickListener(this);
        findViewById(R.id.login_sign_up_btn).setOnClickListener(this);
        findViewById(R.id.login_visitor_btn).setOnClickListener(this);

        // LoginSuccessSyncDataTask saves the user name of every successful login.
        mAccountEdit.setText(CloudLoginStatePreference.getInstance(this).getLastLogInUserName());

        if (getIntent().getBooleanExtra(ErrorCodeHandleBroadCast.FORCE_LOGOUT, false)) {
            showForceLogoutDialog();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getBooleanExtra(ErrorCodeHandleBroadCast.FORCE_LOGOUT, false)) {
            showForceLogoutDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enabled when the user comes back, for example from sign-up or password recovery.
        mLoginBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeProgress();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_forgot_password_btn:
                findPassword();
                break;
            case R.id.login_sign_up_btn:
                if (isChina()) {
                    startActivity(new Intent(this, SignUpActivityForChina.class));
                } else {
                    startActivity(new Intent(this, SignUpActivity.class));
                }
                break;
            case R.id.login_visitor_btn:
                // A visitor is not logged in to the cloud; CloudURL.loadUserID then takes the
                // visitor uid. ProfileVisitorActivity sets the visitor account up and opens the
                // main screen.
                AccountModel.getInstance().setIsLoginCloud(false);
                startActivity(new Intent(this, ProfileVisitorActivity.class));
                break;
        }
    }

    private boolean isChina() {
        return CHINA_ZIP_CODE.equals(AndroidApplication.getInstance().GetCountryZipCode());
    }

    /**
     * FindPasswordActivity sends its code to the e-mail address it is given under "eMail", so that
     * address must be typed here first. The China screen asks for the account itself.
     */
    private void findPassword() {
        if (isChina()) {
            startActivity(new Intent(this, FindPasswordActivityForChina.class));
            return;
        }
        String email = mAccountEdit.getText().toString().trim();
        if (!email.matches(RegexPattern.EMAIL_MATCH)) {
            Toast.makeText(this, R.string.start_login_forgot_password_need_email, Toast.LENGTH_LONG).show();
            mAccountEdit.requestFocus();
            return;
        }
        Intent intent = new Intent(this, FindPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("eMail", email);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void login() {
        final String name = mAccountEdit.getText().toString().trim();
        final String password = mPasswordEdit.getText().toString().trim();
        if (TextUtil.isEmpty(name) || TextUtil.isEmpty(password)) {
            Toast.makeText(this, R.string.please_input, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean isEmail = name.matches(RegexPattern.EMAIL_MATCH);
        if (!isEmail && !name.matches(RegexPattern.PHONE_MATCH)) {
            Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_SHORT).show();
            return;
        }

        // Disabled until the reply, so a second tap cannot send a second login.
        mLoginBtn.setEnabled(false);
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait));

        Account account = new Account();
        account.setUsername(name);
        if (isEmail) {
            account.setEmail(name);
        } else {
            account.setPhone(name);
        }
        account.setPassword(password);

        // super.onNext/onError are not called: a failed login is reported here, not treated as
        // an expired token.
        AccountModel.getInstance().login(account, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account acc) {
                closeProgress();
                if (acc != null && ErrorCode.SUCCESS.getValue() == acc.getError_id()
                        && !TextUtil.isBlank(acc.getUid()) && !TextUtil.isBlank(acc.getAccess_token())) {
                    loginSuccess(acc, name, password);
                } else {
                    mLoginBtn.setEnabled(true);
                    showLoginError(acc);
                }
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e(TAG, "login error: " + e.getMessage());
                closeProgress();
                mLoginBtn.setEnabled(true);
                Toast.makeText(AndroidApplication.getInstance(), R.string.str_internet_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The same steps registration takes after a successful reply (see ProtectAccountActivity),
     * with the login flag set first so that loadUserID and the sync services, which read it,
     * take the signed-in path. AccountModel.login has already put the reply into the current
     * account and its access token into ApiConnection.
     */
    private void loginSuccess(Account acc, String name, String password) {
        LogUtil.d(TAG, "login success uid:" + acc.getUid());
        ProfilePreference profilePreference = ProfilePreference.getInstance(this);
        profilePreference.setUserName(name);
        profilePreference.setPassWord(password);

        AccountModel.getInstance().updateLocalAccount(acc, new DefaultSubscriber<>());
        AccountModel.getInstance().setIsLoginCloud(true);
        CloudURL.loadUserID(this, true);
        ProfileVisitorPreference.getInstance(this).saveAllProfileInfo(new Profile(acc));
        ServiceDataSyncService.startActionLogin(this);
        CloudDataSyncService.startActionLogin(this);

        // Pulls the user's data, then opens pairing (no band known) or the main screen and
        // finishes this activity.
        new LoginSuccessSyncDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * NOT_FOUND means no such user. Any other failure shows the server's message, or a general
     * one when there is none.
     */
    private void showLoginError(Account acc) {
        ErrorCode errorCode = acc == null ? null : ErrorCode.lookup(acc.getError_id());
        LogUtil.d(TAG, "login failed error_id:" + (acc == null ? "none" : acc.getError_id()));
        if (errorCode == ErrorCode.NOT_FOUND) {
            Toast.makeText(AndroidApplication.getInstance(), R.string.username_not_find, Toast.LENGTH_SHORT).show();
        } else if (acc != null && !TextUtil.isBlank(acc.getError_msg())) {
            Toast.makeText(AndroidApplication.getInstance(), acc.getError_msg(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(AndroidApplication.getInstance(), R.string.start_login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void showForceLogoutDialog() {
        CustomDialog dialog = new CustomDialog.Builder(this)
                .setMessage(R.string.start_force_logout_message)
                .setPositiveButton(android.R.string.ok, null)
                .createIsBind();
        dialog.show();
    }

    private void closeProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
