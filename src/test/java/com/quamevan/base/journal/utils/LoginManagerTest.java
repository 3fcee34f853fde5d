/*
 * Checks that a refused sign-in reaches the listener set on the shared LoginManager instance and
 * leaves the manager logged out with no user name. StubServer is started before the test, and it
 * answers the login refusal that the assertions expect.
 */
package com.quamevan.base.journal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in through SoapManager and the ksoap2 stand-in against the sign-in stand-in, which refuses. */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void refusedLoginReachesTheListenerAndStaysLoggedOut() {
		// The anonymous listener cannot assign a local variable, so it writes the message into
		// this one-element array for the test to read.
		final String[] failure = new String[1];
		LoginManager manager = LoginManager.getInstance();
		manager.setLoginOperationListener(new Wait.LoginListener() {
			@Override
			public void onLoginFailure(String result) {
				failure[0] = result;
			}
		});
		manager.login("maria", "secret", "JSC");
		// Waits until the listener has written a message, because the assertions below read it.
		Wait.until(() -> failure[0] != null);

		assertTrue(failure[0], failure[0].contains("Login recusado: usuário maria"));
		assertFalse(manager.isLogged());
		assertEquals(null, manager.getUserName());
	}
}
