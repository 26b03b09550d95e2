package com.rentevo.lib.manager;

import android.os.Handler;

/**
 * Delivers the library views' messages to the handler the activity hands in.
 */
public class GvMessageManager {
	private static GvMessageManager m_instance;
	private Handler m_handler;

	public static synchronized GvMessageManager shared() {
		if (m_instance == null) {
			m_instance = new GvMessageManager();
		}
		return m_instance;
	}

	public void setHandler(Handler handler) {
		m_handler = handler;
	}

	public void sendMessage(int what, Object obj, int arg1, int arg2) {
		m_handler.sendMessage(m_handler.obtainMessage(what, arg1, arg2, obj));
	}
}
