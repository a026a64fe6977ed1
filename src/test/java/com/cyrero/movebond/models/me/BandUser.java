package com.cyrero.movebond.models.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.cyrero.movebond.CloudScreens;
import com.cyrero.movebond.ble.BluetoothState;
import com.cyrero.movebond.ble.CoreService;
import com.cyrero.movebond.ble.TaskManager;
import com.cyrero.movebond.ble.bleEntity.AchievementBleEntity;
import com.cyrero.movebond.ble.bleEntity.SportBleEntity;
import com.cyrero.movebond.bleTask.sport.SportDataDisposeInterface;
import com.cyrero.movebond.data.entity.tmp.NetStatus;
import com.cyrero.movebond.data.interactor.DefaultSubscriber;
import com.cyrero.movebond.data.model.AccountModel;
import com.cyrero.movebond.data.model.BadgeModel;
import com.cyrero.movebond.data.model.DeviceModel;
import com.cyrero.movebond.data.uiEntity.Device;
import com.cyrero.movebond.fota.ota.Statics;
import com.cyrero.movebond.models.fitness.util.BondDateUtil;
import com.cyrero.movebond.processSync.CloudURL;
import com.cyrero.movebond.util.ImageShowUtil;
import com.cyrero.movebond.util.ScreenSnapshotUtil;
import com.cyrero.standin.CloudStandIn;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.ServiceHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The user the Me, achievement and share tests need: logged in on the cloud stand-in through the
 * login screen, a band paired to the account as the pairing screen leaves it, days of steps stored
 * the way the band's sync stores them, the band connected when asked, an app to share to, and the
 * phone's clock moving on (the app's tasks and delayed posts go by it).
 */
public final class BandUser {

    public static final String BAND = "C0:FF:EE:00:00:01";

    public final CloudStandIn cloud;
    public final Application app = RuntimeEnvironment.getApplication();
    public final String uid;
    private final CloudScreens screens;
    private FotaStandIn firmware;

    private BandUser(CloudScreens screens) {
        this.screens = screens;
        this.cloud = screens.cloud;
        this.uid = AccountModel.getInstance().getCurrentAccount().getUid();
    }

