/*
 * Shows a font download site in a WebView and saves archive downloads into the app's external
 * files directory. initView loads the start page, sets up zoom and scripting, keeps link taps
 * inside the same view and installs a download listener. Each URL ending in .zip or .rar starts a
 * DownloadTask. A successful download sets this activity's result to RESULT_OK with an operate
 * extra of 110, which the caller receives once the screen finishes.
 */
package com.melladex.textaddsticker.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixralio.map.base.BaseActivty;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.model.text.DownloadTask;

/**
 *  字体素材下载界面
 */
public class TypefaceWebActivity extends BaseActivty {


    private static final String TAG = "TypefaceWebActivity";

    private WebView mWeb;


    private String base_url = "https://www.freefontspro.com/cn/";

    @Override
    public int getRootView() {
        return R.layout.activity_typeface_web;
    }

    @Override
    public void initView() {
        TextView textTitle = findViewById(R.id.text_title);
        textTitle.setText("字体下载");
        mWeb = findViewById(R.id.web_activity_typeface_web);
        mWeb.loadUrl(base_url);
        mWeb.getSettings().setJavaScriptEnabled(true);
        mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWeb.getSettings().setSupportZoom(true);
        // An initial scale of 25 percent with a wide viewport shows the page at desktop width,
        // zoomed out; the zoom settings let the user pinch in.
        mWeb.setInitialScale(25);
        mWeb.getSettings().setUseWideViewPort(true);
        mWeb.getSettings().setBuiltInZoomControls(true);
        // Each link tap is loaded into this same WebView instead of being handed to an outside
        // browser.
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.loadUrl(request.getUrl().toString());
                } else {
                    view.loadUrl(request.toString());
                }
                return false;
            }
        });
        mWeb.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only archive links are handled; an empty URL or any other file type falls
                // through both branches and nothing happens.
                if (!TextUtils.isEmpty(url) && url.endsWith(".zip")) {
                    // 开始下载
                    String path = getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".zip";
                    DownloadTask task = new DownloadTask(url, path, TypefaceWebActivity.this);
                    task.setOnCompleteCallback(new DownloadTask.OnCompleteCallback() {
                        @Override
                        public void complete(Boolean isSuccess, String finalPath, String extractPath) {
                            if (isSuccess) {
                                // The launching intent is reused as the result; a failed download
                                // leaves the result unset.
                                Intent intent = getIntent();
                                intent.putExtra("operate", 110);
                                setResult(RESULT_OK,intent);
                            }
                        }
                    });
                    task.execute();
                } else if (!TextUtils.isEmpty(url) && url.endsWith(".rar")) {
                    // 开始下载
                    String path = getExternalFilesDir("").getAbsolutePath() + "/" + System.currentTimeMillis() + ".rar";
                    // Same flow as the .zip branch; only the saved file's extension differs.
                    DownloadTask task = new DownloadTask(url, path, TypefaceWebActivity.this);
                    task.setOnCompleteCallback(new DownloadTask.OnCompleteCallback() {
                        @Override
                        public void complete(Boolean isSuccess, String finalPath, String extractPath) {
                            if (isSuccess) {
                                Intent intent = getIntent();
                                intent.putExtra("operate", 110);
                                setResult(RESULT_OK,intent);
                            }
                        }
                    });
                    task.execute();
                }
            }
        });

    }

    @Override
    public void initData() {

    }

}
