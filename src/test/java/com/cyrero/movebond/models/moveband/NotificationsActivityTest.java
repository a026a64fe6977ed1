/*
 * Drives the notifications picker against a connected band and checks what the band receives
 * afterwards. The test installs two apps into the package manager, grants listener access through
 * secure settings, and taps rows of the picker's list. It reads the band's messages through
 * phone.bandGot, phone.band.received and phone.lastTo. Notifications go straight into the listener
 * service's onNotificationPosted. Call changes come from call(), which sets the telephony state
 * and broadcasts the change, while CallLogStandIn serves the call-log rows the app can query.
 */
package com.cyrero.movebond.models.moveband;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Process;
import android.provider.CallLog;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.Switch;

import com.cyrero.movebond.R;
import com.cyrero.movebond.bleTask.PhoneWithBand;
import com.cyrero.movebond.bleTask.notification.NotificationsListener;
import com.cyrero.standin.HostApplication;
import com.cyrero.standin.ServiceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The apps and calls the user lets through to the band, and what the band then gets. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class NotificationsActivityTest {

    private PhoneWithBand phone;

    @Before
    public void setUp() throws Exception {
        phone = PhoneWithBand.connected();
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Registers a package whose nonLocalizedLabel serves as its label, so the picker can list it
     * by that name.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(phone.app.getPackageManager()).installPackage(info);
    }

    /**
     * Builds a notification on channel "chat" with a title, fixed text and a small icon. The
     * StatusBarNotification carries pkg as both package names, id 1, this process's uid and user,
     * and `when` as its post time.
     */
    private StatusBarNotification posted(String pkg, String title, long when) {
        Notification n = new Notification.Builder(phone.app, "chat").setContentTitle(title).setContentText("hello")
                .setSmallIcon(android.R.drawable.ic_dialog_info).build();
        return new StatusBarNotification(pkg, pkg, 1, null, Process.myUid(), 0, n, Process.myUserHandle(), null, when);
    }

    /** The user taps an app's row (the list shows each row anew). */
    private void tap(ListView list, int position) throws InterruptedException {
        // Each tap builds a fresh row view from the adapter, and run(300) lets the app act on the
        // click before the next step.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        phone.run(300);
    }

    /** The phone's call state changes as the system reports it: to the listeners and by broadcast. */
    private void call(int state) throws InterruptedException {
        // The shadow's call state feeds the registered listeners. The broadcast carries the
        // matching EXTRA_STATE string: the nested choice maps ringing and offhook to their own
        // strings and any other state to idle.
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(state, "5550101");
        Intent changed = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        changed.putExtra(TelephonyManager.EXTRA_STATE, state == TelephonyManager.CALL_STATE_RINGING ? TelephonyManager.EXTRA_STATE_RINGING
                : state == TelephonyManager.CALL_STATE_OFFHOOK ? TelephonyManager.EXTRA_STATE_OFFHOOK : TelephonyManager.EXTRA_STATE_IDLE);
        changed.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5550101");
        phone.app.sendBroadcast(changed);
        // Half a second of app time, so each state is handled before the next one arrives.
        phone.run(500);
    }

    /** The phone's call log (the columns the app reads). */
    public static class CallLogStandIn extends ContentProvider {
        /**
         * Static, so the test can add rows without holding the provider instance. onCreate clears
         * the list when Robolectric creates the provider, so only rows added afterwards are
         * served. Each row must match the five columns in query, in order: id, number, date, type
         * and new.
         */
        static final List<Object[]> calls = new ArrayList<>();

        @Override
        public boolean onCreate() {
            calls.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Ignores projection, selection and sort order, and returns every stored row on each
            // query.
            MatrixCursor log = new MatrixCursor(new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE,
                    CallLog.Calls.TYPE, CallLog.Calls.NEW});
            for (Object[] call : calls) {
                log.addRow(call);
            }
            return log;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void onlyTheChosenAppsNotificationAndTheCallsReachTheBand() throws Exception {
        install("com.whatsapp", "WhatsApp");
        install("com.twitter.android", "Twitter");
        // the user gives the app notification access in the phone's settings
        Settings.Secure.putString(phone.app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(phone.app, NotificationsListener.class).flattenToString());

        NotificationsActivity screen = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.lv_notify);
        // Waits for three rows: the two installed apps plus the calls row at position 0, whose
        // switch is clicked below.
        assertTrue(phone.until(() -> list.getAdapter().getCount() == 3, 5000));
        // with nothing chosen yet every app shows on: the user turns Twitter off and WhatsApp on
        // (the list sorts by the band's app type: Twitter 7, WhatsApp 10), and calls on
        tap(list, 1);
        tap(list, 2);
        ((Switch) list.getAdapter().getView(0, null, list).findViewById(R.id.app_picker_list_item_checkbox)).performClick();
        // the band is told the chosen types and shown WhatsApp's picture once
        assertTrue(phone.bandGot(2, 81, 131));
        assertTrue(phone.bandGot(1, 81, 128));
        // Byte 7 of that message is 10, WhatsApp's type in the ordering noted above.
        assertEquals(10, phone.lastTo(81, 128)[7]);

        // a notification of each app: only WhatsApp's goes to the band, with its time
        NotificationsListener listener = ServiceHost.service(NotificationsListener.class);
        // Both notifications share one post time, taken from this calendar.
        Calendar at = Calendar.getInstance();
        at.set(2024, Calendar.MARCH, 9, 14, 5, 30);
        listener.onNotificationPosted(posted("com.twitter.android", "Tweet", at.getTimeInMillis()));
        listener.onNotificationPosted(posted("com.whatsapp", "Bob", at.getTimeInMillis()));
        assertTrue(phone.bandGot(2, 81, 128));
        // One more second gives a Twitter message time to arrive. Exactly two 81/128 messages (the
        // picture and WhatsApp's notification) then show that none was sent.
        phone.run(1000);
        assertEquals(2, phone.band.received(81, 128).size());
        // Bytes 3 to 5 are the hour, minute and second set on the calendar, and byte 7 is again
        // 10.
        assertArrayEquals(new byte[]{24, 3, 9, 14, 5, 30, 1, 10, 0, 0, 0, 0, 0, 0}, phone.lastTo(81, 128));

        // a call answered and ended, then one missed: ringing, accepted, ended, ringing, missed
        Robolectric.setupContentProvider(CallLogStandIn.class, "call_log");
        call(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(phone.bandGot(1, 80, 103));
        // Ringing and then offhook give the band 80/103 and then 80/100.
        call(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(phone.bandGot(1, 80, 100));
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(phone.bandGot(1, 80, 101));
        call(TelephonyManager.CALL_STATE_RINGING);
        // The missed row is added between the second ringing and idle, so it is in the log when
        // that call ends. With it, the ending yields 80/102 instead of the 80/101 the first call
        // got.
        CallLogStandIn.calls.add(new Object[]{7L, "5550101", System.currentTimeMillis(), CallLog.Calls.MISSED_TYPE, 1});
        call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(phone.bandGot(1, 80, 102));
        // Two ringings give two 80/103 messages, and only the answered call's end gave 80/101.
        assertEquals(2, phone.band.received(80, 103).size());
        assertEquals(1, phone.band.received(80, 101).size());
    }
}
