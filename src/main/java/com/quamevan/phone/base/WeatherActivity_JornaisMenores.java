/*
 * Displays forecasts for a chosen city using the activity_wheater_jornais_menores layout: a
 * background task reads the forecast list, four day tabs show the first four entries, and the
 * checked tab drives the header with city name, description, maximum, minimum and icon. Startup
 * binds the views and listeners, then loads the city whose id is stored in the default_city
 * resource. The city name and the config button open a two-step dialog, state first and then city,
 * whose final pick starts another load. With the paywall flag on, the activity registers as the
 * LoginManager listener, shows either the login or the logout menu item to match, and clears that
 * registration when destroyed.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quamevan.base.journal.db.WeatherDatabase;
import com.quamevan.base.journal.model.Forecast;
import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.base.journal.xml.WeatherXmlParser;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.quamevan.phone.base.widget.ForecastTab;
import com.comscore.analytics.comScore;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class WeatherActivity_JornaisMenores extends Activity implements
		ForecastTab.OnCheckListener, View.OnClickListener,
		DialogInterface.OnClickListener, LoginManager.LoginOperationListener {
	public static final String TAG = "WeatherActivity";

	/**
	 * Day tabs filled in order by updateViews; onCheck keeps exactly one of them checked at a
	 * time.
	 */
	private ForecastTab tab1, tab2, tab3, tab4;
	private ImageView img;
	private TextView cityName;
	private TextView max;
	private TextView min;
	private TextView description;

	/**
	 * Assigned in doInBackground on a worker thread and read afterwards on the UI thread in
	 * updateViews.
	 */
	private ArrayList<Forecast> forecasts;

	private Button config;

	private String[] states;
	private String[] cities;
	/**
	 * Links each name in the city dialog to the id used to build the weather URL; replaced
	 * whenever a new state is chosen.
	 */
	private HashMap<String, Integer> citiesID;
	private int currentCity;

	/**
	 * Decides what a dialog item click means: true while the state list is open, false once the
	 * city list is open.
	 */
	private boolean choosing = false;
	private Forecast current;
	/**
	 * Last started load, whose progress dialog onDestroy closes.
	 */
	private LoadForecasts loader;

	private SubscriptionDialog subscriptionDialog;
	/**
	 * Remain null unless the paywall menu was inflated; refreshLoginButtons tests loginButton
	 * before using either one.
	 */
	private MenuItem loginButton, logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be set first so that initWidgets can find its views and the load
		// started by init has views to fill.
		setContentView(R.layout.activity_wheater_jornais_menores);

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd", getString(R.string.title_weather));
		easyTracker.send(MapBuilder.createAppView().build());

		// se o paywall estiver ativo, define este como Listener das operações de
		// login
		if (AppConfiguration.PAYWALL_ACTIVE) {
			LoginManager.getInstance().setLoginOperationListener(this);
		}

		initWidgets();
		initListeners();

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
		if (AppConfiguration.PAYWALL_ACTIVE) {
			getMenuInflater().inflate(R.menu.logout, menu);
			// Assumes the login item is at index 0 and the logout item at index 1 of the inflated
			// menu; their visibility is set opposite to each other.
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

	public void onCheck(int tabID, Forecast f) {
		// Each tab is checked only if its id equals tabID, so exactly one is checked for a known
		// id and none for any other.
		tab1.setChecked(tabID == R.id.forecast_tab_1);
		tab2.setChecked(tabID == R.id.forecast_tab_2);
		tab3.setChecked(tabID == R.id.forecast_tab_3);
		tab4.setChecked(tabID == R.id.forecast_tab_4);
		setCurrentForecast(f);
	}

	@Override
	protected void onDestroy() {
		if(subscriptionDialog != null) {
			subscriptionDialog.dismiss();
		}
		// So is the dialog of a load still running, whose end would dismiss it too late.
		if(loader != null) {
			loader.progress.dismiss();
		}
		// The login singleton no longer calls back this activity once it is gone.
		if(LoginManager.getInstance().getLoginOperationListener() == this) {
			LoginManager.getInstance().setLoginOperationListener(null);
		}
		
		super.onDestroy();
	}

	/**
	 * Inicialização da activity
	 */
	private void init() {
		states = getResources().getStringArray(R.array.estados);
		// The default city is a string resource parsed to int; a value that is not a number throws
		// NumberFormatException during onCreate.
		currentCity = Integer.parseInt(getResources().getString(
				R.string.default_city));
		refresh(currentCity);
	}

	/**
	 * Inicialização dos widgets
	 */
	private void initWidgets() {
		subscriptionDialog = new SubscriptionDialog(this);

		cityName = (TextView) findViewById(R.id.txt_city_name);
		cityName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/HELVETICA.OTF"));
		max = (TextView) findViewById(R.id.txt_max);
		min = (TextView) findViewById(R.id.txt_min);
		description = (TextView) findViewById(R.id.txt_description);

		config = (Button) findViewById(R.id.btn_config_weather);

		tab1 = (ForecastTab) findViewById(R.id.forecast_tab_1);
		tab1.setOverrideText("Hoje");
		tab2 = (ForecastTab) findViewById(R.id.forecast_tab_2);
		tab3 = (ForecastTab) findViewById(R.id.forecast_tab_3);
		tab4 = (ForecastTab) findViewById(R.id.forecast_tab_4);
		img = (ImageView) findViewById(R.id.img_current_forecast);
	}

	/**
	 * Inicialização dos listeners
	 */
	private void initListeners() {
		config.setOnClickListener(this);

		tab1.setOnCheckListener(this);
		tab2.setOnCheckListener(this);
		tab3.setOnCheckListener(this);
		tab4.setOnCheckListener(this);

		cityName.setOnClickListener(this);
	}

	/**
	 * Inicia a AsyncTask para forçar recarregamento das previsões
	 */
	private void refresh(int city) {
		// An AsyncTask instance can execute only once, so each refresh creates a fresh task and
		// keeps it in the field.
		loader = new LoadForecasts();
		// The url_weather template receives the city id through String.format and becomes the
		// task's only parameter.
		loader.execute(String.format(
				getString(R.string.url_weather), city));
	}

	/**
	 * Atualiza as abas após o carregamento das previsões
	 */
	private void updateViews() {
		// Nothing changes for an empty list; otherwise tabs 1 to 4 get entries 0 to 3 and onCheck
		// selects the first tab, which also updates the header.
		if (forecasts.size() > 0) {
			tab1.setForecast(forecasts.get(0));
			tab2.setForecast(forecasts.get(1));
			tab3.setForecast(forecasts.get(2));
			tab4.setForecast(forecasts.get(3));
			onCheck(tab1.getId(), forecasts.get(0));
		}
	}

	private void setCurrentForecast(Forecast forecast) {
		this.current = forecast;
		if (current != null) {
			cityName.setText(current.getCityName());
			description.setText(current.getDescription());
			max.setText(current.getMax() + "º");
			min.setText(current.getMin() + "º");
			// Icons are numbered from one while the array starts at zero, so icon 3 maps to
			// WEATHER_ICONS[2].
			img.setImageResource(AppConfiguration.WEATHER_ICONS[current
					.getIcon() - 1]);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// State step: the picked state's entry names the array resource cidades_ plus that entry,
		// which holds the cities to offer.
		if (choosing) {
			String cidade_id = states[which];
			cities = getResources().getStringArray(
					getResources().getIdentifier("cidades_" + cidade_id,
							"array", getPackageName()));
			citiesID = new HashMap<String, Integer>();
			for (int i = 0; i < cities.length; i++) {
				// Entries are split at the first pipe into name and id, for example Abc|42 becomes
				// Abc and 42; the name replaces the entry so the next dialog lists plain names.
				String city = cities[i].substring(0, cities[i].indexOf("|"));
				int id = Integer.parseInt(cities[i].substring(cities[i]
						.indexOf("|") + 1));
				citiesID.put(city, id);
				cities[i] = city;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Escolha a cidade");
			builder.setItems(cities, this);
			builder.create().show();
			// Reset so the following click, made in the city dialog, is handled by the else
			// branch.
			choosing = false;
		} else {
			// City step: which indexes the names-only array, and the id mapped to that name is
			// stored and loaded.
			currentCity = citiesID.get(cities[which]);
			refresh(currentCity);
		}

		dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_config_weather
				|| v.getId() == R.id.txt_city_name) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Escolha o estado");
			builder.setItems(states, this);
			builder.create().show();
			choosing = true;
		}
	}

	/**
	 * atualiza o estado dos botões de login/logout. Permite a exibição
	 * correta dos botões de login e logout baseada no estado atual do
	 * LoginManager
	 */
	private void refreshLoginButtons() {
		// Before the options menu exists loginButton is null, so login events arriving earlier
		// leave the menu untouched.
		if (loginButton != null && AppConfiguration.PAYWALL_ACTIVE) {
			loginButton.setVisible(!LoginManager.getInstance().isLogged());
			logoutButton.setVisible(LoginManager.getInstance().isLogged());
		}
	}

	/**
	 * usuário está autenticado, atualiza os botões e notifica o diálogo de assinatura
	 */
	public void onLoginSucces() {
		refreshLoginButtons();
		subscriptionDialog.onLogin();
	}

	/**
	 * usuário não está autenticado, exibe mensagem de erro ao usuário
	 */
	public void onLoginFailure(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		subscriptionDialog.onLogout();
	}
	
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

	/**
	 * AsyncTask para atualizar as previsões
	 */
	private class LoadForecasts extends AsyncTask<String, Void, Void> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(WeatherActivity_JornaisMenores.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Work done on a worker thread: the parser runs only when a connection is reported,
			// yet the database is read either way, so an offline load still shows its stored rows.
			if(HttpManager.getInstance().isConnected(WeatherActivity_JornaisMenores.this)) {
				WeatherXmlParser.parse(WeatherActivity_JornaisMenores.this, params[0]);
			}
			
			WeatherDatabase db = new WeatherDatabase(WeatherActivity_JornaisMenores.this);
			// Writes the activity field from this thread; onPostExecute reads it on the UI thread
			// after this method has returned.
			forecasts = db.selectAll();
			db.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Views are updated on the UI thread first, and only then is the progress dialog
			// closed.
			updateViews();
			progress.dismiss();
			super.onPostExecute(result);
		}
	}
}
