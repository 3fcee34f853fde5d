/*
 * Shows a photo gallery full screen, with a swipeable pager of zoomable photos, a thumbnail strip,
 * caption text and previous/next arrows. onCreate gets the gallery from the local database by the
 * "galleryId" extra or, when that is 0, by parsing the "singleGalleryUrl" extra in a background
 * task. A database gallery with no photos is filled in by a second background task. Only once
 * photos exist does init build the views; from then on every selection goes through selectPhoto,
 * which keeps index, pager, thumbnails, captions and arrows in step. Single taps fade the overlay,
 * and index survives configuration changes through LastConfig.
 */
package com.quamevan.base.journal;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.base.journal.adapters.InternalGalleryAdapter;
import com.quamevan.base.journal.db.GalleryDatabase;
import com.quamevan.base.journal.model.Photo;
import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.utils.zoom.PinchAndZoomListener;
import com.quamevan.base.journal.widget.HorizontalPager;
import com.quamevan.base.journal.widget.ImageZoomView;
import com.quamevan.base.journal.widget.PhotoView;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.quamevan.common.utils.UnityConverter;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

/**
 * The activity is its own listener for pager switches, image load completion, thumbnail and arrow
 * clicks, single taps, zoom bounds and the fade animations, so all of them act on the shared index
 * and overlay fields.
 */
public class GalleryViewerActivity extends Activity implements HorizontalPager.OnScreenSwitchListener, PhotoView.OnCompleteListener, AdapterView.OnItemClickListener, View.OnClickListener, PinchAndZoomListener.OnSingleTapListener, ImageZoomView.OnTouchReturn, Animation.AnimationListener {
	
	public static final String TAG = "GalleryViewer";
	