    /** A new app process (its singletons anew), the user logged in and the band paired. */
    public static BandUser pairedBand() throws Exception {
        for (Class<?> c : new Class<?>[]{BadgeModel.class, TaskManager.class, ScreenSnapshotUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        BadgeModel.initModel(RuntimeEnvironment.getApplication());
        CloudScreens screens = CloudScreens.start();
        screens.register("email", "me@mail.example", "secret1");
        assertTrue(CloudScreens.logIn("me@mail.example", "secret1"));
        BandUser user = new BandUser(screens);
        user.pair();
        // where the login went (pairing or the main screen) is not these tests' business
        while (shadowOf(user.app).getNextStartedActivity() != null) {
        }
        return user;
    }

    /** What the pairing screen does once the band is bound: the band on the account, then current. */
    private void pair() throws Exception {
        Device band = new Device();
        band.setDevice_id(BAND);
        band.setDevice_model("MoveBand");
        band.setActive(true);
        final NetStatus[] added = new NetStatus[1];
        DeviceModel.getInstance().addDevice(band, new DefaultSubscriber<NetStatus>() {
            @Override
            public void onNext(NetStatus netStatus) {
                added[0] = netStatus;
            }
        });
        CloudScreens.idleUntil(() -> added[0] != null);
        assertEquals(0, added[0].getError_id());
        CloudURL.changeCurrentDeviceID(app, band, false);
        pass(1000);
    }

    /** A day's summary as the band's sync writes it (the goal counts as reached at steps >= goal). */
    public void day(int daysAgo, int steps, int goal) {
        dayOf(uid, daysAgo, steps, goal);
    }

    public void dayOf(String user, int daysAgo, int steps, int goal) {
        long start = BondDateUtil.getDayStartTimestamp(BondDateUtil.addTimestampsByDay(System.currentTimeMillis(), -daysAgo));
        SportBleEntity day = new SportBleEntity();
        day.setUser_id(user);
        day.setDevice_id(BAND);
        day.setDate(start / 1000);
        day.setDateHour(start / 1000 + 18 * 3600);
        day.setSteps(steps);
        day.setGoal(goal);
        day.setDistance(steps * 0.7f);
        day.setCalories(steps * 0.04f);
        SportDataDisposeInterface.realUpdateSportSummary(app.getContentResolver(), day);
    }

    /**
     * A walk the band's sync brings: one record a minute, from that hour of the day on, as the
     * sync stores them (it then tells the app the sync is complete).
     */
    public void walk(int daysAgo, int hour, int minutes, int stepsPerMinute) {
        long start = BondDateUtil.getDayStartTimestamp(BondDateUtil.addTimestampsByDay(System.currentTimeMillis(), -daysAgo)) / 1000
                + hour * 3600;
        List<SportBleEntity> records = new ArrayList<>();
        for (int i = 0; i < minutes; i++) {
            SportBleEntity minute = new SportBleEntity();
            minute.setUser_id(uid);
            minute.setDevice_id(BAND);
            minute.setTimestamp(start + i * 60);
            minute.setSteps(stepsPerMinute);
            minute.setData_type(1);
            minute.setSportData(true);
            minute.setDirty(true);
            records.add(minute);
        }
        SportDataDisposeInterface.insertOriginalData(app.getContentResolver(), records);
    }

    /** The user's picture as the profile screen leaves it after its upload: the profile fid, the file kept under it. */
    public void avatar() throws Exception {
        Bitmap picture = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xffcc3300);
        File file = new File(app.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AccountModel.getInstance().getCurrentAccount().setProfile("fid-avatar");
        ImageShowUtil.storeIconInLocal(file, app, "fid-avatar");
    }

    /**
     * The band's service reports the band connected, and the core service's tasks go on line. The
     * app then asks the firmware server for an update, which has none. Half a minute then passes:
     * a task changed while it ran on connecting is run again by its 10/30 s re-check, and until
     * then it folds new events into that pending run.
     */
    public void connectBand() throws Exception {
        firmware = FotaStandIn.start(Files.createTempDirectory("no-firmware").toFile());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(firmware.port()));
        ServiceHost.service(CoreService.class);
        pass(1000);
        Intent connected = new Intent(BluetoothState.ACTION_BLE_CONNECT_STATUS);
        connected.putExtra(BluetoothState.EXTRA_BLE_CONNECT_STATUS, 12);
        app.sendBroadcast(connected);
        pass(31000);
    }

    /**
     * What a screen broadcasts when the user does something that may earn a badge (pairing, a
     * saved goal, a share). Returns once the band's task has stored what it made of it, or after
     * three seconds of the phone's time when it stores nothing.
     */
    public void badgeEvent(String name, int badgeId) throws InterruptedException {
        ContentValues before = stored(badgeId);
        Intent event = new Intent("achievement_badg_command");
        event.putExtra(Statics.BADGE_NAME, name);
        app.sendBroadcast(event);
        for (int i = 0; i < 300 && Objects.equals(before, stored(badgeId)); i++) {
            pass(10);
        }
        pass(100);
    }

    private ContentValues stored(int badgeId) {
        AchievementBleEntity badge = badge(badgeId);
        return badge == null ? null : AchievementBleEntity.createContentValues(badge);
    }

    /** Badge ids of the detail screens the app has opened since the last call, in order. */
    public List<Integer> badgesShown() {
        List<Integer> shown = new ArrayList<>();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null
                    && AchievementDetailActivity.class.getName().equals(started.getComponent().getClassName())) {
                shown.add(started.getIntExtra(AchievementActivity.EXTRA_POSITION, -1));
            }
        }
        return shown;
    }

    /** The stored record of a badge of the user, or null. */
    public AchievementBleEntity badge(int id) {
        return AchievementBleEntity.queryAchievementDetails(app.getContentResolver(), id);
    }

    /** An app on the phone that takes shared pictures. */
    public void shareTarget() {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    /**
     * Waits for the share popup, taps its first app and returns what that app is sent; the file
     * of the picture it gets is in {@link #sharedFile}.
     */
    public Intent shareToFirstApp() throws InterruptedException {
        GridView apps = (GridView) ((ViewGroup) sharePopup().getContentView()).getChildAt(0);
        View first = apps.getAdapter().getView(0, null, apps);
        apps.performItemClick(first, 0, 0);
        Intent sent = null;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_SEND.equals(started.getAction())) {
                sent = started;
            }
        }
        assertNotNull("nothing sent", sent);
        return sent;
    }

    /** The share popup, once the screen's snapshot is made and the popup is up. */
    public PopupWindow sharePopup() throws InterruptedException {
        PopupWindow popup = null;
        for (int i = 0; i < 300 && (popup == null || !popup.isShowing()); i++) {
            pass(10);
            popup = shadowOf(app).getLatestPopupWindow();
        }
        assertTrue("no share popup", popup != null && popup.isShowing());
        return popup;
    }

    /** The file of the picture a share intent carries, through the media store. */
    public File sharedFile(Intent sent) {
        Uri picture = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (Cursor c = app.getContentResolver().query(picture, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            return new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
        }
    }

    /** How many times the app has broadcast that badge event since the test began. */
    public int badgeEvents(String name) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("achievement_badg_command".equals(sent.getAction())
                    && name.equals(sent.getStringExtra(Statics.BADGE_NAME))) {
                n++;
            }
        }
        return n;
    }

    /** Time passes on the phone's clock, and the app's other threads run meanwhile. */
    public static void pass(long millis) throws InterruptedException {
        long step = millis > 10000 ? 100 : 10;
        for (long t = 0; t < millis; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            ServiceHost.idle();
            Thread.sleep(2);
        }
    }

    /** The next screen of the app that opens, shown; its window then gets the focus, as on the phone. */
    public static <T extends Activity> T opens(Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, next(type)).setup().windowFocusChanged(true).get();
    }

    /** The intent of the next screen of the app that opens (the system's screens are passed over). */
    public static Intent next(Class<? extends Activity> type) throws InterruptedException {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        for (int i = 0; i < 500; i++) {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started == null) {
                pass(10);
            } else if (started.getComponent() != null && started.getComponent().getPackageName().equals(pkg)) {
                assertEquals(type.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        throw new AssertionError("no screen opened");
    }

    public void stop() {
        screens.stop();
        if (firmware != null) {
            firmware.stop();
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
