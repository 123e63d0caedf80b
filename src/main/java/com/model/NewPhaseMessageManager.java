package com.model;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 新版页面间的消息分发（评论数、购物车数、退出登录等）：注册的每个 Handler 都会收到消息，
 * msg.what 为消息类型，msg.obj 为发送时的参数数组 Object[]
 */
public class NewPhaseMessageManager {

	private static NewPhaseMessageManager mInstance;

	private final List<Handler> mHandlerList = new ArrayList<Handler>();

	private NewPhaseMessageManager() {
	}

	public static synchronized NewPhaseMessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new NewPhaseMessageManager();
		}
		return mInstance;
	}

	/**
	 * 注册监听
	 */
	public void setHandlerListenner(Handler handler) {
		synchronized (mHandlerList) {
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
			mHandlerList.remove(handler);
		}
	}

	/**
	 * 发送消息，每个 Handler 在自己的线程收到 msg.obj = args
	 */
	public void sendMessage(int what, Object... args) {
		List<Handler> handlers;
		synchronized (mHandlerList) {
			handlers = new ArrayList<Handler>(mHandlerList);
		}
		for (Handler handler : handlers) {
			Message msg = handler.obtainMessage(what, args);
			handler.sendMessage(msg);
		}
	}
}
