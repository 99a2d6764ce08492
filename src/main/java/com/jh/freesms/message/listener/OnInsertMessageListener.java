/*
 * Called when a message insert finishes, with result strings and thread id.
 */
package com.jh.freesms.message.listener;

import java.util.List;

public interface OnInsertMessageListener {
	public void OnInsertEnd(List<String> strResults, long threadId);
}
