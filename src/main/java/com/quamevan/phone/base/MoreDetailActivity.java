/*
 * Shows the HTML string passed in the "tablecontent" intent extra in a zoomable WebView. A button
 * opens a single-choice dialog with five text sizes. The chosen index is kept in currentTextSize,
 * so the dialog reopens with it checked, and it is mapped by position onto WebSettings.TextSize.
 */
package com.quamevan.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.comscore.analytics.comScore;

public class MoreDetailActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {

	private WebView view;
	private String content;
	private Button btntext;
	public static final String TAG = "MoreDetail";
	/**
	 * The labels are in the same order as the WebSettings.TextSize constants, SMALLEST to LARGEST,
	 * because onClick looks them up by index.
	 */
	private final String[] textSizes = { "Muito pequeno", "Pequeno", "Médio", "Grande", "Muito Grande" };
	/**
	 * Index 2 maps to TextSize.NORMAL, so the dialog first opens with the middle entry checked;
	 * the choice lives only in this field.
	 */
	private int currentTextSize = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.paper_article_detail);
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
	
	private void initWidgets(){
		view = (WebView) findViewById(R.id.web_content);
		view.getSettings().setSupportZoom(true);
		view.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		btntext = (Button) findViewById(R.id.btn_text);
		btntext.setOnClickListener(this);
	}
	
	private void init(){
		// This needs the launching intent to carry extras; with none, getExtras() returns null and
		// this line throws.
		content = getIntent().getExtras().getString("tablecontent");
		view.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);	
	}

	private void choseTextSize(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Tamanho de texto");
		// Passing currentTextSize checks the last choice, and this activity receives the tap
		// through its DialogInterface onClick.
		builder.setSingleChoiceItems(textSizes, currentTextSize, this);
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// The text-size button is the only view registered with this listener.
		choseTextSize();
	}	

	// Applies the text size chosen in the dialog to the web view
	@Override
	public void onClick(DialogInterface dialog, int which) {
		currentTextSize = which;
		// The index picks the constant by position; for example, which = 4 gives TextSize.LARGEST.
		WebSettings.TextSize textSize = WebSettings.TextSize.values()[which];
		view.getSettings().setTextSize(textSize);
		dialog.dismiss();
	}
}
