/*
 * Opens a downloaded edition in the new reader, NewPaperViewerActivity, and the older one,
 * PaperViewerActivity, and checks pages, thumbnails, arrows, pinch zoom and error toasts. The
 * sample edition comes from the zip under StubServer.DATA, and its intent is taken from the paper
 * screen that TabletsPaperActivityTest.downloaded returns. ShadowPausedAsyncTask.overrideExecutor
 * sets when the page and thumbnail loads run, so a test can recycle a row or recreate a reader
 * while a load is unfinished. Other tests write their own zip files into the app directory, one
 * with no page list and one with images of known sizes.
 */
package com.quamevan.base.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quamevan.base.journal.adapters.InternalPaperAdapter;
import com.quamevan.base.journal.adapters.PaperThumbAdapter;
import com.quamevan.base.journal.adapters.PaperViewerPagerAdapter;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.widget.HorizontalPager;
import com.quamevan.base.journal.widget.HorizontalScroller;
import com.quamevan.base.journal.widget.PageView;
import com.quamevan.base.journal.xml.TabletsPaperXmlParser;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.ZipUtils;
import com.quamevan.common.widgets.TouchImageView;
import com.quamevan.phone.base.TabletsPaperActivity;
import com.quamevan.phone.base.TabletsPaperActivityTest;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** A downloaded edition in the readers: NewPaperViewerActivity and the older PaperViewerActivity. */
@RunWith(RobolectricTestRunner.class)
public class PaperViewerTest {

	@Before
	public void server() throws Exception {
		// Runs before each test so the paper screen and the readers can reach the server.
		StubServer.start();
	}

	static int width(ImageView image) {
		// Gives 0 when there is no drawable or it is not a BitmapDrawable, so the waits below can
		// test for a width above 0.
		return image.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
	}

