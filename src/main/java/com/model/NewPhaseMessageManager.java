package com.model;

/**
 * 新版页面间的消息分发（评论数、购物车数、退出登录等）：与 EventManager 相同，但是另一组 Handler，
 * 注册的每个 Handler 都会收到消息，msg.what 为消息类型，msg.obj 为发送时的参数数组 Object[]
 */
public class NewPhaseMessageManager extends EventManager {

	private static NewPhaseMessageManager mInstance;

	private NewPhaseMessageManager() {
	}

	public static synchronized NewPhaseMessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new NewPhaseMessageManager();
		}
		return mInstance;
	}
}
