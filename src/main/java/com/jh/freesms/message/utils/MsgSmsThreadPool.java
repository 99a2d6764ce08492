/*
 * Lazily creates five cached thread pools, one per kind of work: sending SMS, sending messages,
 * fetching messages, input status, and timed messages. Each getter builds its pool on the first
 * call and returns that same pool afterwards.
 */
package com.jh.freesms.message.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送短信线程池
 */
public class MsgSmsThreadPool {

	private static ExecutorService mSendSmsExecutorService;

	private static ExecutorService mSendMsgExecutorService;

	private static ExecutorService mGetMsgExecutorService;

	private static ExecutorService mSendInputStatueExecutorService;

	private static ExecutorService mOperaterTimingMsgExecutorService;

	public static ExecutorService getSendSmsThreadPool() {
		if (mSendSmsExecutorService == null) {
			// A cached pool starts threads on demand and reuses idle ones, ending threads left
			// idle for sixty seconds.
			mSendSmsExecutorService = Executors.newCachedThreadPool();
		}
		return mSendSmsExecutorService;

	}

	public static ExecutorService getSendMsgThreadPool() {
		if (mSendMsgExecutorService == null) {
			mSendMsgExecutorService = Executors.newCachedThreadPool();
		}
		return mSendMsgExecutorService;

	}

	public static ExecutorService getGetMsgThreadPool() {
		if (mGetMsgExecutorService == null) {
			mGetMsgExecutorService = Executors.newCachedThreadPool();
		}
		return mGetMsgExecutorService;

	}

	public static ExecutorService getInputStatueThreadPool() {
		if (mSendInputStatueExecutorService == null) {
			mSendInputStatueExecutorService = Executors.newCachedThreadPool();
		}
		return mSendInputStatueExecutorService;
	}

	public static ExecutorService getOperaterTimingMsgThreadPool() {
		if (mOperaterTimingMsgExecutorService == null) {
			mOperaterTimingMsgExecutorService = Executors.newCachedThreadPool();
		}
		return mOperaterTimingMsgExecutorService;
	}

}
