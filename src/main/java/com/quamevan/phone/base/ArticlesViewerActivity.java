/*
 * Shows the stored articles of one section in a swipeable pager and shares the current article's
 * link after shortening it. The text size is chosen from a dialog and kept in shared preferences.
 * onCreate reads the saved size and wires the widgets; init then reads the intent's "section" and
 * "index" and starts LoadArticlesTask. That task reads the database off the main thread and, when
 * done, builds the adapter, applies the text size and jumps to the index. When the paywall is
 * active the screen registers as the LoginManager listener and passes login and logoff events to
 * the Paywall view; onDestroy drops that registration if it is still its own.
 */
package com.quamevan.phone.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;
import com.quamevan.common.utils.URLUTF8Encoder;
import com.quamevan.phone.base.adapters.ArticlesViewerAdapter;
import com.quamevan.phone.base.widget.Paywall;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

@SuppressLint("SetJavaScriptEnabled")
public class ArticlesViewerActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener, DialogInterface.OnClickListener, LoginManager.LoginOperationListener{

	public static final String TAG = "ArticlesViewer";
	
	//Constants;
	private final String textSizes[] = { "Muito pequeno", "Pequeno", "Médio", "Grande",
			"Muito Grande" };
	
	// Components;	
	private TextView txtTitle;
	private Button btnText;
	private Button btnShare;
	private ViewPager pager;
	private Paywall paywall;
	
	//Utils
	private ArticlesDatabase db;
	private SharedPreferences preferences;
	
