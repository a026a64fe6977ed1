// Stand-in for com.twitter.sdk.android.Twitter (Twitter Kit), which cannot be fetched. It only
// keeps the auth config it is given; no sign-in is possible with it.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

public class Twitter {

    private final TwitterAuthConfig authConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }
}
