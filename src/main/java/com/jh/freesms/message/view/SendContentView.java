package com.jh.freesms.message.view;

import android.view.View;

/**
 * 短信发送以及草稿视图
 */
public interface SendContentView {

	/**
	 * @return 输入框文字
	 */
	String getEditContent();

	/**
	 * @param text 设置草稿信息和消息转发的文本
	 */
	void setContent(String text);

	/**
	 * @param v 返回界面或返回操作,接受或取消发送人
	 */
	void backClicked(View v);
}
