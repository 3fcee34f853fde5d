/*
 * Tests the home screen in NewsActivity and NewsActivity_JornaisMenores, with StubServer started
 * and CONN_CHECK set before each test. loadedList waits until the list has an adapter with more
 * than two rows and at least one title drawn. shown collects one TextView's text from each article
 * row on screen, and rows returns the adapter inside the header wrapper, whose identity changes
 * when a load replaces it. ArticlesViewerActivityTest also uses loadedList. The tests cover the
 * launch and the single offline alert, subjects and switching between them, pull-to-refresh, a
 * pull during the first load, the version toast, and the front-page parser keeping stored articles
 * when its feed lacks the news list.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.xml.ArticleJsonParser;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshBase;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The home screen (launcher): subjects, article lists, refresh, the offline alert, the version toast. */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	/**
	 * The Destaques titles in feed order. Tests compare only a prefix of the same length as the
	 * rows on screen.
	 */
	static final List<String> HIGHLIGHTS = Arrays.asList("Câmara aprova novo plano diretor da cidade",
			"Festival de teatro começa nesta sexta com 40 espetáculos", "Exportações do estado crescem 8% no semestre",
			"Time da casa vence clássico e assume a liderança");

	@Before
	public void server() throws Exception {
		StubServer.start();
		AppConfiguration.CONN_CHECK = true;
	}

	/** The list once a load has put rows in it (row 0 is the pull header, row 1 the banner). */
	static ListView loadedList(Activity activity) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// A count above two means at least one article after the header and the banner. The title
		// check makes sure rows are already drawn.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2 && !shown(list, R.id.txt_list_title).isEmpty());
		return list;
	}

	static List<String> shown(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		// Skips the header and banner children. With the first visible position at 0 it starts at
		// child 2, at 1 it starts at child 1, and at 2 or more it starts at child 0.
		for (int i = Math.max(0, 2 - list.getFirstVisiblePosition()); i < list.getChildCount(); i++) {
			texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static Object rows(ListView list) {
		// Compared by identity in the tests: a reload installs a new wrapped adapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void appStartsToTheHomeScreenAndOfflineShowsTheAlertOnce() {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network info, connectivity reports no network for both screens built
		// below.
		Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Activity first = Robolectric.buildActivity(NewsActivity_JornaisMenores.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		// A second home screen, also offline, is built so the assertion can show the alert appears
		// only once across both starts.
		Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup();
		Wait.until(() -> true);

		assertTrue(((RadioButton) first.findViewById(R.id.rd_menu_home)).isChecked());
		List<String> alerts = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Progress dialogs from the loads are skipped; only alerts are collected, as "title:
			// message".
			if (!(d instanceof ProgressDialog)) {
				alerts.add(Shadows.shadowOf((AlertDialog) d).getTitle() + ": " + Shadows.shadowOf((AlertDialog) d).getMessage());
			}
		}
		// The list must hold exactly one entry, the no-connection alert.
		assertEquals(Arrays.asList("Sem conexão: Você está sem internet. O aplicativo mostra as notícias já salvas no aparelho."), alerts);
	}

	@Test
	public void showsTheSubjectsAndTheFirstSubjectsArticles() {
		Activity activity = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		ListView list = loadedList(activity);
		ViewGroup buttons = (ViewGroup) activity.findViewById(R.id.container_subjects_btn);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			names.add(((Button) buttons.getChildAt(i)).getText().toString());
		}
		assertEquals(Arrays.asList("Destaques", "Todas", "Política", "Economia", "Esportes", "Cultura"), names);
		// 0xFFFFFFFF is opaque white in ARGB.
		assertEquals(0xFFFFFFFF, ((Button) buttons.getChildAt(0)).getCurrentTextColor()); // the selected one

		// Subtracting the pull header and the banner leaves four articles.
		assertEquals(4, list.getAdapter().getCount() - 2);
		List<String> titles = shown(list, R.id.txt_list_title);
		assertEquals(HIGHLIGHTS.subList(0, titles.size()), titles);
		assertEquals("Política", shown(list, R.id.txt_list_tag).get(0));
		assertEquals("10/05/2024 14:30", shown(list, R.id.txt_list_time).get(0));
	}

	@Test
	public void anotherSubjectFromThePanelListsItsArticles() {
		Activity activity = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		ListView list = loadedList(activity);
		Object before = rows(list);
		View panel = activity.findViewById(R.id.container_subjects);
		activity.findViewById(R.id.btn_subjects).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());

		// Child 4 is "Esportes" in the button order asserted in the previous test.
		Button sports = (Button) ((ViewGroup) activity.findViewById(R.id.container_subjects_btn)).getChildAt(4);
		sports.performClick();
		Wait.until(() -> rows(list) != before && !shown(list, R.id.txt_list_title).isEmpty());
		assertEquals(0xFFFFFFFF, sports.getCurrentTextColor());
		// Three sports articles, after the header and banner.
		assertEquals(3, list.getAdapter().getCount() - 2);
		assertEquals("Time da casa vence clássico e assume a liderança", shown(list, R.id.txt_list_title).get(0));
		assertEquals("Esportes", shown(list, R.id.txt_list_tag).get(1));

		activity.onBackPressed();
		assertEquals(View.GONE, panel.getVisibility());
	}

	@Test
	public void pullToRefreshReloadsTheListFromTheServer() {
		Activity activity = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		ListView list = loadedList(activity);
		Object before = rows(list);
		// Removes the stored highlights, so titles shown after the pull can only come from the
		// server.
		ArticlesDatabase db = new ArticlesDatabase(activity);
		db.deleteSection("Destaques");
		db.close();
		// Dialog count before the pull, compared again below to show the pull opens no loading
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();

		long t = SystemClock.uptimeMillis();
		float[] ys = { 20, 40, 120, 260, 400 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 30, action, 100, ys[i], 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
		TextView header = (TextView) activity.findViewById(R.id.pull_to_refresh_text);
		assertEquals("Atualizando...", header.getText().toString());
		Wait.until(() -> rows(list) != before && !shown(list, R.id.txt_list_title).isEmpty());
		assertEquals("Puxe para atualizar", header.getText().toString());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size()); // no "Carregando..." for a pull
		assertEquals(4, list.getAdapter().getCount() - 2);
		assertEquals(HIGHLIGHTS.get(0), shown(list, R.id.txt_list_title).get(0));
	}

	@Test
	public void aPullDuringTheFirstLoadClosesItsDialogAndKeepsTheList() {
		PausedExecutorService background = new PausedExecutorService(); // the loads wait until both have started
		ShadowPausedAsyncTask.overrideExecutor(background);
		for (Class<? extends Activity> screen : Arrays.asList(NewsActivity.class, NewsActivity_JornaisMenores.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			// runAll is called for its effect. Each poll that has not yet seen the showing
			// ProgressDialog runs any held tasks, and its count of tasks run is never negative, so
			// that part never ends the wait by itself.
			Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()
					|| background.runAll() < 0);
			Dialog loading = ShadowDialog.getLatestDialog();
			((PullToRefreshBase.OnRefreshListener) activity).onRefresh();
			background.runAll();
			ListView list = loadedList(activity);
			// The first load's dialog must be closed once both loads are done.
			assertFalse(loading.isShowing());
			assertEquals(4, list.getAdapter().getCount() - 2);
		}
	}

	@Test
	public void longPressOnTheLogoShowsTheVersion() {
		Activity activity = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		activity.findViewById(R.id.img_logo).performLongClick();
		assertEquals("Version: 1.4.4", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newsActivityListsTheHighlightsFromTheFrontPageFeed() {
		Activity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
		ListView list = loadedList(activity);
		assertEquals(4, list.getAdapter().getCount() - 2);
		List<String> titles = shown(list, R.id.txt_list_title);
		assertEquals(HIGHLIGHTS.subList(0, titles.size()), titles);
		// The second highlight is tagged "Cultura" in NewsActivity's list.
		assertEquals("Cultura", shown(list, R.id.txt_list_tag).get(1));
	}

	@Test
	public void aFrontPageFeedWithoutItsNewsListKeepsTheStoredHighlights() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Parses the Destaques front-page feed from the server and stores it. True is expected for
		// the normal feed.
		assertTrue(ArticleJsonParser.parseJson(context, null, "Destaques"));
		// The feed file under StubServer.DATA is overwritten with an empty JSON object and
		// restored in finally, so later tests read the original.
		Path feed = new File(StubServer.DATA, "it/site/mobile/capa.json").toPath();
		byte[] sample = Files.readAllBytes(feed);
		try {
			Files.write(feed, "{}".getBytes(StandardCharsets.UTF_8));
			// A feed without its news list makes the parser report false.
			assertFalse(ArticleJsonParser.parseJson(context, null, "Destaques"));
		} finally {
			Files.write(feed, sample);
		}
		ArticlesDatabase db = new ArticlesDatabase(context);
		// The four articles stored by the first parse must still be there.
		assertEquals(4, db.getArticles("Destaques").size());
		db.close();
	}
}
