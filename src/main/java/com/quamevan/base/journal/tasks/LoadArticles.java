/*
 * Refreshes the articles of one section by parsing a remote feed in the background, then reads
 * that section's articles back from the local database and hands them to the listener. The stored
 * list is delivered whatever the outcome, so when there is no connection or parsing fails, the
 * listener still gets the articles stored earlier and then an onLoadingFailed message. Context
 * must be set before execute, which takes the feed path and then the section.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.db.ArticlesDatabase;
import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.xml.ArticleXmlParser;
import com.quamevan.common.utils.HttpManager;

import java.util.ArrayList;

public class LoadArticles extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	private String path;
	private String section;
	private OnArticlesLoadingCompleteListener onCompleteListener;
	
	@Override
	protected Boolean doInBackground(String... params) {
		path = params[0];
		section = params[1];
		// Without a connection nothing is parsed and the result is false, which leads to the
		// failure message in onPostExecute.
		if(HttpManager.getInstance().isConnected(context)) {
			return ArticleXmlParser.parse(context, path, section);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		ArticlesDatabase articlesDatabase = new ArticlesDatabase(context);
		// Reads the section saved by doInBackground, so the list comes from the database whether
		// or not the parse succeeded.
		ArrayList<Article> articles = articlesDatabase.getArticles(section);
		articlesDatabase.close();
		if(onCompleteListener != null) {
			onCompleteListener.onCompleteArticlesLoading(articles);
			// The failure message arrives after the list, so the listener already holds the stored
			// articles when it is told about the failure.
			if(!result) {
				onCompleteListener.onLoadingFailed("N\ufffdo foi poss\ufffdvel se conectar ao servidor de not\ufffdcias");
			}
		}
		super.onPostExecute(result);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public OnArticlesLoadingCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnArticlesLoadingCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnArticlesLoadingCompleteListener {
		void onCompleteArticlesLoading(ArrayList<Article> articles);
		void onLoadingFailed(String message);
	}
}
