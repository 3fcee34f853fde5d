/*
 * Shows a photo gallery as a swipeable pager with a thumbnail strip, captions and an overlay with
 * previous and next arrows. onCreate gets the gallery in one of two ways. It either reads it from
 * the local database by id, fetching its photos over the network when none are stored, or parses
 * it from a single gallery URL. Both paths end in init, which builds both adapters, shows the
 * photo at index and only then attaches the listeners. Swipes, thumbnail taps and arrow clicks all
 * go through selectPhoto, which keeps index, the caption texts, the arrows and the thumbnail
 * selection in step, while tapping a photo or the info view fades the overlay in or out.
 */
package com.quamevan.base.journal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.base.journal.adapters.GalleryViewerPagerAdapter;
import com.quamevan.base.journal.adapters.InternalGalleryAdapter;
import com.quamevan.base.journal.db.GalleryDatabase;
import com.quamevan.base.journal.model.Photo;
import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.widget.HorizontalScroller;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class NewGalleryViewerActivity extends Activity implements
		ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener,
		Animation.AnimationListener {

	public static final String TAG = "GalleryViewer";
	
	private ProgressBar spinner;

	private HorizontalScroller thumbs;

	private InternalGalleryAdapter galleryAdapter;
	private GalleryViewerPagerAdapter pagerAdapter;

	private Photo current;
	private String galleryUrl;
	private PhotoGallery gallery;

	private TextView title, subtitle, publishDate;
	private ImageView btnNext, btnPrev;
	private ViewPager pager;
	private RelativeLayout overlay;
	
	/**
	 * Position of the shown photo in gallery.getPhotos(), which is also the pager item and the
	 * selected thumbnail; it starts at 0 unless a retained value comes back through LastConfig.
	 */
	private int index = 0;
	/**
	 * Whether the overlay should be visible; toggleOverlay flips it before its fade starts, and
	 * selectPhoto reads it to decide whether to touch the arrows.
	 */
	private boolean showOverlay = true;
	
	private Animation fadeIn,fadeOut;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_gallery_viewer);

		Tracker tracker = EasyTracker.getInstance(this);

		// A galleryId of 0, which is also the default when the extra is absent, means the gallery
		// is parsed from the singleGalleryUrl extra instead of read from the database.
		int id = NewGalleryViewerActivity.this.getIntent().getIntExtra("galleryId", 0);
		
		// The retained index is read here: it is gone after onResume, when a load's init runs.
		LastConfig lConfig = (LastConfig) getLastNonConfigurationInstance();
		if (lConfig != null) {
			index = lConfig.getIndex();
		}

		if (id == 0) {
			galleryUrl = getIntent().getStringExtra("singleGalleryUrl");
			
			if (galleryUrl != null) {
				new SingleGalleryLoad().execute();
			}
		} else {
			GalleryDatabase db = new GalleryDatabase(NewGalleryViewerActivity.this);
			gallery = db.selectGallery(id);
			
			// Photos already stored with the gallery are shown at once; otherwise GalleryLoad
			// fetches them first and calls init itself when they arrive.
			if (!gallery.getPhotos().isEmpty()) {
				init();
			} else { 
				new GalleryLoad().execute();
			}
			
			// Only galleries opened by id send an app view, labelled "Fotos/" followed by the id,
			// a comma and the title.
			tracker.set("&cd",
					"Fotos/" + id + "," + gallery.getTitle());
			tracker.send(MapBuilder.createAppView().build());
		}
	}

	@Override
	protected void onStart() {
		EasyTracker.getInstance(NewGalleryViewerActivity.this).activityStart(this);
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
		EasyTracker.getInstance(NewGalleryViewerActivity.this).activityStop(this);
		super.onStop();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the index survives a configuration change. The gallery is loaded again, and
		// onCreate reads the index back from here.
		LastConfig lConfig = new LastConfig();
		lConfig.setIndex(index);
		return lConfig;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.btn_seta_direita) {
			// Bounds check against the thumbnail count: with 5 photos and index 4 the click does
			// nothing. The setCurrentItem that follows fires onPageSelected, which selects the
			// same photo once more.
			if (index < thumbs.getCount() - 1) {
				index++;
				selectPhoto(index, true);
				pager.setCurrentItem(index);
			}
		} else if (id == R.id.btn_seta_esquerda) {
			if (index > 0) {
				index--;
				selectPhoto(index, true);
				pager.setCurrentItem(index);
			}

		} else if (id == R.id.info) {
			toggleOverlay();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectPhoto(position);
		pager.setCurrentItem(position);
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// The overlay is hidden when the fade-out ends and shown when the fade-in starts, so it
		// stays visible for the whole of either animation.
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
		// Reached by swipes and by every setCurrentItem made after initListeners ran, including
		// those from the arrows and thumbnails.
		selectPhoto(position, true);
	}

	/*
	 * Class Methods
	 */
	private void init() {

		// Views are looked up first because the adapters, animations and selectPhoto below all
		// write to them.
		initWidgets();

		galleryAdapter = new InternalGalleryAdapter(NewGalleryViewerActivity.this,
				gallery.getPhotos());

		pagerAdapter = new GalleryViewerPagerAdapter(gallery.getPhotos(),
				NewGalleryViewerActivity.this);
		pagerAdapter
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						toggleOverlay();
					}
				});
		pager.setAdapter(pagerAdapter);
		thumbs.setAdapter(galleryAdapter);

		fadeIn = AnimationUtils.loadAnimation(NewGalleryViewerActivity.this,
				android.R.anim.fade_in);
		
		fadeOut = AnimationUtils.loadAnimation(NewGalleryViewerActivity.this,
				android.R.anim.fade_out);

		// The retained index is applied after both adapters are set, so selectPhoto can read that
		// photo and the thumbnail count, and the pager is moved to it.
		selectPhoto(index);
		pager.setCurrentItem(index);
		// Listeners are attached last, so the initial setCurrentItem above does not call
		// onPageSelected, and no click can arrive before both adapters exist.
		initListeners();
	}

	private void initWidgets() {
		thumbs = (HorizontalScroller) findViewById(R.id.thumbs_vizualizador_galeria);

		title = (TextView) findViewById(R.id.photo_title);
		publishDate = (TextView) findViewById(R.id.photo_publish_date);
		subtitle = (TextView) findViewById(R.id.photo_subtitle);

		btnNext = (ImageView) findViewById(R.id.btn_seta_direita);
		btnPrev = (ImageView) findViewById(R.id.btn_seta_esquerda);
		pager = (ViewPager) findViewById(R.id.zoom_pager_galeria);
		overlay = (RelativeLayout) findViewById(R.id.overlay);

		btnNext.setClickable(true);
		btnNext.setVisibility(View.GONE);
		btnPrev.setClickable(true);
		btnPrev.setVisibility(View.GONE);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		spinner = new ProgressBar(NewGalleryViewerActivity.this);
		spinner.setIndeterminate(true);
		// selectPhoto sets this spinner's visibility, so initWidgets must have run before any
		// selection.
		spinner.setLayoutParams(params);
	}

	private void initListeners() {
		pager.setOnPageChangeListener(this);
		fadeOut.setAnimationListener(this);
		fadeIn.setAnimationListener(this);

		thumbs.setOnItemClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}

	private void selectPhoto(int p) {

		// index is updated first, so the arrow checks below work on the new position.
		index = p;

		spinner.setVisibility(View.VISIBLE);
		current = gallery.getPhotos().get(p);

		title.setText(gallery.getTitle());
		// Captions may carry the &quot; entity, which is shown as a plain double quote.
		subtitle.setText(current.getTitle().replace("&quot;", "\""));
		// The format receives the date, or " - " when it is null or empty, and "- Foto: " plus the
		// credit, or an empty string when there is no credit; a credit of X gives "- Foto: X".
		publishDate
				.setText(String
						.format(getString(R.string.galeria_publicacao),
								(current.getDate() != null && current.getDate()
										.length() > 0) ? current.getDate()
										: " - ",
								(current.getCredit() != null && current
										.getCredit().length() > 0) ? "- Foto: "
										+ current.getCredit() : ""));

		// While the overlay is hidden the arrows keep whatever visibility they had. With 5 photos,
		// index 0 hides previous and shows next, index 4 hides next, and index 2 shows both.
		if (showOverlay) {
			btnNext.setVisibility((index >= (thumbs.getCount() - 1)) ? View.GONE
					: View.VISIBLE);
			btnPrev.setVisibility(index <= 0 ? View.GONE : View.VISIBLE);
		}
		thumbs.setSelection(p);
	}

	private void selectPhoto(int p, boolean move) {
		// Used by arrow clicks and swipes: after the full selection the thumbnail strip is also
		// selected through the two-argument setSelection of HorizontalScroller.
		selectPhoto(p);
		thumbs.setSelection(p, true);
	}

	private void toggleOverlay() {
		// The flag flips before the animation starts, so a second tap during a fade picks the
		// opposite animation.
		showOverlay = !showOverlay;
		Animation a = showOverlay ? fadeIn : fadeOut;
		overlay.startAnimation(a);
	}

	/*
	 * Inner classes
	 */
	protected class GalleryLoad extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(NewGalleryViewerActivity.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The detail URL puts the gallery id and group into the url_detalhe_galeria format and
			// appends url_channel.
			String url = String.format(
					getString(R.string.url_detalhe_galeria),
					Integer.valueOf(gallery.getId()),
					Integer.valueOf(gallery.getGroup()))
					+ getString(R.string.url_channel);

			// The parser receives this same gallery object, and after a true result onPostExecute
			// reads the photos from that object.
			return GalleryXmlParser.parse(NewGalleryViewerActivity.this, url,
					gallery);
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// A true result with no photos shows the empty-gallery message and a false result
			// shows the error message; in both cases init never runs and the views get no
			// adapters.
			if (result) {
				if (!gallery.getPhotos().isEmpty()) {
					init();
				} else {
					Toast.makeText(
							NewGalleryViewerActivity.this,
							getString(R.string.galeria_sem_fotos),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewGalleryViewerActivity.this,
						getString(R.string.galeria_detalhe_erro),
						Toast.LENGTH_SHORT).show();
			}

			try {
				progress.dismiss();
			} catch (Exception e) {
				if (progress != null) {
					progress.hide();
				}
			}

			super.onPostExecute(result);
		}
	}

	protected class SingleGalleryLoad extends
			AsyncTask<Void, Void, PhotoGallery> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(NewGalleryViewerActivity.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected PhotoGallery doInBackground(Void... params) {
			// Unlike GalleryLoad, this returns a new gallery object, which replaces the field only
			// when it is non-null.
			return GalleryXmlParser.parseSingleGallery(NewGalleryViewerActivity.this, galleryUrl);
		}

		@Override
		protected void onPostExecute(PhotoGallery result) {

			if (result != null) {
				gallery = result;
				if (!gallery.getPhotos().isEmpty()) {
					init();
				} else {
					Toast.makeText(
							NewGalleryViewerActivity.this,
							getString(R.string.galeria_sem_fotos),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(NewGalleryViewerActivity.this,
						getString(R.string.galeria_detalhe_erro),
						Toast.LENGTH_SHORT).show();
			}

			// If dismiss throws, as it does once the activity's window is gone, the dialog is at
			// least hidden.
			try {
				progress.dismiss();
			} catch (Exception e) {
				if (progress != null) {
					progress.hide();
				}
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Handed from onRetainNonConfigurationInstance to the next onCreate; the photo index is all it
	 * carries.
	 */
	protected class LastConfig {

		private int index;

		public void setIndex(int value) {
			index = value;
		}

		public int getIndex() {
			return index;
		}
	}
}
