/*
 * Shows and edits a locally stored profile: gender, height, weight, birthday, wrist side and
 * avatar. onCreate binds the views, then get_visitor_account loads an account through
 * AccountModel, and init_interface copies its fields onto the screen and into the activity's
 * working fields, replacing missing or out-of-range values with defaults. Each row opens a dialog
 * whose callback updates both local_account and the matching working field, so the next dialog
 * opens with the last choice. The save button merges local_account into the current account,
 * writes it through set_userinfo and returns to MainActivity when that completes. The avatar is
 * picked in PersonalAvatarChangeActivity, then saveFile stores the new icon on a background thread
 * and a Handler reloads it on the main thread.
 */
package com.cyrero.movebond.models.me;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrero.movebond.AndroidApplication;
import com.cyrero.movebond.R;
import com.cyrero.movebond.cloud.CloudLoginState;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.data.entity.tmp.ErrorCode;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.CurrentUidModel;
import com.cyrero.movebond.data.net.NetUtil;
import com.cyrero.movebond.data.uiEntity.Account;
import com.cyrero.movebond.data.uiEntity.CurrentUid;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.me.crop_view.PersonalAvatarChangeActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.processSync.CloudDataSyncService;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.processSync.ServiceDataSyncService;
import com.cyrero.movebond.util.ActivityNavigatorUtil;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.LogUtil;
import com.cyrero.movebond.util.StatusBarUtils;
import com.cyrero.movebond.util.TextUtil;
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

/**
 * The activity is its own click listener for the avatar, every editable row and the save button,
 * and onClick routes each click by view id.
 */
public class ProfileVisitorActivity extends  BaseActivity implements View.OnClickListener {
    private static final String TAG = ProfileVisitorActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in SelectPhoto and checked in
     * onActivityResult, so only the avatar picker's result triggers saveFile.
     */
    private static final int RESULT_CODE_VISITOR_CHANGE_AVATAR = 0XF0F0;
    /**
     * Mode values handed to WristDialog to choose between the wrist-side list and the gender list;
     * layout_orientation_or_gender holds whichever was opened last.
     */
    public static int orientation_layout = 1;
    public static int gender_layout = 2;
    /**
     * Wrist-side codes stored in the account; init_interface maps any stored value other than
     * right_orientation to left_orientation.
     */
    public static int left_orientation = 1;
    public static int right_orientation = 2;

    private RoundedImageView visitor_icon;
    private RelativeLayout gender_edit_layout,height_edit_layout,weight_edit,birth_day_edit,orientation_edit_layout;
    private TextView gender_edit, height_edit, birthday_edit, weight_textview,orientation_edit;

    /**
     * Used only in onCreate to fill the birthday text before the account arrives; init_interface
     * later overwrites that text.
     */
    private Date currentTime = new Date();
    /**
     * Default birthday parts. months is a java.util.Date month index starting at 0, so 9 means
     * October and the text reads 10-01-1990.
     */
    private int year = 1990, months = 9, days = 1;
    private Button saveButton;
    private ProgressDialog mProgressDialog;

    private int layout_orientation_or_gender = orientation_layout;
    /**
     * Working copies of the shown values. Each dialog opens with them and each callback writes
     * them back, so they must stay in step with local_account.
     */
    private int gender = Gender.male.getValue();
    private Unit unitValue = Unit.metric;
    private int height = 175;
    private int init_weight = 70;
    private Date Init_birthday = new Date();
    /**
     * The weight unit here uses Unit.lbs or Unit.kg, while the account stores Unit.british or
     * Unit.metric values; init_interface and the weight dialog callback translate between the two.
     */
    private Unit init_weight_uint = Unit.lbs;
    private Bitmap thePic;
    /**
     * Message id sent from saveFile's worker thread to mHandler once the icon has been stored.
     */
    private final int MSG_SAVE_PIC_SUCCESS = 0x01;
    private int orientation = right_orientation;
    AccountModel accountModel = AccountModel.getInstance();
    /**
     * Starts as a new Account with the same uid literal passed to getLocalAccount. It is kept when
     * the lookup returns null or an account with a blank uid.
     */
    private Account local_account=new Account("00000000000000000000000000000000");
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        // Views are found and listeners attached before get_visitor_account runs, because
        // init_interface, reached from its callbacks, writes into these views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_edit_activity);
        StatusBarUtils.setWindowStatusBarColor(this, Color.argb(255, 35, 210, 255));
        saveButton = (Button) findViewById(R.id.save_button);
        saveButton.setOnClickListener(this);

