/*
 * Stand-in for the part of the Android host that Robolectric leaves out: creating the app's own
 * services. Android creates a service when it is first started or bound, keeps one instance, hands
 * each startService intent to onStartCommand and each binding the binder onBind returns. Robolectric
 * only records those calls; this class plays the host for them. Install it before the app's
 * Application.onCreate (HostApplication does), then let idle() run the queues.
 */
package com.cyrero.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public final class ServiceHost {

    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application app;
    private static int startId;

    private ServiceHost() {
    }

    /** Registers every service of the manifest, so that a binding creates it on first use. */
    public static void install(Application application) {
        app = application;
        running.clear();
        try {
            ServiceInfo[] services = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services) {
                ComponentName name = new ComponentName(app, info.name);
                Intent intent = new Intent().setComponent(name);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, new LazyBinder(intent));
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The running instance of a service, created (onCreate) on first use. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) controller(new Intent(app, type)).get();
    }

    private static ServiceController<? extends Service> controller(Intent intent) {
        String name = intent.getComponent().getClassName();
        ServiceController<? extends Service> controller = running.get(name);
        if (controller == null) {
            try {
                controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // kept before create(): Robolectric idles the main looper after onCreate, which may
            // already deliver a binding of this service
            running.put(name, controller);
            controller.create();
        }
        return controller;
    }

    /** Runs the main looper and delivers started and stopped services until nothing is left. */
    public static void idle() {
        ShadowApplication host = shadowOf(app);
        boolean busy = true;
        while (busy) {
            shadowOf(Looper.getMainLooper()).idle();
            busy = false;
            Intent intent;
            while ((intent = host.getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    controller(intent).withIntent(intent).startCommand(0, ++startId);
                    busy = true;
                }
            }
            while ((intent = host.getNextStoppedService()) != null) {
                ServiceController<? extends Service> controller =
                        intent.getComponent() == null ? null : running.remove(intent.getComponent().getClassName());
                if (controller != null) {
                    controller.destroy();
                    busy = true;
                }
            }
        }
    }

    /**
     * Idles for a while, for work that other threads post back to the main looper. The device's
     * clock (SystemClock) runs along, so delayed messages of the app's handlers fall due as well.
     */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            idle();
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        } while (System.currentTimeMillis() < end);
        idle();
    }

    /**
     * As idleFor, but the device's clock keeps pace with the real one, so that the app's delayed
     * messages and the work of its other threads come in the order they would on a phone.
     */
    public static void idleInPace(long millis) throws InterruptedException {
        long now = System.currentTimeMillis();
        long end = now + millis;
        do {
            idle();
            Thread.sleep(10);
            long before = now;
            now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - before));
        } while (now < end);
        idle();
    }

    /** The binder handed to a binding; it creates the service and asks onBind when first used. */
    private static final class LazyBinder extends Binder {
        private final Intent intent;
        private IBinder binder;

        LazyBinder(Intent intent) {
            this.intent = intent;
        }

        private IBinder binder() {
            if (binder == null) {
                binder = controller(intent).get().onBind(intent);
            }
            return binder;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            return binder() == null ? null : binder().queryLocalInterface(descriptor);
        }

        @Override
        public String getInterfaceDescriptor() {
            try {
                return binder() == null ? null : binder().getInterfaceDescriptor();
            } catch (RemoteException e) {
                return null;
            }
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            return binder() != null && binder().transact(code, data, reply, flags);
        }
    }
}
