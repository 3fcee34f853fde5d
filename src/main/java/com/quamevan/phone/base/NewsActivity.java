/*
 * Lists news articles for one subject at a time in a pull-to-refresh list with an ad banner as its
 * header. Startup runs as a chain: onCreate calls initWidgets and init, init starts
 * LoadSubjectsTask, and on success updateSubjectsView builds one button per subject, selects the
 * first, attaches the listeners and starts LoadArticlesTask. Each article load parses the remote
 * feed when the device is connected (JSON for "Destaques", XML for every other subject) and then
 * reads that subject's articles from ArticlesDatabase. currentSubject is shared between the
 * subject buttons, refresh and the analytics screen name. The login callbacks and the
 * showLoadingDialog handling follow the same pattern as the gallery screen.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.quamevan.base.journal.xml.ArticleJsonParser;
import com.quamevan.base.journal.xml.ArticleXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshBase;
import com.quamevan.common.widgets.pulltorefresh.PullToRefreshListView;
import com.quamevan.phone.base.adapters.ArticleAdapter;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;

import java.util.ArrayList;

public class NewsActivity extends Activity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener,
	AdapterView.OnItemClickListener, LoginManager.LoginOperationListener {
	
	public static final String TAG = "NewsActivity";
	private PullToRefreshListView articlesList;
	private ArrayList<Subject> subjects;
	private Subject currentSubject;
	private ArrayList<Button> btns;
	private Button btnSubjects, btnInitial;
	private LinearLayout containerButtons;
	private RelativeLayout containerSubjects;
	/**
	 * Cleared by onRefresh so a pull load shows no progress dialog; LoadArticlesTask sets it back
	 * to true when a load without a dialog finishes.
	 */
	private boolean showLoadingDialog = true;
	private MenuItem loginButton, logoutButton;
	private SubscriptionDialog subscriptionDialog;
	private SmartAdServerAd smartAd = new SmartAdServerAd();
	private SharedPreferences prefs;
	/**
	 * True when the "firstTime" preferences have no "first_login" key, that is, on the first run;
	 * it decides whether btnInitial is shown.
	 */
	private boolean first = false;
	private ListView list;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_news);
		if(AppConfiguration.PAYWALL_ACTIVE){
			LoginManager.getInstance().setLoginOperationListener(this);
		}
		EasyTracker.getInstance(this);
		prefs = getSharedPreferences("firstTime", Context.MODE_PRIVATE);
		first = !(prefs.contains("first_login"));
		
		// CONN_CHECK is a static flag that is cleared after one check, so later creations skip the
		// offline alert unless something sets the flag again.
		if(AppConfiguration.CONN_CHECK){
			if(!HttpManager.getInstance().isConnected(this)){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.txt_title_offline_mode));
				builder.setMessage(getString(R.string.txt_offline_mode));
				builder.create().show();
			}
			AppConfiguration.CONN_CHECK = false;
		}
		
		initWidgets();
		init();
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
		if(AppConfiguration.PAYWALL_ACTIVE){
			// As on the gallery screen, item 0 of R.menu.logout is login and item 1 is logout.
			getMenuInflater().inflate(R.menu.logout, menu);
			loginButton = menu.getItem(0);
			logoutButton = menu.getItem(1);
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(AppConfiguration.PAYWALL_ACTIVE){
			// The activity registers as the single login listener again every time the menu is
			// about to show, because other screens, such as the gallery, also set that listener.
			LoginManager.getInstance().setLoginOperationListener(this);
			// loginButton is already set here, because onCreateOptionsMenu runs before the first
			// onPrepareOptionsMenu.
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
		return super.onPrepareOptionsMenu(menu);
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
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if(id == R.id.btn_subjects){
			// The subjects button toggles the subjects panel between shown and hidden.
			containerSubjects.setVisibility(containerSubjects.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}else if(id == R.id.btn_initial_screen){
			// The first-run button opens the subscription dialog and hides itself, so it does not
			// come back until the next creation.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The first two list positions are not articles; the ad banner added as a header is one of
		// them. Position 2 is article 0, so, for example, position 5 opens index 3.
		if(position > 1){
			Intent i = new Intent(this, ArticlesViewerActivity.class);
			i.putExtra("section", currentSubject.getName());
			i.putExtra("index", position - 2);
			startActivity(i);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the subjects panel, also hiding the first-run button, then hides the
		// first-run button alone, and only after that leaves the activity.
		if(containerSubjects.getVisibility() == View.VISIBLE){
			containerSubjects.setVisibility(View.GONE);
			if(btnInitial != null){
				btnInitial.setVisibility(View.GONE);
			}
		}else if(btnInitial != null && btnInitial.getVisibility() == View.VISIBLE){
			btnInitial.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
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
		subscriptionDialog.onLogout();
	}
	
	@Override
	public void onLogoff() {
		refreshLoginButtons();
		subscriptionDialog.onLogout();
	}
	
	@Override
	public void onAuthorizationSucces() {
	}
	
	@Override
	public void onAuthorizationFailure(String message) {
	}
	
	@Override
	protected void onDestroy() {
		if(subscriptionDialog != null) subscriptionDialog.dismiss();
		// The login singleton no longer calls back this activity once it is gone.
		if(LoginManager.getInstance().getLoginOperationListener() == this) LoginManager.getInstance().setLoginOperationListener(null);
		super.onDestroy();
	}
	
	private void initWidgets(){
		SmartAdServerAdBannerView banner = new SmartAdServerAdBannerView(this);
		articlesList = (PullToRefreshListView) findViewById(R.id.lst_articles);
		list = articlesList.getRefreshableView();
		// The banner becomes a list header before any adapter is set, which older ListView
		// versions require for addHeaderView.
		list.addHeaderView(banner);
		smartAd.init(banner, NewsActivity.this, getString(R.string.smart_site_id), getString(R.string.smart_page_id), getString(R.string.smart_format_id), "M", null, null);
		subscriptionDialog = new SubscriptionDialog(this);
		btnSubjects = (Button) findViewById(R.id.btn_subjects);
		containerSubjects = (RelativeLayout) findViewById(R.id.container_subjects);
		containerButtons = (LinearLayout) findViewById(R.id.container_subjects_btn);
		if(AppConfiguration.PAYWALL_ACTIVE){
			btnInitial = (Button) findViewById(R.id.btn_initial_screen);
			// The first-run button is shown only when no user is logged in and this is the first
			// run.
			btnInitial.setVisibility(!LoginManager.getInstance().isLogged() && first ? View.VISIBLE : View.GONE);
			if(first){
				// Only whether the key exists is checked, so the stored false simply marks that
				// the first run has happened.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("first_login", false);
				editor.commit();
			}
		}
	}
	
	/**
	 * This runs only from updateSubjectsView, so the subjects button and pull-to-refresh stay
	 * inactive until subjects have loaded.
	 */
	private void initListeners(){
		btnSubjects.setOnClickListener(this);
		articlesList.setOnRefreshListener(this);
		if(AppConfiguration.PAYWALL_ACTIVE){
			btnInitial.setOnClickListener(this);
		}
	}
	
	private void init(){
		new LoadSubjectsTask().execute();
	}
	
	private void refresh(){
		try {
			new LoadArticlesTask().execute(currentSubject.getUrl(this), currentSubject.getName());
		} catch (Exception e) { }
	}
	
	private void updateSubjectsView(){
		// The first subject in the database order becomes the current one.
		currentSubject = subjects.get(0);
		btns = new ArrayList<Button>();
		for(Subject s : subjects){
			Button btn = new Button(this);
			btn.setText(s.getName());
			btn.setTag(s);
			btn.setOnClickListener(onClickSubject);
			// Buttons are added to the panel once for each successful LoadSubjectsTask.
			containerButtons.addView(btn);
			btns.add(btn);
		}
		refreshSubjectsView();
		initListeners();
		refresh();
	}
	
	private void refreshSubjectsView(){
		for(Button btn : btns){
			Subject s = (Subject) btn.getTag();
			// Subjects are compared by id; only the current subject's button gets the selected
			// style and background.
			if(currentSubject.getId() == s.getId()){
				btn.setTextAppearance(this, R.style.selectedSubjectButton);
				btn.setBackgroundResource(R.drawable.bg_btn_subject_on);
			}else{
				btn.setTextAppearance(this, R.style.subjectButton);
				btn.setBackgroundResource(R.drawable.bg_btn_subject);
			}
		}
	}
	
	private void refreshLoginButtons(){
		if(loginButton != null && AppConfiguration.PAYWALL_ACTIVE){
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}
	
	private View.OnClickListener onClickSubject = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Subject s = (Subject) view.getTag();
			// Tapping a subject makes it current, restyles all the buttons and reloads the list;
			// the panel stays open.
			currentSubject = s;
			refreshSubjectsView();
			refresh();
		}
	};
	
	private class LoadSubjectsTask extends AsyncTask<Void, Void, Void>{
		
		private boolean success = true;
		
		@Override
		protected Void doInBackground(Void... params) {
			ArticlesDatabase db = new ArticlesDatabase(NewsActivity.this);
			subjects = db.getSubjects();
			// The remote subject list is fetched only when fewer than three subjects are stored
			// and the device is connected; otherwise success stays true and the stored subjects
			// are used.
			if(subjects.size() < 3 && HttpManager.getInstance().isConnected(NewsActivity.this)){
				success = ArticleXmlParser.parseSubjects(NewsActivity.this, getString(R.string.url_assuntos) + getString(R.string.url_channel));
				subjects = db.getSubjects();
			}
			db.close();
			
			// The HTML templates are loaded here on the background thread and stored in
			// HtmlFormatter, to be used later when articles are formatted.
			HtmlFormatter.setTemplate(HtmlFormatter.loadTemplate(NewsActivity.this, "noticia.html"));
			HtmlFormatter.setTemplateNoPhoto(HtmlFormatter.loadTemplate(NewsActivity.this, "noticia_nophoto.html"));
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(success){
				// When the subject parse fails, no buttons, listeners or article load are set up.
				updateSubjectsView();
			}
			super.onPostExecute(result);
		}
	}
	
	private class LoadArticlesTask extends AsyncTask<String, Integer, ArrayList<Article>> {

		private boolean success = true;
		private ProgressDialog progress;
		@Override
		protected void onPreExecute() {
			if(showLoadingDialog){
				progress = new ProgressDialog(NewsActivity.this);
				progress.setMessage("Carregando...");
				progress.show();
			}
			super.onPreExecute();
		}

		@Override
		protected ArrayList<Article> doInBackground(String... params) {
			if(HttpManager.getInstance().isConnected(NewsActivity.this)){
				// params[0] is the subject URL and params[1] the subject name, which also picks
				// the parser and is the database key.
				if(!"Destaques".equals(params[1])){
					success = ArticleXmlParser.parse(NewsActivity.this, params[0], params[1]);
				}else
					success = ArticleJsonParser.parseJson(NewsActivity.this, params[0], params[1]);
			}
			ArticlesDatabase db = new ArticlesDatabase(NewsActivity.this);
			// Stored articles are read even when offline, and in that case success stays true, so
			// cached articles are shown.
			ArrayList<Article> articles = db.getArticles(params[1]);
			db.close();
			
			return articles;
		}

		@Override
		protected void onPostExecute(ArrayList<Article> result) {
			if(success){
				// The adapter gets the database rows, not what the parser returned.
				ArticleAdapter adapter = new ArticleAdapter(NewsActivity.this, result);

				articlesList.getRefreshableView().setAdapter(adapter);
				articlesList.getRefreshableView().setOnItemClickListener(NewsActivity.this);
				
				Tracker tracker = EasyTracker.getInstance(NewsActivity.this);				
				// The analytics screen name is the news title, a slash and the subject name, for
				// example "<title>/Destaques".
				tracker.set("&cd",  getString(R.string.title_news) + "/" + currentSubject.getName());
				tracker.send(MapBuilder.createAppView().build());
			}else{
				Toast.makeText(NewsActivity.this, "Não foi possível carregar notícias", Toast.LENGTH_SHORT).show();
			}
			// progress exists only when the dialog was shown; the flag may have changed since (a
			// pull during this load). If dismiss throws, hide is tried so the dialog does not stay visible.
			if(progress != null){
				try{
					progress.dismiss();
				}catch (Exception e) {
					if(progress != null) progress.hide();
				}
			}else{
				// A load started without a dialog ends here: this stops the pull indicator and
				// sets the flag so the next load that is not a pull shows the dialog again.
				articlesList.onRefreshComplete();
				showLoadingDialog = true;
			}
			super.onPostExecute(result);
		}		
	}

}
