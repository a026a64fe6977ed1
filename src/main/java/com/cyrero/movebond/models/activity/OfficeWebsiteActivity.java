/*
 * Shows a web page whose address comes from the launching intent's "url" extra, keeping all
 * navigation inside a WebView. init turns on zoom, JavaScript and fit-to-width layout, sends
 * downloads to an outside viewer, and installs a WebViewClient that shows a "please wait" dialog
 * when a page starts and dismisses it when the page finishes. The dialog field is shared by that
 * client, the three back-key handlers and onDestroy. Back first dismisses a showing dialog and
 * otherwise finishes the activity, never stepping back through page history.
 */
package com.cyrero.movebond.models.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrero.movebond.R;
import com.cyrero.movebond.common.BaseActivity;
import com.cyrero.movebond.util.LogUtil;

public class OfficeWebsiteActivity extends BaseActivity {

    private WebView aboutWeb;
    private ProgressDialog mProgressDialog;
    /**
     * Error flags, cleared at each page start and set in onReceivedError depending on which URL
     * failed.
     */
    private boolean goFirst;
    private boolean goFinish;
    private boolean isNotFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_office_website);
        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.blue_10b1fe));
        }
        aboutWeb = (WebView) findViewById(R.id.about_web_more);

        init();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here so the dialog does not outlive the activity's window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        String url = getIntent().getStringExtra("url");
        WebSettings webSettings = aboutWeb.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);

        // Wide viewport plus overview mode open the page zoomed out to fit the screen width.
        webSettings.setUseWideViewPort(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        // The WebView does not save downloads itself; each one is handed to another app through
        // myWebViewDownloadListener.
        aboutWeb.setDownloadListener(new myWebViewDownloadListener());

        aboutWeb.loadUrl(url);

        aboutWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in this view and returning true keeps every navigation inside
                // the WebView instead of opening a browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                goFirst = false;
                goFinish = false;

                // Created only while the field is null. The reference stays after dismissal, so
                // later page starts within this activity do not show the dialog again.
                if (mProgressDialog == null) {
                    mProgressDialog = ProgressDialog.show(OfficeWebsiteActivity.this, null, getResources().getString(R.string.please_wait));
                    // Cancelable lets the back key close the dialog, while touches outside it do
                    // not.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);

                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                // A failure on the URL this activity was opened with sets goFinish; a failure on
                // any later page sets goFirst.
                if (getIntent().getStringExtra("url").equals(failingUrl)) {
                    goFinish = true;
                } else {
                    goFirst = true;
                }

                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });
        // Handles back while the WebView holds focus, using the same dismiss-or-finish rule as
        // onKeyDown and onBackPressed; returning true consumes the key.
        aboutWeb.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.i("OfficeWebsiteActivity", "onKey:" + (keyCode == KeyEvent.KEYCODE_BACK));
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    } else {
                        finish();
                    }
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.i("OfficeWebsiteActivity", "onKeyDown:" + (keyCode == KeyEvent.KEYCODE_BACK));
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        LogUtil.i("OfficeWebsiteActivity", "onBackPressed");
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        } else {
            finish();
        }
    }

    /**
     * Opens a download URL with ACTION_VIEW so another installed app handles it. If no app can,
     * the download is only logged, and a null URL is ignored.
     */
    private class myWebViewDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            if (url != null) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtil.i("OfficeWebsiteActivity", "no app to view download: " + url);
                }
            }
        }

    }
}
