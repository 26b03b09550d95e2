/*
 * Robolectric tests that the device helpers of GvUtils and NexusUtilsV9 give the same results on
 * the same shadowed phone state. Phone numbers, carrier codes, Android id fallback, model, OS
 * version, language, time zone and network type are checked. Each assert helper sets one shadow
 * value and then compares both libraries against one expected string.
 */
package com.rentevo.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.rentevo.nexus2.v9.NexusUtilsV9;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The device helpers of both libraries, which must agree. */
@RunWith(RobolectricTestRunner.class)
public class GvUtilsTest {
	private final Application m_app = RuntimeEnvironment.getApplication();
	private final ShadowTelephonyManager m_phone = shadowOf(m_app.getSystemService(TelephonyManager.class));

	@Test
	public void phoneNumbersAreNormalisedForDomesticCarriers() {
		// With a domestic operator, each expected number is "01" followed by the last nine digits
		// of the line. For example, "+821012345678" keeps "012345678" and gives "01012345678", and
		// "9998887776665" gives "01887776665". A short or missing line gives "0".
		m_phone.setNetworkOperator("450005");
		assertPhone("01012345678", "+821012345678");
		assertPhone("01012345678", "8201012345678");
		assertPhone("01012345678", "01012345678");
		assertPhone("01887776665", "9998887776665");
		assertPhone("0", "1234");
		assertPhone("0", null);
		m_phone.setLine1Number("+821012345678");
		assertEquals("01012345678", GvUtils.getOldPhoneNumber(m_app));
		assertEquals("01012345678", NexusUtilsV9.getOldPhoneNumber(m_app));

		// A test number set through NexusUtilsV9 overrides the line number until it is released.
		NexusUtilsV9.setTestPhoneNumber("+821099998888");
		assertEquals("01099998888", NexusUtilsV9.getPhoneNumber(m_app));
		NexusUtilsV9.releaseTestPhoneNumber();
		assertEquals("01012345678", NexusUtilsV9.getPhoneNumber(m_app));

		// A foreign operator gives "0" even for a valid number.
		m_phone.setNetworkOperator("310260");
		assertPhone("0", "+821012345678");
	}

	@Test
	public void anUnresolvedHostGivesZero() {
		// Both libraries give "0" for a name that does not resolve instead of throwing.
		assertEquals("0", GvUtils.getInetHostAddress("no-such-host.invalid"));
		assertEquals("0", NexusUtilsV9.getInetHostAddress("no-such-host.invalid"));
	}

	@Test
	public void carrierCodesFoldOnlyKoreanOperators() {
		// "450005" folds to "45005", other operators such as "310260" pass unchanged, and a code
		// too short such as "4500" gives "0".
		assertCarrier("45005", "450005");
		assertCarrier("310260", "310260");
		assertCarrier("0", "4500");
	}

	@Test
	public void androidIdFallsBackToTheDeviceId() {
		// A missing id, "abc" and "979b70e444b86aa5" all give the device id, while a 16-digit hex
		// id is kept. With no id and a device id of "123", the result is "0".
		m_phone.setDeviceId("356938035643809");
		assertAndroidId("356938035643809", null);
		assertAndroidId("356938035643809", "abc");
		assertAndroidId("356938035643809", "979b70e444b86aa5");
		assertAndroidId("0123456789abcdef", "0123456789abcdef");
		m_phone.setDeviceId("123");
		assertAndroidId("0", null);
	}

	@Test
	public void modelOsLanguageTimeZoneAndNetworkType() {
		// The 25-character model is cut to its first 20 characters.
		ShadowBuild.setModel("ABCDEFGHIJKLMNOPQRSTUVWXY");
		assertEquals("ABCDEFGHIJKLMNOPQRST", GvUtils.getPhoneModel());
		assertEquals("ABCDEFGHIJKLMNOPQRST", NexusUtilsV9.getPhoneModel());
		assertEquals("AD OS_35", GvUtils.getOsVersion());
		assertEquals("AD OS_35", NexusUtilsV9.getOsVersion());
		assertEquals(Locale.getDefault().toString(), GvUtils.getLanguage(m_app));
		String zone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT, Locale.getDefault());
		assertEquals(zone, GvUtils.getTimeZone(m_app));
		assertEquals(zone, NexusUtilsV9.getTimeZone(m_app));

		ConnectivityManager cm = m_app.getSystemService(ConnectivityManager.class);
		// Returns the active network's type, and -1 once there is no active network.
		assertEquals(cm.getActiveNetworkInfo().getType(), GvUtils.isNetAvailable(m_app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, GvUtils.isNetAvailable(m_app));
		assertEquals(-1, NexusUtilsV9.isNetAvailable(m_app));
	}

	private void assertPhone(String expected, String line) {
		m_phone.setLine1Number(line);
		assertEquals(expected, GvUtils.getPhoneNumber(m_app));
		assertEquals(expected, NexusUtilsV9.getPhoneNumber(m_app));
	}

	private void assertCarrier(String expected, String operator) {
		m_phone.setNetworkOperator(operator);
		assertEquals(expected, GvUtils.getCarrierName(m_app));
		assertEquals(expected, NexusUtilsV9.getCarrierName(m_app));
	}

	private void assertAndroidId(String expected, String androidId) {
		Settings.Secure.putString(m_app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
		assertEquals(expected, GvUtils.getAndroidID(m_app));
		assertEquals(expected, NexusUtilsV9.getAndroidID(m_app));
	}
}
