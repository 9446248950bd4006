package com.app.choumei.hairstyle;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;

import stubserver.StubServer;

/** Starts the stand-in server once, in-process on a free port, and points the app at it. */
public abstract class AppTestBase {

	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null) {
			server = StubServer.start(0);
		}
		System.setProperty("choumei.server", server.baseUrl());
	}

	/** Runs the main looper until cond holds (replies come from background threads), 10 s at most. */
	protected static void idleUntil(java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		do {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
