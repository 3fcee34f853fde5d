/*
 * Shows a login dialog that hands the user name and password to the shared LoginManager singleton,
 * plus separate AlertDialogs for recovering credentials and confirming logout. The constructor
 * inflates the layout and styles the background, message text and login button from
 * AppConfiguration.PAYWALL_CALLER, then wires the click handlers. A ViewSwitcher shows the form at
 * child 0 and a second view at child 1. Submitting switches to child 1, and the form comes back
 * only when onLogin or onLogout is called. The class listens both to its two buttons and to the
 * logout confirmation's buttons.
 */
package com.quamevan.phone.base.subscription;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.quamevan.base.journal.utils.LoginManager;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.R;

public class SubscriptionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnClickListener{

		private LinearLayout layoutDialog;

		private TextView textView;
		
		private Button btnEntrar;

		public interface LoginDialogListener {
			void loginStarted();
		}
		private ViewSwitcher flipper;
	    private EditText txtUser;
	    private EditText txtPassword;
	    private Button btnLogin;
	    private Button btnForgot;
	    
		public SubscriptionDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_subscription);
			layoutDialog = (LinearLayout) findViewById(R.id.layoutDialog);
			textView = (TextView) findViewById(R.id.dialog_subscription);
			// btnEntrar and btnLogin below both look up R.id.btn_login, so they are the same
			// button: this reference gets the branded background and the other gets the click
			// listener.
			btnEntrar =(Button) findViewById(R.id.btn_login);
			// initWidgets dereferences layoutDialog, textView and btnEntrar, so it must run after
			// the three lookups above.
			initWidgets();
			flipper = (ViewSwitcher) findViewById(R.id.flipper_subscription);
			txtUser = (EditText) findViewById(R.id.user_txt);
		    txtPassword = (EditText) findViewById(R.id.password_txt);
		    
		    btnLogin = (Button) findViewById(R.id.btn_login);
		    btnLogin.setOnClickListener(this);
		    
		    btnForgot = (Button) findViewById(R.id.btn_forgot);
		    btnForgot.setOnClickListener(this);
		}
		
		/**
		 * The order of these labels fixes the indices 0 and 1 that initPasswordDialog's click
		 * handler switches on.
		 */
		private String dialogChoices[] = new String[] {"Esqueci minha senha","Esqueci meu usuário"};
		
		private void initPasswordDialog(){
			// hide, not dismiss, so this dialog and the text typed into its fields survive while
			// the chooser is open.
			hide();
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
			builder.setTitle("Esqueci meus dados");
			builder.setItems(dialogChoices, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent browserIntent;
					// which is the tapped label's position in dialogChoices: 0 opens the
					// forgot-password URL and 1 the forgot-username URL, both read from string
					// resources and sent out as ACTION_VIEW intents.
					switch (which) {
					case 0:
						browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getContext().getString(R.string.url_esqueci_senha)));
						getContext().startActivity(browserIntent);
						break;
					case 1:
						browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getContext().getString(R.string.url_esqueci_usuario)));
						getContext().startActivity(browserIntent);
						break;
					}
					dialog.dismiss();
				}
				
			});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		public void initLogoffDialog(){
			AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
			builder.setTitle("Logout");
			// The question names the account currently held by LoginManager.
			builder.setMessage("Você deseja deslogar da sua conta " + LoginManager.getInstance().getUserName() + " ?");
			// Both buttons route to this class's onClick(DialogInterface, int), which tells them
			// apart by the which argument.
			builder.setPositiveButton("Sim", this);
			builder.setNegativeButton("Não", this);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		
		public void onLogin(){
			// Hides the dialog and resets the switcher to the form, but keeps the typed text;
			// onLogout clears the fields instead and does not hide.
			hide();
			flipper.setDisplayedChild(0);
		}
		
		public void onLogout(){
			clean();
			flipper.setDisplayedChild(0);
		}
		
		public void clean(){
			txtUser.setText("");
			txtPassword.setText("");
		}
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if ( id == R.id.btn_login ) {
				String user = txtUser.getText().toString();
				String password = txtPassword.getText().toString();
				// equalsIgnoreCase("") matches only a truly empty string, so input made only of
				// spaces passes this check.
				if ( user.equalsIgnoreCase("") || password.equalsIgnoreCase("")){
					Toast.makeText(getContext(), "Preencha todos os campos para entrar", Toast.LENGTH_SHORT).show();
				} else {
						// Child 1 is shown before login is called and stays up until onLogin or
						// onLogout resets the switcher.
						flipper.setDisplayedChild(1);
						LoginManager.getInstance().login(user, password,getContext().getString(R.string.ga_journal));
				}
			} else if ( id == R.id.btn_forgot ) {
				initPasswordDialog();
			}
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the positive button logs off; the negative button just closes the prompt.
			if ( which == DialogInterface.BUTTON_POSITIVE ){
				LoginManager.getInstance().logoff();
			}
			dialog.dismiss();
		}
		
	    private void initWidgets(){
	    	// Matching ignores case, so "pio" selects the same branding as "PIO", and any unlisted
	    	// value falls to the default branch; DSM shares the default background but has its own
	    	// text and button.
	    	if(AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("PIO")){
	    		layoutDialog.setBackgroundResource(R.drawable.bt_dialog_text_pio);
	    		textView.setText(R.string.txt_dialogo_assinaturas_pio);
	    		btnEntrar.setBackgroundResource(R.drawable.btn_login_paywall_pio);
			}else if(AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("JSC")){
				layoutDialog.setBackgroundResource(R.drawable.bt_dialog_text_jsc);
				textView.setText(R.string.txt_dialogo_assinaturas_jsc);
				btnEntrar.setBackgroundResource(R.drawable.btn_login_paywall_jsc);
			}else if(AppConfiguration.PAYWALL_CALLER.equalsIgnoreCase("DSM")){
				layoutDialog.setBackgroundResource(R.drawable.bg_dialog_text);
				textView.setText(R.string.txt_dialogo_assinaturas_dsm);
				btnEntrar.setBackgroundResource(R.drawable.btn_login_paywall_dsm);
			}else{
				layoutDialog.setBackgroundResource(R.drawable.bg_dialog_text);
				textView.setText(R.string.txt_dialogo_assinaturas);
				btnEntrar.setBackgroundResource(R.drawable.btn_login_paywall);
			}
	    }
		
	}
