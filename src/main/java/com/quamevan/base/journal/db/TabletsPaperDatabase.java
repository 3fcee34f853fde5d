/*
 * Keeps tablet editions and their supplements in a local SQLite file and turns the rows back into
 * model objects. The constructor opens one writable connection through the nested helper, and
 * every method uses it. The helper builds both tables from the schema enums' parallel name and
 * type arrays, and it rebuilds them when the stored version differs. Writes take their column
 * values from each schema enum's getValues. Reads walk a cursor and turn the "true"/"false" text
 * columns back into booleans, so close should come only after the last read or write.
 */
package com.quamevan.base.journal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.base.journal.db.schema.TabletsEditionsTable;
import com.quamevan.base.journal.db.schema.TabletsSupplementsTable;
import com.quamevan.base.journal.model.TabletsEdition;
import com.quamevan.base.journal.model.TabletsSupplement;

import java.util.ArrayList;

public class TabletsPaperDatabase {

    public static final String TAG = "TabletsPaperDatabase";

    private InternalHelper helper;
    private SQLiteDatabase db;
    private Context context;
    private final static String DB_NAME = "editions_pdf.db";
    /**
     * Any change to this number makes the helper drop and recreate both tables the next time the
     * file is opened, through onUpgrade or onDowngrade, and every stored edition and supplement is
     * lost.
     */
    private final static int DATABASE_VERSION = 7;

    public TabletsPaperDatabase(Context ctx) {
        this.context = ctx;
        helper = new InternalHelper(this.context);
        // The connection is opened here, so building this object can run onCreate or onUpgrade
        // before the constructor returns.
        db = helper.getWritableDatabase();
    }

    public void insertEdition(TabletsEdition edition) {
        db.insert(TabletsEditionsTable.TABLE_NAME, null, TabletsEditionsTable.getValues(edition));
    }

    public void insertSupplement(TabletsSupplement supplement, TabletsEdition edition) {
        // All row values come from the supplement through TabletsSupplementsTable.getValues,
        // including its own id and edition id.
        db.insert(TabletsSupplementsTable.TABLE_NAME, null, TabletsSupplementsTable.getValues(supplement));
    }

    /**
     * Update the given edition using the purchaseId as a reference
     * @param e Edition to be updated
     */
    public void updateEdition(TabletsEdition e) {
        // The editionID column is filled from getPurchaseID by getValues, so the purchase id acts
        // as the row key. If no row matches, nothing changes and nothing is inserted.
        db.update(TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.getValues(e), "editionID = ?", new String[] {e.getPurchaseID()});
    }

    public void deleteAll() {
        // Empties only the editions table; supplement rows stay until deleteEditionSupplements
        // removes them.
        db.delete(TabletsEditionsTable.TABLE_NAME, null, null);
    }

