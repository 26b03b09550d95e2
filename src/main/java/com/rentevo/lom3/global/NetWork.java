/*
 * Keeps one TCP link to a server picked by a site index and splits the incoming byte stream into
 * length-prefixed packets for a SkeletonLauncher. Net_Connect resets receive state, chooses host
 * and port, and starts one background thread whose run method connects and then polls Net_RecvData
 * every 10 ms while bRun stays set. Complete packets are copied into buf and passed to
 * lom.netRecv, and state changes are reported through lom.netState. Net_DisConnect closes the
 * streams, stops the loop and reports the given state; connect, send and framing failures all lead
 * to it.
 */
package com.rentevo.lom3.global;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class NetWork implements Runnable {
	/**
	 * States passed to lom.netState; NET_PARSE also marks the view thread's NETWORK_SIT while a
	 * handed-over batch is pending.
	 */
	static final int NET_CLOSE = 9, NET_IP_CHECK_TRY = 1,
			NET_IP_CHECK_OK = 2, NET_IP_CHECK_FAIL = 3, NET_CONNECT = 4,
			NET_CONN_OK = 5, NET_WAIT = 6, NET_PARSE = 7, NET_ERROR = 8,
			NET_CASH_STOP = 10, NET_PARSE_TIME = 11;

	static final int NET_NONE = 0;
	static final int NET_CONN_TYPE_NOR = 0;
	static final int NET_CONN_TYPE_KSHOP = 1;
	static final int NET_CONN_TYPE_DSAVE = 2;
	static final int NET_CONN_TYPE_BETA_SAVE = 300;

	/**
	 * Host and port set by getIpAddr and used by Net_Connect with site 1; static, so shared by
	 * every instance.
	 */
	public static String GET_IP = "";
	public static int GET_PORT = 0;
	public static String REC_SEVER = "";
	/**
	 * Size of both receive buffers and the largest packet length the framing accepts.
	 */
	static final int NET_BUF_SIZE = 2 * 1024;

	private int connType;
	Socket socket;
	DataInputStream ins;
	DataOutputStream outs;
	boolean bConn;
	Thread thread;
	/**
	 * bNet is true only from a successful connect until the next disconnect and gates polling in
	 * run.
	 */
	private volatile boolean bNet, bDoMain;
	private boolean bNetBox;
	boolean bRun;
	boolean bReadAble;
	// Server endpoints
	private final String LICENSE_IP = "license-server.example";
	private final int LICENSE_PORT = 9010;
	private final String SERVER_IP = "203.0.113.10";
	private final int SERVER_PORT = 9020;
	private final int DIRECTC_PORT = 9030;
	private final String SD_IP = "203.0.113.20";
	private final int SD_PORT = 9070;
	
	private final String KNETP_PUSH_IP = "203.0.113.30";
	private	final int KNETP_PUSH_PORT = 9000;
	
	private final boolean B_PVP_MODE = true;
	private final String PVP_IP = "203.0.113.40";
	private	final int PVP_PORT = 10001;	
	
	
	private String CON_SERVER = "";
	private int CON_PORT = 0;
	private final int NET_HEADER_SIZE = 4;
	byte buf[] = new byte[NET_BUF_SIZE];
	private final int READ_SLEEP_VAL = 10;

	boolean bRecvHeader = false;
	/**
	 * Number of raw bytes held in tmpBuf; recvDataLen is the end of the complete packets scanned
	 * so far.
	 */
	int recvOffSet = 0;
	int recvLen = NET_HEADER_SIZE;
	int recvDataLen = 0;
	byte tmpBuf[] = new byte[NET_BUF_SIZE];
	int recvPacketCount = 0;

	int recvLimitCnt, recvNowCnt;
	SkeletonLauncher lom;

	public NetWork(SkeletonLauncher lom) {
		debug("NET VER ---\u00af\ufffd\ufffd\ufffd\ufffd!!");
		this.lom = lom;
		b_NetRectSucc = false;
	}

	/**
	 * Runs on the network thread; bNet is set only after NET_CONN_OK is reported, so polling
	 * starts once the launcher knows of the link.
	 */
	public void Net_ConnTry() {
		InetAddress iAdr;
		bNet = false;
		try {
			debug("SERVER ->" + CON_SERVER + " PORT:" + CON_PORT);
			iAdr = InetAddress.getByName(CON_SERVER);
			if (bDoMain) {
				debug("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd : " + iAdr.getHostAddress());
			} else {
				debug("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd");
			}

			socket = new Socket(iAdr, CON_PORT);
			socket.setTcpNoDelay(true);
			ins = new DataInputStream(socket.getInputStream());
			outs = new DataOutputStream(socket.getOutputStream());
			recvLimitCnt = 50;
			recvNowCnt = 0;
			debug("CONNECT SUCCESS :::::::::::::::::");
			lom.netState(NET_CONN_OK, 0);
			bNet = true;
		} catch (Exception e) {
			bNet = false;
			debug("NET CONNECT ERROR :::::::::::::::::::::::");
			Net_DisConnect(NET_ERROR);
		}
	}

	/**
	 * Clears the receive state first so bytes from an earlier link are never framed into the new
	 * one.
	 */
	public void Net_Connect(int ConnType, int iSite) {
		bRecvHeader = false;
		recvOffSet = 0;
		recvLen = NET_HEADER_SIZE;
		recvDataLen = 0;
		CON_SERVER = "";
		CON_PORT = 0;
		bNetBox = true;
		bNet = false;
		bReadAble = false;
		b_NetRectSucc = false;
		bDoMain = false;

		switch (iSite) {

		case 0:
			CON_SERVER = LICENSE_IP;
			CON_PORT = LICENSE_PORT;
			bDoMain = true;
			break;
		case 1: // received IP
			CON_SERVER = GET_IP;
			CON_PORT = GET_PORT;
			break;
		case 2: // game server
			CON_SERVER = SERVER_IP;
			CON_PORT = SERVER_PORT;
			break;
		case 3: // SD(TSA) server
			CON_SERVER = SD_IP;
			CON_PORT = SD_PORT;
			break;
		case 4: // push server
			CON_SERVER = KNETP_PUSH_IP;
			CON_PORT = KNETP_PUSH_PORT;			
			break;
		case 5: //PVP
			CON_SERVER = PVP_IP;
			CON_PORT = PVP_PORT;			
			break;	
		}
		// Does nothing if a thread is still running, so Net_DisConnect must have cleared bRun
		// first.
		StartThread();
	}

	public void Net_DisConnect(int State) {
		b_NetRectSucc = false;
		bReadAble = false;
		bNet = false;
		bRecvHeader = false;
		recvOffSet = 0;
		recvLen = NET_HEADER_SIZE;
		recvDataLen = 0;
		try {
			if (ins != null) {
				ins.close();
				ins = null;
			}
			if (outs != null) {
				outs.close();
				outs = null;
			}
			if (socket != null) {
				socket.close();
				socket = null;
			}

		} catch (Exception e) {
			debug("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd!");
		} finally {
			// Streams and socket are nulled even when a close throws.
			ins = null;
			outs = null;
			socket = null;
			debug("[NetWork :::: Net_DisConnect]");
		}

		// Clearing bRun ends the run loop; join waits at most 50 ms before the reference is
		// dropped, and repeats only if join throws.
		if (bRun) {
			bRun = false;
			while (thread != null) {
				try {
					thread.join(50);
					thread = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		lom.netState(State, 0);
	}

	// Reads incoming data and hands complete packets to the launcher
	public void Net_RecvData() {
		// A batch was handed over and NETWORK_SIT is still NET_PARSE, so nothing is read and buf
		// is not overwritten.
		if (lom.m_view.thread.NETWORK_SIT == NET_PARSE) {
			return;
		}
		debug("Net_RecvDat:::::" + recvNowCnt);
		synchronized (this) {
			try {
				int l = ins.read(tmpBuf, recvOffSet, NET_BUF_SIZE - recvOffSet);
				recvOffSet += l;
				if (recvOffSet >= NET_HEADER_SIZE) {
					recvDataLen = 0;
					recvPacketCount = 0;
					// Each packet starts with a two-byte big-endian length that includes its
					// header.
					while (recvPacketCount < 520) {
						// Two bytes or fewer remain after the complete packets: deliver those and
						// move the tail to the front of tmpBuf. Example: recvOffSet 7 with a first
						// length of 6 counts one packet, then 6 + 2 >= 7, so 6 bytes go to netRecv
						// and 1 stays.
						if (recvDataLen + 2 >= recvOffSet) {
							System.arraycopy(tmpBuf, 0, buf, 0, NET_BUF_SIZE);
							recvOffSet -= recvDataLen;
							System.arraycopy(buf, recvDataLen, tmpBuf, 0,
									recvOffSet);

							lom.m_view.thread.NETWORK_SIT = NET_PARSE;
							lom.netRecv(buf, recvDataLen, recvPacketCount);
							lom.netState(NET_PARSE, 0);
							break;
						}

						// get Packet Length
						short recvHeader = byte_Short(tmpBuf, recvDataLen);
						recvDataLen += recvHeader;
						// Lengths below 4 or above 2048 cannot be framed; a length with the top
						// bit set reads as negative and fails too.
						if (recvHeader < NET_HEADER_SIZE
								|| recvHeader > NET_BUF_SIZE) {
							debug("Net_RecvDat::::: ERROR!");
							Net_DisConnect(NET_ERROR);
							break;
						}

						if (recvDataLen < recvOffSet) {
							// more packet
							recvPacketCount++;
						} else if (recvDataLen == recvOffSet) {
							// complete... one Packet...
							recvPacketCount++;
							System.arraycopy(tmpBuf, 0, buf, 0, NET_BUF_SIZE);
							recvOffSet = 0;
							lom.m_view.thread.NETWORK_SIT = NET_PARSE;
							lom.netRecv(buf, recvDataLen, recvPacketCount);
							lom.netState(NET_PARSE, 0);
							break;
						} else {
							// Not complete... one Packet...
							if (recvPacketCount > 0) {
								// Back out the partial last packet. Example: recvOffSet 10 with
								// lengths 6 and 6 gives recvDataLen 12, backed to 6, so 6 bytes
								// are delivered and 4 move to the front.
								recvDataLen -= recvHeader;
								System
										.arraycopy(tmpBuf, 0, buf, 0,
												NET_BUF_SIZE);
								recvOffSet -= recvDataLen;
								System.arraycopy(buf, recvDataLen, tmpBuf, 0,
										recvOffSet);
								lom.m_view.thread.NETWORK_SIT = NET_PARSE;
								lom.netRecv(buf, recvDataLen, recvPacketCount);
								lom.netState(NET_PARSE, 0);
								break;
							}
							// No packet is complete yet: keep every byte and wait for more; the
							// scan restarts from zero next time.
							return;
						}
					}
					if (recvPacketCount >= 520) {
						System.out.println("[NET THREAD LOOP CNT OVER : "
								+ recvPacketCount + "]");
					}
				}
			} catch (Exception e) {
				debug("Net_RecvDat::::: ERROR!");
				// A read ended by Net_DisConnect from another thread, which clears bNet first, or
				// by a thread that is no longer this link's, reports nothing.
				if (bNet && thread == Thread.currentThread())
					Net_DisConnect(NET_ERROR);
			}
		}
	}

	// Sends data from the game
	public void Net_SendData(byte Send[], int len) {
		// A send marks a reply as expected and reports NET_WAIT; any failure, including no open
		// stream, drops the link with NET_ERROR.
		try {
			debug("Net_SendData:::::" + len);
			outs.write(Send, 0, len);
			outs.flush();
			bReadAble = true;
			debug("Net_SendData::::: OK!" + "  bReadAble:" + bReadAble);
			recvNowCnt = 0;
			lom.netState(NET_WAIT, 0);
		} catch (Exception e) {
			debug("Net_SendData::::: ERROR!");
			Net_DisConnect(NET_ERROR);
		}
	}

	public void SLEEP(int time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
		}
	}

	public void StartThread() {
		if (!bRun) {
			bRun = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	// Reads a big-endian short at sPos
	public short byte_Short(byte _arr[], int sPos) {
		// Example: bytes 0x01, 0x2C give 300; 0x80, 0x00 give -32768 since the result is signed.
		short data = 0;
		data |= _arr[sPos++] << 8 & 0xff00;
		return data |= _arr[sPos++] & 0xff;
	}

	public void debug(String str) {
	}

	boolean b_NetRectSucc = false;

	public void getIpAddr(byte[] src, int len, int port) {
		// Decodes with the platform default charset; must run before Net_Connect with site 1 to
		// take effect.
		GET_IP = new String(src, 0, len).trim();
		GET_PORT = port;
		debug("==============================");
		debug("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
		debug("GET_IP : " + GET_IP);
		debug("GET_PORT : " + GET_PORT);
		debug("==============================");
	}

	public boolean isConn() {
		return bNet;
	}

	@Override
	public void run() {
		Net_ConnTry();
		// Exceptions are swallowed so polling continues until Net_DisConnect clears bRun.
		while (bRun) {
			try {
				if (bNet) {
					Net_RecvData();
				}
				SLEEP(READ_SLEEP_VAL);
			} catch (Exception e) {
			}
		}
		debug("Net_Thread DIE!!!");
	}
}
