/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which can't be had here: only the members that
 * com.jh.common.share.ShareToQQ uses.
 */
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * QQ 操作结果的监听器
 */
public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
