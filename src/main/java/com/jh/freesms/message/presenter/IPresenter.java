/*
 * Contract for presenters: link to an activity or to another presenter by node number, show typed
 * notifications, and run numbered commands.
 */
package com.jh.freesms.message.presenter;

import android.app.Activity;

import com.jh.freesms.message.framework.SessionManager;

public interface IPresenter {
	public final static String PRESENTER_KEY = "Presenter";
	public final static SessionManager SESSION_MANAGER = null;
	
	/**
	 * Node number that MessageCollectPresenter.linkPresenter turns into opening contact selection.
	 */
	public final static int MESSAGE_TRANSFER_CONTACT = 0;
	
	
	/**
	 * Notifier type codes given as msgType to performNotify.
	 */
	public final static int GENERAL_NOTIFIER_MSG_TYPE_ERROR = 1;
	
	public final static int GENERAL_NOTIFIER_MSG_TYPE_WARNNING = 2;

	public final static int GENERAL_NOTIFIER_MSG_TYPE_MESSAGE = 4;
	
	
	
	public void linkActivity(Activity activity, int linkNodeCnt);
	
	public void performNotify(int msgType, String result);
	
	public void performCommand(Activity activity, int commandId);
	
	public void linkPresenter(IPresenter presenter, int linkNodeCnt);
	
}
