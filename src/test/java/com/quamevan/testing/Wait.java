package com.quamevan.testing;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.quamevan.base.journal.utils.LoginManager;

import java.util.function.BooleanSupplier;

import org.robolectric.Shadows;

/** Test helpers: running the main looper until background work (AsyncTasks, the stand-in server) has answered. */
public class Wait {

	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** A LoginOperationListener that ignores every event; tests override what they watch. */
	public static class LoginListener implements LoginManager.LoginOperationListener {
		public void onLoginSucces() {}
		public void onLoginFailure(String result) {}
		public void onAuthorizationSucces() {}
		public void onAuthorizationFailure(String result) {}
		public void onLogoff() {}
	}
}
