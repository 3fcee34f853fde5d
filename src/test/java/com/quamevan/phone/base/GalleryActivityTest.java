/*
 * Covers the galleries screen in both GalleryActivity and GalleryActivity_JornaisMenores, with
 * StubServer started before each test. loadedList waits until the list has an adapter and more
 * than two children. rowText reads one TextView from a row given by adapter position. The tests
 * check the listed galleries and pull-to-refresh, a pull made while the first load is held back,
 * and the paywall that a tapped gallery shows while logged out, which a refused login leaves in
 * place.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.common.widgets.pulltorefresh.PullToRefreshBase;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The galleries tab: the list from the gallery feed, pull to refresh, and the paywall before a gallery. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	private static ListView loadedList(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// More than two children means the pull header plus at least two gallery rows, so rows 1
		// and 2 can be read.
		Wait.until(() -> list.getAdapter() != null && list.getChildCount() > 2);
		return list;
	}

	private static String rowText(ListView list, int position, int id) {
		// Converts an adapter position to a child index. Position 2 with the first visible
		// position at 0 is child 2, and with the list scrolled to first visible 1 it is child 1.
		return ((TextView) list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheGalleriesAndPullToRefreshReloadsIt() {
		Activity activity = Robolectric.buildActivity(GalleryActivity_JornaisMenores.class).setup().get();
		ListView list = loadedList(activity);
		// The adapter count includes the pull header, so 5 rows mean 4 galleries.
		assertEquals(4, list.getAdapter().getCount() - 1); // the pull header is row 0
		assertEquals("Cheia do rio Itajaí-Açu", rowText(list, 1, R.id.txt_title));
		assertEquals("Publicada em 10/05/2013", rowText(list, 1, R.id.txt_published).trim());
		assertEquals("Abertura da Oktoberfest", rowText(list, 2, R.id.txt_title));

		// Kept so the reload can be detected: the wait below ends once a different adapter object
		// is wrapped.
		Object before = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		long t = SystemClock.uptimeMillis();
		// A downward drag at x=100 from y=20 to y=400, a 380-pixel pull, with DOWN first, UP last
		// and 30 ms between events.
		float[] ys = { 20, 40, 120, 260, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 30, action, 100, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		TextView header = (TextView) activity.findViewById(R.id.pull_to_refresh_text);
		// Read right after release, while the reload is still running.
		assertEquals("Atualizando...", header.getText().toString());
		Wait.until(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != before);
		// Once the new adapter is in, the header is back to its idle text.
		assertEquals("Puxe para atualizar", header.getText().toString());
		assertEquals(4, list.getAdapter().getCount() - 1);
		assertEquals("Cheia do rio Itajaí-Açu", rowText(loadedList(activity), 1, R.id.txt_title));
	}

	@Test
	public void aPullDuringTheFirstLoadClosesItsDialogAndKeepsTheList() {
		// PausedExecutorService holds AsyncTask work until runAll, so the pull below starts while
		// the first load is still pending.
		PausedExecutorService background = new PausedExecutorService(); // the loads wait until both have started
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (Class<? extends Activity> screen : java.util.Arrays.asList(GalleryActivity.class, GalleryActivity_JornaisMenores.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			((PullToRefreshBase.OnRefreshListener) activity).onRefresh();
			background.runAll();
			ListView list = loadedList(activity);
			// After both loads finish, the first load's progress dialog must be closed and the
			// list still filled.
			assertFalse(loading.isShowing());
			assertEquals(4, list.getAdapter().getCount() - 1);
		}
	}

	@Test
	public void tappingAGalleryLoggedOutShowsThePaywallAndARefusedLoginKeepsIt() {
		Activity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		ListView list = loadedList(activity);
		View paywall = activity.findViewById(R.id.gallery_paywall);
		assertEquals(View.GONE, paywall.getVisibility());

		// Position 0 is the pull header, so position 2 is the second gallery.
		Shadows.shadowOf(list).performItemClick(2);
		assertEquals(View.VISIBLE, paywall.getVisibility());
		// The paywall blocks the gallery, so no activity is started.
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

		((TextView) activity.findViewById(R.id.txt_user)).setText("maria");
		((TextView) activity.findViewById(R.id.txt_password)).setText("secret");
		activity.findViewById(R.id.btn_login).performClick();
		// The login answer comes back as a toast, so the test waits for one before checking its
		// text.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Login recusado"));
		// After the refused login, a second tap must still show the paywall and open nothing.
		Shadows.shadowOf(list).performItemClick(2);
		assertEquals(View.VISIBLE, paywall.getVisibility());
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

		// Back hides the paywall and does not leave the screen.
		activity.onBackPressed();
		assertEquals(View.GONE, paywall.getVisibility());
	}
}
