/*
 * Parses a weather feed in the background when a connection exists, then loads every stored
 * forecast from the local database and passes the list to the listener. The listener gets the
 * stored list whatever the parse result was. onLoadingFailed is declared but not called in this
 * class, so a false result goes unreported. Context must be set before execute, whose first
 * parameter is the feed path.
 */
package com.quamevan.base.journal.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.quamevan.base.journal.db.WeatherDatabase;
import com.quamevan.base.journal.model.Forecast;
import com.quamevan.base.journal.xml.WeatherXmlParser;
import com.quamevan.common.utils.HttpManager;

import java.util.ArrayList;

public class LoadForecasts extends AsyncTask<String, Void, Boolean> {
	
	private Context context;
	private String path;
	private OnForecastsLoadingCompleteListener onCompleteListener;
	
	@Override
	protected Boolean doInBackground(String... params) {
		path = params[0];
		// Offline, the task returns false without parsing, so onPostExecute reads whatever
		// forecasts were stored before.
		if(HttpManager.getInstance().isConnected(context)) {
			return WeatherXmlParser.parse(context, path);
		}
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		WeatherDatabase weatherDatabase = new WeatherDatabase(context);
		// The database is opened and closed on the UI thread for this single query, before the
		// listener runs.
		ArrayList<Forecast> forecasts = weatherDatabase.selectAll();
		weatherDatabase.close();
		if(onCompleteListener != null) {
			onCompleteListener.onCompleteForecastsLoading(forecasts);
		}
		super.onPostExecute(result);
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	public OnForecastsLoadingCompleteListener getOnCompleteListener() {
		return onCompleteListener;
	}
	
	public void setOnCompleteListener(OnForecastsLoadingCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}
	
	public interface OnForecastsLoadingCompleteListener {
		void onCompleteForecastsLoading(ArrayList<Forecast> forecasts);
		void onLoadingFailed(String message);
	}
}
