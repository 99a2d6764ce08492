/*
 * Screen where the user picks a send time on date and hour wheels and hands it back to the caller.
 * onCreate reads a starting timestamp from the intent, moves it one minute ahead, and seeds the
 * wheels and a preview label. send compares the chosen moment with the clock and returns the date
 * and time strings with RESULT_OK only when that moment lies in the future.
 */
package com.jh.freesms.message.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.jh.freesms.activity.R;
import com.jh.freesms.message.presenter.GeneralMessagePanelController;
import com.jh.freesms.message.ui.view.WheelOperator;
import com.jh.freesms.message.utils.ToastUtil;

/** 选择时间 页面 
 * message_selected_time.xml 
 * 
 * */
public class TimeSelectActivity extends Activity {
	public static final String INIT_TIME_STAMP = "INIT_TIME_STAMP";
	
	public static final String KEY_DATE = "key_date";
	public static final String KEY_TIME = "key_time";
	public static final int TIME_ONE_FENG = 60 * 1000;
	public static final int CODE_REQUEST_GET_TIME = 100;
	private long timeStamp;
	/**
	 * 日期和时间的选择器
	 */
	private WheelOperator wheelMain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.message_selected_time);// 加载布局
		// A missing extra gives -1, so the wheels start at 59999 ms after the epoch; a stamp of
		// 1000 starts them at 61000.
		timeStamp = getIntent().getExtras().getLong(INIT_TIME_STAMP,-1);
		timeStamp += TIME_ONE_FENG;
		View timePickerTL = findViewById(R.id.timePickerTL);
		wheelMain = new WheelOperator(timePickerTL);
		wheelMain.initDateTimePicker(timeStamp);// 设置日期和时间选择器的时间
		wheelMain.initHourTimePicker(timeStamp);// 设置日期和时间选择器的时间
		final TextView textView = (TextView) findViewById(R.id.timeshow);
		textView.setText(wheelMain.getDate() + wheelMain.getTime());
	}

	/**
	 * 确定
	 * @param view
	 */
	public void send(View view) {

		String date = wheelMain.getDate();
		String time = wheelMain.getTime();
		String timing = date + time;
		// The joined date and time are turned into a millisecond string so they can be compared
		// with System.currentTimeMillis().
		String re_str = GeneralMessagePanelController.getTime(timing);
		long timingdate = Long.parseLong(re_str);
		if (System.currentTimeMillis() > timingdate) {
			// The screen stays open so the user can pick again.
			ToastUtil.showShort("定时时间不能早于当前时间");
		} else {
			// Reuses the launching intent as the result, so extras the caller passed in, such as
			// INIT_TIME_STAMP, come back beside KEY_DATE and KEY_TIME.
			Intent intent = getIntent();
			intent.putExtra(KEY_DATE, wheelMain.getDate());
			intent.putExtra(KEY_TIME, wheelMain.getTime());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	/**
	 *  返回 取消
	 *  @param view
	 */
	public void back(View view) {
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		 finish();
		
	}

}
