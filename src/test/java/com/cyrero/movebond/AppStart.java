/*
 * The app's start (not a test: no surefire name pattern matches it). It does the host's part and
 * no more: starts the stand-ins, launches the manifest's launcher activity as Android would, lets
 * the app go where it goes (each activity it starts is built and shown, finished ones destroyed,
 * a permission request is answered "allow", time passes) and saves a PNG of every screen it rests
 * on under target/screens/<scenario>/, with the app's log in log.txt there. A scenario plays a
 * user's taps on the way:
 *   new                            nothing stored: charge tip, close it, login screen
 *   login EMAIL PASSWORD [TYPED]   EMAIL registered on the cloud stand-in with PASSWORD; the user
 *                                  types EMAIL and TYPED (default PASSWORD) and logs in
 *   expired EMAIL PASSWORD         logs in (pairing), Back, opens the app again (main screen), Home;
 *                                  the server drops the token; the user comes back to the app
 *   visitor                        login screen, use as a visitor, save the profile, main screen's
 *                                  three tabs and its drawer
 *   update                         the charge tip; the user taps the notification of a newer
 *                                  version of the app in the store (-Dstore.version above the app's)
 * The store page of the app lists -Dstore.version, the app's own version if not given.
 * Run: mvn -q test-compile exec:exec@start [-Dstart="login ann@mail.example secret1"] [-Dstore.version=V]
 */
