/*
 * Callback that is handed a list of integer status values through change.
 */
package com.jh.freesms.message.local.sms;

import java.util.List;

public interface ISingleSessionListener {
	
	public void change(List<Integer> smsStatus);
	
}
