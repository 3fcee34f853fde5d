/*
 * Follows the paper tab's path. PaperActivityTest.openSupplement gives the intent for a
 * supplement's pages viewer, and pages waits for that viewer's page Gallery. Clicking a page
 * starts PageDetailActivity, whose article list articles waits for. Clicking an article starts
 * PaperArticleDetailActivity, whose HTML loaded reads from the WebView shadow. firstPage chains
 * the first two steps for reuse. The tests check the page strip and its help layer, a page's
 * articles in both variants, recreation during a load, and the article HTML with its script
 * callbacks.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.base.journal.NewGalleryViewerActivity;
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

/** An edition's pages, a page's articles and a paper article, opened as the paper tab leads to them. */
@RunWith(RobolectricTestRunner.class)
public class PagesViewerTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	static Gallery pages(Activity viewer) {
		Gallery pages = (Gallery) viewer.findViewById(R.id.container_pages);
		Wait.until(() -> pages.getAdapter() != null);
		return pages;
	}

	static ListView articles(Activity detail) {
		ListView list = (ListView) detail.findViewById(R.id.list_paper_articles);
		// Waits until every adapter row has a child view, so getChildAt by position works without
		// conversion.
		Wait.until(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getCount());
		return list;
	}

	/** The Intent the pages viewer starts for the first page of the Primeiro Caderno. */
	static Intent firstPage() {
		Activity viewer = Robolectric.buildActivity(PagesViewerActivity_JornaisMenores.class, PaperActivityTest.openSupplement(0)).setup().get();
		// Gallery position 0 is the first page of the supplement opened by openSupplement(0).
		shadowOf(pages(viewer)).performItemClick(0);
		return shadowOf(viewer).getNextStartedActivity();
	}

	@Test
	public void pagesFromTheChosenSupplementWithHelpOnTheFirstRunOnly() {
		Intent intent = PaperActivityTest.openSupplement(1); // Esportes
		Activity viewer = Robolectric.buildActivity(PagesViewerActivity_JornaisMenores.class, intent).setup().get();
		Gallery pages = pages(viewer);
		assertEquals(5, pages.getCount());
		// The strip opens on position 3, whose label is "pag. 1", so the first page is not at
		// position 0.
		assertEquals(3, pages.getSelectedItemPosition());
		assertEquals("pag. 1", ((TextView) pages.getSelectedView().findViewById(R.id.txt_page_number)).getText().toString());
		// On the first run the help layer shows, and a tap on it hides it.
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.img_help).getVisibility());
		viewer.findViewById(R.id.img_help).performClick();
		assertEquals(View.GONE, viewer.findViewById(R.id.img_help).getVisibility());

		shadowOf(pages).performItemClick(2); // publicity
		shadowOf(pages).performItemClick(4); // no articles
		// Neither the publicity page nor the page without articles starts an activity.
		assertNull(shadowOf(viewer).getNextStartedActivity());
		shadowOf(pages).performItemClick(3);
		Intent detail = shadowOf(viewer).getNextStartedActivity();
		assertEquals(PageDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Position 3 leads to edition "20130511", supplement 2 and page 4, passed as extras.
		assertEquals("20130511", detail.getStringExtra("editionID"));
		assertEquals(2L, detail.getLongExtra("suplementID", 0));
		assertEquals(4L, detail.getLongExtra("pageID", 0));

		// the other variant, second run: same pages, no help layer
		Activity again = Robolectric.buildActivity(PagesViewerActivity.class, intent).setup().get();
		// Built after the first run, this variant shows the same selection and no help layer.
		assertEquals(3, pages(again).getSelectedItemPosition());
		assertEquals(View.GONE, again.findViewById(R.id.img_help).getVisibility());
	}

	@Test
	public void pageListsTheArticlesOfItsFeed() {
		Intent intent = firstPage();
		for (Class<? extends Activity> screen : java.util.Arrays.asList(PageDetailActivity.class, PageDetailActivity_JornaisMenores.class)) {
			Activity detail = Robolectric.buildActivity(screen, intent).setup().get();
			ListView list = articles(detail);
			assertEquals("página 1", ((TextView) detail.findViewById(R.id.txt_page_number)).getText().toString());
			// The page's three articles; row 1's tag and title are checked below.
			assertEquals(3, list.getCount());
			assertEquals("Obras", ((TextView) list.getChildAt(1).findViewById(R.id.txt_paper_tag)).getText().toString());
			assertEquals("Restauração da ponte Hercílio Luz entra na fase final",
					((TextView) list.getChildAt(1).findViewById(R.id.txt_paper_title)).getText().toString());
		}
	}

	@Test
	public void rotatingWhileThePageLoadsClosesTheOldScreensDialog() {
		Intent intent = firstPage();
		// The replacement executor drops every task, so the loads never finish and the loading
		// dialog stays up.
		ShadowPausedAsyncTask.overrideExecutor(task -> {}); // the loads are held: still loading
		for (Class<? extends Activity> screen : java.util.Arrays.asList(PageDetailActivity.class, PageDetailActivity_JornaisMenores.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// Recreation builds a new activity. The old one's dialog must be closed, and the new
			// one shows its own.
			controller.recreate();
			assertFalse(loading.isShowing());
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void articleOpensFormattedWithItsTablesAndGallery() {
		Activity page = Robolectric.buildActivity(PageDetailActivity.class, firstPage()).setup().get();
		shadowOf(articles(page)).performItemClick(1);
		Intent intent = shadowOf(page).getNextStartedActivity();
		// Row 1 is article 5002, the bridge restoration article.
		assertEquals(5002L, intent.getLongExtra("articleID", 0));
		PaperArticleDetailActivity article = Robolectric.buildActivity(PaperArticleDetailActivity.class, intent).setup().get();
		String html = loaded(article);
		assertTrue(html, html.contains("<h1>Restauração da ponte Hercílio Luz entra na fase final</h1>"));
		assertTrue(html.contains("barras de olhal") && html.contains("clickMore()") && html.contains("clickGallery()"));
		// The loaded HTML must contain no "@" character and no image tag with an empty source.
		assertFalse(html.contains("@") || html.contains("<img src=\"\""));
		assertEquals(html, html.indexOf("Rafael Nunes"), html.lastIndexOf("Rafael Nunes")); // the author once, at the text's end

		PaperArticleDetailActivity.ArticleInterface script =
				(PaperArticleDetailActivity.ArticleInterface) shadowOf((WebView) article.findViewById(R.id.web_content)).getJavascriptInterface("android");
		script.clickMore();
		Intent more = shadowOf(article).getNextStartedActivity();
		assertEquals(MoreDetailActivity.class.getName(), more.getComponent().getClassName());
		// The more-detail screen shows the article's table, with rows such as "Vão central" at
		// 85%.
		assertTrue(loaded(Robolectric.buildActivity(MoreDetailActivity.class, more).setup().get()).contains("<td>Vão central</td><td>85%</td>"));
		script.clickGallery();
		Intent gallery = shadowOf(article).getNextStartedActivity();
		assertEquals(NewGalleryViewerActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery viewer gets the single-gallery feed URL for gallery 201.
		assertEquals("http://journal.example/mobile/galeria.xml?id=201", gallery.getStringExtra("singleGalleryUrl"));

		// an article with a photo takes the photo template
		shadowOf(articles(page)).performItemClick(0);
		// Row 0 is article 5001, which has a photo, so its HTML must name the photo file, its
		// credit and caption.
		html = loaded(Robolectric.buildActivity(PaperArticleDetailActivity.class, shadowOf(page).getNextStartedActivity()).setup().get());
		assertTrue(html, html.contains("foto_5001.png") && html.contains("Marcos Lenz") && html.contains("Vereadores durante a votação"));
	}

	static String loaded(Activity activity) {
		WebView web = (WebView) activity.findViewById(R.id.web_content);
		Wait.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// The data of the last loadDataWithBaseURL call, which the wait above guarantees exists.
		return shadowOf(web).getLastLoadDataWithBaseURL().data;
	}
}
