/*
 * Shows the articles of one newspaper page, picked by the editionID, suplementID and pageID extras
 * of the starting Intent. init reads those extras and starts LoadPage, which reads the page from
 * PaperDatabase. When connected, it first parses fresh data for the page, then reads the page's
 * articles back from the database. onPostExecute fills the list and the page-number label, and a
 * tapped row opens PaperArticleDetailActivity.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quamevan.base.journal.db.PaperDatabase;
import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.xml.PaperXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.phone.base.adapters.PaperArticleAdapter;
import com.comscore.analytics.comScore;

public class PageDetailActivity extends Activity implements AdapterView.OnItemClickListener {

	private PaperArticleAdapter adapter;
	private Page page;

	private ListView articlesList;
	private TextView txtPageNumber;

	private String editionID;
	/**
	 * Missing long extras default to 0, and a missing editionID is null.
	 */
	private long suplementID;
	private long pageID;

	private LoadPage loadPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_articles_list);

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

	@Override
	protected void onDestroy() {
		// The load belongs to this screen: its dialog closes with it and its result is dropped. A
		// rotated screen starts its own load.
		loadPage.cancel(false);
		loadPage.progress.dismiss();
		super.onDestroy();
	}
	
	private void initWidgets() {

		articlesList = (ListView) findViewById(R.id.list_paper_articles);
		articlesList.setOnItemClickListener(this);
		txtPageNumber = (TextView) findViewById(R.id.txt_page_number);

	}

	private void init() {
		Bundle extras = getIntent().getExtras();
		editionID = extras.getString("editionID");
		suplementID = extras.getLong("suplementID", 0);
		pageID = extras.getLong("pageID", 0);

		// The running task is kept so onDestroy can cancel it and close its dialog.
		loadPage = (LoadPage) new LoadPage().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		Intent i = new Intent(this, PaperArticleDetailActivity.class);
		// Passes the row id reported by the adapter as articleID.
		i.putExtra("articleID", id);
		startActivity(i);

	}

	private class LoadPage extends AsyncTask<Void, Void, Void> {

		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(PageDetailActivity.this);
			progress.setMessage("Carregando...");
			progress.show();

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			PaperDatabase db = new PaperDatabase(PageDetailActivity.this);

			// The page is read before parsing because the parser is given it.
			page = db.selectPage(editionID, suplementID, pageID);

			if (HttpManager.getInstance().isConnected(PageDetailActivity.this)) {

				PaperXmlParser.parse(PageDetailActivity.this, page, suplementID, editionID);
			}

			// Articles are read after the parse so newly stored ones appear. Offline, only those
			// already stored are shown.
			page.setArticles(db.selectArticles(editionID, suplementID, pageID));

			db.close();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			adapter = new PaperArticleAdapter(PageDetailActivity.this, page.getArticles());
			articlesList.setAdapter(adapter);
			// Labels the page as "página N", for example "página 3".
			txtPageNumber.setText("página " + page.getNumber());

			progress.dismiss();
			super.onPostExecute(result);
		}

	}

}
