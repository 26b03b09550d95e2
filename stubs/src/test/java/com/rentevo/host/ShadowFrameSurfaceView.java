/*
 * Stand-in of the display (stubs/, host side): every SurfaceView gets a holder whose lockCanvas
 * draws into a Bitmap of the surface's size (Robolectric's own gives null), so the frames the game
 * posts can be read and saved as PNG. create/destroy play the system's surface callbacks.
 */
package com.rentevo.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowFrameSurfaceView extends ShadowSurfaceView {
	private final FrameHolder m_holder = new FrameHolder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return m_holder;
	}

	@Override
	public FrameHolder getFakeSurfaceHolder() {
		return m_holder;
	}

	public static class FrameHolder extends FakeSurfaceHolder {
		private Bitmap m_bmp;
		public int m_nPosted;

		public void create(int nWidth, int nHeight) {
			synchronized (this) {
				m_bmp = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
			}
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceCreated(this);
			emitSurfaceChanged(0, nWidth, nHeight);
		}

		public void destroy() {
			for (SurfaceHolder.Callback callback : getCallbacks())
				callback.surfaceDestroyed(this);
		}

		@Override
		public Canvas lockCanvas() {
			return m_bmp == null ? null : new Canvas(m_bmp);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			m_nPosted++;
		}

		@Override
		public Rect getSurfaceFrame() {
			return new Rect(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		}

		/** The colour of a pixel of the last frame. */
		public synchronized int pixel(int x, int y) {
			return m_bmp.getPixel(x, y);
		}

		public synchronized void savePng(String path) throws IOException {
			try (FileOutputStream out = new FileOutputStream(path)) {
				m_bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}
}
