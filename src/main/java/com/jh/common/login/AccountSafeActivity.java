/*
 * Shows an account-security screen with the stored account and password, and lets a signed-in user
 * log out, change the password or change the phone number. Taps go through one shared click
 * listener. The change actions open full-screen popups that check input locally, then run
 * BaseActivityTask jobs against ILoginService or the web client. A phone change needs a
 * verification code first; requesting one starts a 90-second countdown that the Handler drives
 * through the shared getActiveCode and timerIndex fields. After a login, a logout or a return from
 * the login screen, checkLocalSession refreshes the labels and the logout button state through
 * layoutStatus.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseToast;
import com.jh.common.bean.ChangeAccountDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.util.GsonUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountSafeActivity extends BaseCollectActivity {

	private Button account_safe_back;
	private Button logout;
	private TextView accountSafePhoneNumber;
	private TextView accountSafePassword;
	/**
	 * Records which back control onCreate left showing, so reShowCancel can restore it after the
	 * password popup hides both. 0 means the text button was not visible, 1 means the text button
	 * is used and 2 means the image button is used.
	 */
	private int cancel_button_is_visible;
	private ImageButton imageButton;
	/**
	 * Holds the user id captured during logout, so that success can pass it to reAnonymousLogin
	 * after the stored account has been cleared.
	 */
	private String tempUserId;
	/**
	 * The countdown step the Handler expects next. It is set to 1 on each code request and rises
	 * by one each second.
	 */
	private int timerIndex = 1;
	/**
	 * The last countdown step. When it is reached the code button is enabled again, so the wait
	 * lasts about 90 seconds.
	 */
	private int delayTime = 90;
	/**
	 * onActivityResult refreshes the screen only when a LoginActivity launched with request code
	 * 257 or 258 returns this result code.
	 */
	private static final int SUCESS = 2000;
	/**
	 * The code button's text colour before it is greyed out, restored when the countdown ends.
	 */
	private int currentColor;

	private Context mContext;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only a message whose what equals the expected step advances the countdown. Each step
			// schedules the next one a second later and shows delayTime - timerIndex + 1 seconds
			// left, so step 1 shows 89 and step 90 shows 0 before being replaced.
			if (msg.what == timerIndex) {
				Message message = new Message();
				timerIndex++;
				message.what = timerIndex;
				getActiveCode.setText("获取验证码    "
						+ (delayTime - timerIndex + 1));
				sendMessageDelayed(message, 1000);
				// At step 90 the button is restored and timerIndex goes back to 1. The step-91
				// message already queued above then no longer matches timerIndex, which ends the
				// chain.
				if (msg.what == delayTime) {
					getActiveCode.setClickable(true);
					getActiveCode.setTextColor(currentColor);
					getActiveCode.setText("获取验证码 ");
					timerIndex = 1;
					return;
				}
			}
			// The logout task posts what 10000, so its success toast is shown from this handler.
			if (msg.what == 10000) {
				showToast("注销成功");
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void init() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_safe);
		mContext = this;
		account_safe_back = (Button) findViewById(R.id.account_safe_back);
		account_safe_back.setOnClickListener(onClickListener);
		imageButton = (ImageButton) findViewById(R.id.account_safe_back_imagebutton);
		imageButton.setOnClickListener(onClickListener);
		// 0 is View.VISIBLE. A visible back button with a label stays and the image button hides;
		// a visible but empty one hides and the image button shows instead.
		if (account_safe_back.getVisibility() != 0) {
			cancel_button_is_visible = 0;
		} else if (account_safe_back.getText().length() > 0) {
			account_safe_back.setVisibility(View.VISIBLE);
			cancel_button_is_visible = 1;
			imageButton.setVisibility(View.GONE);
		} else {
			cancel_button_is_visible = 2;
			imageButton.setVisibility(View.VISIBLE);
			account_safe_back.setVisibility(View.GONE);
		}

		logout = (Button) findViewById(R.id.logout);
		logout.setOnClickListener(onClickListener);
		// 手机号跟密码的更换
		RelativeLayout changePhoneNumber = (RelativeLayout) findViewById(R.id.changePhoneNumber);
		changePhoneNumber.setOnClickListener(onClickListener);
		RelativeLayout changePassword = (RelativeLayout) findViewById(R.id.changePassword);
		changePassword.setOnClickListener(onClickListener);
		accountSafePhoneNumber = (TextView) findViewById(R.id.account_safe_phone);
		accountSafePassword = (TextView) findViewById(R.id.account_safe_password);
		// Runs after logout is looked up, because layoutStatus writes to that button.
		checkLocalSession();
	}

	/**
	 * 按钮监听器 账号安全页面
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// These are separate ifs rather than else-ifs, and each view id matches at most one of
			// them.
			if (v.getId() == R.id.account_safe_back
					|| v.getId() == R.id.account_safe_back_imagebutton) {
				finish();
			}
			if (v.getId() == R.id.logout) {
				// 注销登陆
				logoutAccount();
			}
			if (v.getId() == R.id.changePhoneNumber) {
				// Without a login, LoginActivity is opened for a result instead. The request codes
				// 257 and 258 differ, but onActivityResult only refreshes the labels for either
				// one.
				if (ILoginService.getIntance().isUserLogin()) {
					showUpdatePhoneNumberPop();
				} else {
					startActivityForResult(new Intent(mContext,
							LoginActivity.class), 257);
				}
			}
			if (v.getId() == R.id.changePassword) {
				if (ILoginService.getIntance().isUserLogin()) {
					showUpdatePasswordPop();
				} else {
					startActivityForResult(new Intent(mContext,
							LoginActivity.class), 258);
				}

			}
		}
	};

	/**
	 * 根据本地登录状态刷新账号显示
	 */
	private void checkLocalSession() {
		// Shows the account and password stored in SharedPreferencesUtil when ILoginService
		// reports a login. Otherwise only the phone label is reset, and the password label keeps
		// its current text.
		if (ILoginService.getIntance().isUserLogin()) {
			String account = SharedPreferencesUtil.getInstance().getAccount();
			String password = SharedPreferencesUtil.getInstance().getPassword();
			accountSafePhoneNumber.setText(account);
			accountSafePassword.setText(password);
			layoutStatus(true);
		} else {
			layoutStatus(false);
			accountSafePhoneNumber.setText("未登录");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 257 && resultCode == SUCESS ) {
			checkLocalSession();
		}

		if (requestCode == 258 && resultCode == SUCESS) {
			checkLocalSession();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		// 每次页面可见的时候判断本地登录账户
		checkLocalSession();
		if (ILoginService.getIntance().isUserLogin()) {
			logout.setBackgroundResource(R.drawable.system_cancel_selector);
			logout.setClickable(true);
		}
		super.onResume();
	}

	/**
	 * 跳转到编辑密码的pop
	 */
	private void showUpdatePasswordPop() {
		// Both back controls are hidden while the full-screen popup is open (-1 is MATCH_PARENT
		// for width and height). reShowCancel brings back the one recorded in onCreate.
		account_safe_back.setVisibility(View.INVISIBLE);
		imageButton.setVisibility(View.INVISIBLE);
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.edit_password_view, null);
		final PopupWindow popWindow = new PopupWindow(contentView, -1, -1);
		popWindow.setContentView(contentView);
		final EditText et_password_old = (EditText) contentView
				.findViewById(R.id.et_password_old);
		final EditText newPwdEditText = (EditText) contentView
				.findViewById(R.id.et_password_new);
		final EditText confirmNewPwdEditText = (EditText) contentView
				.findViewById(R.id.et_password_sure);
		popWindow.setFocusable(true);
		// The popup is anchored to its own content view with no offset.
		popWindow.showAsDropDown(contentView, 0, 0);
		Button sure = (Button) contentView.findViewById(R.id.sure);

		Button bt_cancel = (Button) contentView
				.findViewById(R.id.Account_security_but_return);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// reShowCancel runs for every key event that reaches the content view, not only Back.
		// Returning false lets the event keep propagating.
		contentView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					popWindow.dismiss();
				}
				reShowCancel();
				return false;
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				reShowCancel();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheckValidity();
			}

			private void doCheckValidity() {
				String oldPassword = et_password_old.getText().toString()
						.trim();

				String newPwdEditTexts = newPwdEditText.getText().toString()
						.trim();
				String confirmNewPwdEditTexts = confirmNewPwdEditText.getText()
						.toString().trim();
				// The checks run in order and stop at the first failure, showing one toast. First
				// the old password must be present, well formed and equal to ILoginService's
				// stored password. Then the new password must be present and well formed. Last,
				// the confirmation must be present and equal to it. A true result from
				// validatePasswordFormat counts as a format error here.
				if (TextUtils.isEmpty(oldPassword)) {
					Toast.makeText(getApplicationContext(), "请输入当前密码！", Toast.LENGTH_SHORT)
							.show();
				} else if (ILoginService.getIntance()
						.validatePasswordFormat(oldPassword)) {
					Toast.makeText(getApplicationContext(), "请输入6-16位当前密码！",
							Toast.LENGTH_SHORT).show();
				} else if (!oldPassword.equals(ILoginService.getIntance()
						.getPassword())) {
					Toast.makeText(getApplicationContext(), "当前密码输入不正确！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(newPwdEditTexts)) {
					Toast.makeText(getApplicationContext(), "请输入新密码！",
							Toast.LENGTH_SHORT).show();
				} else if (ILoginService.getIntance().validatePasswordFormat(
						newPwdEditTexts)) {
					Toast.makeText(getApplicationContext(), "请输入6-16位字符密码！",
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(confirmNewPwdEditTexts)) {
					Toast.makeText(getApplicationContext(), "请再次输入新密码！",
							Toast.LENGTH_SHORT).show();
				} else if (!confirmNewPwdEditTexts.equals(newPwdEditTexts)) {
					Toast.makeText(getApplicationContext(), "两次输入的密码不一致！",
							Toast.LENGTH_SHORT).show();
				} else {// 输入正确
					BaseActivityTask task = new BaseActivityTask(
							AccountSafeActivity.this, "正在修改密码") {
						private String account;
						private String newPwd;
						private ContextDTO.ReturnInfo result;

						@Override
						public void doTask() throws JHException {
							// doTask reads the fields again instead of reusing the values checked
							// above, so it sends whatever the EditTexts hold when the task runs.
							account = SharedPreferencesUtil.getInstance()
									.getAccount();
							String userID = ILoginService.getIntance()
									.getLoginUserId();
							String oldp = et_password_old.getText().toString()
									.trim();
							newPwd = newPwdEditText.getText().toString().trim();
							UpdatePassword update = new UpdatePassword();
							update.setAccount(account);
							update.setUserId(userID);
							update.setNewPassword(newPwd);
							update.setOldPassword(oldp);
							result = ILoginService.getIntance().updatePassword(
									update);
							// After a successful change, the user is logged in again with the new
							// password and the account read from SharedPreferencesUtil.
							if (result.isIsSuccess()) {
								ILoginService
										.getIntance()
										.login(AccountSafeActivity.this.mContext, account, newPwd);
							}
						}

						@Override
						public void fail(String errorMessage) {
							super.fail(errorMessage);
							BaseToast.getInstance(AccountSafeActivity.this.mContext, "密码修改失败！").show();
						}

						@Override
						public void success() {
							super.success();
							// Reaching success only means doTask returned. The reply's isIsSuccess
							// flag decides which toast is shown, and the popup closes in both
							// cases.
							if (result.isIsSuccess()) {
								BaseToast.getInstance(AccountSafeActivity.this.mContext, "密码修改成功！").show();
							} else {
								BaseToast.getInstance(AccountSafeActivity.this.mContext, "密码修改失败！").show();
							}
							popWindow.dismiss();
							reShowCancel();
						}

					};
					excuteTask(task);
				}
			}
		});

	}

	/**
	 * Restores the back control hidden by showUpdatePasswordPop. In case 0 neither control is
	 * shown again.
	 */
	private void reShowCancel() {
		if (cancel_button_is_visible == 1) {
			account_safe_back.setVisibility(View.VISIBLE);
		} else if (cancel_button_is_visible == 2) {
			imageButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The code button of the phone popup most recently opened. It is kept in a field so the
	 * Handler can update its countdown text.
	 */
	private Button getActiveCode = null;

	/**
	 * 跳转到编辑手机号的pop
	 */
	private void showUpdatePhoneNumberPop() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.edit_number_view, null);
		// The fourth argument makes this popup focusable.
		final PopupWindow popWindow = new PopupWindow(contentView, -1, -1, true);
		// 设置popupwindow弹出窗体的显示
		popWindow.setContentView(contentView);
		final EditText newPhoneNumber = (EditText) contentView
				.findViewById(R.id.et_number_new);

		popWindow.showAsDropDown(contentView, 0, 0);
		// 响应返回事件需要加上这一句
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		Button sure = (Button) contentView.findViewById(R.id.sure);
		final EditText active_code = (EditText) contentView
				.findViewById(R.id.et_number_active_code);
		getActiveCode = (Button) contentView.findViewById(R.id.getactivecode);
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		// Saved before any greying so the Handler can restore the original colour.
		currentColor = getActiveCode.getCurrentTextColor();

		// =============================================请求后台服务发送验证码
		getActiveCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String newPhoneNumStr = newPhoneNumber.getText().toString()
						.trim();
				String activeStr = active_code.getText().toString().trim();
				int newNumLen = newPhoneNumStr.length();
				int active_code_Len = activeStr.length();
				// 当获取验证码的时候，需要判断：
				// 输入的新手机号码是数字。不是数字的首先提示请输入正确的手机号码的格式
				if (!isNumeric(newPhoneNumStr) && newNumLen > 0) {
					Toast.makeText(AccountSafeActivity.this, "请输入正确的号码格式",
							Toast.LENGTH_SHORT).show();
				} else if (newNumLen == 0) {// 手机号码未输入
					Toast.makeText(AccountSafeActivity.this, "请输入新号码",
							Toast.LENGTH_SHORT).show();
				} else if (newNumLen > 11 || (newNumLen > 0 && newNumLen < 11)) {
					Toast.makeText(AccountSafeActivity.this, "请输入11位新号码",
							Toast.LENGTH_SHORT).show();
				} else {// 号码格式正确
					ChangeAccountDTO accountDTO = new ChangeAccountDTO();
					accountDTO.setUserID(ILoginService.getIntance()
							.getLoginUserId());
					accountDTO.setOldAccount(ILoginService.getIntance()
							.getAccount());
					accountDTO.setNewAccount(newPhoneNumStr);
					// The button is disabled and the countdown started right after getAuthCode is
					// called, whatever the request later returns.
					getAuthCode(accountDTO);
					getActiveCode.setClickable(false);
					getActiveCode.setTextColor(Color.GRAY);
					Message msg = new Message();
					// Setting timerIndex to 1 matches the what of the first message, so the
					// Handler accepts it.
					timerIndex = 1;
					msg.what = 1;
					handler.sendMessageDelayed(msg, 1000);
				}
			}

		});

		// 返回键关闭pop
		contentView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK)) {
					// The back controls are not restored here, because this popup never hid them.
					popWindow.dismiss();
				}
				return false;
			}
		});
		Button cancel = (Button) contentView
				.findViewById(R.id.Account_security_but_return);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});

		sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newPhoneNumStr = newPhoneNumber.getText().toString()
						.trim();
				String activeStr = active_code.getText().toString().trim();
				int newNumLen = newPhoneNumStr.length();
				int active_code_Len = activeStr.length();
				// 提交修改的时候，需要判断：
				// 输入的新手机号码是数字。不是数字的首先提示请输入正确的手机号码的格式
				// 验证码不是数字。不是数字的首先提示请输入正确激活码的格式
				if (!isNumeric(newPhoneNumStr) && newNumLen > 0) {
					Toast.makeText(AccountSafeActivity.this, "请输入正确的号码格式",
							Toast.LENGTH_SHORT).show();
				} else if (!isNumeric(activeStr) && active_code_Len > 0) {
					Toast.makeText(AccountSafeActivity.this, "请输入正确的激活码",
							Toast.LENGTH_SHORT).show();
				} else if (newNumLen == 0) {// 手机号码未输入
					Toast.makeText(AccountSafeActivity.this, "请输入新号码",
							Toast.LENGTH_SHORT).show();
				} else if (newNumLen > 11 || (newNumLen > 0 && newNumLen < 11)) {
					Toast.makeText(AccountSafeActivity.this, "请输入11位新号码",
							Toast.LENGTH_SHORT).show();
				} else if (active_code_Len == 0) {
					Toast.makeText(AccountSafeActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else {// 输入正确的格式且激活码不为空
					ChangeAccountDTO accountDTO = new ChangeAccountDTO();
					accountDTO.setUserID(ILoginService.getIntance()
							.getLoginUserId());
					accountDTO.setOldAccount(ILoginService.getIntance()
							.getAccount());
					accountDTO.setNewAccount(newPhoneNumStr);
					accountDTO.setAuthCode(activeStr);
					doCheckValidity(accountDTO);

				}
			}

			private void doCheckValidity(ChangeAccountDTO changeAccountDTO) {
				BaseActivityTask task = new BaseActivityTask(
						AccountSafeActivity.this, "正在修改手机号") {

					// The endpoint is built from ILoginService's address parts. The request body
					// wraps the DTO as JSON under the key changeAccountDTO.
					String serverUrl = ILoginService.getAddress() + "/"
							+ ILoginService.getPackageAddress1()
							+ "/ChangeUserAccount";

					String authCode = null;

					@Override
					public void doTask() throws JHException {
						SharedPreferencesUtil.getInstance().getAccount();
						ILoginService.getIntance().getLoginUserId();
						// If the web client is not initiated, the exception is only printed,
						// authCode stays null and the parse below decides the outcome.
						try {
							authCode = ContextDTO.getWebClient().request(
									serverUrl,
									"{\"changeAccountDTO\":"
											+ GsonUtil.format(changeAccountDTO)
											+ "}");
						} catch (ContextDTO.UnInitiateException e) {
							e.printStackTrace();
						}
						ContextDTO.ReturnInfo result = GsonUtil.parseMessage(authCode, ContextDTO.ReturnInfo.class);
						// A missing result, or one whose isIsSuccess is false, becomes a
						// JHException that carries the server message, or null when nothing was
						// parsed.
						if (result == null || !result.isIsSuccess()) {
							throw new JHException(result == null ? null : result.getMessage());
						}

					}

					@Override
					public void fail(String errorMessage) {
						super.fail(errorMessage);
					}

					@Override
					public void success() {
						super.success();
						Toast.makeText(AccountSafeActivity.this.mContext, "修改成功", Toast.LENGTH_SHORT)
								.show();
						popWindow.dismiss();
						// After the change, the stored session and account are cleared and
						// LoginActivity is opened, so the next login uses the new number.
						doClear();

					}

					private void doClear() {
						SharedPreferencesUtil.getInstance().doClearSession();
						SharedPreferencesUtil.getInstance().doClearAccount();
						doLogin();
					}

				};
				excuteTask(task);

			}

		});
	}

	/**
	 * Matches zero or more ASCII digits across the whole string. An empty string gives true and
	 * 12a gives false. The pattern is compiled again on each call.
	 */
	public boolean isNumeric(String value) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(value);
		return isNum.matches();
	}

	private void doLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 请求账户注销服务
	 */
	private void logoutAccount() {
		// ContextDTO.getOriginString acts as the session marker. When it is null or empty, the
		// only result is a toast and a greyed button.
		String session = ContextDTO.getOriginString();
		// Disabled before the task starts, so further taps are ignored while it runs.
		logout.setClickable(false);
		if (session != null && session.length() != 0) {
			BaseActivityTask task = new BaseActivityTask(this, "正在注销，请稍候...") {
				@Override
				public void doTask() throws JHException {
					// The id is captured before the account is cleared below, for reAnonymousLogin
					// in success.
					tempUserId = ILoginService.getIntance().getLoginUserId();
					Message message = new Message();
					// The toast is posted through the handler with what 10000 instead of being
					// shown here. It is sent before the local data is cleared.
					message.what = 10000;
					handler.sendMessage(message);

					// 注销把本地的消息中心的进行清楚
					MessageCenter
							.loginOutUser(AccountSafeActivity.this.getApplicationContext());
					SharedPreferencesUtil.getInstance().saveLoginTag(false);
					clearLoginInfo();
				}

				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
				}

				@Override
				public void success() {
					super.success();
					// Resets the labels and the button, and starts an anonymous login with the
					// previous user id.
					AccountSafeActivity.this.hideLoading();

					accountSafePhoneNumber.setText("未登录");
					accountSafePassword.setText("");
					ILoginService.getIntance().reAnonymousLogin(
							AccountSafeActivity.this, true, tempUserId);

					layoutStatus(false);
				}

				private void clearLoginInfo() {
					SharedPreferencesUtil.getInstance().doClearSession();
					SharedPreferencesUtil.getInstance().doClearAccount();
				}
			};
			excuteTask(task);
		} else {
			BaseToast.getInstance(this, "尚未登录！").show();
			logout.setClickable(false);
			logout.setBackgroundResource(R.drawable.system_cancel_click_gray);
		}
	}

	/**
	 * Requests a verification code for the new account from ChangeAccountGenAuthCode. Unlike the
	 * other tasks, it runs through a BaseExcutor created here instead of excuteTask. The reply is
	 * stored in authCode but its content is never read; only fail shows a toast.
	 */
	private void getAuthCode(ChangeAccountDTO changeAccountDTO) {
		BaseActivityTask baseActivityTask = new BaseActivityTask(this,
				"正在获取中...") {

			String serverUrl = ILoginService.getAddress() + "/"
					+ ILoginService.getPackageAddress1()
					+ "/ChangeAccountGenAuthCode";

			String authCode = null;

			@Override
			public void doTask() throws JHException {
				try {
					authCode = ContextDTO.getWebClient().request(serverUrl,
							"{\"changeAccountDTO\":"
									+ GsonUtil.format(changeAccountDTO) + "}");
				} catch (ContextDTO.UnInitiateException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void success() {
				if (authCode != null) {
				}
				super.success();

			}

			@Override
			public void fail(String errorMessage) {
				AccountSafeActivity.this.showToast("获取验证码失败");
				super.fail(errorMessage);
			};

		};
		BaseExcutor executor = new BaseExcutor(baseActivityTask);
		executor.execute(null);
	}

	/**
	 * true makes logout clickable with the normal selector background; false disables it and shows
	 * the grey background.
	 */
	private void layoutStatus(boolean b) {
		if (b) {
			logout.setClickable(true);
			logout.setBackgroundResource(R.drawable.system_cancel_selector);
		} else {
			logout.setClickable(false);
			logout.setBackgroundResource(R.drawable.system_cancel_click_gray);
		}

	}

}
