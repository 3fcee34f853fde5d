/*
 * Checks that Robolectric creates JSCMobile as the application and that its startup has filled the
 * shared configuration. The screen map ties the home and paper menu ids to the JornaisMenores
 * activities, Subject's news URL comes from the url_noticias string resource, and the paywall
 * caller is "JSC". No server is started.
 */
package com.quamevan.jsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.quamevan.base.journal.model.Subject;
import com.quamevan.common.utils.ScreenManager;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.NewsActivity_JornaisMenores;
import com.quamevan.phone.base.PaperActivity_JornaisMenores;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts: Robolectric creates JSCMobile from the manifest and its configuration takes effect. */
@RunWith(RobolectricTestRunner.class)
public class JSCMobileTest {

	@Test
	public void startConfiguresTheApp() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof JSCMobile);
		assertEquals(NewsActivity_JornaisMenores.class, ScreenManager.getInstance().getActivitiesMap().get(R.id.rd_menu_home));
		assertEquals(PaperActivity_JornaisMenores.class, ScreenManager.getInstance().getActivitiesMap().get(R.id.rd_menu_paper));
		// Compares against the resource value instead of a literal, so the test follows whatever
		// url_noticias holds.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.url_noticias), Subject.getNewsurl());
		assertEquals("JSC", AppConfiguration.PAYWALL_CALLER);
		// Only presence is checked here; the value itself is not asserted.
		assertNotNull(AppConfiguration.GEORGIA);
	}
}
