/*
 * Reports the local user's input state to a remote service and passes a peer's input state on to
 * registered observers. sendInputStausToNetService checks the network, then builds and posts the
 * JSON request on the input-state pool. Its true return only means the task was queued. Observers
 * register on a static observable, and inputStatueChangeNotifer sends them the peer's state and
 * phone wrapped in an InputStatueRequest.
 */
package com.jh.freesms.message.presenter;

import com.jh.freesms.message.dto.InputStatueRequest;
import com.jh.freesms.message.dto.UserInputStateEnum;
import com.jh.freesms.message.dto.UserInputStateEnumSerializer;
import com.jh.freesms.message.net.HttpClientHelper;
import com.jh.freesms.message.utils.AppLog;
import com.jh.freesms.message.utils.FreesmsBaseObservable;
import com.jh.freesms.message.utils.MsgSmsThreadPool;
import com.jh.freesms.message.utils.NetWorkUtils;
import com.jh.util.GsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

/**
 * 输入框 状态改变
 */
public class UserInputPresenter {

	private static final String TAG = "UserInputPresenter";
	private static UserInputPresenter mUserInputPresenter;
	/**
	 * Static, so every registered observer shares one observable.
	 */
	private static FreesmsBaseObservable onInputStatueChanged = new FreesmsBaseObservable();

	public static UserInputPresenter getInstance() {

		if (null == mUserInputPresenter) {
			mUserInputPresenter = new UserInputPresenter();
		}

		return mUserInputPresenter;
	}

	/**
	 * 发送 输入的状态 到net服务器
	 * 
	 */
	public synchronized boolean sendInputStausToNetService(
			final UserInputStateEnum inputStatue, final String fromPhone,
			final String toPhone) {

		// 判断网络情况
		if (!NetWorkUtils.checkNetworkAvailable()) {
			// With no network the method returns false and queues nothing.
			AppLog.e(TAG, "the net is bad!");
			return false;
		}

		Runnable command = new Runnable() {
			@Override
			public void run() {
				InputStatueRequest isr = new InputStatueRequest();

				isr.setFromPhone(fromPhone);
				isr.setState(inputStatue);
				isr.setToPhone(toPhone);

				Map<Type, Object> map = new HashMap<Type, Object>();
				// Registers UserInputStateEnumSerializer so the state is written by that
				// serializer instead of Gson's default enum form.
				map.put(UserInputStateEnum.class,
						new UserInputStateEnumSerializer());
				String requ = GsonUtil.format(isr, map);
				// 向net 发送 我的 输入状态
				String result = HttpClientHelper.request(
						"http://sms-api.example/AMP.Contact.BP.UserInputStateBP.svc/UpdateInputState", requ, null);

				// 像net发送 输入状态 返回100就ok
				if ("100"
						.equals(result)) {
					AppLog.d(TAG, "send my input statue is ok!");
				}

			}
		};
		MsgSmsThreadPool.getInputStatueThreadPool().execute(command);
		// Returned as soon as the task is queued, before the server has answered.
		return true;
	}

	/**
	 * 注册观察者
	 * 
	 * @param observer
	 */
	public void registerInputStatueChangeObserver(Observer observer) {
		onInputStatueChanged.addObserver(observer);
	}

	/**
	 * 删除观察者
	 * 
	 * @param observer
	 */
	public void unregisterInputStatueChangeObserver(Observer observer) {
		onInputStatueChanged.deleteObserver(observer);
	}

	/**
	 * 对方的输入状态改变 通知
	 * 
	 * @param inputStatue
	 *            状态
	 * @param fromPhone
	 *            来自谁的
	 */
	public void inputStatueChangeNotifer(UserInputStateEnum inputStatue,
			String fromPhone) {
		AppLog.d(TAG, " inputStatue=" + inputStatue + "  fromPhone="
				+ fromPhone);

		InputStatueRequest isr = new InputStatueRequest();

		isr.setFromPhone(fromPhone);
		isr.setState(inputStatue);
		// The request type is reused as the event payload, with toPhone left unset.
		onInputStatueChanged.notifyObservers(isr);
	}
}
