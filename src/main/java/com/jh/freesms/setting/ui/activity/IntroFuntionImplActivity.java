/*
 * Shows a function introduction page in a WebView with a back button, letting the parent
 * IntroFunctionActivity set up the view through initView with the WebView's id. On destroy, it
 * removes the WebView's child views and destroys it before the activity is torn down.
 */
package com.jh.freesms.setting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.jh.common.about.activity.IntroFunctionActivity;
import com.jh.freesms.activity.R;

public class IntroFuntionImplActivity extends IntroFunctionActivity {

	private WebView introfunctionWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introfuntion_about);
        Button bt_back = (Button) findViewById(R.id.bt_back);
        introfunctionWebView = (WebView)findViewById(R.id.about_wv_introfunction);
        initView(R.id.about_wv_introfunction);
        bt_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    @Override
    protected void onDestroy() {
		if (introfunctionWebView != null)
		{
			// The WebView is emptied and destroyed before super.onDestroy so it does not outlive
			// the activity.
			introfunctionWebView.removeAllViews();
			introfunctionWebView.destroy();
		}
    	super.onDestroy();
    }
}
