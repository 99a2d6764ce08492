/*
 * Message content kinds, each carrying a fixed numeric index.
 */
package com.jh.freesms.message.dto;

public enum MessageContentTypeEnum {
	/**
	 * 语音
	 */
	Audio(24),
	/**
	 * 图片
	 */
	Picture(23),
	/**
	 * 名片
	 */
	BusinessCard(22),
	/**
	 * 文件
	 */
	File(3),
	/**
	 * 文本
	 */
	Text(36);

	/**
	 * The numeric code given per constant, e.g. Audio 24, Text 36.
	 */
	private int index = 0;

	private MessageContentTypeEnum(int index) {
		this.index = index;
	}

	
	
	public int getIndex() {
		return index;
	}

}
