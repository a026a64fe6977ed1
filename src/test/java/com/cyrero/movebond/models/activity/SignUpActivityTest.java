package com.cyrero.movebond.models.activity;

import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.tapTheBand;
import static com.cyrero.movebond.CloudScreens.toast;
import static com.cyrero.movebond.CloudScreens.turn;
import static com.cyrero.movebond.CloudScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.me.DailyGoalActivity;
import com.cyrero.movebond.models.me.ProfileActivity;
import com.cyrero.movebond.preference.PlanPreference;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class SignUpActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Types all three fields and presses sign up. The caller reads the outcome, either as a toast
     * or as the next screen.
     */
    private static void fill(SignUpActivity screen, String email, String password, String confirm) {
        type(screen, R.id.email_edit, email);
        type(screen, R.id.password_edit, password);
        type(screen, R.id.confirm_password_edit, confirm);
        press(screen, R.id.sign_up_btn);
    }

    /** Signs up, checking the code the stand-in sent; ends on the profile screen of the new user. */
    private ProfileActivity signUp(String email, String password) throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        fill(signUp, email, password, password);
        ProtectAccountActivity protect = follow(ProtectAccountActivity.class);
        // The code is sent asynchronously, so the helper waits for it rather than typing a null.
        idleUntil(() -> app.cloud.lastVcsCode(email) != null);
        type(protect, R.id.val_code_edit, app.cloud.lastVcsCode(email));
        press(protect, R.id.done_button);
        return follow(ProfileActivity.class);
    }

    @Test
    public void signUpPairTheBandAndSetTheGoal() throws Exception {
        // The band is put in the air before sign-up, so the pairing scan after the profile screen
        // can find it.
        BandStandIn.Band band = app.band().add("C0:FF:EE:00:00:01", "MOVEBAND-01");
        ProfileActivity profile = signUp("ann@mail.example", "secret123");
        // The uid of the new account is the key of its entry in the cloud's accounts.
        String uid = AccountModel.getInstance().getCurrentAccount().getUid();
        assertEquals("ann@mail.example", app.cloud.accounts().get(uid).get("email").getAsString());
        assertEquals("secret123", app.cloud.accounts().get(uid).get("password").getAsString());
        // Saving the profile moves on to the pairing screen.
        press(profile, R.id.save_button);

        // the band the scan found, tapped: connected, bound to the new user and put on the account
        tapTheBand(follow(PairActivity.class));
        DailyGoalActivity goal = follow(DailyGoalActivity.class);
        assertEquals(uid, band.owner());
        assertEquals(uid, app.cloud.deviceOwner("C0:FF:EE:00:00:01"));

        // 1000, 1500, ... : 12000 is the 23rd
        turn((NumberPicker) goal.findViewById(R.id.daily_goal_picker_id), 23);
        press(goal, R.id.daily_goal_save_button);
        // The daily goal screen passes the sign-up mark on to the main screen.
        assertTrue(next(MainActivity.class).getBooleanExtra(ProfileActivity.signInterface, false));
        assertEquals(12000, PlanPreference.getInstance(goal).getGoalSteps());
        // The goal is saved locally and also uploaded as the first daily record under the user's
        // uid.
        assertEquals(12000, app.cloud.records("dailyrecord/" + uid).get(0).get("steps").getAsInt());
        // The new goal reaches the band asynchronously, so the test waits for it last.
        idleUntil(() -> band.goal() == 12000);
    }

    @Test
    public void signUpMistakes() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // The first attempt has no dot after the @ and is refused as a username error.
        fill(signUp, "ann@mail", "secret123", "secret123");
        toast(R.string.str_username_error);
        fill(signUp, "ann@mail.example", "secret123", "secret124");
        toast(R.string.str_repeat_password_error);
        fill(signUp, "ann@mail.example", "secret123", "secret123");
        ProtectAccountActivity protect = follow(ProtectAccountActivity.class);
        idleUntil(() -> app.cloud.lastVcsCode("ann@mail.example") != null);
        String code = app.cloud.lastVcsCode("ann@mail.example");
        // The same wrong-code choice: 654321 if the real code is 123456, and 123456 otherwise.
        type(protect, R.id.val_code_edit, code.equals("123456") ? "654321" : "123456");
        press(protect, R.id.done_button);
        toast(R.string.invalid_code);
        // A wrong code creates no account in the cloud.
        assertEquals(0, app.cloud.accounts().size());
        type(protect, R.id.val_code_edit, code);
        press(protect, R.id.done_button);
        next(ProfileActivity.class);

        SignUpActivity again = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        // This address differs from the one just registered only in letter case. It is still
        // refused as used, so the check ignores case.
        fill(again, "ANN@mail.example", "secret123", "secret123");
        toast(R.string.account_used);

        // Tapping the agreement text opens the privacy policy screen.
        press(again, R.id.register_account_agree_text);
        follow(PrivacyPolicyActivity.class);
    }

    @Test
    public void theEyeIconsShowThePasswords() throws Exception {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        type(signUp, R.id.password_edit, "secret123");
        type(signUp, R.id.confirm_password_edit, "secret123");
        press(signUp, R.id.iv_show_password);
        // Each eye icon toggles only its own field, so both must be pressed for both fields to
        // show plain text.
        press(signUp, R.id.iv_show_password2);
        assertFalse(((TextView) signUp.findViewById(R.id.password_edit)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
        assertFalse(((TextView) signUp.findViewById(R.id.confirm_password_edit)).getTransformationMethod()
                instanceof PasswordTransformationMethod);
    }

    /** The China screen: account (e-mail or phone), code and passwords on one screen. */
    private void signUpForChina(String account, String password) throws Exception {
        SignUpActivityForChina signUp = Robolectric.buildActivity(SignUpActivityForChina.class).setup().get();
        type(signUp, R.id.email_edit, account);
        press(signUp, R.id.val_code_button);
        idleUntil(() -> app.cloud.lastVcsCode(account) != null);
        type(signUp, R.id.val_code_edit, app.cloud.lastVcsCode(account));
        type(signUp, R.id.password_edit, password);
        type(signUp, R.id.confirm_password_edit, password);
        press(signUp, R.id.sign_up_btn);
        // The agreement box is not ticked on the first try, so the sign-up is refused. Ticking it
        // lets the same filled form go through.
        toast(R.string.str_checkbox_unchecked);
        press(signUp, R.id.register_account_agree_check);
        press(signUp, R.id.sign_up_btn);
        follow(ProfileActivity.class);
    }

    @Test
    public void signUpWithAPhoneOrAnEmailOnTheChinaScreen() throws Exception {
        signUpForChina("13800003333", "secret789");
        // For an account registered with a phone number, getEmail returns that number.
        assertEquals("13800003333", AccountModel.getInstance().getCurrentAccount().getEmail());
        signUpForChina("chen@mail.example", "secret790");
        // Both sign-ups created accounts, and the first one can still log in after the second has
        // signed up.
        assertEquals(2, app.cloud.accounts().size());
        assertTrue(CloudScreens.loggedIn("13800003333", "secret789"));
    }
}
