/*
 * Lists the tablet supplements table's columns as enum constants and turns a TabletsSupplement
 * into ContentValues. Static initialisation builds the parallel COLUMNS and COLUMNS_TYPE arrays in
 * constant order, which TabletsPaperDatabase uses to create and query the table. The classified
 * flag is stored as text so the database can filter on it by string.
 */
package com.quamevan.base.journal.db.schema;

import android.content.ContentValues;

import com.quamevan.base.journal.model.TabletsSupplement;

public enum TabletsSupplementsTable {
    ID ("suplementID", "TEXT"),
    EDITION_ID ("editionID", "TEXT"),
    KEY ("key", "TEXT"),
    THUMB ("thumb", "TEXT"),
    M_THUMB ("mThumb", "TEXT"),
    IS_CL ("classified", "TEXT"),
    NAME ("name", "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "tabletsupplements";

    public static String[] COLUMNS = new String[TabletsSupplementsTable.values().length];

    public static String[] COLUMNS_TYPE = new String[TabletsSupplementsTable.values().length];

    static {

        // Names and types are filled by ordinal, so both arrays follow the order of the constants.
        for (int i = 0; i < TabletsSupplementsTable.values().length; i++) {
            COLUMNS[i] = TabletsSupplementsTable.values()[i].columnName;

        }

        for (int i = 0; i < TabletsSupplementsTable.values().length; i++) {
            COLUMNS_TYPE[i] = TabletsSupplementsTable.values()[i].columnType;
        }

    }

    private TabletsSupplementsTable(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getColumnName() {
        return columnName;
    }

    public static ContentValues getValues(TabletsSupplement supplement) {
        ContentValues values = new ContentValues();
        // The id is whatever the supplement holds; selectEditionSupplement sets it to the purchase
        // id followed by the key.
        values.put(ID.getColumnName(), supplement.getId());
        // The edition id must match an edition's purchase id, or selectEditionSupplement and
        // deleteEditionSupplements will not find the row.
        values.put(EDITION_ID.getColumnName(), supplement.getEditionId());
        values.put(KEY.getColumnName(), supplement.getKey());
        values.put(THUMB.getColumnName(), supplement.getThumb());
        values.put(M_THUMB.getColumnName(), supplement.getmThumb());
        values.put(NAME.getColumnName(), supplement.getName());
        // "true" or "false" here must match the text that the select and delete filters compare
        // against.
        values.put(IS_CL.getColumnName(), supplement.isClassified()? "true" : "false");
        return values;
    }
}
