/*
 * Works like ButtonsBar, but marks the selected button by the _JornaisMenores activity variants,
 * with TabletsPaperActivity also mapping to the paper button. It uses the same two layouts chosen
 * by AppConfiguration.EXTRA_SECTION and the same ScreenManager navigation, which finishes the
 * current activity without animation. In the layout editor it inflates the plain layout only and
 * skips widget setup.
 */
package com.quamevan.phone.base.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.quamevan.common.utils.ScreenManager;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.GalleryActivity_JornaisMenores;
import com.quamevan.phone.base.NewsActivity_JornaisMenores;
import com.quamevan.phone.base.PaperActivity_JornaisMenores;
import com.quamevan.phone.base.R;
import com.quamevan.phone.base.TabletsPaperActivity;
import com.quamevan.phone.base.WeatherActivity_JornaisMenores;

public class ButtonsBar_JornaisMenores extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup group;
	
	public ButtonsBar_JornaisMenores(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		if ( !isInEditMode() ){
			if(AppConfiguration.EXTRA_SECTION)
				inflater.inflate(R.layout.buttons_bar_extra, this);
			else
				inflater.inflate(R.layout.buttons_bar, this);			
			initWidgets();
		} else {
			inflater.inflate(R.layout.buttons_bar, this);
		}
	}

	private void initWidgets(){
		group = (RadioGroup) findViewById(R.id.radio_bar);
		// The selection is made before the listener is registered; reversing these two lines would
		// navigate away as soon as the bar is built.
		checkCurrentActivity();
		group.setOnCheckedChangeListener(this);
	}

	private void checkCurrentActivity(){
		// The cast requires an Activity host. Each instanceof test runs on its own, so if several
		// matched, the last check would decide the selected button.
		Activity activity = (Activity) getContext();
		if ( activity instanceof NewsActivity_JornaisMenores ){
			group.check(R.id.rd_menu_home);
		}
		if ( activity instanceof GalleryActivity_JornaisMenores ){
			group.check(R.id.rd_menu_galleries);
		}
		
		if ( activity instanceof TabletsPaperActivity ){
			group.check(R.id.rd_menu_paper);
		}
		
		if ( activity instanceof PaperActivity_JornaisMenores ){
			group.check(R.id.rd_menu_paper);
		}
		
		if ( activity instanceof WeatherActivity_JornaisMenores ){
			group.check(R.id.rd_menu_weather);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// checkedId is the id of the radio button just chosen, and ScreenManager maps it to the
		// screen to open. The current activity is then finished with the exit animation
		// suppressed.
		ScreenManager.getInstance().startActivity(getContext(), checkedId);
		((Activity)getContext()).finish();
		((Activity)getContext()).overridePendingTransition(0, 0);
	}
}
