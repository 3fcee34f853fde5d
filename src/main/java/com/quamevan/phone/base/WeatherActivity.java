/*
 * Shows a weather forecast for a chosen city: a background task loads a list of forecasts into
 * four day tabs, and picking a tab fills the header with that day's city, description, maximum,
 * minimum and icon. onCreate finds the views, registers the click and tab listeners and starts a
 * load for the default city from resources. Tapping the city name or the config button opens a
 * state list and then that state's city list; picking a city starts a new load. When the paywall
 * flag is set, the activity is the login listener of the LoginManager singleton and keeps the
 * login and logout menu items matched to its state, unregistering itself in onDestroy.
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

public class WeatherActivity extends Activity implements
ForecastTab.OnCheckListener, View.OnClickListener, DialogInterface.OnClickListener,
LoginManager.LoginOperationListener {
	public static final String TAG = "WeatherActivity";

	/**
	 * The four day tabs; updateViews fills them in order from the loaded list and onCheck keeps
	 * only one of them checked.
	 */
	private ForecastTab tab1, tab2, tab3, tab4;
	private ImageView img;
	private TextView cityName;
	private TextView max;
	private TextView min;
	private TextView description;

	/**
	 * Written by the background task and read on the UI thread in updateViews once the load has
	 * finished.
	 */
	private ArrayList<Forecast> forecasts;

	private Button config;

	private String[] states;
	private String[] cities;
	/**
	 * Maps each city name shown in the city dialog to its numeric id; rebuilt every time a state
	 * is picked.
	 */
	private HashMap<String, Integer> citiesID;
	private int currentCity;

	/**
	 * Tells the shared dialog click handler which list is open: true while the state list is
	 * showing, false while the city list is showing.
	 */
	private boolean choosing = false;
	private Forecast current;
	/**
	 * The newest load task, kept so onDestroy can close its progress dialog.
	 */
	private LoadForecasts loader;

	private SubscriptionDialog subscriptionDialog;
	/**
	 * Set only when the paywall menu is inflated and null otherwise, which refreshLoginButtons
	 * checks before touching them.
	 */
	private MenuItem loginButton, logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must exist before initWidgets looks them up, and init then starts the first
		// load, whose end fills those views.
		setContentView(R.layout.activity_wheater);

		Tracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set("&cd",
				getString(R.string.title_weather));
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
			// Relies on the login item being first and the logout item second in the inflated
			// menu; one of the two is visible at a time.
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
		}
		else if (id == R.id.opt_logout) {
			subscriptionDialog.initLogoffDialog();
		}

		return super.onOptionsItemSelected(item);
	}

	public void onCheck(int tabID, Forecast f) {
		// Only the tab whose id matches ends up checked; an id matching none of the four leaves
		// all of them unchecked.
		tab1.setChecked(tabID == R.id.forecast_tab_1);
		tab2.setChecked(tabID == R.id.forecast_tab_2);
		tab3.setChecked(tabID == R.id.forecast_tab_3);
		tab4.setChecked(tabID == R.id.forecast_tab_4);
		setCurrentForecast(f);
	}

	@Override
	protected void onDestroy() {
		if (subscriptionDialog != null) {
			subscriptionDialog.dismiss();
		}
		// So is the dialog of a load still running, whose end would dismiss it too late.
		if (loader != null) {
			loader.progress.dismiss();
		}
		// The login singleton no longer calls back this activity once it is gone.
		if (LoginManager.getInstance().getLoginOperationListener() == this) {
			LoginManager.getInstance().setLoginOperationListener(null);
		}

		super.onDestroy();
	}

	/**
	 * Inicialização da activity
	 */
	private void init() {
		states = getResources().getStringArray(R.array.estados);
		// The default city id is kept as a string resource and parsed to an int; a non-numeric
		// value throws NumberFormatException here.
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
		// A new task is made for each load because an AsyncTask can execute only once; the field
		// then points at the newest task.
		loader = new LoadForecasts();
		// The city id is formatted into the url_weather template and passed as the task's single
		// parameter.
		loader.execute(String.format(
				getString(R.string.url_weather), city));
	}

	/**
	 * Atualiza as abas após o carregamento das previsões
	 */
	private void updateViews() {
		// An empty list leaves the tabs and header unchanged; otherwise entries 0 to 3 go to tabs
		// 1 to 4 and the first is selected, which also fills the header.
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
			// Icon numbers start at one, so icon 1 picks WEATHER_ICONS[0] and icon 5 picks
			// WEATHER_ICONS[4].
			img.setImageResource(AppConfiguration.WEATHER_ICONS[current.getIcon() - 1]);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// First pass: which indexes the state list, and the city list comes from the array
		// resource named cidades_ followed by that state entry.
		if (choosing) {
			String cidade_id = states[which];
			cities = getResources().getStringArray(
					getResources().getIdentifier("cidades_" + cidade_id,
							"array", getPackageName()));
			citiesID = new HashMap<String, Integer>();
			for (int i = 0; i < cities.length; i++) {
				// Each entry holds a name and an id split at the first pipe, so Abc|42 gives name
				// Abc and id 42; the array is overwritten with the names alone so the city dialog
				// shows only them.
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
			// Cleared so that the next click, which comes from the city dialog, takes the else
			// branch.
			choosing = false;
		} else {
			// Second pass: which indexes the name-only cities array, and the id found for that
			// name starts a fresh load.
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
		// loginButton stays null until the options menu is created, so login callbacks that arrive
		// earlier change nothing.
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

	@Override
	public void onAuthorizationSucces() {
	}

	@Override
	public void onAuthorizationFailure(String message) {
		
	}
	
	public void onLogoff() {
		refreshLoginButtons();
		subscriptionDialog.onLogout();
	}

	/**
	 * AsyncTask para atualizar as previsões
	 */
	private class LoadForecasts extends AsyncTask<String, Void, Void> {
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			progress = new ProgressDialog(WeatherActivity.this);
			progress.setMessage("Carregando...");
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; the parser runs only when a connection is reported, but the
			// list is read from the database in both cases, so a load without a connection still
			// shows what the database holds.
			if (HttpManager.getInstance().isConnected(WeatherActivity.this)) {
				WeatherXmlParser.parse(WeatherActivity.this, params[0]);
			}

			WeatherDatabase db = new WeatherDatabase(WeatherActivity.this);
			// Assigns the activity field directly; onPostExecute reads it on the UI thread after
			// this method returns.
			forecasts = db.selectAll();
			db.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The tabs and header are filled on the UI thread before the progress dialog is
			// closed.
			updateViews();
			progress.dismiss();
			super.onPostExecute(result);
		}
	}
}
