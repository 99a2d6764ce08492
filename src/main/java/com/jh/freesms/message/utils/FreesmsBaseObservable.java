package com.jh.freesms.message.utils;

import java.util.Observable;

/**
 * 被观察者：notifyObservers 每次都通知到所有观察者
 */
public class FreesmsBaseObservable extends Observable {

	@Override
	public void notifyObservers(Object data) {
		// Observable 只在 changed 时才通知
		setChanged();
		super.notifyObservers(data);
	}
}
