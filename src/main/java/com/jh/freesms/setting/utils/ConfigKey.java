/*
 * String keys for stored settings, grouped by area into nested holder classes: gold and money,
 * message reminders, system start-up and contact backup. Private constructors keep every holder
 * from being created from outside, while the compile-time constants stay reachable as, for
 * example, ConfigKey.MessageConfig.MSG_REMIND.
 */
package com.jh.freesms.setting.utils;

public class ConfigKey {

	public static final String CONFIG_NAME = "config";
	
	/**
	 * No instances; only the constants are meant to be used.
	 */
	private ConfigKey(){
		
	}

	public class MyGoldConfig {
		public static final String SYSTEM_RELATIVE_NAME = "system_relative_name";
		public static final String MYGOLD_RELATIVE_MONEY = "mygold_relative_money";
		public static final String MYGOLD_RELATIVE_EVEY_MONEY = "mygold_relative_evey_money";
		
		private MyGoldConfig(){
			
		}
	}
	
	public class MessageConfig {
		public static final String MSG_REMIND = "isMsgRemind";
		public static final String	SOUND_REMIND ="isSoundRemind";
		public static final String SHAKE_REMIND = "isShakeRemind";
		public static final String	STRANGER_TO_CONTACTS = "isStrangerToContacts";
		public static final String SEND_CAN_SEE_RECEIVER = "isSendCanSeeReceiver";
		
		private MessageConfig(){
			
		}
	}

	public class SystemConfig {
		public static final String START_WITH_SYSTEM = "isStartWithSystem";
		public static final String START_LOCATION = "isStartLocation";

		private SystemConfig() {

		}

	}

	public class ContactsBackup {
		public static final String AUTO_BACKUP = "isAutoBackup";
		public static final String WIFI_AUTO_BACKUP = "isWifiAutoBackup";
		public static final String HAND_BACKUP = "isHandBackup";
		/**
		 * Keys for the last backup time and contact count, the install time, and three reminder
		 * intervals plus a no-remind choice.
		 */
		public static final String LAST_BACKUP_TIME_STRING = "lastBackupTime";
		public static final String LAST_BACKUP_POEPLE_COUNT = "lastBackContactCount";
		public static final String APP_INSTALL_TIME = "appInstallTime";
		public static final String NOREMIND = "noRemind";
		public static final String REMIND_THREEDAYS = "remindThreeDays";
		public static final String REMIND_WEEKS = "remindWeeks";
		public static final String REMIND_MONTHS = "remindMonths";

		private ContactsBackup() {

		}

	}
}
