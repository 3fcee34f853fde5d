/*
 * Shows a pull-to-refresh list of photo galleries, optionally behind a login paywall. Each load
 * runs LoadGalleries on a background thread: when the device is connected it first parses the
 * remote gallery list, then it always reads every row from GalleryDatabase, so offline loads show
 * what the database already holds. onRefresh and the task share showLoadingDialog, which a pull
 * clears so no progress dialog appears and the task sets back when it finishes. With
 * AppConfiguration.PAYWALL_ACTIVE, the activity registers itself as the LoginManager listener, and
 * the login callbacks update the menu items, the paywall view and the subscription dialog.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.quamevan.base.journal.GalleryViewerActivity;
import com.quamevan.base.journal.NewGalleryViewerActivity;
import com.quamevan.base.journal.db.GalleryDatabase;
import com.quamevan.base.journal.model.PhotoGallery;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.base.journal.xml.GalleryXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshBase;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshListView;
import com.quamevan.phone.base.adapters.GalleryListAdapter;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.quamevan.phone.base.widget.Paywall;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class GalleryActivity_JornaisMenores extends Activity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, LoginManager.LoginOperationListener{

	public static final String TAG = "GalleryActivity";
	/**
	 * True for loads the activity starts itself, which then show a modal progress dialog;
	 * onRefresh clears it for pull loads, and LoadGalleries.onPostExecute sets it back to true.
	 */
	private boolean showLoadingDialog = true;
	private PullToRefreshListView galleriesList;
	/**
	 * Both items stay null until onCreateOptionsMenu runs with the paywall on, which is why
	 * refreshLoginButtons checks for null first.
	 */
	private MenuItem loginButton;
	private MenuItem logoutButton;
	/**
	 * Assigned only in initWidgets and only when PAYWALL_ACTIVE is set.
	 */
	private Paywall paywall;
	private SubscriptionDialog subscriptionDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery_jornais_menores);
		
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.title_gallery));
		tracker.send(MapBuilder.createAppView().build());
		
		// The registration is removed in onDestroy, but only if this instance is still the
		// registered listener.
		if(AppConfiguration.PAYWALL_ACTIVE){
			LoginManager.getInstance().setLoginOperationListener(this);
		}
		
		initWidgets();
		// This first load shows the progress dialog, because showLoadingDialog starts out true.
		refresh();
		super.onCreate(savedInstanceState);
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With the paywall on, a tap by a user who is not logged in shows the paywall instead of
		// opening the gallery.
		if(AppConfiguration.PAYWALL_ACTIVE){
			if(LoginManager.getInstance().isLogged()){
				startGalleryViewer((int) id);
			}else{
				paywall.check();
			}
		}else{
			startGalleryViewer((int) id);
		}
	}

	private void startGalleryViewer(int id){
		// FROYO is API level 8; older devices get GalleryViewerActivity.
		boolean isFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
		Intent i = new Intent(this, isFroyo ? NewGalleryViewerActivity.class : GalleryViewerActivity.class);
		// The adapter's item id, cast to int, is what the viewer receives as "galleryId".
		i.putExtra("galleryId", id);
		startActivity(i);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(AppConfiguration.PAYWALL_ACTIVE){
			getMenuInflater().inflate(R.menu.logout, menu);
			// This relies on the order in R.menu.logout: item 0 is login and item 1 is logout.
			loginButton = menu.getItem(0);
			logoutButton = menu.getItem(1);
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if(id == R.id.opt_login){
			subscriptionDialog.show();
		}else if(id == R.id.opt_logout){
			subscriptionDialog.initLogoffDialog();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void initWidgets(){
		if(AppConfiguration.PAYWALL_ACTIVE){
			paywall = (Paywall) findViewById(R.id.gallery_paywall);
		}
		galleriesList = (PullToRefreshListView) findViewById(R.id.list_galleries);
		galleriesList.setOnRefreshListener(this);
		galleriesList.getRefreshableView().setDivider(null);
		galleriesList.getRefreshableView().setFadingEdgeLength(0);
		// The dialog is created whatever the paywall flag is, so the menu handlers can always call
		// it.
		subscriptionDialog = new SubscriptionDialog(this);
	}
	
	private void refresh(){
		new LoadGalleries().execute();
	}
	
	private void refreshLoginButtons(){
		// Only loginButton is checked, because onCreateOptionsMenu assigns both items together.
		if(loginButton != null && AppConfiguration.PAYWALL_ACTIVE){
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}
	
	@Override
	public void onRefresh() {
		showLoadingDialog = false;
		refresh();
	}
	
	private class LoadGalleries extends AsyncTask<Void, Void, ArrayList<PhotoGallery>>{
		
		private ProgressDialog progress;
		
		@Override
		protected void onPreExecute() {
			if(showLoadingDialog){
				progress = new ProgressDialog(GalleryActivity_JornaisMenores.this);
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<PhotoGallery> doInBackground(Void... params) {
			if(HttpManager.getInstance().isConnected(GalleryActivity_JornaisMenores.this)){
				// The request URL is the gallery-list string resource followed by the channel
				// string resource.
				GalleryXmlParser.parse(GalleryActivity_JornaisMenores.this, getString(R.string.url_lista_galerias) + getString(R.string.url_channel));
			}
			GalleryDatabase db = new GalleryDatabase(GalleryActivity_JornaisMenores.this);
			// The database is opened and closed once per load on the background thread, so the
			// list reflects whatever the parse stored.
			ArrayList<PhotoGallery> galleries = db.selectAll();
			db.close();
			return galleries;
		}
		
		@Override
		protected void onPostExecute(ArrayList<PhotoGallery> result) {
			// Every load replaces the adapter with a new one instead of updating the old one.
			galleriesList.getRefreshableView().setAdapter(new GalleryListAdapter(GalleryActivity_JornaisMenores.this, result));
			// progress only exists when the dialog was shown; the flag may have changed since.
			if(progress != null){
				progress.dismiss();
			}
			// This is also called after the initial, non-pull load.
			galleriesList.onRefreshComplete();
			// The click listener is attached only after the first list has arrived, so taps cannot
			// happen before there is data.
			galleriesList.getRefreshableView().setOnItemClickListener(GalleryActivity_JornaisMenores.this);
			showLoadingDialog = true;
			super.onPostExecute(result);
		}

	
	}
	
	@Override
	public void onBackPressed() {
		if(AppConfiguration.PAYWALL_ACTIVE){
			// While the paywall is visible, Back hides it instead of leaving the activity.
			if(paywall.getVisibility() == View.VISIBLE){
				paywall.setVisibility(View.GONE);
			}else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		if(subscriptionDialog != null) subscriptionDialog.dismiss();
		// The login singleton no longer calls back this activity once it is gone.
		if(LoginManager.getInstance().getLoginOperationListener() == this) LoginManager.getInstance().setLoginOperationListener(null);
		super.onDestroy();
	}

	@Override
	public void onLoginSucces() {
		refreshLoginButtons();
		paywall.onLoginSucces();
		// After a login the code asks for authorization; its success reaches
		// onAuthorizationSucces, which passes it on to the paywall.
		LoginManager.getInstance().authorize("");
		subscriptionDialog.onLogin();
	}

	@Override
	public void onLoginFailure(String message) {
		subscriptionDialog.onLogout();
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLogoff() {
		subscriptionDialog.onLogout();
		refreshLoginButtons();
		paywall.onLogoff();
	}

	@Override
	public void onAuthorizationSucces() {
		paywall.onAuthorized();
	}

	@Override
	public void onAuthorizationFailure(String message) {
	}
		
}
