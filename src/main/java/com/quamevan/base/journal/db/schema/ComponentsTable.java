/*
 * Describes the components table as enum constants, each pairing a column name with its SQL type.
 * A static block copies names and types into two parallel arrays in declaration order. Index i of
 * COLUMNS and COLUMNS_TYPE therefore describes the same column, and the order of the constants
 * sets the column order.
 */
package com.quamevan.base.journal.db.schema;

public enum ComponentsTable {

    ARTICLE_ID     ("articleID",    "TEXT"),
    TYPE           ("type",       "TEXT"),
    TITLE           ("title",       "TEXT"),
    LINK          ("link",     "TEXT"),
    SIZE          ("size",    "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "components";

    /**
     * The arrays are sized from values().length and filled by the static block, which runs after
     * the constants and these fields are initialised.
     */
    public static String[] COLUMNS = new String[ComponentsTable.values().length];

    public static String[] COLUMNS_TYPE = new String[ComponentsTable.values().length];

    static {

        // Each loop index is the constant's ordinal, so reordering the constants reorders both
        // arrays together.
        for (int i = 0; i < ComponentsTable.values().length; i++) {
            COLUMNS[i] = ComponentsTable.values()[i].columnName;

        }

        for (int i = 0; i < ComponentsTable.values().length; i++) {
            COLUMNS_TYPE[i] = ComponentsTable.values()[i].columnType;
        }

    }

    private ComponentsTable(String columnName, String columnType) {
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
