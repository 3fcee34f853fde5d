package com.quamevan.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.quamevan.base.journal.NewGalleryViewerActivity;
import com.quamevan.base.journal.db.PaperDatabase;
import com.quamevan.base.journal.model.PaperArticle;
import com.quamevan.base.journal.utils.HtmlFormatter;
import com.comscore.analytics.comScore;

/**
 * Shows one paper article, read from PaperDatabase by the "articleID" extra, formatted with the
 * paper templates. The page's "Saiba mais" and gallery links call back into this screen through
 * the "android" script interface. The button lets the user pick one of five text sizes.
 */
public class PaperArticleDetailActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

	public static final String TAG = "PaperArticleDetail";

	private WebView view;
	private Button btntext;
	private PaperArticle article;
	private long articleID;
	private final String[] textSizes = { "Muito pequeno", "Pequeno", "Médio", "Grande", "Muito Grande" };
	/**
	 * Index into textSizes, starting at 2 ("Médio"), as in MoreDetailActivity.
	 */
	private int currentTextSize = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.paper_article_detail);
		initWidgets();
		init();
		super.onCreate(savedInstanceState);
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

	private void initWidgets() {
		view = (WebView) findViewById(R.id.web_content);
		view.getSettings().setSupportZoom(true);
		// The links for tables and gallery are script calls, so scripts must run.
		view.getSettings().setJavaScriptEnabled(true);
		view.addJavascriptInterface(new ArticleInterface(), "android");
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		btntext = (Button) findViewById(R.id.btn_text);
		btntext.setOnClickListener(this);
	}

	private void init() {
		articleID = getIntent().getExtras().getLong("articleID");
		new LoadArticle().execute();
	}

	private void choseTextSize() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Tamanho de texto");
		builder.setSingleChoiceItems(textSizes, currentTextSize, this);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		choseTextSize();
	}

	// Applies the text size chosen in the dialog to the web view
	@Override
	public void onClick(DialogInterface dialog, int which) {
		currentTextSize = which;
		// textSizes lists its labels in the order of WebSettings.TextSize, smallest to largest.
		WebSettings.TextSize textSize = WebSettings.TextSize.values()[which];
		view.getSettings().setTextSize(textSize);
		dialog.dismiss();
	}

	/**
	 * Methods the article page calls as window.android.clickMore() and
	 * window.android.clickGallery(). The page only shows those links when the article has tables
	 * or a gallery. Public, since the WebView bridge calls these methods by reflection.
	 */
	public class ArticleInterface {

		@JavascriptInterface
		public void clickMore() {
			Intent i = new Intent(PaperArticleDetailActivity.this, MoreDetailActivity.class);
			i.putExtra("tablecontent", article.getTablesContent());
			startActivity(i);
		}

		@JavascriptInterface
		public void clickGallery() {
			// Without a "galleryId" extra the viewer loads the gallery from this URL.
			Intent i = new Intent(PaperArticleDetailActivity.this, NewGalleryViewerActivity.class);
			i.putExtra("singleGalleryUrl", article.getGalleryUrl());
			startActivity(i);
		}
	}

	/**
	 * Reads the article and the paper templates off the UI thread.
	 */
	private class LoadArticle extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			HtmlFormatter.loadPaperTemplate(PaperArticleDetailActivity.this);
			PaperDatabase db = new PaperDatabase(PaperArticleDetailActivity.this);
			article = db.selectArticle(articleID);
			db.close();
			// A missing article makes formatt return its error text.
			return HtmlFormatter.formatt(article);
		}

		@Override
		protected void onPostExecute(String result) {
			// The asset base URL lets the templates reach their styles and images in assets.
			view.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
			super.onPostExecute(result);
		}
	}
}
