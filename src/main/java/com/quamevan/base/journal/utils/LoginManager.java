/*
 * Keeps one user session for the app. Credentials are read from private SharedPreferences at
 * construction, sent to SoapManager on background AsyncTasks, and saved again or cleared depending
 * on the result. setContext must run before the first getInstance, because the constructor opens
 * the preferences through that static Context. Outcomes reach a single registered
 * LoginOperationListener in onPostExecute; with no listener set, results are still stored but
 * nobody is told. The free flag makes isLogged report true whatever the session state.
 */
package com.quamevan.base.journal.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quamevan.base.journal.soap.SoapManager;
import com.quamevan.base.journal.soap.vo.AllowResult;
import com.quamevan.base.journal.soap.vo.AuthResult;
import com.quamevan.common.utils.SimpleCrypto;
import com.quamevan.common.utils.StringUtils;

public class LoginManager {
	
	public interface LoginOperationListener {
		void onLoginSucces();
		void onLoginFailure(String result);
		
		void onAuthorizationSucces();
		void onAuthorizationFailure(String result);
		
		void onLogoff();
	}
	
	private class AuthorizeTask extends AsyncTask<String, Integer, AllowResult> {

		@Override
		protected AllowResult doInBackground(String... params) {
			// Uses the token and journal currently held, whether restored from preferences or set
			// by the last login.
			return soap.isAllowed(params[0], token, journal);
		}
		
				@Override
			protected void onPostExecute(AllowResult result) {
				// A null result triggers neither callback.
				if (result!=null && result.allowed) {
					if(getLoginOperationListener()!=null)
						getLoginOperationListener().onAuthorizationSucces();
				}
				else if (result!=null) {
					if(getLoginOperationListener()!=null)
						getLoginOperationListener().onAuthorizationFailure(result.message);
				}
				super.onPostExecute(result);
			}
		
	}
	
	private class Logintask extends AsyncTask<String, Integer, AuthResult> {
		
		@Override
		protected AuthResult doInBackground(String... params) {
			// Parameter order is user name, password, journal, matching the execute call in login.
			return soap.authenticate(params[0], params[1], params[2]);
		}
		
		@Override
		protected void onPostExecute(AuthResult result) {
			// A null result changes nothing and calls no listener.
			if (result!=null && result.allowed) {
				try
				{
					logged = true;
					
					token = result.token;
					
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("userName", userName);
					editor.putString("journal", journal);
					editor.putString("token", token);
					// Uses the same seed string as the decrypt in the constructor, so the two must
					// stay equal for a stored password to be read back.
					editor.putString("password", SimpleCrypto.encrypt("CRYPTO_SEED_PLACEHOLDER", password));
					editor.putBoolean("logged", true);
					editor.commit();
					// If anything above throws, this callback is skipped while logged and token
					// stay set in memory.
					if(getLoginOperationListener()!=null)
						getLoginOperationListener().onLoginSucces();
				}
				catch (Exception e)
				{}
			}
			else if (result!=null) {
				
				if(getLoginOperationListener()!=null)
					getLoginOperationListener().onLoginFailure(result.message);
				
				// Runs after the failure callback, so the listener sees onLoginFailure and then
				// onLogoff, and the saved credentials are wiped.
				logoff();
			}
			super.onPostExecute(result);
		}
	}
	
	private static final String SETTINGS = "LoginSettings";
	private static Context context;
	private static LoginManager instance;
	private LoginOperationListener loginOperationListener;
	
	private SoapManager soap;
	private SharedPreferences settings;
	
	private String userName;
	private String password;
	private String token;
	
	private String journal;
	private boolean logged;
	
	private boolean free;
	
	private LoginManager()
	{		
		this.settings = getContext().getSharedPreferences(SETTINGS, Context.MODE_PRIVATE);
		
		this.userName = this.settings.getString("userName", null);
		try
		{
			// If decryption throws, password stays null and automaticLogin does nothing.
			this.password = SimpleCrypto.decrypt("CRYPTO_SEED_PLACEHOLDER", this.settings.getString("password", null));
		}
		catch (Exception e)
		{}
		this.journal = this.settings.getString("journal", null);
		this.token = this.settings.getString("token", null);
		this.logged = this.settings.getBoolean("logged", false);
		
		this.soap = new SoapManager();
	}
	
	/**
	 * Method used when the application is started. It logs in again with the
	 * credentials persisted in the shared preferences
	 */
	public void automaticLogin()
	{
		if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password)
				&& !StringUtils.isEmpty(journal))
		{
			login(userName, password, journal);
		}
	}
	
	public void login(String userName, String password, String journal)
	{
		// Stored before the task starts because onPostExecute writes these fields to preferences
		// on success.
		this.userName = userName;
		this.password = password;
		this.journal = journal;
		new Logintask().execute(userName, password, journal);
	}
	
	public void logoff()
	{
		this.logged = false;
		this.userName = null;
		this.password = null;
		
		// Putting null removes each key, so the next constructor reads the defaults: null strings
		// and logged false.
		SharedPreferences.Editor editor = this.settings.edit();
		editor.putString("userName", null);
		editor.putString("password", null);
		editor.putString("journal", null);
		editor.putString("token", null);
		editor.putBoolean("logged", false);
		editor.commit();
		
		if(getLoginOperationListener()!=null)
			getLoginOperationListener().onLogoff();
	}
	
	public void authorize(String edition){
		new AuthorizeTask().execute(edition);
	}
	
	public static LoginManager getInstance()
	{
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}
	
	/**
	 * @return the logged
	 */
	public boolean isLogged()
	{
		// free short-circuits the check, so a free setup counts as logged in without any login.
		if (free)
			return true;
		else
			return logged;
	}
	
	/**
	 * @return the userName
	 */
	public String getUserName()
	{
		return userName;
	}
	
	/**
	 * @return the context
	 */
	public static Context getContext() {
		return context;
	}

	/**
	 * @param context the context to set
	 */
	public static void setContext(Context context) {
		LoginManager.context = context;
	}
	
	/**
	 * @return the free
	 */
	public boolean isFree() {
		return free;
	}

	/**
	 * @param free the free to set
	 */
	public void setFree(boolean free) {
		this.free = free;
	}
	
	/**
	 * @return the loginOperationListener
	 */
	public LoginOperationListener getLoginOperationListener() {
		return loginOperationListener;
	}

	/**
	 * @param loginOperationListener the loginOperationListener to set
	 */
	public void setLoginOperationListener(LoginOperationListener loginOperationListener) {
		this.loginOperationListener = loginOperationListener;
	}

}
