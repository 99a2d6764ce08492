/*
 * Builds the "more" menu screen: one shared click listener routes each row to a feature screen, a
 * confirmation dialog, or the exit flow. Rows that need a signed-in user open LoginActivity with a
 * row-specific request code. onActivityResult maps that code, plus a success result, back to the
 * screen the user first asked for. onStart refreshes the login label, so it is current after
 * returning from login. The invite flow stores the SMS text and a one-shot send listener in
 * FreeSMSApplication, and the recipients are recorded on a thread pool.
 */
package com.jh.freesms.setting.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.app.util.BaseToast;
import com.jh.common.app.activity.ApplicationListActivity;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.ActivityManagerTool;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.cache.CacheManager;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.AccountSafeActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.utils.SettingConfigDao;
import com.jh.freesms.activity.FreeSMSApplication;
import com.jh.freesms.activity.R;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.contact.model.SmsSucessListener;
import com.jh.freesms.contact.ui.activity.SelectContactActivity;
import com.jh.freesms.contactmgn.ui.card.MymemberCardActivity;
import com.jh.freesms.framework.com.AlertDialogCom;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.setting.customdrawer.Panel;
import com.jh.freesms.setting.customdrawer.PanelContentEventDisposeTool;
import com.jh.freesms.zxing.activity.CaptureActivity;
import com.jh.net.NetStatus;

import java.util.List;

public class MoreActivity extends BaseCollectActivity {

	/**
	 * Empty override of the base-class hook; all setup of this screen happens in onCreate instead.
	 */
	@Override
	public void init() {

	}

	/**
	 * Set to this activity in onCreate and cleared in onDestroy; the click handlers and dialog
	 * callbacks build their intents and toasts from it.
	 */
	private Context mContext;

	private Panel panel = null;

	private TextView loginStatusTV;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		mContext = this;
		// Needed later by exitSystem, whose confirm callback reads the remember-password flag from
		// this object.
		configDao = new SettingConfigDao(this);

		// Registration is paired with removeActivity in onDestroy, so the tool never keeps a
		// destroyed instance.
		ActivityManagerTool.getInstance().addActivity(this);

		// Every row below gets the same listener object; the action taken depends only on the
		// clicked view's id in its switch.
		Button config = (Button) findViewById(R.id.moreConfig);
		config.setOnClickListener(onClickListener);

		RelativeLayout myCard = (RelativeLayout) findViewById(R.id.my_card);
		myCard.setOnClickListener(onClickListener);

		RelativeLayout twoDimensionCard = (RelativeLayout) findViewById(R.id.two_dimension_card);
		twoDimensionCard.setOnClickListener(onClickListener);

		RelativeLayout sweepToSweep = (RelativeLayout) findViewById(R.id.sweep_to_sweep);
		sweepToSweep.setOnClickListener(onClickListener);

		RelativeLayout accountSafe = (RelativeLayout) findViewById(R.id.account_safe);
		accountSafe.setOnClickListener(onClickListener);

		RelativeLayout inviteFriend = (RelativeLayout) findViewById(R.id.invite_friend);
		inviteFriend.setOnClickListener(onClickListener);

		RelativeLayout mygold = (RelativeLayout) findViewById(R.id.my_gold);
		mygold.setOnClickListener(onClickListener);

		RelativeLayout contactsBackups = (RelativeLayout) findViewById(R.id.contacts_backups);
		contactsBackups.setOnClickListener(onClickListener);

		RelativeLayout applicationCenter = (RelativeLayout) findViewById(R.id.application_center);
		applicationCenter.setOnClickListener(onClickListener);

		RelativeLayout aboutSystem = (RelativeLayout) findViewById(R.id.about_system);
		aboutSystem.setOnClickListener(onClickListener);

		RelativeLayout clearCache = (RelativeLayout) findViewById(R.id.clear_cache);
		clearCache.setOnClickListener(onClickListener);

		RelativeLayout exitSystem = (RelativeLayout) findViewById(R.id.exitSystem);
		exitSystem.setOnClickListener(onClickListener);

		// The panel must be looked up before PanelContentEventDisposeTool.onClick and onKeyDown
		// use it, and before onDestroy releases it.
		panel = (Panel) findViewById(R.id.more_top_panel);
		loginStatusTV = (TextView) findViewById(R.id.loginstatusTV);
		// 处理：1当面板打开是，点击内容区域，使面板自动关闭。2.当面板打开时，点击面板以外的区域，使面板自动关闭。
		PanelContentEventDisposeTool.onClick(this, panel);

