/*
 * Shows a news list for one subject at a time. Around it sit a subject picker, an ad banner at the
 * top of the list, and login controls when AppConfiguration.PAYWALL_ACTIVE is set.
 * LoadSubjectsTask reads the subjects from ArticlesDatabase, fetching them over HTTP when fewer
 * than three are stored. On success, updateSubjectsView makes one button per subject, selects the
 * first and calls refresh. refresh runs LoadArticlesTask, which stores the subject's feed when
 * connected and then reads its articles back into the list. Picking a subject or pulling the list
 * reruns that load, and showLoadingDialog chooses whether a dialog or the pull indicator marks it.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.model.Subject;
import com.quamevan.base.journal.utils.HtmlFormatter;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.base.journal.xml.ArticleXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshBase;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshListView;
import com.quamevan.phone.base.adapters.ArticleAdapter_JornaisMenores;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;

import java.util.ArrayList;

public class NewsActivity_JornaisMenores extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
		 AdapterView.OnItemClickListener, LoginManager.LoginOperationListener {

	/**
	 * Created in initWidgets and opened by the login menu item and the first-run button. The
	 * LoginManager callbacks below tell it the login result.
	 */
	private SubscriptionDialog subscriptionDialog;
	public static final String TAG = "NewsActivity";
	
	private PullToRefreshListView articlesList;
	private ListView list;
	
	private ArrayList<Subject> subjects;
	/**
	 * Null until updateSubjectsView sets it to the first subject, and onClickSubject replaces it
	 * later. refresh, onItemClick and the analytics call in LoadArticlesTask all read it.
	 */
	private Subject currentSubject;

	private Button btnSubjects;
	private Button btnInitial;
	private RelativeLayout containerSubjects;
	private LinearLayout containerButtons;

	/**
	 * Holds one button per subject, in the same order as subjects, so refreshSubjectsView can
	 * restyle them all.
	 */
	private ArrayList<Button> btns;

	private SharedPreferences prefs;
	/**
	 * True only while the "firstTime" preferences lack the "first_login" key. initWidgets writes
	 * that key on the first run, so later launches see false.
	 */
	private boolean first;
	
	private MenuItem loginButton;
	private MenuItem logoutButton;

	private SmartAdServerAd smartAd = new SmartAdServerAd();
	
	/**
	 * When true, the next LoadArticlesTask shows a ProgressDialog. onRefresh clears it so a pull
	 * uses the list's own indicator, and the task sets it back once that pull finishes.
	 */
	private boolean showLoadingDialog = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news_jornais_menores);
		
		if (AppConfiguration.PAYWALL_ACTIVE) {
			// Makes this activity the LoginManager's receiver for login, failure and logoff
			// events. onDestroy removes it only if it is still the registered listener.
			LoginManager.getInstance().setLoginOperationListener(this);
		}
		
		EasyTracker.getInstance(this);

		prefs = getSharedPreferences("firstTime", MODE_PRIVATE);
		first = !prefs.contains("first_login");
		
		// The static CONN_CHECK flag is cleared after the first check, so the offline alert shows
		// at most once while the flag stays false, not on every onCreate.
		if (AppConfiguration.CONN_CHECK) {
			if (!HttpManager.getInstance().isConnected(this)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.txt_title_offline_mode));
				builder.setMessage(getString(R.string.txt_offline_mode));
				builder.create().show();
			}
			AppConfiguration.CONN_CHECK = false;
		}
		
		initWidgets();
		// Starts only the background subject load. Click and pull listeners are attached later in
		// updateSubjectsView, so the buttons and the pull do nothing until subjects load
		// successfully.
		init();
		
		findViewById(R.id.img_logo).setOnLongClickListener(showVersion);
		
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
	public boolean onCreateOptionsMenu(Menu menu) {
		
		if (AppConfiguration.PAYWALL_ACTIVE) {
			getMenuInflater().inflate(R.menu.logout, menu);
			// The first two items of R.menu.logout are taken as login and logout. Their visibility
			// follows LoginManager.isLogged, so exactly one of them shows.
			loginButton = menu.getItem(0);
			logoutButton = menu.getItem(1);
			
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
			
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu is about to show, so the listener registration and the
		// login/logout visibility are reapplied from the current login state.
		if (AppConfiguration.PAYWALL_ACTIVE) {
			LoginManager.getInstance().setLoginOperationListener(this);	
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		if (itemId == R.id.opt_login) {
			subscriptionDialog.show();
		} else if (itemId == R.id.opt_logout) {
			subscriptionDialog.initLogoffDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_subjects) {
			containerSubjects.setVisibility(containerSubjects.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
		} else if (id == R.id.btn_initial_screen) {
			// The first-run button opens the subscription dialog and then hides itself.
			subscriptionDialog.show();
			btnInitial.setVisibility(View.GONE);
		}

	}

	@Override
	public void onRefresh() {
		showLoadingDialog = false;
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		// Skips the first two rows, the ad banner added in initWidgets being one of them. Position
		// 2 opens article index 0, and position 5 opens index 3.
		if(position > 1){
			Intent i = new Intent(this, ArticlesViewerActivity.class);
			i.putExtra("section", currentSubject.getName());
			i.putExtra("index", position - 2);
			startActivity(i);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open subject panel, next hides a visible first-run button, and only
		// otherwise leaves the screen. btnInitial is null when the paywall is off.
		if (containerSubjects.getVisibility() == View.VISIBLE) {
			containerSubjects.setVisibility(View.GONE);
			if (btnInitial != null) {
				btnInitial.setVisibility(View.GONE);
			}
		} else if (btnInitial == null || btnInitial.getVisibility() != View.VISIBLE) {
			super.onBackPressed();
		} else {
			btnInitial.setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoginSucces() {
		refreshLoginButtons();
		subscriptionDialog.onLogin();
	}

	@Override
	public void onLoginFailure(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		// On failure the message is shown and the dialog is returned to its logged-out state.
		subscriptionDialog.onLogout();
	}

	@Override
	public void onLogoff() {
		refreshLoginButtons();
		subscriptionDialog.onLogout(); 
	}

	@Override
	public void onAuthorizationSucces() {}
	
	@Override
	public void onAuthorizationFailure(String message) {}
	
	@Override
	protected void onDestroy() {
		if (subscriptionDialog != null) {
			subscriptionDialog.dismiss();
		}
		// The login singleton no longer calls back this activity once it is gone.
		if (LoginManager.getInstance().getLoginOperationListener() == this) {
			LoginManager.getInstance().setLoginOperationListener(null);
		}
		super.onDestroy();
	}

	private void initWidgets() {
		
		SmartAdServerAdBannerView banner;
		
		// The banner becomes a list header, which is why onItemClick offsets positions by two.
		banner = new SmartAdServerAdBannerView(this);
		
		articlesList = (PullToRefreshListView) findViewById(R.id.lst_articles);
		list = articlesList.getRefreshableView();
		list.addHeaderView(banner);

     	smartAd.init(banner, this, getString(R.string.smart_site_id), getString(R.string.smart_page_id), getString(R.string.smart_format_id) , "M", null, null);

		subscriptionDialog = new SubscriptionDialog(this);

		btnSubjects = (Button) findViewById(R.id.btn_subjects);

		containerSubjects = (RelativeLayout) findViewById(R.id.container_subjects);
		containerButtons = (LinearLayout) findViewById(R.id.container_subjects_btn);

		if (AppConfiguration.PAYWALL_ACTIVE) {
			btnInitial = (Button) findViewById(R.id.btn_initial_screen);
			// PAYWALL_CALLER is compared without case to pick the first-run button's background
			// and text. Any other value gets the generic ones.
			if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("PIO")) {
				btnInitial.setBackgroundResource(R.drawable.bg_inicial_screen_pio);
				btnInitial.setText(R.string.txt_tela_inicial_pio);
			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("DSM")) {
				btnInitial.setBackgroundResource(R.drawable.bg_inicial_screen);
				btnInitial.setText(R.string.txt_tela_inicial_dsm);
			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("JSC")) {
				btnInitial.setBackgroundResource(R.drawable.bg_inicial_screen_jsc);
				btnInitial.setText(R.string.txt_tela_inicial_jsc);
			} else {
				btnInitial.setBackgroundResource(R.drawable.bg_inicial_screen);
				btnInitial.setText(R.string.txt_tela_inicial);
			}
			// The button is visible only on a first run with nobody logged in; a logged-in first
			// run hides it.
			btnInitial.setVisibility(LoginManager.getInstance().isLogged() || !first ? View.GONE : View.VISIBLE);

			if (first) {
				SharedPreferences.Editor editor = prefs.edit();
				// Only the key's presence is checked later through prefs.contains, so the false
				// value itself never matters.
				editor.putBoolean("first_login", false);
				editor.commit();
			}

		}
	}

	private void initListeners() {
		// Called from updateSubjectsView after every successful subject load. The btnInitial
		// listener is guarded because that button is looked up only with the paywall on.
		btnSubjects.setOnClickListener(this);
		articlesList.setOnRefreshListener(this);
		if (AppConfiguration.PAYWALL_ACTIVE) {
			btnInitial.setOnClickListener(this);
		}
	}

	private void init() {
		new LoadSubjectsTask().execute();
	}

	private void refresh() {
		try {
			// Passes the subject's URL and name as the task's two parameters. If building them
			// throws, for example while currentSubject is still null, the exception is caught and
			// no load starts.
			new LoadArticlesTask().execute(currentSubject.getUrl(this), currentSubject.getName());
		} catch (Exception e) {
		}
	}

	private void updateSubjectsView() {

		// Needs at least one subject, because get(0) throws on an empty list. Each button carries
		// its Subject as a tag so onClickSubject can recover it.
		currentSubject = subjects.get(0);
		btns = new ArrayList<Button>();

		for (Subject s : subjects) {

			Button btn = new Button(this);
			btn.setText(s.getName());
			btn.setTag(s);
			btn.setOnClickListener(onClickSubject);

			containerButtons.addView(btn);

			btns.add(btn);

		}

		refreshSubjectsView();

		initListeners();
		refresh();

	}

	private void refreshSubjectsView() {

		for (Button btn : btns) {
			Subject s = (Subject) btn.getTag();
			// Subjects are matched by id, not by object identity, since the buttons' tags and
			// currentSubject can be different objects.
			if (currentSubject.getId() == s.getId()) {
				btn.setTextAppearance(this, R.style.selectedSubjectButton);
				btn.setBackgroundResource(R.drawable.bg_btn_subject_on);
			} else {
				btn.setTextAppearance(this, R.style.subjectButton);
				btn.setBackgroundResource(R.drawable.bg_btn_subject);
			}
		}

	}
	
	private void refreshLoginButtons() {
		// loginButton stays null until onCreateOptionsMenu runs. Until then this does nothing, and
		// onPrepareOptionsMenu applies the state later.
		if (loginButton != null && AppConfiguration.PAYWALL_ACTIVE) {
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}
	
	private View.OnClickListener onClickSubject = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Reads the Subject from the button's tag, restyles the buttons, then reloads. The
			// reload shows a dialog unless a pull load is still pending.
			Subject s = (Subject) v.getTag();
			currentSubject = s;
			refreshSubjectsView();
			refresh();

		}
	};

	private View.OnLongClickListener showVersion = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
		    Toast.makeText(NewsActivity_JornaisMenores.this, String.format("Version: %s", "1.4.4"), Toast.LENGTH_SHORT).show();
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};
	
	/**
	 * success stays true when no fetch is attempted, so stored subjects still show offline. The
	 * two HTML article templates are loaded into HtmlFormatter on every run, whatever the outcome.
	 */
	private class LoadSubjectsTask extends AsyncTask<Void, Void, Void> {

		private boolean success = true;

		@Override
		protected Void doInBackground(Void... params) {

			ArticlesDatabase db = new ArticlesDatabase(NewsActivity_JornaisMenores.this);

			subjects = db.getSubjects();

			// With two stored subjects and a connection, the subject feed at url_assuntos +
			// url_channel is parsed into the database and the subjects are read again.
			if (subjects.size() < 3 && HttpManager.getInstance().isConnected(NewsActivity_JornaisMenores.this)) {

				success = ArticleXmlParser.parseSubjects(NewsActivity_JornaisMenores.this,
						NewsActivity_JornaisMenores.this.
						getString(R.string.url_assuntos) + NewsActivity_JornaisMenores.this.getString(R.string.url_channel));
				subjects = db.getSubjects();

			}

			db.close();

			HtmlFormatter.setTemplate(HtmlFormatter.loadTemplate(NewsActivity_JornaisMenores.this, "noticia.html"));
			HtmlFormatter.setTemplateNoPhoto(HtmlFormatter.loadTemplate(NewsActivity_JornaisMenores.this, "noticia_nophoto.html"));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// On failure, no buttons, listeners or article load follow.
			if (success) {
				updateSubjectsView();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * params[0] is the feed URL and params[1] the subject name, which is the key for reading
	 * articles back.
	 */
	private class LoadArticlesTask extends AsyncTask<String, Integer, ArrayList<Article>> {

		private ProgressDialog progress;
		private boolean success = true;

		@Override
		protected void onPreExecute() {

			if(showLoadingDialog){
				progress = new ProgressDialog(NewsActivity_JornaisMenores.this);
				progress.setMessage("Carregando...");
				progress.show();
			}

			super.onPreExecute();
		}

		@Override
		protected ArrayList<Article> doInBackground(String... params) {

			ArrayList<Article> articles;

			// Offline, parsing is skipped and success stays true, so the stored articles for that
			// subject are shown.
			if (HttpManager.getInstance().isConnected(NewsActivity_JornaisMenores.this)) {
				success = ArticleXmlParser.parse(NewsActivity_JornaisMenores.this, params[0], params[1]);
			}

			ArticlesDatabase db = new ArticlesDatabase(NewsActivity_JornaisMenores.this);
			articles = db.getArticles(params[1]);
			db.close();

			return articles;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {

			if (success) {
				// Each load builds a new adapter, and each success records an app view named
				// title_news + "/" + subject name. On failure a toast is shown and the previous
				// list stays.
				ArticleAdapter_JornaisMenores adapter = new ArticleAdapter_JornaisMenores(NewsActivity_JornaisMenores.this, result);
				articlesList.getRefreshableView().setAdapter(adapter);
				articlesList.getRefreshableView().setOnItemClickListener(NewsActivity_JornaisMenores.this);
				Tracker v3EasyTracker = EasyTracker.getInstance(NewsActivity_JornaisMenores.this);
				v3EasyTracker.set("&cd", NewsActivity_JornaisMenores.this.getString(R.string.title_news) + "/" + currentSubject.getName());
				v3EasyTracker.send(MapBuilder.createAppView().build());				
			} else {
				Toast.makeText(NewsActivity_JornaisMenores.this, "Não foi possível carregar notícias", Toast.LENGTH_SHORT).show();
			}

			// The dialog exists only when showLoadingDialog was true at start; the flag may have
			// changed since (a pull during this load). If dismiss throws, it is hidden instead.
			if(progress != null){
				try {
					progress.dismiss();
				} catch (Exception e) {
					if (progress != null) {
						progress.hide();
					}
				}
			}else{
				// With no dialog this load was a pull, so the pull indicator is ended and dialogs
				// are restored for the next load.
				articlesList.onRefreshComplete();
				showLoadingDialog = true;
			}

			super.onPostExecute(result);
		}
	}

}
