/*
 * Registers a device profile with a game authentication server over a raw TCP socket, and
 * registers or unregisters a push registration ID with a second server, all inside an AsyncTask.
 * doInBackground picks a flow from params[0], opens the matching socket, and builds a request with
 * GVOutputPacket. It sends the request through flush or c2DmFlush, parses the reply with
 * readPacket or readC2dmPacket into fields such as ack_value, isSms and force_kill, and closes the
 * socket. onPostExecute then reads those fields and the profileState set along the way to choose
 * which DrmView panel or activity handler to show. setProfileData must run before execute, because
 * every flow uses mContext and the profile fields it fills.
 */
package com.rentevo.nexus2.v9;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.rentevo.lib.views.DrmView;
import com.rentevo.nexus2.NexusGLActivity;
import com.rentevo.nexus2.xml.Base64Nexus2;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class ProfileSenderV9 extends AsyncTask<String, String, String>{

	//--------- port number -------//
	public static final int SERVER_AD_KR_PORT		= 32011;
	/**
	 * Only the SKT WIPI entries of these port tables are used by the shown code: setProfileData
	 * assigns ServerPort from SERVER_SKT_WIPI_PORT or ENCRYPT_SERVER_SKT_WIPI_PORT.
	 */
	public static final int SERVER_AD_LGT_PORT		= 32013;
	public static final int SERVER_SKVM_PORT		= 32010;
	public static final int SERVER_KTF_AP_PORT		= 32012;
	public static final int SERVER_SKT_WIPI_PORT	= 32014;
	public static final int SERVER_KTF_WIPI_PORT	= 32015;
	public static final int SERVER_LGT_WIPI_PORT	= 32016;
	public static final int SERVER_GNEX_PORT		= 32017;
	public static final int SERVER_SKT_NET_BATTLE_PORT = 32018;
	
	/**
	 * Encrypted-server ports; when ProfileDataV9.isUsingNetworkEncryption() is true,
	 * setProfileData picks one of these and flush Base64-frames every packet to match.
	 */
	public static final int ENCRYPT_SERVER_GVM_PORT 	 = 32311;
	public static final int ENCRYPT_SERVER_SKVM_PORT	 = 32310;
	public static final int ENCRYPT_SERVER_KTF_AP_PORT	 = 32312;
	public static final int ENCRYPT_SERVER_MIDP_PORT	 = 32313;
	public static final int ENCRYPT_SERVER_SKT_WIPI_PORT = 32314;
	public static final int ENCRYPT_SERVER_KTF_WIPI_PORT = 32315;
	public static final int ENCRYPT_SERVER_LGT_WIPI_PORT = 32316;
	public static final int ENCRYPT_SERVER_GNEX_PORT	 = 32317;
	public static final int ENCRYPT_SERVER_SKT_NET_BATTLE_PORT	= 32318;
	
	//-----------commands
	private static final int AU_CS_APP_AUTH_V9					= 276; //0x0114 APP 인증 요청
	/**
	 * Each reply command is the request command plus one, e.g. 276 (0x0114) is answered by 277
	 * (0x0115), sent little-endian as bytes 0x15 0x01.
	 */
	private static final int AU_SC_APP_AUTH_V9					= 277;
	
	private static final int AU_CS_GET_EXCEPTION_MESSAGE		= 1280; //0x0500 예외처리 메시지를 요청
	private static final int AU_SC_GET_EXCEPTION_MESSAGE		= 1281; //0x0501
	
	private static final int AU_CS_SMS_AGREE					= 512;  //0x0200
	private static final int AU_SC_SMS_AGREE					= 513;  //0x0201
	
	/**
	 * Values accepted in params[0] of execute; each selects one branch of doInBackground.
	 */
	public static final String TYPE_AUTHENTICATION             = "0";
	public static final String TYPE_SMS_AGREE                  = "1";
	public static final String TYPE_AUTHENTICATION_BACKGROUND  = "2";
	public static final String TYPE_C2DM_REGISTER_BACKGROUND   = "3";
	public static final String TYPE_C2DM_UNREGISTER_BACKGROUND = "4";

	/**
	 * Byte offsets inside a reply body after readPacket has stripped the 2-byte length: the
	 * command short sits at 0 and the ack byte at 2.
	 */
	private static final int POS_COMMAND = 0;
	private static final int POS_ACK     = 2;
	
	/**
	 * Commands for the push-registration server; these packets are framed by the caller and sent
	 * raw by c2DmFlush, and readC2dmPacket reads their replies.
	 */
	private static final int CS_REGISTER_AD                     = 7004;
	private static final int SC_REGISTER_AD                     = 7005;
	private static final int CS_UNREGISTER_AD                   = 7010;
	private static final int SC_UNREGISTER_AD                   = 7011;
	
	/**
	 * Server ack codes; ACK_ERROR is what the send methods store in errorCode when a reply is not
	 * accepted.
	 */
	private static final int ACK_OK			= 1;
	private static final int ACK_ERROR		= -1;
	private static final int ACK_DB_ERROR	= -2;
	private static final int ACK_AUTH_FAIL	= -3;
	/**
	 * Local failure codes stored in errorCode: no usable network, a socket timeout while
	 * connecting, or any other I/O failure.
	 */
	private static final int ERROR_NET_NOT_AVAILABLE = -99;
	private static final int ERROR_NET_TIMEOUT = -999;
	private static final int ERROR_NET = -9999;
	private String C2dmServerIP  = "203.0.113.185";
	private int    C2dmServerPort= 33444;
	
	/**
	 * Holds the last failure code; failure paths overwrite it and nothing in this class resets it
	 * to 0.
	 */
	int errorCode = 0;

	//-----------------
	private Context mContext = null;
	
	private int gid;			// game id
	private String phone_number;
	private String uuid;
	private String device_id;
	private byte company;		// 홍보 유저구분
	private byte sale_cd;		// 홍보 게임타입
	private String app_ver;
	private String phone_model;
	/**
	 * This default only survives if setProfileData is never called, since setProfileData
	 * overwrites it from NexusUtilsV9.getOsVersion().
	 */
	private String device_os_ver = "AD OS_" + Build.VERSION.SDK_INT;				// os version
	private byte is_rooting = 0;	// 루팅폰인지 아닌지 여부
	private String language;	// 언어 값
	private String locale;
	private byte accept_terms;	// 약관동의 여부
	private String carrier;
	private String gmt;
	private String reserved;
	
	// C2DM infomation
	String registrationId = "NONE";
	/**
	 * Set only by setAdditionalC2dmInfo; sendPutRegistration calls getBytes() on it, so that
	 * setter must run before a register request.
	 */
	private String macAddress;
	
	private String ServerIP = "203.0.113.18";
	/**
	 * Stays 0 until setProfileData chooses a port, so openTCPConnection needs setProfileData to
	 * have run first.
	 */
	private int    ServerPort;
	
	// ack values
	private int ack_value;				// 일반 ack
	private byte force_kill;			// AU_SC_APP_AUTH(<=-50)에러 일때 강제 게임 종료 유무
	private String exceptionMessage;	// AU_SC_APP_AUTH(<=-50)에러 일때 강제 게임 종료 이유
	private int isSms;					// 인증번호 통과 유무
	
	// Inner Calass
	private GVOutputPacket outputPacket;
	private GVInputPacket  inputPacket;
	
	// tcp connection
	private Socket socketConnection = null;
	private DataOutputStream dataOutputStream;
	private DataInputStream  dataInputStream;
	/**
	 * Static, so every instance shares it; flush and c2DmFlush fill it with the framed bytes and
	 * set it back to null after writing.
	 */
	private static byte[] buffer;
	
	/**
	 * A Handler built without a Looper binds to the thread that constructs this task, so the
	 * posted dialog and view work runs there, normally the main thread.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;
	/**
	 * Records which flow ran for onPostExecute: 0 foreground auth, 1 SMS agree, 2 background auth,
	 * 3 and 4 an exception message fetched after foreground or background auth.
	 */
	private int profileState;
	
	/**
	 * Fixed byte widths for writeString(s, length); longer strings are cut and shorter ones are
	 * zero-padded, so the auth packet layout never shifts.
	 */
	private static final int SIZE_OF_PHONE_NUMBER = 64;
	private static final int SIZE_OF_DEVICE_ID    = 64;
	private static final int SIZE_OF_PHONE_MODEL  = 30;
	private static final int SIZE_OF_OS_VERSION   = 10;
	private static final int SIZE_OF_LANGUAGE     = 10;
	private static final int SIZE_OF_APP_VERSION  = 10;
	private static final int SIZE_OF_LOCALE       = 10;
	private static final int SIZE_OF_CARRIER      = 20;
	private static final int SIZE_OF_GMT          = 20;
	private static final int SIZE_OF_RESERVED     = 20;
	private static final int SIZE_OF_SERVER_ADDR  = 16;
	private static final int SIZE_OF_UUID         = 64;
	
	/**
	 * Runs on the worker thread and dispatches on params[0]. Each network flow follows the same
	 * order: check connectivity, open the socket, send and read, then close the socket even when
	 * opening failed, so a half-open socket is cleared for the next task. UI calls from here only
	 * post Runnables to mHandler. The method always returns null; results travel through fields.
	 */
	@Override
	protected String doInBackground(String... params) {
		
		System.out.println("=========================");
		System.out.println("|Start doInBackground() ");
		System.out.println("=========================");
		
		// The loading dialog is posted for every task type; the background branches post
		// hideLoadingDialog after it, and the Handler queue runs posts in order, so the hide finds
		// the dialog already shown.
		showLoadingDialog();
		int netType = isNetAvailable();

		
		System.out.println("=========================");
		System.out.println("|isNetAvailable ");
		System.out.println("|netType = " + netType);
		System.out.println("=========================");
		
		if(params[0].equals(TYPE_AUTHENTICATION))
		{	
			hideCertifiDialog();

			// Skips the whole request when ProfileDataV9 reports the profile as already saved, so
			// profileState keeps its default 0 and ack_value stays 0, and onPostExecute shows
			// nothing.
			if(!ProfileDataV9.isProfileSaved(mContext))
			{	
				// netType is -1 when no connected network exists, otherwise a ConnectivityManager
				// type constant, which is never negative.
				if (netType >= 0)
				{
					if (openTCPConnection())
					{
						profileState = 0;
						sendPutProfile();
					}
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}
		}
		else if(params[0].equals(TYPE_SMS_AGREE))
		{
			System.out.println("=========================");
			System.out.println("|SMS Agree ");
			System.out.println("=========================");
			
			hideSmsDialog();
			
			if (netType >= 0)
			{
				if (openTCPConnection())
				{
					profileState = 1;
					sendPutSmsAgree();
				}
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
				showNetError1();
			}
		}
		// The later checks are separate ifs, not else-ifs; since the TYPE_ strings all differ,
		// still only one branch runs for a given params[0].
		if(params[0].equals(TYPE_AUTHENTICATION_BACKGROUND))
		{	
			hideLoadingDialog();
			hideCertifiDialog();
			
			if(!ProfileDataV9.isProfileSaved(mContext))
			{	
				if (netType >= 0)
				{
					if (openTCPConnectionBackground())
					{
						profileState = 2;
						sendPutProfileBackground();
					}
					closeTCPConnection();
				}
				else
				{
					errorCode = ERROR_NET_NOT_AVAILABLE;
					showNetError1();
				}
			}
		}
		// The push branches show no error panel on a missing network; they only set errorCode.
		if (params[0].equals(TYPE_C2DM_REGISTER_BACKGROUND))
		{
			System.out.println("=========================");
			System.out.println("|C2DM ProfielSender TYPE_C2DM_REGISTER_BACKGROUND ");
			System.out.println("=========================");
			if (netType >= 0)
			{
				if (openTCPConnectionForC2DM())
				{
					sendPutRegistration();
				}
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
		}
		if (params[0].equals(TYPE_C2DM_UNREGISTER_BACKGROUND))
		{
			System.out.println("=========================");
			System.out.println("|C2DM ProfielSender TYPE_C2DM_UNREGISTER_BACKGROUND ");
			System.out.println("=========================");
			if (netType >= 0)
			{
				if (openTCPConnectionForC2DM())
				{
					sendPutUnregistration();
				}
				closeTCPConnection();
			}
			else
			{
				errorCode = ERROR_NET_NOT_AVAILABLE;
			}
		}
		System.out.println("=========================");
		System.out.println("|End doInBackground() ");
		System.out.println("=========================");
		
		return null;
	}
	
	protected void onProgressUpdate(Integer... values) {
	}
	
	/**
	 * Runs on the main thread after doInBackground and maps profileState and the parsed reply onto
	 * UI. State 0 with a positive ack shows the SMS consent panel when isSms is below 1, otherwise
	 * the thank-you panel. State 2 shows nothing. States 3 and 4 forward exceptionMessage to
	 * NexusGLActivity.myActivity, choosing the handler by force_kill; a non-positive ack uses a
	 * fixed message instead.
	 */
	@Override
	protected void onPostExecute(String result) {

		System.out.println("[ProfileData][DEBUG] onPostExecute ###################");
		System.out.println("profileState " + profileState);
		System.out.println("ack_value " + ack_value);
		hideLoadingDialog();
		
		if (profileState==0)
		{
			if (ack_value>0)
				{
					if (isSms < 1) 
					{
						showSmsDialog();
					}
					else
					{
						showThankyou();
					}
				}

		}
		else if (profileState==1)
		{
			showThankyou();
		}
		else if (profileState==3)
		{
			// myActivity is a static reference that may be null when the game screen is gone, so
			// the exception result is dropped in that case.
			if (NexusGLActivity.myActivity!=null)
			{
			System.out.println("+-------------------------------");
			System.out.println("| onPostExecute\t\tprofileState==3 ");
			System.out.println("| ack_value\t\t " + ack_value);
			System.out.println("| force_kill\t " + force_kill);
			System.out.println("+-------------------------------");
			if (ack_value>0)
			{
				if (force_kill==0)
					NexusGLActivity.myActivity.handleExceptionPassMessage(exceptionMessage);
				else // force_kill != 0
					NexusGLActivity.myActivity.handleExceptionMessage(exceptionMessage);
			}
			else // ack_value <= 0;
				NexusGLActivity.myActivity.handleExceptionErrorMessage("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u067d\ufffd \ufffd\u00f5\ufffd\ufffd\u03fc\ufffd\ufffd\ufffd.");
			}
		}
		else if (profileState==4)
		{
			if (NexusGLActivity.myActivity!=null)
			{
			System.out.println("+-------------------------------");
			System.out.println("| onPostExecute\t\tprofileState==4 ");
			System.out.println("| ack_value\t\t " + ack_value);
			System.out.println("| force_kill\t " + force_kill);
			System.out.println("+-------------------------------");
			if (ack_value>0)
			{
				if (force_kill==0)
					NexusGLActivity.myActivity.handleExceptionPassMessage(exceptionMessage);
				else // force_kill != 0
					NexusGLActivity.myActivity.handleExceptionMessage(exceptionMessage);
			}
			else // ack_value <= 0;
				NexusGLActivity.myActivity.handleExceptionErrorMessage("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u07fb\ufffd\ufffd\u03ff\ufffd\ufffd\ufffd\ufffd\u03f4\ufffd.\n\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u067d\ufffd \ufffd\u00f5\ufffd\ufffd\u03fc\ufffd\ufffd\ufffd.");
			}
		}
	}
	
	/**
	 * Returns the type of the active network when it reports connected, or -1 otherwise; callers
	 * only test for a non-negative value. Needs mContext, so setProfileData must have run.
	 */
	private int isNetAvailable() {

		boolean isConnected = false;
		int netType = -1;

		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected())
			isConnected = true;

		if (isConnected)
			netType = netInfo.getType();

		return netType;
	}
	
	/**
	 * Reads one length-prefixed reply from the auth server. The first two bytes give the total
	 * length little-endian and include themselves, e.g. 0x10 0x00 means 16, so 14 body bytes
	 * follow. Only the body goes into inputPacket. Returns true only for a recognised reply with
	 * an accepted ack; ack_value is still updated for rejected auth replies, which callers use to
	 * spot codes of -50 or less. Any exception sets ERROR_NET and shows the network error panel.
	 */
	private boolean readPacket() {
		
		boolean ret = false;
		
		try {
			
			// Every caller creates dataInputStream before calling, so this wait only spins if that
			// order is broken.
			while ( dataInputStream == null )
			{
				Thread.sleep( 200 );
			}

			byte[] buf = new byte[ 1024 ];
			
			int index = 0;
			dataInputStream.readFully(buf, index, 2);
			index += 2;
			
			// Assembles the low byte then the high byte, matching the little-endian length that
			// flush writes.
			int packetLen = (buf[0] & 0xff) <<  0 | 
							(buf[1] & 0xff) <<  8;

			byte[] buffer = new byte[packetLen-2];
			
			for (int i = 0; i < buffer.length; i++) {
				buffer[i] = 0x00;
			}
			
			dataInputStream.readFully(buffer, 0, packetLen-2);
			
			inputPacket = new GVInputPacket( buffer );
			
			short command = inputPacket.readShort(POS_COMMAND);
			System.out.println("=========================");
			System.out.println("|readPacket() ");
			System.out.println("|command = " + command);
			System.out.println("=========================");
			//------------------ Normal ACK
			if (command == AU_SC_APP_AUTH_V9)
			{
				// readByte returns a signed byte, so acks from -128 to 127 reach ack_value; -50 or
				// lower triggers the exception-message request in the callers.
				ack_value = inputPacket.readByte(POS_ACK);
				

				if (ack_value > 0)
				{
					// Byte 3 of an accepted auth reply tells whether SMS consent is already
					// recorded; onPostExecute shows the SMS panel when it is below 1.
					isSms = inputPacket.readByte(3);
					
					System.out.println("=========================");
					System.out.println("| AU_SC_APP_AUTH_V9 ");
					System.out.println("| isSms = " + isSms);
					System.out.println("=========================");
					
					ret = true;
				}
			}
			else if (command == AU_SC_SMS_AGREE)
			{
				ack_value = inputPacket.readByte(POS_ACK);
				System.out.println("=========================");
				System.out.println("|AU_SC_SMS_AGREE ");
				System.out.println("|ack_value = " + ack_value);
				System.out.println("=========================");
				
				if (ack_value > 0)
					ret = true;

			}
			else if (command == AU_SC_GET_EXCEPTION_MESSAGE)
			{
				ack_value = inputPacket.readByte(POS_ACK);
				System.out.println("=========================");
				System.out.println("| AU_SC_GET_EXCEPTION_MESSAGE 500 ");
				System.out.println("| ack_value = " + ack_value);
				
				// Only an ack of exactly 1 carries the kill flag at byte 3 and a message, which is
				// read as 504 bytes from body offset 0 and trimmed.
				if (ack_value == 1)
				{
					force_kill = inputPacket.readByte(3);
					exceptionMessage = inputPacket.readString(0, 504);
					
					System.out.println("| AU_SC_GET_EXCEPTION_MESSAGE ");
					System.out.println("| force_kill = " + force_kill);
					System.out.println("| exceptionMessage = " + exceptionMessage);
					
					ret = true;
				}
				System.out.println("=========================");
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readPacket() : Exception " + e);
			errorCode = ERROR_NET;
			showNetError1();
		}

		return ret;
	}

	/**
	 * Reads fixed 4-byte replies from the push server: command short at 0, ack short at 2, both
	 * little-endian. Replies with other commands are skipped and the next 4 bytes are read, so the
	 * loop ends only on a register or unregister reply or an exception. With the 50-second socket
	 * timeout, a silent server ends in SocketTimeoutException, which is caught and returns false
	 * with ERROR_NET.
	 */
	private boolean readC2dmPacket() {
		
		boolean ret = false;
		
		try {
			while (true) 
			{
				if ( dataInputStream != null )
				{
					byte[] buf = new byte[ 4 ];

					for (int i = 0; i < buf.length; i++) {
						buf[i] = 0x00;
					}

					dataInputStream.readFully(buf, 0, 4);

					inputPacket = new GVInputPacket(buf);
					
					short command = inputPacket.readShort(POS_COMMAND);
					System.out.println("=========================");
					System.out.println("|C2DM readC2dmPacket() ");
					System.out.println("|C2DM command = " + command);
					
					if (command == SC_REGISTER_AD || command == SC_UNREGISTER_AD)
					{
						ack_value = inputPacket.readShort(POS_ACK);
						System.out.println("|C2DM ack_value = " + ack_value);
						System.out.println("=========================");
						if(ack_value > 0) ret = true;
						else ret = false;
						break;
					}
				}
				else
				{
					Thread.sleep( 200 );
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("readPacket() : Exception " + e);
			errorCode = ERROR_NET;
		}

		return ret;
	}

	/**
	 * ProgressDialog.show needs an activity context and the main thread, so it is posted and uses
	 * the static game activity.
	 */
	public void showLoadingDialog() {
		mHandler.post(new Runnable()
		{
			@Override
			public void run() {
				mProgressDialog = ProgressDialog.show(NexusGLActivity.myActivity, null, "잠시만 기다려 주세요...");
			}
		});
	}

	/**
	 * Clears the field after dismissing so a second hide does nothing.
	 */
	public void hideLoadingDialog() {
		mHandler.post(new Runnable()
		{
			@Override
			public void run() {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		});
	}

	/**
	 * Reuses the OK-button message panel with a network failure text; it is called from several
	 * failure paths, so it may be posted more than once per task.
	 */
	public void showNetError1()
	{
		postPanel(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT, DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW,
				"네트워크 연결이 원활하지 않습니다.\n잠시 후 다시 시도해 주세요.");
	}

	public void showConfirmDialog() {
	}
	
	/**
	 * Shows the yes/no panel asking for SMS consent; the answer is expected to start a
	 * TYPE_SMS_AGREE task.
	 */
	public void showSmsDialog() {
		postPanel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT, DrmView.CERTIFIY_MESSAGE_SMS_TEXT_VIEW,
				"이벤트와 혜택 소식을 SMS로 받으시겠습니까?");
	}

	public void showCertifiDialog() {
	}

	/**
	 * Passing null text makes postPanel hide the layout; the text id 0 is then never looked up.
	 */
	public void hideCertifiDialog() {
		postPanel(DrmView.CERTIFIY_SELECT_LAYOUT, 0, null);
	}

	public void hideSmsDialog() {
		postPanel(DrmView.CERTIFIY_MESSAGE_YES_NO_LAYOUT, 0, null);
	}
	
	public void showCloseDialog() {
	}
	
	public void hideCloseDialog() {
	}
	
	public void showThankyou()
	{
		postPanel(DrmView.CERTIFIY_MESSAGE_OK_LAYOUT, DrmView.CERTIFIY_MESSAGE_INFO_TEXT_VIEW,
				"인증이 완료되었습니다.\n감사합니다.");
	}

	/**
	 * Shows a DrmView panel of the running game with text in its text view, or hides it when text
	 * is null.
	 */
	private void postPanel(final int layoutId, final int textId, final String text)
	{
		// findViewById must run on the main thread, hence the post; the panel is set to INVISIBLE
		// rather than GONE when hidden, so it keeps its layout space.
		mHandler.post(new Runnable()
		{
			@Override
			public void run() {
				if (text != null)
					((TextView) NexusGLActivity.myActivity.findViewById(textId)).setText(text);
				NexusGLActivity.myActivity.findViewById(layoutId).setVisibility(text != null ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	
	public void showAuthExecptionMessage()
	{
		mHandler.post(new Runnable()
		{
			@Override
			public void run() {
			}
		});
	}
	
	/**
	 * Connects to the fixed push-server address and sets a 50-second read timeout. An existing
	 * socket is reused and true returned without reconnecting. Failures close any partial state,
	 * set errorCode and return false without showing UI, since push requests run unseen.
	 */
	public boolean openTCPConnectionForC2DM()
	{
		System.out.println("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM");

		boolean ret = true;
		if (socketConnection == null) {
			try {
				System.out.println("C2dmServerIP" + " : " + C2dmServerIP);
				System.out.println("C2dmServerPort" + " : " + C2dmServerPort);
				
				InetAddress address = InetAddress.getByName(C2dmServerIP);
				socketConnection = new Socket(address, C2dmServerPort);
				socketConnection.setSoTimeout(50000);
				
				if (socketConnection != null) {
					System.out.println("|C2DM [ProfileData][DEBUG] openTCPConnectionForC2DM Connected");
				} else {
					ret = false;
				}

			} catch (SocketTimeoutException e)	{
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				System.out.println("|C2DM [ProfileData][DEBUG] SocketTimeout openTCPConnectionForC2DM Failed");
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				System.out.println("|C2DM [ProfileData][DEBUG] Exception openTCPConnectionForC2DM Failed");
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Connects to ServerIP on the port chosen by setProfileData, reusing an open socket if one
	 * exists. Unlike the background variant, a failure shows the network error panel and records a
	 * timeout separately from other failures.
	 */
	public boolean openTCPConnection()
	{
		boolean ret = true;
		if (socketConnection == null) {
			try {
				System.out.println("=========================");
				System.out.println("|openTCPConnection ");
				System.out.println("|ServerIP = " + ServerIP);
				System.out.println("|ServerPort = " + ServerPort);
				System.out.println("=========================");
				
				InetAddress address = InetAddress.getByName(ServerIP);
				socketConnection = new Socket(address, ServerPort);
				socketConnection.setSoTimeout(50000);
				if (socketConnection != null) {
					System.out.println("[ProfileData][DEBUG] openTCPConnection Connected");
				}
				else
				{
					ret = false;
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET_TIMEOUT;
				showNetError1();
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				errorCode = ERROR_NET;
				showNetError1();
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Same connection as openTCPConnection but silent: failures close the socket and return false
	 * without setting errorCode or posting any panel.
	 */
	public boolean openTCPConnectionBackground()
	{
		boolean ret = true;
		if (socketConnection == null) {
			try {
				System.out.println("=========================");
				System.out.println("|openTCPConnection ");
				System.out.println("|ServerIP = " + ServerIP);
				System.out.println("|ServerPort = " + ServerPort);
				System.out.println("=========================");
				
				InetAddress address = InetAddress.getByName(ServerIP);
				socketConnection = new Socket(address, ServerPort);
				socketConnection.setSoTimeout(50000);
				if (socketConnection != null) {
					System.out.println("[ProfileData][DEBUG] openTCPConnection Connected");
				}
				else
				{
					ret = false;
				}

			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				closeTCPConnection();
				ret = false;
			} catch (Exception e) {
				e.printStackTrace();
				closeTCPConnection();
				ret = false;
			}
		}

		return ret;
	}
	
	/**
	 * Closes output, input and then the socket, nulling each so the open methods see no socket and
	 * reconnect next time. If any close throws, all three are nulled anyway so stale streams are
	 * never reused, and the network error panel is posted.
	 */
	public boolean closeTCPConnection() {

		boolean ret = true;
		try {
			if (dataOutputStream != null) {
				dataOutputStream.close();
				dataOutputStream = null;
			}

			if (dataInputStream != null) {
				dataInputStream.close();
				dataInputStream = null;
			}

			if (socketConnection != null) {
				socketConnection.close();
				socketConnection = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dataOutputStream = null;
			dataInputStream = null;
			socketConnection = null;
			errorCode = ERROR_NET;
			showNetError1();
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Sends the auth request and handles its reply for the foreground flow. The body is 332 bytes:
	 * 2 command, 4 gid, three 64-byte ids, 2 single-byte codes and fixed-width strings, e.g. 10
	 * for app_ver and 20 for gmt. On success the profile is saved locally. An ack of -50 or below
	 * switches profileState to 3 and fetches an explanatory message on the same socket. Other
	 * failures show the network error panel.
	 */
	public boolean sendPutProfile()
	{
		boolean ret = false;
		
		try {
			outputPacket = new GVOutputPacket();
			
			// Streams are created lazily from the open socket and kept in fields, so a follow-up
			// request such as sendPutExceptinMessage reuses them on the same connection.
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			
			outputPacket.writeInt(gid);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);
			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);
			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);
			
			// flush reads the packet from outputPacket and overwrites buffer itself; the null here
			// only clears any leftover bytes.
			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readPacket())
			{
				saveProfileStatus();
				ret = true;
			}
			else if (ack_value <= -50)
			{
				System.out.println("=========================");
				System.out.println("| AU_SC_APP_AUTH_V8 exception -50");
				System.out.println("=========================");
				profileState = 3;
				sendPutExceptinMessage();
			}
			else
			{
				//잘못된 경우
				errorCode = ACK_ERROR;
				showNetError1();
				ret = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			ret = false;
		}
	
		return ret;
	}

	/**
	 * Same request and reply handling as sendPutProfile, but for the background flow: it logs the
	 * fields it sends, sets profileState 4 for the exception path and posts no error panel.
	 */
	public boolean sendPutProfileBackground()
	{
		boolean ret = false;
		
		try {
			outputPacket = new GVOutputPacket();
			
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			
			outputPacket.initCommand(AU_CS_APP_AUTH_V9);
			
			outputPacket.writeInt(gid);
			outputPacket.writeString(phone_number, SIZE_OF_PHONE_NUMBER);
			outputPacket.writeString(uuid, SIZE_OF_UUID);
			outputPacket.writeString(device_id, SIZE_OF_DEVICE_ID);
			outputPacket.writeByte(company);
			outputPacket.writeByte(sale_cd);
			outputPacket.writeString(app_ver, SIZE_OF_APP_VERSION);
			outputPacket.writeString(phone_model, SIZE_OF_PHONE_MODEL);
			outputPacket.writeString(device_os_ver, SIZE_OF_OS_VERSION);
			outputPacket.writeByte(is_rooting);
			outputPacket.writeString(language, SIZE_OF_LANGUAGE);
			outputPacket.writeByte(accept_terms);
			outputPacket.writeString(locale, SIZE_OF_LOCALE);
			outputPacket.writeString(carrier, SIZE_OF_CARRIER);
			outputPacket.writeString(gmt, SIZE_OF_GMT);
			outputPacket.writeString(reserved, SIZE_OF_RESERVED);
			System.out.println("=========================");
			System.out.println("|sendPutProfile V9");
			System.out.println("|gid = " + gid);
			System.out.println("|phone_number = " + phone_number);
			System.out.println("|uuid = " + uuid);
			System.out.println("|device_id = " + device_id);
			System.out.println("|company = " + company);
			System.out.println("|sale_cd = " + sale_cd);
			System.out.println("|app_ver = " + app_ver);
			System.out.println("|phone_model = " + phone_model);
			System.out.println("|device_os_ver = " + device_os_ver);
			System.out.println("|is_rooting = " + is_rooting);
			System.out.println("|language = " + language);
			System.out.println("|accept_terms = " + accept_terms);
			System.out.println("|locale = " + locale);
			System.out.println("|carrier = " + carrier);
			System.out.println("|gmt = " + gmt);
			System.out.println("|reserved = " + reserved);
			System.out.println("=========================");
			
			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readPacket())
			{
				saveProfileStatus();
				ret = true;
			}
			else if (ack_value <= -50)
			{
				System.out.println("=========================");
				System.out.println("| AU_SC_APP_AUTH_V8 2 exception -50");
				System.out.println("=========================");
				profileState = 4;
				sendPutExceptinMessage();
			}
			else 
			{
				// 잘못된 경우
				errorCode = ACK_ERROR;
				ret = false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			ret = false;
		}
	
		return ret;
	}
	
	/**
	 * Asks the server for the message tied to a failing auth ack by sending that ack back as one
	 * byte after the command. It must run on the socket that received the ack, before
	 * closeTCPConnection. readPacket fills force_kill and exceptionMessage for onPostExecute; the
	 * method returns false only when an exception reaches its catch.
	 */
	public boolean sendPutExceptinMessage()
	{
		System.out.println("[ProfileData][DEBUG] sendPutExceptinMessage ##############");
		boolean ret = false;
		
		try {
			outputPacket = new GVOutputPacket();
			
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			
			outputPacket.initCommand(AU_CS_GET_EXCEPTION_MESSAGE);
			outputPacket.writeByte((byte)ack_value);

			buffer = null;
			
			System.out.println("+-------------------------------");
			System.out.println("|\tSend AU_CS_GET_EXCEPTION_MESSAGE\t ");
			System.out.println("|\texcept_ack\t " + ack_value);
			System.out.println("+-------------------------------");

			flush();
			
			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readPacket())
			{
				ret = true;
			}
			else
			{
				// 잘못된 경우
				errorCode = ACK_ERROR;
				ret = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			ret = false;
		}
	
		return ret;
	}
	
	/**
	 * Sends the SMS consent with the phone number cut or padded to 12 bytes and the game id. The
	 * profile is saved locally when the server accepts. The method returns true whenever no
	 * exception occurs, whatever the ack.
	 */
	public boolean sendPutSmsAgree()
	{
		boolean ret = false;
		
		try {
			outputPacket = new GVOutputPacket();
			
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			
			outputPacket.initCommand(AU_CS_SMS_AGREE);
			outputPacket.writeString(phone_number, 12);
			outputPacket.writeInt(gid);

			buffer = null;

			flush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readPacket())
			{
				saveProfileStatus();
			}
			
			ret = true;
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			showNetError1();
			ret = false;
		}
	
		return ret;
	}
	
	/**
	 * Persists the profiled flag together with app version, rooting flag and carrier in one
	 * synchronous commit to the private preferences file.
	 */
	private void saveProfileStatus() {
		System.out.println("+-------------------------------");
		System.out.println("| ProfileSender\tsaveProfileStatus()\t ");
		System.out.println("+-------------------------------");
		SharedPreferences profileDatas = mContext.getSharedPreferences(NexusUtilsV9.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = profileDatas.edit();

		prefsEditor.putBoolean(NexusUtilsV9.STR_PROFILED, true);
		prefsEditor.putString(NexusUtilsV9.STR_VERSION, app_ver);
		prefsEditor.putInt(NexusUtilsV9.STR_IS_ROOTING, is_rooting);
		prefsEditor.putString(NexusUtilsV9.STR_CARRIER, carrier);

		prefsEditor.commit();

	}

	// 데이타초기화
	public void setProfileData(Context pContext) 
	{
		// Captures the context used later for connectivity checks, preferences and device queries;
		// this call must come before execute.
		mContext = pContext;

		phone_number = NexusUtilsV9.getPhoneNumber(pContext);
		uuid           = NexusUtilsV9.getAndroidID(pContext);
		device_id      = NexusUtilsV9.getDeviceID(pContext);
		carrier        = NexusUtilsV9.getCarrierName(pContext);
		gmt            = NexusUtilsV9.getTimeZone(pContext);
		language       = NexusUtilsV9.getLanguage(pContext);
		phone_model    = NexusUtilsV9.getPhoneModel();
		device_os_ver  = NexusUtilsV9.getOsVersion();

		gid          = ProfileDataV9.getGid();
		company      = ProfileDataV9.getCompany();
		sale_cd      = ProfileDataV9.getSale_cd();
		app_ver      = ProfileDataV9.getApp_ver();
		is_rooting   = ProfileDataV9.getIs_rooting();
		// isTermsAccepted returns a value cast down to a byte so it fits the single byte the auth
		// packet sends for accept_terms.
		accept_terms = (byte) ProfileDataV9.isTermsAccepted(pContext);
		
		locale       = "0";

		reserved     = "0";
		

		// flush checks the same flag to decide on Base64 framing, so the port and the framing
		// agree as long as the flag does not change between this call and sending.
		if(ProfileDataV9.isUsingNetworkEncryption())
		{
			System.out.println("&&&&&&&&&&&&&&&&&&&& 0");
			ServerPort = ENCRYPT_SERVER_SKT_WIPI_PORT;
		}
		else
		{	
			System.out.println("&&&&&&&&&&&&&&&&&&&& 1");
			ServerPort = SERVER_SKT_WIPI_PORT;
		}
		
	}
	
	/**
	 * Builds an outgoing packet in memory with little-endian integers. initCommand clears it and
	 * writes the 2-byte command first; flush and c2DmFlush take the bytes and reset it afterwards.
	 */
	class GVOutputPacket {
		private ByteArrayOutputStream baos;

		public GVOutputPacket() {
			baos = new ByteArrayOutputStream();
		}

		/**
		 * Clears any earlier content, so a packet always starts with its command, e.g. 276 writes
		 * 0x14 0x01.
		 */
		public void initCommand(int command) {
			baos.reset();

			baos.write((byte) ((command >>> 0) & 0xFF));
			baos.write((byte) ((command >>> 8) & 0xFF));
		}

		public void reset() {
			baos.reset();
		}

		public void writeBoolean(boolean v) {
			baos.write((byte) (v ? 1 : 0));
		}

		public void writeByte(byte v) {
			baos.write(v);
		}
		
		public void writeShort(short v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
		}

		/**
		 * Writes the lowest byte first: 0x12345678 becomes 78 56 34 12.
		 */
		public void writeInt(int v) {
			baos.write((byte) ((v >>> 0) & 0xFF));
			baos.write((byte) ((v >>> 8) & 0xFF));
			baos.write((byte) ((v >>> 16) & 0xFF));
			baos.write((byte) ((v >>> 24) & 0xFF));
		}

		public void writeLong(long v) {
			baos.write((byte) (v >>> 0 & 0xFF));
			baos.write((byte) (v >>> 8 & 0xFF));
			baos.write((byte) (v >>> 16 & 0xFF));
			baos.write((byte) (v >>> 24 & 0xFF));
			baos.write((byte) (v >>> 32 & 0xFF));
			baos.write((byte) (v >>> 40 & 0xFF));
			baos.write((byte) (v >>> 48 & 0xFF));
			baos.write((byte) (v >>> 56 & 0xFF));
		}

		public void writeData(byte[] buffer) {
			baos.write(buffer, 0, buffer.length);
		}

		public void writeData(byte[] buffer, int off, int len) {
			baos.write(buffer, off, len);
		}

		/**
		 * Writes a 4-byte length then the bytes from the platform default charset, the layout
		 * GVInputPacket.nextString reads back.
		 */
		public void writeString(String s) {
			byte[] buffer = s.getBytes();

			writeInt(buffer.length);

			for (int i = 0 ; i < buffer.length ; i++ ) {
				baos.write(buffer[i]);
			}
		}
		
		/**
		 * Writes exactly length bytes: "AB" with length 4 gives 41 42 00 00, and a longer string
		 * is cut at length. A null s throws NullPointerException.
		 */
		public void writeString(String s, int length) {
			byte[] buffer = s.getBytes();

			for (int i = 0 ; i < length ; i++ ) {
				if(i < buffer.length) {
					baos.write(buffer[i]);
				}
				else {
					baos.write((byte)0);
				}
			}
		}
		
		/**
		 * Writes the given length as a 2-byte short and then all bytes of s; it does not cut or
		 * pad s to that length, so callers pass the string's own byte count.
		 */
		public void writeString2(String s, int length) {
			byte[] buffer = s.getBytes();

			writeShort((short)length);
			
			for (int i = 0 ; i < buffer.length ; i++ ) {
				baos.write(buffer[i]);
			}
		}

		public byte[] toByteArray() {
			return baos.toByteArray();
		}

		public void printPacket() {
			byte[] buffer = baos.toByteArray();
			for (int i = 0; i < buffer.length; i++) {
			}
		}
	}
	
	/**
	 * Reads little-endian values from a reply body. The next methods consume bytes from
	 * curPosition, the read methods take an absolute offset and leave curPosition alone; an offset
	 * past the end throws ArrayIndexOutOfBoundsException.
	 */
	class GVInputPacket {
		public byte[] data;
		public int curPosition = 0;

		public GVInputPacket(byte[] data) {
			this.data = data;
		}
		
		/**
		 * Next Functions read at the current position and advance it.
		 */
		public boolean nextBoolean() {
			return data[curPosition++] == 1;
		}

		public byte nextByte() {
			return data[curPosition++];
		}

		public short nextShort() {
			return (short) ((data[curPosition++] & 0xFF) <<  0 | 
							(data[curPosition++] & 0xFF) <<  8 );
		}

		public int nextInt() {
			return (data[curPosition++] & 0xFF) <<  0 | 
			       (data[curPosition++] & 0xFF) <<  8 |
			       (data[curPosition++] & 0xFF) << 16 | 
			       (data[curPosition++] & 0xFF) << 24 ;
		}

		/**
		 * The first int read is the low half; masking with 0xffffffffL stops its sign bit from
		 * filling the upper 32 bits.
		 */
		public long nextLong() {
			long low = nextInt();
			return (nextInt() & 0xffffffffL) << 32 | low & 0xffffffffL;
		}

		/**
		 * Reads a 4-byte length and that many bytes. If the range is invalid, the value stays null
		 * while curPosition still advances by the length.
		 */
		public String nextString() {
			int length = nextInt();
			String value = null;
			try {value = new String(data, curPosition, length);} catch(Exception e) {}
			curPosition += length;
			return value;
		}
		
		public String nextString(int length) {
			String value = null;
			try {value = new String(data, curPosition, length);} catch(Exception e) {}
			curPosition += length;
			return value.trim();
		}
		
		public byte[] nextData(int length) {
			byte[] buf = new byte[length];
			System.arraycopy(data, curPosition, buf, 0, length);
			curPosition += length;
			return buf;
		}

		/**
		 * Only read position value, Do not change pointer.
		 */
		public boolean readBoolean(int pos) {
			return data[pos] == 1;
		}
		
		public byte readByte(int pos) {
			return data[pos];
		}
		
		public short readShort(int pos) {
			return (short) ((data[pos++] & 0xFF) <<  0 | 
							(data[pos++] & 0xFF) <<  8 );
		}
		
		public int readInt(int pos) {
			return (data[pos++] & 0xFF) <<  0 | 
				       (data[pos++] & 0xFF) <<  8 |
				       (data[pos++] & 0xFF) << 16 | 
				       (data[pos++] & 0xFF) << 24 ;
		}
		
		/**
		 * Big-endian, unlike every other reader here: bytes 00 00 01 02 give 258.
		 */
		public int readBigInt(int pos) {
			return (data[pos++] & 0xFF) << 24 | 
				   (data[pos++] & 0xFF) << 16 | 
		           (data[pos++] & 0xFF) <<  8 |
		           (data[pos++] & 0xFF) <<  0;
		}
		
		/**
		 * Combines two little-endian ints, the first at pos as the low half and the second at pos
		 * + 4 as the high half.
		 */
		public long readLong(int pos) {
			return (readInt(pos) & 0xffffffffL) | 
					       (readInt(pos + 4) & 0x000000ffffffffL) << 32;
		}
		
		/**
		 * Decodes length bytes from pos with the platform default charset and trims surrounding
		 * whitespace and control characters, which also drops zero padding.
		 */
		public String readString(int pos, int length) {
			String value = null;
			try {value = new String(data, pos, length);} catch(Exception e) {}
			return value.trim();
		}

		public void printPacket() {
			for (int i = 0; i < data.length; i++) {
			}
		}
	}

	
	/**
	 * XORs every UTF-16 char with 0x81, so applying it twice restores the input: 'A' (0x41)
	 * becomes 0xC1 and back to 0x41. A null s throws NullPointerException.
	 */
	public static String stringXor(String s ) 
	{
		StringBuilder sb = new StringBuilder();
		
		for ( int i = 0; i < s.length(); i++ )
		{
			char xorChar = (char) ( s.charAt( i ) ^ 0x81 );
			sb.append( xorChar );
		}

		return sb.toString();
	}
	
	/**
	 * Fills the fields the push requests need; phone_number, phone_model, app_ver, gid and sale_cd
	 * still come from setProfileData, which must also have run.
	 */
	public void setAdditionalC2dmInfo(Context cxt,String regiId)
	{
		registrationId = regiId;
		device_id = NexusUtilsV9.getDeviceID(cxt);
		uuid = NexusUtilsV9.getAndroidID(cxt);
		language = NexusUtilsV9.getLanguage(cxt);
		macAddress = NexusUtilsV9.getMacAddress(cxt);
		gmt = NexusUtilsV9.getTimeZone(cxt);
	}

	/**
	 * Builds a self-framed register packet: a 0xff byte, a declared length short, a zero byte, the
	 * command, the short 5, then length-prefixed strings and ints in server order. It is sent raw
	 * by c2DmFlush, not flush. A positive ack reports completion to the game activity. Returns
	 * false when registrationId is null, on a rejected ack, or on any exception; a null field
	 * throws NullPointerException and is caught.
	 */
	public boolean sendPutRegistration()
	{
		boolean ret = false;

		if(registrationId != null){

			System.out.println("+-------------------------------");
			System.out.println("|C2DM ProfielSender sendPutRegistration\t\t ");
			System.out.println("|C2DM _regiId " + registrationId);
			System.out.println("+-------------------------------");
		}
		else
		{
			return ret;
		}
				
		try 
		{
			outputPacket = new GVOutputPacket();
			
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}

			String vString0  = ProfileSenderV9.stringXor(phone_number);
			String vString1  = ProfileSenderV9.stringXor(vString0);
			
			int _pLen            = vString1.getBytes().length;
			int _dLen            = device_id.getBytes().length;
			int _aLen            = uuid.getBytes().length;
			int _pmLen           = phone_model.getBytes().length;
			int _osLen           = device_os_ver.getBytes().length;
			int _veLen           = app_ver.getBytes().length;
			int _mLen            = macAddress.getBytes().length;
			int _gLen            = gmt.getBytes().length;
			int _lLen            = language.getBytes().length;
			int _rLen            = registrationId.getBytes().length;
			
			// The 0xff header replaces the usual command prefix, so the buffer is reset rather
			// than started with initCommand.
			outputPacket.reset();
			outputPacket.writeByte((byte)(0xff));
			// The declared length is the sum of the string byte counts plus the fixed constants in
			// the expression, written as a 16-bit little-endian short.
			outputPacket.writeShort((short)(_pLen+16+_dLen+_aLen+_pmLen+_osLen+_veLen+_lLen+_rLen+2+_mLen+_gLen+20));
			outputPacket.writeByte((byte)0x00);
			outputPacket.writeShort((short)CS_REGISTER_AD);
			outputPacket.writeShort((short)5);
			outputPacket.writeString2(vString1,_pLen);
			outputPacket.writeString2(device_id,_dLen);
			outputPacket.writeString2(macAddress,_mLen);
			outputPacket.writeString2(registrationId,_rLen);
			outputPacket.writeString2(phone_model,_pmLen);
			outputPacket.writeString2(device_os_ver,_osLen);
			outputPacket.writeString2(app_ver,_veLen);
			outputPacket.writeInt(gid); // APP ID
			outputPacket.writeInt(sale_cd);
			outputPacket.writeString2(language,_lLen);
			outputPacket.writeShort(ProfileDataV9.getCompany());
			outputPacket.writeString2(uuid,_aLen);
			outputPacket.writeString2(gmt,_gLen);

			buffer = null;
			
			c2DmFlush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readC2dmPacket())
			{
				NexusGLActivity.myActivity.reportC2dmRegistrationIdUploadComplet();
				ret = true;
			}
			else
			{				
				System.out.println("+-------------------------------");
				System.out.println("|C2DM\tsendPutRegistration Failed\t ");
				System.out.println("+-------------------------------");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
			ret = false;
		}
	
		return ret;
	}

	/**
	 * Builds the shorter unregister packet with the same header layout, the short 4 and fewer
	 * fields. On success it makes the same completion call to the game activity as registration
	 * does.
	 */
	public boolean sendPutUnregistration()
	{
		boolean ret = false;

		if(registrationId != null)
		{
			System.out.println("+-------------------------------");
			System.out.println("|C2DM ProfielSender sendPutUnRegistration\t\t ");
			System.out.println("+-------------------------------");
		}
		else
		{
			return ret;
		}
				
		try {
			outputPacket = new GVOutputPacket();
			
			if (dataOutputStream == null) {
				dataOutputStream = new DataOutputStream(socketConnection.getOutputStream());
			}
			String vString0  = ProfileSenderV9.stringXor(phone_number);
			String vString1  = ProfileSenderV9.stringXor(vString0);
			
			int _pLen            = vString1.getBytes().length;
			int _dLen            = device_id.getBytes().length;
			int _aLen            = uuid.getBytes().length;

			outputPacket.reset();
			outputPacket.writeByte((byte)(0xff));
			outputPacket.writeShort((short)(_pLen+16+_dLen+_aLen+16));
			outputPacket.writeByte((byte)0x00);
			outputPacket.writeShort((short)CS_UNREGISTER_AD);
			outputPacket.writeShort((short)4);
			outputPacket.writeString2(vString1,_pLen);
			outputPacket.writeString2(device_id,_dLen);
			outputPacket.writeInt(gid); // APP ID
			outputPacket.writeInt(sale_cd);
			outputPacket.writeString2(uuid,_aLen);

			buffer = null;
			
			c2DmFlush();

			if (dataInputStream == null) {
				dataInputStream = new DataInputStream(socketConnection.getInputStream());
			}

			if (readC2dmPacket())
			{
				NexusGLActivity.myActivity.reportC2dmRegistrationIdUploadComplet();
				ret = true;
			}
			else
			{				
				System.out.println("+-------------------------------");
				System.out.println("|C2DM\tsendPutUnRegistration Failed\t ");
				System.out.println("+-------------------------------");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NET;
		}
	
		return ret;
	}
	
	/**
	 * Sends outputPacket's bytes with the auth server's framing and clears the packet. Plain mode
	 * prefixes a 2-byte little-endian total length including itself, so 332 body bytes go out as
	 * 334 with 0x4E 0x01 first. Encrypted mode keeps the 2-byte command readable, Base64-encodes
	 * the rest and prefixes the total: 3 bytes after the command encode to 4 characters, giving a
	 * total of 8. Any failure is rethrown unchecked into the caller's catch.
	 */
	public void flush() {
		try {
			buffer = outputPacket.toByteArray();
			outputPacket.reset();

			if ( ProfileDataV9.isUsingNetworkEncryption() ) {

				System.out.println("[Base64] buffer :" + new String(buffer));
				System.out.println("[Base64] buffer length :" + buffer.length );

				// Assumes the packet holds at least the 2 command bytes written by initCommand;
				// the Base64 text replaces only the body that follows them.
				byte[] newBuffer = new byte[buffer.length-2];
				System.arraycopy(buffer, 2, newBuffer, 0, buffer.length-2);
				String encodedData = Base64Nexus2.encode(newBuffer);

				System.out.println("[Base64] Encoded :" + encodedData);

				byte[] newData = encodedData.getBytes();
				int newDataLength = newData.length;

				int totalLen = newDataLength + 4;
				byte [] totalData = new byte[totalLen];

				totalData[0] = (byte) ((totalLen >>> 0) & 0xff);
				totalData[1] = (byte) ((totalLen >>> 8) & 0xff);
				totalData[2] = buffer[0];
				totalData[3] = buffer[1];
				System.arraycopy(newData, 0, totalData, 4, newDataLength);
				buffer = totalData;

				System.out.println("[Base64] output Data :" + new String(totalData));

			} else {
				int grPacketBufLen = buffer.length + 2;
				byte[] grPacketBuf = new byte[grPacketBufLen];
				grPacketBuf[0] = (byte) ((grPacketBufLen >>> 0) & 0xff);
				grPacketBuf[1] = (byte) ((grPacketBufLen >>> 8) & 0xff);
				System.arraycopy(buffer, 0, grPacketBuf, 2, buffer.length);
				buffer = grPacketBuf;
			}

			dataOutputStream.write(buffer, 0, buffer.length);
			dataOutputStream.flush();
			buffer = null;

		} catch (Exception e) {
			// A failed send goes to the caller's error path, so no reply is awaited for it.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes outputPacket unchanged with no length prefix or Base64, because the push packets
	 * carry their own header; failures are rethrown unchecked for the caller's catch.
	 */
	public void c2DmFlush() {
		try {		
			
			buffer = outputPacket.toByteArray();
			outputPacket.reset();
			dataOutputStream.write(buffer, 0, buffer.length);
			dataOutputStream.flush();
			buffer = null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
