/*
 * Lets the user search images with one of three web engines in a WebView and long-press a picture
 * to save it, then returns the saved file's path to the caller as the activity result. The
 * engine's URL prefix lives in searchUrl: initSearchEngine restores it from SaveUtils, the engine
 * rows in onClick replace it, and search() appends the typed text to it. A long press on an image
 * asks for confirmation and requests storage permissions. It then either decodes a base64 data URL
 * inline or downloads the image with OkHttp; both paths write into the net_sticker directory and
 * finish on the UI thread through mHandler.
 */
package com.melladex.textaddsticker.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.permissionx.guolindev.PermissionX;
import com.permissionx.guolindev.callback.RequestCallback;
import com.ixralio.common_library.utils.FileUtils;
import com.ixralio.common_library.utils.SaveUtils;
import com.ixralio.map.base.BaseActivty;
import com.melladex.textaddsticker.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StickerDownloadActivity extends BaseActivty implements View.OnClickListener {

    private ImageView mImgStickerDownloadSearch;
    private EditText mEditStickerDownloadSearch;
    private TextView mTvStickerDownloadCancel;
    private WebView mWebStickerDownload;
    private LinearLayout mLlSearchEngineChange, mLlSearchBiying, mLlSearchSougou, mLlSearchBaidu;

    /**
     * Prefix of the current engine's search URL, ending in its query parameter name; set in
     * initData before the user can trigger a search.
     */
    private String searchUrl;
    /**
     * Created when the activity is constructed on the main thread, so runnables posted from
     * OkHttp's callback thread run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.myLooper());

    @Override
    public int getRootView() {
        return R.layout.activity_sticker_download;
    }

    @Override
    public void initView() {
        mImgStickerDownloadSearch = findViewById(R.id.img_sticker_download_search);
        mEditStickerDownloadSearch = findViewById(R.id.edit_sticker_download_search);
        mTvStickerDownloadCancel = findViewById(R.id.tv_sticker_download_cancel);
        mWebStickerDownload = findViewById(R.id.web_sticker_download);
        mLlSearchEngineChange = findViewById(R.id.ll_search_engine_change);
        mLlSearchBiying = findViewById(R.id.ll_search_biying);
        mLlSearchSougou = findViewById(R.id.ll_search_sougou);
        mLlSearchBaidu = findViewById(R.id.ll_search_baidu);

        // One click handler serves the cancel/search label, the search icon that toggles the
        // engine chooser, and the three engine rows.
        mTvStickerDownloadCancel.setOnClickListener(this);
        mImgStickerDownloadSearch.setOnClickListener(this);
        mLlSearchBiying.setOnClickListener(this);
        mLlSearchSougou.setOnClickListener(this);
        mLlSearchBaidu.setOnClickListener(this);

        mEditStickerDownloadSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware Enter delivers both a key-down and a key-up event; ignoring the up
                // event keeps one press from searching twice.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                    return false;
                }
                // Searches on the keyboard's search action or on Enter key-down; other actions
                // return false so the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        //获取焦点
        mEditStickerDownloadSearch.post(new Runnable() {
            // Posted to the view's queue so it runs after layout, once the field is attached and
            // can take focus and show the keyboard.
            public void run() {
                mEditStickerDownloadSearch.requestFocus();
                //调起键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.showSoftInput(mEditStickerDownloadSearch, 0);
            }
        });

        mEditStickerDownloadSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The label doubles as the mode flag read in onClick: with empty text the button
                // closes the screen, otherwise it searches.
                if (TextUtils.isEmpty(s.toString())) {
                    mTvStickerDownloadCancel.setText("取消");
                } else {
                    mTvStickerDownloadCancel.setText("搜索");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void search() {
        // The text is URL-encoded and appended to the engine prefix. For example, a prefix ending
        // in "q=" plus "cat & dog" gives "...q=cat%20%26%20dog".
        loadUrl(searchUrl + Uri.encode(mEditStickerDownloadSearch.getText().toString()));
        // Hides the keyboard after submitting so it does not cover the results page.
        hideSoftWindow();
        // Tells the user to long-press an image to download it; the action has an empty handler
        // because Snackbar dismisses itself when its action is clicked.
        Snackbar.make(mWebStickerDownload, "长按图片下载", Snackbar.LENGTH_LONG)
                .setAction("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    public void hideSoftWindow() {
        //隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The keyboard was shown with flags 0, not SHOW_FORCED, so HIDE_NOT_ALWAYS does hide
            // it.
            imm.hideSoftInputFromWindow(mEditStickerDownloadSearch.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initData() {
        // The engine must be chosen before the page is used, since search() prepends searchUrl.
        initSearchEngine();
        initWebview();
    }

    private void initSearchEngine() {
        String engineKey = "sticker_default_engine";
        // An empty stored value means no engine was ever chosen; Bing is then used, without saving
        // it.
        String defaultKey = SaveUtils.getString(engineKey, "");
        if (TextUtils.isEmpty(defaultKey)) {
            searchUrl = "https://cn.bing.com/images/search?q=";
            mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_biying);
        } else {
            searchUrl = defaultKey;
            // The icon is picked by URL prefix; a stored value matching none of the three prefixes
            // is still used for searching but leaves the icon unchanged.
            if (searchUrl.startsWith("https://pic.sogou.com/pics")) {
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_sougou);
            } else if (searchUrl.startsWith("https://cn.bing.com")) {
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_biying);
            } else if (searchUrl.startsWith("https://m.baidu.com/sf/vsearch")) {
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_baidu);
            }
        }
    }

    private void initWebview() {
        mWebStickerDownload.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each page load fetch from the network.
        mWebStickerDownload.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebStickerDownload.getSettings().setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mWebStickerDownload.getSettings().setSafeBrowsingEnabled(false);
        }
        // Keeps every link inside this WebView by loading it here and returning true, rather than
        // letting the system open a browser.
        mWebStickerDownload.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("StickerDownloadActivity", request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                } else {
                    Log.d("StickerDownloadActivity", request.toString());
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
        // Returning false from clickWebItem lets the WebView handle presses on anything that is
        // not an image.
        mWebStickerDownload.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return clickWebItem();
            }
        });
    }

    private boolean clickWebItem() {

        // The hit test describes the element under the last touch, so reading it in the long-press
        // handler identifies what was pressed.
        final WebView.HitTestResult hitTestResult = mWebStickerDownload.getHitTestResult();
        // 如果是图片类型或者是带有图片链接的类型
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 弹出保存图片的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(StickerDownloadActivity.this);
            builder.setTitle("提示");
            builder.setMessage("保存图片到本地");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //下载图片到本地
                    requestPermission(hitTestResult);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.create().show();

            // Consuming the press stops the WebView's own long-press handling for images.
            return true;
        }
        return false;
    }

    private void requestPermission(WebView.HitTestResult hitTestResult) {
        // For both image hit types the extra holds the image URL, either http(s) or a data URL; it
        // is read now, before the asynchronous permission request.
        final String url = hitTestResult.getExtra();
        PermissionX.init(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied, nothing happens and no message is shown.
                        if (allGranted) {
                            if (TextUtils.isEmpty(url)) {
                                Toast.makeText(StickerDownloadActivity.this, "图片地址有误", Toast.LENGTH_SHORT).show();
                            } else {
                                startDownload(url);
                            }
                        }
                    }

                });
    }

    public void loadUrl(String url) {
        mWebStickerDownload.loadUrl(url);
    }

    private void startDownload(String url) {
        // Data URLs carry the image inline and are decoded here; any other URL is fetched over the
        // network.
        if (url.startsWith("data")) {
            //base64：data:image/png;base64,xxx
            String[] btest = url.split(",");
            // No comma means there is no payload, and it is reported as a failed download.
            if (btest == null || btest.length < 2) {
                Toast.makeText(this, "下载失败", Toast.LENGTH_SHORT).show();
                return;
            }
            String bstr = btest[1];
            try {
                byte[] bytes = Base64.decode(bstr, Base64.DEFAULT);
                // The bytes are decoded and re-encoded as PNG, so the saved file is PNG whatever
                // format the data URL declared; an undecodable payload makes decodeByteArray
                // return null, and the compress call then throws into the catch below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // Named by the current time in milliseconds with no extension, inside the
                // net_sticker directory.
                String path = FileUtils.getFilePath(this, "net_sticker") + "/" + System.currentTimeMillis();
                FileOutputStream fileOutputStream = new FileOutputStream(path);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.close();
                // Setting the result and finishing go through mHandler, the same route the network
                // download uses.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = StickerDownloadActivity.this.getIntent();
                        i.putExtra("path", path);
                        StickerDownloadActivity.this.setResult(RESULT_OK, i);

                        StickerDownloadActivity.this.finish();
                    }
                });
            } catch (Exception e) {
                // Any failure here is only logged; the screen stays open and no message is shown.
                e.printStackTrace();
            }
        } else {
            normalDownload(url);
        }
    }

    private void normalDownload(String path) {
        // A new client for each download; enqueue runs the request on OkHttp's own threads and
        // invokes the callback there, not on the UI thread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        final Request.Builder builder = new Request.Builder();
        builder.url(path);
        builder.method("GET", null);
        Request request = builder.build();
        Call mcall = mOkHttpClient.newCall(request);
        mcall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //下载失败
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted because the callback runs on a background thread without a
                        // looper, where a Toast cannot be created.
                        Toast.makeText(StickerDownloadActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Only status 200 counts as success; OkHttp follows redirects, so the final code
                // is checked, and other 2xx codes are treated as failures.
                if (response.code() != 200) {
                    //下载失败
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(StickerDownloadActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // The body is streamed to disk in 1 KB chunks rather than loaded whole, so large
                // images do not need to fit in memory.
                InputStream inputStream = response.body().byteStream();
                final String file = FileUtils.getFilePath(StickerDownloadActivity.this, "net_sticker") + "/" + System.currentTimeMillis();
                Log.d("GifDownloadActivity", file);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int n = -1;
                // read returns -1 at end of stream; each pass writes the n bytes read, from 1 to
                // 1024.
                while ((n = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, n);
                    fileOutputStream.flush();
                }
                fileOutputStream.close();
                inputStream.close();
                //返回下载结果
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The file path goes back in the launching intent under "path", with
                        // RESULT_OK.
                        Intent i = StickerDownloadActivity.this.getIntent();
                        i.putExtra("path", file);
                        StickerDownloadActivity.this.setResult(RESULT_OK, i);

                        StickerDownloadActivity.this.finish();
                    }
                });

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //切换搜索引擎选择面板
            case R.id.img_sticker_download_search:
                // Tapping the engine icon shows or hides the engine chooser.
                if (mLlSearchEngineChange.getVisibility() == View.VISIBLE) {
                    mLlSearchEngineChange.setVisibility(View.GONE);
                } else {
                    mLlSearchEngineChange.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_sticker_download_cancel:
                // The label set by the text watcher decides the action: "取消" closes the screen
                // without a result, and any other label searches.
                if (mTvStickerDownloadCancel.getText().equals("取消")) {
                    finish();
                } else {
                    search();
                }
                break;
            case R.id.ll_search_biying:
                // Each engine row switches searchUrl at once, saves it as the default for next
                // time, updates the icon and closes the chooser; its prefix matches the one tested
                // in initSearchEngine.
                String biyingUrl = "https://cn.bing.com/images/search?q=";
                searchUrl = biyingUrl;
                SaveUtils.putString("sticker_default_engine", biyingUrl);
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_biying);
                mLlSearchEngineChange.setVisibility(View.GONE);
                break;
            case R.id.ll_search_sougou:
                String sougouUrl = "https://pic.sogou.com/pics?query=";
                searchUrl = sougouUrl;
                SaveUtils.putString("sticker_default_engine", sougouUrl);
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_sougou);
                mLlSearchEngineChange.setVisibility(View.GONE);
                break;
            case R.id.ll_search_baidu:
                String baiduUrl = "https://m.baidu.com/sf/vsearch?pd=image_content&tn=vsearch&word=";
                searchUrl = baiduUrl;
                SaveUtils.putString("sticker_default_engine", baiduUrl);
                mImgStickerDownloadSearch.setBackgroundResource(R.drawable.icon_search_baidu);
                mLlSearchEngineChange.setVisibility(View.GONE);
                break;
        }
    }
}