	private TextView title;
	private TextView subtitle;
	private TextView publishDate;
	private Gallery thumbs;
	private ProgressBar spinner;
	private HorizontalPager pager;
	private RelativeLayout containerPhoto;
	private ImageView btnNext;
	private ImageView btnPrev;
	private LinearLayout info;
	private InternalGalleryAdapter galleryAdapter;
	private PhotoGallery gallery;
	private Photo current;
	/**
	 * Holds one PhotoView per photo, built by init in the same order as gallery.getPhotos(), the
	 * pager screens and the thumbnails, so a single index addresses all four.
	 */
	private ArrayList<PhotoView> views;
	/**
	 * Position of the shown photo; it is 0 on a fresh start or the retained value after a
	 * configuration change, and from then on it changes only inside selectPhoto.
	 */
	private int index = 0;
	private Animation fadeIn;
	private Animation fadeOut;
	private String galleryUrl;
	/**
	 * True while captions, arrows and thumbnails are shown. It starts true to match the visible
	 * layout and is flipped only by toggleOverlay.
	 */
	private boolean overlay = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_viewer);
		Tracker v3EasyTracker = EasyTracker.getInstance(this);
		// Inicia o tracker do google analytics
	    int galleryId = getIntent().getIntExtra("galleryId", 0);
	    // After a configuration change the saved index is restored here: it is gone after
	    // onResume, when a load's init runs.
	    LastConfig last = (LastConfig) this.getLastNonConfigurationInstance();
	    if (last != null) index = last.getIndex();
		// Caso nao tenha id, carrega a galeria avulsa pela url
	    if (galleryId == 0) {
			galleryUrl = getIntent().getStringExtra("singleGalleryUrl");
	        if (galleryUrl != null) new SingleGalleryLoad().execute();
	    } 
	    // Caso seja uma galeria normal pega do banco de dados 
	    else {
			GalleryDatabase db = new GalleryDatabase(this);
			// The database row supplies at least the id, group and title. GalleryLoad later uses
			// the id and group to build its URL and fills this same object in place.
			gallery = db.selectGallery(galleryId);
	        if (!gallery.getPhotos().isEmpty()) init(); 
	        else new GalleryLoad().execute();
	        // envia informaÃ§Ãµes ao tracker do google analytics
	        v3EasyTracker.set("&cd", "Fotos/" + galleryId + "," + gallery.getTitle());    
	        v3EasyTracker.send(MapBuilder.createAppView().build());
	    }
	}
	
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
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
		EasyTracker.getInstance(this).activityStop(this);
	    super.onStop();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Only the index is carried across the configuration change, so onCreate reloads the
		// gallery and then reopens the same photo.
		LastConfig last = new LastConfig();
		last.setIndex(index);
		return last;
	}

	@Override
	public void onReturn(ImageZoomView v) {
		// Pager swiping follows what the zoom view reports. While getEndOfBounds() is false,
		// horizontal drags stay with the zoomed image instead of turning the page.
		pager.setScrollEnabled(v.getEndOfBounds());
	}
	
	@Override
	public void onSingleTap() {
		toggleOverlay();
	}
	
	/**
	 * Carries the selected index from onRetainNonConfigurationInstance to the
	 * getLastNonConfigurationInstance call in onCreate.
	 */
	protected class LastConfig{
		
		private int index;

		public void setIndex(int value ){ index = value;}
		public int getIndex(){ return index; }
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_seta_direita:
		        // index is advanced only while it is below the last thumbnail, and lowered only
		        // while it is above 0. selectPhoto changes it, after detaching the current view.
		        if (index < thumbs.getCount() - 1){
		            selectPhoto(index + 1, true);
		        }
				break;
			case R.id.btn_seta_esquerda:
		        if (index > 0){
		            selectPhoto(index - 1, true);
		        }
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		selectPhoto(position);
	}
	
	/**
	 * onComplete -> Callback da imagem = metodo chamado quando a imagem terminar e ser carregada
	 */
	@Override
	public void onComplete() {
		spinner.setVisibility(View.GONE);
	}
	
	@Override
	public void onScreenSwitched(int screen) {
		// A switch to the screen that is already selected is ignored, so a selectPhoto that moved
		// the pager itself does not run a second time.
		if (screen != index) selectPhoto(screen, true);
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// fadeOut is one Animation object shared by the info panel, both arrows and the thumbnail
		// strip. Whichever of them ends, all four are set to GONE, so the hidden views stop taking
		// clicks.
		if (animation == fadeOut){
			info.setVisibility(View.GONE);
			btnNext.setVisibility(View.GONE);
			btnPrev.setVisibility(View.GONE);
			thumbs.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onAnimationRepeat(Animation animation) { }
	
	@Override
	public void onAnimationStart(Animation animation) {
		// Views are made visible when fadeIn starts, otherwise the fade would run on GONE views.
		// The arrows get the same bounds checks as in selectPhoto, so neither arrow appears at the
		// matching end of the gallery.
		if (animation == fadeIn) {
			info.setVisibility(View.VISIBLE);
			if (index < thumbs.getCount() - 1) btnNext.setVisibility(View.VISIBLE);
			if (index > 0) btnPrev.setVisibility(View.VISIBLE);
			thumbs.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Inicia o vizualizador de galeria inicializando adapter e carregando a imagem selecionada da galeria
	 */
	private void init() {
		initWidgets();
		galleryAdapter = new InternalGalleryAdapter(this, gallery.getPhotos());
		// Each photo gets its own PhotoView wrapped in a full-size LinearLayout, and one pager
		// screen is added per photo. A gallery of 12 photos therefore yields 12 screens and 12
		// entries in views.
		views = new ArrayList<PhotoView>();
		RelativeLayout.LayoutParams temp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		for (Photo photo : gallery.getPhotos()) {
			PhotoView pv = new PhotoView(this);
			pv.setPhoto(photo);
			pv.setOnTouchReturnListener(this);
			pv.setAppContext(getApplicationContext());
			pv.setOnSingleTapListener(this);
			LinearLayout containerView = new LinearLayout(this);
			containerView.setLayoutParams(temp);
			containerView.addView(pv);
			pager.addView(containerView);
			views.add(pv);
		}
		galleryAdapter.notifyDataSetChanged();
		thumbs.setAdapter(galleryAdapter);
		// The strip's width is 0 until layout has run, so fixGallery is posted to run after it.
		thumbs.post(new Runnable() {
			public void run() {
				fixGallery();
			}
		});
		fadeIn  = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        // The spinner is created in initWidgets and only here placed in the photo container,
        // centred by the CENTER_IN_PARENT rule set there.
        containerPhoto.addView(spinner);
        // After a configuration change, index holds the one restored in onCreate.
        selectPhoto(index);
        // Listeners are attached only after the first selection, so the pager, arrows and
        // thumbnails call back into this activity only once views and the adapter exist.
        initListeners();
	}

	/**
	 * Heavy way de iniciar as variaveis
	 **/
    private void initWidgets() {
		thumbs = (Gallery) findViewById(R.id.thumbs_vizualizador_galeria);
		title = (TextView) findViewById(R.id.photo_title);
		subtitle = (TextView) findViewById(R.id.photo_subtitle);
		publishDate = (TextView) findViewById(R.id.photo_publish_date);
		info = (LinearLayout) findViewById(R.id.info);
		btnNext = (ImageView) findViewById(R.id.btn_seta_direita);
		btnPrev = (ImageView) findViewById(R.id.btn_seta_esquerda);
		pager =  (HorizontalPager) findViewById(R.id.zoom_pager_galeria);
	    containerPhoto = (RelativeLayout) findViewById(R.id.container_photo);
	    btnNext.setClickable(true);
	    // Both arrows start GONE; selectPhoto shows whichever ones the current index allows.
	    btnNext.setVisibility(View.GONE);
		btnPrev.setClickable(true);
		btnPrev.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		spinner = new ProgressBar(this);
		spinner.setIndeterminate(true);
		spinner.setLayoutParams(params);
	}
    
    /**
     * Inicia os listeners = esses que sÃ£o necessarios para o vizualizador
     */
	private void initListeners() {
		pager.setOnScreenSwitchListener(this);
		fadeOut.setAnimationListener(this);
	 	fadeIn.setAnimationListener(this);
	 	thumbs.setOnItemClickListener(this);
		btnPrev.setOnClickListener(this);
		btnNext.setOnClickListener(this);
	}
	
	/**
	 * Ajusta a margem esquerda da galeria com base na largura do item e na largura ocupada na tela
	 */
	private void fixGallery() {
		int itemWidth = UnityConverter.toRoundDp(79);
		int galleryWidth = thumbs.getWidth();
        int offset;
        // When the strip is wider than one item, the left margin becomes minus the spare width.
        // With a strip width of 400 and an item width of 100, offset is 300 and the margin is
        // -300. With a width of 80 the offset is 40 - 50 = -10, and the margin becomes +10.
        if (galleryWidth <= itemWidth) {
            offset = (galleryWidth / 2) - (itemWidth / 2);
        } else offset = galleryWidth - itemWidth;
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) thumbs.getLayoutParams();
        mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
        thumbs.setLayoutParams(mlp);
	}
	
	/**
	 * Metodo privado para a seleÃ§Ã£o de uma foto com base na posiÃ§Ã£o
	 * @param position
	 */
	private void selectPhoto(int position) {
		// The old view's listener is cleared first, so only the newly selected photo's completion
		// reaches onComplete and hides the spinner. This call needs the views built by init.
		views.get(index).setOnCompleteListener(null);
		index = position;
		spinner.setVisibility(View.VISIBLE);
		current = gallery.getPhotos().get(position);
		title.setText(gallery.getTitle());
		// Subtitles may carry the &quot; entity, which is shown as a plain double quote.
		subtitle.setText(current.getTitle().replace("&quot;", "\""));
		// Missing or empty dates become " - ". A credit of "X" adds "- Foto: X", and an empty
		// credit adds nothing. Both values fill the galeria_publicacao format string.
		publishDate.setText(String.format(getString(R.string.galeria_publicacao),
				(current.getDate() != null && current.getDate().length() > 0) ? current.getDate() : " - ",
				(current.getCredit() != null && current.getCredit().length() > 0) ? "- Foto: " + current.getCredit(): ""));
		views.get(position).setOnCompleteListener(GalleryViewerActivity.this);
		views.get(position).loadImage();
		// The pager is moved only when it is on another screen, which is the case for thumbnail
		// and arrow clicks but not for swipes.
		if (pager.getCurrentScreen() != index) pager.setCurrentScreen(index, false);
		// While the overlay is hidden, the arrows are left GONE so a selection does not bring them
		// back.
		if (overlay) {
			btnNext.setVisibility(index < thumbs.getCount() - 1 ? View.VISIBLE: View.GONE);
			btnPrev.setVisibility(index > 0 ? View.VISIBLE: View.GONE);	
		}
		galleryAdapter.setSelectedPosition(index);
		galleryAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Metodo para a selecao e o scroll de uma foto com base na posiÃ§Ã£o
	 * @param position
	 * @param scrollTo
	 */
	private void selectPhoto(int position, Boolean scrollTo) {
		// Arrow clicks and pager swipes also move the thumbnail strip before the shared selection
		// logic runs; a thumbnail click goes straight to selectPhoto(int) because the strip has
		// already moved.
		thumbs.setSelection(position);
		selectPhoto(position);
	}
	
	/**
	 * Mostra ou esconde os botoes e os detalhes
	 */
	private void toggleOverlay() {
		overlay = !overlay;
		if (overlay) showOverLay();
		else hideOverLay();
	}
	
	/**
	 * Metodo para esconder o overlay e a galeria
	 */
	private void hideOverLay() {
		info.startAnimation(fadeOut);
        // The arrows are animated only if they can be visible at this index, matching the checks
        // in selectPhoto and onAnimationStart.
        if (index < thumbs.getCount() - 1) btnNext.startAnimation(fadeOut);
        if (index > 0) btnPrev.startAnimation(fadeOut);
        thumbs.startAnimation(fadeOut);
	}
	
	/**
	 * Metodo para mostrar o overlay e a galeria
	 */
	private void showOverLay() {
		info.startAnimation(fadeIn);
		if (index < thumbs.getCount() - 1) btnNext.startAnimation(fadeIn);
		if (index > 0) btnPrev.startAnimation(fadeIn);
		thumbs.startAnimation(fadeIn);
	}
    
    protected class SingleGalleryLoad extends AsyncTask<Void, Void, PhotoGallery> {

    	private ProgressDialog progress;
    	
    	@Override
    	protected void onPreExecute() {
    		progress = new ProgressDialog(GalleryViewerActivity.this);
    		progress.setMessage("Carregando...");
    		progress.show();
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected PhotoGallery doInBackground(Void... params) {
    		// The parser returns a new PhotoGallery, or null on failure, which onPostExecute
    		// reports with an error toast.
    		return GalleryXmlParser.parseSingleGallery(GalleryViewerActivity.this, galleryUrl);
    	}
    	
    	@Override
    	protected void onPostExecute(PhotoGallery result) {
    		if (result != null) {
    			gallery = result;
    			if (!gallery.getPhotos().isEmpty()) {
    				init();
    			} else {
    			    Toast.makeText(GalleryViewerActivity.this, getString(R.string.galeria_sem_fotos), Toast.LENGTH_SHORT).show();
    			}
    		} else {
    		    Toast.makeText(GalleryViewerActivity.this, getString(R.string.galeria_detalhe_erro), Toast.LENGTH_SHORT).show();
    	    }
    		// If dismissing the dialog throws, it is hidden instead, so the exception does not end
    		// onPostExecute.
    		try{
    			progress.dismiss();
    		} catch (Exception exc){
    			if (progress != null){ progress.hide();	}
    		}
    		super.onPostExecute(result);
    	}
    }
    
    protected class GalleryLoad extends AsyncTask<Void, Void, Boolean> {

    	private ProgressDialog progress;
    	
    	@Override
    	protected void onPreExecute() {
    		progress = new ProgressDialog(GalleryViewerActivity.this);
    		progress.setMessage("Carregando...");
    		progress.show();
    		super.onPreExecute();
    	}
    	
    	@Override
    	protected Boolean doInBackground(Void... params) {
    		// The URL is built from the galeria detail format with the gallery's id and group,
    		// with the channel suffix appended. The parser writes photos into the existing gallery
    		// object and returns whether it succeeded.
    		String path = String.format(getString(R.string.url_detalhe_galeria), gallery.getId(), gallery.getGroup());
			path += getString(R.string.url_channel);
    		return GalleryXmlParser.parse(GalleryViewerActivity.this, path, gallery);
    	}
    	
    	@Override
    	protected void onPostExecute(Boolean result) {
    		// On success, init runs only if the parse produced at least one photo; otherwise a "no
    		// photos" toast is shown and the viewer stays unbuilt.
    		if (result) {
    			if (!gallery.getPhotos().isEmpty()) {
    				init();
    			} else {
    			    Toast.makeText(GalleryViewerActivity.this, getString(R.string.galeria_sem_fotos), Toast.LENGTH_SHORT).show();
    			}
    		} else {
    		    Toast.makeText(GalleryViewerActivity.this, getString(R.string.galeria_detalhe_erro), Toast.LENGTH_SHORT).show();
    	    }
    		try{
    			progress.dismiss();
    		} catch (Exception exc){
    			if (progress != null){ progress.hide();	}
    		}
    		super.onPostExecute(result);
    	}
    }
    
}
