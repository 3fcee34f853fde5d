/*
 * Shows the pages of a printed edition stored as a zip file, in a swipeable pager with a thumbnail
 * strip and an overlay with previous and next arrows. onCreate opens the zip named by the intent
 * and starts LoadPaperTask. That task reads the page list from an XML entry in the background and,
 * when the intent names a supplement, starts at the first page with that key. init then wires both
 * adapters to the pages and the open zip, moves to index and attaches the listeners. Arrow clicks,
 * thumbnail taps and swipes all update index, the thumbnail selection and the arrows, while pages,
 * zip, index and overlay state pass to the next instance on a configuration change.
 */
package com.quamevan.base.journal;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevan.base.journal.adapters.InternalPaperAdapter;
import com.quamevan.base.journal.adapters.PaperViewerPagerAdapter;
import com.quamevan.base.journal.model.TabletsPage;
import com.quamevan.base.journal.widget.HorizontalScroller;
import com.quamevan.base.journal.xml.TabletsPaperXmlParser;
import com.quamevan.common.utils.FileManager;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipFile;

public class NewPaperViewerActivity extends Activity implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener,
		Animation.AnimationListener {

	public static final String TAG = "NewPaperViewerActivity";

	private HorizontalScroller thumbs;

	private InternalPaperAdapter pageAdapter;
	private PaperViewerPagerAdapter pagerAdapter;

	private ImageView btnNext, btnPrev;
	private ViewPager pager;
	private RelativeLayout overlay;

	private int index = 0;
	/**
	 * clicked is set by onItemClick and cleared by the next onPageSelected, so it marks at most
	 * one pending page change.
	 */
	private boolean showOverlay = true, clicked = false;

	private Animation fadeIn, fadeOut;

	private ArrayList<TabletsPage> pages;
	private ZipFile file;
	/**
	 * Key of the page to open first, from the "suplement" extra; LoadPaperTask clears it once a
	 * page matches.
	 */
	private String supplement;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	private LoadPaperTask loadTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_paper_viewer);

		Tracker tracker = EasyTracker.getInstance(this);

		// Widgets are looked up before the retained state is read, because the overlay's
		// visibility is restored right away.
		initWidgets();

		// After a configuration change, the parsed pages, the open zip, the index and the overlay
		// state are reused, so nothing is read again. Pages still loading are null; they are then
		// loaded again from the open zip.
		SavedState st = (SavedState) getLastNonConfigurationInstance();
		if (st != null) {
			pages = st.getPages();
			index = st.getIndex();
			file = st.getFile();
			showOverlay = st.isShowOverlay();
			overlay.setVisibility(showOverlay ? View.VISIBLE : View.GONE);
			if (pages != null) {
				init();
			} else {
				supplement = getIntent().getStringExtra("suplement");
				loadTask = (LoadPaperTask) new LoadPaperTask().execute();
			}
		} else {

			Intent intent = getIntent();

			supplement = intent.getStringExtra("suplement");
			String fileName = intent.getStringExtra("fileName");
			String gaDate = intent.getStringExtra("gaDate");

			// Sent only on a fresh start, not after a configuration change, and labelled with the
			// paper title, "/leitura," and the gaDate extra.
			tracker.set("&cd", getString(R.string.title_paper) + "/leitura," + gaDate);
			tracker.send(MapBuilder.createAppView().build());

			// If the file can't be opened, no task runs and the error message is shown.
			try {
				file = new ZipFile(FileManager.getInstance().getAppFile(NewPaperViewerActivity.this, fileName, false));
				
				loadTask = (LoadPaperTask) new LoadPaperTask().execute();
			} catch (Exception e) {
				Toast.makeText(this, "Erro ao carregar arquivo", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(NewPaperViewerActivity.this).activityStart(this);
		super.onStart();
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
	protected void onStop() {
		EasyTracker.getInstance(NewPaperViewerActivity.this).activityStop(this);
		super.onStop();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		SavedState st = new SavedState();

		// The ZipFile is passed on open, so the next instance reads pages and thumbnails through
		// the same handle; pages is still null here if a load is running.
		st.setPages(pages);
		st.setFile(file);
		st.setIndex(index);
		st.setShowOverlay(showOverlay);

		return st;
	}

	@Override
	protected void onDestroy() {
		// A load still running belongs to this screen; a rotated screen starts its own.
		if (loadTask != null) {
			// With cancel(false), doInBackground may finish, but AsyncTask then calls onCancelled
			// instead of onPostExecute, so init is not run for this destroyed screen.
			loadTask.cancel(false);
		}
		// the adapter only exists once the paper has been loaded
		if (pagerAdapter != null) {
			pagerAdapter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_seta_direita) {
			// With 10 pages and index 9 the click does nothing. The onPageSelected fired by
			// setCurrentItem sees clicked false and sets the same index again.
			if (index < thumbs.getCount() - 1) {
				index++;
				pager.setCurrentItem(index);
				thumbs.setSelection(index, true);
				refreshButtons();
			}
		} else if (id == R.id.btn_seta_esquerda) {
			if (index > 0) {
				index--;
				pager.setCurrentItem(index);
				thumbs.setSelection(index, true);
				refreshButtons();
			}

		} else if (id == R.id.info) {
			toggleOverlay();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The pager's onPageSelected for this jump is skipped once, because index and thumbnails
		// are already set here. The page already shown fires no onPageSelected, so none is skipped.
		clicked = position != pager.getCurrentItem();
		index = position;
		pager.setCurrentItem(index);
		thumbs.setSelection(index);
		refreshButtons();
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		if (animation == fadeOut) {
			overlay.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (animation == fadeIn) {
			overlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (!clicked) {
			index = position;
			thumbs.setSelection(index, true);
			refreshButtons();
		} else {
			clicked = false;
		}
	}

	/*
	 * Class Methods
	 */
	private void init() {
		fadeIn = AnimationUtils.loadAnimation(NewPaperViewerActivity.this,
				android.R.anim.fade_in);

		fadeOut = AnimationUtils.loadAnimation(NewPaperViewerActivity.this,
				android.R.anim.fade_out);

		pageAdapter = new InternalPaperAdapter(NewPaperViewerActivity.this,
				pages, file);
		pagerAdapter = new PaperViewerPagerAdapter(pages, file,
				NewPaperViewerActivity.this);

		pagerAdapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOverlay();
			}
		});

		pager.setAdapter(pagerAdapter);
		thumbs.setAdapter(pageAdapter);

		// Both views are moved before initListeners, so this first move never reaches
		// onPageSelected and clicked stays false.
		thumbs.setSelection(index, true);
		pager.setCurrentItem(index);

		initListeners();
		// refreshButtons runs after the thumbnail adapter is set, so thumbs.getCount matches the
		// number of pages.
		refreshButtons();
	}

	private void initWidgets() {
		thumbs = (HorizontalScroller) findViewById(R.id.thumbs_vizualizador_galeria);

		btnNext = (ImageView) findViewById(R.id.btn_seta_direita);
		btnPrev = (ImageView) findViewById(R.id.btn_seta_esquerda);
		pager = (ViewPager) findViewById(R.id.zoom_pager_galeria);
		overlay = (RelativeLayout) findViewById(R.id.overlay);

		btnNext.setClickable(true);
		btnNext.setVisibility(View.GONE);
		btnPrev.setClickable(true);
		btnPrev.setVisibility(View.GONE);
	}

	private void initListeners() {
		pager.setOnPageChangeListener(this);
		fadeOut.setAnimationListener(this);
		fadeIn.setAnimationListener(this);

		thumbs.setOnItemClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	private void refreshButtons() {

		// With 10 pages, index 0 shows only next, index 9 only previous, and index 4 both; with
		// the overlay hidden both arrows are gone whatever the index.
		if (showOverlay) {
			btnNext.setVisibility((index >= (thumbs.getCount() - 1)) ? View.GONE
					: View.VISIBLE);
			btnPrev.setVisibility(index <= 0 ? View.GONE : View.VISIBLE);
		} else {
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
		}
	}

	private void toggleOverlay() {
		showOverlay = !showOverlay;
		Animation a = showOverlay ? fadeIn : fadeOut;
		overlay.startAnimation(a);
	}

	/*
	 * Inner classes
	 */
	private class LoadPaperTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {

			InputStream in = null;
			boolean sucess = false;

			try {
				in = file.getInputStream(file.getEntry("edicaoimpressa.xml"));
			} catch (Exception e) {
				// also the NullPointerException of a zip without this entry
			}

			if (in != null) {
				// pages is assigned on the background thread, and onPostExecute reads it only
				// after this returns; the result is true whenever the entry's stream opened.
				pages = TabletsPaperXmlParser.loadPages(in);
				sucess = true;
			}

			return sucess;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {

				// The first page whose key equals supplement, ignoring case, becomes index: keys
				// A, B, C and supplement "b" give index 1. Without a match, index keeps its
				// earlier or retained value and supplement stays set.
				if (supplement != null) {
					for (int i = 0; i < pages.size(); i++) {
						if (pages.get(i).getKey()
								.equalsIgnoreCase(supplement)) {
							index = i;
							supplement = null;
							break;
						}
					}
				}

				init();
			} else {
				Toast.makeText(NewPaperViewerActivity.this,
						"Erro ao carregar arquivo", Toast.LENGTH_SHORT).show();
			}

			super.onPostExecute(result);
		}
	}

	/**
	 * Carries pages, the open zip, index and the overlay flag from
	 * onRetainNonConfigurationInstance to the next onCreate.
	 */
	protected class SavedState {
		private int index;
		private ArrayList<TabletsPage> pages;
		private ZipFile file;
		private boolean showOverlay;

		public int getIndex() {
			return index;
		}

		public void setIndex(int value) {
			index = value;
		}

		public ArrayList<TabletsPage> getPages() {
			return pages;
		}

		public void setPages(ArrayList<TabletsPage> pgs) {
			pages = pgs;
		}

		public ZipFile getFile() {
			return file;
		}

		public void setFile(ZipFile zip) {
			file = zip;
		}

		public boolean isShowOverlay() {
			return showOverlay;
		}

		public void setShowOverlay(boolean show) {
			showOverlay = show;
		}
	}
}
