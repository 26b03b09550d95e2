/*
 * Part of the stand-in of the store's in-app billing service (stubs/): the answers of the store,
 * each run on the observer's handler by ResponseHandler.
 */
package com.rentevo.lom3.global;

import android.app.Activity;
import android.os.Handler;

public abstract class PurchaseObserver {
	final Activity m_activity;
	final Handler m_handler;

	public PurchaseObserver(Activity activity, Handler handler) {
		m_activity = activity;
		m_handler = handler;
	}

	public abstract void onSupported(boolean supported);

	public abstract void onPurchaseChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseCallback(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsCallback(BillingService.RestoreTransactions response, Consts.ResponseCode responseCode);
}
