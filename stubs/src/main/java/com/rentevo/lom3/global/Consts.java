/*
 * Part of the stand-in of the store's in-app billing service (stubs/).
 */
package com.rentevo.lom3.global;

public class Consts {
	public enum PurchaseState { PURCHASED, CANCELED }

	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
