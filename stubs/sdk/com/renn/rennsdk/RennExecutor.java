/*
 * Stand-in for the RenRen SDK (com.renn.rennsdk), which can't be had here: only the callback interface that
 * com.jh.common.share.ShareToRenRen implements.
 */
package com.renn.rennsdk;

/**
 * 请求的执行
 */
public class RennExecutor {

	/**
	 * 请求结果的回调
	 */
	public interface CallBack {

		void onSuccess(RennResponse response);

		void onFailed(String errorCode, String errorMessage);
	}
}
