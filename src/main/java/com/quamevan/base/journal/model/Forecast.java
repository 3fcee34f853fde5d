package com.quamevan.base.journal.model;

import java.util.Calendar;
import java.util.Date;

/**
 * One day's weather for a city. icon is 1-based: icon 1 is AppConfiguration.WEATHER_ICONS[0].
 */
public class Forecast {

    /**
     * Weekday labels of the forecast tabs, indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first).
     */
    private static final String[] WEEK_DAYS = { "DOM", "SEG", "TER", "QUA", "QUI", "SEX", "S\u00c1B" };

    private String cityName;
    private int cityId;
    private int icon;
    private String description;
    private int max;
    private int min;
    private int humidity;
    private Date date;
    private String dateText;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getHumidity() {
        return humidity;
    }

    public void setHumidity(int humidity) {
        this.humidity = humidity;
    }

    /**
     * Accepts the layouts of the feed and the one getInputDate writes. Text that cannot be read
     * as a date is kept as it is.
     */
    public void setDate(String date) {
        this.dateText = date;
        this.date = FeedDate.parse(date);
    }

    /**
     * The date as stored in the database; null when no date was set.
     */
    public String getInputDate() {
        return FeedDate.toInput(date, dateText);
    }

    /**
     * Short weekday of the forecast's date, e.g. "SEX" for 10/05/2013. Unparsed date text is
     * returned as it came, and a missing date gives "".
     */
    public String getDay() {
        if (date == null) {
            return dateText != null ? dateText : "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }

}
