/*
 * Describes the articles table as enum constants, each pairing a column name with its SQL type. A
 * static block fills the parallel arrays COLUMNS and COLUMNS_TYPE in declaration order, so index i
 * in both describes the same column. Every column is TEXT, including the id, page and edition
 * references and the PDF size.
 */
package com.quamevan.base.journal.db.schema;

public enum PaperArticleTable {

    ID ("articleID", "TEXT"),
    SUPLEMENT_ID ("suplementID", "TEXT"),
    EDITION_ID ("editionID", "TEXT"),
    PAGE_ID ("pageID", "TEXT"),
    TYPE ("type", "TEXT"),
    THEME ("theme", "TEXT"),
    TITLE ("title", "TEXT"),
    SUBTITLE ("subtitle", "TEXT"),
    TEXT ("text", "TEXT"),
    AUTHOR ("author", "TEXT"),
    LOCATION ("location", "TEXT"),
    EMAIL ("email", "TEXT"),
    GALLERY_URL ("galleryUrl", "TEXT"),
    TABLES ("tables", "TEXT"),
    PDF_URL ("pdfUrl", "TEXT"),
    PDF_SIZE ("pdfSize", "TEXT"),
    /**
     * The three image columns are stored under the plain names url, hook and credits.
     */
    IMAGE_URL     ("url",    "TEXT"),
    IMAGE_HOOK     ("hook",    "TEXT"),
    IMAGE_CREDITS("credits","TEXT"),
    ;

    private String columnName;
    private String columnType;

    public static String TABLE_NAME = "articles";

    public static String[] COLUMNS = new String[PaperArticleTable.values().length];

    public static String[] COLUMNS_TYPE = new String[PaperArticleTable.values().length];

    static {

        // Runs after the constants and arrays are initialised, so values() and the arrays are
        // ready to use.
        for (int i = 0; i < PaperArticleTable.values().length; i++) {
            COLUMNS[i] = PaperArticleTable.values()[i].columnName;

        }

        for (int i = 0; i < PaperArticleTable.values().length; i++) {
            COLUMNS_TYPE[i] = PaperArticleTable.values()[i].columnType;
        }

    }

    private PaperArticleTable(String columnName, String columnType) {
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
