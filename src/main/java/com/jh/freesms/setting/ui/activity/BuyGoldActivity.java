/*
 * Shows the gold-purchase page of the payment service in a WebView, with the title bar visible
 * only while the current page is on the payment host. The encoded login context is sent as a
 * request header on the first load and on every link to the payment host, and the user id is
 * appended to the entry URL. onPageStarted sets isJHBuy, and onKeyDown reads it to decide whether
 * the back key steps back in the WebView history or is passed on to the activity.
 */
package com.jh.freesms.setting.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.setting.utils.ProgressWebView;

import java.util.HashMap;
import java.util.Map;

public class BuyGoldActivity extends BaseCollectActivity {
	
	private static final String BUG_GOLD_URL = "http://pay.service.example/Sample.AMP.Pay.UI/Alipay/ChargingOptions";
	
	private ProgressWebView webView;
	private RelativeLayout title;
	/**
	 * True while the page being loaded is on the payment host; set in onPageStarted.
	 */
	private boolean isJHBuy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_gold);
		
		title = (RelativeLayout) findViewById(R.id.buy_gold_title);
		title.setVisibility(View.VISIBLE);
		Button backButton = (Button)findViewById(R.id.buy_gold_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		webView = (ProgressWebView) findViewById(R.id.web_buy);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		final Map<String, String> headerMap = new HashMap<String, String>();
		
		// Header reused for every payment-host request, so those pages receive the encoded login
		// context.
		headerMap.put("ApplicationContext", ContextDTO.getEncodedString());
		webView.loadUrl(BUG_GOLD_URL + "?userId=" + ContextDTO.getUserId(), headerMap);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(url.startsWith("http://pay.service.example/")){
					isJHBuy = true;
					title.setVisibility(View.VISIBLE);
				} else {
					isJHBuy = false;
					title.setVisibility(View.GONE);
				}
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A link back to the bare entry URL is reloaded with the user id and the header,
				// matching the first load.
				if (url.equals(BUG_GOLD_URL)) {
					view.loadUrl(BUG_GOLD_URL + "?userId=" + ContextDTO.getUserId(), headerMap);
					return true;
				}
				
				// Only payment-host URLs get the header; other links load without it. Returning
				// true stops the WebView's default handling, since the load was already started
				// here.
				if (url.startsWith("http://pay.service.example/")) {
					view.loadUrl(url, headerMap);
				} else {
					view.loadUrl(url);
				}
				return true;
			}
			
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			// On a payment-host page the key goes to default handling even when history exists; on
			// other hosts it steps back in the WebView.
			if (isJHBuy) {
				return super.onKeyDown(keyCode, event);
			} else {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() { 
		// Removes child views and destroys the WebView before the activity is torn down.
		if(webView!=null){
			webView.removeAllViews();
			webView.destroy();
			CommonUtils.releaseResources(webView);
		}
		super.onDestroy();
	}
}
