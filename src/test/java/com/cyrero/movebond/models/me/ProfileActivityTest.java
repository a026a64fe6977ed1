package com.cyrero.movebond.models.me;

import static com.cyrero.movebond.CloudScreens.dialog;
import static com.cyrero.movebond.CloudScreens.follow;
import static com.cyrero.movebond.CloudScreens.idleUntil;
import static com.cyrero.movebond.CloudScreens.logIn;
import static com.cyrero.movebond.CloudScreens.loggedIn;
import static com.cyrero.movebond.CloudScreens.next;
import static com.cyrero.movebond.CloudScreens.press;
import static com.cyrero.movebond.CloudScreens.result;
import static com.cyrero.movebond.CloudScreens.tapTheBand;
import static com.cyrero.movebond.CloudScreens.toast;
import static com.cyrero.movebond.CloudScreens.turn;
import static com.cyrero.movebond.CloudScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.R;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.MainActivity;
import com.cyrero.movebond.models.activity.NameActivity;
import com.cyrero.movebond.models.activity.NewPassWordActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.preference.ProfilePreference;
import com.cyrero.movebond.preference.ProfileVisitorPreference;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.viewEntity.Gender;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.HostApplication;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class ProfileActivityTest {

    private CloudScreens app;

    @Before
    public void setUp() throws Exception {
        app = CloudScreens.start();
        app.register("email", "ann@mail.example", "secret123");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Waits through idleUntil until the first stored account satisfies the predicate. The
     * iterator's first value is the one account registered in setUp.
     */
    private void cloudHas(Predicate<JsonObject> stored) throws InterruptedException {
        idleUntil(() -> stored.test(app.cloud.accounts().values().iterator().next()));
    }

    /**
     * Returns -1 for an absent key, so a predicate that compares against a stored number stays
     * false, instead of throwing, until the field is written.
     */
    private static int number(JsonObject account, String key) {
        return account.has(key) ? account.get(key).getAsInt() : -1;
    }

    @Test
    public void editTheProfile() throws Exception {
        // A band with this address and name is added, paired through PairActivity and waited on
        // until it is connected and has an owner, so the profile edits below have a band to reach.
        BandStandIn.Band band = app.band().add("C0:FF:EE:00:00:01", "MOVEBAND-01");
        assertTrue(logIn("ann@mail.example", "secret123"));
        tapTheBand(follow(PairActivity.class));
        idleUntil(() -> band.connected() && band.owner() != null);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();

        press(profile, R.id.name_edit_r);
        Intent request = next(NameActivity.class);
        NameActivity name = Robolectric.buildActivity(NameActivity.class, request).setup().get();
        type(name, R.id.activity_name_edittext, "Annie");
        press(name, R.id.title_right);
        // The test waits for the nickname in the cloud only after the name screen's result has
        // been handed back to the profile screen.
        result(profile, request, name);
        cloudHas(a -> a.has("nickname") && a.get("nickname").getAsString().equals("Annie"));

        press(profile, R.id.gender_edit);
        Dialog gender = dialog();
        press(gender, R.id.text_view_left);
        press(gender, R.id.saveButton);
        cloudHas(a -> a.has("gender") && a.get("gender").getAsString().equals("female"));
        // Gender is checked in two places: as the cloud's string "female" and as the local
        // preference's enum value.
        idleUntil(() -> ProfilePreference.getInstance(profile).getGender() == Gender.female);

        press(profile, R.id.orientation_edit);
        Dialog wrist = dialog();
        press(wrist, R.id.text_view_left);
        press(wrist, R.id.saveButton);
        // Choosing left in the wrist dialog is expected to store the number
        // ProfileVisitorActivity.right_orientation as the orientation.
        cloudHas(a -> number(a, "orientation") == ProfileVisitorActivity.right_orientation);

        press(profile, R.id.height_edit);
        Dialog height = dialog();
        turn((NumberPicker) height.findViewById(R.id.numberPicker_cm), 180);
        press(height, R.id.saveButton);
        // A height saved in centimetres goes with unit_value 0; the feet-and-inches case further
        // down stores 1.
        cloudHas(a -> number(a, "height") == 180 && number(a, "unit_value") == 0);
        idleUntil(() -> ProfilePreference.getInstance(profile).getHeight() == 180);

        press(profile, R.id.weight_edit);
        Dialog weight = dialog();
        turn((NumberPicker) weight.findViewById(R.id.numberPicker_kg), 62);
        press(weight, R.id.saveButton);
        cloudHas(a -> number(a, "weight") == 62);

        press(profile, R.id.birth_edit);
        Dialog birthday = dialog();
        turn((NumberPicker) birthday.findViewById(R.id.date_picker_year), 1985);
        turn((NumberPicker) birthday.findViewById(R.id.date_picker_month), 2);
        turn((NumberPicker) birthday.findViewById(R.id.date_picker_day), 12);
        press(birthday, R.id.saveButton);
        // Only a nonzero stored birthday is required here. The screen's text shows the date in
        // month-day-year order.
        cloudHas(a -> a.has("birthday") && a.get("birthday").getAsLong() != 0);
        assertEquals("02-12-1985", ((TextView) profile.findViewById(R.id.birthday_edit)).getText().toString());
        idleUntil(() -> ProfilePreference.getInstance(profile).getYear() == 1985);
        // The band's profile must carry every edit made above: 180 cm, 62 kg, not male after
        // female was chosen, and an age equal to the current year minus 1985.
        idleUntil(() -> band.profile() != null && band.profile().height == 180 && band.profile().weight == 62
                && !band.profile().male && band.profile().age == Calendar.getInstance().get(Calendar.YEAR) - 1985);

        // the units: feet and inches for the height
        press(profile, R.id.height_edit);
        Dialog units = dialog();
        press(units, R.id.message_cm);
        // 180 cm is 180 / 2.54 = 70.87 in, shown as 5 ft 11 in, which is 71 in.
        assertEquals(5, ((NumberPicker) units.findViewById(R.id.numberPicker_foot)).getValue());
        assertEquals(11, ((NumberPicker) units.findViewById(R.id.numberPicker_inch)).getValue());
        press(units, R.id.saveButton);
        // Saving in feet and inches stores the total in inches, 5 × 12 + 11 = 71, with unit_value
        // 1.
        cloudHas(a -> number(a, "height") == 71 && number(a, "unit_value") == 1);
        assertEquals("71 " + RuntimeEnvironment.getApplication().getString(R.string.str_inch),
                ((TextView) profile.findViewById(R.id.height_textview)).getText().toString());
        // The band also receives the height as 71 with its imperial flag set.
        idleUntil(() -> band.profile().height == 71 && band.profile().imperial);
    }

    @Test
    public void changeThePassword() throws Exception {
        // No band is paired in this test; only the account's stored password is checked.
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        press(profile, R.id.password_edit);
        Intent request = next(NewPassWordActivity.class);
        NewPassWordActivity password = Robolectric.buildActivity(NewPassWordActivity.class, request).setup().get();
        type(password, R.id.activity_oldpassword_edittext, "secret124");
        type(password, R.id.activity_newpassword_edittext, "newpass123");
        type(password, R.id.activity_conformpassword_edittext, "newpass123");
        press(password, R.id.title_right);
        // The wrong old password, secret124, gets a toast and the screen stays open, so the same
        // activity is typed into again.
        toast(R.string.old_password_wrong);
        type(password, R.id.activity_oldpassword_edittext, "secret123");
        type(password, R.id.activity_conformpassword_edittext, "newpass124");
        press(password, R.id.title_right);
        // With the old password corrected, a confirmation that differs from the new password gives
        // the repeat error.
        toast(R.string.str_repeat_password_error);
        type(password, R.id.activity_conformpassword_edittext, "newpass123");
        press(password, R.id.title_right);
        // Only the third attempt, with all three fields consistent, hands a result back to the
        // profile screen.
        result(profile, request, password);
        // The cloud account must end up holding newpass123 under "password".
        cloudHas(a -> a.get("password").getAsString().equals("newpass123"));

        // After the change the old password no longer logs in and the new one does.
        assertFalse(loggedIn("ann@mail.example", "secret123"));
        assertTrue(loggedIn("ann@mail.example", "newpass123"));
    }

    @Test
    public void logOut() throws Exception {
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        // The access token is read before logging out so the cloud's acceptance of it can be
        // checked before and after.
        String token = AccountModel.getInstance().getCurrentAccount().getAccess_token();
        assertTrue(app.accepts(token));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        press(profile, R.id.save_button);
        // Log-out asks for confirmation first, and its positive button leads to the login screen.
        press(dialog(), R.id.dialog_custom_positive);
        next(LoginActivity.class);
        assertFalse(app.accepts(token));
        boolean disconnected = false;
        // Scans every broadcast sent. A single ACTION_BLE_CONNECT_COMMAND carrying 7 in
        // extra.connect.command is enough to set the flag, and the |= keeps it set.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            disconnected |= BluetoothState.ACTION_BLE_CONNECT_COMMAND.equals(sent.getAction())
                    && sent.getIntExtra("extra.connect.command", 0) == 7;
        }
        assertTrue(disconnected);
        // The device-bind flag in SyncSettingsDataPreference is cleared by the log-out.
        assertFalse(SyncSettingsDataPreference.getInstance(profile).isSetDeviceBind());
    }

    @Test
    public void aVisitorsProfileStaysOnThePhone() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The visitor button on the login screen leads to ProfileVisitorActivity with no account
        // signed in.
        press(login, R.id.login_visitor_btn);
        ProfileVisitorActivity visitor = follow(ProfileVisitorActivity.class);
        press(visitor, R.id.gender_edit_layout);
        Dialog gender = dialog();
        press(gender, R.id.text_view_left);
        press(gender, R.id.saveButton);
        press(visitor, R.id.height_edit);
        Dialog height = dialog();
        turn((NumberPicker) height.findViewById(R.id.numberPicker_cm), 160);
        press(height, R.id.saveButton);
        press(visitor, R.id.save_button);
        next(MainActivity.class);
        // Visitor values are read from ProfileVisitorPreference, not from ProfilePreference.
        assertEquals(Gender.female, ProfileVisitorPreference.getInstance(visitor).getGender());
        assertEquals(160, ProfileVisitorPreference.getInstance(visitor).getHeight());
        JsonObject ann = app.cloud.accounts().values().iterator().next();
        assertEquals(1, app.cloud.accounts().size());
        // The cloud still holds only the account from setUp, and neither gender nor height was
        // written to it.
        assertFalse(ann.has("gender") || ann.has("height"));
    }

    @Test
    public void heightAndWeightChangeUnits() throws Exception {
        ProfileVisitorActivity visitor = Robolectric.buildActivity(ProfileVisitorActivity.class).setup().get();
        press(visitor, R.id.height_edit);
        Dialog height = dialog();
        // The visitor screen starts at 175 cm; the weight dialog below starts at 75 kg.
        assertEquals(175, ((NumberPicker) height.findViewById(R.id.numberPicker_cm)).getValue());
        press(height, R.id.message_cm);
        assertEquals(5, ((NumberPicker) height.findViewById(R.id.numberPicker_foot)).getValue());
        // 175 / 2.54 = 68.9 in, shown as 5 ft 9 in, which is 69 in.
        assertEquals(9, ((NumberPicker) height.findViewById(R.id.numberPicker_inch)).getValue());
        turn((NumberPicker) height.findViewById(R.id.numberPicker_foot), 6);
        // Switching back converts the raised 6 ft 9 in to centimetres, with the fraction dropped.
        press(height, R.id.message_cm);
        // 6 ft 9 in = 81 in = 205.74 cm
        assertEquals(205, ((NumberPicker) height.findViewById(R.id.numberPicker_cm)).getValue());

        press(visitor, R.id.weight_edit);
        Dialog weight = dialog();
        assertEquals(75, ((NumberPicker) weight.findViewById(R.id.numberPicker_kg)).getValue());
        press(weight, R.id.message1);
        // 75 kg = 165.3 lbs, and back at 0.4532 kg a pound
        assertEquals(165, ((NumberPicker) weight.findViewById(R.id.numberPicker_integer_british)).getValue());
        press(weight, R.id.message1);
        // 165 × 0.4532 = 74.78, truncated to 74, so the round trip from 75 kg comes back one
        // kilogram lower.
        assertEquals(74, ((NumberPicker) weight.findViewById(R.id.numberPicker_kg)).getValue());
    }

    @Test
    public void passwordRulesOfThePasswordDialog() throws Exception {
        assertTrue(loggedIn("ann@mail.example", "secret123"));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        String[] entered = new String[1];
        // The dialog is built directly with ProfileActivity.password_interface and a callback that
        // stores the text it receives in entered[0]. The one-element array lets the lambda write
        // to a local.
        new PasswordDialog(profile, ProfileActivity.password_interface, text -> entered[0] = text).show();
        Dialog password = dialog();
        ((TextView) password.findViewById(R.id.text_view_oldpassword)).setText("secret123");
        ((TextView) password.findViewById(R.id.text_view_newpassword)).setText("short12");
        ((TextView) password.findViewById(R.id.text_view_confirm_password)).setText("short12");
        press(password, R.id.saveButton);
        // The 7-character new password short12 fails the registration password rule even though
        // the old password is correct.
        toast(R.string.str_register_password_error);
        ((TextView) password.findViewById(R.id.text_view_oldpassword)).setText("secret124");
        ((TextView) password.findViewById(R.id.text_view_newpassword)).setText("newpass123");
        ((TextView) password.findViewById(R.id.text_view_confirm_password)).setText("newpass123");
        press(password, R.id.saveButton);
        // A valid new password paired with the wrong old one gives old_password_wrong.
        toast(R.string.old_password_wrong);
        ((TextView) password.findViewById(R.id.text_view_oldpassword)).setText("secret123");
        // Only the old field is changed; the new and confirm fields still hold newpass123.
        press(password, R.id.saveButton);
        // On success the callback receives the new password.
        assertEquals("newpass123", entered[0]);
    }
}
