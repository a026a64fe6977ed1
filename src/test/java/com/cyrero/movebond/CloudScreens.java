package com.cyrero.movebond;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrero.movebond.ble.BleCmdManager;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.JRDCommandManager;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.net.ApiConnection;
import com.cyrero.movebond.models.activity.LoginActivity;
import com.cyrero.movebond.models.activity.PairActivity;
import com.cyrero.movebond.view.widget.NumberPicker;
import com.cyrero.movebond.models.me.AchievementDetailActivity;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.ServiceHost;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens against the cloud stand-in: starts the stand-in, gives each test the
 * data models anew (they are process singletons, as in a new app process), types, presses and
 * follows the activities the screens start.
 */
public final class CloudScreens {

    private static final String[] MODELS = {"AccountModel", "CurrentUidModel", "DeviceModel", "VcsModel",
            "FileModel", "DailyGoalModel"};

    /** The band link's process singletons, made anew for the band stand-in as a new process would. */
    private static final Class<?>[] BLE = {BluetoothState.class, JRDCommandManager.class, TaskManager.class,
            BleCmdManager.class};

    public final CloudStandIn cloud;
    private BandStandIn air;

    private CloudScreens(CloudStandIn cloud) {
        this.cloud = cloud;
    }

    /**
     * The phone's Bluetooth on with the band stand-in's air (bands are added to it), and the app's
     * band link started anew on it, as the app's start makes it.
     */
    public BandStandIn band() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        air = BandStandIn.start(RuntimeEnvironment.getApplication());
        for (Class<?> c : BLE) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        BluetoothState.getInstance(app).getBleState();
        JRDCommandManager.getInstance();
        // the phone has been on for a while (the band service takes no connect within 5 s of the last)
        SystemClock.sleep(10000);
        return air;
    }

    public static CloudScreens start() throws Exception {
        CloudStandIn cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        Context app = RuntimeEnvironment.getApplication();
        for (String name : MODELS) {
            Class<?> c = Class.forName("com.cyrero.movebond.data.model." + name);
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
            c.getMethod("initModel", Context.class).invoke(null, app);
        }
        ApiConnection.setAccessToken("");
        if (System.getProperty("debuglog") != null) {
            ShadowLog.stream = System.out; // -Ddebuglog: the app's log on the console
        }
        return new CloudScreens(cloud);
    }

    public void stop() {
        if (air != null) {
            air.stop();
        }
        cloud.stop();
        // the shared client would try the stopped stand-in's address again in the next test
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (client != null) {
            client.connectionPool().evictAll();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** An account made on the stand-in directly, as another phone would: {"email"|"phone": name, "password"}. */
    public void register(String key, String name, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port()
                + "/v1.0/account/register").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"" + key + "\":\"" + name + "\",\"password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"error_id\":0"));
    }

    /** Whether the stand-in still takes this access token (a logged-out one it does not). */
    public boolean accepts(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port()
                + "/v1.0/account/logininfo").openConnection(Proxy.NO_PROXY);
        c.setRequestProperty("Authorization", "token=" + token);
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"error_id\":0");
    }

    /** Runs the app (main looper, started services, replies from the stand-in) until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            ServiceHost.idleFor(10);
        }
        fail("the app did not get there; last toast: " + ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the next activity the app starts, checks it is of that class and starts it. */
    public static <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, next(type)).setup().get();
    }

    /** Waits for the next activity the app starts and checks it is of that class. */
    public static Intent next(Class<? extends Activity> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        // screens of the system (Bluetooth, settings) have no component here and are passed over, and
        // so is a new badge that the achievement task shows on its own time over whatever is open
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null
                && (type == AchievementDetailActivity.class
                    || !started[0].getComponent().getClassName().equals(AchievementDetailActivity.class.getName())));
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** A tap on a view of the screen; a user cannot tap one that is disabled. */
    public static void press(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertTrue(screen.getResources().getResourceEntryName(id) + " is disabled", view.isEnabled());
        view.performClick();
        ServiceHost.idle();
    }

    /** Logs in on the login screen as the user would; true when the cloud took the password. */
    public static boolean logIn(String name, String password) throws InterruptedException {
        return logIn(name, password, false);
    }

    /**
     * Logs in and, when the cloud took the password, waits for the login screen to open pairing or
     * the main screen (after pulling the user's data) and end, as the user sees it.
     */
    public static boolean loggedIn(String name, String password) throws InterruptedException {
        return logIn(name, password, true);
    }

    private static boolean logIn(String name, String password, boolean onwards) throws InterruptedException {
        AccountModel.getInstance().setIsLoginCloud(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_account_edit, name);
        type(login, R.id.login_password_edit, password);
        press(login, R.id.login_btn);
        idleUntil(() -> login.findViewById(R.id.login_btn).isEnabled() || AccountModel.getInstance().isLogin());
        if (onwards && AccountModel.getInstance().isLogin()) {
            idleUntil(login::isFinishing);
            String opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
            assertTrue(opened, opened.endsWith(".PairActivity") || opened.endsWith(".MainActivity"));
        }
        return AccountModel.getInstance().isLogin();
    }

    /** The user taps the band the pairing screen's scan found (the only one on the air). */
    public static void tapTheBand(PairActivity pair) throws InterruptedException {
        ListView found = (ListView) pair.findViewById(R.id.device_info_list_view);
        idleUntil(() -> found.getChildCount() == 1);
        found.getChildAt(0).findViewById(R.id.device_info_layout).performClick();
        ServiceHost.idle();
    }

    /** Hands what a screen started for a result gave back to the screen that started it. */
    public static void result(Activity caller, Intent request, Activity called) {
        assertTrue(called.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        ServiceHost.idle();
    }

    /** The dialog the screen shows last. */
    public static Dialog dialog() {
        ServiceHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    public static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ServiceHost.idle();
    }

    /** Drags a picker's wheel, as a finger does, until it shows that value, and lets go. */
    public static void turn(NumberPicker picker, int value) {
        ServiceHost.idle();
        assertTrue("the picker is not laid out", picker.getHeight() > 0);
        int dy = value > picker.getValue() ? -Math.max(1, picker.getHeight() / 20) : Math.max(1, picker.getHeight() / 20);
        float x = picker.getWidth() / 2f, y = picker.getHeight() / 2f;
        long down = SystemClock.uptimeMillis(), t = down;
        touch(picker, down, t, MotionEvent.ACTION_DOWN, x, y);
        // past the touch slop first, then slowly (no fling) row by row
        y += Integer.signum(dy) * (ViewConfiguration.get(picker.getContext()).getScaledTouchSlop() + 1);
        touch(picker, down, t += 1000, MotionEvent.ACTION_MOVE, x, y);
        for (int i = 0; i < 100000 && picker.getValue() != value; i++) {
            touch(picker, down, t += 1000, MotionEvent.ACTION_MOVE, x, y += dy);
        }
        touch(picker, down, t + 1000, MotionEvent.ACTION_UP, x, y);
        assertEquals(value, picker.getValue());
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Waits for a toast with that text, for replies shown as a toast; forgets the toasts shown so far. */
    public static void toast(int text) throws InterruptedException {
        String expected = RuntimeEnvironment.getApplication().getString(text);
        idleUntil(() -> ShadowToast.showedToast(expected));
        ShadowToast.reset();
    }
}
