/*
 * The app's own Application as the Robolectric host starts it, with the host's service part
 * (ServiceHost) and what a phone has (Phone) in place before the app's onCreate binds its first
 * service.
 */
package com.cyrero.standin;

import com.cyrero.movebond.AndroidApplication;

public class HostApplication extends AndroidApplication {

    @Override
    public void onCreate() {
        ServiceHost.install(this);
        Phone.install(this);
        super.onCreate();
    }
}
