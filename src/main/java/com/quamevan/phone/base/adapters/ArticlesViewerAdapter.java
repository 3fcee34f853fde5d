/*
 * Feeds a pager with one ArticlePageItem per article and shows each article as HTML in that item's
 * web view. Views and formatted HTML are cached per position in two arrays sized from the list at
 * construction, so the list must not grow afterwards. When a page is shown, the adapter loads
 * cached HTML, formats content the article already holds, or starts a LoadDetailtask that fills
 * the same cached view once the detail feed is parsed.
 */
package com.quamevan.phone.base.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.utils.HtmlFormatter;
import com.quamevan.base.journal.xml.ArticleXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.phone.base.R;
import com.quamevan.phone.base.widget.ArticlePageItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;

public class ArticlesViewerAdapter extends PagerAdapter {
	
	private Context context;
	private ArrayList<Article> articles;
	private String[] contents;
	private ArticlePageItem[] webviews;
	/**
	 * Index into WebSettings.TextSize.values(); it stays 0, the first constant, until setTextSize
	 * is called, and must always be a valid index.
	 */
	private int textSize;

	
	public ArticlesViewerAdapter(Context context, ArrayList<Article> articles){
		this.context = context;
		this.articles = articles;
		contents = new String[articles.size()];
		webviews = new ArticlePageItem[articles.size()];
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Article article = articles.get(position);
		ArticlePageItem webview = webviews[position];
		Log.d("TAG", article.getTitle() + " " + position);
		if(webview == null){
			// The view is built once per position and kept in webviews, so the text size is
			// applied here and afterwards only by setTextSize.
			webview = webviews[position] = new ArticlePageItem(context);
			webviews[position].getWebView().getSettings().setTextSize(WebSettings.TextSize.values()[textSize]);
			webviews[position].setArticle(article);
		}
		
		if(contents[position] != null){
			webview.getWebView().loadDataWithBaseURL(null, contents[position], "text/html", "utf-8", null);
		} else {
			if(article.getContent() != null && article.getContent().length() > 0){
				contents[position] = HtmlFormatter.formatt(article);
				webview.getWebView().loadDataWithBaseURL(null, contents[position], "text/html", "utf-8", null);
			}else{
				// content not yet available: fetch the article detail in background
				LoadDetailtask task = new LoadDetailtask();
				// The task writes its result into contents and webviews at this position, whose
				// view was stored just above.
				task.setPosition(position);
				task.execute(article);
			}
		}
		
		Tracker easyTracker = EasyTracker.getInstance(context);
		easyTracker.set("&cd", "Notícias/" + article.getId() + "," + article.getTitle());
		easyTracker.send(MapBuilder.createAppView().build());
		
		container.addView(webview);
		return webview;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ArticlePageItem view = (ArticlePageItem) object;
		// Loading an empty document blanks the page, but the view stays in webviews and its HTML
		// in contents, so revisiting reuses both.
		view.getWebView().loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return articles != null ? articles.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	private class LoadDetailtask extends AsyncTask<Article, Void, Boolean> {
		private Article article;
		private int position;
		
		@Override
		protected Boolean doInBackground(Article... params) {
			article = params[0];
			Boolean retorno = false;
			// With no connection nothing is fetched and false is returned, so the page stays blank
			// until it is instantiated again and retries.
			if (HttpManager.getInstance().isConnected(context)) {
				String url = String.format(
						context.getString(R.string.url_detalhe_noticia),
						article.getId());
				retorno = ArticleXmlParser.parse(context, article, url,
						context.getString(R.string.url_channel));
			}
			return retorno;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Runs on the UI thread; on success the parsed article is formatted, cached, loaded
			// and handed to the item.
			if (result) {
				contents[position] = HtmlFormatter.formatt(article);
				webviews[position].getWebView().loadDataWithBaseURL(null, contents[position], "text/html", "utf-8", null);
				webviews[position].setArticle(article);
			}
			super.onPostExecute(result);
		}
		
		public void setPosition(int position) {
			this.position = position;
		}
	}

	public void setTextSize(int size) {
		this.textSize = size;
		// Looks up the constant once for every view built so far; views created later read
		// textSize when built.
		WebSettings.TextSize textSizeEnum = WebSettings.TextSize.values()[size];
		for(int i = 0; i < webviews.length; i++){
			if(webviews[i] != null){
				webviews[i].getWebView().getSettings().setTextSize(textSizeEnum);
			}
		}
	}

}
