/*
 * Drives the article viewer the way a user reaches it. tapArticle builds the home screen, waits
 * for its list and clicks a row, and the intent it records opens ArticlesViewerActivity. page
 * waits until the ViewPager has settled on the wanted item and that page's WebView holds HTML
 * containing the article title. html reads that HTML back through the WebView shadow, and
 * swipeLeft sends a synthetic horizontal drag. The tests cover page content and the paywall, the
 * text size kept across screens, the share chooser, a section with nothing stored, and the product
 * dialog.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.phone.base.widget.ArticlePageItem;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The article viewer, opened from the home screen's list: pages from the detail feed, text size, share, product. */
@RunWith(RobolectricTestRunner.class)
public class ArticlesViewerActivityTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
		// The static flag is set before every test, so each one starts from the same value
		// whatever ran before.
		AppConfiguration.CONN_CHECK = true;
	}

	/** The intent the home screen starts for list row {@code row} (0 = first article). */
	private static Intent tapArticle(int row) {
		Activity home = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		ListView list = NewsActivityTest.loadedList(home);
		// Positions 0 and 1 are the pull header and the banner, as NewsActivityTest.loadedList
		// notes. So tapArticle(0) clicks position 2, the first article.
		Shadows.shadowOf(list).performItemClick(row + 2);
		// The shadow only records the intent and does not start the viewer, so each test builds
		// ArticlesViewerActivity itself from this intent.
		return Shadows.shadowOf(home).getNextStartedActivity();
	}

	/** The page of the article at {@code index} once its HTML is loaded. */
	private static ArticlePageItem page(ViewPager pager, int index) {
		// Holds the result because the lambda passed to Wait.until cannot assign a local variable.
		ArticlePageItem[] found = new ArticlePageItem[1];
		Wait.until(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ArticlePageItem p = (ArticlePageItem) pager.getChildAt(i);
				// A child counts as the page only if three things hold. The pager's current item
				// is the index, the child's left edge equals index times the pager width, and its
				// WebView HTML contains the article's title. For example, index 1 in a
				// 480-pixel-wide pager needs a left edge of 480.
				if (pager.getCurrentItem() == index && p.getLeft() == index * pager.getWidth() && html(p) != null
						&& html(p).contains(p.getArticle().getTitle())) {
					found[0] = p;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static String html(ArticlePageItem page) {
		// The shadow has no record until loadDataWithBaseURL has been called on that WebView, so
		// the method returns null for a page that has not loaded yet.
		ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf(page.getWebView()).getLastLoadDataWithBaseURL();
		return data == null ? null : data.data;
	}

	private static void swipeLeft(View target, float y) {
		long t = SystemClock.uptimeMillis();
		// The x positions run right to left, a 280-pixel drag. The first event is DOWN, the last
		// is UP and the middle three are MOVE, each 40 ms apart. For example, i=0 is DOWN at x=300
		// and time t, and i=4 is UP at x=20 and time t+160.
		float[] xs = { 300, 280, 200, 100, 20 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 40, action, xs[i], y, 0);
			target.dispatchTouchEvent(e);
			// An event taken with obtain goes back to the pool once it has been dispatched.
			e.recycle();
		}
	}

	@Test
	public void anOpenedArticleShowsItsPageFromTheDetailFeedAndASwipeShowsTheNextButNotThroughThePaywall() {
		Intent open = tapArticle(0);
		// The home screen passes the selected subject as the "section" extra. The first subject is
		// "Destaques".
		assertEquals("Destaques", open.getStringExtra("section"));
		Activity viewer = Robolectric.buildActivity(ArticlesViewerActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pg_articles);
		ArticlePageItem first = page(pager, 0);
		String html = html(first);
		assertTrue(html, html.contains("<h1>Câmara aprova novo plano diretor da cidade</h1>"));
		assertTrue(html, html.contains("<p>Por 15 votos a 6, os vereadores aprovaram"));
		assertTrue(html, html.contains("Vereadores durante a votação em plenário <span class=\"credit\">Foto: Ana Souza</span>"));
		// The first article's page has the hidden style and a hidden buy button. The second
		// article, in the product test below, has "visibility: inherit" and a visible button.
		assertTrue(html, html.contains("10/05/2024 14:30") && html.contains("visibility: hidden"));
		assertEquals(View.GONE, first.findViewById(R.id.btn_buy_ticket).getVisibility());

		// not signed in: the paywall over the article takes a swipe on its lower part
		View paywall = viewer.findViewById(R.id.news_paywall);
		assertEquals(View.VISIBLE, paywall.getVisibility());
		// Fills at[0] and at[1] with the paywall's window position. The swipe's y is its top plus
		// three quarters of its height, so a paywall at y=600 that is 200 high is swiped at y=750.
		int[] at = new int[2];
		paywall.getLocationInWindow(at);
		// Sent to the decor view so the touch goes through the window hierarchy and lands on
		// whatever covers that point. The pager must stay on item 0.
		swipeLeft(viewer.getWindow().getDecorView(), at[1] + paywall.getHeight() * 3 / 4);
		assertEquals(0, pager.getCurrentItem());

		// This drag goes straight to the pager, not through the window, and must move it to item
		// 1.
		swipeLeft(pager, 200);
		ArticlePageItem next = page(pager, 1);
		assertTrue(html(next), html(next).contains("<p>O festival traz grupos de oito estados"));
		// The title shows the second of the section's four articles.
		assertEquals("2 de 4", ((TextView) viewer.findViewById(R.id.txt_section_title)).getText().toString());
	}

	@Test
	public void theChosenTextSizeIsAppliedAndKept() {
		Intent open = tapArticle(0);
		Activity viewer = Robolectric.buildActivity(ArticlesViewerActivity.class, open).setup().get();
		WebView web = page((ViewPager) viewer.findViewById(R.id.pg_articles), 0).getWebView();
		assertEquals(WebSettings.TextSize.NORMAL, web.getSettings().getTextSize());

		viewer.findViewById(R.id.btn_text).performClick();
		ShadowAlertDialog choice = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The fifth choice is the largest size, and selecting it must switch the open page's
		// WebView to LARGEST right away.
		assertEquals("Muito Grande", choice.getItems()[4].toString());
		choice.clickOnItem(4);
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

		// A new viewer built from the same intent must start at LARGEST, which shows the choice
		// outlives the first activity.
		Activity again = Robolectric.buildActivity(ArticlesViewerActivity.class, open).setup().get();
		WebView reopened = page((ViewPager) again.findViewById(R.id.pg_articles), 0).getWebView();
		assertEquals(WebSettings.TextSize.LARGEST, reopened.getSettings().getTextSize());
	}

	@Test
	public void shareOffersAChooserWithTheTitleAndTheShortLink() {
		Activity viewer = Robolectric.buildActivity(ArticlesViewerActivity.class, tapArticle(0)).setup().get();
		page((ViewPager) viewer.findViewById(R.id.pg_articles), 0);
		viewer.findViewById(R.id.btn_share).performClick();
		Intent[] chooser = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps it in the
		// array the moment the chooser appears.
		Wait.until(() -> (chooser[0] = Shadows.shadowOf(viewer).getNextStartedActivity()) != null);

		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.matches("Câmara aprova novo plano diretor da cidade http://journal\\.example/s/[0-9a-z]+"));
	}

	@Test
	public void shareInASectionWithNoStoredArticlesStartsNothing() {
		// Built directly with the "Esportes" section and no home-screen load first, so, as the
		// test name says, no articles are stored for it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ArticlesViewerActivity.class).putExtra("section", "Esportes");
		Activity viewer = Robolectric.buildActivity(ArticlesViewerActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pg_articles);
		// Waits for the adapter so the share click happens after the viewer has finished its load.
		Wait.until(() -> pager.getAdapter() != null);
		viewer.findViewById(R.id.btn_share).performClick();
		Wait.until(() -> true);
		assertNull(Shadows.shadowOf(viewer).getNextStartedActivity());
	}

	@Test
	public void theProductButtonOpensTheProductDialogWhoseBuyOpensTheLink() {
		// The pager opens at the tapped article's index, so the second article is page 1.
		Activity viewer = Robolectric.buildActivity(ArticlesViewerActivity.class, tapArticle(1)).setup().get();
		ArticlePageItem page = page((ViewPager) viewer.findViewById(R.id.pg_articles), 1);
		// The second article's HTML has the inherit style, and its buy button is visible.
		assertTrue(html(page).contains("visibility: inherit"));
		View buy = page.findViewById(R.id.btn_buy_ticket);
		assertEquals(View.VISIBLE, buy.getVisibility());

		buy.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Ingressos para o Festival de Teatro com 20% de desconto para leitores do JSC.",
				((TextView) dialog.findViewById(R.id.txt_product_description)).getText().toString());
		dialog.findViewById(R.id.btn_buy).performClick();
		// Buy starts a VIEW intent whose data is the product link.
		Intent link = Shadows.shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://journal.example/loja/ingressos/festival-de-teatro", link.getDataString());
	}
}
