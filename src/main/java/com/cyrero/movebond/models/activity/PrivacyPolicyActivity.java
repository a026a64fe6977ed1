package com.cyrero.movebond.models.activity;

import android.os.Bundle;

import com.cyrero.movebond.data.net.WebAPI;

/**
 * Shows the privacy policy page in the same WebView screen as OfficeWebsiteActivity. Callers pass
 * no extra; the fixed address is put under the "url" extra that OfficeWebsiteActivity loads and
 * compares load errors against.
 */
public class PrivacyPolicyActivity extends OfficeWebsiteActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", WebAPI.URL_PRIVACY_POLICY);
        super.onCreate(savedInstanceState);
    }
}
