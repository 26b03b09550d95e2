/*
 * Sends profiles and push ids through ProfileSenderV9 tasks to AuthServerStandIn and
 * C2dmServerStandIn, on a fresh Game each time. Both keep their switches and stores in static
 * fields. setUp clears the stored profiles, and tearDown resets the block list, the slow-link and
 * no-reply switches, and network encryption. Results are read from ProfileDataV9's saved flag, the
 * two maps, the launcher's m_bC2dmUploaded and the dialogs shown.
 */
package com.rentevo.nexus2.v9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.rentevo.host.AuthServerStandIn;
import com.rentevo.host.C2dmServerStandIn;
import com.rentevo.lib.views.DrmView;
import com.rentevo.lom3.global.Game;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileSenderV9Test {
	private Game m_game;

	@Before
	public void setUp() throws Exception {
		// Cleared before the launch, since the map is static and one test checks that no profile
		// arrived.
		AuthServerStandIn.m_profiles.clear();
		m_game = new Game();
	}

	@After
	public void tearDown() {
		m_game.close();
		ProfileDataV9.setUsingNetworkEncryption(false);
		AuthServerStandIn.m_blocked.clear();
		AuthServerStandIn.m_bSlowLink = false;
		C2dmServerStandIn.m_bNoReply = false;
	}

	@Test
	public void theProfileReachesTheAuthServerAndItsAckSavesIt() {
		assertFalse(ProfileDataV9.isProfileSaved(m_game.act));
		send(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		Game.until(() -> ProfileDataV9.isProfileSaved(m_game.act));
		// The profile is kept under "0", and its first four bytes, read little-endian, are the
		// game id.
		assertEquals(ProfileDataV9.getGid(), gidOf(AuthServerStandIn.m_profiles.get("0")));

		// Once saved, the flag holds only for the same app version and network operator. A higher
		// version, a lower one, or operator 45008 each reads as unsaved.
		ProfileDataV9.setApp_ver("1.0.1");
		assertFalse(ProfileDataV9.isProfileSaved(m_game.act));
		ProfileDataV9.setApp_ver("0.9.0");
		assertFalse(ProfileDataV9.isProfileSaved(m_game.act));
		ProfileDataV9.setApp_ver("1.0.0");
		shadowOf(m_game.act.getSystemService(TelephonyManager.class)).setNetworkOperator("45008");
		assertFalse(ProfileDataV9.isProfileSaved(m_game.act));
	}

	@Test
	public void theEncryptedProfileGoesInBase64() {
		ProfileDataV9.setUsingNetworkEncryption(true);
		send(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		Game.until(() -> ProfileDataV9.isProfileSaved(m_game.act));
		assertEquals(ProfileDataV9.getGid(), gidOf(AuthServerStandIn.m_profiles.get("0")));
	}

	@Test
	public void aReplyArrivingInTwoSegmentsIsReadWhole() {
		AuthServerStandIn.m_bSlowLink = true;
		send(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		Game.until(() -> ProfileDataV9.isProfileSaved(m_game.act));
	}

	@Test
	public void aBlockedGameGetsTheExceptionMessageThatEndsItOnForceKill() {
		// A block value of 0 yields a cancellable dialog with m_sBlockMessage. A value of 1 yields
		// a dialog that cannot be cancelled, and the profile stays unsaved.
		AuthServerStandIn.m_blocked.put(ProfileDataV9.getGid(), 0);
		send(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		Game.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AuthServerStandIn.m_sBlockMessage, shadowOf(pass).getMessage().toString());
		assertTrue(shadowOf(pass).isCancelable());

		AuthServerStandIn.m_blocked.put(ProfileDataV9.getGid(), 1);
		send(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		Game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != pass);
		assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).isCancelable());
		assertFalse(ProfileDataV9.isProfileSaved(m_game.act));
	}

	@Test
	public void noNetworkShowsTheNetworkError() {
		shadowOf(m_game.act.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// With no active network, the foreground type shows its error in the certify message views
		// and sends no profile.
		send(ProfileSenderV9.TYPE_AUTHENTICATION);
		View ok = m_game.act.findViewById(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT);
		Game.until(() -> ok.getVisibility() == View.VISIBLE);
		TextView text = m_game.act.findViewById(DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
		assertTrue(text.getText().toString().startsWith("네트워크"));
		assertNull(AuthServerStandIn.m_profiles.get("0"));
	}

	@Test
	public void thePushIdIsRegisteredAndUnregistered() {
		ProfileSenderV9 sender = new ProfileSenderV9();
		sender.setProfileData(m_game.act);
		sender.setAdditionalC2dmInfo(m_game.act, "reg-42");
		sender.execute(ProfileSenderV9.TYPE_C2DM_REGISTER_BACKGROUND);
		// The flag rises once the push server has answered. It is lowered before the unregister so
		// the second wait sees the new answer.
		Game.until(() -> m_game.act.m_bC2dmUploaded);
		assertEquals("reg-42", C2dmServerStandIn.m_regIds.get("0"));

		m_game.act.m_bC2dmUploaded = false;
		send(ProfileSenderV9.TYPE_C2DM_UNREGISTER_BACKGROUND);
		Game.until(() -> m_game.act.m_bC2dmUploaded);
		assertNull(C2dmServerStandIn.m_regIds.get("0"));
	}

	@Test
	public void aPushServerClosingWithoutAnswerEndsTheUpload() {
		// The push server closes without a reply; the task must still finish and leave the upload
		// flag false.
		C2dmServerStandIn.m_bNoReply = true;
		ProfileSenderV9 sender = send(ProfileSenderV9.TYPE_C2DM_REGISTER_BACKGROUND);
		Game.until(() -> sender.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(m_game.act.m_bC2dmUploaded);
	}

	private ProfileSenderV9 send(String type) {
		ProfileSenderV9 sender = new ProfileSenderV9();
		sender.setProfileData(m_game.act);
		sender.setAdditionalC2dmInfo(m_game.act, "NONE");
		sender.execute(type);
		return sender;
	}

	private static int gidOf(byte[] profile) {
		// Reads the int at offset 0 without moving the buffer's position.
		return ByteBuffer.wrap(profile).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
	}
}
