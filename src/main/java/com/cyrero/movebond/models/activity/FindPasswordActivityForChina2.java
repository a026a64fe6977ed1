/*
 * Runs the second step of password recovery: it reads the account, verification code and sid
 * passed in the "bundle" extra, lets the user type and repeat a new password, and submits them
 * through AccountModel. Two text watchers show inline prompts while typing, and the submit button
 * repeats the same checks before anything is sent. The password rule is 8 to 16 ASCII letters or
 * digits, tested on trimmed text. Eye icons switch each field between masked and visible input,
 * with the current mode kept in two flags. On server success the login screen opens; other results
 * only show a toast and enable the button again.
 */
package com.cyrero.movebond.models.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.cyrero.movebond.util.TextUtil;

public class FindPasswordActivityForChina2 extends BaseActivity implements View.OnClickListener{
    private static final String TAG = FindPasswordActivityForChina2.class.getSimpleName();


    private Button button_done;
    private ImageView backView;

    private String str_email;
    private String str_val_code;
    private String sid;
    private String password;
    private String new_password;
    VcsModel vm = VcsModel.getInstance();
    AccountModel accountModel = AccountModel.getInstance();
    Vcs CurrentVcs = new Vcs();
    public Account tmpAccount = new Account("tmpUid");
    private RelativeLayout tittle_layout;
    private TextView textView_tittle;

