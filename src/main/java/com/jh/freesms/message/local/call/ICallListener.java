/*
 * Callback that receives a phone number, a state value, a date and an id.
 */
package com.jh.freesms.message.local.call;

public interface ICallListener {
	
	public void call(String phoneNumber, int state, long date, long id);

}