package com.cyrero.movebond;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;
import com.cyrero.standin.StoreStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class, qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String USAGE =
            "scenarios: new | login EMAIL PASSWORD [TYPED] | expired EMAIL PASSWORD | visitor | update";
    /** The app is taken to rest once nothing has changed for this long. */
    private static final long QUIET_MS = 3000;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private CloudStandIn cloud;
    private ShadowActivity.PermissionsRequest answered;
    private int toasts;
    private int shots;
    private File screens;

    public static void main(String[] args) {
        System.setProperty("start", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        String[] a = System.getProperty("start", "").trim().split("\\s+");
        String scenario = a[0].isEmpty() ? "new" : a[0];
        if ((scenario.equals("login") || scenario.equals("expired")) && a.length < 3) {
            throw new IllegalArgumentException(USAGE);
        }
        app = RuntimeEnvironment.getApplication();
        screens = new File("target/screens/" + scenario);
        screens.mkdirs();
        for (File old : screens.listFiles()) {
            old.delete();
        }
        // the app's log (logcat) goes next to its screens
        ShadowLog.stream = new PrintStream(new File(screens, "log.txt"), "UTF-8");
        cloud = CloudStandIn.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(cloud.port()));
        System.out.println("cloud stand-in on 127.0.0.1:" + cloud.port());
        // the HTTPS hosts: the app store's page of the app, and the firmware server with nothing published
        File packages = new File("target/fota-packages");
        packages.mkdirs();
        FotaStandIn https = FotaStandIn.start(packages);
        String listed = System.getProperty("store.version", "").trim();
        listed = listed.isEmpty() ? BuildConfig.VERSION_NAME : listed;
        StoreStandIn.publish(https, BuildConfig.APPLICATION_ID, listed);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(https.port()));
        System.out.println("store and firmware stand-in on 127.0.0.1:" + https.port() + ", the store lists " + listed);
        // a band in range, not yet bound to anyone
        BandStandIn.start(RuntimeEnvironment.getApplication()).add("C0:11:22:33:44:55", "MoveBand");
        // the phone has been on for a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        try {
            switch (scenario) {
                case "new":
                    toLogin();
                    break;
                case "login":
                    register(a[1], a[2]);
                    toLogin();
                    logIn(a[1], a.length > 3 ? a[3] : a[2]);
                    break;
                case "expired":
                    register(a[1], a[2]);
                    toLogin();
                    logIn(a[1], a[2]);
                    System.out.println("back key");
                    top().onBackPressed();
                    settle(null);
                    launch(launcherIntent());
                    settle("signed-in");
                    System.out.println("home key");
                    stack.get(stack.size() - 1).pause().stop();
                    cloud.revokeTokens();
                    System.out.println("cloud: tokens revoked; the user opens the app again");
                    launch(launcherIntent());
                    settle("token-rejected");
                    break;
                case "visitor":
                    toLogin();
                    tap(R.id.login_visitor_btn);
                    settle(null);
                    tap(R.id.save_button);
                    settle(null);
                    tap(R.id.main_tab_moveband_rb);
                    settle("tab-moveband");
                    tap(R.id.main_tab_me_rb);
                    settle("tab-me");
                    tap(R.id.main_tab_fitness_rb);
                    tap(R.id.fitness_mb_ib);
                    settle("drawer");
                    break;
                case "update":
                    toLogin();
                    Notification offer = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                            .getNotification(102);
                    if (offer == null) {
                        throw new IllegalStateException("no notification of a new version");
                    }
                    System.out.println("tap notification " + shadowOf(offer).getContentTitle());
                    offer.contentIntent.send();
                    settle("help");
                    break;
                default:
                    throw new IllegalArgumentException(USAGE);
            }
        } finally {
            cloud.stop();
            https.stop();
        }
    }

    private void toLogin() throws Exception {
        launch(launcherIntent());
        settle(null);
        tap(R.id.charge_tip_close_iv);
        settle(null);
    }

    private void logIn(String email, String password) throws Exception {
        ((TextView) top().findViewById(R.id.login_account_edit)).setText(email);
        ((TextView) top().findViewById(R.id.login_password_edit)).setText(password);
        shot("typed");
        tap(R.id.login_btn);
        settle("after-login");
    }

    /** What the home screen sends when the app's icon is tapped. */
    private Intent launcherIntent() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** An account made on the cloud stand-in through its register call, as another phone would. */
    private void register(String email, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port()
                + "/v1.0/account/register").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        System.out.println("cloud: register " + email + " -> "
                + new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The user's tap on a view of the screen in front. */
    private void tap(int id) {
        // what the last tap set off is on the screen first
        ServiceHost.idle();
        View view = top().findViewById(id);
        String name = app.getResources().getResourceEntryName(id) + " on " + top().getClass().getSimpleName();
        if (view == null || !view.isShown()) {
            throw new IllegalStateException("not on the screen: " + name);
        }
        System.out.println("tap " + name);
        view.performClick();
    }

    /**
     * Lets the app run, as the host would, until nothing has changed for QUIET_MS and no progress
     * dialog asks the user to wait (two minutes at most); then a screenshot.
     */
    private void settle(String label) throws Exception {
        long start = System.currentTimeMillis(), quietSince = start;
        while (System.currentTimeMillis() - quietSince < QUIET_MS && System.currentTimeMillis() - start < 120000) {
            // time passes on the device's clock too, so delayed work runs
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            ServiceHost.idle();
            Thread.sleep(10);
            if (step() || ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing()) {
                quietSince = System.currentTimeMillis();
            }
        }
        shot(label);
    }

    /** One thing the host does: start an activity, answer a permission request, end an activity. */
    private boolean step() throws Exception {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            launch(next);
            return true;
        }
        if (stack.isEmpty()) {
            return false;
        }
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        ShadowActivity.PermissionsRequest request = shadowOf(top.get()).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            System.out.println("permissions asked, the user allows: "
                    + String.join(", ", request.requestedPermissions));
            int[] results = new int[request.requestedPermissions.length];
            shadowOf(app).grantPermissions(request.requestedPermissions);
            top.pause();
            top.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            top.resume();
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                if (wasTop) {
                    c.pause();
                    if (!stack.isEmpty()) {
                        stack.get(stack.size() - 1).restart().start().resume();
                    }
                }
                c.stop().destroy();
                System.out.println("finished " + c.get().getClass().getSimpleName());
                return true;
            }
        }
        return false;
    }

    /** startActivity as Android runs it: resolves the intent, heeds the task flags and launch mode. */
    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName name = intent.getComponent();
        if (name == null && pm.resolveActivity(intent, 0) != null) {
            ActivityInfo resolved = pm.resolveActivity(intent, 0).activityInfo;
            name = new ComponentName(resolved.packageName, resolved.name);
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            // a permission request is answered in step(); other outside screens are not opened
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                System.out.println("outside the app, not opened: " + intent);
            }
            return;
        }
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && !stack.isEmpty()) {
            System.out.println("the app's task comes to the front");
            stack.get(stack.size() - 1).restart().start().resume();
            return;
        }
        ActivityInfo info = pm.getActivityInfo(name, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        System.out.println("start " + type.getSimpleName() + " " + intent);
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                c.get().finish();
                c.pause().stop().destroy();
            }
        }
        int found = -1;
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == type) {
                found = i;
            }
        }
        boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && found == stack.size() - 1
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (found >= 0 && reuse) {
            // the activities above it are closed; it gets the intent
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            if (found < stack.size() - 1) {
                top.pause();
            }
            while (stack.size() - 1 > found) {
                ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
                c.get().finish();
                if (c != top) {
                    c.pause();
                }
                c.stop().destroy();
            }
            ActivityController<? extends Activity> c = stack.get(found);
            if (c == top) {
                c.pause().newIntent(intent).resume();
            } else {
                c.newIntent(intent).restart().start().resume();
            }
            return;
        }
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        stack.add(Robolectric.buildActivity(type, intent).setup());
        if (previous != null && !previous.get().isFinishing()) {
            previous.stop();
        }
    }

    /** The screen in front as the user sees it: the activity's window, a dialog over it, a toast. */
    private void shot(String label) throws Exception {
        if (stack.isEmpty()) {
            System.out.println("no screen of the app is open (home screen)");
            return;
        }
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        // drawables as they end their state animations (checked radio buttons, ripples)
        decor.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        String said = "";
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && unwrap(dialog.getContext()) == activity) {
                View d = dialog.getWindow().getDecorView();
                d.jumpDrawablesToCurrentState();
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((bitmap.getWidth() - d.getWidth()) / 2f, (bitmap.getHeight() - d.getHeight()) / 2f);
                d.draw(canvas);
                canvas.restore();
                said += " dialog: " + texts(d);
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = String.valueOf(ShadowToast.getTextOfLatestToast());
            said += " toast: " + text;
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * activity.getResources().getDisplayMetrics().density);
            float w = paint.measureText(text), h = paint.getTextSize(), y = bitmap.getHeight() * 0.85f;
            paint.setColor(0xdd333333);
            canvas.drawRoundRect((bitmap.getWidth() - w) / 2 - h, y - 1.6f * h, (bitmap.getWidth() + w) / 2 + h,
                    y + h, h, h, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(text, (bitmap.getWidth() - w) / 2, y, paint);
        }
        String name = String.format("%02d-%s%s.png", ++shots, activity.getClass().getSimpleName(),
                label == null ? "" : "-" + label);
        File file = new File(screens, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file + said);
    }

    private static Object unwrap(Context context) {
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    /** The texts a window shows, for the log. */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.isShown() && text.length() > 0 ? "[" + text + "]" : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.append(texts(group.getChildAt(i)));
            }
        }
        return all.toString();
    }
}
