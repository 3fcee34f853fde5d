/*
 * Shows a paper edition stored in a zip file as swipeable full-screen pages with a strip of
 * thumbnails. onCreate opens the zip named by the intent, and init wires the views and starts
 * LoadPaperTask, which parses the edicaoimpressa.xml entry into pages. updateView then builds one
 * PageView per page in the pager and picks the starting page. Every page change goes through
 * selectItem and update, which cancel any running CreatePageViews, clear the other page views and
 * decode only the current page's image in the background. Taps toggle the arrows and thumbnails
 * with fades, and the page index is carried across a configuration change by LastConfig.
 */
package com.quamevan.base.journal;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.quamevan.base.journal.adapters.PaperThumbAdapter;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.utils.zoom.PinchAndZoomListener;
import com.quamevan.base.journal.widget.HorizontalPager;
import com.quamevan.base.journal.widget.ImageZoomView;
import com.quamevan.base.journal.widget.PageView;
import com.quamevan.base.journal.xml.TabletsPaperXmlParser;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.IOUtilities;
import com.quamevan.common.utils.UnityConverter;
import com.quamevan.common.utils.ZipUtils;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public class PaperViewerActivity extends Activity implements View.OnClickListener, ImageZoomView.OnTouchReturn,
		PinchAndZoomListener.OnSingleTapListener, AdapterView.OnItemClickListener,
		HorizontalPager.OnScreenSwitchListener, Animation.AnimationListener {

	/**
	 * Position of the shown page in pages and views; selectItem, update, clear and CreatePageViews
	 * all read this field, so callers set it before calling them.
	 */
	private int index = 0;
	/**
	 * Page key from the intent to open first; updateView matches it without regard to case and
	 * sets it to null once found.
	 */
	private String suplement;

	private PaperThumbAdapter thumbAdapter;
	/**
	 * True while the arrows and thumbnails are shown, which is how the screen starts;
	 * toggleOverlay flips it.
	 */
	private Boolean overlay = true;

	private ArrayList<TabletsPage> pages;
	private ZipFile file;
	/**
	 * One PageView per page, in the same order as pages, so one index addresses both lists.
	 */
	private ArrayList<PageView> views;
	private CreatePageViews pageTask;
	private LoadPaperTask loadTask;
	private ProgressBar progress;
	/**
	 * Decoded image of the current page only; it is recycled before each new decode and on
	 * destroy.
	 */
	private Bitmap bmp;
	/**
	 * Non-null only after a configuration change, and then updateView does not jump to suplement.
	 */
	private LastConfig last;

	private ImageView btnNext, btnPrev;
	private Gallery thumbs;
	private HorizontalPager pager;

	private Animation fadeOut, fadeIn;

	/*
	 * Métodos do ciclo de vida da Activity
	 */

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the page index is carried to the next instance; init reads it back through
		// getLastNonConfigurationInstance.
		LastConfig last = new LastConfig();
		last.setIndex(index);
		return last;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_viewer);
		// obtem o tracker do GA
		Tracker gaTracker = EasyTracker.getInstance(this);
		// variaveis recebidas do parametros
		Intent intent = getIntent();
		suplement = intent.getStringExtra("suplement");
		String fileName = intent.getStringExtra("fileName");
		String gaDate = intent.getStringExtra("gaDate");
		// configurando o nome da tela no GA
		gaTracker.set("&cd", getString(R.string.title_paper) + "/leitura," + gaDate);
		// enviando a tag
		gaTracker.send(MapBuilder.createAppView().build());
		// abrindo o arquivo e carregando as páginas
		try {
			// Any failure opening the zip skips init, leaving the screen without pages and showing
			// the error message.
			file = new ZipFile(FileManager.getInstance().getAppFile(this, fileName, false));
			init();
		} catch (Exception e) {
			Toast.makeText(this, "Erro ao carregar arquivo", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		comScore.onEnterForeground();
	}

	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	@Override
	protected void onDestroy() {
		// Stops the paper and page loads, so they touch no view of this screen, then releases the
		// decoded page before clearing the other page views, and closes the zip.
		if (loadTask != null) {
			// Not interrupted, so the parse may finish, but a cancelled AsyncTask does not run
			// onPostExecute, so no page views are built.
			loadTask.cancel(false);
		}
		if (pageTask != null) {
			pageTask.cancel(true);
		}
		clearBitmap();
		clear();
		IOUtilities.closeStream(file);
		super.onDestroy();
	}

	/*
	 * Listeners
	 */

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_seta_direita) {
			// Arrows keep index within 0 and pages.size() - 1, so a press at either end does
			// nothing; they pass scroll true so the thumbnail strip follows the page.
			if (index < pages.size() - 1) {
				index++;
				selectItem(index, true);
			}
		} else if (id == R.id.btn_seta_esquerda) {
			if (index > 0) {
				index--;
				selectItem(index, true);
			}
		} else if (id == R.id.zoom_pager) {
			toggleOverlay();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No scroll here, since the tapped thumbnail is already in view.
		index = position;
		selectItem(index);
	}

	@Override
	public void onSingleTap() {
		toggleOverlay();
	}

	@Override
	public void onReturn(ImageZoomView v) {
		// Swiping to another page is allowed only when the zoom view reports getEndOfBounds, so
		// otherwise a drag goes to the page image.
		pager.setScrollEnabled(v.getEndOfBounds());
	}

	@Override
	public void onScreenSwitched(int screen) {
		// The check skips a reload when the pager lands on the page already selected.
		if (screen != index) {
			index = screen;
			selectItem(index);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// The overlay views become visible as the fade-in starts and gone only when the fade-out
		// ends, so both fades can be seen.
		if (animation == fadeIn) {
			btnNext.setVisibility(View.VISIBLE);
			btnPrev.setVisibility(View.VISIBLE);
			thumbs.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == fadeOut) {
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
			thumbs.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/*
	 * Métodos privados da Activity
	 */

	private void init() {
		views = new ArrayList<PageView>();

		progress = (ProgressBar) findViewById(R.id.progress_page_loading);
		progress.setVisibility(View.GONE);

		btnNext = (ImageView) findViewById(R.id.btn_seta_direita);
		btnNext.setClickable(true);
		btnNext.setOnClickListener(this);

		btnPrev = (ImageView) findViewById(R.id.btn_seta_esquerda);
		btnPrev.setClickable(true);
		btnPrev.setOnClickListener(this);

		pager = (HorizontalPager) findViewById(R.id.zoom_pager);
		pager.setOnScreenSwitchListener(this);
		pager.setOnClickListener(this);

		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		fadeIn.setAnimationListener(this);

		fadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		fadeOut.setAnimationListener(this);

		thumbs = (Gallery) findViewById(R.id.thumbs_visualizador_impressa);
		// Posted so it runs later on the UI thread, after the gallery has been laid out and has a
		// width.
		thumbs.post(new Runnable() {

			@Override
			public void run() {
				fixGallery();
			}
		});

		last = (LastConfig) getLastNonConfigurationInstance();
		if (last != null) {
			index = last.getIndex();
		}

		// Pages are parsed off the UI thread and updateView runs once they are ready, so pages
		// stays null until then.
		loadTask = (LoadPaperTask) new LoadPaperTask().execute();
	}

	private void updateView() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		for (int i = 0; i < pages.size(); i++) {
			PageView view = new PageView(this);
			view.setPage(pages.get(i));
			view.setOnSingleTapListener(this);
			views.add(view);

			LinearLayout item = new LinearLayout(this);
			item.setLayoutParams(params);
			item.addView(view);

			pager.addView(item);
		}

		thumbAdapter = new PaperThumbAdapter(this, pages, file);
		thumbs.setAdapter(thumbAdapter);
		thumbs.setOnItemClickListener(this);

		// Example: with page keys A, B, C and suplement "b", index becomes 1.
		if (suplement != null && last == null) {
			for (int i = 0; i < pages.size(); i++) {
				if (pages.get(i).getKey().equalsIgnoreCase(suplement)) {
					index = i;
					suplement = null;
					break;
				}
			}
		}

		selectItem(index, true);
	}

	private void fixGallery() {
		int width = UnityConverter.toRoundDp(70);
		// Example: for a gallery 800 wide and a converted thumbnail width of 105, space is 695 and
		// the left margin becomes -695.
		int space = thumbs.getWidth() - width;

		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) thumbs.getLayoutParams();
		params.setMargins(-space, params.topMargin, params.rightMargin, params.bottomMargin);
	}

	private void toggleOverlay() {
		overlay = !overlay;

		if (overlay) {
			showOverLay();
		} else {
			hideOverLay();
		}
	}

	private void hideOverLay() {
		// Running fades are cleared first, so a quick second tap starts the new fade instead of
		// letting the old one finish.
		btnNext.clearAnimation();
		btnPrev.clearAnimation();
		thumbs.clearAnimation();

		btnNext.startAnimation(fadeOut);
		btnPrev.startAnimation(fadeOut);
		thumbs.startAnimation(fadeOut);
	}

	private void showOverLay() {
		btnNext.clearAnimation();
		btnPrev.clearAnimation();
		thumbs.clearAnimation();

		btnNext.startAnimation(fadeIn);
		btnPrev.startAnimation(fadeIn);
		thumbs.startAnimation(fadeIn);

		// Called directly because after a fade-out the views are gone and a gone view is not
		// drawn, so the fade-in would not report its own start.
		onAnimationStart(fadeIn);
	}

	private void selectItem(int index) {
		if (pages.size() > 0) {
			// The pager moves to the index field, not the argument; every caller sets the field to
			// that same value first.
			pager.setCurrentScreen(this.index, true);
			update(false);
		}
	}

	private void selectItem(int index, boolean scroll) {
		if (pages.size() > 0) {
			pager.setCurrentScreen(this.index, true);
			update(scroll);
		}
	}

	private void update(boolean scroll) {
		// A running decode is cancelled and the method calls itself once; that second call finds
		// pageTask null and starts a fresh decode.
		if (pageTask != null) {
			pageTask.cancel(true);
			pageTask = null;
			update(scroll);
		} else {
			progress.setVisibility(View.VISIBLE);
			// Every page view except the current one is cleared before the new decode starts.
			clear();
			pageTask = new CreatePageViews();
			pageTask.execute();

			if (scroll) {
				thumbs.setSelection(index);
			}

			thumbAdapter.setSelectedPosition(index);
			thumbAdapter.notifyDataSetChanged();
		}
	}

	private void clear() {
		// The catch also covers views still being null when the zip failed to open and init never
		// ran, since onDestroy calls this anyway.
		try {
			int len = views.size();
			for (int i = 0; i < len; i++) {
				if (i != index) {
					views.get(i).clear();
				}
			}
		} catch (Exception e) {
		}
	}

	private void clearBitmap() {
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
	}

	/*
	 * Tasks
	 */

	private class CreatePageViews extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The previous page's bitmap is recycled before the next decode, and index is read
			// here on the background thread.
			clearBitmap();
			if (!isCancelled()) {
				// The decoded size is bounded by ImageZoomView's maximum width and height.
				bmp = ZipUtils.getImage(file, pages.get(index).getImage(), ImageZoomView.MAX_IMAGE_WIDTH, ImageZoomView.MAX_IMAGE_HEIGHT);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {
			// On success the bitmap goes to the current page view, which is reset and set to
			// report back through onReturn.
			if (!isCancelled()) {
				progress.setVisibility(View.GONE);
				PageView view = views.get(index);
				view.initPage(getApplicationContext(), bmp);
				view.reset();
				view.setOnTouchReturnListener(PaperViewerActivity.this);
			} else {
				clearBitmap();
			}

			super.onPostExecute(result);
		}
	}

	private class LoadPaperTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			InputStream input = null;
			Boolean flag = false;

			try {
				input = file.getInputStream(file.getEntry("edicaoimpressa.xml"));
			} catch (Exception e) {
				// also the NullPointerException of a zip without this entry
			}

			// The task reports success as soon as the entry opens, whatever the parser then puts
			// in pages.
			if (input != null) {
				pages = TabletsPaperXmlParser.loadPages(input);
				flag = true;
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				updateView();
			} else {
				Toast.makeText(PaperViewerActivity.this, "Erro ao carregar arquivo", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/*
	 * Classes utilitárias
	 */

	protected class LastConfig {
		/**
		 * Index of the page that was on screen when the activity was recreated for a configuration
		 * change.
		 */
		private int index;

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
