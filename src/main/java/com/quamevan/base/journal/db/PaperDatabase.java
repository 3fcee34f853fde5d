/*
 * Keeps editions, their supplements, pages and articles, and each article's notes and components
 * in a local SQLite database, and rebuilds model objects from those rows. The constructor opens
 * one writable database through the nested SQLiteOpenHelper, which builds six tables from the
 * schema classes' column and type arrays. Insert methods write one row each and link a child to
 * its parents through the IDs the caller passes in. Select methods read rows back through two
 * private cursor readers: selectEdition nests supplements and their pages, and selectArticle
 * attaches notes and components. Booleans are stored as the strings "true" or "false", and close
 * releases the database held since construction.
 */
package com.quamevan.base.journal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.base.journal.db.schema.ComponentsTable;
import com.quamevan.base.journal.db.schema.EditionsTable;
import com.quamevan.base.journal.db.schema.NotesTable;
import com.quamevan.base.journal.db.schema.PagesTable;
import com.quamevan.base.journal.db.schema.PaperArticleTable;
import com.quamevan.base.journal.db.schema.SupplementsTable;
import com.quamevan.base.journal.model.ColumnNote;
import com.quamevan.base.journal.model.Component;
import com.quamevan.base.journal.model.Edition;
import com.quamevan.base.journal.model.Page;
import com.quamevan.base.journal.model.PaperArticle;
import com.quamevan.base.journal.model.Supplement;

import java.util.ArrayList;

public class PaperDatabase {
	
	public static final String TAG = "PaperDatabase";
	
	private static final String DB_NAME = "editions.db";
	
	/**
	 * Any change to this number, up or down, makes the helper drop all six tables and recreate
	 * them empty, so stored data is lost.
	 */
	private static final int DATABASE_VERSION = 7; 
	
	/**
	 * Opened once in the constructor and shared by every insert, select and delete method until
	 * close is called.
	 */
	private SQLiteDatabase db;
	
	private Context context;
	
	private InternalHelper helper;
	
	public PaperDatabase(Context context) {
		this.context = context;
		this.helper = new InternalHelper(this.context);
		// Opening here runs onCreate on first use, or onUpgrade or onDowngrade when the stored
		// version differs from DATABASE_VERSION, before any other method can touch the tables.
		this.db = helper.getWritableDatabase();
	}
	
	public void insertEdition(Edition edition) {
		// The same EditionsTable mapping is reused by updateEdition, so both methods always write
		// the same set of columns.
		ContentValues cv = EditionsTable.getValues(edition);
		db.insert(EditionsTable.TABLE_NAME, null, cv);
	}

	/**
	 * The supplement row stores the edition's purchase ID, which is the key that selectSuplements,
	 * deleteSuplements and deleteEdition filter on.
	 */
	public void insertSuplement(String purchaseID, Supplement suplement) {
		ContentValues cv = new ContentValues();
		cv.put(SupplementsTable.ID.getColumnName(), Long.valueOf(suplement.getId()));
		cv.put(SupplementsTable.EDITION_ID.getColumnName(), purchaseID);
		cv.put(SupplementsTable.KEY.getColumnName(), suplement.getKey());
		cv.put(SupplementsTable.NAME.getColumnName(), suplement.getName());
		db.insert(SupplementsTable.TABLE_NAME, null, cv);
	}

	/**
	 * A page stores both the supplement ID and the edition's purchase ID, because selectPages and
	 * selectPage match on both columns together.
	 */
	public void insertPage(String purchaseID, long supplementID, Page page) {
		ContentValues cv = new ContentValues();
		cv.put(PagesTable.ID.getColumnName(), Long.valueOf(page.getId()));
		cv.put(PagesTable.SUPLEMENT_ID.getColumnName(), supplementID);
		cv.put(PagesTable.EDITION_ID.getColumnName(), purchaseID);
		cv.put(PagesTable.NUMBER.getColumnName(), page.getNumber());
		cv.put(PagesTable.THUMB.getColumnName(), page.getThumb());
		cv.put(PagesTable.TOTAL_ARTICLES.getColumnName(), page.getTotalArticles());
		// Flags are written as the text "true" or "false". createPage reads them back
		// case-insensitively, so any other stored text is read as false.
		cv.put(PagesTable.DOUBLE.getColumnName(), page.isDoublePage() ? "true" : "false");
		cv.put(PagesTable.UNAVAIABLE.getColumnName(), page.isUnavaiable() ? "true" : "false");
		cv.put(PagesTable.XML.getColumnName(), page.getXmlPath());
		cv.put(PagesTable.PUBLICITY.getColumnName(), page.isPublicity() ? "true" : "false");
		db.insert(PagesTable.TABLE_NAME, null, cv);
	}

