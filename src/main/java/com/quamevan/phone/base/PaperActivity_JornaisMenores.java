package com.quamevan.phone.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quamevan.base.journal.db.PaperDatabase;
import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.model.Supplement;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.base.journal.widget.WebImageView;
import com.quamevan.base.journal.xml.PaperXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.phone.base.adapters.PaperListAdapter;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

/**
 * Paper tab. Lists the editions stored in PaperDatabase, refreshed from the editions feed when
 * online. Choosing an edition loads its supplements and shows them; choosing a supplement opens
 * its pages in PagesViewerActivity_JornaisMenores. With AppConfiguration.SUBSCRIBERS_ACTIVE, an
 * edition opens only for a logged-in user or when it is free or bought; otherwise the
 * subscription dialog is shown.
 */
public class PaperActivity_JornaisMenores extends Activity implements AdapterView.OnItemClickListener,
		View.OnClickListener, LoginManager.LoginOperationListener {

	public static final String TAG = "PaperActivity";

	/**
	 * Child 0 of the switcher holds the editions list and child 1 the supplements of the chosen
	 * edition.
	 */
	private ViewSwitcher switcher;
	private ListView editionsList;
	private TextView txtEditionDate;
	private LinearLayout containerSupplements;

	private Edition edition;

	private MenuItem loginButton;
	private MenuItem logoutButton;
	private SubscriptionDialog subscriptionDialog;
	private LoadEditions loadEditions;
	private LoadEdition loadEdition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_paper_jornais_menores);

		Tracker tracker = EasyTracker.getInstance(this);
		tracker.set("&cd", getString(R.string.title_paper));
		tracker.send(MapBuilder.createAppView().build());

		// The subscription dialog opened by a locked edition also logs in, so this screen listens
		// whenever either the paywall or the subscribers check is on.
		if (AppConfiguration.PAYWALL_ACTIVE || AppConfiguration.SUBSCRIBERS_ACTIVE) {
			LoginManager.getInstance().setLoginOperationListener(this);
		}

		initWidgets();
		loadEditions = (LoadEditions) new LoadEditions().execute();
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
	protected void onDestroy() {
		// The loads belong to this screen: their dialogs close with it and their results are
		// dropped. A rotated screen loads its editions again.
		loadEditions.cancel(false);
		loadEditions.progress.dismiss();
		if (loadEdition != null) {
			loadEdition.cancel(false);
			loadEdition.progress.dismiss();
		}
		if (subscriptionDialog != null) subscriptionDialog.dismiss();
		// The login singleton no longer calls back this activity once it is gone.
		if (LoginManager.getInstance().getLoginOperationListener() == this) LoginManager.getInstance().setLoginOperationListener(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (AppConfiguration.PAYWALL_ACTIVE) {
			getMenuInflater().inflate(R.menu.logout, menu);
			// Depends on R.menu.logout listing the login item first and the logout item second.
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
		if (id == R.id.opt_login) {
			subscriptionDialog.show();
		} else if (id == R.id.opt_logout) {
			subscriptionDialog.initLogoffDialog();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Back first returns from the supplements to the editions list.
		if (switcher.getDisplayedChild() == 1) {
			switcher.setDisplayedChild(0);
		} else {
			super.onBackPressed();
		}
	}

	private void initWidgets() {
		switcher = (ViewSwitcher) findViewById(R.id.switcher_editions);
		editionsList = (ListView) findViewById(R.id.list_edition);
		editionsList.setOnItemClickListener(this);
		txtEditionDate = (TextView) findViewById(R.id.txt_edition_date);
		containerSupplements = (LinearLayout) findViewById(R.id.container_suplements);
		findViewById(R.id.btn_list_editions).setOnClickListener(this);
		subscriptionDialog = new SubscriptionDialog(this);
	}

	/**
	 * Same rule as TabletsEditionButton.check: with subscriptions inactive every edition is
	 * available.
	 */
	private boolean isAvailable(Edition edition) {
		if (AppConfiguration.SUBSCRIBERS_ACTIVE) {
			return LoginManager.getInstance().isLogged() || edition.isFree() || edition.isBought();
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Edition chosen = (Edition) parent.getAdapter().getItem(position);
		if (isAvailable(chosen)) {
			loadEdition = (LoadEdition) new LoadEdition().execute(chosen);
		} else {
			subscriptionDialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_list_editions) {
			switcher.setDisplayedChild(0);
		} else if (v.getTag() instanceof Supplement) {
			startPagesViewer((Supplement) v.getTag());
		}
	}

	private void startPagesViewer(Supplement supplement) {
		Intent i = new Intent(this, PagesViewerActivity_JornaisMenores.class);
		i.putExtra("editionID", edition.getPurchaseID());
		i.putExtra("suplementID", supplement.getId());
		i.putExtra("gaDate", edition.getDate());
		startActivity(i);
	}

	/**
	 * One tile per supplement, showing its name and the thumb of its first page. The tile carries
	 * its supplement as tag for onClick.
	 */
	private void showEdition() {
		txtEditionDate.setText(edition.getDate());
		containerSupplements.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		for (Supplement supplement : edition.getSupplements()) {
			View tile = inflater.inflate(R.layout.item_paper_internal, containerSupplements, false);
			((TextView) tile.findViewById(R.id.txt_thumb_impressa)).setText(supplement.getName());
			if (supplement.getPages() != null && !supplement.getPages().isEmpty()) {
				WebImageView thumb = (WebImageView) tile.findViewById(R.id.img_thumb_impressa);
				thumb.setRoundCorners(false);
				thumb.load(supplement.getPages().get(0).getThumb());
			}
			tile.setTag(supplement);
			tile.setOnClickListener(this);
			containerSupplements.addView(tile);
		}
		switcher.setDisplayedChild(1);
	}

	private void refreshLoginButtons() {
		// loginButton stays null until the options menu is created.
		if (loginButton != null && AppConfiguration.PAYWALL_ACTIVE) {
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}

	@Override
	public void onLoginSucces() {
		refreshLoginButtons();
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
	}

	@Override
	public void onAuthorizationSucces() {
	}

	@Override
	public void onAuthorizationFailure(String message) {
	}

	/**
	 * Refreshes the editions table from the feed when online, then lists what is stored.
	 */
	private class LoadEditions extends AsyncTask<Void, Void, ArrayList<Edition>> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(PaperActivity_JornaisMenores.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Edition> doInBackground(Void... params) {
			if (HttpManager.getInstance().isConnected(PaperActivity_JornaisMenores.this)) {
				PaperXmlParser.parse(PaperActivity_JornaisMenores.this, getString(R.string.url_impressa));
			}
			PaperDatabase db = new PaperDatabase(PaperActivity_JornaisMenores.this);
			ArrayList<Edition> editions = db.selectEditions();
			db.close();
			return editions;
		}

		@Override
		protected void onPostExecute(ArrayList<Edition> result) {
			editionsList.setAdapter(new PaperListAdapter(PaperActivity_JornaisMenores.this, result));
			progress.dismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Refreshes the supplements and pages of one edition when online, then reads the whole edition
	 * back from the database.
	 */
	private class LoadEdition extends AsyncTask<Edition, Void, Edition> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(PaperActivity_JornaisMenores.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Edition doInBackground(Edition... params) {
			// Offline the parser is skipped, since it deletes the stored supplements before
			// downloading; the cached ones are shown instead.
			if (HttpManager.getInstance().isConnected(PaperActivity_JornaisMenores.this)) {
				PaperXmlParser.parse(PaperActivity_JornaisMenores.this, params[0]);
			}
			PaperDatabase db = new PaperDatabase(PaperActivity_JornaisMenores.this);
			Edition loaded = db.selectEdition(params[0].getPurchaseID());
			db.close();
			return loaded;
		}

		@Override
		protected void onPostExecute(Edition result) {
			progress.dismiss();
			edition = result;
			showEdition();
			super.onPostExecute(result);
		}
	}
}
