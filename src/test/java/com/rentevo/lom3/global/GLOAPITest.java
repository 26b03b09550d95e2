/*
 * Robolectric tests of the GLOAPI purchase activity and its link to the launcher. BillingService's
 * static flags decide support, reachability and payment, and they record the requested product id
 * and the restore count. Prices map to ChargeBox product ids by index. A paid result returns the
 * buffer for the game server, while an unpaid or price-less one returns RESULT_FIRST_USER.
 */
package com.rentevo.lom3.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.rentevo.host.GameServerStandIn;
import com.rentevo.host.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GLOAPITest {
	private static final byte[] BUF = new byte[]{0, 6, 0, 9, 1, 2};

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Resetting these before each test and the flags after it keeps static billing state from
		// leaking into the next test.
		BillingService.m_sRequested = null;
		BillingService.m_nRestores = 0;
	}

	@After
	public void tearDown() {
		BillingService.m_bPaid = false;
		BillingService.m_bReachable = true;
		BillingService.m_bSupported = true;
	}

	@Test
	public void theCoresPurchaseGoesUnpaidAndTheCoreIsToldToStop() throws Exception {
		Game game = new Game();
		// 5500 is Price2[2], so the product requested is PID2[2], "cash_5500".
		game.act.CashPop(BUF, 5500);
		Host.settle(50);
		ShadowActivity.IntentForResult cash = shadowOf(game.act).getNextStartedActivityForResult();
		ShadowActivity gloapi = purchase(cash.intent);
		assertEquals("cash_5500", BillingService.m_sRequested);
		assertEquals(Activity.RESULT_FIRST_USER, gloapi.getResultCode());
		// Feeding the result back runs onActivityResult, whose non-OK branch sends NET_CASH_STOP
		// to the core.
		shadowOf(game.act).receiveResult(cash.intent, gloapi.getResultCode(), gloapi.getResultIntent());
		assertEquals(NetWork.NET_CASH_STOP, game.core.m_nLastNetState);
		game.close();
	}

	@Test
	public void aPaidPurchaseReturnsItsBufferWhichGoesToTheGameServer() throws Exception {
		Game game = new Game();
		// The test waits for the first server packet, so the connection is up before the paid
		// buffer is sent.
		game.act.m_net.Net_Connect(NetWork.NET_CONN_TYPE_NOR, 2);
		Game.until(() -> game.core.m_nPackets == 1);
		int echoed = GameServerStandIn.m_nEchoed;
		BillingService.m_bPaid = true;
		game.act.CashPop(BUF, 1100);
		Host.settle(50);
		ShadowActivity.IntentForResult cash = shadowOf(game.act).getNextStartedActivityForResult();
		ShadowActivity gloapi = purchase(cash.intent);
		assertEquals(Activity.RESULT_OK, gloapi.getResultCode());
		assertArrayEquals(BUF, gloapi.getResultIntent().getByteArrayExtra("buf"));
		assertEquals(1100, gloapi.getResultIntent().getIntExtra("rtype", 0));
		shadowOf(game.act).receiveResult(cash.intent, Activity.RESULT_OK, gloapi.getResultIntent());
		// One more echo from the server shows that Net_SendData delivered the returned buffer.
		Game.until(() -> GameServerStandIn.m_nEchoed == echoed + 1);
		game.close();
	}

	@Test
	public void theProductIsChosenByPriceOrElseTheFirst() {
		purchase(cash(55000));
		assertEquals("cash_55000", BillingService.m_sRequested);
		// 1234 matches no price, so the first product is chosen. The two arrays must have equal
		// length because a price and its id share an index.
		purchase(cash(1234));
		assertEquals(ChargeBox.PID2[0], BillingService.m_sRequested);
		assertEquals(ChargeBox.Price2.length, ChargeBox.PID2.length);
	}

	@Test
	public void noPriceGoesStraightBack() {
		// A price of 0 ends the purchase at once, and no product is requested.
		ShadowActivity gloapi = purchase(cash(0));
		assertEquals(Activity.RESULT_FIRST_USER, gloapi.getResultCode());
		assertNull(BillingService.m_sRequested);
	}

	@Test
	public void unsupportedOrUnreachableBillingShowsItsDialog() {
		BillingService.m_bSupported = false;
		purchase(cash(1100));
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		BillingService.m_bReachable = false;
		purchase(cash(1100));
		// With billing also unreachable, the cannot-connect dialog is the second to last shown,
		// because another dialog follows it.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect_title),
				shadowOf((AlertDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2)).getTitle());
	}

	@Test
	public void transactionsAreRestoredOnce() {
		purchase(cash(1100));
		purchase(cash(1100));
		// Two GLOAPI purchases in a row restore transactions only once.
		assertEquals(1, BillingService.m_nRestores);
	}

	private static Intent cash(int price) {
		return new Intent(RuntimeEnvironment.getApplication(), GLOAPI.class).putExtra("buf", BUF).putExtra("rtype", price);
	}

	private static ShadowActivity purchase(Intent intent) {
		// setup drives GLOAPI through its start lifecycle, and settle lets the purchase finish.
		GLOAPI gloapi = Robolectric.buildActivity(GLOAPI.class, intent).setup().get();
		Host.settle(50);
		return shadowOf(gloapi);
	}
}
