/*
 * Game activity that loads the native core "lom3" and connects it to the Android side. onCreate
 * builds the view, sound and network, fills one profile bundle for both profile libraries, hands
 * this activity's context and handler to the shared managers, starts the GvTorchwood launch check,
 * and lays the DrmView terms panel over the game. The panel is shown only while the terms are
 * unaccepted; otherwise a background authentication is sent at once. The core calls back into the
 * banner, continue and purchase methods. A purchase runs in GLOAPI for a result, and
 * onActivityResult either sends the paid buffer to the game server or tells the core the purchase
 * stopped.
 */
package com.rentevo.lom3.global;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.rentevo.lib.manager.GvDataManager;
import com.rentevo.lib.manager.GvMessageManager;
import com.rentevo.lib.profile.GvProfileData;
import com.rentevo.lib.profile.GvTorchwood;
import com.rentevo.lib.utils.GvUtils;
import com.rentevo.lib.views.DrmView;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.v9.ProfileDataV9;
import com.rentevo.nexus2.v9.ProfileSenderV9;

public class SkeletonLauncher extends NexusGLActivity {
	static {
		// Loaded in the static initializer so the library is bound before any of the native
		// methods below can be called.
		System.loadLibrary("lom3");
	}

	static boolean B_MULTI_TOUCH = false;
	/**
	 * Request code under which CashPop starts GLOAPI.
	 */
	static final int REQ_CASH = 1;
	/**
	 * Message code at which m_handler hides the terms panel; it reaches the handler through
	 * GvMessageManager, which gets m_handler in onCreate.
	 */
	static final int MSG_CLOSE_DRM = 18;

	int nWidth, nHeight;
	MainView m_view;
	View m_banner;
	Sound m_sound;
	NetWork m_net;
	DrmView m_drm;