		// All three callbacks are empty, so opening, closing or tapping the panel handle adds no
		// behaviour here beyond what the panel tool already does.
		panel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel panel) {

			}

			@Override
			public void onPanelClosed(Panel panel) {

			}

			@Override
			public void onClickHandleView(Panel panel) {
				// when panel is open,the function will be execute after the
				// click of hand client
			}
		});

	}

	private SettingConfigDao configDao;

	@Override
	protected void onStart() {
		super.onStart();
		// Done on every start rather than once in onCreate, so coming back from LoginActivity
		// shows the new account at once.
		refreshLoginStatus();
	}

	/**
	 * Result code that counts as a successful login; any other result, such as backing out of
	 * login, leaves the user on this screen.
	 */
	private static final int SUSSACE = 2000;

	/**
	 * Each request code records which row sent the user to log in. For example, tapping My Gold
	 * while signed out starts login with 4100; if login returns 2000, MyGoldActivity opens here.
	 * Codes and rows must stay matched with the click handler.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4097 && resultCode == SUSSACE) { // 我的名片模块

			Intent intent = new Intent(mContext, MymemberCardActivity.class);
			startActivity(intent);

		}
		if (requestCode == 4098 && resultCode == SUSSACE) { // 二维名片模块

			Intent intent = new Intent(mContext, TwoDimensionCardActivity.class);
			startActivity(intent);

		}
		if (requestCode == 4099 && resultCode == SUSSACE) { // 账号安全

			Intent intent = new Intent(mContext, AccountSafeActivity.class);
			startActivity(intent);

		}
		if (requestCode == 4100 && resultCode == SUSSACE) { // 我的金币
			Intent intent = new Intent(mContext, MyGoldActivity.class);
			startActivity(intent);
		}
		if (requestCode == 4102 && resultCode == SUSSACE) { // 邀请好友
			startSelectContact();
		}
		if (requestCode == 4101 && resultCode == SUSSACE) { // 联系人备份
			Intent intent = new Intent(mContext, ContactsBackupsActivity.class);
			startActivity(intent);

		}
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.my_card: // 我的名片

				// Same pattern as the other gated rows: signed in opens the screen directly,
				// signed out goes to login with the code that onActivityResult resolves.
				if (ILoginService.getIntance().isUserLogin()) {
					Intent intent = new Intent(mContext,
							MymemberCardActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 4097);

				}

				break;
			case R.id.two_dimension_card: // 二维名片

				if (ILoginService.getIntance().isUserLogin()) {
					// Login is checked before the network, so a signed-out user is sent to login
					// even while offline.
					if (NetStatus.hasNet(mContext)) {

						Intent intent = new Intent(mContext,
								TwoDimensionCardActivity.class);
						startActivity(intent);
					} else {
						BaseToast
								.getInstance(mContext, getString(R.string.no_net))
								.show();
					}
				} else {

					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 4098);
				}
				break;
			case R.id.sweep_to_sweep: // 我要扫一扫
				System.gc();
				Intent sacnIntent = new Intent(mContext, CaptureActivity.class);
				startActivity(sacnIntent);
				break;
			case R.id.account_safe: // 账号安全

				if (ILoginService.getIntance().isUserLogin()) {

					Intent intent = new Intent(mContext,
							AccountSafeActivity.class);
					startActivity(intent);

				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 4099);

				}
				break;
			case R.id.invite_friend: // 邀请好友

				if (ILoginService.getIntance().isUserLogin()) { // 是否登录

					if (NetStatus.hasNet(mContext)) {
						startSelectContact();
					} else {
						BaseToast
								.getInstance(mContext, getString(R.string.no_net))
								.show();
					}
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 4102);
				}
				break;
			case R.id.my_gold: // 我的金币

				if (ILoginService.getIntance().isUserLogin()) { // 是否登录

					if (NetStatus.hasNet(mContext)) {

						Intent intent = new Intent(mContext, MyGoldActivity.class);
						startActivity(intent);

					} else {
						BaseToast
								.getInstance(mContext, getString(R.string.no_net))
								.show();
					}
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 4100);
				}
				break;

			case R.id.contacts_backups: // 联系人备份
				// Here the network is checked first: when offline, only the toast appears and
				// login is not offered, even if the user is signed out.
				if (NetStatus.hasNet(mContext)) {

					if (ILoginService.getIntance().isUserLogin()) {
						Intent logintent = new Intent(mContext,
								ContactsBackupsActivity.class);
						startActivity(logintent);
					} else {
						Intent logintent = new Intent(mContext,
								LoginActivity.class);
						startActivityForResult(logintent, 4101);
					}
				} else {
					BaseToast.getInstance(mContext, getString(R.string.no_net))
							.show();
				}
				break;
			case R.id.application_center: // 应用中心
				if (NetStatus.hasNet(mContext)) {
					Intent intent = new Intent(mContext,
							ApplicationListActivity.class);
					startActivity(intent);
				} else {
					BaseToast.getInstance(mContext, getString(R.string.no_net))
							.show();
				}
				break;
			case R.id.clear_cache: // 清理缓存
				clearCache();
				break;
			case R.id.about_system: // 关于

				Intent it_quit = new Intent(mContext, AboutMainActivity.class);
				startActivity(it_quit);
				break;
			case R.id.moreConfig: // 设置
				Intent intent = new Intent(mContext, SystemConfigActivity.class);
				startActivity(intent);
				break;
			case R.id.exitSystem: // 退出系统
				exitSystem();
				break;
			}
		}
	};

	/**
	 * Nothing is cleared until the user confirms. Confirm wipes the "app_install_position"
	 * preferences and the shared CacheManager cache. The toast is built with AppSystem's context
	 * rather than this activity's.
	 */
	public void clearCache() {

		AlertDialogCom.getInstance(this).show(new AlertDialogCom.AlertDiglogCallBack() {
			@Override
			public void onConfirmClick() {

				SettingConfigDao dao = new SettingConfigDao(mContext);
				dao.clearSharedPreferences("app_install_position");
				CacheManager.getInstance().clearCache();
				BaseToast.getInstance(AppSystem.getInstance().getContext(),
						getString(R.string.more_clear_cache_already)).show();

			}

			@Override
			public void onCancelClick() {

			}

			@Override
			public String getTitle() {

				return getString(R.string.more_clear_cache_dialog_title);
			}

			@Override
			public String getAlertMessage() {
				return getString(R.string.more_cache_clear_dialog_message);

			}

		});



	}

	/**
	 * Both confirm paths call FreeSMSApplication.exit. When the password is not remembered, this
	 * activity is also finished first. Cancel does nothing.
	 */
	private void exitSystem() {
		AlertDialogCom.getInstance(this).show(new AlertDialogCom.AlertDiglogCallBack() {
			@Override
			public void onConfirmClick() {

				if (configDao.getRememberPass()) {
					FreeSMSApplication.exit(MoreActivity.this);
				} else {
					MoreActivity.this.finish();
					FreeSMSApplication.exit(MoreActivity.this);
				}
			}

			@Override
			public void onCancelClick() {

			}

			@Override
			public String getTitle() {
				return getString(R.string.more_exit_system_dialog_title);
			}

			@Override
			public String getAlertMessage() {
				return getString(R.string.more_exit_system_dialog_message);
			}
		});
	}

	/**
	 * Reads the login state on each call; the account name shown comes from SharedPreferencesUtil,
	 * not from the login service.
	 */
	private void refreshLoginStatus() {
		if (ILoginService.getIntance().isUserLogin()) {
			String account = SharedPreferencesUtil.getInstance().getAccount();
			loginStatusTV.setText("当前登录帐号：" + account);
		} else {
			loginStatusTV.setText("当前未登录，点击即可登录");

		}
	}

	/**
	 * A back-key press is handed to the panel tool, and its return value decides whether the event
	 * counts as consumed. Other keys and actions get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// 使底部面板自动缩回
			return PanelContentEventDisposeTool.onKeyDown(panel, keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Unregisters from the activity tool and releases the panel. The fields are nulled only
		// after that, since the release reads panel.
		ActivityManagerTool.getInstance().removeActivity(this);
		CommonUtils.releaseResources(panel);
		mContext = null;
		configDao = null;
		onClickListener = null;
		super.onDestroy();
	}

	/**
	 * The forward text must be set before SelectContactActivity runs, and the "mygold" extra is
	 * passed along to that screen. The listener is then installed app-wide, so the next successful
	 * send reaches it.
	 */
	private void startSelectContact() {
		String smsContent = getResources().getString(R.string.record_contact_info);
		FreeSMSApplication.setNeedForwardContent(smsContent);
		Intent intent = new Intent(this, SelectContactActivity.class);
		intent.putExtra("mygold", true);
		startActivity(intent);
		RelationRecordSmsuccessListener smsSeccuessListener = new RelationRecordSmsuccessListener();
		FreeSMSApplication.setSmsSuccessListener(smsSeccuessListener);
	}

	/**
	 * One-shot listener: on the first successful send it clears itself from FreeSMSApplication. It
	 * then hands the recipient addresses to ContactBook on MsgSmsThreadPool, off the thread that
	 * reported the send.
	 */
	private class RelationRecordSmsuccessListener implements SmsSucessListener {

		public void smsSendSuccess(List<String> address) {
			FreeSMSApplication.setSmsSuccessListener(null);
			Runnable runnable = new Runnable() {
				public void run() {
					ContactBook.getInstance().recodeUserLocationInfo(address);
				}
			};
			MsgSmsThreadPool.getGetMsgThreadPool().execute(runnable);
		}

	}

}
