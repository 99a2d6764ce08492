/*
 * Process-wide hub that fans send results out to registered IMessageSend listeners. success and
 * failed reach only the listeners whose shouldNotify accepts the receivers and card, while
 * insertSuccess reaches every listener. Registration and broadcasts all lock on the single
 * instance. Each broadcast loops over a copy of the list, so a listener can add or remove itself
 * during a callback without disturbing the loop.
 */
package com.jh.freesms.message.controller;

import android.util.Log;

import com.jh.freesms.message.message.listener.IMessageSend;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SendController implements IMessageSend {

	private static SendController controller;
	/**
	 * Duplicates are allowed, so a listener added twice is called twice. removeListener drops only
	 * the first occurrence.
	 */
	private List<IMessageSend> listeners = new LinkedList<IMessageSend>();

	private SendController() {
	}

	public static SendController getInstance() {
		if (controller == null) {
			synchronized (SendController.class) {
				if (controller == null) {
					controller = new SendController();
				}
			}
		}
		return controller;
	}

	public void addListener(IMessageSend sender) {
		synchronized (controller) {
			Log.i("addListener", "addListener");
			listeners.add(sender);
		}
	}

	public void removeListener(IMessageSend sender) {

		synchronized (controller) {
			Log.i("removeListener", "removeListener");
			listeners.remove(sender);
		}
	}

	@Override
	public boolean shouldNotify(List<String> receivers, String cardUrl,
			String cardId) {
		return false;
	}

	@Override
	public void success(List<String> receivers, String cardUrl, String cardId) {
		synchronized (controller) {
			Log.i("success", "success");
			// The snapshot keeps the loop from failing when a callback changes the listener list.
			List<IMessageSend> iterator = new ArrayList<IMessageSend>();
			iterator.addAll(listeners);
			for (IMessageSend sender : iterator) {
				if (sender.shouldNotify(receivers, cardUrl, cardId)) {
					sender.success(receivers, cardUrl, cardId);
				}
			}
			Log.i("success123", "success1231");
		}
	}

	@Override
	public void failed(List<String> receivers, String cardUrl, String cardId, boolean hasNoGold) {
		synchronized (controller) {
			List<IMessageSend> iterator = new ArrayList<IMessageSend>();
			iterator.addAll(listeners);
			for (IMessageSend sender : iterator) {
				if (sender.shouldNotify(receivers, cardUrl, cardId)) {
					sender.failed(receivers, cardUrl, cardId,hasNoGold);
				}
			}
		}
	}

	/**
	 * Unlike success and failed, this calls insertSuccess on every listener with no shouldNotify
	 * check.
	 */
	@Override
	public void insertSuccess(List<String> receivers,long id,String cardId) {
		synchronized (controller) {
			List<IMessageSend> iterator = new ArrayList<IMessageSend>();
			iterator.addAll(listeners);
			for (IMessageSend sender : iterator) {
				sender.insertSuccess(receivers, id, cardId);
			}
		}
	}
}
