/*
 * Robolectric tests of the DrmView terms panel on a fresh launcher. Agreeing sends the profile,
 * and the SMS question then goes to a yes/no or a thank-you panel. Whichever path is taken, the
 * panel ends GONE, the state the launcher's handler sets on MSG_CLOSE_DRM.
 */
package com.rentevo.lib.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rentevo.host.AuthServerStandIn;
import com.rentevo.host.Host;
import com.rentevo.lom3.global.Game;
import com.rentevo.nexus2.v9.ProfileDataV9;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DrmViewTest {
	private Game m_game;
	private ViewGroup m_drm;

	@Before
	public void setUp() throws Exception {
		// The server's recorded profiles and SMS consents are cleared, so each test starts with
		// neither.
		AuthServerStandIn.m_profiles.clear();
		AuthServerStandIn.m_smsAgreed.clear();
		m_game = new Game();
		m_drm = panel(DrmView.CERTIFIY_MAIN_LAYOUT);
	}

	@After
	public void tearDown() {
		m_game.close();
	}

	@Test
	public void agreeingSendsTheProfileAndYesToSmsSendsTheConsent() {
		assertEquals(View.VISIBLE, m_drm.getVisibility());
		agree();
		Game.until(() -> panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility() == View.VISIBLE);
		assertEquals(1, ProfileDataV9.isTermsAccepted(m_game.act));
		// The profile is keyed by "0", the number GvUtilsTest shows the phone helpers give for a
		// missing line.
		assertTrue(AuthServerStandIn.m_profiles.containsKey("0"));
		assertEquals(View.INVISIBLE, panel(DrmView.CERTIFIY_SELECT_LAYOUT).getVisibility());

		// Button index 1 of the yes/no panel is yes, which records the SMS consent; index 0 is no.
		Host.find(panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT), Button.class, 1).performClick();
		Game.until(() -> panel(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).getVisibility() == View.VISIBLE);
		assertTrue(AuthServerStandIn.m_smsAgreed.contains("0"));
		assertEquals(View.INVISIBLE, panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility());
		Host.find(panel(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT), Button.class, 0).performClick();
		Host.settle(50);
		assertEquals(View.GONE, m_drm.getVisibility());
	}

	@Test
	public void agreeOnlyPromptsUntilTheBoxIsTicked() {
		// ImageButton 1 is clicked with the box left unticked. After 300 ms the dialog is showing,
		// and neither the terms nor the profile have gone anywhere.
		Host.find(m_drm, ImageButton.class, 1).performClick();
		Host.settle(300);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		assertEquals(0, ProfileDataV9.isTermsAccepted(m_game.act));
		assertTrue(AuthServerStandIn.m_profiles.isEmpty());
	}

	@Test
	public void aNumberThatAgreedToSmsIsThankedAndNoClosesTheQuestion() {
		// With "0" already consented, agreeing skips the question and shows the thank-you text.
		AuthServerStandIn.m_smsAgreed.add("0");
		agree();
		Game.until(() -> panel(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility());
		TextView thanks = m_game.act.findViewById(DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
		assertTrue(thanks.getText().toString().startsWith("인증이 완료"));

		AuthServerStandIn.m_smsAgreed.clear();
		// Clearing "MyPrefsFile" resets the stored terms, so agreeing starts over.
		m_game.act.getSharedPreferences("MyPrefsFile", 0).edit().clear().commit();
		agree();
		Game.until(() -> panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT).getVisibility() == View.VISIBLE);
		Host.find(panel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT), Button.class, 0).performClick();
		Host.settle(50);
		assertEquals(View.GONE, m_drm.getVisibility());
		assertTrue(AuthServerStandIn.m_smsAgreed.isEmpty());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void textSizesInDipAreSetInPixels() {
		TextView info = m_game.act.findViewById(DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW);
		// At xhdpi one dip is 2 pixels, so a 10 dip text size reads back as 20 px.
		assertEquals(20f, info.getTextSize(), 0f);
	}

	private void agree() {
		// The box is ticked only if needed, since clicking it again would untick it.
		CheckBox box = Host.find(m_drm, CheckBox.class, 0);
		if (!box.isChecked())
			box.performClick();
		Host.find(m_drm, ImageButton.class, 0).performClick();
	}

	private ViewGroup panel(int id) {
		return m_game.act.findViewById(id);
	}
}
