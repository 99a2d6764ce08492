package com.jh.common.about.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.jh.common.test.R;

/**
 * 默认功能介绍页面(通过webview实现libs/../assest目录下根据语言环境加载相关文件)
 */
public class FunctionIntroduceDefaultActivity extends IntroFunctionActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.function_introduce_default);
        Button backBtn = (Button) findViewById(R.id.bt_back);
        WebView webView = (WebView) findViewById(R.id.about_wv_introfunction);

        initView(R.id.about_wv_introfunction);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FunctionIntroduceDefaultActivity.this.finish();
            }
        });
    }
}
