/*
 * Robolectric tests of the static profile holders GvProfileData and ProfileDataV9. They check
 * bundle round trips and the saved-profile check against app version and carrier. They also show
 * that the terms flag is shared by both libraries while push consent defaults to true.
 */
package com.rentevo.lib.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.rentevo.nexus2.v9.NexusUtilsV9;
import com.rentevo.nexus2.v9.ProfileDataV9;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile holders of both libraries. */
@RunWith(RobolectricTestRunner.class)
public class GvProfileDataTest {
	private final Application m_app = RuntimeEnvironment.getApplication();

	@Test
	public void theProfileBundleRoundTrips() {
		GvProfileData.setGid(777);
		GvProfileData.setApp_ver("2.1.0");
		GvProfileData.setCihEmbers("key");
		GvProfileData.setUsingNetworkEncryption(true);
		// makeProfileBundleData is called before the reset below. That way getProfileBundle still
		// holds these values after an empty bundle has reset the holders.
		GvProfileData.makeProfileBundleData();
		ProfileDataV9.setGid(888);
		ProfileDataV9.setCompany(ProfileDataV9.CARRIER_KT);
		ProfileDataV9.makeProfileBundleData();

		// An empty bundle resets to defaults: gid 13464, the value of ChargeBox.GAMVIL_GID[0], and
		// carrier CARRIER_SKT.
		GvProfileData.setProfileWithBundle(new android.os.Bundle());
		ProfileDataV9.setProfileWithBundle(new android.os.Bundle());
		assertEquals(13464, GvProfileData.getGid());
		assertEquals(ProfileDataV9.CARRIER_SKT, ProfileDataV9.getCompany());

		GvProfileData.setProfileWithBundle(GvProfileData.getProfileBundle());
		ProfileDataV9.setProfileWithBundle(ProfileDataV9.getProfileBundle());
		assertEquals(777, GvProfileData.getGid());
		assertEquals("2.1.0", GvProfileData.getApp_ver());
		assertEquals("key", GvProfileData.getCihEmbers());
		assertTrue(GvProfileData.isUsingNetworkEncryption());
		assertEquals(888, ProfileDataV9.getGid());
		assertEquals(ProfileDataV9.CARRIER_KT, ProfileDataV9.getCompany());
	}

	@Test
	public void aSavedProfileHoldsUntilAnotherVersionOrCarrier() {
		// Operator "450005" is stored as carrier "45005", the folded form GvUtilsTest expects.
		shadowOf(m_app.getSystemService(TelephonyManager.class)).setNetworkOperator("450005");
		GvProfileData.setApp_ver("1.2.0");
		GvProfileData.setIs_rooting((byte) 0);
		assertFalse(GvProfileData.isProfileSaved(m_app));
		// A saved profile needs the profiled flag together with the version and carrier stored at
		// save time.
		m_app.getSharedPreferences(NexusUtilsV9.PREFS_NAME, 0).edit().putBoolean(NexusUtilsV9.STR_PROFILED, true)
				.putString(NexusUtilsV9.STR_VERSION, "1.2.0").putString(NexusUtilsV9.STR_CARRIER, "45005").commit();
		assertTrue(GvProfileData.isProfileSaved(m_app));
		// Any other version, "1.3.0" or "1.10.0", makes the saved profile stale, and so does a
		// carrier of "45008" with the version set back to "1.2.0".
		GvProfileData.setApp_ver("1.3.0");
		assertFalse(GvProfileData.isProfileSaved(m_app));
		GvProfileData.setApp_ver("1.10.0");
		assertFalse(GvProfileData.isProfileSaved(m_app));
		GvProfileData.setApp_ver("1.2.0");
		shadowOf(m_app.getSystemService(TelephonyManager.class)).setNetworkOperator("450008");
		assertFalse(GvProfileData.isProfileSaved(m_app));
	}

	@Test
	public void termsAndPushConsentAreStoredForBothLibraries() {
		assertEquals(0, ProfileDataV9.isTermsAccepted(m_app));
		// Set through one library and read through the other in both directions, so both read the
		// same stored flag.
		GvProfileData.setAcceptTerms(m_app, true);
		assertEquals(1, ProfileDataV9.isTermsAccepted(m_app));
		ProfileDataV9.setAcceptTerms(m_app, false);
		assertEquals(0, GvProfileData.isTermsAccepted(m_app));

		// Push consent is true until it is switched off.
		assertTrue(NexusUtilsV9.isUserAcceptC2dm(m_app));
		NexusUtilsV9.setUserAcceptC2dm(m_app, false);
		assertFalse(NexusUtilsV9.isUserAcceptC2dm(m_app));
	}
}
