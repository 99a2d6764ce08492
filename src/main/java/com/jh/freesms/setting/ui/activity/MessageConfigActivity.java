/*
 * Message reminder settings screen backed by SettingConfigDao. onCreate reads each flag once into
 * a field. Each tap flips the matching field, saves it through the DAO, and swaps the icon with
 * changeIcon. onCreate wires the back button and three toggle images (sound, shake and
 * stranger-to-contacts) to the shared listener and sets their starting icons.
 */
package com.jh.freesms.setting.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.freesms.activity.R;
import com.jh.freesms.setting.dao.local.SettingConfigDao;

public class MessageConfigActivity extends BaseCollectActivity {
	
	private SettingConfigDao configDao ;
	
	/**
	 * These fields mirror the stored settings after onCreate; each tap changes a field and the DAO
	 * together.
	 */
	private boolean isSoundRemind;
	private boolean isShakeRemind;
	private boolean isMsgRemind;
	private boolean isSendCanSeeReceiver;
	private boolean isStrangerToContacts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_config);
		
		configDao = new SettingConfigDao(this);
		isSoundRemind = configDao.getSoundRemind();
		isShakeRemind = configDao.getShakeRemind();
		isMsgRemind = configDao.getMsgRemind();
		isSendCanSeeReceiver = configDao.getSendCanSeeReceiver();
		isStrangerToContacts = configDao.getStrangerToContacts();

		Button backButton = (Button) findViewById(R.id.message_config_back);
		backButton.setOnClickListener(onClickListener);
		
		ImageView sound_remind = (ImageView) findViewById(R.id.sound_remind);
		changeIcon(isSoundRemind , sound_remind);
		sound_remind.setOnClickListener(onClickListener);
		
		ImageView shake_remind = (ImageView) findViewById(R.id.shake_remind);
		changeIcon(isShakeRemind ,shake_remind);
		shake_remind.setOnClickListener(onClickListener);
		
		ImageView stranger_to_contacts = (ImageView)findViewById(R.id.stranger_to_contacts);
		changeIcon(isStrangerToContacts, stranger_to_contacts);
		stranger_to_contacts.setOnClickListener(onClickListener);
	};
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.message_config_back:
					finish();
					break;
				case R.id.sound_remind:
					// Flips the flag, then persists it. For example, false becomes true, is saved,
					// and shows the R.drawable.no icon.
					isSoundRemind = isSoundRemind ? false : true;
					configDao.setSoundRemind(isSoundRemind);
					changeIcon(isSoundRemind , (ImageView)view);
					break;
				case R.id.shake_remind:
					isShakeRemind = isShakeRemind ? false : true;
					changeIcon(isShakeRemind , (ImageView)view);
					configDao.setShakeRemind(isShakeRemind);
					break;
				case R.id.msg_remind:
					isMsgRemind = isMsgRemind ? false : true;
					changeIcon(isMsgRemind , (ImageView)view);
					configDao.setMsgRemind(isMsgRemind);
					break;
				case R.id.send_can_see_receiver:
					isSendCanSeeReceiver = isSendCanSeeReceiver ? false : true;
					changeIcon(isSendCanSeeReceiver , (ImageView)view);
					configDao.setSendCanSeeReceiver(isSendCanSeeReceiver);
					break;
				case R.id.stranger_to_contacts:
					isStrangerToContacts = isStrangerToContacts? false: true;
					changeIcon(isStrangerToContacts,(ImageView)view);
					configDao.setStrangerToContacts(isStrangerToContacts);
					break;
			}
		}
	};
	
	/**
	 * Maps true to R.drawable.no and false to R.drawable.off. It is used both for the initial
	 * state and after each toggle.
	 */
	public void changeIcon(boolean bool , ImageView image){
		if(bool){
			image.setImageResource(R.drawable.no);
		}else{
			image.setImageResource(R.drawable.off);
		}
	}
	
	@Override
	protected void onDestroy() {
		// The references are released before super.onDestroy.
		configDao = null;
		onClickListener = null;
		super.onDestroy();
	}
}
