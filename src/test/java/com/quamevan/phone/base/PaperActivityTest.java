/*
 * Drives the phone paper tab with Robolectric against a stub server started before each test.
 * paper() builds the activity and blocks until its editions list has an adapter and three laid-out
 * rows. openSupplement() builds on paper(): it clicks row 0, waits for the two supplement tiles
 * and returns the Intent that the chosen tile's click recorded. The tests cover moving between
 * tabs in both directions, the loading dialog across recreation, and the path from the list to the
 * supplement tiles to the pages viewer.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The paper tab: the tab bar, the editions list, opening an edition and its supplements. */
@RunWith(RobolectricTestRunner.class)
public class PaperActivityTest {

	@Before
	public void server() throws Exception {
		// Runs before every test, so each activity built below has data to load; the waits in the
		// helpers depend on those loads finishing.
		StubServer.start();
	}

	/** The paper tab once its editions list has loaded. */
	static PaperActivity_JornaisMenores paper() {
		// setup() takes the activity through create, start and resume, but the list fills later.
		PaperActivity_JornaisMenores paper = Robolectric.buildActivity(PaperActivity_JornaisMenores.class).setup().get();
		ListView list = (ListView) paper.findViewById(R.id.list_edition);
		// Counting laid-out children rather than adapter items matters because callers read rows
		// with getChildAt, which returns null for rows not yet created.
		Wait.until(() -> list.getAdapter() != null && list.getChildCount() == 3);
		return paper;
	}

	/** Opens the free edition (row 0) and taps its supplement at index: the Intent the paper tab starts. */
	static Intent openSupplement(int index) {
		PaperActivity_JornaisMenores paper = paper();
		// Row 0 is the edition that opens; its tiles are added only after its supplements load,
		// hence the wait for exactly two.
		shadowOf((ListView) paper.findViewById(R.id.list_edition)).performItemClick(0);
		LinearLayout tiles = (LinearLayout) paper.findViewById(R.id.container_suplements);
		Wait.until(() -> tiles.getChildCount() == 2);
		// The index must be 0 or 1, the two tiles waited for; getNextStartedActivity returns null
		// if the click started nothing.
		tiles.getChildAt(index).performClick();
		return shadowOf(paper).getNextStartedActivity();
	}

	@Test
	public void tabBarMovesBetweenTheFourTabs() {
		// Each row pairs a radio button with the activity it must open; the paper button has no
		// row because every round starts on the paper tab and checks that it is selected.
		Object[][] tabs = { { R.id.rd_menu_home, NewsActivity_JornaisMenores.class },
				{ R.id.rd_menu_galleries, GalleryActivity_JornaisMenores.class },
				{ R.id.rd_menu_weather, WeatherActivity_JornaisMenores.class } };
		for (Object[] tab : tabs) {
			// A fresh paper activity each round, because a tab click finishes the current one, as
			// asserted below.
			Activity paper = Robolectric.buildActivity(PaperActivity_JornaisMenores.class).setup().get();
			assertEquals(R.id.rd_menu_paper, ((RadioGroup) paper.findViewById(R.id.radio_bar)).getCheckedRadioButtonId());
			paper.findViewById((Integer) tab[0]).performClick();
			Intent started = shadowOf(paper).getNextStartedActivity();
			assertEquals(((Class<?>) tab[1]).getName(), started.getComponent().getClassName());
			assertTrue(paper.isFinishing());

			@SuppressWarnings("unchecked")
			Activity other = Robolectric.buildActivity((Class<Activity>) tab[1], started).setup().get();
			// The target screen must select its own tab button, and its paper button must lead
			// back to the paper tab.
			assertEquals(tab[0], ((RadioGroup) other.findViewById(R.id.radio_bar)).getCheckedRadioButtonId());
			other.findViewById(R.id.rd_menu_paper).performClick();
			assertEquals(PaperActivity_JornaisMenores.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void rotatingWhileTheEditionsLoadClosesTheOldScreensDialog() {
		// A no-op executor never runs the editions task, so the loading dialog stays up for the
		// rest of the test.
		ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the load is held: still loading
		ActivityController<PaperActivity_JornaisMenores> controller = Robolectric.buildActivity(PaperActivity_JornaisMenores.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// recreate() destroys the first instance and builds a new one; the first instance's dialog
		// must not keep showing after it is destroyed.
		controller.recreate();
		assertFalse(loading.isShowing());
	}

	@Test
	public void editionsListOpensAFreeEditionAndLocksTheOthers() {
		PaperActivity_JornaisMenores paper = paper();
		ListView list = (ListView) paper.findViewById(R.id.list_edition);
		// Rows run from the newest date in row 0 to the oldest in row 2.
		assertEquals("11/05/13", ((TextView) list.getChildAt(0).findViewById(R.id.txt_edition_date)).getText().toString());
		assertEquals("09/05/13", ((TextView) list.getChildAt(2).findViewById(R.id.txt_edition_date)).getText().toString());
		ViewSwitcher switcher = (ViewSwitcher) paper.findViewById(R.id.switcher_editions);

		// neither free nor bought, not logged in: the subscription dialog, the list stays
		shadowOf(list).performItemClick(1);
		// The tapped row is neither free nor bought, so the click opens the subscription dialog
		// instead of the edition.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SubscriptionDialog && dialog.isShowing());
		// Switcher child 0 is the editions list and child 1 the opened edition, so 0 means the
		// list stayed.
		assertEquals(0, switcher.getDisplayedChild());
		dialog.dismiss();

		shadowOf(list).performItemClick(0);
		LinearLayout tiles = (LinearLayout) paper.findViewById(R.id.container_suplements);
		Wait.until(() -> tiles.getChildCount() == 2);
		assertEquals(1, switcher.getDisplayedChild());
		assertEquals("11/05/13", ((TextView) switcher.getChildAt(1).findViewById(R.id.txt_edition_date)).getText().toString());
		assertEquals("Primeiro Caderno", ((TextView) tiles.getChildAt(0).findViewById(R.id.txt_thumb_impressa)).getText().toString());
		assertEquals("Esportes", ((TextView) tiles.getChildAt(1).findViewById(R.id.txt_thumb_impressa)).getText().toString());

		tiles.getChildAt(1).performClick();
		// Tile index 1 carries supplement id 2, so the extra is not the tile index; the edition id
		// is the row's date written year first.
		Intent pages = shadowOf(paper).getNextStartedActivity();
		assertEquals(PagesViewerActivity_JornaisMenores.class.getName(), pages.getComponent().getClassName());
		assertEquals("20130511", pages.getStringExtra("editionID"));
		assertEquals(2L, pages.getLongExtra("suplementID", 0));

		// Returns the switcher to the list so that row 0 can be opened a second time.
		paper.findViewById(R.id.btn_list_editions).performClick();
		assertEquals(0, switcher.getDisplayedChild());
		// opened again, the edition's pages are replaced, not added twice
		shadowOf(list).performItemClick(0);
		// The wait is on the switcher rather than the tile count, because the two tiles from the
		// first opening are still in place and a count of two would pass at once.
		Wait.until(() -> switcher.getDisplayedChild() == 1);
		tiles.getChildAt(0).performClick();
		Activity viewer = Robolectric.buildActivity(PagesViewerActivity_JornaisMenores.class, shadowOf(paper).getNextStartedActivity()).setup().get();
		// Five pages, not ten, shows that the second opening replaced the first supplement's pages
		// rather than appending to them.
		assertEquals(5, PagesViewerTest.pages(viewer).getCount());
	}
}
