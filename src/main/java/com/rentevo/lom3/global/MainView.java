/*
 * Hosts a game on a SurfaceView: an inner thread repeatedly asks the launcher's native side
 * (act.runC) to render into a 16-bit pixel buffer, copies that into a bitmap and draws it scaled
 * to the surface. setInfo creates the thread. surfaceChanged calls setSize, which computes the
 * scale factors, runs the one-time native setup, allocates the buffer and starts the thread.
 * Frames, touches and size changes all synchronize on the surface holder. surfaceDestroyed saves
 * the game state, stops the thread and joins it. surfaceCreated builds a fresh thread and may
 * pause it and show a continue prompt.
 */
package com.rentevo.lom3.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentevo.lib.utils.GvUtils;
import com.rentevo.nexus2.cpi.RentevoGift;
import com.rentevo.nexus2.live.RentevoLive;

import java.nio.ShortBuffer;

public class MainView extends SurfaceView implements SurfaceHolder.Callback{
	class MainApp extends Thread{
		
		/**
		 * Only ST_RUN advances the game and accepts touches; the other states just redraw the last
		 * frame.
		 */
		static final int ST_READY=1;
		static final int ST_PAUSE=2;
		static final int ST_RUN=3;
		static final int ST_PAUSE_HOME=4;
		
		/**
		 * Upper bound for the render buffer; larger surfaces are filled by scaling the canvas.
		 */
		public int MAX_SCR_WIDTH=800;
		public int MAX_SCR_HEIGHT=480;

		final int MV_POINTER_PRESS_EVENT = 1;
		final int MV_POINTER_RELEASE_EVENT = 2;
		final int MV_POINTER_MOVE_EVENT = 3;

		
		SurfaceHolder m_holder;
		boolean m_bRun;
		int m_nWidth, m_nHeight;
		float m_fScrX, m_fScrY;
		float m_fTchX, m_fTchY;
		/**
		 * RGB_565 pixels, SCR_WIDTH*SCR_HEIGHT, filled by runC each frame. While it is null,
		 * setSize knows the buffer has not been allocated or the thread started.
		 */
		short m_sBuf[];
		Bitmap m_bmpBuf;
		int m_nState;
		int SCR_WIDTH,SCR_HEIGHT;

		int m_nSleep;
		
		boolean bBANNER_0=false;
		boolean bBANNER_1=false;
		
		/**
		 * Frame period in milliseconds, indexed by the m_nSleep value that runC returns.
		 */
		int[] GameSpeed = new int[]{100, 108, 97, 84, 67, 59, 40, 1, 1, 1, 1, 1};
		boolean m_bInit;
		boolean bRenteVoCpi_View;
		boolean bRenteVoNew_View;
		
		int GAME_STATE;
		int NETWORK_SIT;
		
		public MainApp(SurfaceHolder holder, boolean bInit){
			m_holder = holder;
			m_nSleep = 50;
			m_bInit = bInit;
			bRenteVoCpi_View=false;
			bRenteVoNew_View=false;
			setState(ST_RUN);
		}
		
		public void delay(int time){
			try{
				Thread.sleep(time);
			}catch(Exception e){
				
			}
		}

				/**
				 * Multi-touch is forced on first, so the pointer-aware branch handles every event.
				 */
				public void onEvent(MotionEvent e) {
					SkeletonLauncher.B_MULTI_TOUCH = true;
					if(SkeletonLauncher.B_MULTI_TOUCH){
					synchronized (m_holder) {
						if (m_nState == ST_RUN) {
							final int action = e.getAction();
					        
							// Picks out which pointer changed. The stable pointerId is forwarded
							// so the game can follow each finger across move events.
							final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
					                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
							final int pointerId = e.getPointerId(pointerIndex);
					        
					    
					        // Converts view coordinates into buffer coordinates using the inverse
					        // scale from setSize.
					        final int x = (int)(e.getX(pointerIndex) * m_fTchX);
					        final int y = (int)(e.getY(pointerIndex) * m_fTchY);
					        
							switch (action & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
							case MotionEvent.ACTION_POINTER_DOWN:
								act.eventC(MV_POINTER_PRESS_EVENT, x, y, pointerId);
								break;
							case MotionEvent.ACTION_UP:
							case MotionEvent.ACTION_POINTER_UP:
								act.eventC(MV_POINTER_RELEASE_EVENT, x, y, pointerId);
								break;
							case MotionEvent.ACTION_MOVE:
								act.eventC(MV_POINTER_MOVE_EVENT, x, y, pointerId);
								break;
					        }
						}
					}
					}else{
						
						synchronized (m_holder) {
							if (m_nState == ST_RUN) {
								int x = (int)(e.getX() * m_fTchX);
								int y = (int)(e.getY() * m_fTchY);
								switch (e.getAction()) {
								case MotionEvent.ACTION_DOWN:
									act.eventC(MV_POINTER_PRESS_EVENT, x, y, 0);
									break;
								case MotionEvent.ACTION_UP:
									act.eventC(MV_POINTER_RELEASE_EVENT, x, y, 0);
									break;
								case MotionEvent.ACTION_MOVE:
									act.eventC(MV_POINTER_MOVE_EVENT, x, y, 0);
									break;
								}
							}
						}
						
					}
				}

