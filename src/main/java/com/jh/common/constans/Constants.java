/*
 * Holds shared constants: a debug flag, an upload directory path, the service endpoint URLs for
 * login, app recommendations and behaviour recording, and the action and class names used by the
 * message center.
 */
package com.jh.common.constans;

public class Constants {

	/**
	 * The private constructor stops instantiation, so all members are read statically.
	 */
	private Constants() {
	}

	public static final boolean DEBUG = false;

	/**
	 * This is not final, so other code can assign the upload directory at runtime.
	 */
	public static String DIR_UPLOAD = "";
	public static final String LOGIN = "http://cbc.example/Example.AMP.CBC.SV.UserSV.svc/Login";
	public static final String GETRECOMMENDAPPSBYHOSTTYPE = "http://app.example/Example.AMP.App.BP.AppManagerBP.svc/GetRecommendAppsByHostType";
	public static final String RECORDUSERLOCATION = "http://brc.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLocation";
	public static final String RECORDUSERBEHAVIOUR = "http://brc.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserBehaviour";
	public static final String RECORDUSERLOGIN = "http://brc.example/Example.AMP.BRC.SV.BehaviourManagerSV.svc/RecordUserLogin";

	// ----------消息推送模块------------
	public static final String MESSAGE_ACTION = "com.jh.common.messagecenter.ACTION_MESSAGECENTER";

	public static final String MSG_SERVICE_NAME = "com.jh.service.message.MessageCenter";
	public static final String MSSAGE_ACTION_CLASS = "com.jh.common.messagecenter.MessageCenter";
	
	public static final String  NOTIFYRECEIVER = "RECEIVER.ACTION.NOTIFY";

}
