/*
 * Tests the downloadable-editions screen against the stub server: listing editions, choosing one,
 * downloading and cancelling, buying, and the downloaded tiles. screen() builds the activity and
 * waits for three editions. choose() clicks a row and waits until that row's date heads the opened
 * edition. downloaded() chooses row 0 and downloads it through its button. edition() and button()
 * look only inside switcher child 1. Downloads are kept as files through FileManager and as
 * records in DownloadedDatabase. The last test builds a second screen after downloaded() and
 * expects the first screen's download to show in the grid.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.base.journal.NewPaperViewerActivity;
import com.quamevan.base.journal.db.DownloadedDatabase;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.utils.ResourcesManager;
import com.quamevan.common.utils.FileManager;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The downloadable editions: the editions screen, download and cancel, buying, the downloaded tiles. */
@RunWith(RobolectricTestRunner.class)
public class TabletsPaperActivityTest {

	@Before
	public void server() throws Exception {
		StubServer.start();
	}

	/** The screen once its editions list has loaded. */
	public static TabletsPaperActivity screen() {
		// A null Intent leaves Robolectric to build a default one.
		return screen(null);
	}

	static TabletsPaperActivity screen(Intent start) {
		TabletsPaperActivity screen = Robolectric.buildActivity(TabletsPaperActivity.class, start).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.list_edition);
		// The adapter count confirms all three editions have loaded, and more than one child means
		// rows exist for getChildAt.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() > 1);
		return screen;
	}

	/** Chooses the edition of a list row and waits until it shows (its date on top); returns its supplement tiles. */
	static LinearLayout choose(TabletsPaperActivity screen, int row, String date) {
		shadowOf((ListView) screen.findViewById(R.id.list_edition)).performItemClick(row);
		// Waiting on the date rather than on a switcher change still works when an edition is
		// already showing, because only the chosen row's date ends the wait.
		Wait.until(() -> date.equals(text(edition(screen), R.id.txt_edition_date)));
		return (LinearLayout) screen.findViewById(R.id.container_suplements);
	}

	/** The free edition (row 0), downloaded through its download button; the screen shows it. */
	public static TabletsPaperActivity downloaded() {
		TabletsPaperActivity screen = screen();
		choose(screen, 0, "11/05/13");
		button(screen, R.id.btn_edition, R.id.btn_download).performClick();
		// The download indicator hiding marks the end of the download.
		Wait.until(() -> screen.findViewById(R.id.download_indicator).getVisibility() == View.GONE);
		return screen;
	}

	/** Switcher child 1, the chosen edition (the grid's tiles hold a btn_classifieds too). */
	static View edition(TabletsPaperActivity screen) {
		// Searching only child 1 matters because findViewById returns the first match, and a grid
		// tile's btn_classifieds could otherwise be found first.
		return ((ViewGroup) screen.findViewById(R.id.switcher_editions)).getChildAt(1);
	}

	/** One of buy / read / download of the edition's or the classifieds' TabletsEditionButton. */
	static View button(TabletsPaperActivity screen, int part, int id) {
		// part is btn_edition or btn_classifieds; each holds its own buy, read and download views.
		return edition(screen).findViewById(part).findViewById(id);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	@Config(qualifiers = "large")
	public void onALargeScreenThePaperTabListsTheEditionsAndShowsAChosenOnesSupplementsAndButtons() {
		NewsActivity_JornaisMenores home = Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
		home.findViewById(R.id.rd_menu_paper).performClick();
		Intent paperTab = shadowOf(home).getNextStartedActivity();
		assertEquals(TabletsPaperActivity.class.getName(), paperTab.getComponent().getClassName());
		TabletsPaperActivity screen = screen(paperTab);
		ListView list = (ListView) screen.findViewById(R.id.list_edition);
		assertEquals("11/05/13", text(list.getChildAt(0), R.id.txt_edition_date));
		assertEquals("10/05/13", text(list.getChildAt(1), R.id.txt_edition_date));

		LinearLayout tiles = choose(screen, 0, "11/05/13");
		// Three tiles: the two supplements plus the classifieds.
		assertEquals(3, tiles.getChildCount());
		assertEquals("Primeiro Caderno", text(tiles.getChildAt(0), R.id.txt_thumb_impressa));
		assertEquals("Esportes", text(tiles.getChildAt(1), R.id.txt_thumb_impressa));
		assertEquals("Classificados", text(tiles.getChildAt(2), R.id.txt_thumb_impressa));
		// free: download, for the edition and for its classifieds
		assertEquals(View.VISIBLE, button(screen, R.id.btn_edition, R.id.btn_download).getVisibility());
		assertEquals(View.VISIBLE, button(screen, R.id.btn_classifieds, R.id.btn_download).getVisibility());

		// neither free nor bought, not logged in: buy
		screen.findViewById(R.id.btn_list_editions).performClick();
		choose(screen, 2, "09/05/13");
		assertEquals(View.VISIBLE, button(screen, R.id.btn_edition, R.id.btn_buy).getVisibility());
		assertEquals(View.GONE, button(screen, R.id.btn_edition, R.id.btn_download).getVisibility());

		// an edition without classifieds has no classifieds button
		screen.findViewById(R.id.btn_list_editions).performClick();
		// Row 1 has only two tiles and no classifieds.
		assertEquals(2, choose(screen, 1, "10/05/13").getChildCount());
		assertEquals(View.GONE, edition(screen).findViewById(R.id.btn_classifieds).getVisibility());
	}

	@Test
	public void downloadShowsProgressStoresTheZipAndRecordsItAndCancelStopsADownload() throws Exception {
		TabletsPaperActivity screen = screen();
		choose(screen, 0, "11/05/13");
		View indicator = screen.findViewById(R.id.download_indicator);
		button(screen, R.id.btn_edition, R.id.btn_download).performClick();
		// The indicator shows and the download button hides as soon as the click is handled,
		// before the download ends.
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertEquals(View.GONE, button(screen, R.id.btn_edition, R.id.btn_download).getVisibility());
		Wait.until(() -> indicator.getVisibility() == View.GONE);

		assertEquals("100%", text(indicator, R.id.txt_porcentagem_download));
		assertEquals("2KB", text(indicator, R.id.txt_bytes_download));
		// The file name is the date 11/05/13 written as day, month and year, "110513", followed by
		// ".imp".
		File zip = FileManager.getInstance().getAppFile(screen, "110513.imp", false);
		// The stored file must match the server's zip byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DATA, "mobile/tablets/20130511/edicao.zip").toPath()),
				Files.readAllBytes(zip.toPath()));
		DownloadedDatabase db = new DownloadedDatabase(screen);
		assertTrue(db.selectEdition("20130511").isDownloaded());
		db.close();
		assertEquals("O download dos cadernos da edição do dia 11/05 foi concluido", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, button(screen, R.id.btn_edition, R.id.btn_read).getVisibility());
		// The finished download adds one tile to the grid.
		assertEquals(1, ((GridView) screen.findViewById(R.id.gridview)).getAdapter().getCount());

		// the classifieds' download, held before the network (its task never runs), is cancelled
		ShadowPausedAsyncTask.overrideExecutor(task -> {});
		button(screen, R.id.btn_classifieds, R.id.btn_download).performClick();
		assertEquals(View.VISIBLE, indicator.getVisibility());
		indicator.findViewById(R.id.btn_cancelar_download).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling asks for confirmation first; only the positive button stops the download.
		assertEquals(screen.getString(R.string.impressa_dialogo_cancelar), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, indicator.getVisibility());
		assertEquals(View.VISIBLE, button(screen, R.id.btn_classifieds, R.id.btn_download).getVisibility());
		// The cancelled classifieds file, named with a "_cls" suffix, must not be left on disk.
		assertFalse(FileManager.getInstance().fileExist(screen, "110513_cls.imp", false));
	}

	@Test
	public void buyingComesBackUnpaidAndTheEditionStaysUnbought() {
		TabletsPaperActivity screen = screen();
		choose(screen, 2, "09/05/13");
		button(screen, R.id.btn_edition, R.id.btn_buy).performClick();
		// Waits for any toast, since none is shown before the purchase result arrives.
		Wait.until(() -> ShadowToast.getLatestToast() != null);
		assertEquals("A compra não foi concluída.", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, button(screen, R.id.btn_edition, R.id.btn_buy).getVisibility());
		ListView list = (ListView) screen.findViewById(R.id.list_edition);
		// The list's edition object is also still marked as not bought.
		assertFalse(((TabletsEdition) list.getAdapter().getItem(2)).isBought());
	}

	@Test
	public void anEditionImageForAFolderThatIsGoneIsNotStored() {
		// The folder is never created.
		File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edition-gone");
		ResourcesManager.downloadImage("http://journal.example/img/tablets/capa_20130511.png", gone);
		// Nothing may be written when the target folder does not exist.
		assertFalse(gone.exists());
	}

	@Test
	public void downloadedEditionsShowAsTilesAndDeleteRemovesOneWhichIsThenToBeDownloadedAgain() {
		downloaded();
		// A second screen has to find the earlier download from storage, since it did not download
		// anything itself.
		TabletsPaperActivity screen = screen();
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Also waits for the cover to load as a bitmap, which the width check reads.
		Wait.until(() -> grid.getChildCount() == 1
				&& ((ImageView) grid.getChildAt(0).findViewById(R.id.img_edition_cover)).getDrawable() instanceof BitmapDrawable);
		View tile = grid.getChildAt(0);
		assertEquals("11/05/13", text(tile, R.id.txt_date));
		assertEquals(60, ((BitmapDrawable) ((ImageView) tile.findViewById(R.id.img_edition_cover)).getDrawable()).getBitmap().getWidth());

		tile.findViewById(R.id.btn_classifieds).performClick();
		Intent classifieds = shadowOf(screen).getNextStartedActivity();
		assertEquals(NewPaperViewerActivity.class.getName(), classifieds.getComponent().getClassName());
		// The classifieds file opened from a tile carries the "_cls" suffix.
		assertEquals("110513_cls.imp", classifieds.getStringExtra("fileName"));

		tile.findViewById(R.id.btn_delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.impressa_dialogo_apagar), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the deletion removes the tile, the stored file and the database record.
		Wait.until(() -> grid.getChildCount() == 0);
		// getAppFile returns null once the file is gone.
		assertNull(FileManager.getInstance().getAppFile(screen, "110513.imp", false));
		DownloadedDatabase db = new DownloadedDatabase(screen);
		assertNull(db.selectEdition("20130511"));
		db.close();
		choose(screen, 0, "11/05/13"); // the deleted edition, chosen again, is to be downloaded again
		assertEquals(View.VISIBLE, button(screen, R.id.btn_edition, R.id.btn_download).getVisibility());
		assertEquals(View.GONE, button(screen, R.id.btn_edition, R.id.btn_read).getVisibility());
	}
}
