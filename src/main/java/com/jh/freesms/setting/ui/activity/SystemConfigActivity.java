/*
 * Shows the system settings screen: on/off toggles for start-on-boot and location, a link to
 * message settings, and a dialog that adds launcher shortcuts. onCreate reads both flags from
 * SettingConfigDao and wires the views to one shared click listener; each toggle flips its field,
 * redraws its icon and saves the new value. The shortcut dialog uses a second listener over four
 * parallel arrays indexed 0 to 2, where the name, checked flag, icon and activity class at one
 * index describe one shortcut.
 */
package com.jh.freesms.setting.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.location.JHLocationService;
import com.jh.freesms.activity.R;
import com.jh.common.utils.DialogUitls;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

/**
 * 系统设置
 * 
 * 
 */
public class SystemConfigActivity extends BaseCollectActivity {
	
	private SettingConfigDao configDao;
	private boolean isStartWithSystem;// 是否开机启动
	private Dialog dialog;
	private boolean isStartLocation;///是否开启位置信息
	/**
	 * Index 0 is the send-to-many shortcut, 1 contacts and 2 messages, in step with bools, incoIds
	 * and localName.
	 */
	private String[] appNames = { "群发", "通讯录", "信息" };
	/**
	 * Checked state per shortcut, all on at first; the array lives on the activity, so choices
	 * stay between dialog openings.
	 */
	private boolean[] bools = { true, true, true };
	private int[] incoIds = { R.drawable.shortcut_send_all, R.drawable.shortcut_contact, R.drawable.shortcut_message };
	private String[] localName = { "com.jh.freesms.contact.ui.activity.SelectContactActivity", "com.jh.freesms.contact.ui.activity.ContactMainActivity",
			"com.jh.freesms.message.activity.SessionListActivity" };