	//Control vars
	private int current = 0;
	private ArticlesViewerAdapter adapter;
	private ArrayList<Article> articles;	
	/**
	 * Index into textSizes, read from the "size" key of the "TextSize" preferences in onCreate;
	 * the default 2 is the middle size.
	 */
	private int currentTextSize = 2;
	private String section = "";
	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_viewer);
		
		EasyTracker.getInstance(this);
		preferences = getSharedPreferences(
				"TextSize", MODE_PRIVATE);
		currentTextSize = preferences.getInt("size", 2); //The default text size is medium
		
		initWidgets();
		init();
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

	@Override
	protected void onDestroy() {
		// init registered this screen; the singleton lets go of it once it is gone.
		if (LoginManager.getInstance().getLoginOperationListener() == this) {
			LoginManager.getInstance().setLoginOperationListener(null);
		}
		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_text) {
			choseTextSize();
		} else if (id == R.id.btn_share) {
			share();
		}
	}

	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// which is the position of the tapped choice in textSizes; it is applied to the pager at
		// once and saved so the next viewer opens with it.
		currentTextSize = which;
		changeTextSize();
		
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("size", currentTextSize);
		editor.commit();
		
		dialog.dismiss();		
	}

	private void changeTextSize(){				
		adapter.setTextSize(currentTextSize);
	}
	
	private void initWidgets() {
		
		txtTitle = (TextView) findViewById(R.id.txt_section_title);
		
		btnText = (Button) findViewById(R.id.btn_text);
		btnText.setOnClickListener(this);
		
		btnShare = (Button) findViewById(R.id.btn_share);
		btnShare.setOnClickListener(this);
		
		pager = (ViewPager) findViewById(R.id.pg_articles);
		pager.setOnPageChangeListener(this);
		
		//check paywall active
		if(AppConfiguration.PAYWALL_ACTIVE){
			// The paywall view is looked up only with the paywall active, so paywall stays null
			// otherwise.
			paywall = (Paywall) findViewById(R.id.news_paywall);
			paywall.check();
		}
	}
	
	private void init() {
		//init login manager
		if(AppConfiguration.PAYWALL_ACTIVE){
			// Registering only when the paywall is active means the login callbacks below only
			// arrive when paywall is non-null.
			LoginManager.getInstance().setLoginOperationListener(this);
		}
		
		//get intent extras
		Intent i = getIntent();
		// Without extras the section stays an empty string and the index stays 0.
		if(i != null && i.getExtras() != null){
			section = i.getExtras().getString("section");
			current = i.getExtras().getInt("index", 0);
		}
		
		refresh();
		
	}
	
	private void refresh() {		
		new LoadArticlesTask().execute();
	}

	private void choseTextSize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Tamanho de texto");
		builder.setSingleChoiceItems(textSizes, currentTextSize, this);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void share(){
		// articles is null until LoadArticlesTask has finished, and a section may have no stored
		// articles; then there is nothing to share.
		if (articles == null || current >= articles.size()) {
			return;
		}
		Article currentArticle = articles.get(current); 
		
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		
		ShortUrl task = new ShortUrl();
		task.setShareIntent(i);
		task.execute(currentArticle.getLink());
		
	}
	
	/**
	 * Forwards the new login state to the paywall view.
	 */
	@Override
	public void onLoginSucces() {
		paywall.onLoginSucces();		
	}

	@Override
	public void onLoginFailure(String error) {
		paywall.onLogoff();
		Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAuthorizationSucces() {
	}

	@Override
	public void onAuthorizationFailure(String error) {
	}

	@Override
	public void onLogoff() {
		paywall.onLogoff();		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrollStateChanged(int)
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageScrolled(int, float, int)
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	/* (non-Javadoc)
	 * @see android.support.v4.view.ViewPager.OnPageChangeListener#onPageSelected(int)
	 */
	@Override
	public void onPageSelected(int position) {
		current = position;
		// The title counts from one: position 2 in a list of 10 shows "3 de 10".
		txtTitle.setText(String.format("%1$d de %2$d", current + 1, articles.size()));		
	}	
	
	/**
	 * @class LoadArticlesTask
	 *
	 */
	private class LoadArticlesTask extends AsyncTask<Void, Void, Void>{		
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Void doInBackground(Void... params) {			
			// Runs off the main thread; articles is written here and read in onPostExecute on the
			// main thread after the task ends.
			db = new ArticlesDatabase(ArticlesViewerActivity.this);
			articles = db.getArticles(section);
			db.close();
			return null;
		}
		
		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			adapter = new ArticlesViewerAdapter(ArticlesViewerActivity.this, articles);
			// The text size is applied to the new adapter before it is attached to the pager.
			changeTextSize();
			pager.setAdapter(adapter);
			// Opens the page given by the intent's "index". No page change is reported for the page
			// already shown (index 0), so the title is set here as well.
			pager.setCurrentItem(current);
			if (articles.size() > 0) {
				onPageSelected(pager.getCurrentItem());
			}
			super.onPostExecute(result);
		}		
	}
	
	private class ShortUrl extends AsyncTask<String, Integer, String> {
		private static final String SHORT_URL = "shortUrl";

		/**
		 * Shown from onPreExecute until onPostExecute, while the shortened URL is fetched.
		 */
		private ProgressDialog progress;
		private Intent shareIntent;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(ArticlesViewerActivity.this);
			progress.setMessage("Carregando...");
			progress.show();

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			InputStream input = null;
			try {
				XmlPullParser parser = Xml.newPullParser();
				// The article link is URL-encoded and placed into the url_encurtador format string
				// to form the shortener request.
				String path = String.format(getString(R.string.url_encurtador),
						URLUTF8Encoder.encode(params[0]));
				input = HttpManager.getInstance().loadUrl(path);

				parser.setInput(input, null);

				// Walks the XML response and returns the text of the first shortUrl element,
				// matched without regard to case.
				for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
						.next()) {

					if (eventType == XmlPullParser.START_TAG
							&& parser.getName().equalsIgnoreCase(SHORT_URL)) {
						return parser.nextText();
					}
				}
			} catch (Exception e) {
			} finally {
				IOUtilities.closeStream(input);
			}

			// Reached when the response has no shortUrl element or any step throws; the
			// unshortened link is shared instead.
			return params[0];
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				// The shared text is the article title, a space and the link, so a title T and
				// link L give "T L".
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						articles.get(current).getTitle() + " " + result);
				startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
			}

			// The progress dialog is closed whether or not a chooser was started.
			progress.dismiss();
			super.onPostExecute(result);
		}

		public void setShareIntent(Intent shareIntent) {
			this.shareIntent = shareIntent;
		}

	}

	protected class LastConfig {
		private int index;

		public void setIndex(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}
	}
}
