package com.jh.common.about.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jh.common.collect.BaseCollectActivity;

import java.util.Locale;

/**
 * 功能介绍页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class IntroFunctionActivity extends BaseCollectActivity {
    private WebView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {

    }

    public void initView(int viewId) {
        String USLANGUAGE = "en";
        String USLCOUNTRY = "US";
        String ZHCN = "zh";
        String ZHCOUNTRY = "CN";
        String ZHTWCOUNTRY = "TW";
        String local_language = Locale.getDefault().getLanguage();
        String local_country = Locale.getDefault().getCountry();
        String filename;
        if ((local_language.equals(USLANGUAGE) && local_country
                .equals(USLCOUNTRY))
                || (local_language.equals(ZHCN) && local_country
                .equals(ZHCOUNTRY)) || (local_language.equals(ZHCN) && local_country
                .equals(ZHTWCOUNTRY))) {
            StringBuilder builder = new StringBuilder();
            builder.append(Locale.getDefault().getLanguage());
            builder.append("/");
            builder.append(Locale.getDefault().getCountry());
            builder.append("/function_introduction.htm");
            filename = builder.toString();
        } else {
            filename = "en/US/function_introduction.htm";
        }

        filename = "file:///android_asset/" + filename;
        contentView = (WebView) findViewById(viewId);
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        contentView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        contentView.loadUrl(filename);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        contentView = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentView.canGoBack()) {
                contentView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
