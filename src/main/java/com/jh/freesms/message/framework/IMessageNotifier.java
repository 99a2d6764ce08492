/*
 * Callback contract through which the messaging layer reports send, upload, download, storage,
 * power, database and service events to one listener. MessageDispatcher calls generalError with
 * SETTING_ERROR when its send method setting matches no known route.
 */
package com.jh.freesms.message.framework;

public interface IMessageNotifier {
	
	/**
	 * The error code passed to generalError when the static send method in MessageDispatcher is
	 * not 1, 2 or 3.
	 */
	int SETTING_ERROR = 301;
	int DB_TYPE_LOCAL = 0;
	int DB_TYPE_SMS = 1;
	int DB_TYPE_UNKNOW = 2;
	
	void messageReceived();
    void messageReceivedWhenInBackGround();
    void messageSendFailed();
    void messageSendTimeout();
    void messageSendSuccess();
    void contactChanged();
    void generalError(int errorCode, String errorMessage);
    void resourceUploadFailed();
    void resourceUploadTimeout();
    void resourceUploadSuccess();
    void resourceDownloadFailed();
    void resourceDownloadTimeout();
    void resourceDownloadSuccess();
    void noEnougnSpace();
    void noEnoughMemory();
    void sdCardInserted();
    void sdCardRejected();
    void lowPowerNotifier();//电池电量低
    void dbOperatorFailed(int type);
    void dependanceServiceClosed();
    void noSantilizeNotifer();
}
