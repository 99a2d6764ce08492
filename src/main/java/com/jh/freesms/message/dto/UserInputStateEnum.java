package com.jh.freesms.message.dto;

/**
 * Serialized by ordinal, from Open 0 to Close 3, so reordering changes the values sent.
 */
public enum UserInputStateEnum {
	/**
	 * 开始,初始状态
	 */
	Open,
	/**
	 * 进入
	 */
	Enter,
	/**
	 * 离开
	 */
	Leave,
	/**
	 * 结束
	 */
	Close
}
