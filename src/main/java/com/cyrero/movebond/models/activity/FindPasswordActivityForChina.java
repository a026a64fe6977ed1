/*
 * Runs the first step of password recovery: the user enters an e-mail address or phone number,
 * asks for a verification code, then submits the six-character code. Pressing the send button
 * validates the account text and asks AccountModel whether it is registered. Only for a registered
 * account does it start a 300-second countdown on the button and request the code through
 * VcsModel, keeping the returned sid in CurrentVcs. Submitting checks the typed code against that
 * same CurrentVcs, and on success the account, code and sid go in a Bundle to
 * FindPasswordActivityForChina2. The account field and send button stay locked from the send press
 * until the countdown ends, the lookup finds no account, or a request fails.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.cyrero.movebond.data.entity.tmp.HaveRegisterEntity;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.VcsModel;
import com.cyrero.movebond.data.uiEntity.Vcs;
import com.cyrero.movebond.util.RegexPattern;

public class FindPasswordActivityForChina extends BaseActivity implements View.OnClickListener{
    private static final String TAG = FindPasswordActivityForChina.class.getSimpleName();


    private Button button_done;
    private EditText editText_email;//Mandatory filed1 :account
    private Button val_code_button;//valcode button
    private EditText val_code_edit;//vailid code
    /**
     * Set only in checkAccountExist when the send button is pressed, not on each keystroke; it
     * becomes the code recipient and is passed to the next screen.
     */
    private String str_email; //save value
    private String str_val_code;
    private ImageView backView;
    private TextView mUserPrompt;
    private LinearLayout mValCodeLinearLayout;

    VcsModel vm = VcsModel.getInstance();
    /**
     * Carries state across the two requests: sendVCode stores the server sid here and CheckVcode
     * adds the typed code, so a check sends an empty sid unless a send succeeded first.
     */
    Vcs CurrentVcs = new Vcs();
    private RelativeLayout tittle_layout;
    private TextView textView_tittle;
    private TextView textview_prompt_info;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_for_china);

        mValCodeLinearLayout = (LinearLayout) findViewById(R.id.val_check_layout);
        mValCodeLinearLayout.setOnClickListener(this);
        mUserPrompt = (TextView) findViewById(R.id.tv_username_prompt);
        tittle_layout = (RelativeLayout) findViewById(R.id.title);
        textView_tittle = (TextView)tittle_layout.findViewById(R.id.title_text);
        textView_tittle.setText(R.string.password_recovery);
        editText_email = (EditText)findViewById(R.id.email_edit);
        button_done = (Button)findViewById(R.id.sign_up_btn);
	    backView = (ImageView)findViewById(R.id.back_img);
	    backView.setOnClickListener(this);
        button_done.setOnClickListener(this);
        val_code_button = (Button)findViewById(R.id.send_val_code_button);
        val_code_button.setOnClickListener(this);
        val_code_edit = (EditText)findViewById(R.id.val_code_edit);
        textview_prompt_info = (TextView) findViewById(R.id.prompt_edit);

	    textview_prompt_info.setText(getResources().getString(R.string.verfication_code_was_send_to));
        initListener();
    }

    private void initListener() {
        editText_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field and trims it, so surrounding spaces do not fail the check;
                // String.matches needs the whole string to match, so "+123" passes the phone
                // pattern while "12-34" and a 20-digit number fail.
                String user_email = editText_email.getText().toString().trim();
                // account is either an e-mail address or a phone number
                if (user_email.matches(RegexPattern.EMAIL_MATCH)
                        || user_email.matches("^\\+?[0-9]{1,19}")) {
                    mUserPrompt.setVisibility(View.GONE);
                } else {
                    mUserPrompt.setVisibility(View.VISIBLE);
                    mUserPrompt.setText(R.string.str_username_error);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            // Tapping anywhere on the code row moves focus to the code field.
            case R.id.val_check_layout:
                val_code_edit.requestFocus();
                break;
            case R.id.send_val_code_button :
                // The send button does not send at once: it validates the account and looks it up,
                // and sendVCode runs only when the lookup reports a registered account.
                checkAccountExist();
                break;
            case R.id.sign_up_btn:
                FindPassword();
                break;
            default:
                break;
        }
    }

    /***
     * find_password
     */
    public void FindPassword() {
        str_val_code = val_code_edit.getText().toString().trim();
        // Only the length is checked, so any six characters pass; "12345" shows a toast and
        // returns with the button still enabled.
        if (str_val_code.length() != 6) {
            Toast.makeText(this, R.string.vcode_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled to block repeat submits while the check runs; each callback of CheckVcode
        // enables it again.
        button_done.setEnabled(false);
        CheckVcode();
    }

    /**
     * Non-null only while a countdown runs: onFinish and onDestroy clear it, and a failed send
     * uses it to end the countdown early.
     */
    private CountDownTimer mTimer = null;

    private void sendVCode() {
        // 300000 ms in 1000 ms ticks makes a 300-second countdown; the label shows whole seconds
        // left, so 299500 ms shows 299. The timer starts before the request, so the button shows
        // the countdown at once.
        mTimer = new CountDownTimer(300000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                val_code_button.setText(getString(R.string.send_verification_code)+"(" + millisUntilFinished / 1000 +")");
            }

            @Override
            public void onFinish() {
                // Restores the label and unlocks the button and account field that
                // checkAccountExist locked, which makes another send possible.
                val_code_button.setText(R.string.send_valid_code);
                val_code_button.setEnabled(true);
                editText_email.setTextColor(getResources().getColor(R.color.gray_3));
                editText_email.setEnabled(true);
                mTimer = null;
            }
        }.start();
        Vcs vcs = new Vcs();
        vcs.setTo(str_email);
        vcs.setType(ProtectAccountActivity.Vac_Code_FindPassword);
        vcs.setLanguage("zh");
        vm.sendVcode(vcs,new DefaultSubscriber<Vcs>() {
            @Override
            public void onNext(Vcs vcs) {
                // The sid is stored only when it is non-null and non-empty; otherwise nothing is
                // stored, no toast appears and the countdown keeps running.
                if (vcs.getSid() != null && !"".equals(vcs.getSid())) {
                    CurrentVcs.setSid(vcs.getSid());
                    Toast.makeText(FindPasswordActivityForChina.this,R.string.send_success,Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onError(Throwable e) {
                //request error ,press invalid valcode button countdown over.
                Toast.makeText(FindPasswordActivityForChina.this,R.string.account_not_used,Toast.LENGTH_SHORT).show();
                // Copied to a local because onFinish sets mTimer to null; cancel stops further
                // ticks and calling onFinish directly restores the label, button and field at
                // once.
                CountDownTimer timer = mTimer;
                if (timer != null) {
                    timer.cancel();
                    timer.onFinish();
                }
                val_code_button.setEnabled(true);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    private void CheckVcode() {
        // The typed code joins the sid already held from the send step, so both go to the server
        // in one object.
        CurrentVcs.setVcode(str_val_code);
        VcsModel.getInstance().checkVcode(CurrentVcs, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus vcs) {
                super.onNext(vcs);
                // Any error id other than SUCCESS is treated as a wrong code and shows
                // invalid_code.
                if (ErrorCode.SUCCESS.getValue() == vcs.getError_id()) {
                    Intent intent = new Intent(FindPasswordActivityForChina.this, FindPasswordActivityForChina2.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("str_email",str_email);
                    bundle.putString("str_val_code",str_val_code);
                    bundle.putString("Sid",CurrentVcs.getSid());
                    intent.putExtra("bundle",bundle);
                    FindPasswordActivityForChina.this.startActivity(intent);
                    // The button is enabled again after starting the next screen, so it is usable
                    // if the user comes back.
                    button_done.setEnabled(true);
                }
                else {
                    button_done.setEnabled(true);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.invalid_code, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                button_done.setEnabled(true);
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(),"Check Valid failed",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });
    }

    private void checkAccountExist() {
        str_email = editText_email.getText().toString().trim();
        // Same account rule as the text watcher; text that fails only shows a long toast and no
        // request is made.
        if (str_email.matches(RegexPattern.EMAIL_MATCH)
                || str_email.matches("^\\+?[0-9]{1,19}")) {
            // Greys and locks the account field and the send button during the lookup, so the
            // checked account cannot change before the code is sent.
            editText_email.setTextColor(getResources().getColor(R.color.gray_dc));
            editText_email.setEnabled(false);
            val_code_button.setEnabled(false);
            AccountModel am = AccountModel.getInstance();
            am.checkEmailOrPhoneRegister(str_email, new DefaultSubscriber<HaveRegisterEntity>() {

                @Override
                public void onNext(HaveRegisterEntity user) {
                    if (user.isRegistered()) {
                        // The controls stay locked here; the countdown in sendVCode unlocks them
                        // when it finishes or the send fails.
                        sendVCode();
                    } else {
                        // No such account: unlock everything at once, since no countdown was
                        // started.
                        editText_email.setTextColor(getResources().getColor(R.color.gray_3));
                        val_code_button.setEnabled(true);
                        editText_email.setEnabled(true);
                        Toast.makeText(FindPasswordActivityForChina.this, R.string.account_not_used, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    editText_email.setTextColor(getResources().getColor(R.color.gray_3));
                    val_code_button.setEnabled(true);
                    editText_email.setEnabled(true);
                    Toast.makeText(FindPasswordActivityForChina.this, R.string.str_internet_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, R.string.str_username_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from updating the views of a destroyed activity.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        super.onDestroy();
    }


}
