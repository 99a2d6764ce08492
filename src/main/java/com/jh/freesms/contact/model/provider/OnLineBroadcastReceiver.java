/*
 * Reacts to login-state broadcasts by reading the int extra login_content. A value of 1 starts the
 * message center service and pushes the needed contact data. A value of 2 runs the logout work on
 * a background executor. Any other value, including the default -1 when the extra is missing, does
 * nothing.
 */
package com.jh.freesms.contact.model.provider;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.exception.JHException;
import com.jh.freesms.contact.model.ContactBook;
import com.jh.freesms.message.presenter.MsgLoginPresenter;

public class OnLineBroadcastReceiver extends BroadcastReceiver {

	private static final int LOGIN = 1;
	private static final int UNLOGIN = 2;
	private Context context;

	// 客户端收到广播以后需要干些什么事情
	@Override
	public void onReceive(final Context context, Intent intent) {
		this.context = context;
		int login_content = intent.getIntExtra("login_content", -1);
		if (login_content == LOGIN) {
			// 当用户登入成功，上传联系人信息
			uploadContactInfoToService(context);
		} else if (login_content == UNLOGIN) {
			// Read into a final local so the anonymous task can capture it.
			final String userId = intent.getStringExtra("tempUserId");
			// 当用户下线，上传联系人下线数据的时候，等待缓存联系人处理完成后，开始下线业务
			BaseTask task = new BaseTask() {
				@Override
				public void doTask() throws JHException {
					// Contact visibility is refreshed before the logout call is made, and both
					// steps run on the executor rather than on the receiver's thread.
					ContactBook.getInstance().refreshContactInvisible();
					ContactBook.getInstance().userLogoutService(userId);
				}
			};
			BaseExcutor excutor = new BaseExcutor(task);
			excutor.execute();
		}
	}

	private void uploadContactInfoToService(Context context) {
		MsgLoginPresenter.startMsgCenterService(context);
		ContactBook.getInstance().updateAllContactNeedingData();
	}

}
