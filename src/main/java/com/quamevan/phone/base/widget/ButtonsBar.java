/*
 * Provides a radio-button navigation bar that marks the button for the hosting activity. When the
 * user picks another button, it starts that screen through ScreenManager and finishes the current
 * activity with no transition animation. AppConfiguration.EXTRA_SECTION chooses between two
 * layouts. In the layout editor only the plain layout is inflated and no widget setup runs,
 * because that setup casts the context to an Activity.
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
import com.quamevan.phone.base.GalleryActivity;
import com.quamevan.phone.base.NewsActivity;
import com.quamevan.phone.base.PaperActivity_JornaisMenores;
import com.quamevan.phone.base.R;
import com.quamevan.phone.base.TabletsPaperActivity;
import com.quamevan.phone.base.WeatherActivity;

public class ButtonsBar extends LinearLayout implements RadioGroup.OnCheckedChangeListener {

	private RadioGroup group;
	
	public ButtonsBar(Context context, AttributeSet attrs) {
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
		// The initial check is made before the listener is attached, so marking the current screen
		// does not itself trigger navigation.
		checkCurrentActivity();
		group.setOnCheckedChangeListener(this);
	}

	private void checkCurrentActivity(){
		// The context must be an Activity, or this cast throws. The checks are independent ifs, so
		// an activity matching several types ends on the last one; both paper activities map to
		// the same button.
		Activity activity = (Activity) getContext();
		if ( activity instanceof NewsActivity ){
			group.check(R.id.rd_menu_home);
		}
		if ( activity instanceof GalleryActivity ){
			group.check(R.id.rd_menu_galleries);
		}
		
		if ( activity instanceof TabletsPaperActivity ){
			group.check(R.id.rd_menu_paper);
		}
		
		if ( activity instanceof PaperActivity_JornaisMenores ){
			group.check(R.id.rd_menu_paper);
		}
		
		if ( activity instanceof WeatherActivity ){
			group.check(R.id.rd_menu_weather);
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The checked radio button's id tells ScreenManager which screen to open. Finishing the
		// current activity and passing 0, 0 to overridePendingTransition replaces the screen
		// without animation instead of stacking it.
		ScreenManager.getInstance().startActivity(getContext(), checkedId);
		((Activity)getContext()).finish();
		((Activity)getContext()).overridePendingTransition(0, 0);
	}
}
