/*
 * Replaces all stored forecasts with those in the weather XML at url, building one Forecast per
 * weather element. Two flags remember whether the parser is inside a city or an icon element,
 * because both use description and id children.
 */
package com.quamevan.base.journal.xml;

import android.content.Context;
import android.util.Xml;

import com.quamevan.base.journal.db.WeatherDatabase;
import com.quamevan.base.journal.model.Forecast;
import com.quamevan.common.utils.HttpManager;
import com.quamevan.common.utils.IOUtilities;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class WeatherXmlParser {

	private static final String TAG = "WeatherXmlParser";

	private static final String WEATHER = "weather";
	private static final String CITY = "city";
	private static final String ID = "id";
	private static final String DESCRIPTION = "description";
	private static final String HUMIDITY = "humidity";
	private static final String HIGH = "highTemp";
	private static final String LOW = "lowTemp";
	private static final String DATE = "date";
	private static final String ICON = "icon";
	private static final String AIRPORT = "airports";

	public static boolean parse(Context context, String url){
		
		WeatherDatabase db = new WeatherDatabase(context);
		db.deleteAll();
		Forecast forecast = null;
		
		boolean isCityBox = false, isIconBox = false;
		
		InputStream input = null;
		
		try {

			XmlPullParser parser = Xml.newPullParser();
			input = HttpManager.getInstance().loadUrl(url);
			parser.setInput(input, null);

			int parserEvent = parser.getEventType();

			while(parserEvent != XmlPullParser.END_DOCUMENT){
				String name = parser.getName();

				if(parserEvent == XmlPullParser.START_TAG){
					if(name.equalsIgnoreCase(WEATHER)){
						forecast = new Forecast();
						
					} else if(name.equalsIgnoreCase(CITY)){
						isCityBox = true;
						
					} else if(name.equalsIgnoreCase(DESCRIPTION)){
						if(isIconBox){
							forecast.setDescription(parser.nextText());
						} else if(isCityBox){
							forecast.setCityName(parser.nextText());
						}
						
					} else if(name.equalsIgnoreCase(ID)){
						// In an icon element the id is the icon number, and in a city element it
						// is the city ID. Each flag is cleared after its id, so a description is
						// routed only when it comes before the id. The icon wins when both flags
						// are set.
						if(isIconBox){
							forecast.setIcon(Integer.parseInt(parser.nextText()));
							isIconBox = false;
						} else if(isCityBox){
							forecast.setCityId(Integer.parseInt(parser.nextText()));
							isCityBox = false;
						}
						
					} else if(name.equalsIgnoreCase(DATE)){
						forecast.setDate(parser.nextText());

					} else if(name.equalsIgnoreCase(HIGH)){
						forecast.setMax(Integer.parseInt(parser.nextText()));
						
					} else if(name.equalsIgnoreCase(HUMIDITY)){
						forecast.setHumidity(Integer.parseInt(parser.nextText()));
						
					} else if(name.equalsIgnoreCase(ICON)){
						isIconBox = true;
						
					} else if(name.equalsIgnoreCase(LOW)){
						// The forecast is stored here rather than at its closing tag, so fields
						// after lowTemp are not saved. Any number that Integer.parseInt cannot
						// read ends the parse with false.
						forecast.setMin(Integer.parseInt(parser.nextText()));
						db.insertForecast(forecast);						
						
					} else if(name.equalsIgnoreCase(AIRPORT)){
						// Airport data is not parsed
						break;
					}
					
				}
				parserEvent = parser.next();
			}

			// An airports tag leaves the loop at once, so nothing after it is read and the method
			// still returns true.
			db.close();
			IOUtilities.closeStream(input);

		}catch (Exception e) {
			IOUtilities.closeStream(input);
			db.close();
			return false;
		}
		
		return true;
	}

	
}
