/*
 * Process-wide singleton that runs message handlers off the caller's thread on a fixed pool of
 * three threads.
 */
package com.jh.common.messagecenter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MessageHandleCenter {

	private static MessageHandleCenter instance;

	private MessageHandleCenter() {
		super();
	}

	public static synchronized MessageHandleCenter getInstance() {

		if (instance == null) {

			instance = new MessageHandleCenter();

		}

		return instance;
	}

	private ExecutorService service = Executors.newFixedThreadPool(3);

	public void handleMessage(final MessagePacket message,
			final IMessageHandler handler) {

		Runnable task = new Runnable() {

			@Override
			public void run() {

				handler.handleMessage(message);
			}
		};

		// With three workers, up to three packets are handled at once and completion order need
		// not match arrival order.
		service.execute(task);

	}

}
