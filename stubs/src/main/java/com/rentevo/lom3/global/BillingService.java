/*
 * Stand-in of the store's in-app billing service (stubs/). Every purchase is answered unpaid
 * (cancelled by the user); only a test's own call, setting m_bPaid, makes it answer PURCHASED.
 * m_bReachable and m_bSupported let a test take the store away; m_sRequested and m_nRestores
 * keep what was asked of it. Nothing is charged.
 */
package com.rentevo.lom3.global;

import android.content.Context;

public class BillingService {
	static boolean m_bPaid = false;
	static boolean m_bReachable = true;
	static boolean m_bSupported = true;
	static String m_sRequested;
	static int m_nRestores;

	public class RequestPurchase {
		public final String mProductId;

		RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	public class RestoreTransactions {
	}

	Context m_context;

	public void setContext(Context context) {
		m_context = context;
	}

	/**
	 * False when the store cannot be reached; otherwise onSupported follows.
	 */
	public boolean checkBillingSupported() {
		final boolean supported = m_bSupported;
		return m_bReachable && ResponseHandler.post(o -> o.onSupported(supported));
	}

	/**
	 * False when billing is not to be had; otherwise the store's answers follow.
	 */
	public boolean requestPurchase(final String productId, final String payload) {
		if (!m_bReachable || !m_bSupported) {
			return false;
		}
		final RequestPurchase request = new RequestPurchase(productId);
		m_sRequested = productId;
		System.out.println("[billing stand-in] requestPurchase " + productId + (m_bPaid ? ": PURCHASED" : ": unpaid"));
		if (!m_bPaid) {
			return ResponseHandler.post(o -> o.onRequestPurchaseCallback(request, Consts.ResponseCode.RESULT_USER_CANCELED));
		}
		ResponseHandler.post(o -> o.onRequestPurchaseCallback(request, Consts.ResponseCode.RESULT_OK));
		return ResponseHandler.post(o -> o.onPurchaseChange(Consts.PurchaseState.PURCHASED, productId, 1,
				System.currentTimeMillis(), payload));
	}

	public boolean restoreTransactions() {
		System.out.println("[billing stand-in] restoreTransactions");
		m_nRestores++;
		return ResponseHandler.post(o -> o.onRestoreTransactionsCallback(new RestoreTransactions(), Consts.ResponseCode.RESULT_OK));
	}

	public void unbind() {
		m_context = null;
	}
}