	@Override
	public void init() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_config);
		
		//数据库操作对象
		configDao = new SettingConfigDao(this);
		//从数据库中读取配置
		isStartWithSystem = configDao.getStartWithSystem();
		//位置信息
		isStartLocation = configDao.getStartLocation();
		
		Button backBtn = (Button) findViewById(R.id.sysConfigBack);
		backBtn.setOnClickListener(onClickListener);

		// 消息设置
		RelativeLayout messageConfigLayout = (RelativeLayout) findViewById(R.id.message_config);
		messageConfigLayout.setOnClickListener(onClickListener) ;

		// 桌面快捷方式
		RelativeLayout desktopInkLayout = (RelativeLayout) findViewById(R.id.desktop_ink);
		desktopInkLayout.setOnClickListener(onClickListener) ;

		// 开机启动
		ImageView img = (ImageView) findViewById(R.id.start_with_system);
		setIcon(isStartWithSystem, img);
		img.setOnClickListener(onClickListener);
		
		ImageView img2 = (ImageView) findViewById(R.id.location_of_mine);
		setIcon(isStartLocation, img2);
		img2.setOnClickListener(onClickListener);
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sysConfigBack:
				SystemConfigActivity.this.finish();
				break;
			case R.id.message_config: // 消息设置
				SystemConfigActivity.this.startActivity(new Intent(SystemConfigActivity.this,MessageConfigActivity.class)) ;
				break;
			case R.id.desktop_ink: //桌面快捷方式
				showDesktopInkSelect();
				break;
			case R.id.start_with_system: // 开机启动
				// The flag is flipped first, and that new value is both drawn and saved.
				isStartWithSystem = !isStartWithSystem;
				setIcon(isStartWithSystem, (ImageView)v);
				//更新数据库
				configDao.setStartWithSystem(isStartWithSystem);
				break;
			case R.id.location_of_mine: // 位置信息
				Intent serviceIntent = new Intent(SystemConfigActivity.this, JHLocationService.class);
				// The branch reads the old value, so the service stops when location was on and
				// starts when it was off; the field flips only afterwards.
				if(isStartLocation){
					setIcon(false, (ImageView)v);
					//更新数据库
					configDao.setStartLocation(false);
					//停止定时获取位置信息服务
					stopService(serviceIntent);
				}else{
					setIcon(true, (ImageView)v);
					//更新数据库
					configDao.setStartLocation(true);
					//开启定时获取位置信息服务
					startService(serviceIntent);
				}
				isStartLocation = !isStartLocation;
				
				
				break;

			default:
				break;
			}
		}
	};
	
	private View.OnClickListener selectOnCleckListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			// Confirm closes the dialog and sends one shortcut request per checked entry;
			// unchecking contacts creates only the send and message shortcuts.
			case R.id.select_confirm:
				dialog.dismiss();
				for (int i = 0; i < bools.length; i++) {
					if (bools[i]) {
						createShortCut(appNames[i], incoIds[i], localName[i]);
					}
				}
				break;

			case R.id.select_cancel:
				dialog.dismiss();
				break;
				
			case R.id.shortcut_send_to_all:
				// Each case's index must match the order of appNames; the clicked view is that
				// entry's ImageView.
				bools[0] = !bools[0];
				changeIcon(bools[0], (ImageView)view);
				break;
				
			case R.id.shortcut_contacts:
				bools[1] = !bools[1];
				changeIcon(bools[1], (ImageView)view);
				break;
				
			case R.id.shortcut_message:
				bools[2] = !bools[2];
				changeIcon(bools[2], (ImageView)view);
				break;
			}
		}
	};

	/**
	 * A new Dialog and view are built on every opening, while bools keeps the earlier choices.
	 */
	private void showDesktopInkSelect() {
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(createMultiChoice());
		DialogUitls.getInstance().setDialogAttr(this, dialog);
		dialog.show();
	}

	/**
	 * 创建快捷方式
	 * 
	 * @param appName
	 * @param iconID
	 * @param localName
	 */
	public void createShortCut(String appName, int iconID, String localName) {
		// The launch intent names an activity of this package by class and adds NEW_TASK, since
		// the launcher starts it from outside this app's task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(this.getPackageName(), localName);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent shortcutintent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		shortcutintent.putExtra("duplicate", false); // 不允许重复创建
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, appName);
		// 快捷方式的图标
		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource
				.fromContext(getApplicationContext(), iconID);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

		// Sent as a broadcast with the INSTALL_SHORTCUT action that the launcher listens for;
		// nothing here checks whether a shortcut was added.
		sendBroadcast(shortcutintent);
	}

	/**
	 * Used by both settings toggles, so the image is the only on-screen sign of each stored flag.
	 */
	public void setIcon(boolean isStart, ImageView img) {
		if (isStart) {
			img.setImageResource(R.drawable.no);// 已选择
		} else {
			img.setImageResource(R.drawable.off);// 未选择
		}
	}

	/**
	 * All five dialog controls share selectOnCleckListener, which tells them apart by view id.
	 */
	public View createMultiChoice() {
		View view = LayoutInflater.from(this).inflate(R.layout.desktop_select, null);
		ImageView sendAll = (ImageView) view.findViewById(R.id.shortcut_send_to_all);
		ImageView contact = (ImageView) view.findViewById(R.id.shortcut_contacts);
		ImageView message = (ImageView) view.findViewById(R.id.shortcut_message);

		Button confirm = (Button) view.findViewById(R.id.select_confirm);
		Button cancel = (Button) view.findViewById(R.id.select_cancel);

		sendAll.setOnClickListener(selectOnCleckListener);
		contact.setOnClickListener(selectOnCleckListener);
		message.setOnClickListener(selectOnCleckListener);

		confirm.setOnClickListener(selectOnCleckListener);
		cancel.setOnClickListener(selectOnCleckListener);

		return view;
	}
	
	/**
	 * Checkbox images for the shortcut dialog, separate from the toggle images that setIcon uses.
	 */
	public void changeIcon(boolean isStart, ImageView imageView) {
		if (isStart) {
			imageView.setImageResource(R.drawable.message_selected_box_normal);
		} else {
			imageView .setImageResource(R.drawable.common_select_contact_off_status);
		}
	}

}
