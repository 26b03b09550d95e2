package com.rentevo.lom3.global;

import com.rentevo.host.Host;
import com.rentevo.host.ShadowFrameSurfaceView;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

/** The launcher as the app starts it, with the host's stand-ins, for the tests of every package. */
public class Game {
	public final ActivityController<SkeletonLauncher> controller;
	public final SkeletonLauncher act;
	public final ShadowSkeletonLauncher core;
	public final ShadowFrameSurfaceView.FrameHolder holder;

	public Game() throws IOException {
		Host.setUp();
		controller = Robolectric.buildActivity(SkeletonLauncher.class).setup();
		act = controller.get();
		core = Shadow.extract(act);
		holder = ((ShadowFrameSurfaceView) Shadow.extract(act.m_view)).getFakeSurfaceHolder();
		Host.settle(200);
	}

	public void close() {
		if (act.m_view.getThread() != null)
			holder.destroy();
		controller.pause().stop().destroy();
	}

	/** Lets the game's threads run until the condition holds; fails after five seconds. */
	public static void until(BooleanSupplier condition) {
		for (int i = 0; !condition.getAsBoolean(); i++) {
			if (i == 250)
				throw new AssertionError("timed out");
			Host.settle(20);
		}
	}
}
