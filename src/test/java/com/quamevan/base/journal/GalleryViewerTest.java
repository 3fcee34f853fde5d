/*
 * Runs the new and the older gallery viewer against the server started before each test, opening a
 * gallery either by a single URL or by id after the list feed has been parsed. Touches are built
 * as raw MotionEvents and sent to the window's decor view, and settle lets the main looper run in
 * 40 ms frames between gestures so page slides can end. Some tests give AsyncTask a
 * PausedExecutorService so they choose when a gallery load finishes, for example after a rotation
 * or after the screen has been destroyed. Texts, pager positions, arrow visibility and zoom state
 * are read back from the views.
 */
package com.quamevan.base.journal;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Gallery;
import android.widget.TextView;

import com.quamevan.base.journal.adapters.GalleryViewerPagerAdapter;
import com.quamevan.base.journal.utils.zoom.ZoomState;
import com.quamevan.base.journal.widget.HorizontalScroller;
import com.quamevan.base.journal.widget.ImageZoomView;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The gallery viewers: photos of a listed gallery or of a single gallery URL; swipes, arrows, thumbnails, zoom, overlay. */
@RunWith(RobolectricTestRunner.class)
public class GalleryViewerTest {

	@Before
	public void server() throws Exception {
		// Runs before every test, so each viewer's requests reach the server.
		StubServer.start();
	}

	/** The intent of a single gallery opened by its URL. */
	private static Intent single(Class<?> viewer, int galleryId) {
		// The gallery id goes into the URL's query, so 201 and 999 ask the server for different
		// galleries.
		return new Intent(RuntimeEnvironment.getApplication(), viewer).putExtra("singleGalleryUrl", "http://journal.example/mobile/galeria.xml?id=" + galleryId);
	}

	/** The intent the gallery list builds for a tapped gallery, after the list feed has filled the database. */
	private static Intent listed(Class<?> viewer, int galleryId) {
		Context c = RuntimeEnvironment.getApplication();
		// The list URL is the two string resources joined together; parse must return true, or the
		// viewer would find no gallery for the id.
		assertTrue(GalleryXmlParser.parse(c, c.getString(com.quamevan.phone.base.R.string.url_lista_galerias) + c.getString(R.string.url_channel)));
		return new Intent(c, viewer).putExtra("galleryId", galleryId);
	}

	private static String text(Activity a, int id) {
		// The view with that id must be a TextView, or the cast throws ClassCastException.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets a second pass in frames, drawing the window each time, so the pager's slides finish as on a device. */
	private static void settle(Activity a) {
		View root = a.getWindow().getDecorView();
		// One canvas sized to the decor view is drawn on in every frame, which needs the view to
		// be laid out already.
		Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 25; i++) {
			// 25 frames of 40 ms advance the main looper's clock by one second in total, running
			// every task that falls due on the way.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			// Drawing is what calls the pager's computeScroll, so without it the scroll position
			// of a slide would not move on.
			root.draw(canvas);
		}
	}

	/** Sends one touch gesture to the window, once the screen has settled; each step is an action and one (x, y) per finger. */
	private static void gesture(Activity a, float[]... steps) {
		settle(a);
		// Every event of one gesture shares this down time, as MotionEvent expects for a single
		// touch sequence.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < steps.length; i++) {
			// A step is [action, x0, y0, x1, y1, ...], so a step of length 3 has one finger and
			// one of length 5 has (5 - 1) / 2 = 2.
			int fingers = (steps[i].length - 1) / 2;
			MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
			MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
			for (int f = 0; f < fingers; f++) {
				props[f] = new MotionEvent.PointerProperties();
				// Pointer ids equal their indexes, 0 for the first finger and 1 for the second,
				// matching the index carried in a pointer action.
				props[f].id = f;
				props[f].toolType = MotionEvent.TOOL_TYPE_FINGER;
				coords[f] = new MotionEvent.PointerCoords();
				coords[f].x = steps[i][1 + 2 * f];
				coords[f].y = steps[i][2 + 2 * f];
				coords[f].pressure = coords[f].size = 1;
			}
			// Step i gets the event time down + 20 * i. The action is stored as a float and cast
			// back; ACTION_POINTER_DOWN with index 1 is 5 | 256 = 261, which a float holds
			// exactly.
			MotionEvent e = MotionEvent.obtain(down, down + 20 * i, (int) steps[i][0], fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
			// Sending to the decor view lets the event pass down the whole view tree, so the pager
			// and zoom views intercept it as they would on a device.
			a.getWindow().getDecorView().dispatchTouchEvent(e);
			// Dispatch has ended by now, so the event can go back to the pool.
			e.recycle();
		}
		// The second settle lets a slide started by the gesture finish before the caller makes its
		// assertions.
		settle(a);
	}

