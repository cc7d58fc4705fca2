/*
 * Shows either the bundled user agreement or the remote privacy page in a WebView, chosen by the
 * "type" intent extra. The agreement is read from an asset, has a fixed phrase replaced by the
 * app's name and, for two channels, has extra company details appended before it is loaded as
 * HTML. The privacy page is loaded by URL, with the channel added as a query parameter.
 */
package com.melladex.textaddsticker.ui.activities;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ixralio.common_library.utils.PackageUtils;
import com.ixralio.map.base.BaseActivty;
import com.melladex.textaddsticker.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * 加载自己的html文件
 */
public class ProtocolActivity extends BaseActivty {
    private WebView mWebActivityProtocol;

    @Override
    public int getRootView() {
        return R.layout.activity_protocol;
    }

    @Override
    public void initView() {
        mWebActivityProtocol = findViewById(R.id.web_activity_protocol);
    }

    @Override
    public void initData() {
        // A missing extra defaults to 0, which selects the agreement; any other value selects the
        // privacy page.
        int type=getIntent().getIntExtra("type",0);
        WebSettings setting=mWebActivityProtocol.getSettings();
        setting.setJavaScriptEnabled(true);
        AssetManager assetManager=getAssets();
        try {
            if (type==0) {
                loadUserAgreement(assetManager);

            }else {
                loadPrivacy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void loadUserAgreement(AssetManager assetManager)throws IOException{
        byte[] bytes;
        try (InputStream inputStream=assetManager.open("user-agree.html")) {
            bytes=new byte[inputStream.available()];
            inputStream.read(bytes);
        }
        // Decoded with the platform default charset, which on Android is UTF-8, matching the
        // encoding passed to the WebView below.
        String data=new String(bytes);
        data=data.replace("本应用",PackageUtils.getAppName(getActivity()));
        if (PackageUtils.getChannelName(getActivity()).equals("ja_mz")||
                PackageUtils.getChannelName(getActivity()).equals("ja_vivo")){
            data+="<br/><p>公司名称:示例公司<br/>注册地址：示例省示例市示例路1号<br/>常用办公地址:示例省示例市示例路1号<br/>信息保护负责人: 张三<br/>信息保护负责人联系电话: 10000000000<br/><br/></p >";
            mWebActivityProtocol.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
        }else {
            mWebActivityProtocol.loadDataWithBaseURL(null,data,"text/html","UTF-8",null);
        }

    }

    private void loadPrivacy()throws IOException{
        String url="http://www.app.example/textsticker/privacy.html?channel="+ PackageUtils.getChannel(this);
        Log.d("ProtocolActivity","url:"+url);
        mWebActivityProtocol.loadUrl(url);
    }
}