        gender_edit_layout = (RelativeLayout) findViewById(R.id.gender_edit_layout);
        gender_edit_layout.setOnClickListener(this);
        height_edit_layout = (RelativeLayout) findViewById(R.id.height_edit);
        height_edit_layout.setOnClickListener(this);
        weight_edit = (RelativeLayout) findViewById(R.id.weight_edit);
        weight_edit.setOnClickListener(this);
        birth_day_edit = (RelativeLayout) findViewById(R.id.birth_edit);
        birth_day_edit.setOnClickListener(this);
        height_edit = (TextView) findViewById(R.id.height_textview);
        orientation_edit_layout =(RelativeLayout)findViewById(R.id.orientation_edit_layout);
        orientation_edit   =  (TextView) findViewById(R.id.orientation_edit);
        orientation_edit_layout.setOnClickListener(this);
        gender_edit   =  (TextView) findViewById(R.id.gender_edit);
        birthday_edit = (TextView) findViewById(R.id.birthday_edit);
        weight_textview = (TextView) findViewById(R.id.weight_textview);

        // Builds the default date with the deprecated Date setters; setYear takes years since
        // 1900, so 1990 becomes 90.
        currentTime.setYear(year - 1900);
        currentTime.setMonth(months);
        currentTime.setDate(days);
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        String dateString = formatter.format(currentTime);
        birthday_edit.setText(dateString);

