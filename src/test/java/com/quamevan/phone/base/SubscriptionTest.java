/*
 * Tests subscriber sign-in, sign-out, the "forgot" and store links and the first-run button on the
 * home, article and paywall screens. Two pieces of state are shared between the tests. The
 * LoginManager singleton is cleared by reflection before and after each test. The "LoginSettings"
 * preferences are read directly to check what was persisted. overflow() finds the action bar's
 * overflow button by a breadth-first walk of the view tree, and titles(), offered() and choose()
 * read or pick its menu items. type() fills either sign-in form, and refusal() waits for the toast
 * that names the user.
 */
package com.quamevan.phone.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.common.utils.SimpleCrypto;
import com.quamevan.phone.base.subscription.SubscriptionDialog;
import com.quamevan.stubs.StubServer;
import com.quamevan.testing.Wait;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;

/** Subscriber sign-in from the screens and at start, against the sign-in stand-in (which always refuses). */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

	/**
	 * JUnit builds a new instance for every test, so these fields are looked up again each time.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences file the login is kept in; reading it directly checks what was written,
	 * not only what LoginManager reports.
	 */
	private final SharedPreferences login = app.getSharedPreferences("LoginSettings", Context.MODE_PRIVATE);

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		// Set before any activity is built, so that the activities' start sees it off.
		AppConfiguration.CONN_CHECK = false;
		// Without a permanent menu key the action bar draws an overflow button, which overflow()
		// depends on.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// Also runs here, so that any manager instance created before this point is discarded and
		// the next getInstance reads the current preferences.
		resetLoginManager();
	}

	/** LoginManager is a process-wide singleton built on the prefs of the app that first asked for it. */
	@After
	public void resetLoginManager() throws Exception {
		// The private static field is reached by reflection; setting it to null leaves the next
		// getInstance to build a new manager.
		Field instance = LoginManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** A login stored by an earlier (granted) sign-in: the only way to a logged-in state here. */
	private void storeLogin() throws Exception {
		// commit() writes synchronously, so the login is on disk before the manager is rebuilt.
		login.edit().putString("userName", "maria").putString("journal", "JSC").putString("token", "tk")
				.putString("password", SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", "segredo"))
				.putBoolean("logged", true).commit();
		// Without this reset, getInstance would keep returning an instance built before the login
		// was written.
		resetLoginManager();
	}

	@Test
	public void startTriesTheStoredLoginAgainAndClearsItWhenRefused() throws Exception {
		storeLogin();
		// A one-element array acts as a holder that the anonymous listener can write to, since
		// captured locals must be effectively final.
		final String[] refusal = new String[1];
		LoginManager.getInstance().setLoginOperationListener(new Wait.LoginListener() {
			@Override
			public void onLoginFailure(String result) {
				refusal[0] = result;
			}
		});
		// The rebuilt manager reads the stored flag, so it starts out logged in.
		assertTrue(LoginManager.getInstance().isLogged());

		app.onCreate(); // JSCMobile's start, now with a stored login (Robolectric ran it before the test wrote one)
		Wait.until(() -> refusal[0] != null);

		assertEquals("Login recusado: usuário maria sem assinatura ativa do JSC", refusal[0]);
		// The default of true in getBoolean means a removed key would also fail the check, so the
		// flag must be present and false.
		assertFalse(LoginManager.getInstance().isLogged());
		assertFalse(login.getBoolean("logged", true));
		assertNull(login.getString("userName", null));
		assertNull(login.getString("password", null));
	}

	private NewsActivity_JornaisMenores home() {
		return Robolectric.buildActivity(NewsActivity_JornaisMenores.class).setup().get();
	}

	/** An article opened from the home list, with the extras NewsActivity_JornaisMenores.onItemClick gives. */
	private ArticlesViewerActivity viewer() {
		Intent i = new Intent(app, ArticlesViewerActivity.class).putExtra("section", "Política").putExtra("index", 0);
		return Robolectric.buildActivity(ArticlesViewerActivity.class, i).setup().get();
	}

	/** Taps the action bar's overflow button, as on a phone without a menu key, and returns the list it opens. */
	private static ListView overflow(Activity a) {
		// Breadth-first: the queue starts with the decor view, and each pass enqueues the head's
		// children, drops the head and examines the next view. If no overflow button exists,
		// element() throws once the queue is empty.
		ArrayDeque<View> views = new ArrayDeque<>(List.of(a.getWindow().getDecorView()));
		View button = views.peek();
		// The button is matched by its class-name suffix, since its class is not referenced
		// directly.
		while (!button.getClass().getName().endsWith("OverflowMenuButton")) {
			if (button instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) button).getChildCount(); i++) views.add(((ViewGroup) button).getChildAt(i));
			}
			views.remove();
			button = views.element();
		}
		button.performClick();
		// Idling the main looper lets the popup opened by the click show before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowListPopupWindow.getLatestListPopupWindow().getListView();
	}

	/** The titles of the items in an opened overflow. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Each adapter item is the MenuItem itself, so the titles come straight from it.
		for (int i = 0; i < list.getAdapter().getCount(); i++) titles.add(((MenuItem) list.getAdapter().getItem(i)).getTitle().toString());
		return titles;
	}

	/** What the overflow offers. */
	private static List<String> offered(Activity a) {
		List<String> titles = titles(overflow(a));
		// Closing the menu leaves the bar closed, so that a later overflow() call opens it afresh.
		a.closeOptionsMenu();
		return titles;
	}

	private static void choose(Activity a, String title) {
		ListView list = overflow(a);
		// indexOf gives -1 for a missing title, which fails the assertion with the message.
		int i = titles(list).indexOf(title);
		assertTrue(title + " not offered", i >= 0);
		// A null view with the adapter's id is enough for the list to dispatch the tap to its
		// listener.
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
	}

	/**
	 * The field ids are parameters because the dialog and the paywall use different ids for the
	 * same fields; the password is always the same.
	 */
	private static void type(View form, int user, int password, int login, String name) {
		((TextView) form.findViewById(user)).setText(name);
		((TextView) form.findViewById(password)).setText("segredo");
		form.findViewById(login).performClick();
	}

	private static String refusal(String user) {
		// String.valueOf turns a missing toast into the text "null" instead of throwing. Matching
		// the user name keeps an earlier toast for another user from ending the wait.
		Wait.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(user));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginFromTheHomeDialogAndFromThePaywallIsRefusedOnScreen() {
		NewsActivity_JornaisMenores home = home();
		// While logged out, the overflow offers only sign-in.
		assertEquals(List.of("Entrar"), offered(home));
		choose(home, "Entrar");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof SubscriptionDialog && dialog.isShowing());
		ViewSwitcher flipper = (ViewSwitcher) dialog.findViewById(R.id.flipper_subscription);

		type(dialog.getWindow().getDecorView(), R.id.user_txt, R.id.password_txt, R.id.btn_login, "maria");
		// During the request the flipper shows child 1; after the refusal it is back on child 0
		// with the user field cleared.
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("Login recusado: usuário maria sem assinatura ativa do JSC", refusal("maria"));
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals("", ((TextView) dialog.findViewById(R.id.user_txt)).getText().toString());
		assertFalse(LoginManager.getInstance().isLogged());
		assertEquals(List.of("Entrar"), offered(home));

		ArticlesViewerActivity viewer = viewer();
		View paywall = viewer.findViewById(R.id.news_paywall);
		// The paywall stays visible both before and after a refused sign-in.
		assertEquals(View.VISIBLE, paywall.getVisibility());
		type(paywall, R.id.txt_user, R.id.txt_password, R.id.btn_login, "joao");
		assertEquals("Login recusado: usuário joao sem assinatura ativa do JSC", refusal("joao"));
		assertEquals(View.VISIBLE, paywall.getVisibility());
		assertEquals(0, ((ViewSwitcher) paywall.findViewById(R.id.flipper_login)).getDisplayedChild());
		assertEquals("", ((TextView) paywall.findViewById(R.id.txt_user)).getText().toString());
		assertFalse(LoginManager.getInstance().isLogged());
	}

	@Test
	public void logoutConfirmedClearsTheStoredLoginAndTheMenuOffersLogin() throws Exception {
		storeLogin();
		NewsActivity_JornaisMenores home = home();
		// With a login already stored, the first-run button is hidden.
		assertEquals(View.GONE, home.findViewById(R.id.btn_initial_screen).getVisibility());
		assertEquals(List.of("Sair"), offered(home));

		choose(home, "Sair");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation names the stored user.
		assertEquals("Você deseja deslogar da sua conta maria ?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so that work posted by the confirm click runs before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(ask.isShowing());
		assertFalse(LoginManager.getInstance().isLogged());
		// As before, the default of true means the key must still exist and hold false.
		assertFalse(login.getBoolean("logged", true));
		assertNull(login.getString("userName", null));
		assertEquals(List.of("Entrar"), offered(home));
	}

	/** Opens the "forgot" chooser with the button given, picks one choice and returns the page opened. */
	private static String forgot(Activity a, View button, int choice) {
		button.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Esqueci meus dados", shadowOf(chooser).getTitle());
		// Item 1 is the user page, so choice 0 opens the password page.
		assertEquals("Esqueci meu usuário", shadowOf(chooser).getItems()[1]);
		shadowOf(chooser).clickOnItem(choice);
		// Each choice opens its page through an ACTION_VIEW Intent carrying the URL.
		Intent page = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		return page.getDataString();
	}

	@Test
	public void forgotOffersPasswordAndUserPagesFromTheDialogAndThePaywall() {
		NewsActivity_JornaisMenores home = home();
		choose(home, "Entrar");
		View forgot = ShadowDialog.getLatestDialog().findViewById(R.id.btn_forgot);
		assertEquals("http://journal.example/assinante/esqueci-senha", forgot(home, forgot, 0));
		assertEquals("http://journal.example/assinante/esqueci-usuario", forgot(home, forgot, 1));

		ArticlesViewerActivity viewer = viewer();
		View paywallForgot = viewer.findViewById(R.id.news_paywall).findViewById(R.id.btn_forgot);
		// The paywall's pages are checked against the app's string resources, while the dialog's
		// are checked against fixed URLs.
		assertEquals(app.getString(R.string.url_esqueci_senha), forgot(viewer, paywallForgot, 0));
		assertEquals(app.getString(R.string.url_esqueci_usuario), forgot(viewer, paywallForgot, 1));
	}

	@Test
	public void paywallOffersOpenTheStorePages() {
		ArticlesViewerActivity viewer = viewer();
		TextView digital = (TextView) viewer.findViewById(R.id.txt_price_digital);
		TextView complete = (TextView) viewer.findViewById(R.id.txt_price_complete);
		assertEquals("Assinar", digital.getText().toString());
		digital.performClick();
		// Each price label opens its store page through an ACTION_VIEW Intent.
		Intent page = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://journal.example/loja/assinatura-digital", page.getDataString());
		complete.performClick();
		assertEquals("http://journal.example/loja/assinatura-completa", shadowOf(viewer).getNextStartedActivity().getDataString());
	}

	@Test
	public void firstRunShowsTheButtonThatOpensTheSubscriptionDialogAndASecondRunDoesNot() {
		Button initial = (Button) home().findViewById(R.id.btn_initial_screen);
		// On the first run the home shows the button.
		assertEquals(View.VISIBLE, initial.getVisibility());
		assertEquals(app.getString(R.string.txt_tela_inicial_jsc), initial.getText().toString());
		// its listener is set once the subjects have loaded
		Wait.until(initial::hasOnClickListeners);
		initial.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof SubscriptionDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Tapping the button opens the dialog and hides the button.
		assertEquals(View.GONE, initial.getVisibility());

		// A second home built in the same test hides the button, so the first run has been
		// recorded beyond the first activity.
		assertEquals(View.GONE, home().findViewById(R.id.btn_initial_screen).getVisibility());
	}
}
