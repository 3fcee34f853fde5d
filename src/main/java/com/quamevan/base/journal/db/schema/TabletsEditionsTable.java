/*
 * Lists the tablet editions table's columns as enum constants and turns a TabletsEdition into
 * ContentValues. Static initialisation builds the parallel COLUMNS and COLUMNS_TYPE arrays, which
 * TabletsPaperDatabase uses both to create the table and to query it. getValues writes all eleven
 * columns under the same names, and each boolean becomes the text "true" or "false", which the
 * database reads back by string compare.
 */
package com.quamevan.base.journal.db.schema;

import android.content.ContentValues;

import com.quamevan.base.journal.model.TabletsEdition;

public enum TabletsEditionsTable {

    ID ("editionID", "TEXT"),
    DATE ("date", "TEXT"),
    XML_PATH ("xmlPath", "TEXT"),
    CL_PATH ("clXmlPath", "TEXT"),
    THUMB ("coverThumb", "TEXT"),
    ZIP ("zipPath", "TEXT"),
    CL_ZIP ("clZipPath", "TEXT"),
    DOWNLOADED ("downloaded", "TEXT"),
    CL_DOWNLOADED ("clDownloaded", "TEXT"),
    BOUGHT ("bought", "TEXT"),
    FREE("free", "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "tableteditions";

    public static String[] COLUMNS = new String[TabletsEditionsTable.values().length];

    public static String[] COLUMNS_TYPE = new String[TabletsEditionsTable.values().length];

    static {

        for (int i = 0; i < TabletsEditionsTable.values().length; i++) {
            // The getters return the same fields, so this gives the same result as reading
            // columnName directly.
            COLUMNS[i] = TabletsEditionsTable.values()[i].getColumnName();

        }

        // Types are filled in the same ordinal order, so the CREATE statement pairs each name with
        // its type.
        for (int i = 0; i < TabletsEditionsTable.values().length; i++) {
            COLUMNS_TYPE[i] = TabletsEditionsTable.values()[i].getColumnType();
        }

    }

    private TabletsEditionsTable(String columnName, String columnType) {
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
     * Every column gets a value, so an update through these values overwrites the whole row.
     */
    public static ContentValues getValues(TabletsEdition edition) {
        ContentValues values = new ContentValues();
        // The editionID column takes the purchase id, which updateEdition and the supplement
        // queries use for matching.
        values.put(ID.getColumnName(), edition.getPurchaseID());
        values.put(DATE.getColumnName(), edition.getInputDate());
        values.put(XML_PATH.getColumnName(), edition.getXmlPath());
        values.put(CL_PATH.getColumnName(), edition.getXmlClassifiedPath());
        values.put(THUMB.getColumnName(), edition.getCoverThumb());
        values.put(ZIP.getColumnName(), edition.getZipPath());
        values.put(CL_ZIP.getColumnName(), edition.getZipClassifiedPath());
        // Each flag is written as "true" or "false"; for example, a downloaded edition whose
        // classifieds are not downloaded gives downloaded="true" and clDownloaded="false".
        values.put(DOWNLOADED.getColumnName(), edition.isDownloaded()? "true" : "false");
        values.put(CL_DOWNLOADED.getColumnName(), edition.isClassifiedsDownloaded()? "true" : "false");
        values.put(BOUGHT.getColumnName(), edition.isBought()? "true" : "false");
        values.put(FREE.getColumnName(), edition.isFree()? "true" : "false");
        return values;
    }

}
