/*
 * Callback with no arguments that SMSSessionObserver calls after its watched content URI reports a
 * change.
 */
package com.jh.freesms.message.local.sms;

public interface ISessionListener {
	public void changeMass();
	
}
