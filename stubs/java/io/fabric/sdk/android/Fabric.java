// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK), which cannot be fetched. It only keeps
// the context and the kit it is given; it starts nothing.
package io.fabric.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.Twitter;

public class Fabric {

    private static volatile Fabric instance;

    private final Context context;
    private final Twitter twitter;

    private Fabric(Context context, Twitter twitter) {
        this.context = context;
        this.twitter = twitter;
    }

    /**
     * Each call replaces what an earlier call kept.
     */
    public static Fabric with(Context context, Twitter twitter) {
        instance = new Fabric(context, twitter);
        return instance;
    }
}
