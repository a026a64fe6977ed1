package com.cyrero.movebond.fota;

import static com.cyrero.movebond.CloudScreens.dialog;
import static com.cyrero.movebond.CloudScreens.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.android.fota.jni.FotaManager;
import com.cyrero.movebond.R;
import com.cyrero.movebond.fota.service.DownloadService;
import com.cyrero.movebond.fota.service.FotaCheckService;
import com.cyrero.movebond.models.Bands;
import com.cyrero.movebond.models.moveband.MovebandSettingActivity;
import com.cyrero.movebond.util.SyncSettingsDataPreference;
import com.cyrero.standin.BandStandIn;
import com.cyrero.standin.FotaStandIn;
import com.cyrero.standin.HostApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The band's firmware update from its settings screen (check, download with its SHA-1 test, the
 * image to the band), against the firmware server's, the band's and the cloud's stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class FotaUpdateTest {

    private static final String ADDRESS = "C0:FF:EE:00:05:07";

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] image = FotaTests.image(300_000, "V0.5.7");
    private File packages;
    private FotaStandIn fota;
    private Bands bands;
    private BandStandIn.Band band;
    private MovebandSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        FotaTests.freshProcess();
        packages = Files.createTempDirectory("fota-packages").toFile();
        fota = FotaTests.server(packages);
        bands = Bands.start();
    }

    @After
    public void tearDown() throws Exception {
        // no FotaManager of this test's app is left to a later test's
        FotaManager.close();
        FotaTests.stop(fota, packages);
        bands.stop();
    }

    /**
     * The user's band (V0.5.6) connected with this battery level; the app asks the firmware server
     * on connecting, which has nothing new yet. Then the new firmware is published, and the band's
     * settings screen opened. Returns the image file on the server.
     */
    private File connectAndPublish(int battery) throws Exception {
        band = bands.paired(ADDRESS, "MOVEBAND-01").battery(battery, false)
                .versions(FotaTests.CUREF, "V0.5.6", "357000000000042");
        bands.connect(ADDRESS);
        SyncSettingsDataPreference settings = SyncSettingsDataPreference.getInstance(app);
        assertTrue(bands.until(() -> "V0.5.6".equals(settings.getRomVersion()) && settings.getBatteryLevel() == battery
                && !FotaTests.sent(FotaCheckService.ACTION_CHECK_FINISHED).isEmpty(), 30_000));
        File published = FotaTests.publish(packages, image);
        screen = Robolectric.buildActivity(MovebandSettingActivity.class).setup().get();
        return published;
    }

    /** Presses the check button and waits for the answer the screen shows. */
    private Dialog check() throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        press(screen, R.id.check_firmware_version_layout);
        assertTrue(bands.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && !message(ShadowDialog.getLatestDialog()).isEmpty(), 30_000));
        return dialog();
    }

    /** The message of one of the app's CustomDialogs; "" for another dialog (the download spinner). */
    private static String message(Dialog dialog) {
        TextView message = dialog.findViewById(R.id.dialog_custom_message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void theBandIsUpdatedFromItsSettingsScreenAndThenHasNoUpdate() throws Exception {
        connectAndPublish(80);
        Dialog offer = check();
        assertEquals(app.getString(R.string.new_firmware_is_update), message(offer));

        press(offer, R.id.dialog_custom_positive);
        String finished = app.getString(R.string.update_finished);
        assertTrue(bands.until(() -> finished.equals(message(ShadowDialog.getLatestDialog())), 120_000));
        // downloaded with rising progress, then checked
        List<Intent> progress = FotaTests.sent(DownloadService.ACTION_PUBLISH_PROGRESS);
        assertTrue(progress.size() > 10);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i).getIntExtra(DownloadService.EXTRA_DOWNLOAD_PROGRESS, 0)
                    > progress.get(i - 1).getIntExtra(DownloadService.EXTRA_DOWNLOAD_PROGRESS, 0));
        }
        assertEquals(image.length + 3 * "MB12_C057.bin resources".length(),
                progress.get(0).getLongExtra(DownloadService.EXTRA_DOWNLOAD_TOTAL_SIZE, 0));
        assertEquals(1, FotaTests.sent(DownloadService.ACTION_DOWNLOAD_COMPLETE).size());
        // the image went to the band block by block, and the screen showed it
        List<Intent> flashed = FotaTests.sent("BluetoothGattUpdateProcess");
        assertEquals(100, flashed.get(flashed.size() - 1).getIntExtra("progess", 0));
        assertEquals(100, screen.progressBar.getProgress());
        assertEquals(0, FotaManager.getInstance().getDownloadFolder().listFiles().length);

        // the band restarts on the new image, comes back and tells its version, which the screen shows
        TextView version = (TextView) screen.findViewById(R.id.firmware_version);
        assertTrue(bands.until(() -> "V0.5.7".equals(version.getText().toString()), 30_000));
        assertEquals("V0.5.7", band.mainVersion());
        assertEquals("V0.5.7", SyncSettingsDataPreference.getInstance(app).getRomVersion());
        // the update ended once, and nothing failed after the band's restart
        List<String> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown.add(message(dialog));
        }
        assertEquals(1, Collections.frequency(shown, finished));
        assertFalse(shown.contains(app.getString(R.string.update_failed)));
        assertFalse(shown.contains(app.getString(R.string.connected_interrupted)));

        assertEquals(app.getString(R.string.lastest_version_no_update), message(check()));
        List<Intent> checks = FotaTests.sent(FotaCheckService.ACTION_CHECK_FINISHED);
        assertEquals(FotaCheckService.RESULT_FOTA_CHECK_NO_NEW_VERSION,
                checks.get(checks.size() - 1).getIntExtra(FotaCheckService.EXTRA_CHECK_RESULT, -1));
    }

    @Test
    public void aDownloadThatDoesNotMatchItsChecksumIsRefused() throws Exception {
        File published = connectAndPublish(80);
        Dialog offer = check();
        // the file on the download server changes after the check gave its checksum
        try (RandomAccessFile file = new RandomAccessFile(published, "rw")) {
            file.seek(1000);
            file.write(image[1000] ^ 0x5a);
        }

        press(offer, R.id.dialog_custom_positive);
        String failed = app.getString(R.string.downloading_failed_from_fota_server);
        assertTrue(bands.until(() -> failed.equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 60_000));
        assertEquals(1, FotaTests.sent(DownloadService.ACTION_DOWNLOAD_FAILED).size());
        assertTrue(FotaTests.sent(DownloadService.ACTION_DOWNLOAD_COMPLETE).isEmpty());
        assertEquals(0, FotaManager.getInstance().getDownloadFolder().listFiles().length);
        // nothing went to the band
        assertTrue(FotaTests.sent("BluetoothGattUpdateProcess").isEmpty());
        assertEquals("V0.5.6", band.mainVersion());
    }

    @Test
    public void aBandWithALowBatteryIsNotUpdated() throws Exception {
        connectAndPublish(15);
        press(check(), R.id.dialog_custom_positive);

        assertEquals(app.getString(R.string.make_sure_your_battery_level), message(dialog()));
        assertTrue(FotaTests.sent(DownloadService.ACTION_PUBLISH_PROGRESS).isEmpty());
        assertTrue(FotaTests.sent("BluetoothGattUpdateProcess").isEmpty());
        assertEquals("V0.5.6", band.mainVersion());
    }
}