	/** Two fingers moving apart vertically over the view: down, second down, two moves. */
	static void pinch(View view) {
		// Each row lists the fingers' y values for one step. The gap grows from 200 (150, 350) to
		// 260 and then to 300 (100, 400), and no up events are sent.
		int[][] ys = { { 150 }, { 150, 350 }, { 120, 380 }, { 100, 400 } };
		// The pointer index 1 is shifted into the action so the second down is read as the second
		// finger's.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ys[i].length];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ys[i].length];
			for (int p = 0; p < ys[i].length; p++) {
				props[p] = new MotionEvent.PointerProperties();
				props[p].id = p;
				coords[p] = new MotionEvent.PointerCoords();
				coords[p].x = 160;
				coords[p].y = ys[i][p];
			}
			// Down time 0 and event times 20 ms apart. Every event goes straight to the view
			// given, not through the window.
			view.dispatchTouchEvent(MotionEvent.obtain(0, i * 20, actions[i], ys[i].length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	/** The downloaded edition's Esportes tile tapped: the Intent that opens the reader. */
	static Intent esportes() {
		TabletsPaperActivity screen = TabletsPaperActivityTest.downloaded();
		((LinearLayout) screen.findViewById(com.quamevan.phone.base.R.id.container_suplements)).getChildAt(1).performClick();
		// The click's startActivity is recorded by the shadow and not launched; this returns the
		// recorded intent.
		return shadowOf(screen).getNextStartedActivity();
	}

	static Bitmap shown(View row) {
		// The cast throws if the thumbnail has no drawable or one that is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_thumb_impressa)).getDrawable()).getBitmap();
	}

	/** The sample edition's zip and its pages, as the readers open them. */
	static ZipFile zip() throws Exception {
		return new ZipFile(new File(StubServer.DATA, "mobile/tablets/20130511/edicao.zip"));
	}

	static ArrayList<TabletsPage> pages(ZipFile zip) throws Exception {
		// The page list is read from the zip's edicaoimpressa.xml entry, as the readers read it.
		return TabletsPaperXmlParser.loadPages(zip.getInputStream(zip.getEntry("edicaoimpressa.xml")));
	}

	@Test
	public void aThumbnailRowOfTheOlderReaderRecycledWhileItsImageLoadsKeepsItsNewPage() throws Exception {
		ZipFile zip = zip();
		PaperThumbAdapter adapter = new PaperThumbAdapter(RuntimeEnvironment.getApplication(), pages(zip), zip);
		// Each task runs on the calling thread as it is submitted, and its result is posted to the
		// main looper, so it arrives only at idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each extraction runs at once, its result comes at idle
		View other = adapter.getView(1, null, null);
		// Page 2, at position 1, is loaded first so that its thumbnail is cached.
		shadowOf(Looper.getMainLooper()).idle();
		View row = adapter.getView(0, null, null);
		// The row built for page 1 is reused for position 1 while page 1's result is still waiting
		// to be delivered.
		adapter.getView(1, row, null); // recycled to page 2, whose thumbnail is cached, before page 1's result
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame needs the very bitmap shown for page 2, so page 1's late result must not have
		// replaced it.
		assertSame(shown(other), shown(row));
	}

	@Test
	public void aThumbnailRowOfTheReaderRecycledWhileItsImageLoadsKeepsItsNewPage() throws Exception {
		ZipFile zip = zip();
		InternalPaperAdapter adapter = new InternalPaperAdapter(RuntimeEnvironment.getApplication(), pages(zip), zip);
		List<Runnable> held = new ArrayList<>();
		// The loads are queued in held and not run; held.get(0) is page 1's, from the first
		// getView, and held.get(1) is page 2's.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		View row = adapter.getView(0, null, null);
		adapter.getView(1, row, null); // recycled to page 2 before page 1's image has come
		held.get(1).run();
		Wait.until(() -> ((ImageView) row.findViewById(R.id.img_thumb_impressa)).getDrawable() != null);
		Bitmap page2 = shown(row);
		held.get(0).run(); // page 1's load ends last
		shadowOf(Looper.getMainLooper()).idle();
		// The row still shows page 2's bitmap after page 1's load has finished.
		assertSame(page2, shown(row));
	}

	@Test
	public void rotatingWhileTheEditionLoadsLoadsItInTheNewReader() {
		Intent intent = esportes();
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add); // the load is held: still loading
		ActivityController<NewPaperViewerActivity> controller = Robolectric.buildActivity(NewPaperViewerActivity.class, intent).setup();
		// The reader is recreated while its edition load is still queued.
		controller.recreate();
		// Running a task may queue more into held, so the loop runs over a copy of the list.
		new ArrayList<>(held).forEach(Runnable::run);
		HorizontalScroller thumbs = (HorizontalScroller) controller.get().findViewById(R.id.thumbs_vizualizador_galeria);
		Wait.until(() -> thumbs.getCount() == 5);
		// The recreated reader opens at index 3, the supplement's first page, after its five
		// thumbnails are in.
		assertEquals(3, ((ViewPager) controller.get().findViewById(R.id.zoom_pager_galeria)).getCurrentItem());
	}

	@Test
	public void aSwipeAfterTappingTheShownPagesThumbnailMovesTheReader() {
		NewPaperViewerActivity reader = Robolectric.buildActivity(NewPaperViewerActivity.class, esportes()).setup().get();
		HorizontalScroller thumbs = (HorizontalScroller) reader.findViewById(R.id.thumbs_vizualizador_galeria);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.zoom_pager_galeria);
		Wait.until(() -> thumbs.getCount() == 5 && pager.getCurrentItem() == 3);
		((ViewGroup) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0)).getChildAt(3).performClick();
		pager.setCurrentItem(4); // the swipe to the last page
		// Index 4 is the last of the five pages, so the right arrow is hidden.
		assertEquals(View.GONE, reader.findViewById(R.id.btn_seta_direita).getVisibility());
	}

