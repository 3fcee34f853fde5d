/*
 * Describes the supplements table as enum constants, each pairing a column name with its SQL type.
 * A static block copies them into the parallel arrays COLUMNS and COLUMNS_TYPE in declaration
 * order, so the constant order sets the column order.
 */
package com.quamevan.base.journal.db.schema;

public enum SupplementsTable {

    ID ("suplementID", "TEXT"),
    EDITION_ID ("editionID", "TEXT"),
    KEY ("key", "TEXT"),
    NAME ("name", "TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "supplements";

    public static String[] COLUMNS = new String[SupplementsTable.values().length];

    public static String[] COLUMNS_TYPE = new String[SupplementsTable.values().length];

    static {

        // Filled by ordinal, so the name and type at the same index belong to the same constant.
        for (int i = 0; i < SupplementsTable.values().length; i++) {
            COLUMNS[i] = SupplementsTable.values()[i].columnName;

        }

        for (int i = 0; i < SupplementsTable.values().length; i++) {
            COLUMNS_TYPE[i] = SupplementsTable.values()[i].columnType;
        }

    }

    private SupplementsTable(String columnName, String columnType) {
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