		/**
		 * Only leaves ST_RUN. st 1 gives ST_PAUSE, and any other value gives ST_PAUSE_HOME.
		 */
		public void pause(int st){
			synchronized (m_holder) {
				if(m_nState==ST_RUN){
				if(st==1)
				setState(ST_PAUSE);
				else 
				setState(ST_PAUSE_HOME);
				}				
			}						
		}
		
		/**
		 * The empty lock waits for any frame or touch in progress to finish before the state
		 * changes.
		 */
		public void restart(){
			synchronized (m_holder) {
			}
			setState(ST_RUN);
		}
		
		public void run(){
			long time;
			Canvas canvas;
			int delay;

			while(m_bRun){
				canvas=null;
				time = System.currentTimeMillis();
				synchronized (m_holder) {
					// lockCanvas may return null. The game still advances, and only the drawing is
					// skipped.
					canvas = m_holder.lockCanvas();
					if(m_nState==ST_RUN){
						if(canvas!=null)
							canvas.scale(m_fScrX, m_fScrY);
						m_nSleep=act.runC(m_sBuf, Sound.bLoadEffectSND);
						GAME_STATE=act.getGameState();
						NETWORK_SIT=act.getNetWorkSit();
						m_bmpBuf.copyPixelsFromBuffer(ShortBuffer.wrap(m_sBuf));
						if(canvas!=null)
							canvas.drawBitmap(m_bmpBuf, 0, 0, null);
						
						
						// Drives overlays from the game state once per transition. State 1 shows
						// banners 1 and 0 once. State 2 shows the live and offer buttons once, and
						// banner 2 after five frames. Any state other than 0, 1 and 2 hides what
						// was shown and resets the flags.
						switch (GAME_STATE) {
						case 0:
							RentevoGift.hideOfferButton();
							break;
						case 1:
							if(bBANNER_0==false){
								act.ShowBanner(1);
								act.ShowBanner(0);
								bBANNER_0=true;
							}
							break;
						case 2:
							if(bRenteVoCpi_View==false)
							{
								RentevoLive.shared().showLiveButton();
								
								System.out.println("RenteVo CPI Show:::");
								RentevoGift.showOfferButton();
								RentevoGift.requestRentevoGift();

								bRenteVoCpi_View=true;
							}
							
							if(bRenteVoNew_View==false)
							{
								// Counts frames spent in state 2 until banner 2 appears;
								// surfaceCreated resets the count.
								MainView.this.mainViewGetCount++;
								
								if(MainView.this.mainViewGetCount >= 5)
								{									
									System.out.println("RenteVo BANNER Show:::");
									act.ShowBanner(2);
									MainView.this.mainViewGetCount=0;
									bRenteVoNew_View=true;
								}								
							}
							
							break;
												

						default:
							if(bRenteVoCpi_View==true)
							{
								RentevoLive.shared().hideLiveButton();
								System.out.println("RenteVo CPI Hide:::");
								RentevoGift.hideOfferButton();
								RentevoGift.requestRentevoGift();
								
								bRenteVoCpi_View=false;
								
							}
							
							if(bRenteVoNew_View==true)
							{
								System.out.println("RenteVo BANNER Hide:::");
								act.HideBanner();
								
								bRenteVoNew_View = false;
							}
							
							bBANNER_0=false;
							bBANNER_1=false;
							break;
						
							
						}
					}
					else{
						// Paused frames redraw the last buffer without calling runC.
						if(canvas!=null){
							canvas.scale(m_fScrX, m_fScrY);
							m_bmpBuf.copyPixelsFromBuffer(ShortBuffer.wrap(m_sBuf));
							canvas.drawBitmap(m_bmpBuf, 0,0, null);
						}
					}
				}
				if(canvas!=null)
					m_holder.unlockCanvasAndPost(canvas);
				// Sleep equals the frame period minus render time. For example, m_nSleep 0 with a
				// 30 ms frame sleeps 100-30=70 ms. Game state 48 uses a fixed 90 ms period, and an
				// out-of-range index sleeps 500 ms.
				delay = (int)(System.currentTimeMillis()-time);
				int tmp;
				if(GAME_STATE==48)
					tmp = 90-delay;
				else if(m_nSleep>=0 && m_nSleep<GameSpeed.length)
					tmp = GameSpeed[m_nSleep]-delay;
				else
					tmp = 500;
				// Sleeps at least 1 ms even when a frame overran its period.
				if(tmp<=1)tmp=1;
					
					try{
						Thread.sleep(tmp);
					}catch(Exception e){
						System.out.println("view sleep excp");
					}
				}
		}


