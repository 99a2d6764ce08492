/*
 * Holds the date and type of one call-log entry in a single shared object, with -1 meaning "not
 * set" for both fields.
 */
package com.jh.freesms.message.dto;

public class CallLogSession {
	private static CallLogSession mCallLogSession = null;
	private long callLogDate = -1l;
	private int callLogType = -1;

	/**
	 * Creates the object on first use; every later call clears both fields back to -1 before
	 * returning it, so a caller must re-set them after each call.
	 */
	public static CallLogSession getInstance() {
		if (mCallLogSession == null) {
			mCallLogSession = new CallLogSession();
		} else {
			mCallLogSession.setCallLogDate(-1l);
			mCallLogSession.setCallLogType(-1);
		}
		return mCallLogSession;

	}

	private CallLogSession() {

	}

	public long getCallLogDate() {
		return callLogDate;
	}

	public void setCallLogDate(long callLogDate) {
		this.callLogDate = callLogDate;
	}

	public int getCallLogType() {
		return callLogType;
	}

	public void setCallLogType(int callLogType) {
		this.callLogType = callLogType;
	}

}
