package com.cyrero.movebond.fota;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.android.fota.jni.FotaManager;
import com.cyrero.movebond.fota.downloadengine.DownloadEngine;
import com.cyrero.movebond.fota.downloadengine.SqlLiteTaskManager;
import com.cyrero.movebond.fota.misc.FotaConstants;
import com.cyrero.movebond.fota.ota.LocalFile;
import com.cyrero.movebond.fota.service.DownloadService;
import com.cyrero.movebond.fota.service.FotaCheckService;
import com.cyrero.standin.FotaStandIn;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * What the FOTA tests share: the firmware server's stand-in and the package it publishes, and the
 * app's FOTA part anew as in a new app process.
 */
public final class FotaTests {

    static final String CUREF = "MB12-2AALEU0";
    /** The package brings V0.5.6 (fv "0.5.6") to "057"; its image says "V0.5.7". */
    static final String IMAGE = "MB12_VM057.img";
    static final String[] OTHER_FILES = {"MB12_C057.bin", "MB12_S057.bin", "MB12_Q057.bin"};

    private FotaTests() {
    }

    /**
     * A band image as the band takes it: a 36-byte header (code size at bytes 4..7, version text
     * at bytes 12..27), then the code.
     */
    static byte[] image(int codeSize, String version) {
        byte[] image = new byte[36 + codeSize];
        new Random(codeSize).nextBytes(image);
        ByteBuffer header = ByteBuffer.wrap(image).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(4, codeSize);
        byte[] text = new byte[16];
        System.arraycopy(version.getBytes(StandardCharsets.US_ASCII), 0, text, 0, version.length());
        System.arraycopy(text, 0, image, 12, text.length);
        return image;
    }

    /** Publishes the package for CUREF to 057: the band image and the three files that go with it. */
    static File publish(File packages, byte[] image) throws IOException {
        File pkg = new File(packages, CUREF + "/057");
        assertTrue(pkg.mkdirs());
        Files.write(new File(pkg, IMAGE).toPath(), image);
        for (String name : OTHER_FILES) {
            Files.write(new File(pkg, name).toPath(), (name + " resources").getBytes(StandardCharsets.US_ASCII));
        }
        return new File(pkg, IMAGE);
    }

    /**
     * The firmware server with the packages of the folder, reached as Java's HTTPS proxy (the
     * trust store for its download server is set for the whole JVM, in pom.xml).
     */
    public static FotaStandIn server(File packages) throws IOException {
        FotaStandIn fota = FotaStandIn.start(packages);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(fota.port()));
        return fota;
    }

    /** Stops the server and deletes its packages folder. */
    public static void stop(FotaStandIn fota, File packages) throws IOException {
        fota.stop();
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        try (Stream<Path> files = Files.walk(packages.toPath())) {
            for (Path path : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
                Files.delete(path);
            }
        }
    }

    /**
     * The FOTA singletons and the AsyncTask queue anew, as a new app process has them (they outlive
     * a test in one JVM: an earlier test's band connection may have left otaTask's FOTA check in
     * the queue, waiting two minutes for a server it could not reach).
     */
    static void freshProcess() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, "AsyncTask");
            thread.setDaemon(true);
            return thread;
        }));
        set(FotaManager.class, "instance", null);
        set(DownloadEngine.class, "sInstance", null);
        set(SqlLiteTaskManager.class, "sInstance", null);
        set(LocalFile.class, "filesDir", Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/" + FotaConstants.UPDATE_FILE_DIR_OTA);
        DownloadService.bPrepare = false;
        FotaCheckService.isChecking = false;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** The broadcasts the app has sent with this action, oldest first. */
    static List<Intent> sent(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Object intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().toArray()) {
            if (intent != null && action.equals(((Intent) intent).getAction())) {
                sent.add((Intent) intent);
            }
        }
        return sent;
    }
}
