/*
 * Lists photo galleries in a pull-to-refresh list and opens a viewer for the tapped one, gating
 * that behind login when the paywall is active. Each load runs LoadGalleries, on create and on
 * every pull. When online, the task parses the server gallery list into the database; then it
 * reads all galleries from the database and sets a new adapter. showLoadingDialog is shared
 * between onRefresh and the task to leave out the progress dialog for pulls. With the paywall on,
 * this activity is the LoginManager listener, and login events update the menu items, the paywall
 * and the subscription dialog; onDestroy dismisses the dialog and drops the registration.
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

public class GalleryActivity extends Activity implements 
	AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener, LoginManager.LoginOperationListener{

	public static final String TAG = "GalleryActivity";
	// view vars
	private PullToRefreshListView galleriesList;
	private Paywall paywall;
	private MenuItem loginButton, logoutButton;

	/**
	 * Controls whether the next load shows a progress dialog; onRefresh clears it for
	 * pull-to-refresh and each finished load sets it back.
	 */
	private boolean showLoadingDialog = true;
	
	private SubscriptionDialog subscriptionDialog;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_gallery);

		//track important info
		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.title_gallery));
		// Records an app view of this screen with the gallery title as the screen name.
		tracker.send(MapBuilder.createAppView().build());
		
		if(AppConfiguration.PAYWALL_ACTIVE){
			LoginManager.getInstance().setLoginOperationListener(this);
		}	

		initWidgets();
		refresh();

		super.onCreate(savedInstanceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		EasyTracker.getInstance(this).activityStart(this);
		super.onStart();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();		
		comScore.onEnterForeground();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		comScore.onExitForeground();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(AppConfiguration.PAYWALL_ACTIVE){
			// With the paywall on, a logged-in user opens the gallery; anyone else gets the
			// paywall check instead.
			if(LoginManager.getInstance().isLogged()){
				// The row id given by the list adapter is passed as the gallery id, narrowed to
				// int.
				startGalleryViewer((int)id);
			}
			else{
				paywall.check();
			}
		}
		else{				
			startGalleryViewer((int)id);
		}
	}
	
	private void startGalleryViewer(int galleryId){
		// API level 8 (Froyo) and above get NewGalleryViewerActivity; older devices get
		// GalleryViewerActivity.
		boolean isFroyo = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;

		Intent i = new Intent(this, isFroyo ? NewGalleryViewerActivity.class
				: GalleryViewerActivity.class);
		i.putExtra("galleryId", galleryId);
		
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(AppConfiguration.PAYWALL_ACTIVE){
			getMenuInflater().inflate(R.menu.logout, menu);
			// The first two items of the logout menu are taken as login and logout; exactly one of
			// them is visible, following the login state.
			loginButton = menu.getItem(0);
			logoutButton = menu.getItem(1);
			
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.opt_login) {
			// subscriptionDialog is created in initWidgets, which onCreate calls, so it exists
			// once the menu is shown.
			subscriptionDialog.show();
		} else if (itemId == R.id.opt_logout) {
			subscriptionDialog.initLogoffDialog();
		}
		
		return super.onOptionsItemSelected(item);
	}

	private void initWidgets() {
		if(AppConfiguration.PAYWALL_ACTIVE){
			paywall = (Paywall) findViewById(R.id.gallery_paywall);
		}
		// init list
		galleriesList = (PullToRefreshListView) findViewById(R.id.list_galleries);
		galleriesList.setOnRefreshListener(this);
		
		galleriesList.getRefreshableView().setDivider(null);
		galleriesList.getRefreshableView().setFadingEdgeLength(0);
		
		subscriptionDialog = new SubscriptionDialog(this);
	}

	private void refresh() {
		new LoadGalleries().execute();
	}

	private void refreshLoginButtons() {
		// loginButton is null until onCreateOptionsMenu has run, so login events arriving earlier
		// leave the menu alone.
		if(loginButton != null && AppConfiguration.PAYWALL_ACTIVE){
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}

	/**
	 * @class LoadGalleries
	 * 
	 */
	private class LoadGalleries extends
			AsyncTask<Void, Void, ArrayList<PhotoGallery>> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			// The flag is false only for a pull-to-refresh load. progress exists only when the
			// flag was true here, so onPostExecute checks progress, not the flag, which a pull or
			// another load's end may change in between.
			if (showLoadingDialog) {
				progress = new ProgressDialog(GalleryActivity.this);
				progress.setMessage("Carregando...");
				progress.show();
			}

			super.onPreExecute();
		}

		@Override
		protected ArrayList<PhotoGallery> doInBackground(Void... params) {

			// pull galleries from server only if has internet access
			if (HttpManager.getInstance().isConnected(GalleryActivity.this)) {
				// update database
				GalleryXmlParser.parse(GalleryActivity.this,
						getString(R.string.url_lista_galerias)
								+ getString(R.string.url_channel));
			}

			// load data from database
			GalleryDatabase db = new GalleryDatabase(GalleryActivity.this);
			// Reads the database whether or not the server update ran, so without a connection the
			// galleries stored by an earlier load are shown.
			ArrayList<PhotoGallery> galleries = db.selectAll();
			db.close();

			return galleries;
		}

		@Override
		protected void onPostExecute(ArrayList<PhotoGallery> result) {
			// load adapter
			galleriesList.getRefreshableView().setAdapter(new GalleryListAdapter(GalleryActivity.this,
					result));

			if (progress != null) {
				progress.dismiss();
			}

			// Ends the pull-to-refresh animation.
			galleriesList.onRefreshComplete();
			
			// Taps are handled only once a load has finished and set its adapter.
			galleriesList.getRefreshableView().setOnItemClickListener(GalleryActivity.this);

			showLoadingDialog = true;

			super.onPostExecute(result);
		}

	}

	@Override
	public void onRefresh() {
		showLoadingDialog = false;
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		if(AppConfiguration.PAYWALL_ACTIVE){
			// A visible paywall is closed by Back instead of leaving the screen.
			if(paywall.getVisibility() == View.VISIBLE){
				paywall.setVisibility(View.GONE);
			}
			else{
				super.onBackPressed();
			}
		}
		else{
			super.onBackPressed();
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		if(subscriptionDialog != null){
			// Dismissed so the dialog does not outlive the activity window.
			subscriptionDialog.dismiss();
		}
		// The login singleton no longer calls back this activity once it is gone.
		if(LoginManager.getInstance().getLoginOperationListener() == this){
			LoginManager.getInstance().setLoginOperationListener(null);
		}
		super.onDestroy();
	}
	
	@Override
	public void onLoginSucces() {
		refreshLoginButtons();
		paywall.onLoginSucces();
		// After a login the menu, paywall and subscription dialog are updated and authorization is
		// requested from LoginManager.
		LoginManager.getInstance().authorize("");
		subscriptionDialog.onLogin();
	}

	@Override
	public void onLoginFailure(String error) {
		// A failed login resets the subscription dialog to its logged-out state and shows the
		// error text.
		subscriptionDialog.onLogout();
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAuthorizationSucces() {
		// The paywall view is set only with the paywall active, the same condition under which
		// this activity registers for these callbacks.
		paywall.onAuthorized();
	}

	@Override
	public void onAuthorizationFailure(String error) {
	}

	@Override
	public void onLogoff() {
		subscriptionDialog.onLogout();
		refreshLoginButtons();
		paywall.onLogoff();
	}

}