	/**
	 * Bound to the main looper, so the visibility change runs on the UI thread whichever thread
	 * sent the message. Any other what value is ignored.
	 */
	Handler m_handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CLOSE_DRM) {
				m_drm.setVisibility(View.GONE);
			}
		}
	};

	// Game core (native)
	public native void setOsLangCode(int nLang);
	public native void startC(int nWidth, int nHeight);
	public native void setPhoneNum(byte[] buf, int len);
	public native void setModel(byte[] buf, int len);
	public native void setOsVer(byte[] buf, int len);
	public native void setRenteVoUUID(byte[] buf, int len);
	public native void setRenteVoGUID(byte[] buf, int len);
	public native void setRenteVoGID(int gid);
	// Draws one frame into buf and returns the index into MainView's speed table
	public native int runC(short[] buf, int bLoadEffect);
	public native int getGameState();
	public native int getNetWorkSit();
	public native void eventC(int type, int x, int y, int id);
	public native void netState(int state, int arg);
	public native void netRecv(byte[] buf, int len, int count);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		m_view = (MainView) findViewById(R.id.mainview);
		m_banner = findViewById(R.id.banner);
		m_view.setInfo(this);
		m_sound = new Sound(this);
		m_net = new NetWork(this);

		// The same bundle feeds ProfileDataV9 and GvProfileData. gameID and gvEmvers both come
		// from GAMVIL_GID[1], and the rooted flag is stored as the byte 1 or 0.
		Bundle profile = new Bundle();
		profile.putInt("gameID", ChargeBox.GAMVIL_GID[1]);
		profile.putByte("carrierId", ProfileDataV9.CARRIER_ANDROID);
		profile.putByte("saleCode", ProfileDataV9.SALE_CODE_ANDROID_FREE);
		profile.putString("appVersion", getAppVersion());
		profile.putByte("isRooted", (byte) (GvUtils.isRooted() ? 1 : 0));
		profile.putString("activityUri", getComponentName().flattenToString());
		profile.putString("gvEmvers", String.valueOf(ChargeBox.GAMVIL_GID[1]));
		profile.putBoolean("isUsingBase64", false);
		ProfileDataV9.setProfileWithBundle(profile);
		GvProfileData.setProfileWithBundle(profile);

		// These two must come before GvTorchwood and DrmView, whose code may reach the managers.
		// GvDataManager.getDrawable reads m_context and would throw a NullPointerException without
		// it.
		GvDataManager.shared().setContext(this);
		GvMessageManager.shared().setHandler(m_handler);
		// Runs as an AsyncTask. GvTorchwoodTest shows it raising warning or network dialogs and,
		// on a listed cheat process, ending the game.
		new GvTorchwood(this).execute();

		m_drm = new DrmView(this);
		// Added on top of the main layout at full size, so while visible it covers the game view.
		addContentView(m_drm, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// isTermsAccepted returns 0 until the terms are accepted, and DrmViewTest shows accepting
		// sets it to 1. Only an accepted profile authenticates here; an unaccepted one waits for
		// the panel.
		if (ProfileDataV9.isTermsAccepted(this) == 0) {
			m_drm.setVisibility(View.VISIBLE);
		} else {
			ProfileSenderV9 sender = new ProfileSenderV9();
			sender.setProfileData(this);
			sender.execute(ProfileSenderV9.TYPE_AUTHENTICATION_BACKGROUND);
		}
	}

	private String getAppVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package entry yields "0.0.0" rather than a null appVersion in the profile.
			return "0.0.0";
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("[SkeletonLauncher] onPause");
		// pause(2) runs only when MainView has a thread; sound pauses regardless.
		if (m_view.getThread() != null)
			m_view.getThread().pause(2);
		m_sound.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("[SkeletonLauncher] onResume");
		if (m_view.getThread() != null)
			m_view.getThread().restart();
		m_sound.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("[SkeletonLauncher] onDestroy");
		// Sounds are cleared and the network connection closed with NET_CLOSE, once per destroyed
		// activity.
		m_sound.sndClearAll();
		m_net.Net_DisConnect(NetWork.NET_CLOSE);
	}

	/**
	 * getNumber, getModel and getOSVer return their strings as bytes in the platform default
	 * charset, for callers that need raw bytes.
	 */
	public byte[] getNumber() {
		return GvUtils.getPhoneNumber(this).getBytes();
	}

	public byte[] getModel() {
		return GvUtils.getPhoneModel().getBytes();
	}

	public byte[] getOSVer() {
		return GvUtils.getOsVersion().getBytes();
	}

	public void ShowBanner(final int nKind) {
		System.out.println("[SkeletonLauncher] ShowBanner " + nKind);
		// runOnUiThread lets a caller on any thread change the banner, since view changes must
		// happen on the UI thread; nKind is only logged.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_banner.setVisibility(View.VISIBLE);
			}
		});
	}

	public void HideBanner() {
		System.out.println("[SkeletonLauncher] HideBanner");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_banner.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Asked when a game saved in progress comes back; yes lets the paused game run again.
	 */
	public void GameContinuePop() {
		System.out.println("[SkeletonLauncher] GameContinuePop");
		// Built on the calling thread, unlike the banner methods, so it needs a thread with a
		// Looper. Because the dialog cannot be cancelled, yes is its only way out.
		new AlertDialog.Builder(this)
				.setMessage("게임을 계속하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("예", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						m_view.getThread().restart();
						m_sound.resume();
					}
				}).show();
	}

	/**
	 * The core asks for a purchase of the product of that price; buf goes to the game server once
	 * it is paid.
	 */
	public void CashPop(final byte[] buf, final int nPrice) {
		System.out.println("[SkeletonLauncher] CashPop price " + nPrice);
		// The extras "buf" and "rtype" carry the server buffer and the price. GLOAPITest shows
		// GLOAPI picking the product by that price and returning both extras when paid.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(SkeletonLauncher.this, GLOAPI.class);
				intent.putExtra("buf", buf);
				intent.putExtra("rtype", nPrice);
				startActivityForResult(intent, REQ_CASH);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("[SkeletonLauncher] onActivityResult " + resultCode);
		// A paid result sends the returned buffer over m_net. Any other result, for example
		// RESULT_FIRST_USER from an unpaid purchase, makes the core leave the purchase via
		// NET_CASH_STOP.
		if (resultCode == RESULT_OK) {
			byte[] buf = data.getByteArrayExtra("buf");
			m_net.Net_SendData(buf, buf.length);
		} else {
			netState(NetWork.NET_CASH_STOP, 0);
		}
	}
}
