/*
 * Displays a checkable tab with a weekday label and weather icon for one Forecast. A click does
 * not toggle the tab itself: it reports the view id and forecast to an OnCheckListener, which
 * decides which tab gets checked. Checked state changes the background and the label colour. The
 * XML constructor reads the initial checked flag from index 0 of the CustomTextView styleable.
 */
package com.quamevan.phone.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quamevan.base.journal.model.Forecast;
import com.quamevan.phone.base.AppConfiguration;
import com.quamevan.phone.base.R;

public class ForecastTab extends LinearLayout implements Checkable, View.OnClickListener {

	/**
	 * When non-null, this replaces the forecast's day as the label; it is read only inside
	 * setForecast.
	 */
	private String overrideText = null;

	private TextView txtWeekDay;
	private ImageView imgForecast;
	
	private OnCheckListener onCheckListener;

	private Forecast forecast;
	private boolean checked = false;

	public interface OnCheckListener {
		void onCheck(int viewId, Forecast forecast);
	}

	public ForecastTab(Context context) {
		super(context);
		init();
	}

	public ForecastTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init must run first, because setChecked writes to txtWeekDay, which init looks up.
		init();
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        boolean chk = typedArray.getBoolean(0, false);
        typedArray.recycle();
        setChecked(chk);
	}

	private void initWidgets() {
		txtWeekDay = (TextView) findViewById(R.id.txt_week_day);
		imgForecast = (ImageView) findViewById(R.id.img_forecast);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		setBackgroundResource(checked ? R.drawable.bg_tab_weather_active : android.R.color.transparent);
		// A checked tab gets a grey label on the active background; an unchecked tab gets a white
		// label on a transparent background.
		txtWeekDay.setTextColor(checked ? Color.parseColor("#6C6C6C") : Color.parseColor("#FFFFFF"));
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_forecast_tab, this);
		setClickable(true);
		setOnClickListener(this);
		initWidgets();
	}

	@Override
	public void onClick(View v) {
		if (onCheckListener != null) {
			onCheckListener.onCheck(getId(), forecast);
		}
	}

	public Forecast getForecast() {
		return forecast;
	}

	public void setForecast(Forecast forecast) {
		this.forecast = forecast;
		// forecast must be non-null, because getIcon is read from it on the next line even when
		// overrideText is set.
		txtWeekDay.setText(overrideText != null ? overrideText : forecast.getDay());
		// Icon numbers start at 1: icon 1 selects WEATHER_ICONS[0]. An icon of 0, or one larger
		// than the array length, throws ArrayIndexOutOfBoundsException.
		imgForecast.setImageResource(AppConfiguration.WEATHER_ICONS[forecast.getIcon() -1]);
	}

	public OnCheckListener getOnCheckListener() {
		return onCheckListener;
	}

	public void setOnCheckListener(OnCheckListener onCheckListener) {
		this.onCheckListener = onCheckListener;
	}

	public String getOverrideText() {
		return overrideText;
	}

	/**
	 * The new text appears only at the next setForecast call.
	 */
	public void setOverrideText(String overrideText) {
		this.overrideText = overrideText;
	}
}
