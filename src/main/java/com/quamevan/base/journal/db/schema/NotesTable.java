/*
 * Describes the notes table as enum constants, each pairing a column name with its SQL type. A
 * static block copies them into the parallel arrays COLUMNS and COLUMNS_TYPE in declaration order,
 * so the same index in both arrays always describes one column.
 */
package com.quamevan.base.journal.db.schema;

public enum NotesTable {

    ARTICLE_ID     ("articleID",    "TEXT"),
    TITLE           ("noteTitle",       "TEXT"),
    TEXT            ("text",       "TEXT"),
    IMAGE_URL     ("imageurl",    "TEXT"),
    IMAGE_HOOK     ("imagehook",    "TEXT"),
    IMAGE_CREDITS("imagecredits","TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "notes";

    public static String[] COLUMNS = new String[NotesTable.values().length];

    public static String[] COLUMNS_TYPE = new String[NotesTable.values().length];

    static {

        // The arrays above were already sized from values().length; this loop fills names by
        // ordinal and the next loop fills types.
        for (int i = 0; i < NotesTable.values().length; i++) {
            COLUMNS[i] = NotesTable.values()[i].columnName;

        }

        for (int i = 0; i < NotesTable.values().length; i++) {
            COLUMNS_TYPE[i] = NotesTable.values()[i].columnType;
        }

    }

    private NotesTable(String columnName, String columnType) {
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
