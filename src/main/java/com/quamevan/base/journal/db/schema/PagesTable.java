/*
 * Describes the pages table as enum constants, each pairing a column name with its SQL type. A
 * static block fills the parallel arrays COLUMNS and COLUMNS_TYPE in declaration order, so the
 * constant order sets the column order. All ten columns are declared as TEXT, so numbers and flags
 * are kept as text here.
 */
package com.quamevan.base.journal.db.schema;

public enum PagesTable {

    ID ("pageID",    "TEXT"),
    SUPLEMENT_ID ("suplementID",    "TEXT"),
    EDITION_ID ("editionID",         "TEXT"),
    NUMBER      ("number",        "TEXT"),
    THUMB       ("thumb",     "TEXT"),
    TOTAL_ARTICLES    ("totalArticles",  "TEXT"),
    DOUBLE         ("double",    "TEXT"),
    UNAVAIABLE          ("unavailable",     "TEXT"),
    XML          ("xmlLink",     "TEXT"),
    PUBLICITY          ("publicity",     "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "pages";

    public static String[] COLUMNS = new String[PagesTable.values().length];

    public static String[] COLUMNS_TYPE = new String[PagesTable.values().length];

    static {

        // The loop index is the ordinal, so COLUMNS[i] and COLUMNS_TYPE[i] always describe the
        // same constant.
        for (int i = 0; i < PagesTable.values().length; i++) {
            COLUMNS[i] = PagesTable.values()[i].columnName;

        }

        for (int i = 0; i < PagesTable.values().length; i++) {
            COLUMNS_TYPE[i] = PagesTable.values()[i].columnType;
        }

    }

    private PagesTable(String columnName, String columnType) {
        this.columnName = columnName;
        this.columnType = columnType;

    }

    public String getColumnType() {
        return columnType;
    }

    public String getColumnName() {
        return columnName;
    }
}
