/*
 * Stand-in of the offer-wall ad service (stubs/): it only keeps whether its offer button shows
 * and counts the gift requests. No ad is fetched or shown.
 */
package com.rentevo.nexus2.cpi;

public class RentevoGift {
	public static boolean m_bShown = false;
	public static int m_nRequests = 0;

	public static void showOfferButton() {
		System.out.println("[offer-wall stand-in] offer button shown");
		m_bShown = true;
	}

	public static void hideOfferButton() {
		m_bShown = false;
	}

	public static void requestRentevoGift() {
		System.out.println("[offer-wall stand-in] gifts requested");
		m_nRequests++;
	}
}
