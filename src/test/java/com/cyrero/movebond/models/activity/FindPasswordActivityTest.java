package com.cyrero.movebond.models.activity;

import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.loggedIn;
import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.toast;
import static com.cyrero.movebond.CloudScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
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
public class FindPasswordActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        app.register("email", "ann@mail.example", "oldpass123");
        app.register("phone", "13800001111", "oldpass456");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void findPasswordByEmail() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, "ann@mail.example");
        // The account typed on the login screen is the one the reset screen sends its code to.
        press(login, R.id.login_forgot_password_btn);
        FindPasswordActivity find = follow(FindPasswordActivity.class);
        press(find, R.id.send_val_code_button);
        // The code is sent asynchronously, so the test waits until the cloud has recorded one
        // before reading it.
        idleUntil(() -> app.cloud.lastVcsCode("ann@mail.example") != null);
        String code = app.cloud.lastVcsCode("ann@mail.example");

        // Picks a code that cannot match the real one: if the sent code is 123456, 654321 is
        // typed, and otherwise 123456 is.
        type(find, R.id.val_code_edit, code.equals("123456") ? "654321" : "123456");
        type(find, R.id.password_edit, "newpass123");
        type(find, R.id.confirm_password_edit, "newpass123");
        press(find, R.id.sign_up_btn);
        toast(R.string.change_password_failed);

        // The right code is typed now, so the next refusal can only come from the mismatched
        // confirmation. The reset then succeeds once both passwords match.
        type(find, R.id.val_code_edit, code);
        type(find, R.id.confirm_password_edit, "newpass124");
        press(find, R.id.sign_up_btn);
        toast(R.string.str_repeat_password_error);
        type(find, R.id.confirm_password_edit, "newpass123");
        press(find, R.id.sign_up_btn);
        next(LoginActivity.class);

        assertFalse(loggedIn("ann@mail.example", "oldpass123"));
        assertTrue(loggedIn("ann@mail.example", "newpass123"));
    }

    @Test
    public void findPasswordByPhoneOnTheChinaScreens() throws Exception {
        FindPasswordActivityForChina find = Robolectric.buildActivity(FindPasswordActivityForChina.class).setup().get();
        type(find, R.id.email_edit, "13800002222");
        press(find, R.id.send_val_code_button);
        // The number typed here was never registered, so the screen refuses it with
        // account_not_used.
        toast(R.string.account_not_used);
        type(find, R.id.email_edit, "13800001111");
        press(find, R.id.send_val_code_button);
        idleUntil(() -> app.cloud.lastVcsCode("13800001111") != null);
        String code = app.cloud.lastVcsCode("13800001111");
        type(find, R.id.val_code_edit, code.equals("123456") ? "654321" : "123456");
        press(find, R.id.sign_up_btn);
        toast(R.string.invalid_code);
        type(find, R.id.val_code_edit, code);
        press(find, R.id.sign_up_btn);

        // Only a correct code moves the flow on to the second screen, where the new password is
        // entered.
        FindPasswordActivityForChina2 reset = follow(FindPasswordActivityForChina2.class);
        type(reset, R.id.password_edit, "newpass456");
        type(reset, R.id.confirm_password_edit, "newpass456");
        press(reset, R.id.sign_up_btn);
        next(LoginActivity.class);
        // Index 1 is the phone account, the second one registered in setUp, as long as accounts()
        // iterates in registration order.
        assertEquals("newpass456", app.cloud.accounts().values().toArray(new com.google.gson.JsonObject[0])[1]
                .get("password").getAsString());

        assertFalse(loggedIn("13800001111", "oldpass456"));
        assertTrue(loggedIn("13800001111", "newpass456"));
    }
}
