package com.cyrero.movebond.models.moveband;

import android.os.Bundle;

import com.cyrero.movebond.data.net.WebAPI;
import com.cyrero.movebond.models.activity.OfficeWebsiteActivity;

/**
 * Shows the user manual page in the same WebView screen as OfficeWebsiteActivity. It is opened
 * from the band page and from the app-update notification, neither of which passes an extra; the
 * fixed address is put under the "url" extra that OfficeWebsiteActivity loads and compares load
 * errors against.
 */
public class HelpActivity extends OfficeWebsiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", WebAPI.URL_USER_MANUAL);
        super.onCreate(savedInstanceState);
    }
}
