/*
 * Lists all pages of a stored edition in a sideways-scrolling gallery and, on a tap, opens the
 * detail screen for pages that hold articles. After onCreate finds the views and registers this
 * class as their listener, init takes the edition and supplement ids from the intent, reports a
 * screen view to analytics and launches LoadPages. That task loads the edition from PaperDatabase
 * in the background and stores it in the edition field; onPostExecute then runs updateView on the
 * UI thread to fill the adapter and jump to the chosen supplement. A help image over the gallery
 * is shown or hidden by the help button, a tap on it and the back key.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;

import com.quamevan.base.journal.db.PaperDatabase;
import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.model.Supplement;
import com.quamevan.phone.base.adapters.PageAdapter;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class PagesViewerActivity_JornaisMenores extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Filled by LoadPages; stays null until its background read returns, and only updateView reads
	 * it afterwards.
	 */
	private Edition edition;
	private String editionID;
	/**
	 * Id of the supplement to show first; falls back to 0 when the extra is missing.
	 */
	private long suplementID;

	private SharedPreferences preferences;

	// ELEMENTOS DE INTERFACE:
	private ImageView imgHelp;
	private Button btnHelp;
	private Gallery containerPages;

	// ***** CICLO DE VIDA DA ACTIVITY ***** //
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_viewer); // define a tela
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance(this);

		// incializa componentes e prepara dados para atualização da UI: 
		initWidgets();
		// Order matters: the listener and init code dereference the views that initWidgets looks
		// up.
		initListeners();
		init();

	}

	@Override
	protected void onStart() {
		// Started here and stopped in onStop, bracketing the time the screen is visible for the
		// tracker.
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
	public void onBackPressed() {
		// The first back press closes a visible help image instead of leaving the screen.
		if (imgHelp.getVisibility() == View.VISIBLE) {
			imgHelp.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	};
	
	// ***** MÉTODOS DE APOIO ***** //
	private void init() {

		preferences = getSharedPreferences("PagesPreferences", MODE_PRIVATE);
		// A missing flag reads as true, so only the first launch keeps the layout's help
		// visibility; after it the flag is stored false and the image is hidden.
		boolean first = preferences.getBoolean("first", true);
		
		// showing help layer on first run:
		if (!first) {
			imgHelp.setVisibility(View.GONE);
		} else {
			preferences.edit().putBoolean("first", false).commit();
		}
		
		Bundle extras = getIntent().getExtras();
		editionID = extras.getString("editionID");
		suplementID = extras.getLong("suplementID", 0);

		// recupera data para google analytics:
		String gaDate = extras.getString("gaDate");

		// baseada na data, gera event de visualização de página
		Tracker easyTracker = EasyTracker.getInstance(this);
		// The tracked screen name joins the paper title, "/leitura," and the gaDate extra.
		easyTracker.set("&cd", getString(R.string.title_paper) + "/leitura," + gaDate);
		easyTracker.send(MapBuilder.createAppView().build());

		// Loading runs asynchronously, so the gallery stays empty until onPostExecute calls
		// updateView.
		new LoadPages().execute();
	}

	private void initListeners() {
		containerPages.setOnItemClickListener(this);
		btnHelp.setOnClickListener(this);
		imgHelp.setOnClickListener(this);
	}

	private void initWidgets() {
		btnHelp = (Button) findViewById(R.id.btn_help);
		imgHelp = (ImageView) findViewById(R.id.img_help);
		containerPages = (Gallery) findViewById(R.id.container_pages);
	}
	
	private void updateView() {
		int position = 0;
		ArrayList<Page> pages = new ArrayList<Page>();
		for (Supplement s : edition.getSupplements()) {
			// Taken before this supplement's pages are added, so it points at its first page:
			// supplements of 4 and 6 pages with the second requested give position 4; if no id
			// matches, the gallery starts at 0.
			if(s.getId() == this.suplementID)
				position = pages.size(); 
			pages.addAll(s.getPages());
		}
		PageAdapter pageAdapter = new PageAdapter(this, pages);
		containerPages.setAdapter(pageAdapter);
		pageAdapter.notifyDataSetChanged();
		// The false argument selects the page without a scroll animation.
		containerPages.setSelection(position, false);
	}

	// ***** CALLBACKS DE EVENTOS ***** //
	@Override
	public void onItemClick(AdapterView<?> tela, View view, int position,
			long id) {
		Page page = (Page) containerPages.getAdapter().getItem(position);

		// A tap does nothing on advertising pages or on pages whose article count is absent or
		// zero.
		if (page.getTotalArticles() == null || page.isPublicity() || Integer.parseInt(page.getTotalArticles()) == 0) {
			return;
		}
		
		Intent intent = new Intent(this, PageDetailActivity.class);
		intent.putExtra("editionID", editionID);
		// Uses the tapped page's supplement, not the one requested when this screen opened.
		intent.putExtra("suplementID", page.getSuplementID());
		intent.putExtra("pageID", page.getId());
		startActivity(intent);
	}

	/**
	 * Tarefa assíncrona para carregar uma edição e suas respectivas páginas.
	 */
	private class LoadPages extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// recupera objeto da edição atual:
			PaperDatabase db = new PaperDatabase(PagesViewerActivity_JornaisMenores.this);
			// Executed off the UI thread; the database is closed before the task hands over.
			edition = db.selectEdition(editionID);
			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateView();
			super.onPostExecute(result);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_help) {
			// Tapping the help button flips the image between shown and hidden; tapping the image
			// only hides it.
			imgHelp.setVisibility(imgHelp.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		} else if (id == R.id.img_help) {
			imgHelp.setVisibility(View.GONE);
		}
	}
}
