package com.jh.freesms.message.presenter;

import com.jh.freesms.message.framework.Message;

import java.util.List;

/**
 * 页面之间传递的临时数据：会话标题、模板插入位置、要转发的消息
 */
public class Test {

	private static Test instance;

	/** 当前会话的标题（联系人） */
	private String s;
	/** 插入模板时编辑框的光标位置，-1 为没有记录 */
	private int i = -1;
	/** 要转发的消息 */
	private List<Message> transferMessage;

	private Test() {
	}

	public static synchronized Test getInstance() {
		if (instance == null) {
			instance = new Test();
		}
		return instance;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public int getI() {
		return i;
	}

	public void setI(int i) {
		this.i = i;
	}

	public List<Message> getTransferMessage() {
		return transferMessage;
	}

	public void setTransferMessage(List<Message> transferMessage) {
		this.transferMessage = transferMessage;
	}
}