	/**
	 * The article row carries edition, supplement and page IDs to match the three-part filter in
	 * selectArticles. selectArticle finds the same row by its own article ID alone.
	 */
	public void insertArticle(String purchaseID, long supplementID, long pageID, PaperArticle item) {
		ContentValues cv = new ContentValues();
		cv.put(PaperArticleTable.ID.getColumnName(), Long.valueOf(item.getId()));
		cv.put(PaperArticleTable.SUPLEMENT_ID.getColumnName(), supplementID);
		cv.put(PaperArticleTable.EDITION_ID.getColumnName(), purchaseID);
		cv.put(PaperArticleTable.PAGE_ID.getColumnName(), pageID);
		cv.put(PaperArticleTable.TYPE.getColumnName(), item.getType());
		cv.put(PaperArticleTable.THEME.getColumnName(), item.getTheme());
		cv.put(PaperArticleTable.TITLE.getColumnName(), item.getTitle());
		cv.put(PaperArticleTable.SUBTITLE.getColumnName(), item.getSubtitle());
		cv.put(PaperArticleTable.TEXT.getColumnName(), item.getText());
		cv.put(PaperArticleTable.AUTHOR.getColumnName(), item.getAuthor());
		cv.put(PaperArticleTable.EMAIL.getColumnName(), item.getEmail());
		cv.put(PaperArticleTable.TABLES.getColumnName(), item.getTablesContent());
		cv.put(PaperArticleTable.LOCATION.getColumnName(), item.getLocation());
		cv.put(PaperArticleTable.IMAGE_URL.getColumnName(), item.getImageUrl());
		cv.put(PaperArticleTable.IMAGE_HOOK.getColumnName(), item.getImageHook());
		cv.put(PaperArticleTable.IMAGE_CREDITS.getColumnName(), item.getImageCredits());
		cv.put(PaperArticleTable.GALLERY_URL.getColumnName(), item.getGalleryUrl());
		cv.put(PaperArticleTable.PDF_URL.getColumnName(), item.getPdf());
		cv.put(PaperArticleTable.PDF_SIZE.getColumnName(), item.getPdfSize());
		db.insert(PaperArticleTable.TABLE_NAME, null, cv);
	}

	/**
	 * Notes are tied to an article only through articleID. selectNotes reads them back and
	 * deleteArticle removes them by that ID.
	 */
	public void insertNote(long articleID, ColumnNote item) {
		ContentValues cv = new ContentValues();
		cv.put(NotesTable.ARTICLE_ID.getColumnName(), articleID);
		cv.put(NotesTable.TITLE.getColumnName(), item.getTitle());
		cv.put(NotesTable.TEXT.getColumnName(), item.getText());
		cv.put(NotesTable.IMAGE_URL.getColumnName(), item.getImageUrl());
		cv.put(NotesTable.IMAGE_HOOK.getColumnName(), item.getImageHook());
		cv.put(NotesTable.IMAGE_CREDITS.getColumnName(), item.getImageCredits());
		db.insert(NotesTable.TABLE_NAME, null, cv);
	}

	/**
	 * Like notes, components are linked only by articleID, which selectComponents and
	 * deleteArticle use to find them.
	 */
	public void insertComponent(long articleID, Component item) {
		ContentValues cv = new ContentValues();
		cv.put(ComponentsTable.ARTICLE_ID.getColumnName(), articleID);
		cv.put(ComponentsTable.TYPE.getColumnName(), item.getType());
		cv.put(ComponentsTable.TITLE.getColumnName(), item.getTitle());
		cv.put(ComponentsTable.LINK.getColumnName(), item.getLink());
		cv.put(ComponentsTable.SIZE.getColumnName(), item.getSize());
		db.insert(ComponentsTable.TABLE_NAME, null, cv);
	}
	
