/*
 * Stand-in of the social service (stubs/): it only keeps whether its button shows.
 */
package com.rentevo.nexus2.live;

public class RentevoLive {
	private static RentevoLive m_instance;
	public boolean m_bShown = false;

	public static synchronized RentevoLive shared() {
		if (m_instance == null) {
			m_instance = new RentevoLive();
		}
		return m_instance;
	}

	public void showLiveButton() {
		System.out.println("[social stand-in] live button shown");
		m_bShown = true;
	}

	public void hideLiveButton() {
		System.out.println("[social stand-in] live button hidden");
		m_bShown = false;
	}
}
