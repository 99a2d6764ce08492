/*
 * Shows the decoded QR code text passed in the QRCodeStr extra and sends the user back to the
 * scanner: both the on-screen back button and the hardware back key start CaptureActivity and
 * finish this screen.
 */
package com.jh.freesms.zxing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;

/**
 * 扫描后的处理界面
 * @see android.app.Activity
 * @see com.jh.common.collect.BaseCollectActivity
 */
public class EmptyActivity extends BaseCollectActivity{

	private Context context;
	
	/**
	 * 设置二维码识别的xml布局文件以及获取二维码识别所来的url跳转
	 * @return void
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emptyqrcode);
		// Kept so the click listener and onKeyDown can start activities and finish this instance.
		context = this;
		
		//获取二维码识别控制台显示的结构
		String qrcodeResult = getIntent().getStringExtra("QRCodeStr");
		//显示在界面上面
		TextView qrcodeResultTextView = (TextView)findViewById(R.id.qrcode_result);
		// If the extra was not set, getStringExtra yields null.
		qrcodeResultTextView.setText(qrcodeResult);
		
		//设定二维码识别页面的返回事件
		Button mleftButton = (Button)findViewById(R.id.two_code_back);
		mleftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				context.startActivity(new Intent(context,CaptureActivity.class));
				((Activity) context).finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the press of the back key, not its release, relaunches the scanner; super.onKeyDown
		// still runs for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
				context.startActivity(new Intent(context,CaptureActivity.class));
				((Activity) context).finish();
			}
			return super.onKeyDown(keyCode, event);
	}
}
