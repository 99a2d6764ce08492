/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk), which can't be had here: only the member that
 * com.jh.common.share.ShareToRenRen calls. A request needs a logged-in client; without one it is refused
 * with RennException, as the SDK does, and otherwise it fails through the callback, since RenRen's API
 * server can't be reached here.
 */
package com.renn.rennsdk;

import com.renn.rennsdk.exception.RennException;

/**
 * 调用人人网开放接口
 */
public class RennService {

	private RennClient client;

	RennService(RennClient client) {
		this.client = client;
	}

	/**
	 * 异步发送请求，结果通过 callBack 返回
	 * @throws RennException 未登录时
	 */
	public void sendAsynRequest(RennParam param, RennExecutor.CallBack callBack) throws RennException {
		if (!client.isLogin()) {
			throw new RennException("未登录人人网");
		}
		if (callBack != null) {
			callBack.onFailed("SERVICE_UNAVAILABLE", "无法连接人人网");
		}
	}
}