	public void updateEdition(Edition item) {
		ContentValues cv = EditionsTable.getValues(item);
		// Matches on the editionID column by the item's purchase ID. If no row matches, SQLite
		// changes nothing and no row is inserted.
		db.update(EditionsTable.TABLE_NAME, cv, "editionID = ?", new String[] { item.getPurchaseID() });
	}
	
	/**
	 * Returns every edition row as an Edition, or an empty list when the table is empty. Only
	 * date, XML path, thumb, bought and free are filled, and supplements are not loaded.
	 */
	public ArrayList<Edition> selectEditions() {
		ArrayList<Edition> buy = new ArrayList<Edition>();
		Cursor c = db.query(EditionsTable.TABLE_NAME, EditionsTable.COLUMNS, null, null, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				Edition item = new Edition();
				item.setDate(getStringValue(c, EditionsTable.DATE.getColumnName()));
				item.setXmlPath(getStringValue(c, EditionsTable.XML.getColumnName()));
				item.setThumb(getStringValue(c, EditionsTable.THUMB.getColumnName()));
				// The column must hold a non-null string, because equalsIgnoreCase is called on
				// the value that is read. "TRUE" or "true" gives true, and any other text gives
				// false.
				item.setBought(getStringValue(c, EditionsTable.BOUGHT.getColumnName()).equalsIgnoreCase("true"));
				item.setFree(getStringValue(c, EditionsTable.FREE.getColumnName()).equalsIgnoreCase("true"));
				buy.add(item);
			} while (c.moveToNext());
		}
		c.close();
		return buy;
	}

	/**
	 * Always returns an Edition, never null. When no row matches, the object comes back with no
	 * fields set, unlike selectPage and selectArticle, which return null.
	 */
	public Edition selectEdition(String purchaseID) {
		Cursor c = db.query(EditionsTable.TABLE_NAME, EditionsTable.COLUMNS, "editionID = ?", new String[] { purchaseID }, null, null, null, null);
		Edition item = new Edition();
		if (c.moveToFirst()) {
			item.setDate(getStringValue(c, EditionsTable.DATE.getColumnName()));
			item.setXmlPath(getStringValue(c, EditionsTable.XML.getColumnName()));
			item.setThumb(getStringValue(c, EditionsTable.THUMB.getColumnName()));
			item.setBought(getStringValue(c, EditionsTable.BOUGHT.getColumnName()).equalsIgnoreCase("true"));
			item.setFree(getStringValue(c, EditionsTable.FREE.getColumnName()).equalsIgnoreCase("true"));
			// Loads the whole tree below the edition. With S supplements this runs one edition
			// query, one supplement query and S page queries.
			item.setSuplements(selectSuplements(purchaseID));
		}
		c.close();
		return item;
	}
	
	public ArrayList<Supplement> selectSuplements(String purchaseID) {
		ArrayList<Supplement> suplements = new ArrayList<Supplement>();
		Cursor c = db.query(SupplementsTable.TABLE_NAME, SupplementsTable.COLUMNS, "editionID = ?", new String[] { purchaseID }, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				Supplement suplemento = new Supplement();
				// getIntValue yields -1 if the stored ID text does not parse, and selectPages on
				// the next lines would then look for pages under supplement -1.
				suplemento.setId(getIntValue(c, SupplementsTable.ID.getColumnName()));
				suplemento.setKey(getStringValue(c, SupplementsTable.KEY.getColumnName()));
				suplemento.setName(getStringValue(c, SupplementsTable.NAME.getColumnName()));
				// Pages are fetched per supplement with the same purchase ID, so they nest inside
				// the supplement they were inserted under.
				suplemento.setPages(selectPages(purchaseID, suplemento.getId()));
				suplements.add(suplemento);
			} while (c.moveToNext());
		}
		c.close();
		return suplements;
	}
	
	public ArrayList<Page> selectPages(String purchaseID, long suplementID) {
		ArrayList<Page> pages = new ArrayList<Page>();
		String where = "editionID = ? AND suplementID = ?";
		// Both IDs are bound as strings because query selection arguments are a String array.
		Cursor c = db.query(PagesTable.TABLE_NAME, PagesTable.COLUMNS, where, new String[] { purchaseID, String.valueOf(suplementID) }, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				pages.add(createPage(c));
			} while (c.moveToNext());
		}
		c.close();
		return pages;
	}
	
	/**
	 * Uses only the first matching row and returns null when no row matches.
	 */
	public Page selectPage(String purchaseID, long suplementID, long pageID) {
		Page item = null;
		String where = "editionID = ? AND suplementID = ? AND pageID = ?";
		Cursor c = db.query(PagesTable.TABLE_NAME, PagesTable.COLUMNS, where, new String[] { purchaseID, String.valueOf(suplementID), String.valueOf(pageID) }, null, null, null, null);
		if (c.moveToFirst()) {
			item = createPage(c);
		}
		c.close();
		return item;
	}
	
	public ArrayList<PaperArticle> selectArticles(String purchaseID, long suplementID, long pageID) {
		ArrayList<PaperArticle> articles = new ArrayList<PaperArticle>();
		String where = "editionID = ? AND suplementID = ? AND pageID = ?";
		Cursor c = db.query(PaperArticleTable.TABLE_NAME, PaperArticleTable.COLUMNS, where, new String[] { purchaseID, String.valueOf(suplementID), String.valueOf(pageID) }, null, null, null, null);
		if (c.moveToFirst()) {
			do {
				articles.add(createArticle(c));
			} while (c.moveToNext());
		}
		c.close();
		return articles;
	}
	
	/**
	 * Returns null when no article has this ID. Notes and components are attached only when a row
	 * is found, which costs two extra queries.
	 */
	public PaperArticle selectArticle(long articleID) {
		String where = "articleID = ?";
		Cursor c = db.query(PaperArticleTable.TABLE_NAME, PaperArticleTable.COLUMNS, where, new String[] { String.valueOf(articleID) }, null, null, null, null);
		PaperArticle item = null;
		if (c.moveToFirst()) {
			item = createArticle(c);
			item.setNotes(selectNotes(articleID));
			item.setComponents(selectComponents(articleID));
		}
		c.close();
		return item;
	}
	
	public ArrayList<ColumnNote> selectNotes(long articleID) {
		String where = "articleID = ?";
		Cursor c = db.query(NotesTable.TABLE_NAME, NotesTable.COLUMNS, where, new String[] { String.valueOf(articleID) }, null, null, null, null);
		ArrayList<ColumnNote> notes = new ArrayList<ColumnNote>();
		if (c.moveToFirst()) {
			do {
				ColumnNote item = new ColumnNote();
				item.setTitle(getStringValue(c, NotesTable.TITLE.getColumnName()));
				item.setText(getStringValue(c, NotesTable.TEXT.getColumnName()));
				item.setImageUrl(getStringValue(c, NotesTable.IMAGE_URL.getColumnName()));
				item.setImageHook(getStringValue(c, NotesTable.IMAGE_HOOK.getColumnName()));
				item.setImageCredits(getStringValue(c, NotesTable.IMAGE_CREDITS.getColumnName()));
				notes.add(item);
			} while (c.moveToNext());
		}
		c.close();
		return notes;
	}

	public ArrayList<Component> selectComponents(long articleID) {
		String where = "articleID = ?";
		Cursor c = db.query(ComponentsTable.TABLE_NAME, ComponentsTable.COLUMNS, where, new String[] { String.valueOf(articleID) }, null, null, null, null);
		ArrayList<Component> components = new ArrayList<Component>();
		if (c.moveToFirst()) {
			do {
				Component item = new Component();
				item.setType(getStringValue(c, ComponentsTable.TYPE.getColumnName()));
				item.setTitle(getStringValue(c, ComponentsTable.TITLE.getColumnName()));
				item.setLink(getStringValue(c, ComponentsTable.LINK.getColumnName()));
				item.setSize(getStringValue(c, ComponentsTable.SIZE.getColumnName()));
				components.add(item);
			} while (c.moveToNext());
		}
		c.close();
		return components;
	}

	/**
	 * Clears only the editions table. Rows in the supplement, page, article, note and component
	 * tables stay in place.
	 */
	public void deleteEditions() {
		db.delete(EditionsTable.TABLE_NAME, null, null);
	}
	
	/**
	 * Removes the edition and every supplement, page and article row stored under its purchase ID.
	 * Notes and components are keyed by article ID and are removed only through deleteArticle.
	 */
	public void deleteEdition(String purchaseID) {
		db.delete(EditionsTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
		db.delete(SupplementsTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
		db.delete(PagesTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
		db.delete(PaperArticleTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
	}

	/**
	 * Removes the supplement and page rows for the edition but keeps the edition row and its
	 * article rows.
	 */
	public void deleteSuplements(String purchaseID) {
		db.delete(SupplementsTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
		db.delete(PagesTable.TABLE_NAME, "editionID = ?", new String[] { purchaseID });
	}

	public void deletePage(String purchaseID, long suplementID, long pageID) {
	}
	
	/**
	 * Deletes the article together with the notes and components that share its ID.
	 */
	public void deleteArticle(long articleID) {
		db.delete(PaperArticleTable.TABLE_NAME, "articleID = ?", new String[] { String.valueOf(articleID) });
		db.delete(NotesTable.TABLE_NAME, "articleID = ?", new String[] { String.valueOf(articleID) });
		db.delete(ComponentsTable.TABLE_NAME, "articleID = ?", new String[] { String.valueOf(articleID) });
	}
	
	/**
	 * Closes the shared database first, then the helper. Any later call on this instance would use
	 * a closed database.
	 */
	public void close() {
		db.close();
		helper.close();
	}
	
	/**
	 * Reads whichever row the cursor is on, so the caller must have moved it to a valid row first.
	 * Sub-objects are not loaded here.
	 */
	private Page createPage(Cursor c) {
		Page item = new Page();
		// A page ID or supplement ID that cannot be parsed is set as -1.
		item.setId(getIntValue(c, PagesTable.ID.getColumnName()));
		item.setSuplementID(getIntValue(c, PagesTable.SUPLEMENT_ID.getColumnName()));
		item.setNumber(getStringValue(c, PagesTable.NUMBER.getColumnName()));
		item.setThumb(getStringValue(c, PagesTable.THUMB.getColumnName()));
		item.setTotalArticles(getStringValue(c, PagesTable.TOTAL_ARTICLES.getColumnName()));
		item.setXmlPath(getStringValue(c, PagesTable.XML.getColumnName()));
		item.setDoublePage(getStringValue(c, PagesTable.DOUBLE.getColumnName()).equalsIgnoreCase("true"));
		item.setUnavaiable(getStringValue(c, PagesTable.UNAVAIABLE.getColumnName()).equalsIgnoreCase("true"));
		item.setPublicity(getStringValue(c, PagesTable.PUBLICITY.getColumnName()).equalsIgnoreCase("true"));
		return item;
	}
	
	/**
	 * Fills only the article row's own fields. Notes and components are added separately by
	 * selectArticle.
	 */
	private PaperArticle createArticle(Cursor c) {
		PaperArticle item = new PaperArticle();
		item.setId(getIntValue(c, PaperArticleTable.ID.getColumnName()));
		item.setType(getStringValue(c, PaperArticleTable.TYPE.getColumnName()));
		item.setTheme(getStringValue(c, PaperArticleTable.THEME.getColumnName()));
		item.setTitle(getStringValue(c, PaperArticleTable.TITLE.getColumnName()));
		item.setSubtitle(getStringValue(c, PaperArticleTable.SUBTITLE.getColumnName()));
		item.setText(getStringValue(c, PaperArticleTable.TEXT.getColumnName()));
		item.setAuthor(getStringValue(c, PaperArticleTable.AUTHOR.getColumnName()));
		item.setEmail(getStringValue(c, PaperArticleTable.EMAIL.getColumnName()));
		item.setLocation(getStringValue(c, PaperArticleTable.LOCATION.getColumnName()));
		item.setImageUrl(getStringValue(c, PaperArticleTable.IMAGE_URL.getColumnName()));
		item.setImageHook(getStringValue(c, PaperArticleTable.IMAGE_HOOK.getColumnName()));
		item.setImageCredits(getStringValue(c, PaperArticleTable.IMAGE_CREDITS.getColumnName()));
		item.setTablesContent(getStringValue(c, PaperArticleTable.TABLES.getColumnName()));
		item.setGalleryUrl(getStringValue(c, PaperArticleTable.GALLERY_URL.getColumnName()));
		item.setPdf(getStringValue(c, PaperArticleTable.PDF_URL.getColumnName()));
		item.setPdfSize(getStringValue(c, PaperArticleTable.PDF_SIZE.getColumnName()));
		return item;
	}
	
	/**
	 * Parses the column's string form and falls back to -1 on any failure. For example, "42" gives
	 * 42, while "abc", a NULL column, or "3000000000" (outside int range) all give -1.
	 */
	private int getIntValue(Cursor c, String column) {
		int value = -1;
		try {
			value = Integer.parseInt(getStringValue(c, column));
		} catch (Exception ignored) {
		}
		return value;
	}

	/**
	 * getColumnIndex returns -1 for a column missing from the projection, so every query here
	 * passes the table's full COLUMNS array. A NULL field comes back as null.
	 */
	private String getStringValue(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
	
	/**
	 * Owns table creation and version handling for the database file named by DB_NAME.
	 */
	private static class InternalHelper extends SQLiteOpenHelper {

		/**
		 * The %1$s placeholder takes the table name, for example "DROP TABLE IF EXISTS " followed
		 * by EditionsTable.TABLE_NAME.
		 */
		private final static String DROP_TABLE = "DROP TABLE IF EXISTS %1$s";

		public InternalHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			/**
			 *  Edições
			 */
			createDatabase(db, EditionsTable.TABLE_NAME, EditionsTable.COLUMNS, EditionsTable.COLUMNS_TYPE);
			
			/**
			 *  Suplementos
			 */
			createDatabase(db, SupplementsTable.TABLE_NAME, SupplementsTable.COLUMNS, SupplementsTable.COLUMNS_TYPE);

			/**
			 * Páginas
			 */
			createDatabase(db, PagesTable.TABLE_NAME, PagesTable.COLUMNS, PagesTable.COLUMNS_TYPE);
			
			/**
			 * Notícias
			 */
			createDatabase(db, PaperArticleTable.TABLE_NAME, PaperArticleTable.COLUMNS, PaperArticleTable.COLUMNS_TYPE);

			/**
			 * Itens Coluna
			 */
			createDatabase(db, NotesTable.TABLE_NAME, NotesTable.COLUMNS, NotesTable.COLUMNS_TYPE);
			
			/**
			 * Anexos
			 */
			createDatabase(db, ComponentsTable.TABLE_NAME, ComponentsTable.COLUMNS, ComponentsTable.COLUMNS_TYPE);
		}

		/**
		 * Ignores the version numbers and always drops all six tables, then rebuilds them empty
		 * through onCreate. Going from version 6 to 7, for example, wipes every stored edition.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(String.format(DROP_TABLE, EditionsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, SupplementsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, PagesTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, PaperArticleTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, NotesTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, ComponentsTable.TABLE_NAME));
			onCreate(db);
		}
		
		/**
		 * Overridden because SQLiteOpenHelper's default downgrade throws. Here a lower version is
		 * handled the same way as an upgrade: the tables are dropped and recreated.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL(String.format(DROP_TABLE, EditionsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, SupplementsTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, PagesTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, PaperArticleTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, NotesTable.TABLE_NAME));
			db.execSQL(String.format(DROP_TABLE, ComponentsTable.TABLE_NAME));
			onCreate(db);
		}

		/**
		 * Builds "CREATE TABLE name (col1 type1, col2 type2, ...)" by pairing columns and
		 * datatypes by index, so datatypes must be at least as long as columns. There is no IF NOT
		 * EXISTS, so the tables must not already exist when this runs.
		 */
		private void createDatabase(SQLiteDatabase db, String table, String[] columns, String[] datatypes) {
			StringBuilder sb = new StringBuilder();
			sb.append("CREATE TABLE ");
			sb.append(table);
			sb.append(" (");
			for (int i = 0; i < columns.length; i++) {
				// A comma goes before every column except the first, so the list has no trailing
				// separator.
				if (i > 0) {
					sb.append(", ");
				}
				sb.append(columns[i]);
				sb.append(" ");
				sb.append(datatypes[i]);
			}
			sb.append(")");
			db.execSQL(sb.toString());
		}
	}
}
