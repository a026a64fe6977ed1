/*
 * Registers a new account by email after the user confirms a verification code sent to that
 * address. The email and password come from the launching intent's extras, and a code is requested
 * as soon as the screen opens. Each request starts a five-minute countdown that keeps the resend
 * button disabled and, when it runs out, asks the server to delete the code. The done button sends
 * the typed code for checking; only a successful check leads to registration, and only a response
 * carrying an access token stores the account, starts the two sync services and opens the profile
 * screen. CurrentVcs is the shared state: sending fills in its recipient and sid, the done button
 * fills in its code, and the check, delete and register calls all read it.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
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
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.viewEntity.Profile;

public class ProtectAccountActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ST/" + ProtectAccountActivity.class.getSimpleName();
    /**
     * Exact number of characters the done button accepts before any code is sent to the server.
     */
    public static final int val_code_length = 6;
    public static int Vac_Code_Register = 0;                                                                    //验证码寄送类型-注册
    public static int Vac_Code_FindPassword = 1;                                                             //验证码寄送类型-找回密码
    private String str_email, str_password;                                                                         //注册邮箱名

    private ImageView mBackImg;
    private TextView mTitleText;
    private TextView mTitleRight;
    private Button button_send_val_code;
    private Button button_done;
    private TextView textView;
    private EditText val_code_edit;
    private String val_code;
    /**
     * Null when no countdown is running; it is set back to null in onFinish and replaced each time
     * a code is sent.
     */
    private CountDownTimer mTimer = null;
    SyncSettingsDataPreference mSyncSettingsDataPreference;
    private ProfilePreference profilePreference;
    VcsModel vm = VcsModel.getInstance();             //创建申请验证码对象
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Receives a copy of the registration response, and its access token decides whether
     * registration succeeded.
     */
    public Account tmpAccount = new Account("tmpUid");
    /**
     * Shared by every request on this screen: sendVCode sets its recipient and sid, onClick sets
     * its code, and CheckVcode, deleteVcode and Register each send or read it.
     */
    Vcs CurrentVcs = new Vcs();                                                         //创建验证码验证对象


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_account);
        // Must come before sendVCode, which reads str_email and the resend button that initViews
        // sets.
        initViews();
        //自动发送验证码
        sendVCode();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs again on every resume: views are re-found, listeners re-set and the extras re-read.
        // The done button keeps its state so a pending check or registration is not repeated.
        boolean doneEnabled = button_done.isEnabled();
        initViews();
        button_done.setEnabled(doneEnabled);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so onFinish cannot run after the activity is gone, change its views
        // and send a delete request.
        if (mTimer != null) {
            mTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        mBackImg = (ImageView) findViewById(R.id.back_img);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleRight = (TextView) findViewById(R.id.title_right);
        textView = (TextView) findViewById(R.id.help_us_text);
        mBackImg.setOnClickListener(this);
        mTitleText.setText(getResources().getString(R.string.protect_your_account));
        mTitleRight.setVisibility(View.INVISIBLE);
        button_done = (Button) findViewById(R.id.done_button);
        button_done.setEnabled(true);
        button_done.setOnClickListener(this);
        // The launching intent must carry extras; without any, getExtras returns null and the next
        // line throws.
        Bundle bundle = getIntent().getExtras();
        str_email = bundle.getString("eMail");
        str_password = bundle.getString("password");

        // The help text is followed by the email the code is sent to.
        String temp = getString(R.string.help_us_protect) + " " + str_email;
        textView.setText(temp);
        button_send_val_code = (Button) findViewById(R.id.val_code_button);
        button_send_val_code.setOnClickListener(this);
        val_code_edit = (EditText) findViewById(R.id.val_code_edit);
        mSyncSettingsDataPreference = SyncSettingsDataPreference.getInstance(this);
        profilePreference = ProfilePreference.getInstance(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.val_code_button:
                sendVCode();
                break;
            case R.id.done_button:
                // Disabled at once so repeated taps cannot start a second check; every failing
                // path re-enables it.
                button_done.setEnabled(false);
                val_code = val_code_edit.getText().toString();
                // Only the length is checked locally: "12345" shows the wrong-code message without
                // a request, while any six characters, letters included, go to the server.
                if (val_code.length() != val_code_length) {
                    //验证码长度不等于6
                    Toast.makeText(ProtectAccountActivity.this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
                    button_done.setEnabled(true);
                } else {
                    CheckVcode();
                }
                break;
        }
    }


    /**
     * The server gets the sid from the last send together with the typed code. On a SUCCESS error
     * id the done button stays disabled and Register runs; any other error id, or a failed
     * request, re-enables the button and shows a message.
     */
    private void CheckVcode() {
        CurrentVcs.setVcode(val_code);
        VcsModel.getInstance().checkVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus vcs) {
                super.onNext(vcs);
                //验证码匹配成功回调
                if (ErrorCode.SUCCESS.getValue() == vcs.getError_id()) {
                    //验证成功,注册
                    Register();
                } else {
                    button_done.setEnabled(true);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.invalid_code, Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "validate failed from server!");
                }
            }

            @Override
            public void onError(Throwable e) {
                button_done.setEnabled(true);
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
     * Builds the registration request with the email as both email and username, plus the code and
     * sid the server has already accepted. The email and password are written to the profile
     * preference before the request is made, whatever its result.
     */
    private void Register() {
        // 0.禁用按钮
        button_done.setEnabled(false);

        //1.创建注册数据对象
        Account account = new Account(); //创建注册对象
        account.setPassword(str_password);                                                                     //注册密码
        account.setEmail(str_email);
        account.setUsername(str_email);
        account.setVcode(CurrentVcs.getVcode());
        account.setSid(CurrentVcs.getSid());
        profilePreference.setUserName(str_email);
        profilePreference.setPassWord(str_password);

        //2.调用注册接口
        accountModel.register(account, new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account acc) {
                // Success is judged by the copied access token, not by an error id.
                NetUtil.copyPriperties(acc, tmpAccount);  //服务器返回的account 复制给 tmpAccount（包含了 access_token）

                String token = tmpAccount.getAccess_token();
                if (token != null) {
                    // These steps run only after a token arrives. This activity is not finished,
                    // so it stays under the profile screen.
                    AccountModel.getInstance().updateLocalAccount(acc, new DefaultSubscriber<>());
                    CloudURL.loadUserID(ProtectAccountActivity.this, true);
                    ProfileVisitorPreference.getInstance(ProtectAccountActivity.this).saveAllProfileInfo(new Profile(acc));
                    ServiceDataSyncService.startActionLogin(ProtectAccountActivity.this);
                    CloudDataSyncService.startActionLogin(ProtectAccountActivity.this);
                    AccountModel.getInstance().setIsLoginCloud(true);
                    Intent intent = new Intent(ProtectAccountActivity.this, ProfileActivity.class);
                    intent.putExtra(ProfileActivity.signInterface, true);
                    startActivity(intent);
                } else {
                    button_done.setEnabled(true);
                    // Without a token, the EXIST error id shows the name-already-used message, and
                    // any other value shows the general failure message.
                    if (acc.getError_id() == ErrorCode.EXIST.getValue()) {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.user_name_is_exit, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                button_done.setEnabled(true);
                Toast.makeText(AndroidApplication.getInstance(), R.string.register_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Disables resend and restarts a 300,000 ms countdown that ticks each second. A tick with
     * 299,400 ms left shows the resend text followed by "(299)". The request itself uses a new Vcs
     * of type Vac_Code_Register in the phone's language, and only the returned sid is copied into
     * CurrentVcs.
     */
    private void sendVCode() {
        button_send_val_code.setEnabled(false);
        CurrentVcs.setTo(str_email);
        // Cancels an older countdown so two timers cannot both write the button text and both send
        // a delete request.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(5 * 60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                button_send_val_code.setText(getString(R.string.resend) + "(" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                button_send_val_code.setText(R.string.resend);
                button_send_val_code.setEnabled(true);
                //倒计时结束 删除验证码
                deleteVcode();
                // Marks that no countdown is running any more.
                mTimer = null;
            }
        }.start();

        Vcs vcs = new Vcs();
        vcs.setTo(str_email);
        vcs.setType(Vac_Code_Register);

        String temp = SyncSettingsDataPreference.getInstance(this).getPhoneAbbreviationLanguage();

        vcs.setLanguage(temp);
        vm.sendVcode(vcs, new DefaultSubscriber<Vcs>() {
            @Override
            public void onNext(Vcs vcs) {
                // An empty or null sid leaves the previous sid in place.
                if (vcs.getSid() != null && !"".equals(vcs.getSid())) {
                    CurrentVcs.setSid(vcs.getSid());
                    Toast.makeText(ProtectAccountActivity.this, R.string.send_success, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Any send failure shows the email-used message. Cancelling here means onFinish
                // never runs, so no delete request follows, and resend becomes available at once.
                Toast.makeText(ProtectAccountActivity.this, R.string.email_used, Toast.LENGTH_SHORT).show();
                mTimer.cancel();
                button_send_val_code.setText(R.string.resend);
                button_send_val_code.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }


    /**
     * Asks the server to delete the code, using CurrentVcs's recipient and sid. Only a failure is
     * reported to the user.
     */
    private void deleteVcode() {
        VcsModel.getInstance().deleteVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {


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
