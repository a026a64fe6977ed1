package com.cyrero.movebond.models.activity;

/**
 * Shows the page named by the "url" extra in a WebView. This is exactly what OfficeWebsiteActivity
 * does (same extra, same WebView screen and Back rule), so it is reused as it is.
 */
public class AboutWebActivity extends OfficeWebsiteActivity {
}
