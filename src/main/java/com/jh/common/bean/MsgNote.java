package com.jh.common.bean;

import java.io.Serializable;

/**
 * 通知栏显示的消息
 */
public class MsgNote implements Serializable {

	private static final long serialVersionUID = 1L;
	public String content;
	public String appid;
	public String msgid;
	public String title;
}
