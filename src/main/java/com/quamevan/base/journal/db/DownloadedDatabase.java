/*
 * Stores downloaded journal editions and their supplements in a local SQLite file and maps the
 * rows back to TabletsEdition and TabletsSupplement objects. The constructor opens one writable
 * connection through InternalHelper, which builds both tables from the column and type arrays of
 * the schema classes. Every method then works on that shared db until close() is called. Flags are
 * kept as text and read back as true only when the text equals "true", ignoring case. Rows are
 * matched through an editionID column against the edition's purchase ID, which is also how
 * supplements are tied to their edition.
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

public class DownloadedDatabase {

	public static final String TAG = DownloadedDatabase.class.getSimpleName();
	private static final String DB_NAME = "dowloaded.db";
	/**
	 * Changing this number makes the helper run onUpgrade or onDowngrade on the next open, which
	 * drops both tables and every stored row.
	 */
	private static final int DATABASE_VERSION = 7;

	private SQLiteDatabase db;
	private InternalHelper helper;

	/**
	 * Opens the database at once, and creates or upgrades it on first use, so construction does
	 * disk work and may run the helper callbacks; close() releases the connection.
	 */
	public DownloadedDatabase(Context context) {
		this.helper = new InternalHelper(context);
		this.db = this.helper.getWritableDatabase();
	}

	/**
	 * insert returns -1 on failure instead of throwing, and that result is ignored here, so a
	 * failed insert passes silently.
	 */
	public void insertEdition(TabletsEdition edition) {
		db.insert(TabletsEditionsTable.TABLE_NAME, null, TabletsEditionsTable.getValues(edition));
	}

	public void insertSupplement(TabletsSupplement supplement, TabletsEdition edition) {
		db.insert(TabletsSupplementsTable.TABLE_NAME, null, TabletsSupplementsTable.getValues(supplement));
	}
	
	/**
	 * Rewrites every column of the rows whose editionID equals the purchase ID; if no row matches,
	 * nothing is inserted and no error is raised.
	 */
	public void updateEdition(TabletsEdition edition) {
		db.update(TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.getValues(edition), "editionID = ?", new String[] { edition.getPurchaseID() });
	}
	
	/**
	 * Clears only the editions table; supplement rows stay in place.
	 */
	public void deleteAll() {
		db.delete(TabletsEditionsTable.TABLE_NAME, null, null);
	}
	
	/**
	 * Returns one object per edition row, with an empty list and not null for an empty table;
	 * moveToFirst is false when there are no rows, so the do-while runs only when a first row
	 * exists.
	 */
	public ArrayList<TabletsEdition> selectEditions() {
		ArrayList<TabletsEdition> editions = new ArrayList<TabletsEdition>();
		Cursor c = db.query(TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.COLUMNS, null, null, null, null, null);
		
		if(c.moveToFirst()) {
			do {
				TabletsEdition edition = new TabletsEdition();
				edition.setDate(getStringValue(c, TabletsEditionsTable.DATE.getColumnName()));
				edition.setXmlPath(getStringValue(c, TabletsEditionsTable.XML_PATH.getColumnName()));
				edition.setXmlClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_PATH.getColumnName()));
				edition.setCoverThumb(getStringValue(c, TabletsEditionsTable.THUMB.getColumnName()));
				edition.setZipPath(getStringValue(c, TabletsEditionsTable.ZIP.getColumnName()));
				edition.setZipClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_ZIP.getColumnName()));

				// Any stored text other than "true" in some case, such as "false" or "1", reads as
				// false.
				edition.setFree(getStringValue(c, TabletsEditionsTable.FREE.getColumnName()).equalsIgnoreCase("true"));
				edition.setDownloaded(getStringValue(c, TabletsEditionsTable.DOWNLOADED.getColumnName()).equalsIgnoreCase("true"));
				edition.setClassifiedsDownloaded(getStringValue(c, TabletsEditionsTable.CL_DOWNLOADED.getColumnName()).equalsIgnoreCase("true"));
				edition.setBought(getStringValue(c, TabletsEditionsTable.BOUGHT.getColumnName()).equalsIgnoreCase("true"));
				
				editions.add(edition);
			}while(c.moveToNext());
		}
		c.close();
		
		return editions;
	}
	
	/**
	 * Returns null when no row has that editionID; when several rows match, only the first is
	 * read.
	 */
	public TabletsEdition selectEdition(String editionID) {
		TabletsEdition edition = null;
		Cursor c = db.query(TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.COLUMNS, "editionID = ?", new String[] { editionID }, null, null, null);
		
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			
			edition = new TabletsEdition();
			edition.setDate(getStringValue(c, TabletsEditionsTable.DATE.getColumnName()));
			edition.setXmlPath(getStringValue(c, TabletsEditionsTable.XML_PATH.getColumnName()));
			edition.setXmlClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_PATH.getColumnName()));
			edition.setCoverThumb(getStringValue(c, TabletsEditionsTable.THUMB.getColumnName()));
			edition.setZipPath(getStringValue(c, TabletsEditionsTable.ZIP.getColumnName()));
			edition.setZipClassifiedPath(getStringValue(c, TabletsEditionsTable.CL_ZIP.getColumnName()));

			edition.setFree(getStringValue(c, TabletsEditionsTable.FREE.getColumnName()).equalsIgnoreCase("true"));
			edition.setDownloaded(getStringValue(c, TabletsEditionsTable.DOWNLOADED.getColumnName()).equalsIgnoreCase("true"));
			edition.setClassifiedsDownloaded(getStringValue(c, TabletsEditionsTable.CL_DOWNLOADED.getColumnName()).equalsIgnoreCase("true"));
			edition.setBought(getStringValue(c, TabletsEditionsTable.BOUGHT.getColumnName()).equalsIgnoreCase("true"));								
		}
		
		if(c != null)
			c.close();
		
		return edition;
	}

	/**
	 * The flag is sent as the literal text "true" or "false", so a row matches only when its
	 * classified column holds that exact text.
	 */
	public ArrayList<TabletsSupplement> selectEditionSupplement(TabletsEdition edition, boolean isClassfied) {
		Cursor c = db.query(TabletsSupplementsTable.TABLE_NAME, TabletsSupplementsTable.COLUMNS, "editionID = ? AND classified = ?", new String[] { edition.getPurchaseID(), isClassfied?"true":"false" }, null, null, null);
		
		ArrayList<TabletsSupplement> supplements = new ArrayList<TabletsSupplement>();
		if(c.moveToFirst()) {
			do {				
				TabletsSupplement supplement = new TabletsSupplement();
				supplement.setKey(getStringValue(c, TabletsSupplementsTable.KEY.getColumnName()));
				supplement.setName(getStringValue(c, TabletsSupplementsTable.NAME.getColumnName()));
				supplement.setThumb(getStringValue(c, TabletsSupplementsTable.THUMB.getColumnName()));
				supplement.setmThumb(getStringValue(c, TabletsSupplementsTable.M_THUMB.getColumnName()));
				
				supplement.setClassified(getStringValue(c, TabletsSupplementsTable.IS_CL.getColumnName()).equalsIgnoreCase("true"));
				
				// The id joins the purchase ID and the key, e.g. purchase ID "E1" and key "7" give
				// "E17"; both the id and the edition id come from the argument, not from the row.
				supplement.setId(edition.getPurchaseID() + supplement.getKey());
				supplement.setEditionId(edition.getPurchaseID());
				
				supplements.add(supplement);
			}while(c.moveToNext());
		}
		c.close();
		
		return supplements;				
	}
	
	/**
	 * Removes either the classified or the non-classified supplements of one edition, never both
	 * in a single call.
	 */
	public void deleteEditionSupplements(TabletsEdition edition, boolean deleteClassifieds){
		db.delete(TabletsSupplementsTable.TABLE_NAME, "editionID = ? AND classified = ?" , new String[] { edition.getPurchaseID() , deleteClassifieds ? "true" : "false" });
	}
	
	/**
	 * Removes only the edition row; supplement rows with the same editionID are left in place.
	 */
	public void deleteEdition(TabletsEdition edition) {
		db.delete(TabletsEditionsTable.TABLE_NAME, "editionID = ?" , new String[] { edition.getPurchaseID() });
	}

	/**
	 * Closes the shared connection, after which any further call on this object fails.
	 */
	public void close () {
		this.db.close();
	}

	/**
	 * Looks the column up by name on every call; getColumnIndex returns -1 for a name that is not
	 * among the queried columns, and getString then fails.
	 */
	private String getStringValue(Cursor cursor, String column){
		return cursor.getString(cursor.getColumnIndex(column));
	}

	/**
	 * Handles creation and version changes of the file; a version change in either direction wipes
	 * the data instead of migrating it.
	 */
	private static class InternalHelper extends SQLiteOpenHelper {

		/**
		 * Formatting with "t" gives "DROP TABLE IF EXISTS t"; IF EXISTS keeps the drop from
		 * failing when the table was never created.
		 */
		private static final String DROP_TABLE = "DROP TABLE IF EXISTS %1$s";

		public InternalHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Called by SQLiteOpenHelper only when the database file is first created, so both
			// tables are built together.
			createDatabase(db, TabletsEditionsTable.TABLE_NAME, TabletsEditionsTable.COLUMNS, TabletsEditionsTable.COLUMNS_TYPE);
			createDatabase(db, TabletsSupplementsTable.TABLE_NAME, TabletsSupplementsTable.COLUMNS, TabletsSupplementsTable.COLUMNS_TYPE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(String.format(DROP_TABLE, TabletsEditionsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, TabletsSupplementsTable.TABLE_NAME));
			onCreate(db);
		}

		/**
		 * Overridden because SQLiteOpenHelper's default onDowngrade throws; here a lower version
		 * rebuilds empty tables just as an upgrade does.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(String.format(DROP_TABLE, TabletsEditionsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, TabletsSupplementsTable.TABLE_NAME));
			
			onCreate(db);
		}
		
		/**
		 * Builds one CREATE TABLE statement from parallel arrays: columns {"a","b"} with types
		 * {"TEXT","INTEGER"} yield "CREATE TABLE t (a TEXT, b INTEGER)". columnsType needs at
		 * least as many entries as columns or the indexing throws, and extra types are ignored.
		 */
		private void createDatabase(SQLiteDatabase db, String tableName, String[] columns, String[] columnsType) {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE ");
			builder.append(tableName);
			builder.append(" (");

			for (int i = 0; i < columns.length; i++) {
				// The separator goes before every column except the first, so the list never ends
				// in a comma.
				if (i > 0) {
					builder.append(", ");
				}
				builder.append(columns[i]);
				builder.append(" ");
				builder.append(columnsType[i]);
			}
			builder.append(")");
			db.execSQL(builder.toString());
		}
	}
}
