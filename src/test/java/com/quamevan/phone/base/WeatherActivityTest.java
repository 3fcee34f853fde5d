/*
 * Robolectric tests of the weather screen that read its forecast from StubServer's sample data.
 * Each test sets the activity field, drives the screen by clicking forecast tabs, the config
 * button or the city name, and picks from the latest alert dialog. Wait.until then idles the main
 * looper until the background load has filled the views, because asserting earlier would see the
 * old content. The expected strings, temperatures and icons are those the stub data yields for
 * each city.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamevan.common.utils.ScreenManager;
import com.quamevan.phone.base.widget.ForecastTab;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Weather tab: the default city's forecast in four day tabs, and choosing state and city. */
@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {

	/**
	 * Set by each test before any helper runs; text, tab, icon and the lambdas given to Wait.until
	 * all read views from it.
	 */
	private Activity activity;

	@Before
	public void server() throws Exception {
		// StubServer.start does nothing after the first call, so running it before every test
		// costs nothing.
		StubServer.start();
	}

	/** Opens the weather tab as the tab bar does (ScreenManager from an activity) and waits for the default city (Florianópolis). */
	private void openWeatherTab() {
		// A throwaway launcher activity lets the intent built by ScreenManager be captured through
		// the shadow's next started activity, and then replayed to build the screen under test.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ScreenManager.getInstance().startActivity(from, R.id.rd_menu_weather);
		Intent intent = shadowOf(from).getNextStartedActivity();
		activity = Robolectric.buildActivity(WeatherActivity_JornaisMenores.class, intent).setup().get();
		// The forecast loads in the background, so the city name is the signal that the first load
		// has reached the views.
		Wait.until(() -> "Florianópolis".equals(text(R.id.txt_city_name)));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private ForecastTab tab(int id) {
		return (ForecastTab) activity.findViewById(id);
	}

	private int icon(int id) {
		// The shadow records the resource id a drawable was made from, so the icon can be compared
		// with an R.drawable id.
		return shadowOf(((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private String[] dialogItems() {
		// Always the most recent alert dialog, so after the state is picked this reads the city
		// chooser that followed it.
		ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
		String[] items = new String[list.getCount()];
		for (int i = 0; i < items.length; i++) {
			items[i] = String.valueOf(list.getItemAtPosition(i));
		}
		return items;
	}

	private void pick(String title, String item) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		// The click position is the item's index in dialogItems, so the item text must appear in
		// the list exactly as given.
		shadowOf(dialog).clickOnItem(java.util.Arrays.asList(dialogItems()).indexOf(item));
		// A choice must close its chooser; the next dialog is opened separately.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void defaultCityForecastInFourDayTabs() {
		openWeatherTab();

		assertTrue(tab(R.id.forecast_tab_1).isChecked());
		assertEquals("Hoje", ((TextView) tab(R.id.forecast_tab_1).findViewById(R.id.txt_week_day)).getText().toString());
		assertEquals("SÁB", ((TextView) tab(R.id.forecast_tab_2).findViewById(R.id.txt_week_day)).getText().toString());
		assertEquals("DOM", ((TextView) tab(R.id.forecast_tab_3).findViewById(R.id.txt_week_day)).getText().toString());
		assertEquals("SEG", ((TextView) tab(R.id.forecast_tab_4).findViewById(R.id.txt_week_day)).getText().toString());
		assertEquals("Sol entre nuvens", text(R.id.txt_description));
		assertEquals("24º", text(R.id.txt_max));
		assertEquals("17º", text(R.id.txt_min));
		assertEquals(R.drawable.w2, icon(R.id.img_current_forecast));

		// Switching tabs changes the description, temperatures and icon without a new load, so no
		// wait is needed.
		tab(R.id.forecast_tab_2).performClick();

		assertTrue(tab(R.id.forecast_tab_2).isChecked());
		assertFalse(tab(R.id.forecast_tab_1).isChecked());
		assertEquals("Chuva", text(R.id.txt_description));
		assertEquals("21º", text(R.id.txt_max));
		assertEquals("16º", text(R.id.txt_min));
		assertEquals(R.drawable.w5, icon(R.id.img_current_forecast));
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_menu_weather)).isChecked());
	}

	@Test
	public void choosingStateThenCityShowsThatCity() {
		openWeatherTab();
		// Tab 3 is selected first so the test can show that a new city resets the selection to tab
		// 1.
		tab(R.id.forecast_tab_3).performClick();

		activity.findViewById(R.id.btn_config_weather).performClick();
		assertArrayEquals(new String[] { "SC", "PR", "RS" }, dialogItems());
		pick("Escolha o estado", "PR");
		assertArrayEquals(new String[] { "Curitiba", "Londrina", "Maringá" }, dialogItems());
		pick("Escolha a cidade", "Curitiba");
		Wait.until(() -> "Curitiba".equals(text(R.id.txt_city_name)));

		assertTrue(tab(R.id.forecast_tab_1).isChecked());
		assertFalse(tab(R.id.forecast_tab_3).isChecked());
		assertEquals("Nevoeiro pela manhã", text(R.id.txt_description));
		assertEquals("19º", text(R.id.txt_max));
		assertEquals("9º", text(R.id.txt_min));

		// the city name opens the same choosers; a second choice works as the first
		activity.findViewById(R.id.txt_city_name).performClick();
		pick("Escolha o estado", "RS");
		pick("Escolha a cidade", "Caxias do Sul");
		Wait.until(() -> "Caxias do Sul".equals(text(R.id.txt_city_name)));
		assertEquals("14º", text(R.id.txt_max));
	}

	@Test
	public void offlineKeepsTheStoredForecast() {
		openWeatherTab();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen see itself as offline.
		shadowOf(cm).setActiveNetworkInfo(null);

		activity.findViewById(R.id.btn_config_weather).performClick();
		pick("Escolha o estado", "RS");
		pick("Escolha a cidade", "Porto Alegre");
		// The city name never changes here, so the wait is for the dialog to close instead.
		Wait.until(() -> !ShadowAlertDialog.getLatestDialog().isShowing());

		assertEquals("Florianópolis", text(R.id.txt_city_name));
		assertEquals("24º", text(R.id.txt_max));
		assertTrue(tab(R.id.forecast_tab_1).isChecked());
	}

	@Test
	public void rotatingWhileTheForecastLoadsClosesTheLoadingDialogAndLoadsAgain() {
		// AsyncTask work queues on this executor and runs only at runAll, which keeps the load
		// pending across the rotation.
		PausedExecutorService background = new PausedExecutorService(); // the load waits until the rotation is done
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<WeatherActivity_JornaisMenores> screen = Robolectric.buildActivity(WeatherActivity_JornaisMenores.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		// Recreating destroys the first instance while its loading dialog is still up, and that
		// dialog must close with it.
		screen.recreate();
		assertFalse(loading.isShowing());
		background.runAll();
		// After recreate, get returns the new instance, which must load the forecast again.
		activity = screen.get();
		Wait.until(() -> "Florianópolis".equals(text(R.id.txt_city_name)));
		assertEquals("24º", text(R.id.txt_max));
	}

	@Test
	public void plainWeatherActivityOpensWithTheForecast() {
		// Built from an explicit intent, without ScreenManager, to show that the base class works
		// on its own.
		activity = Robolectric.buildActivity(WeatherActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class)).setup().get();
		Wait.until(() -> "Florianópolis".equals(text(R.id.txt_city_name)));

		assertTrue(tab(R.id.forecast_tab_1).isChecked());
		assertEquals("Sol entre nuvens", text(R.id.txt_description));
		assertTrue(((RadioButton) activity.findViewById(R.id.rd_menu_weather)).isChecked());
	}
}