	private static float[] at(int action, float... xy) {
		// at(ACTION_MOVE, 160, 120, 160, 380) gives [2, 160, 120, 160, 380]: the action first,
		// then the coordinates unchanged.
		float[] step = new float[xy.length + 1];
		step[0] = action;
		System.arraycopy(xy, 0, step, 1, xy.length);
		return step;
	}

	private static void swipeLeft(Activity a) {
		// The finger moves left from x 280 to x 40 at y 200, 240 px over 80 ms, which turns the
		// pager to the next photo in the tests below.
		gesture(a, at(ACTION_DOWN, 280, 200), at(ACTION_MOVE, 260, 200), at(ACTION_MOVE, 160, 200), at(ACTION_MOVE, 40, 200), at(ACTION_UP, 40, 200));
	}

	private static void tap(Activity a) {
		// Down and up at the same point, 20 ms apart, with no move between them.
		gesture(a, at(ACTION_DOWN, 160, 250), at(ACTION_UP, 160, 250));
	}

	@Test
	public void listedGalleryShowsItsPhotosAndMovesBySwipeArrowsAndThumbsZoomsAndTogglesTheOverlay() {
		// Gallery 101 of the list feed; setup runs the viewer up to resume.
		Activity a = Robolectric.buildActivity(NewGalleryViewerActivity.class, listed(NewGalleryViewerActivity.class, 101)).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.zoom_pager_galeria);
		// The first photo's drawable arrives after its image has loaded, so the captions read
		// below belong to a photo that is on screen.
		Wait.until(() -> pager.getAdapter() != null
				&& ((GalleryViewerPagerAdapter) pager.getAdapter()).getImageView(0).getDrawable() != null);
		assertEquals("Cheia do rio Itajaí-Açu", text(a, R.id.photo_title));
		assertEquals("Ruas alagadas no centro de Blumenau", text(a, R.id.photo_subtitle));
		assertEquals("Publicada em 10/05/2013 - Foto: Ana Souza", text(a, R.id.photo_publish_date));
		// The left arrow is hidden while the first photo, index 0, is shown.
		assertEquals(View.GONE, a.findViewById(R.id.btn_seta_esquerda).getVisibility());

		swipeLeft(a);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Voluntários ajudam a retirar móveis das casas", text(a, R.id.photo_subtitle));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_seta_esquerda).getVisibility());

		a.findViewById(R.id.btn_seta_direita).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Publicada em 10/05/2013 - Foto: Carlos Lima", text(a, R.id.photo_publish_date));

