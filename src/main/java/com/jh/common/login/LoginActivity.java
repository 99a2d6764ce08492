package com.jh.common.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;
import com.jh.exception.JHException;

/**
 * 登录界面：用账号和密码登录，成功后返回结果码 2000
 * 参数 forcelogin 为 true 时没有可用的会话，必须登录，不能关闭本界面
 */
public class LoginActivity extends BaseCollectActivity {

	private static final int SUCESS = 2000;
	// 登录广播的内容：登录
	private static final int LOGIN = 1;

	private EditText accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private ImageButton backButton;
	private boolean forceLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		forceLogin = getIntent().getBooleanExtra("forcelogin", false);
		accountEdit = (EditText) findViewById(R.id.load_account);
		passwordEdit = (EditText) findViewById(R.id.load_password);
		loginButton = (Button) findViewById(R.id.load_buttong);
		loginButton.setOnClickListener(onClickListener);
		backButton = (ImageButton) findViewById(R.id.menu_config_back_imagebutton);
		if (forceLogin) {
			backButton.setVisibility(View.GONE);
		} else {
			backButton.setOnClickListener(onClickListener);
		}
	}

	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.load_buttong) {
				doLogin();
			}
			if (v.getId() == R.id.menu_config_back_imagebutton) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 强制登录时返回键只把应用退到后台
		if (forceLogin && keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 检查输入，在后台登录
	 */
	private void doLogin() {
		final String account = accountEdit.getText().toString().trim();
		final String password = passwordEdit.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showToast("请输入账号！");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码！");
			return;
		}
		BaseActivityTask task = new BaseActivityTask(this, "正在登录，请稍候...") {

			@Override
			public void setCancle(boolean isCancel) {
				// 登录一旦发出就等结果，不能取消
				super.setCancle(false);
			}

			@Override
			public void doTask() throws JHException {
				ILoginService.getIntance().login(LoginActivity.this, account, password);
				if (ContextDTO.hasContextError()) {
					throw new JHException("登录失败");
				}
			}

			@Override
			public void success() {
				super.success();
				SharedPreferencesUtil.getInstance().saveLoginTag(true);
				ILoginService.getIntance().sendBroadCast(LoginActivity.this, LOGIN);
				setResult(SUCESS);
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = "登录失败";
				}
				super.fail(errorMessage);
			}
		};
		excuteTask(task);
	}
}