    private EditText password_edit;
    private EditText new_password_edit;
    private TextView mPasswordPrompt;
    private TextView mRePasswordPrompt;
    private RelativeLayout mPasswordLinearLayout;
    private RelativeLayout mRePasswordLinearLayout;
    private ImageView mShowPassword;
    private ImageView mShowRePassword;
    /**
     * True while the first field shows its text in plain form; mShowRePwdFlag does the same for
     * the repeat field.
     */
    private boolean mShowPwdFlag = false;
    private boolean mShowRePwdFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password_for_china_2);
        mPasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_pawwword);
        mRePasswordLinearLayout = (RelativeLayout) findViewById(R.id.ll_repassword);
        mPasswordLinearLayout.setOnClickListener(this);
        mRePasswordLinearLayout.setOnClickListener(this);
        mShowPassword = (ImageView) findViewById(R.id.iv_show_password);
        mShowRePassword = (ImageView) findViewById(R.id.iv_show_password2);
        mShowPassword.setOnClickListener(this);
        mShowRePassword.setOnClickListener(this);
        // Must be started with the "bundle" extra built by FindPasswordActivityForChina, holding
        // the keys str_email, str_val_code and Sid read below.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        str_email = bundle.getString("str_email");
        str_val_code = bundle.getString("str_val_code");
        sid = bundle.getString("Sid");

        mPasswordPrompt = (TextView) findViewById(R.id.tv_password_prompt);
        mRePasswordPrompt = (TextView) findViewById(R.id.tv_repassword_prompt);

        tittle_layout = (RelativeLayout) findViewById(R.id.title);
        textView_tittle = (TextView)tittle_layout.findViewById(R.id.title_text);
        textView_tittle.setText(R.string.password_recovery);
        button_done = (Button)findViewById(R.id.sign_up_btn);
	    backView = (ImageView)findViewById(R.id.back_img);
	    backView.setOnClickListener(this);
        button_done.setOnClickListener(this);
	    password_edit = (EditText) findViewById(R.id.password_edit);
	    new_password_edit = (EditText) findViewById(R.id.confirm_password_edit);
        initListener();
    }

    private void initListener() {
        password_edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text shows please_input; otherwise the whole string must match, so
                // "abc12345" passes, while "abc_1234" (underscore) and "abc1234" (seven
                // characters) show the format error.
                String password = password_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(password)) {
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

            }
        });
        new_password_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The repeat watcher checks the first field again too, so its prompt stays current
                // when only the repeat field changes.
                String password = password_edit.getText().toString().trim();
                String rePassword = new_password_edit.getText().toString().trim();
                if (!TextUtil.isEmpty(rePassword)) {
                    // Here an empty first field counts as a format error, unlike in its own
                    // watcher, which shows please_input for empty text.
                    if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                        mPasswordPrompt.setVisibility(View.VISIBLE);
                        mPasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mPasswordPrompt.setVisibility(View.GONE);
                    }
                    // Example: first "abcd1234", repeat "abcd123" fails the format here, then the
                    // mismatch below swaps in the repeat error text; with an empty first field and
                    // repeat "abcd1234", the mismatch is skipped and the repeat prompt is hidden.
                    if (!rePassword.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_register_password_error);
                    } else {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                    // This runs last. A mismatch shows the repeat error; a match hides the prompt
                    // only when the format is right.
                    if (!TextUtil.isEmpty(password) && !rePassword.equals(password)) {
                        mRePasswordPrompt.setVisibility(View.VISIBLE);
                        mRePasswordPrompt.setText(R.string.str_repeat_password_error);
                    } else if (rePassword.matches("[a-zA-Z0-9]{8,16}")) {
                        mRePasswordPrompt.setVisibility(View.GONE);
                    }
                } else {
                    // Only the repeat prompt changes when the repeat field is empty; the first
                    // field's prompt keeps its last state.
                    mRePasswordPrompt.setVisibility(View.VISIBLE);
                    mRePasswordPrompt.setText(R.string.please_input);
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
            case R.id.ll_pawwword:
                password_edit.requestFocus();
                break;
            case R.id.iv_show_password:
                if (mShowPwdFlag) {
                    mShowPwdFlag = false;
                    // Switching the input type between the password and visible-password
                    // variations is what masks or shows the text; the icon changes to match the
                    // mode.
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowPwdFlag = true;
                    password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowPassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            case R.id.ll_repassword:
                new_password_edit.requestFocus();
                break;
            case R.id.iv_show_password2:
                if (mShowRePwdFlag) {
                    mShowRePwdFlag = false;
                    new_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password);
                } else {
                    mShowRePwdFlag = true;
                    new_password_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    mShowRePassword.setImageResource(R.drawable.preview_password_press);
                }
                break;
            case R.id.sign_up_btn:
                // Stored in fields because FindPassword reads password from the field and takes no
                // parameters.
                password = password_edit.getText().toString().trim();
                new_password = new_password_edit.getText().toString().trim();
                // Format is checked before equality, so "abc" typed twice gets the format toast,
                // not the mismatch one.
                if (!password.matches("[a-zA-Z0-9]{8,16}")) {
                    Toast.makeText(this,R.string.str_register_password_error,Toast.LENGTH_LONG).show();
                    return;
                } else if (!password.equals(new_password)) {
                    Toast.makeText(this,R.string.str_repeat_password_error, Toast.LENGTH_LONG).show();
                    return;
                }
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
        Account account = new Account();
        account.setPassword(password);
        // Username and email both receive the account text, whether it is an e-mail address or a
        // phone number.
        account.setUsername(str_email);
        account.setVcode(str_val_code);
        account.setEmail(str_email);
        account.setSid(sid);
        // Disabled until a callback arrives; both onNext and onError enable it again.
        button_done.setEnabled(false);
        Log.e("findpassword","str_email:" +  str_email +";str_val_code:" + str_val_code + ";sid:"+ sid+";");
        LogUtil.d("sendpasswordByEmail","-----------");
        accountModel.FindPassword(account,new DefaultSubscriber<Account>() {

            @Override
            public void onNext(Account account) {
                LogUtil.d(TAG, String.valueOf(account.getError_id()));
                // Three outcomes: SUCCESS shows a toast and opens LoginActivity without finishing
                // this screen, NOT_FOUND shows username_not_find, and any other id shows
                // change_password_failed.
                if (ErrorCode.SUCCESS.getValue() == account.getError_id()) {
                    Toast.makeText(AndroidApplication.getInstance(),R.string.change_password_finished,Toast.LENGTH_SHORT).show();
                    FindPasswordActivityForChina2.this.startActivity(new Intent(FindPasswordActivityForChina2.this, LoginActivity.class));
                }
                else if (ErrorCode.NOT_FOUND.getValue() == account.getError_id()) {
                    Toast.makeText(AndroidApplication.getInstance(),R.string.username_not_find,Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(AndroidApplication.getInstance(),R.string.change_password_failed,Toast.LENGTH_SHORT).show();
                }
                LogUtil.d(TAG,"Error_id="+account.getError_id() );
                button_done.setEnabled(true);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request shows sent_failed and enables the button so the user can retry.
                Toast.makeText(AndroidApplication.getInstance(),R.string.sent_failed,Toast.LENGTH_SHORT).show();
                button_done.setEnabled(true);
            }
        });
    }


}
