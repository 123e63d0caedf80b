/*
 * Keeps a shared list of Handlers that screens register and remove. sendMessage posts one Message
 * to each registered Handler, and that Handler then runs it on its own Looper thread. Every access
 * to the list locks on the list itself. The protected constructor lets NewPhaseMessageManager
 * subclass this with its own separate list.
 */
package com.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局事件分发：页面注册 Handler，任何地方发送的消息会投递给每个已注册的 Handler，
 * msg.what 为消息类型，msg.obj 为发送时的参数数组 Object[]
 */
public class EventManager {

	private static EventManager mInstance;

	/**
	 * Handlers are held by strong references until removed, and messages are posted in
	 * registration order.
	 */
	private final List<Handler> mHandlerList = new ArrayList<Handler>();

	protected EventManager() {
	}

	public static synchronized EventManager getInstance() {
		if (mInstance == null) {
			mInstance = new EventManager();
		}
		return mInstance;
	}

	/**
	 * 注册监听
	 */
	public void setHandlerListenner(Handler handler) {
		synchronized (mHandlerList) {
			// The contains check stops the same Handler being added twice, so a screen that
			// registers again still gets one message per send. A null handler is ignored.
			if (handler != null && !mHandlerList.contains(handler)) {
				mHandlerList.add(handler);
			}
		}
	}

	/**
	 * 取消监听
	 */
	public void removeHandlerListenner(Handler handler) {
		synchronized (mHandlerList) {
			// Removing a Handler that is not in the list does nothing.
			mHandlerList.remove(handler);
		}
	}

	/**
	 * 发送消息，每个 Handler 在自己的线程收到 msg.obj = args
	 */
	public void sendMessage(int what, Object... args) {
		List<Handler> handlers;
		synchronized (mHandlerList) {
			// Delivery works on a copy taken under the lock. Registering or removing during
			// delivery therefore does not disturb the loop, and no Handler is called while the
			// lock is held.
			handlers = new ArrayList<Handler>(mHandlerList);
		}
		for (Handler handler : handlers) {
			// Every Message carries the same args array object as its obj. A receiver that changes
			// the array changes it for the other receivers too.
			Message msg = handler.obtainMessage(what, args);
			handler.sendMessage(msg);
		}
	}
}
