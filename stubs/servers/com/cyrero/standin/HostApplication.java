/*
 * The app's own Application as the Robolectric host starts it, with the host's service part
 * (ServiceHost) and what a phone has (Phone) in place before the app's onCreate binds its first
 * service.
 */
package com.cyrero.standin;

import android.os.Handler;
import android.os.HandlerThread;

import com.cyrero.movebond.AndroidApplication;

import java.util.concurrent.CountDownLatch;

public class HostApplication extends AndroidApplication {

    /** Opened once the next test's app is made. */
    private static CountDownLatch nextApp = new CountDownLatch(0);

    @Override
    public void onCreate() {
        ServiceHost.install(this);
        Phone.install(this);
        super.onCreate();
        nextApp.countDown();
    }

    /**
     * A class's tests share one process, and the band link's thread of a test's app runs on into
     * the next test. It waits until the next test's app is made: Robolectric makes it under a lock
     * that the thread's Bluetooth calls also take, while the app's onCreate waits for the
     * BluetoothAdapter class that the thread holds.
     */
    @Override
    public void onTerminate() {
        CountDownLatch made = new CountDownLatch(1);
        nextApp = made;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && "ble-Hand".equals(thread.getName()) && ((HandlerThread) thread).getLooper() != null) {
                new Handler(((HandlerThread) thread).getLooper()).postAtFrontOfQueue(() -> {
                    try {
                        made.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
        super.onTerminate();
    }
}