		// The thumbnail views sit two levels inside the HorizontalScroller, one child per photo;
		// index 3 is the fourth and last photo.
		ViewGroup strip = (ViewGroup) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.thumbs_vizualizador_galeria)).getChildAt(0)).getChildAt(0);
		strip.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertEquals("Moradores voltam para casa após a água baixar", text(a, R.id.photo_subtitle));
		assertTrue(strip.getChildAt(3).isSelected());
		// The right arrow is hidden on the last photo, index 3 of the four.
		assertEquals(View.GONE, a.findViewById(R.id.btn_seta_direita).getVisibility());

		a.findViewById(R.id.btn_seta_esquerda).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Defesa Civil monitora o nível do rio na Ponte de Ferro", text(a, R.id.photo_subtitle));

		View overlay = a.findViewById(R.id.overlay);
		// The first tap hides the overlay and the second shows it again.
		tap(a);
		assertEquals(View.GONE, overlay.getVisibility());
		tap(a);
		assertEquals(View.VISIBLE, overlay.getVisibility());

		GalleryViewerPagerAdapter photos = (GalleryViewerPagerAdapter) pager.getAdapter();
		// Zoom is checked on the third photo, index 2, once its image has a drawable.
		Wait.until(() -> photos.getImageView(2).getDrawable() != null);
		assertFalse(photos.getImageView(2).isScaled());
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT; // a second finger comes down, spreads and lifts: a pinch
		// The fingers start 200 px apart at y 150 and 350, then move to a gap of 260 (120 and 380)
		// and of 380 (60 and 440) before lifting one after the other.
		gesture(a, at(ACTION_DOWN, 160, 150), at(MotionEvent.ACTION_POINTER_DOWN | second, 160, 150, 160, 350), at(ACTION_MOVE, 160, 120, 160, 380),
				at(ACTION_MOVE, 160, 60, 160, 440), at(MotionEvent.ACTION_POINTER_UP | second, 160, 60, 160, 440), at(ACTION_UP, 160, 60));
		assertTrue(photos.getImageView(2).isScaled());
		swipeLeft(a); // pans the zoomed photo instead of turning the page
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void rotatingTwiceWhileASingleGalleryLoadsKeepsPagerAndCaptionsOnThePhotoShown() {
		PausedExecutorService background = new PausedExecutorService(); // the loads run when the test lets them
		ShadowPausedAsyncTask.overrideExecutor(background);
		// The load that setup starts is held in the paused executor until runAll.
		ActivityController<NewGalleryViewerActivity> viewer = Robolectric.buildActivity(NewGalleryViewerActivity.class, single(NewGalleryViewerActivity.class, 201)).setup();
		// Runs the held load so the gallery fills in.
		background.runAll();
		Wait.until(() -> text(viewer.get(), R.id.photo_title).length() > 0);
		viewer.get().findViewById(R.id.btn_seta_direita).performClick();
		// Two clicks from index 0 leave the pager on index 2.
		viewer.get().findViewById(R.id.btn_seta_direita).performClick();

		viewer.recreate(); // rotated, and rotated back before the gallery has loaded again
		viewer.recreate();
		// Runs the loads held while the viewer was recreated twice.
		background.runAll();
		Activity b = viewer.get();
		Wait.until(() -> text(b, R.id.photo_title).length() > 0);
		assertEquals("Guindaste ergue peça da nova torre", text(b, R.id.photo_subtitle));
		// The recreated viewer is still on index 2, the photo the two clicks had reached.
		assertEquals(2, ((ViewPager) b.findViewById(R.id.zoom_pager_galeria)).getCurrentItem());
	}

	@Test
	public void thumbnailStripTakesItsAdapterAgainWithoutDoublingTheThumbs() {
		Activity a = Robolectric.buildActivity(NewGalleryViewerActivity.class, listed(NewGalleryViewerActivity.class, 101)).setup().get();
		Wait.until(() -> text(a, R.id.photo_title).length() > 0);
		HorizontalScroller thumbs = (HorizontalScroller) a.findViewById(R.id.thumbs_vizualizador_galeria);
		ViewGroup strip = (ViewGroup) ((ViewGroup) thumbs.getChildAt(0)).getChildAt(0);

		// Setting the adapter the strip already holds must keep one thumbnail per photo, four
		// here, and they must still move the pager when clicked.
		thumbs.setAdapter(thumbs.getAdapter());
		assertEquals(4, strip.getChildCount());
		strip.getChildAt(3).performClick();
		assertEquals(3, ((ViewPager) a.findViewById(R.id.zoom_pager_galeria)).getCurrentItem());
	}

	@Test
	public void zoomViewBesideAnotherDrawsThePhotoOverItsOwnArea() {
		ImageZoomView photo = new ImageZoomView(RuntimeEnvironment.getApplication());
		photo.setZoomState(new ZoomState());
		// Left 100 and top 50 with a size of 200 x 200 place the view away from its parent's
		// origin.
		photo.layout(100, 50, 300, 250); // right of and below another view in its parent
		photo.setImage(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		Rect drawn = new Rect();
		// The Canvas override keeps only the destination rectangle that the view passes to
		// drawBitmap, without drawing.
		photo.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
				drawn.set(dst);
			}
		});
		// The destination starts at 0, 0 in the view's own coordinates and is not shifted by its
		// left 100 and top 50.
		assertEquals(new Rect(0, 0, 200, 200), drawn);
	}

	@Test
	public void singleGalleryUrlShowsThatGalleryAndALinkWithoutPhotosSaysSoAndStaysOnATouch() {
		Context c = RuntimeEnvironment.getApplication();
		Activity a = Robolectric.buildActivity(NewGalleryViewerActivity.class, single(NewGalleryViewerActivity.class, 201)).setup().get();
		Wait.until(() -> text(a, R.id.photo_title).length() > 0);
		assertEquals("Obras da ponte Hercílio Luz", text(a, R.id.photo_title));
		assertEquals("Operários trabalham na estrutura de aço", text(a, R.id.photo_subtitle));
		// Gallery 201 has three photos, so the pager's adapter counts three pages.
		assertEquals(3, ((ViewPager) a.findViewById(R.id.zoom_pager_galeria)).getAdapter().getCount());

		Activity empty = Robolectric.buildActivity(NewGalleryViewerActivity.class, single(NewGalleryViewerActivity.class, 999)).setup().get(); // no such gallery: empty answer
		// The toast is what the viewer shows for an empty answer, so the wait ends once it is
		// posted.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals(c.getString(R.string.galeria_sem_fotos), ShadowToast.getTextOfLatestToast());
		tap(empty); // no photos, so no adapter: the touch is the pager's own
		// The touch on an empty viewer must not close it.
		assertFalse(empty.isFinishing());
	}

	@Test
	public void olderViewerLeftWhileASingleGalleryLoadsEndsTheLoadWithoutACrash() {
		PausedExecutorService background = new PausedExecutorService(); // the load ends after the screen is gone
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<GalleryViewerActivity> viewer = Robolectric.buildActivity(GalleryViewerActivity.class, single(GalleryViewerActivity.class, 201)).setup();
		// The older viewer goes through pause, stop and destroy while its load is still held.
		viewer.pause().stop().destroy();
		WindowManagerGlobal.getInstance().closeAll(viewer.get().getActivityToken(), "Activity", "destroyed"); // a device removes its windows then
		// The held load runs only now, after the activity is destroyed.
		background.runAll();
		// Idling the main looper delivers the load's result to the destroyed viewer.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The result still fills the destroyed viewer's views instead of throwing.
		assertEquals("Obras da ponte Hercílio Luz", text(viewer.get(), R.id.photo_title));
	}

	@Test
	public void olderViewerOpensAndPages() {
		// The older viewer is opened with gallery 102 of the list feed.
		Activity a = Robolectric.buildActivity(GalleryViewerActivity.class, listed(GalleryViewerActivity.class, 102)).setup().get();
		Wait.until(() -> text(a, R.id.photo_subtitle).length() > 0);
		assertEquals("Abertura da Oktoberfest", text(a, R.id.photo_title));
		assertEquals("Desfile típico na Rua XV de Novembro", text(a, R.id.photo_subtitle));

		swipeLeft(a);
		assertEquals("Chope em metro no pavilhão A", text(a, R.id.photo_subtitle));
		a.findViewById(R.id.btn_seta_direita).performClick();
		assertEquals("Banda alemã anima o público", text(a, R.id.photo_subtitle));
		// trim lets the check ignore whitespace around the caption, since this photo has no
		// credit.
		assertEquals("Publicada em 09/05/2013", text(a, R.id.photo_publish_date).trim()); // no credit
		assertEquals(View.GONE, a.findViewById(R.id.btn_seta_direita).getVisibility());

		Gallery thumbs = (Gallery) a.findViewById(R.id.thumbs_vizualizador_galeria);
		// performItemClick with position 0 and id 0 is a tap on the first thumbnail, which returns
		// to the first photo.
		thumbs.performItemClick(thumbs.getSelectedView(), 0, 0);
		assertEquals("Desfile típico na Rua XV de Novembro", text(a, R.id.photo_subtitle));
	}
}