	@Test
	public void anEditionFileWithoutItsPageListShowsTheErrorInBothReaders() throws Exception {
		File zip = new File(FileManager.getInstance().getAppDirectory(RuntimeEnvironment.getApplication()), "sem_paginas.imp");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The zip holds one page image but no edicaoimpressa.xml, so neither reader has a page
		// list.
		out.putNextEntry(new ZipEntry("paginas/principal_01.png"));
		// close writes the zip's central directory, without which the file could not be opened as
		// a zip.
		out.close();
		for (Class<? extends Activity> reader : java.util.Arrays.asList(PaperViewerActivity.class, NewPaperViewerActivity.class)) {
			// Each reader must raise the toast count by exactly one, so the toast checked belongs
			// to the reader just built.
			int shown = ShadowToast.shownToastCount() + 1;
			Robolectric.buildActivity(reader, new Intent(RuntimeEnvironment.getApplication(), reader).putExtra("fileName", "sem_paginas.imp")).setup();
			Wait.until(() -> ShadowToast.shownToastCount() == shown);
			assertEquals("Erro ao carregar arquivo", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void aLargePageIsScaledToFitBothLimitsAndOneAtTheLimitIsNotEnlarged() throws Exception {
		File file = new File(FileManager.getInstance().getAppDirectory(RuntimeEnvironment.getApplication()), "grandes.imp");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
		// Two PNG entries, named by their size: one taller than the limit, one whose width equals
		// it.
		for (int[] size : new int[][] { { 300, 600 }, { 200, 100 } }) {
			out.putNextEntry(new ZipEntry(size[0] + "x" + size[1] + ".png"));
			ImageIO.write(new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB), "png", out);
		}
		out.close();
		ZipFile zip = new ZipFile(file);
		// The expected 100x200 is 300x600 scaled by a third, the smaller of 200/300 and 200/600,
		// so both sides fit 200.
		Bitmap tall = ZipUtils.getImage(zip, "300x600.png", 200, 200);
		assertEquals("100x200", tall.getWidth() + "x" + tall.getHeight());
		// 200x100 already fits inside 200 x 200, so it keeps its size and is not enlarged.
		Bitmap atLimit = ZipUtils.getImage(zip, "200x100.png", 200, 200);
		assertEquals("200x100", atLimit.getWidth() + "x" + atLimit.getHeight());
	}

	@Test
	public void downloadedEditionOpensInTheReaderAndInTheOlderReader() {
		TabletsPaperActivity screen = TabletsPaperActivityTest.downloaded();
		((LinearLayout) screen.findViewById(com.quamevan.phone.base.R.id.container_suplements)).getChildAt(1).performClick(); // Esportes
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The Esportes tile opens the new reader.
		assertEquals(NewPaperViewerActivity.class.getName(), intent.getComponent().getClassName());

		NewPaperViewerActivity reader = Robolectric.buildActivity(NewPaperViewerActivity.class, intent).setup().get();
		HorizontalScroller thumbs = (HorizontalScroller) reader.findViewById(R.id.thumbs_vizualizador_galeria);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.zoom_pager_galeria);
		ViewGroup strip = (ViewGroup) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0);
		// Waits for all five thumbnails, the pager's adapter, and bitmaps on page index 3 and on
		// the first thumbnail.
		Wait.until(() -> thumbs.getCount() == 5 && pager.getAdapter() != null
				&& width(((PaperViewerPagerAdapter) pager.getAdapter()).getImageView(3)) > 0
				&& width((ImageView) strip.getChildAt(0).findViewById(R.id.img_thumb_impressa)) > 0);
		// opens at the supplement's first page (the fourth), page and thumbnail images from the zip
		assertEquals(3, pager.getCurrentItem());
		assertEquals(60, width(((PaperViewerPagerAdapter) pager.getAdapter()).getImageView(3)));
		// In this sample the thumbnail, 30 px wide, is half the width of the page image, 60 px.
		assertEquals(30, width((ImageView) strip.getChildAt(0).findViewById(R.id.img_thumb_impressa)));

		reader.findViewById(R.id.btn_seta_direita).performClick();
		// The right arrow goes from index 3 to 4, the last page.
		assertEquals(4, pager.getCurrentItem());
		assertEquals(View.GONE, reader.findViewById(R.id.btn_seta_direita).getVisibility());
		strip.getChildAt(0).performClick();
		// The first thumbnail takes the pager back to index 0, where only the right arrow is
		// shown.
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, reader.findViewById(R.id.btn_seta_esquerda).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.btn_seta_direita).getVisibility());

		Wait.until(() -> width(((PaperViewerPagerAdapter) pager.getAdapter()).getImageView(0)) > 0);
		TouchImageView page = ((PaperViewerPagerAdapter) pager.getAdapter()).getImageView(0);
		pinch(page);
		// After the pinch the page reports that it is scaled.
		assertTrue(page.isScaled());

		PaperViewerActivity older = Robolectric.buildActivity(PaperViewerActivity.class,
				new Intent(intent).setClass(reader, PaperViewerActivity.class)).setup().get();
		HorizontalPager pages = (HorizontalPager) older.findViewById(R.id.zoom_pager);
		View progress = older.findViewById(R.id.progress_page_loading);
		// The older reader holds all five pages as children of the HorizontalPager and hides its
		// progress view once page index 3 has its image.
		Wait.until(() -> pages.getChildCount() == 5 && progress.getVisibility() == View.GONE
				&& ((PageView) ((ViewGroup) pages.getChildAt(3)).getChildAt(0)).hasImage());
		assertEquals(3, pages.getCurrentScreen());
		// The older reader's Gallery also has one thumbnail for each of the five pages.
		assertEquals(5, ((Gallery) older.findViewById(R.id.thumbs_visualizador_impressa)).getAdapter().getCount());
		older.findViewById(R.id.btn_seta_direita).performClick();
		assertEquals(4, pages.getCurrentScreen());
		Wait.until(() -> progress.getVisibility() == View.GONE);
		// Moving to index 4 loads that page's image, after which the progress view is hidden
		// again.
		assertTrue(((PageView) ((ViewGroup) pages.getChildAt(4)).getChildAt(0)).hasImage());
	}
}
