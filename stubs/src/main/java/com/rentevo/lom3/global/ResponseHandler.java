/*
 * Part of the stand-in of the store's in-app billing service (stubs/): hands the store's answers
 * to the registered observer, on that observer's handler.
 */
package com.rentevo.lom3.global;

public class ResponseHandler {
	interface Answer {
		void to(PurchaseObserver observer);
	}

	private static PurchaseObserver m_observer;

	public static synchronized void register(PurchaseObserver observer) {
		m_observer = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		if (m_observer == observer) {
			m_observer = null;
		}
	}

	/**
	 * False when no observer is registered to take the answer.
	 */
	static synchronized boolean post(final Answer answer) {
		final PurchaseObserver observer = m_observer;
		if (observer == null) {
			return false;
		}
		observer.m_handler.post(new Runnable() {
			@Override
			public void run() {
				answer.to(observer);
			}
		});
		return true;
	}
}
