package com.quamevan.common.billing;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local record of bought items: one table of purchase IDs. The connection is opened in
 * the constructor and held until close().
 */
public class PurchaseDatabase {

    private static final String DB_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;

    private static final String PURCHASED_ITEMS_TABLE = "purchased";
    private static final String PURCHASED_PRODUCT_ID_COL = "productId";

    private static final String[] PURCHASED_COLUMNS = { PURCHASED_PRODUCT_ID_COL };

    private SQLiteDatabase db;
    private InternalHelper helper;

    public PurchaseDatabase(Context context) {
        this.helper = new InternalHelper(context);
        // Creates the file on first use. It throws SQLiteException if the file cannot be opened.
        this.db = helper.getWritableDatabase();
    }

    /**
     * True when a row holds this purchase ID. A null ID is never purchased.
     */
    public boolean isItemPurchased(String purchaseId) {
        if (purchaseId == null) {
            return false;
        }
        Cursor c = db.query(PURCHASED_ITEMS_TABLE, PURCHASED_COLUMNS, PURCHASED_PRODUCT_ID_COL + " = ?",
                new String[] { purchaseId }, null, null, null);
        boolean purchased = c.getCount() > 0;
        c.close();
        return purchased;
    }

    public void close() {
        db.close();
        helper.close();
    }

    private static class InternalHelper extends SQLiteOpenHelper {

        /**
         * The product ID is the primary key, so an item is recorded at most once.
         */
        private static final String CREATE_PURCHASED_TABLE = "CREATE TABLE IF NOT EXISTS %1$s (%2$s TEXT PRIMARY KEY)";

        public InternalHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(String.format(CREATE_PURCHASED_TABLE, PURCHASED_ITEMS_TABLE, PURCHASED_PRODUCT_ID_COL));
        }

        /**
         * Bought items are never dropped: an upgrade only creates the table if it is missing.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onCreate(db);
        }
    }
}
