/*
 * Caches weather forecasts in a one-table SQLite file. The constructor opens a writable connection
 * through the nested helper. The helper creates the forecasts table from a format string and drops
 * and recreates it on any version change. insertForecast writes one row per Forecast, and
 * selectAll reads every row back into new objects. deleteAll empties the table, so a cached set
 * can be replaced by deleting first and then inserting.
 */
package com.quamevan.base.journal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.base.journal.model.Forecast;

import java.util.ArrayList;

public class WeatherDatabase {

    public static final String TAG = "WeatherDatabase";

    private static final String DB_NAME = "weather.db";
    private static final String FORECASTS_TABLE = "forecasts";

    private static final String FORECAST_CITY_NAME_COL = "cityName";
    private static final String FORECAST_CITY_ID_COL = "cityID";
    private static final String FORECAST_ICON_ID_COL = "iconID";
    private static final String FORECAST_ICON_DESCRIPTION_COL = "iconDescription";
    private static final String FORECAST_DATE_COL = "date";
    private static final String FORECAST_MAX_COL = "max";
    private static final String FORECAST_MIN_COL = "min";
    private static final String FORECAST_HUMIDITY_COL = "humidity";

    /**
     * This is the column list selectAll asks for. Its order can differ from the CREATE statement
     * because the reader finds each column by name.
     */
    private static final String[] FORECASTS_COLUMNS =
            new String[] {
                FORECAST_CITY_NAME_COL,
                FORECAST_CITY_ID_COL,
                FORECAST_ICON_ID_COL,
                FORECAST_ICON_DESCRIPTION_COL,
                FORECAST_DATE_COL,
                FORECAST_MAX_COL,
                FORECAST_MIN_COL,
                FORECAST_HUMIDITY_COL};

    /**
     * Any change here drops the forecasts table the next time the file is opened, losing the
     * cached rows.
     */
    private static final int DATABASE_VERSION = 7;

    private Context context;
    private SQLiteDatabase db;

    public WeatherDatabase(Context context) {
        this.context = context;
        InternalHelper helper = new InternalHelper(this.context);
        // Opening here may run onCreate or onUpgrade before the constructor returns; the helper
        // itself is not kept.
        this.db = helper.getWritableDatabase();
    }

    public void insertForecast(Forecast f) {
        ContentValues values = new ContentValues();
        values.put(FORECAST_CITY_NAME_COL, f.getCityName());
        values.put(FORECAST_CITY_ID_COL, f.getCityId());
        values.put(FORECAST_ICON_ID_COL, f.getIcon());
        values.put(FORECAST_ICON_DESCRIPTION_COL, f.getDescription());
        // The date column gets the forecast's input date, and selectAll hands that text back
        // through setDate.
        values.put(FORECAST_DATE_COL, f.getInputDate());
        values.put(FORECAST_MAX_COL, f.getMax());
        values.put(FORECAST_MIN_COL, f.getMin());
        values.put(FORECAST_HUMIDITY_COL, f.getHumidity());
        db.insert(FORECASTS_TABLE, null, values);
    }

    public ArrayList<Forecast> selectAll() {
        ArrayList<Forecast> forecasts = new ArrayList<Forecast>();
        // With no selection or order, every stored forecast comes back in storage order.
        Cursor c = db.query(FORECASTS_TABLE, FORECASTS_COLUMNS, null, null, null, null, null);
        // An empty table skips the loop and returns an empty list.
        if (c.moveToFirst()) {
            do {
                Forecast f = new Forecast();
                // min, max, humidity, city id and icon are read as ints, matching the INTEGER
                // columns in the create statement.
                f.setMin(c.getInt(c.getColumnIndex(FORECAST_MIN_COL)));
                f.setMax(c.getInt(c.getColumnIndex(FORECAST_MAX_COL)));
                f.setHumidity(c.getInt(c.getColumnIndex(FORECAST_HUMIDITY_COL)));
                f.setDate(c.getString(c.getColumnIndex(FORECAST_DATE_COL)));
                f.setCityId(c.getInt(c.getColumnIndex(FORECAST_CITY_ID_COL)));
                f.setCityName(c.getString(c.getColumnIndex(FORECAST_CITY_NAME_COL)));
                f.setIcon(c.getInt(c.getColumnIndex(FORECAST_ICON_ID_COL)));
                f.setDescription(c.getString(c.getColumnIndex(FORECAST_ICON_DESCRIPTION_COL)));
                forecasts.add(f);
            } while (c.moveToNext());
        }
        c.close();
        return forecasts;
    }

    public void deleteAll() {
        db.delete(FORECASTS_TABLE, null, null);
    }

    public void close() {
        db.close();
    }

    private static class InternalHelper extends SQLiteOpenHelper {

        /**
         * The nine placeholders take the table name and then the eight column names in order. This
         * gives cityName TEXT, cityID INTEGER, iconID INTEGER, iconDescription TEXT, date TEXT,
         * max INTEGER, min INTEGER, humidity INTEGER.
         */
        private static final String CREATE_FORECAST_TABLE = "CREATE TABLE %1$s (%2$s TEXT, %3$s INTEGER, %4$s INTEGER, %5$s TEXT, %6$s TEXT, %7$s INTEGER, %8$s INTEGER, %9$s INTEGER)";

        public InternalHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(String.format(CREATE_FORECAST_TABLE, FORECASTS_TABLE, FORECAST_CITY_NAME_COL, FORECAST_CITY_ID_COL, FORECAST_ICON_ID_COL, FORECAST_ICON_DESCRIPTION_COL, FORECAST_DATE_COL, FORECAST_MAX_COL, FORECAST_MIN_COL, FORECAST_HUMIDITY_COL));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + FORECASTS_TABLE);
            // The table is dropped and then rebuilt, so no forecast rows survive an upgrade.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + FORECASTS_TABLE);
            // A downgrade drops and rebuilds the table the same way, leaving it empty.
            onCreate(db);
        }
    }

}