		public void setRun(boolean bRun){
			m_bRun = bRun;
		}
		/**
		 * A portrait size is turned into landscape. For example, 720x1230 becomes 1280x672,
		 * because the height is rounded to 1280 and 48 is taken off the width. That gives an
		 * 800x480 buffer, a draw scale of 1.6x1.4, and touch factors of 0.625 and about 0.714.
		 */
		public void setSize(int nWidth, int nHeight){
			System.out.println("mainview:::: setsize w:"+nWidth+" h:"+nHeight);
			synchronized (m_holder) {
				// Portrait size reported: swap to landscape
				if(nWidth<nHeight){
					int nn;
					nn=nWidth;
					if(nHeight > 1200 && nHeight <= 1280) nHeight=1280;
					nWidth=nHeight;
					nHeight=nn-48;
					System.out.println("mainview:::: setsize [BOJUNG] w:"+nWidth+" h:"+nHeight);
				}
				System.out.println("mainview:::: setsize --- set");
				m_nWidth = nWidth;
				m_nHeight = nHeight;
				SCR_WIDTH=(m_nWidth> MAX_SCR_WIDTH) ? MAX_SCR_WIDTH:m_nWidth;
				SCR_HEIGHT=(m_nHeight> MAX_SCR_HEIGHT) ? MAX_SCR_HEIGHT:m_nHeight;
				m_fScrX=(float)m_nWidth / SCR_WIDTH;
				m_fScrY=(float)m_nHeight / SCR_HEIGHT;
				m_fTchX=(float)SCR_WIDTH/m_nWidth;
				m_fTchY=(float)SCR_HEIGHT/m_nHeight;
				
				System.out.println("mainview:::: SCR_WIDTH --- "+SCR_WIDTH);
				System.out.println("mainview:::: SCR_HEIGHT --- "+SCR_HEIGHT);
				
				// First surface only: passes the language, buffer size, device details and
				// identifiers to the native side.
				if(m_bInit){
					act.setOsLangCode(DRMLicensing.language_kind1);
					act.startC(SCR_WIDTH, SCR_HEIGHT);
					byte[] buf=act.getNumber();
					act.setPhoneNum(buf, buf.length);
					buf=act.getModel();
					act.setModel(buf, buf.length);
					buf=act.getOSVer();
					act.setOsVer(buf, buf.length);
					
					act.setRenteVoGID(ChargeBox.GAMVIL_GID[1]);
					
					buf=GvUtils.getAndroidID(act).getBytes();
					act.setRenteVoUUID(buf, buf.length);
					
					buf=GvUtils.getDeviceID(act).getBytes();
					
					act.setRenteVoGUID(buf, buf.length);
					
					delay(500);
					
					m_bInit=false;
				}
				
				// A thread can be started only once, so this runs once per MainApp. Holding the
				// lock for the one-second delay keeps the first frame waiting until setSize
				// returns.
				if(m_sBuf==null){
					m_bmpBuf=Bitmap.createBitmap(SCR_WIDTH, SCR_HEIGHT, Bitmap.Config.RGB_565);
					m_sBuf=new short[SCR_WIDTH*SCR_HEIGHT]; 
					start();
					delay(1000);
				}
			}
		}
		
		public void setState(int st){
			m_nState = st;
		}
	}

	SkeletonLauncher act;
	MainApp thread;
	int viewGameState;
	/**
	 * Counter of frames spent in game state 2, used by MainApp to delay banner 2.
	 */
	int mainViewGetCount;

	public MainView(Context context) {
		super(context);
	}
	
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	public MainApp getThread(){
		return thread;
	}
	
	/**
	 * Touches are consumed only while a thread exists.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = false;
		
		if(thread!=null){
			thread.onEvent(event);
			ret = true;
		}
		return ret;
	}
	
	public void setInfo(SkeletonLauncher act){

		this.act=act;
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		setFocusable(true);

		mainViewGetCount = 0;
		viewGameState = 0;
		thread=new MainApp(holder, true);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		System.out.println("[MainView] surfaceChanged::::::");
		// Launcher-supplied dimensions, when positive, take priority over the surface's own size.
		if(act.nWidth>0 && act.nHeight>0)
			thread.setSize(act.nWidth, act.nHeight);
		else
			thread.setSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		System.out.println("[MainView] surfaceCreated::::::");
		// After a destroy, the fresh thread skips the native setup, and its setSize starts it.
		if(thread==null) thread = new MainApp(holder, false);
		thread.setRun(true);
		
		// If the saved game state was 0x0A, the game resumes paused and the launcher shows its
		// continue prompt.
		if(viewGameState == 0x0A)
		{
			thread.setState(MainApp.ST_PAUSE);		//game pause
			act.GameContinuePop();
		}
		
		mainViewGetCount = 0;
		
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("[MainView] surfaceDestroyed::::::");
		if(thread!=null)
			{
			// Saved so the next surfaceCreated can decide whether to pause.
			viewGameState=thread.GAME_STATE;
			System.out.println("[MainView] viewGameState::::::" + viewGameState);
			}
		thread.setRun(false);
		// Retries the join until the loop has exited, so it never draws on a surface that is gone.
		// It then clears the thread for surfaceCreated.
		while(thread!=null){
			try {
				thread.join();
				thread=null;
			} catch (Exception e) {
			}
		}
	}

}
