/*
 * Sets up the application process before any screen runs. onCreate first registers which activity
 * each menu id opens. It then sets the static switches and shared helpers the screens read: the
 * paywall flags, the Georgia typeface, news URLs, the purchase-id date format, and the login,
 * image and file managers and comScore. Only then does it call the platform onCreate and start
 * Crashlytics through Fabric. The activities read AppConfiguration.PAYWALL_ACTIVE when they are
 * created, so it is set here before any of them exists.
 */
package com.quamevan.jsc;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.model.Subject;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.utils.ImageManager;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.base.journal.utils.ResourcesManager;
import com.quamevan.common.utils.FileManager;
import com.quamevan.common.utils.ScreenManager;
import com.quamevan.common.utils.UnityConverter;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.GalleryActivity_JornaisMenores;
import com.quamevan.phone.base.NewsActivity_JornaisMenores;
import com.quamevan.phone.base.PaperActivity_JornaisMenores;
import com.quamevan.phone.base.TabletsPaperActivity;
import com.quamevan.phone.base.WeatherActivity_JornaisMenores;
import com.comscore.analytics.comScore;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;

public class JSCMobile extends Application {
	
	@Override
	public void onCreate() {
		initScreenManager();
		
		config();
		
		super.onCreate();
		
		Fabric.with(this, new Crashlytics());
	}

	@SuppressLint("SimpleDateFormat")
	private void config(){
		UnityConverter.config(getResources());
		AppConfiguration.PAYWALL_CALLER = "JSC";
		AppConfiguration.PAYWALL_ACTIVE = true;
		AppConfiguration.SUBSCRIBERS_ACTIVE = true;
		AppConfiguration.EXTRA_SECTION = false;
		AppConfiguration.GEORGIA = Typeface.createFromAsset(getAssets(), "fonts/GEORGIA.TTF");
		
		Subject.setNewsurl(getString(R.string.url_noticias));
		Subject.setChannel(getString(R.string.url_channel));
		
		// One SimpleDateFormat instance, built from the purchase_id_format string, is shared by
		// both Edition and TabletsEdition.
		Edition.PURCHASE_ID_FORMAT = TabletsEdition.PURCHASE_ID = 
				new SimpleDateFormat(getString(R.string.purchase_id_format));
		
		// LoginManager gets its context before getInstance is asked for an automatic login.
		LoginManager.setContext(this);
		LoginManager.getInstance().automaticLogin();
		ResourcesManager.setContext(this);
		ImageManager.getInstance().setContext(this);
		FileManager.getInstance().setCachePath(getString(R.string.cache_path));
		FileManager.getInstance().setDownloadPath(getString(R.string.download_path));
		
		//start comScore integration
		comScore.setAppContext(this.getApplicationContext());
		comScore.setCustomerC2("YOUR_COMSCORE_C2");
		comScore.setPublisherSecret("YOUR_COMSCORE_PUBLISHER_SECRET");
	}
	
	/**
	 * Fills the ScreenManager map from menu ids to the activity classes they open.
	 */
	private void initScreenManager(){
		SparseArray<Class<?>> map = ScreenManager.getInstance().getActivitiesMap();
		map.put(R.id.rd_menu_home, NewsActivity_JornaisMenores.class);
		map.put(R.id.rd_menu_galleries, GalleryActivity_JornaisMenores.class);
		map.put(R.id.rd_menu_paper, PaperActivity_JornaisMenores.class);
		// On large screens this second put on the same key replaces the phone paper activity with
		// the tablet one.
		if (getResources().getBoolean(R.bool.is_large)) map.put(R.id.rd_menu_paper, TabletsPaperActivity.class);
		map.put(R.id.rd_menu_weather, WeatherActivity_JornaisMenores.class);
	}	
}
