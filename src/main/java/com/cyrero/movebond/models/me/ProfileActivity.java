/*
 * Shows and edits the current user's profile: avatar, nickname, password, contact, gender, height,
 * weight, birthday and wrist, plus a logout button or, during sign-up, a continue button. onCreate
 * fills the working copy cur_account from the model's current account, and init_interface checks
 * that copy, fills in defaults and renders it. Each edit dialog or child screen writes into
 * cur_account and then calls set_userinfo. For visitors that call saves locally; for everyone else
 * it calls the server. Results come back as messages to mHandler, which on failure reloads
 * cur_account from the model and re-renders it. An avatar change runs from the picker to saveFile,
 * then restoreUserPicToFile, then local storage or upload, then set_userinfo.
 */
package com.cyrero.movebond.models.me;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.cloud.CloudLoginState;
import com.cyrero.movebond.common.AppManager;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.mapper.AccountDataMapper;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.FileModel;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.FileM;
import com.cyrero.movebond.models.activity.DebugActivity;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.NameActivity;
import com.cyrero.movebond.models.activity.NewPassWordActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.CommonUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.NetworkUtil;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.util.TextUtil;
import com.cyrero.movebond.view.dialog.CustomDialog;
import com.cyrero.movebond.view.widget.RoundedImageView;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.movebond.viewEntity.Unit;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Most rows register this activity as their click listener and are dispatched by view id in
 * onClick. The visitor login button uses its own lambda instead.
 */
