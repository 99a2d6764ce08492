/*
 * Serialized as ordinal numbers: Message is 0, SMS is 1.
 */
package com.jh.freesms.message.dto;

public enum MessageTypeEnum {
	Message,
	SMS
}
