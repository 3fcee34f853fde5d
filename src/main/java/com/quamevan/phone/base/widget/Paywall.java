/*
 * Builds a login-and-subscribe panel whose layout and store links depend on the configured caller
 * code. That code is matched case-insensitively against PIO, JSC and DSM, and any other value
 * falls back to the default resources. init inflates the layout and registers this view as the
 * click listener for the login, forgot and both price views, so onClick dispatches by view id. A
 * login press hides the keyboard, flips the switcher to its second child and hands the credentials
 * to the shared LoginManager. onLoginSucces and onLogoff return the switcher to its first child,
 * and check shows the panel only while LoginManager reports no logged user.
 */
package com.quamevan.phone.base.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.R;

public class Paywall extends LinearLayout implements View.OnClickListener {

	/**
	 * Item order matters: in onClickForget, index 0 opens the url_esqueci_senha page and index 1
	 * opens the url_esqueci_usuario page.
	 */
	private String[] dialogChoices = { "Esqueci minha senha",
			"Esqueci meu usuário" };
	private EditText user, password;
	private Button login, forgot;
	private ViewSwitcher switcher;
	private TextView priceDigital, priceComplete;
	/**
	 * Fetched once in init and used in onClick to close the soft keyboard before a login is sent.
	 */
	private InputMethodManager imm;

	public Paywall(Context context) {
		super(context);
		init(context);
	}

	public Paywall(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors end up here. The layout must be inflated into this view before the
	 * findViewById calls, because each lookup searches this view's children, and every layout
	 * variant must contain all the ids used below.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Matching ignores case, so "pio" takes the first branch, while a value such as "XYZ"
		// falls through to the default paywall layout.
		if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("PIO")) {
			inflater.inflate(R.layout.paywall_pio, this);
		} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("JSC")) {
			inflater.inflate(R.layout.paywall_jsc, this);
		} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("DSM")) {
			inflater.inflate(R.layout.paywall_dsm, this);
		} else {
			inflater.inflate(R.layout.paywall, this);
		}

		imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		switcher = (ViewSwitcher) findViewById(R.id.flipper_login);
		user = (EditText) findViewById(R.id.txt_user);
		password = (EditText) findViewById(R.id.txt_password);
		login = (Button) findViewById(R.id.btn_login);
		login.setOnClickListener(this);
		forgot = (Button) findViewById(R.id.btn_forgot);
		forgot.setOnClickListener(this);
		priceDigital = (TextView) findViewById(R.id.txt_price_digital);
		priceDigital.setOnClickListener(this);
		// Both price views get the same fixed label, replacing whatever text the inflated layout
		// gave them.
		priceDigital.setText("Assinar");
		priceComplete = (TextView) findViewById(R.id.txt_price_complete);
		priceComplete.setOnClickListener(this);
		priceComplete.setText("Assinar");
	}

	/**
	 * Syncs visibility with the login state: GONE when LoginManager says a user is logged in,
	 * VISIBLE otherwise.
	 */
	public void check() {
		setVisibility(LoginManager.getInstance().isLogged() ? View.GONE
				: View.VISIBLE);
	}

	/**
	 * The parameters shadow the EditText fields, so these are plain strings. If either is empty,
	 * for example user "abc" with password "", the login call is skipped, both fields are cleared
	 * and the switcher returns to child 0 (undoing the flip onClick just made) before the toast
	 * appears. A whitespace-only value is not empty and still goes to LoginManager.
	 */
	private void onClickLogin(String user, String password) {
		if (user.equalsIgnoreCase("") || password.equalsIgnoreCase("")) {
			onLogoff();
			Toast.makeText(getContext(), "Preencha todos os campos para entrar",
					Toast.LENGTH_SHORT).show();
		} else {
			// The third argument is the ga_journal string resource. No outcome is returned here,
			// so the switcher stays on child 1 until onLoginSucces or onLogoff resets it.
			LoginManager.getInstance().login(user, password,
					getContext().getString(R.string.ga_journal));
		}
	}

	/**
	 * Shows a list dialog with the two recovery choices. Picking one opens its URL through an
	 * ACTION_VIEW intent, and the dialog is dismissed whichever index arrives.
	 */
	private void onClickForget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("Esqueci meus dados");
		builder.setItems(dialogChoices,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int choices) {
						switch (choices) {
						case 0:
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(getContext()
											.getString(R.string.url_esqueci_senha)));
							getContext().startActivity(browserIntent);

							break;
						case 1:
							browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri.parse(getContext()
											.getString(R.string.url_esqueci_usuario)));
							getContext().startActivity(browserIntent);
							break;

						default:
							break;
						}
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four clickable views, so the view id decides the branch; any
		// other id does nothing.
		int id = v.getId();
		if (id == R.id.btn_login) {
			// The keyboard is closed and the switcher moved to its second child before the field
			// texts are read and sent.
			imm.hideSoftInputFromWindow(user.getWindowToken(), 0);
			switcher.setDisplayedChild(1);
			onClickLogin(user.getText().toString(),
					password.getText().toString());
		} else if (id == R.id.btn_forgot) {
			onClickForget();
		} else if (id == R.id.txt_price_digital) {
			// The caller code picks the digital-store URL resource the same way init picks the
			// layout; codes other than the three known ones use cobranca_url_loja_digital.
			Intent browserIntent;
			if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("PIO")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_digital_pio)));
				getContext().startActivity(browserIntent);

			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("DSM")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_digital_dsm)));
				getContext().startActivity(browserIntent);
			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("JSC")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_digital_jsc)));
				getContext().startActivity(browserIntent);
			} else {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext().getString(
								R.string.cobranca_url_loja_digital)));
				getContext().startActivity(browserIntent);
			}
		} else if (id == R.id.txt_price_complete) {
			// Same caller-code selection as the digital branch, but over the complete-store URL
			// resources.
			Intent browserIntent;
			if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("PIO")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_completa_pio)));
				getContext().startActivity(browserIntent);
			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("DSM")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_completa_dsm)));
				getContext().startActivity(browserIntent);
			} else if (AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("JSC")) {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext()
								.getString(
										R.string.cobranca_url_loja_completa_jsc)));
				getContext().startActivity(browserIntent);
			} else {
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse(getContext().getString(
								R.string.cobranca_url_loja_completa)));
				getContext().startActivity(browserIntent);
			}
		}
	}

	/**
	 * Hides the whole panel and resets the switcher, so the form child, not the second child,
	 * shows if the panel becomes visible again.
	 */
	public void onLoginSucces() {
		setVisibility(View.GONE);
		switcher.setDisplayedChild(0);
	}

	/**
	 * Clears both fields and returns to the form child. Visibility is left unchanged here; check
	 * is what makes the panel visible again.
	 */
	public void onLogoff() {
		user.setText("");
		password.setText("");
		switcher.setDisplayedChild(0);
	}

	public void onAuthorized() {

	}

}