public class ProfileActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Handler codes for a failed connectivity check and for a logout timeout. Both show the same
     * no-network toast.
     */
    private static final int MSG_NETWORK_ERROR_WHAT = 61568;

    private static final int MSG_LOGOUT_TIMEOUT_WHAT = 63490;
    /**
     * Intent extra key. When it is true the activity is part of sign-up, so the bottom button
     * reads done and continues to pairing instead of logging out. The same key is set to true when
     * starting PairActivity.
     */
    public static String signInterface = "signInterface";
    private boolean isSignUpInterface = false;
    private RelativeLayout password_edit, birth_day_edit;
    private RoundedImageView user_icon_image;
    private RelativeLayout name_edit, gender_edit, height_edit, weight_edit, orientation_edit;
    private RelativeLayout password_edit_layout, editText_email_layout;
    private ActivityManager am;
    private List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList;
    private TextView birthday_edit;
    private Button loginOutButton, loginButton;
    private TextView height_textview, weight_textview, orientation_textview, genger_textview, nickname_edittext, password_textview, email_textview;

    private static final int REQUEST_SAF_PICK_IMAGE = 10012;

    /**
     * Request code for the avatar picker. onActivityResult matches it and runs saveFile only on
     * RESULT_OK.
     */
    private static final int RESULT_CODE_CHANGE_AVATAR = 0xF0F0;

    /**
     * Result codes returned by the name and password screens. DONE carries the new value in the
     * intent extras; EXIT changes nothing.
     */
    private static final int RENAME_RESULT_CODE_DONE = 17;

    private static final int RENAME_RESULT_CODE_EXIT = 7;

    /**
     * Request codes for the name and password screens. Both use the DONE and EXIT result codes
     * above.
     */
    private static final int RENAME_REQUEST_CODE = 27;
    private static final int NEWPASSWORD_REQUEST_CODE = 37;

    public static final int IDENTITY_TAKE_PHOTO_REQUEST = 0;

    public static final int IDENTITY_PICK_IMAGE_FROM_GALLERY_REQUEST = 1;

    /**
     * Tells WristDialog whether to offer the gender choices or the wrist choices. It is reassigned
     * just before each of those dialogs is built.
     */
    private int layout_orientation_or_gender = ProfileVisitorActivity.orientation_layout;
    /**
     * The fields from here on mirror cur_account in the form the dialogs take. init_interface and
     * the dialog callbacks keep them in step with cur_account.
     */
    private int gender = Gender.male.getValue();
    private int init_weight = 70;
    private Unit init_weight_uint = Unit.lbs;
    /**
     * Working copy of the account that every edit writes into. It reaches storage or the server
     * only through set_userinfo, and it is overwritten from the model's current account when a
     * save fails.
     */
    private Account cur_account;

    private int mWindowWidth;
    private int mWindowHeight;


    private final int MSG_UPDATE_PIC = 0x0001;
    public final static int MSG_UPLOAD_PIC_SUCCESS = 0x0002;
    public final static int MSG_UPLOAD_PIC_FAILED = 0x0003;

    public final static int MSG_MODEFY_ACCOUNT_FAILED = 0x0004;

    private static final int REQUEST_PICK_IMAGE = 0x271B;
    private ProgressDialog mProgressDialog;

    /**
     * Bitmap decoded from the cropped avatar by restoreUserPicToFile. It is null after a failed
     * decode, which makes saveFile report failure.
     */
    private Bitmap thePic;

    /**
     * Static so that the static deleteAvatorPicFile can remove the camera temp file. It is reset
     * to null after deletion.
     */
    private static File mTmpAvatorFromCamera = null;

    private int height;
    private Unit unitValue = Unit.metric;

    public static int password_interface = 0x0001;
    public static int nickname_interface = 0x0002;
    private int password_or_nickname_interface;

    private int orientation = ProfileVisitorActivity.right_orientation;
    private Date Init_birthday = new Date();
    private ImageButton backUpButton;
    AccountModel accountModel = AccountModel.getInstance();
    private ProgressDialog logoutProgressDialog;
    /**
     * Set only when the avatar view has been given thePic through MSG_UPDATE_PIC.
     */
    private boolean hasUpdatePic = false;

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread.
     * Subscriber callbacks and worker threads can therefore post results, and the dialog and view
     * work runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_NETWORK_ERROR_WHAT:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.download_network_not_available);

                    break;


                case MSG_LOGOUT_TIMEOUT_WHAT:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.download_network_not_available);

                    break;


                // Shows the decoded bitmap directly. The null checks make the message harmless if
                // the view or the picture is gone.
                case MSG_UPDATE_PIC:

                    if (user_icon_image != null && thePic != null) {
                        user_icon_image.setImageBitmap(thePic);
                        hasUpdatePic = true;
                    }

                    break;

                // Shared success path for avatar storage and for server profile saves. It closes
                // the upload dialog and reloads the avatar from cur_account's profile id.
                case MSG_UPLOAD_PIC_SUCCESS:

                    Log.i(TAG, "----MSG_UPLOAD_PIC_SUCCESS----");
                    closeUploadProgress();
                    initImageShow();
                    break;

                case MSG_UPLOAD_PIC_FAILED:

                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    closeUploadProgress();
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_failed);
                    // Rolls the working copy back to the model's current account and re-renders
                    // it, so the screen drops the edit that failed.
                    AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
                    init_interface();
                    break;

                // Same rollback as a failed upload. Every failed profile save, local or remote,
                // ends up here.
                case MSG_MODEFY_ACCOUNT_FAILED:
                    Log.i(TAG, "----MSG_UPLOAD_PIC_FAILED----");
                    closeUploadProgress();
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_failed);
                    AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
                    init_interface();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // setStatusBarColor exists only from API 21, so SDK_INT > 20 guards the call.
        if (Build.VERSION.SDK_INT > 20) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_tittle));
        }

        Intent intent = getIntent();
        isSignUpInterface = intent.getBooleanExtra(signInterface, false);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        mWindowHeight = displaymetrics.heightPixels;
        mWindowWidth = displaymetrics.widthPixels;

        // cur_account is a separate Account object filled from the model's current account. Edits
        // go into it, and the model's account is what a failed save rolls it back to.
        cur_account = new Account();
        AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);

        birthday_edit = (TextView) findViewById(R.id.birthday_edit);
        password_edit = (RelativeLayout) findViewById(R.id.password_edit);
        password_edit.setOnClickListener(this);
        loginOutButton = (Button) findViewById(R.id.save_button);
        loginOutButton.setOnClickListener(this);

        name_edit = (RelativeLayout) findViewById(R.id.name_edit_r);
        name_edit.setOnClickListener(this);
        gender_edit = (RelativeLayout) findViewById(R.id.gender_edit);
        gender_edit.setOnClickListener(this);
        height_edit = (RelativeLayout) findViewById(R.id.height_edit);
        height_edit.setOnClickListener(this);
        weight_edit = (RelativeLayout) findViewById(R.id.weight_edit);
        weight_edit.setOnClickListener(this);
        birth_day_edit = (RelativeLayout) findViewById(R.id.birth_edit);
        birth_day_edit.setOnClickListener(this);
        orientation_edit = (RelativeLayout) findViewById(R.id.orientation_edit);
        orientation_edit.setOnClickListener(this);

        height_textview = (TextView) findViewById(R.id.height_textview);
        weight_textview = (TextView) findViewById(R.id.weight_textview);
        orientation_textview = (TextView) findViewById(R.id.orientation_textview);
        genger_textview = (TextView) findViewById(R.id.gender_textview);
        nickname_edittext = (TextView) findViewById(R.id.nickname);
        password_textview = (TextView) findViewById(R.id.textview_password);
        email_textview = (TextView) findViewById(R.id.textview_email);

        user_icon_image = (RoundedImageView) findViewById(R.id.me_user_icon_image);

        user_icon_image.setOnClickListener(this);
        backUpButton = (ImageButton) findViewById(R.id.go_back);
        backUpButton.setOnClickListener(this);
        editText_email_layout = (RelativeLayout) findViewById(R.id.email_edit);

        // Looks up the same view id as password_edit. This reference is used only to hide the row
        // for visitors.
        password_edit_layout = (RelativeLayout) findViewById(R.id.password_edit);
        loginButton = (Button) findViewById(R.id.login_button);
        am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        // Must run after every view above has been looked up, because it writes text into them and
        // may disable rows.
        init_interface();

        // Visitors have no email or password to edit and cannot log out. The login button is shown
        // instead and leads to LoginActivity.
        if (AccountModel.getInstance().isVisitor()) {
            editText_email_layout.setVisibility(View.GONE);
            password_edit_layout.setVisibility(View.GONE);
            loginOutButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            loginButton.setOnClickListener(v -> {
                LogUtil.d(TAG, "The visitor is logout");
                goToLoginPage();
            });

        }

        // In the sign-up flow the logout button becomes a done button. onClick checks the same
        // flag to continue to pairing.
        if (isSignUpInterface) {
            loginOutButton.setText(R.string.done);
            loginOutButton.setBackgroundColor(getResources().getColor(R.color.accent));
        }

    }

    /**
     * Refreshes the cached list of running processes from ActivityManager and returns its size.
     */
    private int getProcessCount() {
        runningAppProcessInfoList = am.getRunningAppProcesses();
        return runningAppProcessInfoList.size();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "---onResume()----");
        // The working copy is built in onCreate and kept across resumes, so normalized values and
        // pending edits are not lost.
        if (cur_account == null) {
            cur_account = new Account();
            AccountDataMapper.transformAccountWithoutRef(AccountModel.getInstance().getCurrentAccount(), cur_account);
        }
        super.onResume();
    }

    /**
     * Loads the avatar by the profile id stored in cur_account, passing the default profile
     * drawable for both image arguments.
     */
    private void initImageShow() {
        if (user_icon_image != null) {

            String fid = cur_account.getProfile();

            Log.d(TAG, "picture fid :" + fid + ",platform" + cur_account.getPlatform());
            ImageShowUtil.loadImageByProfile(getApplicationContext(), user_icon_image, fid, R.drawable.ic_me_profile, R.drawable.ic_me_profile);
        }
    }

    /**
     * Renders cur_account into the views and normalises it along the way. Missing or out-of-range
     * values are replaced by defaults and written back into cur_account, so a later save sends the
     * defaults too. It also refreshes the mirror fields that the dialogs start from. It is called
     * again after every failed save.
     */
    private void init_interface() {
        initImageShow();
        String temp = cur_account.getNickname();
        nickname_edittext.setText(temp);
        temp = cur_account.getPassword();
        password_textview.setText(temp);

        // Shows the email if there is one, otherwise the phone, otherwise the username.
        if (TextUtil.isEmpty(cur_account.getEmail())) {
            if (TextUtil.isEmpty(cur_account.getPhone())) {
                temp = cur_account.getUsername();
            } else {
                temp = cur_account.getPhone();
            }


        } else {
            temp = cur_account.getEmail();
        }
        LogUtil.i("account", "account:" + cur_account.toString());
        email_textview.setText(temp);

        temp = cur_account.getGender();
        // Anything other than exactly "female", including null or blank, is shown as male and
        // stored as "male".
        if ((TextUtil.isBlank(temp)) || !temp.equals("female")) {
            gender = Gender.male.getValue();
            genger_textview.setText(R.string.male);
            cur_account.setGender("male");
        } else {
            gender = Gender.female.getValue();
            genger_textview.setText(R.string.female);
        }

        int tem2 = (int) cur_account.getHeight();
        // Valid ranges are 20 to 107 for inches and 50 to 272 for centimetres; out-of-range values
        // reset to 69 in or 175 cm. Example: a stored metric height of 0 fails 0 < 50, so
        // cur_account gets 175 and the view shows 175 followed by the metric unit.
        if (cur_account.getUnit_value() == Unit.british.getValue()) {
            if (tem2 < 20 || tem2 > 107) {
                tem2 = 69;
                cur_account.setUnit_value(Unit.british.getValue());

                cur_account.setHeight(tem2);
            }
            unitValue = Unit.british;
            temp = String.valueOf(tem2) + " " + getResources().getString(R.string.str_inch);
        } else {
            if (tem2 < 50 || tem2 > 272) {
                tem2 = 175;
                cur_account.setUnit_value(Unit.metric.getValue());
                cur_account.setHeight(tem2);
            }
            unitValue = Unit.metric;
            temp = String.valueOf(tem2) + " " + getResources().getString(R.string.smartband_my_profile_metirc_unit);
        }
        height = tem2;
        height_textview.setText(temp);

        tem2 = cur_account.getWeight();
        // Valid ranges are 44 to 660 lb and 20 to 300 kg, with defaults of 165 lb and 75 kg.
        // Example: a stored metric weight of 10 is below 20, so it becomes 75 and the unit is set
        // to metric. The metric branch writes the weight back even when it is valid.
        if (cur_account.getUnit_weight_value() == Unit.british.getValue()) {
            if (tem2 < 44 || tem2 > 660) {
                tem2 = 165;
                cur_account.setUnit_weight_value(Unit.british.getValue());
                cur_account.setWeight(tem2);

            }

            init_weight_uint = Unit.lbs;
            temp = String.valueOf(tem2) + " " + getResources().getString(R.string.lbs);
        } else {
            if (tem2 < 20 || tem2 > 300) {
                tem2 = 75;
                cur_account.setUnit_weight_value(Unit.metric.getValue());

            }
            cur_account.setWeight(tem2);
            init_weight_uint = Unit.kg;
            temp = String.valueOf(tem2) + " " + getResources().getString(R.string.smartband_my_profile_weight);
        }
        init_weight = tem2;

        weight_textview.setText(temp);

        // The birthday is stored in milliseconds and compared with the millisecond cutoff below.
        // 0 means no birthday was set.
        Long brithDay = cur_account.getBirthday();
        // The cutoff is January 1 of the year 120 years before the current one. Date.setYear takes
        // years since 1900, hence the extra subtraction. The time of day stays that of now.
        Date tem_date = new Date();

        tem_date.setYear(Calendar.getInstance().get(Calendar.YEAR) - 120 - 1900);
        tem_date.setMonth(0);
        tem_date.setDate(1);
        Long default_date = tem_date.getTime();

        // The Russian locale gets day.month.year; every other locale gets month-day-year. The
        // birthday dialog callback applies the same rule.
        String formatString = "MM-dd-yyyy";
        if (Locale.getDefault().getLanguage().equals("ru")) {
            formatString = "dd.MM.yyyy";
        }

        SimpleDateFormat formatter = new SimpleDateFormat(formatString);

        // A zero or too-old birthday is shown as a fixed default (Date year value 90, zero-based
        // month 9, day 1) and also becomes the dialog's starting value. Unlike height and weight,
        // it is not written back to cur_account.
        if (brithDay == 0 || brithDay < default_date) {
            tem_date.setYear(90);
            tem_date.setMonth(9);
            tem_date.setDate(1);
            Init_birthday = tem_date;
            temp = formatter.format(tem_date);
        } else {
            Init_birthday = new Date(brithDay);
            temp = formatter.format(Init_birthday);
        }

        birthday_edit.setText(temp);


        // Any value other than right_orientation is treated as left and stored as left.
        int left_or_wrist = cur_account.getOrientation();


        if (left_or_wrist == ProfileVisitorActivity.right_orientation) {
            cur_account.setOrientation(ProfileVisitorActivity.right_orientation);
            orientation = ProfileVisitorActivity.right_orientation;
            orientation_textview.setText(R.string.right_wrist);

        } else {
            orientation = ProfileVisitorActivity.left_orientation;
            cur_account.setOrientation(ProfileVisitorActivity.left_orientation);
            orientation_textview.setText(R.string.left_wrist);

        }

        String platform = cur_account.getPlatform();

        // Accounts from these social platforms cannot change the avatar, nickname or email here.
        // Other accounts get the rows re-enabled, which matters when init_interface reruns after a
        // rollback.
        if (!TextUtil.isEmpty(cur_account.getPlatform()) && (platform.equals("google") || platform.equals("twitter") || platform.equals("facebook"))) {
            disableView();

        } else {
            enableView();
        }

    }

    private void enableView() {
        user_icon_image.setEnabled(true);
        name_edit.setEnabled(true);
        editText_email_layout.setEnabled(true);

    }

    private void disableView() {
        user_icon_image.setEnabled(false);
        name_edit.setEnabled(false);
        editText_email_layout.setEnabled(false);
    }

    /**
     * Pushes cur_account after every edit. For visitors it does a local account update plus a
     * preference save, with no server call. For logged-in users it calls the server. On a success
     * code the profile is also saved to preferences and MSG_UPLOAD_PIC_SUCCESS closes the progress
     * dialog and reloads the avatar. On an error or any other code, MSG_MODEFY_ACCOUNT_FAILED
     * rolls the screen back.
     */
    private void set_userinfo() {


        if (AccountModel.getInstance().isVisitor()) {
            setLocalUserInfo(cur_account);
            ProfilePreference.getInstance(this).saveAllProfileInfo(cur_account);
        } else {
            accountModel.setUserInfo(cur_account, new DefaultSubscriber<NetStatus>() {
                @Override
                public void onNext(NetStatus netStatus) {
                    super.onNext(netStatus);

                    if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                        ProfilePreference.getInstance(ProfileActivity.this).saveAllProfileInfo(cur_account);
                        mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_SUCCESS);
                    } else {
                        mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                    }

                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                }

                @Override
                public void onCompleted() {
                    super.onCompleted();

                    // After the stream completes, this requests the account again from the model
                    // with a subscriber that handles nothing, refreshing the model's copy.
                    AccountModel.getInstance().getAccount(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber());
                }
            });
        }


    }

    /**
     * Saves a visitor's account locally. On success it only shows a toast; on failure it goes
     * through the same rollback message as a server save. onCompleted fills the model's current
     * account from the saved account, so later rollbacks start from it.
     */
    private void setLocalUserInfo(Account account) {
        accountModel.updateLocalAccount(account, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);

                if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                    CommonUtil.showMessage(AndroidApplication.getInstance(), R.string.Modify_chnage);
                } else {
                    mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mHandler.sendEmptyMessage(MSG_MODEFY_ACCOUNT_FAILED);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                AccountDataMapper.transformAccountWithoutRef(account, AccountModel.getInstance().getCurrentAccount());
            }
        });

    }

    /**
     * Opens the avatar picker; the result is handled in onActivityResult.
     */
    private void showSelectPhotoDialog() {

        Intent intent = new Intent(this, PersonalAvatarChangeActivity.class);
        intent.setFlags(0x00010000);
        startActivityForResult(intent, RESULT_CODE_CHANGE_AVATAR);

    }


    /**
     * Dispatches results from the name, password and avatar screens. A DONE result is expected to
     * carry its new value in the extras, and that value is saved immediately through set_userinfo.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "---onActivityResult()----" + " requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case RENAME_REQUEST_CODE:
                switch (resultCode) {
                    case RENAME_RESULT_CODE_EXIT:

                        break;
                    case RENAME_RESULT_CODE_DONE:

                        String rename = data.getStringExtra("rename");
                        nickname_edittext.setText(rename);
                        cur_account.setNickname(rename);

                        set_userinfo();
                        // A nickname of exactly "debug007" also opens DebugActivity, after the
                        // save has been started.
                        if (rename.equals("debug007")) {

                            startActivity(new Intent(this, DebugActivity.class));
                        }
                        break;
                }

                break;

            case NEWPASSWORD_REQUEST_CODE:

                switch (resultCode) {
                    case RENAME_RESULT_CODE_EXIT:

                        break;
                    case RENAME_RESULT_CODE_DONE:
                        String newPassword = data.getStringExtra("newPassword");

                        // The new password goes into the new_password field, not password, and the
                        // row shows it as entered.
                        cur_account.setNew_password(newPassword);

                        password_textview.setText(newPassword);
                        set_userinfo();
                        break;
                }

                break;

            case RESULT_CODE_CHANGE_AVATAR:
                if (RESULT_OK == resultCode) {
                    saveFile();

                }
                break;

        }

    }

    /**
     * Starts a task only if it has not run yet. From API 11 it uses the thread pool executor, so
     * tasks can run in parallel rather than one after another.
     */
    @SuppressLint("NewApi")
    private void executeAsyncTask(AsyncTask task) {
        if (task != null && task.getStatus() == AsyncTask.Status.PENDING) {
            if (Build.VERSION.SDK_INT >= 11) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                task.execute();
            }
        }
    }

    /**
     * Handles a confirmed avatar crop. It shows or reshows the progress dialog, which the handler
     * closes on success or failure, and then decodes and stores the crop. Visitors keep the
     * picture locally, logged-in users with a connection upload it, and everyone else gets the
     * failure message.
     */
    public void saveFile() {
        Log.i(TAG, "---saveFile()----");

        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.save_pic_wait_content));
        } else {
            mProgressDialog.show();
        }

        restoreUserPicToFile();

        if (thePic == null) {
            mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
            return;
        }

        if (AccountModel.getInstance().isVisitor()) {

            // Glide's memory cache is cleared here on the main thread and its disk cache on the
            // worker thread, as Glide requires for each, so the old avatar is not served from
            // cache.
            Glide.get(this).clearMemory();


            new Thread(new Runnable() {
                @Override
                public void run() {
                    Glide.get(ProfileActivity.this).clearDiskCache();
                    File avatorFile = CloudLoginState.getUserPicRestoreFile(ProfileActivity.this);
                    // Visitors have no server file id, so the icon is stored under a fixed key.
                    ImageShowUtil.storeIconInLocal(avatorFile, ProfileActivity.this, "_moveband2_visitor_icon");
                    mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_SUCCESS);

                }
            }).start();


        } else {
            // An upload needs both a login and a connection. Otherwise the same failure path
            // restores the previous account.
            if (AccountModel.getInstance().isLogin() && NetworkUtil.checkNetworkConnection(this)) {
                File avatorFile = CloudLoginState.getUserPicRestoreFile(this);
                updatCloudAvatarToCloud(this, avatorFile, mHandler);
            } else {
                mHandler.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
            }

        }

    }

    /**
     * Uploads the avatar as an image file. On success the returned file id becomes cur_account's
     * profile and set_userinfo saves it, which also posts the final success or failure to
     * mHandler. In parallel the local file is stored under that id on an io scheduler thread. Only
     * upload failures go through the handler passed in.
     */
    public void updatCloudAvatarToCloud(final Context context, final File avatarFile, final Handler mhandle) {

        FileM filem = new FileM();
        filem.setFile(avatarFile);
        filem.setType("image");

        FileModel.getInstance().uploadFile(filem, new DefaultSubscriber<FileM>() {
            @Override
            public void onNext(FileM fileM) {
                super.onNext(fileM);

                if (ErrorCode.SUCCESS.getValue() == fileM.getError_id()) {
                    cur_account.setProfile(fileM.getFid());
                    set_userinfo();
                    Observable.just(fileM).observeOn(Schedulers.io()).subscribe(new Action1<FileM>() {
                        @Override
                        public void call(FileM fileM) {
                            ImageShowUtil.storeIconInLocal(avatarFile, context.getApplicationContext(), fileM.getFid());
                        }
                    });

                } else {
                    LogUtil.i(TAG, "modify head icon " + "ErrorCode: " + fileM.getError_id() + ",msg" + fileM.getError_msg());
                    mhandle.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);
                }

            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mhandle.sendEmptyMessage(MSG_UPLOAD_PIC_FAILED);

            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }
        });

    }

    /**
     * The camera temp name maps to the file held in mTmpAvatorFromCamera. Any other name is looked
     * up in the external storage root and deleted if it exists.
     */
    public static void deleteAvatorPicFile(String name) {
        if ("_avator_temp.png".equals(name)) {
            if (mTmpAvatorFromCamera != null) {
                mTmpAvatorFromCamera.delete();
                mTmpAvatorFromCamera = null;
            }
        } else {
            File avatorFile = new File(Environment.getExternalStorageDirectory() + File.separator + name);
            if (null != avatorFile && avatorFile.exists()) {
                avatorFile.delete();
            }
        }


    }

    public static File getUserPicRestoreEmptyFile(Context context) {
        String fileName = CloudLoginState.getAvatarPicFileName();
        File file = new File(context.getFilesDir(), fileName);
        // Start from an empty file so that an old avatar is not reused
        if (file.exists()) {
            file.delete();
            file = new File(context.getFilesDir(), fileName);
        }
        return file;
    }


    /**
     * Reads the crop produced by PersonalAvatarChangeActivity and writes it as a PNG into the
     * empty restore file that saveFile and the upload later read. PNG is lossless, so the quality
     * argument 50 has no effect.
     */
    private void restoreUserPicToFile() {

        try {
            File cropFile = PersonalAvatarChangeActivity.getAvatorPicFile("crop_temp.png");
            // Decodes the cropped image. If reading or writing fails, thePic is cleared and
            // saveFile stops without uploading.
            thePic = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(cropFile));

            if (thePic != null) {
                File file = getUserPicRestoreEmptyFile(this);
                FileOutputStream outStreamz = new FileOutputStream(file);
                thePic.compress(Bitmap.CompressFormat.PNG, 50, outStreamz);
                outStreamz.close();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            thePic = null;
        } catch (IOException e1) {
            e1.printStackTrace();
            thePic = null;
        }

        // Runs whether or not decoding succeeded, so the next pick starts without old temp files.
        deleteAvatorPicFile("_avator_temp.png");
        deleteAvatorPicFile("crop_temp.png");
    }


    /**
     * Each row opens its editor. The dialog callbacks update the mirror field, cur_account and the
     * row text, then call set_userinfo, so every confirmed change is saved at once.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.password_edit:    //password edit item

                Intent passwordIt = new Intent(this, NewPassWordActivity.class);
                startActivityForResult(passwordIt, NEWPASSWORD_REQUEST_CODE);
                break;

            case R.id.me_user_icon_image:


                showSelectPhotoDialog();

                break;

            case R.id.go_back:
                onBackPressed();
                break;
            case R.id.name_edit_r:

                Intent nameIt = new Intent(this, NameActivity.class);
                // Passes the current nickname so that NameActivity can prefill it.
                nameIt.putExtra("name", nickname_edittext.getText().toString().trim());
                startActivityForResult(nameIt, RENAME_REQUEST_CODE);
                break;

            case R.id.gender_edit:

                layout_orientation_or_gender = ProfileVisitorActivity.gender_layout;
                WristDialog dialog = new WristDialog(this, layout_orientation_or_gender, gender, new WristDialog.OnEditInputFinishedListener() {
                    public void editInputFinished(String str_gender) {

                        // The choice is matched against the localised label. Anything other than
                        // the male label counts as female.
                        if (str_gender.equals(getResources().getString(R.string.male))) {
                            gender = Gender.male.getValue();
                            cur_account.setGender("male");
                        } else {
                            gender = Gender.female.getValue();
                            cur_account.setGender("female");
                        }

                        set_userinfo();
                        genger_textview.setText(str_gender);
                    }
                });
                dialog.setView(new EditText(this));
                dialog.show();
                break;

            case R.id.height_edit:


                // The dialog starts from the current height and unit. The unit chosen there
                // decides which unit is stored alongside the number.
                HeightDialog height_dialog = new HeightDialog(this, height, unitValue, new HeightDialog.OnEditInputFinishedListener() {
                    public void editInputFinished(int mheight, Unit height_uint) {

                        String str_display;
                        if (height_uint == Unit.british) {
                            height = mheight;
                            unitValue = Unit.british;
                            str_display = String.valueOf(mheight) + " " + getResources().getString(R.string.str_inch);
                            cur_account.setUnit_value(Unit.british.getValue());
                            cur_account.setHeight(mheight);
                        } else {

                            height = mheight;
                            unitValue = Unit.metric;
                            cur_account.setUnit_value(Unit.metric.getValue());

                            cur_account.setHeight(mheight);
                            str_display = String.valueOf(height) + " " + getResources().getString(R.string.smartband_my_profile_metirc_unit);
                        }

                        set_userinfo();
                        height_textview.setText(str_display);
                    }
                });
                height_dialog.setView(new EditText(this));
                height_dialog.show();
                break;

            case R.id.weight_edit:

                WeightDialog weight_dialog = new WeightDialog(this, init_weight, init_weight_uint, new WeightDialog.OnEditInputFinishedListener() {
                    public void editInputFinished(int mweight, Unit weight_uint) {

                        String str_display;

                        // Any unit other than lbs is stored as metric kg.
                        if (weight_uint == Unit.lbs) {
                            init_weight_uint = Unit.lbs;
                            cur_account.setUnit_weight_value(Unit.british.getValue());
                            cur_account.setWeight(mweight);
                            str_display = String.valueOf(mweight) + " " + getResources().getString(R.string.lbs);
                        } else {
                            init_weight_uint = Unit.kg;
                            cur_account.setUnit_weight_value(Unit.metric.getValue());
                            cur_account.setWeight(mweight);
                            str_display = String.valueOf(mweight) + " " + getResources().getString(R.string.kg);

                        }
                        init_weight = mweight;

                        set_userinfo();

                        weight_textview.setText(str_display);

                    }
                });
                weight_dialog.setView(new EditText(this));
                weight_dialog.show();
                break;


            case R.id.birth_edit:

                Age_Dialog birth_edit_dialog = new Age_Dialog(this, Init_birthday, new Age_Dialog.OnEditInputFinishedListener() {
                    public void editInputFinished(Date birthday) {
                        // Same format rule as init_interface. The birthday is stored as epoch
                        // milliseconds via getTime.
                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");

                        if (Locale.getDefault().getLanguage().equals("ru")) {
                            formatter = new SimpleDateFormat("dd.MM.yyyy");
                        }

                        String dateString = formatter.format(birthday);


                        cur_account.setBirthday((birthday.getTime()));


                        birthday_edit.setText(dateString);

                        set_userinfo();
                    }
                });
                birth_edit_dialog.setView(new EditText(this));
                birth_edit_dialog.show();


                break;


            case R.id.orientation_edit:
                layout_orientation_or_gender = ProfileVisitorActivity.orientation_layout;
                WristDialog wristdialog = new WristDialog(this, layout_orientation_or_gender, orientation, new WristDialog.OnEditInputFinishedListener() {
                    public void editInputFinished(String str_orientation) {
                        // Anything other than the localised right-wrist label is stored as left.
                        if (str_orientation.equals(getResources().getString(R.string.right_wrist))) {
                            orientation = ProfileVisitorActivity.right_orientation;
                            cur_account.setOrientation(ProfileVisitorActivity.right_orientation);
                        } else {
                            orientation = ProfileVisitorActivity.left_orientation;
                            cur_account.setOrientation(ProfileVisitorActivity.left_orientation);
                        }
                        set_userinfo();
                        orientation_textview.setText(str_orientation);
                    }
                });
                wristdialog.setView(new EditText(this));
                wristdialog.show();
                break;

            case R.id.save_button:

                // During sign-up the button moves on to pairing and keeps the sign-up flag;
                // otherwise it starts the logout confirmation.
                if (isSignUpInterface) {
                    Intent intent = new Intent(this, PairActivity.class);
                    intent.putExtra(signInterface, true);
                    startActivity(intent);
                } else {
                    ConfirmLogout();
                }
                break;

        }
    }


    /**
     * Checks connectivity first, so no confirmation appears while offline; the toast comes from
     * MSG_NETWORK_ERROR_WHAT instead.
     */
    public void ConfirmLogout() {
        if (!NetworkUtil.checkNetworkConnection(this)) {
            mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
            return;
        }
        Log.d(TAG, "ConfirmLogout");
        showAlertDialog();
    }

    private void showAlertDialog() {
        // The positive button dismisses the dialog and starts logout; the negative button only
        // dismisses it.
        CustomDialog updateDialog = new CustomDialog.Builder(this).setTitle(getResources().getString(R.string.login_state_logout)).setMessage(getResources().getString(R.string.str_confirm_logout_notice)).setPositiveButton(R.string.login_out, (dialog, whichButton) -> {
            dialog.dismiss();
            logout();
        }).setNegativeButton(R.string.cancel, (dialog, whichButton) -> dialog.dismiss()).createIsBind();

        updateDialog.show();

    }


    /**
     * Without an access token there is no server session, so it goes straight to login. Otherwise
     * it calls the server. Whatever code comes back, the progress dialog closes and the band is
     * disconnected and unbound, but only a success code leaves for the login page. Errors show the
     * network toast and stay on this screen.
     */
    private void logout() {


        logoutProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.str_snapshot_waitting));

        if (TextUtil.isEmpty(AccountModel.getInstance().getCurrentAccount().getAccess_token())) {
            LogUtil.d(TAG, "user logout");
            goToLoginPage();
        } else {


            AccountModel.getInstance().logout(AccountModel.getInstance().getCurrentAccount(), new DefaultSubscriber<NetStatus>() {
                @Override
                public void onNext(NetStatus user_netStatus) {
                    super.onNext(user_netStatus);
                    closeLogoutProgress();
                    doBleOnlyDisconnect();
                    if (ErrorCode.SUCCESS.getValue() == user_netStatus.getError_id()) {
                        LogUtil.d(TAG, "user logout finished");
                        goToLoginPage();
                    } else {
                        CommonUtil.showMessage(AndroidApplication.getInstance(), user_netStatus.getError_msg());
                    }
                }

                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                    closeLogoutProgress();
                    mHandler.sendEmptyMessage(MSG_NETWORK_ERROR_WHAT);
                }
            });
        }


    }

    /**
     * Broadcasts a connect command with the extra value 7 to the Bluetooth side, then marks the
     * device as not bound in the sync settings.
     */
    private void doBleOnlyDisconnect() {
        Intent disconnectIntent = new Intent(BluetoothState.ACTION_BLE_CONNECT_COMMAND);

        disconnectIntent.putExtra("extra.connect.command", 7);
        sendBroadcast(disconnectIntent);
        SyncSettingsDataPreference.getInstance(this).setDeviceBind(false);
    }

    /**
     * Finishes every activity that AppManager tracks, this one included, then starts LoginActivity
     * through navigateToNextTask.
     */
    private void goToLoginPage() {
        AppManager.getAppManager().finishAllActivity();
        final Class<LoginActivity> c = LoginActivity.class;
        LogUtil.d(TAG, "goToLoginPage");
        final Intent intent = new Intent(this, LoginActivity.class);
        ActivityNavigatorUtil.navigateToNextTask(this, c, intent);
    }

    private void closeLogoutProgress() {
        if (logoutProgressDialog != null && logoutProgressDialog.isShowing()) {
            logoutProgressDialog.dismiss();
        }
    }

    private void closeUploadProgress() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Dismisses any dialog still showing so that it does not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeLogoutProgress();
        closeUploadProgress();

    }


}
