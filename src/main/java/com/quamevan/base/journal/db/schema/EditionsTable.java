/*
 * Lists the editions table's columns as enum constants and turns an Edition into ContentValues for
 * writing. Static initialisation builds COLUMNS and COLUMNS_TYPE as parallel arrays in constant
 * order. getValues writes the same column names, so the schema and the row values stay in step.
 */
package com.quamevan.base.journal.db.schema;

import android.content.ContentValues;

import com.quamevan.base.journal.model.Edition;

public enum EditionsTable {

    ID ("editionID", "TEXT"),
    DATE ("date", "TEXT"),
    XML ("xml", "TEXT"),
    THUMB ("thumb", "TEXT"),
    BOUGHT ("bought", "TEXT"),
    FREE ("free", "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "editions";

    public static String[] COLUMNS = new String[EditionsTable.values().length];

    public static String[] COLUMNS_TYPE = new String[EditionsTable.values().length];

    static {

        // Java sets up the enum constants first and then the static fields in source order, so
        // values() and both arrays are ready when this runs.
        for (int i = 0; i < EditionsTable.values().length; i++) {
            COLUMNS[i] = EditionsTable.values()[i].columnName;

        }

        for (int i = 0; i < EditionsTable.values().length; i++) {
            COLUMNS_TYPE[i] = EditionsTable.values()[i].columnType;
        }

    }

    private EditionsTable(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    /**
     * Fills every column from the edition; for example, an edition that is bought but not free
     * gets bought="true" and free="false".
     */
    public static ContentValues getValues(Edition edition) {
        ContentValues values = new ContentValues();
        // The editionID column holds the purchase id.
        values.put(ID.getColumnName(), edition.getPurchaseID());
        values.put(DATE.getColumnName(), edition.getInputDate());
        values.put(XML.getColumnName(), edition.getXmlPath());
        values.put(THUMB.getColumnName(), edition.getThumb());
        // Booleans are stored as the text "true" or "false", and readers compare these strings to
        // restore the values.
        values.put(BOUGHT.getColumnName(), edition.isBought()? "true" : "false");
        values.put(FREE.getColumnName(), edition.isFree()? "true" : "false");
        return values;
    }

}