        visitor_icon= (RoundedImageView) findViewById(R.id.me_user_icon_image);
        visitor_icon.setOnClickListener(this);
        get_visitor_account();
    }
    @Override
    protected void onResume() {
        Log.i(TAG, "---onResume()----");
        super.onResume();
    }
    //初始化界面  从数据库获取数据  若无数据则返回默认数据 性别为男性  单位为公制
    private void init_interface(){
        // The profile is set to the same key that saveFile's worker passes to storeIconInLocal, so
        // a newly stored avatar is found by loadImageByProfile both here and in mHandler.
        local_account.setProfile("_moveband2_visitor_icon");
        if (visitor_icon != null) {
            ImageShowUtil.loadImageByProfile(getApplicationContext(), visitor_icon, local_account.getProfile(), R.drawable.ic_me_profile, R.drawable.ic_me_profile);
        }
        //设置昵称
        String tempAccount = local_account.getNickname();
        if (TextUtil.isBlank(tempAccount)) {
            local_account.setNickname(getString(R.string.visitor));
        }
        //设置性别
        String temp =local_account.getGender();
        // Null, empty or "male" all count as male, and "male" is written back. Any other string,
        // such as "female", counts as female.
        if (temp != null && !temp.equals("") && !temp.equals("male")) {
            gender = Gender.female.getValue();
            gender_edit.setText(R.string.female);
        } else {
            gender = Gender.male.getValue();
            gender_edit.setText(R.string.male);
            local_account.setGender("male");
        }
        //设置身高
        int tem2 = (int) local_account.getHeight();
        if (local_account.getUnit_value() == Unit.british.getValue()){
            if (tem2 < 20 || tem2 > 107 ) {
                tem2 = 69;
                local_account.setUnit_value(Unit.british.getValue());
                local_account.setHeight(tem2);
            }
            unitValue = Unit.british;
            temp = String.valueOf(tem2) + getResources().getString(R.string.str_inch);
        }
        else {
            if (tem2 < 50 || tem2 > 272) {
                tem2 = 175;
                local_account.setUnit_value(Unit.metric.getValue());
                local_account.setHeight(tem2);
            }
            unitValue = Unit.metric;
            temp = String.valueOf(tem2) + getResources().getString(R.string.smartband_my_profile_metirc_unit);
        }
        height = tem2;
        height_edit.setText(temp);
        //设置体重
        tem2 = (int)local_account.getWeight();
        if (local_account.getUnit_weight_value() == Unit.british.getValue()) {
            if (tem2 < 44 || tem2 > 660) {
                tem2 = 165;
                local_account.setUnit_weight_value(Unit.british.getValue());
                local_account.setWeight(tem2);
            }
            init_weight_uint = Unit.lbs;
            temp = String.valueOf(tem2) + getResources().getString(R.string.lbs);
        }
        else{
            if (tem2 < 20 || tem2 > 300) {
                tem2 = 75;
                local_account.setUnit_weight_value(Unit.metric.getValue());
            }
            local_account.setWeight(tem2);
            init_weight_uint=Unit.kg;
            temp = String.valueOf(tem2) + getResources().getString(R.string.smartband_my_profile_weight);
        }
        // init_weight and init_weight_uint seed the next WeightDialog.
        init_weight = tem2;
        weight_textview.setText(temp);
        //设置年龄
        Long brithDay = (long)local_account.getBirthday();
        Date tem_date =  new Date();
        // Cutoff is January 1 of the year 120 years before now. Birthdays earlier than that, or 0
        // for none set, fall back to the default date.
        tem_date.setYear(Calendar.getInstance().get(Calendar.YEAR) - 120 - 1900);
        tem_date.setMonth(0);
        tem_date.setDate(1);
        Long default_date =tem_date.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
        // default_date was already read as a long, so tem_date can be reused for the fallback.
        // Example: a stored 0, or any time before the cutoff, becomes October 1 1990, shown as
        // 10-01-1990. A valid time is shown as stored and becomes the date Age_Dialog opens with.
        if (brithDay == 0 || brithDay < default_date){
            tem_date.setYear(1990 - 1900);
            tem_date.setMonth(9);
            tem_date.setDate(1);
            Init_birthday = tem_date;
            temp = formatter.format(tem_date);
        }
        else{
            Init_birthday = new Date(brithDay);
            temp = formatter.format(Init_birthday);
        }
        birthday_edit.setText(temp);

        // Any stored side other than right_orientation, including 0, is shown and saved as
        // left_orientation.
        int left_or_wrist = local_account.getOrientation();
        if(left_or_wrist==right_orientation){
            local_account.setOrientation(right_orientation);
            orientation = right_orientation;
            orientation_edit.setText(R.string.right_wrist);
        }
        else{
            orientation = left_orientation;
            local_account.setOrientation(left_orientation);
            orientation_edit.setText(R.string.left_wrist);
        }
    }
    private void get_visitor_account(){
        // Looks up the account by the same uid literal as local_account's initial value.
        // init_interface runs on both success and error, so the screen is filled either way; on
        // error it uses the initial local_account and also shows a toast.
        accountModel.getLocalAccount("00000000000000000000000000000000",new DefaultSubscriber<Account>() {
            @Override
            public void onNext(Account account) {
                super.onNext(account);
                // A null result or a blank uid keeps the initial local_account.
                if (account!=null && !TextUtil.isBlank(account.getUid())){
                    local_account = account;
                }
                init_interface();
            }

            @Override
            public void onError(Throwable e) {
                init_interface();
                Toast.makeText(AndroidApplication.getInstance(), "Get Current Account failed", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes the account through updateLocalAccount. On a SUCCESS error id, the cloud user id is
     * reloaded, both sync services get a login action, and the account is saved to
     * ProfilePreference before the success toast. Any other id, or an error, shows only the
     * failure toast.
     */
    private void set_userinfo(final Account account) {
        accountModel.updateLocalAccount(account,new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                super.onNext(netStatus);
                if (ErrorCode.SUCCESS.getValue() == netStatus.getError_id()) {
                    CloudURL.loadUserID(ProfileVisitorActivity.this, true);
                    ServiceDataSyncService.startActionLogin(ProfileVisitorActivity.this);
                    CloudDataSyncService.startActionLogin(ProfileVisitorActivity.this);
                    ProfilePreference.getInstance(ProfileVisitorActivity.this).saveAllProfileInfo(account);
                    Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_chnage, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Toast.makeText(AndroidApplication.getInstance(), R.string.Modify_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                LogUtil.d(TAG, "account:" + AccountModel.getInstance().getCurrentAccount());
                Intent intent = new Intent(ProfileVisitorActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityNavigatorUtil.navigateToNextTask(ProfileVisitorActivity.this, MainActivity.class, intent);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_user_icon_image:
                SelectPhoto();
                break;
            case R.id.height_edit:
                // The dialog starts from the current height and unit. The callback stores the
                // result in both the working fields and local_account, and nothing is persisted
                // until the save button. Example: 70 with Unit.british is shown as 70 followed by
                // the inch string.
                HeightDialog height_dialog = new HeightDialog(this, height, unitValue, new HeightDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(int mheight, Unit height_uint) {
                        String str_display;
                        if (height_uint == Unit.british) {
                            height = mheight;
                            unitValue = Unit.british;
                            str_display = String.valueOf(mheight) + getResources().getString(R.string.str_inch);
                            local_account.setUnit_value(Unit.british.getValue());
                            local_account.setHeight(mheight);
                        } else {
                            height = mheight;
                            unitValue = Unit.metric;
                            local_account.setUnit_value(Unit.metric.getValue());
                            local_account.setHeight(mheight);
                            str_display = String.valueOf(height) + getResources().getString(R.string.smartband_my_profile_metirc_unit);
                        }
                        height_edit.setText(str_display);
                    }
                });
                height_dialog.setView(new EditText(this));
                height_dialog.show();
                break;
            case R.id.weight_edit:
                // Unit.lbs from the dialog is stored as Unit.british in the account and anything
                // else as Unit.metric, mirroring init_interface.
                WeightDialog weight_dialog = new WeightDialog(this, init_weight, init_weight_uint, new WeightDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(int currentWeight, Unit current_weight_uint) {
                        String str_display;
                        if (current_weight_uint == Unit.lbs){
                            init_weight_uint = Unit.lbs;
                            local_account.setUnit_weight_value(Unit.british.getValue());
                            local_account.setWeight(currentWeight);
                            str_display = String.valueOf(currentWeight) + getResources().getString(R.string.lbs);
                        }
                        else{
                            init_weight_uint = Unit.kg;
                            local_account.setUnit_weight_value(Unit.metric.getValue());
                            local_account.setWeight(currentWeight);
                            str_display = String.valueOf(currentWeight) + getResources().getString(R.string.kg);
                        }
                        init_weight = currentWeight;
                        weight_textview.setText(str_display);
                    }
                });
                weight_dialog.setView(new EditText(this));
                weight_dialog.show();
                break;
            case R.id.birth_edit:
                // The chosen date is stored in the account as epoch milliseconds from Date.getTime
                // and shown as MM-dd-yyyy.
                Age_Dialog birth_edit_dialog = new Age_Dialog(this, Init_birthday, new Age_Dialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(Date birthday) {
                        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy");
                        String dateString = formatter.format(birthday);
                        local_account.setBirthday(birthday.getTime());
                        birthday_edit.setText(dateString);
                    }
                });
                birth_edit_dialog.setView(new EditText(this));
                birth_edit_dialog.show();
                break;
            case R.id.save_button:
                saveAccountInfo();
                break;
            case R.id.gender_edit_layout:
                local_account.setUid("00000000000000000000000000000000");
                layout_orientation_or_gender = gender_layout;
                // WristDialog receives the gender mode and the current gender code. The callback
                // compares the chosen text with the localized male string, so any other text is
                // stored as female.
                WristDialog dialog = new WristDialog(this, layout_orientation_or_gender, gender, new WristDialog.OnEditInputFinishedListener() {
                    @Override
                    public void editInputFinished(String str_gender) {
                        if (str_gender.equals(getResources().getString(R.string.male))) {
                            gender = Gender.male.getValue();
                            local_account.setGender("male");
                        } else {
                            gender = Gender.female.getValue();
                            local_account.setGender("female");
                        }
                        gender_edit.setText(str_gender);
                    }
                });
                dialog.setView(new EditText(this));

                dialog.show();
                break;
            case R.id.orientation_edit_layout:
                layout_orientation_or_gender = orientation_layout;
                // The chosen text is compared with the localized right-wrist string; any other
                // text is stored as left_orientation.
                WristDialog wristdialog = new WristDialog(this,layout_orientation_or_gender,orientation,new WristDialog.OnEditInputFinishedListener(){
                    @Override
                    public void editInputFinished(String str_orientation){
                        if(str_orientation.equals(getResources().getString(R.string.right_wrist))) {
                            orientation = right_orientation;
                            local_account.setOrientation(right_orientation);
                        }
                        else {
                            orientation = left_orientation;
                            local_account.setOrientation(left_orientation);
                        }
                        orientation_edit.setText(str_orientation);
                    }
                });
                wristdialog.setView(new EditText(this));
                wristdialog.show();
                break;
            default:
                break;
        }

    }
    /**
     * Order matters: local_account and the current account go through NetUtil.copyPriperties
     * before that current account is handed to set_userinfo, so the update carries the edits. The
     * current uid is then set to local_account's uid, with a subscriber that ignores the result.
     */
    private void saveAccountInfo() {
        NetUtil.copyPriperties(local_account, AccountModel.getInstance().getCurrentAccount());
        set_userinfo(AccountModel.getInstance().getCurrentAccount());
        CurrentUid currentUid = new CurrentUid();
        currentUid.setUid(local_account.getUid());
        CurrentUidModel.getInstance().updateCurrentUid(currentUid, new DefaultSubscriber<>());
    }

    /**
     * Opens the avatar picker without a transition animation; its result comes back through
     * onActivityResult.
     */
    private void SelectPhoto() {
        Intent intent = new Intent(this, PersonalAvatarChangeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(intent, RESULT_CODE_VISITOR_CHANGE_AVATAR);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "---onActivityResult()---- requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or another request code leaves the avatar unchanged.
        if (resultCode == RESULT_OK && RESULT_CODE_VISITOR_CHANGE_AVATAR == requestCode) {
            saveFile();
        }
    }
    /**
     * Created with no explicit Looper while the activity is being constructed on the main thread,
     * so handleMessage runs there and may touch views and dismiss the progress dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SAVE_PIC_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    if (visitor_icon != null) {
                        ImageShowUtil.loadImageByProfile(ProfileVisitorActivity.this, visitor_icon, local_account.getProfile(), R.drawable.ic_me_profile, R.drawable.ic_me_profile);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Shows the progress dialog, reusing it if it was already created, then copies the cropped
     * image synchronously before any cache work.
     */
    public void saveFile() {
        Log.i(TAG, "---saveFile()----");
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.save_pic_wait_content));
        }
        restoreUserPicToFile();
        // Runs only when local_account's uid equals the uid literal used throughout. Glide's
        // memory cache is cleared on the calling main thread and its disk cache on a new thread,
        // because Glide requires the disk cache to be cleared off the main thread; this keeps the
        // old icon from being reused.
        if( "00000000000000000000000000000000".equals(local_account.getUid())){
            Glide.get(this).clearMemory();
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Glide.get(ProfileVisitorActivity.this).clearDiskCache();
                    // The file from CloudLoginState.getUserPicRestoreFile is stored under the icon
                    // key set in init_interface. MSG_SAVE_PIC_SUCCESS then tells mHandler to hide
                    // the dialog and reload the image.
                    File avatorFile = CloudLoginState.getUserPicRestoreFile(ProfileVisitorActivity.this);
                    ImageShowUtil.storeIconInLocal(avatorFile, ProfileVisitorActivity.this, "_moveband2_visitor_icon");
                    mHandler.sendEmptyMessage(MSG_SAVE_PIC_SUCCESS);
                }
            }).start();
        }
    }
    /**
     * Decodes crop_temp.png through MediaStore and writes it as a PNG at quality 50 into the file
     * from ProfileActivity.getUserPicRestoreEmptyFile. A missing file or a write error is only
     * printed, and both temp files are deleted afterwards whether or not the copy succeeded.
     */
    private void restoreUserPicToFile() {
        try {
            File cropFile = PersonalAvatarChangeActivity.getAvatorPicFile("crop_temp.png");
            thePic = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(cropFile));
            if (thePic != null) {
                File file = ProfileActivity.getUserPicRestoreEmptyFile(this);
                FileOutputStream outStream = new FileOutputStream(file);
                thePic.compress(Bitmap.CompressFormat.PNG, 50, outStream);
                outStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ProfileActivity.deleteAvatorPicFile("_avator_temp.png");
        ProfileActivity.deleteAvatorPicFile("crop_temp.png");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving its window when the activity is
        // destroyed before the worker thread reports back.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