    public ArrayList<TabletsEdition> selectEditions() {
        ArrayList<TabletsEdition> editions = new ArrayList<TabletsEdition>();
        // With no selection, grouping or order, every row comes back in storage order, limited to
        // the columns in COLUMNS.
        Cursor c = db.query(TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.COLUMNS, null, null, null, null, null);

        // On an empty table moveToFirst returns false, so the loop is skipped and an empty list is
        // returned.
        if (c.moveToFirst()) {
            do {
                TabletsEdition edition = new TabletsEdition();
                edition.setDate(getStringValue(c, TabletsEditionsTable.DATE.getColumnName()));
                edition.setXmlPath(getStringValue(c, TabletsEditionsTable.XML_PATH.getColumnName()));
                edition.setXmlClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_PATH.getColumnName()));
                edition.setCoverThumb(getStringValue(c, TabletsEditionsTable.THUMB.getColumnName()));
                edition.setZipPath(getStringValue(c, TabletsEditionsTable.ZIP.getColumnName()));
                edition.setZipClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_ZIP.getColumnName()));
                // getValues stores booleans as the text "true" or "false". The compare ignores
                // case, so "TRUE" also reads as true, and any other text reads as false.
                edition.setFree(getStringValue(c, TabletsEditionsTable.FREE.getColumnName()).equalsIgnoreCase("true") ? true : false);
                edition.setDownloaded(getStringValue(c, TabletsEditionsTable.DOWNLOADED.getColumnName()).equalsIgnoreCase("true") ? true : false);
                edition.setClassifiedsDownloaded(getStringValue(c, TabletsEditionsTable.CL_DOWNLOADED.getColumnName()).equalsIgnoreCase("true") ? true : false);
                edition.setBought(getStringValue(c, TabletsEditionsTable.BOUGHT.getColumnName()).equalsIgnoreCase("true") ? true : false);
                editions.add(edition);
            } while (c.moveToNext());
        }

        // The cursor is released before returning; the list holds plain objects that do not depend
        // on it.
        c.close();
        return editions;
    }

    public ArrayList<TabletsSupplement> selectEditionSupplement(TabletsEdition edition, boolean classified) {
        // Rows must match both the edition's purchase id and the classified flag, so an edition's
        // classified and regular supplements are fetched in separate calls.
        String where = TabletsSupplementsTable.EDITION_ID.getColumnName() + " = ? AND " + TabletsSupplementsTable.IS_CL.getColumnName() + " = ?";
        // The flag is compared as text, the same way getValues writes it; for example,
        // classified=true matches rows holding "true".
        String[] whereValues = new String[]{edition.getPurchaseID(), classified ? "true" : "false"};

        Cursor c = db.query(TabletsSupplementsTable.TABLE_NAME, TabletsSupplementsTable.COLUMNS, where, whereValues, null, null, null);
        ArrayList<TabletsSupplement> supplements = new ArrayList<TabletsSupplement>();

        if (c.moveToFirst()) {
            do {
                TabletsSupplement supplement = new TabletsSupplement();
                supplement.setKey(getStringValue(c, TabletsSupplementsTable.KEY.getColumnName()));
                supplement.setName(getStringValue(c, TabletsSupplementsTable.NAME.getColumnName()));
                supplement.setThumb(getStringValue(c, TabletsSupplementsTable.THUMB.getColumnName()));
                supplement.setmThumb(getStringValue(c, TabletsSupplementsTable.M_THUMB.getColumnName()));
                supplement.setClassified(getStringValue(c, TabletsSupplementsTable.IS_CL.getColumnName()).equalsIgnoreCase("true") ? true : false);
                // The id is built as purchase id followed by key with no separator; for example,
                // "E12" and "S3" give "E12S3". The edition id is taken from the argument, not from
                // the row.
                supplement.setId(edition.getPurchaseID() + supplement.getKey());
                supplement.setEditionId(edition.getPurchaseID());
                supplements.add(supplement);
            } while (c.moveToNext());
        }

        c.close();
        return supplements;
    }

    public void deleteEditionSupplements(TabletsEdition edition, boolean classified) {
        String where = TabletsSupplementsTable.EDITION_ID.getColumnName() + " = ? AND " + TabletsSupplementsTable.IS_CL.getColumnName() + " = ?";
        String[] whereValues = new String[]{edition.getPurchaseID(), classified ? "true" : "false"};
        // This uses the same two-column filter as selectEditionSupplement, so it removes exactly
        // the rows that call would return for the same arguments.
        db.delete(TabletsSupplementsTable.TABLE_NAME, where, whereValues);
    }

    public void close() {
        // Closes the shared connection. db is never reopened, so SQLiteDatabase throws on any
        // later insert, query or delete through this object.
        db.close();
    }

    private String getStringValue(Cursor c, String name) {
        // The index is looked up by name in the cursor's columns, so the order of COLUMNS does not
        // matter to the readers.
        return c.getString(c.getColumnIndex(name));
    }

    private static class InternalHelper extends SQLiteOpenHelper {

        /**
         * String.format puts the table name in place of %1$s.
         */
        private static final String DROP_TABLE = "DROP TABLE IF EXISTS %1$s";

        public InternalHelper(Context ctx) {
            super(ctx, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createDatabase(db, TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.COLUMNS, TabletsEditionsTable.COLUMNS_TYPE);
            createDatabase(db, TabletsSupplementsTable.TABLE_NAME, TabletsSupplementsTable.COLUMNS, TabletsSupplementsTable.COLUMNS_TYPE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(String.format(DROP_TABLE, TabletsEditionsTable.TABLE_NAME));
            db.execSQL(String.format(DROP_TABLE, TabletsSupplementsTable.TABLE_NAME));
            // Both tables are dropped before being rebuilt, so no rows survive an upgrade.
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(String.format(DROP_TABLE, TabletsEditionsTable.TABLE_NAME));
            db.execSQL(String.format(DROP_TABLE, TabletsSupplementsTable.TABLE_NAME));
            // A downgrade is handled the same way as an upgrade: both tables are dropped and
            // rebuilt empty.
            onCreate(db);
        }

        /**
         * Builds "CREATE TABLE name (col type, col type, ...)" by pairing columns[i] with
         * datatypes[i], so both arrays need the same length and order. For the supplements table
         * it starts "CREATE TABLE tabletsupplements (suplementID TEXT, editionID TEXT, ...".
         */
        private void createDatabase(SQLiteDatabase db, String table, String[] columns, String[] datatypes) {
            StringBuilder builder = new StringBuilder();
            builder.append("CREATE TABLE ");
            builder.append(table);
            builder.append(" (");

            for (int i = 0; i < columns.length; i++) {
                // A separator goes before every column except the first, so the list has no
                // leading or trailing comma.
                if (i > 0) {
                    builder.append(", ");
                }
                builder.append(columns[i]);
                builder.append(" ");
                builder.append(datatypes[i]);
            }

            builder.append(")");
            db.execSQL(builder.toString());
        }
    }

}
