/*
 * Stores downloaded articles and subjects in a local SQLite database. The constructor opens a
 * writable connection through InternalHelper, which creates both tables. On any version change, up
 * or down, the helper drops and recreates both tables, so stored rows are lost. Articles are
 * matched by articleID together with section, so the same id can exist in several sections.
 * Subjects are keyed by subjectID, and getSubjects puts two fixed entries ahead of the stored
 * ones. The db handle is held until close, after which no other method may use it.
 */
package com.quamevan.base.journal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.base.journal.model.Article;
import com.quamevan.base.journal.model.Subject;

import java.util.ArrayList;

public class ArticlesDatabase {

	public static final String TAG = "ArticlesDatabase";

	/**
	 * Changing this makes the helper run onUpgrade or onDowngrade, and both empty the articles and
	 * subjects tables.
	 */
	private static final int DATABASE_VERSION = 7;
	private static final String DB_NAME = "articles.db";

	private Context context;
	private SQLiteDatabase db;

	private static final String ARTICLES_TABLE = "articles";
	private static final String ARTICLE_ID_COL = "articleID";
	private static final String ARTICLE_TITLE_COL = "title";
	private static final String ARTICLE_SUBTITLE_COL = "subtitle";
	private static final String ARTICLE_TAG_COL = "tag";
	private static final String ARTICLE_THUMB_COL = "thumb";
	private static final String ARTICLE_CONTENT_COL = "content";
	private static final String ARTICLE_PHOTO_COL = "photo";
	private static final String ARTICLE_PHOTO_CREDIT_COL = "photoCredit";
	private static final String ARTICLE_PHOTO_TITLE_COL = "photoTitle";
	private static final String ARTICLE_LINK_COL = "link";
	private static final String ARTICLE_DATE_COL = "date";
	private static final String ARTICLE_SECTION_COL = "section";
	private static final String ARTICLE_PRODUCT_LINK_COL = "productlink";
	private static final String ARTICLE_PRODUCT_DESCRIPTION_COL = "productdescription";

	private static final String SUBJECTS_TABLE = "subjects";
	private static final String SUBJECTS_ID_COL = "subjectID";
	private static final String SUBJECTS_NAME_COL = "name";

	/**
	 * Columns read back by queries; values are fetched through getColumnIndex, so this order need
	 * not match the table's.
	 */
	private static final String[] ARTICLES_COLUMNS = { ARTICLE_ID_COL, ARTICLE_TITLE_COL, ARTICLE_SUBTITLE_COL,
			ARTICLE_TAG_COL, ARTICLE_THUMB_COL, ARTICLE_CONTENT_COL, ARTICLE_PHOTO_COL, ARTICLE_PHOTO_CREDIT_COL,
			ARTICLE_PHOTO_TITLE_COL, ARTICLE_LINK_COL, ARTICLE_DATE_COL, ARTICLE_SECTION_COL,
			ARTICLE_PRODUCT_LINK_COL, ARTICLE_PRODUCT_DESCRIPTION_COL };

	private static final String[] SUBJECTS_COLUMNS = { SUBJECTS_ID_COL, SUBJECTS_NAME_COL };

	public ArticlesDatabase(Context context) {
		this.context = context;

		InternalHelper helper = new InternalHelper(this.context);
		// Opening runs onCreate or a version handler when needed, on the calling thread. A failure
		// to open propagates out of the constructor.
		db = helper.getWritableDatabase();
	}

	public void insertArticle(Article article) {

		ContentValues values = new ContentValues();
		values.put(ARTICLE_ID_COL, article.getId());
		values.put(ARTICLE_TITLE_COL, article.getTitle());
		values.put(ARTICLE_SUBTITLE_COL, article.getSubtitle());
		values.put(ARTICLE_TAG_COL, article.getTag());
		values.put(ARTICLE_THUMB_COL, article.getThumb());
		values.put(ARTICLE_CONTENT_COL, article.getContent());
		values.put(ARTICLE_PHOTO_COL, article.getPhoto());
		values.put(ARTICLE_PHOTO_CREDIT_COL, article.getPhotoCredit());
		values.put(ARTICLE_PHOTO_TITLE_COL, article.getPhotoTitle());
		values.put(ARTICLE_LINK_COL, article.getLink());
		values.put(ARTICLE_DATE_COL, article.getInputDate());
		values.put(ARTICLE_SECTION_COL, article.getSection());
		values.put(ARTICLE_PRODUCT_LINK_COL, article.getProductLink());
		values.put(ARTICLE_PRODUCT_DESCRIPTION_COL, article.getProductMessage());

		// Plain insert: articleID is not unique in the schema, so inserting the same article twice
		// leaves two rows. In that case getArticle returns whichever row the cursor yields first.
		db.insert(ARTICLES_TABLE, null, values);
	}

	public void insertSubject(Subject subject) {
		ContentValues values = new ContentValues();
		values.put(SUBJECTS_ID_COL, subject.getId());
		values.put(SUBJECTS_NAME_COL, subject.getName());

		// replace removes any row with the same subjectID primary key first, so inserting a known
		// subject again updates its name.
		db.replace(SUBJECTS_TABLE, null, values);
	}

	public ArrayList<Article> getArticles(String section) {
		ArrayList<Article> articles = new ArrayList<Article>();

		// At most 20 rows for the section. With no ORDER BY, which 20 is left to SQLite.
		Cursor c = db.query(ARTICLES_TABLE, ARTICLES_COLUMNS, ARTICLE_SECTION_COL + " = ?", new String[] { section },
				null, null, null, "20");

		// moveToFirst is false on an empty result, which gives an empty list.
		if (c.moveToFirst()) {
			do {
				Article a = new Article();
				a.setId(c.getLong(c.getColumnIndex(ARTICLE_ID_COL)));
				a.setTitle(c.getString(c.getColumnIndex(ARTICLE_TITLE_COL)));
				a.setSubtitle(c.getString(c.getColumnIndex(ARTICLE_SUBTITLE_COL)));
				a.setTag(c.getString(c.getColumnIndex(ARTICLE_TAG_COL)));
				a.setThumb(c.getString(c.getColumnIndex(ARTICLE_THUMB_COL)));
				a.setContent(c.getString(c.getColumnIndex(ARTICLE_CONTENT_COL)));
				a.setPhoto(c.getString(c.getColumnIndex(ARTICLE_PHOTO_COL)));
				a.setPhotoCredit(c.getString(c.getColumnIndex(ARTICLE_PHOTO_CREDIT_COL)));
				a.setPhotoTitle(c.getString(c.getColumnIndex(ARTICLE_PHOTO_TITLE_COL)));
				a.setLink(c.getString(c.getColumnIndex(ARTICLE_LINK_COL)));
				a.setDate(c.getString(c.getColumnIndex(ARTICLE_DATE_COL)));
				a.setSection(c.getString(c.getColumnIndex(ARTICLE_SECTION_COL)));
				a.setProductLink(c.getString(c.getColumnIndex(ARTICLE_PRODUCT_LINK_COL)));
				a.setProductMessage(c.getString(c.getColumnIndex(ARTICLE_PRODUCT_DESCRIPTION_COL)));
				articles.add(a);
			} while (c.moveToNext());
		}

		c.close();

		return articles;
	}

	public ArrayList<Subject> getSubjects() {

		// Two entries that are never stored head the list: id -1 flagged as highlights and id 0
		// flagged as all. Stored subjects follow in query order.
		Subject hilights = new Subject();
		hilights.setId(-1);
		hilights.setName("Destaques");
		hilights.setHilights(true);

		Subject all = new Subject();
		all.setId(0);
		all.setName("Todas");
		all.setAll(true);

		ArrayList<Subject> subjects = new ArrayList<Subject>();
		subjects.add(hilights);
		subjects.add(all);

		Cursor c = db.query(SUBJECTS_TABLE, SUBJECTS_COLUMNS, null, null, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				Subject subject = new Subject();
				subject.setId(c.getInt(c.getColumnIndex(SUBJECTS_ID_COL)));
				subject.setName(c.getString(c.getColumnIndex(SUBJECTS_NAME_COL)));

				subjects.add(subject);
			} while (c.moveToNext());
		}

		c.close();

		return subjects;
	}

	/**
	 * Clears only stored subjects; the two fixed entries in getSubjects still appear.
	 */
	public void deleteSubjects() {
		db.delete(SUBJECTS_TABLE, null, null);
	}

	/**
	 * Matches both id and section and returns null when no row matches. With duplicate rows, only
	 * the first one is read.
	 */
	public Article getArticle(int id, String section) {

		Article a = null;

		Cursor c = db.query(ARTICLES_TABLE, ARTICLES_COLUMNS, ARTICLE_ID_COL + " = ? AND " + ARTICLE_SECTION_COL
				+ " = ?", new String[] { Integer.toString(id), section }, null, null, null);

		if (c != null && c.getCount() > 0) {
			c.moveToFirst();

			a = new Article();
			a.setId(c.getLong(c.getColumnIndex(ARTICLE_ID_COL)));
			a.setTitle(c.getString(c.getColumnIndex(ARTICLE_TITLE_COL)));
			a.setSubtitle(c.getString(c.getColumnIndex(ARTICLE_SUBTITLE_COL)));
			a.setTag(c.getString(c.getColumnIndex(ARTICLE_TAG_COL)));
			a.setThumb(c.getString(c.getColumnIndex(ARTICLE_THUMB_COL)));
			a.setContent(c.getString(c.getColumnIndex(ARTICLE_CONTENT_COL)));
			a.setPhoto(c.getString(c.getColumnIndex(ARTICLE_PHOTO_COL)));
			a.setPhotoCredit(c.getString(c.getColumnIndex(ARTICLE_PHOTO_CREDIT_COL)));
			a.setPhotoTitle(c.getString(c.getColumnIndex(ARTICLE_PHOTO_TITLE_COL)));
			a.setLink(c.getString(c.getColumnIndex(ARTICLE_LINK_COL)));
			a.setDate(c.getString(c.getColumnIndex(ARTICLE_DATE_COL)));
			a.setSection(c.getString(c.getColumnIndex(ARTICLE_SECTION_COL)));
			a.setProductLink(c.getString(c.getColumnIndex(ARTICLE_PRODUCT_LINK_COL)));
			a.setProductMessage(c.getString(c.getColumnIndex(ARTICLE_PRODUCT_DESCRIPTION_COL)));
		}

		c.close();

		return a;
	}

	/**
	 * Only non-null fields are written, so a partial Article leaves the other stored columns
	 * unchanged. Id and section act only as the match key and are never rewritten. If every field
	 * is null, values is empty and SQLiteDatabase.update throws IllegalArgumentException.
	 */
	public void updateArticle(Article article) {
		ContentValues values = new ContentValues();
		if (article.getTitle() != null) {
			values.put(ARTICLE_TITLE_COL, article.getTitle());
		}
		if (article.getSubtitle() != null) {
			values.put(ARTICLE_SUBTITLE_COL, article.getSubtitle());
		}
		if (article.getTag() != null) {
			values.put(ARTICLE_TAG_COL, article.getTag());
		}
		if (article.getThumb() != null) {
			values.put(ARTICLE_THUMB_COL, article.getThumb());
		}
		if (article.getContent() != null) {
			values.put(ARTICLE_CONTENT_COL, article.getContent());
		}
		if (article.getPhoto() != null) {
			values.put(ARTICLE_PHOTO_COL, article.getPhoto());
		}
		if (article.getPhotoCredit() != null) {
			values.put(ARTICLE_PHOTO_CREDIT_COL, article.getPhotoCredit());
		}
		if (article.getPhotoTitle() != null) {
			values.put(ARTICLE_PHOTO_TITLE_COL, article.getPhotoTitle());
		}
		if (article.getLink() != null) {
			values.put(ARTICLE_LINK_COL, article.getLink());
		}
		if (article.getInputDate() != null) {
			values.put(ARTICLE_DATE_COL, article.getInputDate());
		}
		if (article.getProductLink() != null) {
			values.put(ARTICLE_PRODUCT_LINK_COL, article.getProductLink());
		}
		if (article.getProductMessage() != null) {
			values.put(ARTICLE_PRODUCT_DESCRIPTION_COL, article.getProductMessage());
		}

		// Example: an Article with id 5, section "news" and only a title set changes the title of
		// every row with articleID 5 in "news", duplicates included.
		db.update(ARTICLES_TABLE, values, ARTICLE_ID_COL + " = ? AND " + ARTICLE_SECTION_COL + " = ?", new String[] {
				Long.toString(article.getId()), article.getSection() });
	}

	public void close() {
		db.close();
	}

	/**
	 * Clears articles in every section; subjects are kept.
	 */
	public void deleteAll() {
		db.delete(ARTICLES_TABLE, null, null);
	}

	public void deleteSection(String section) {
		db.delete(ARTICLES_TABLE, ARTICLE_SECTION_COL + " = ?", new String[] { section });
	}

	private static class InternalHelper extends SQLiteOpenHelper {

		/**
		 * %1$s is the table and %2$s through %15$s are the fourteen article columns, in onCreate's
		 * argument order. _id is an extra integer key that this class never reads.
		 */
		private static final String CREATE_ARTICLES_TABLE = "CREATE TABLE %1$s (_id INTEGER PRIMARY KEY,  %2$s INTEGER, %3$s TEXT, %4$s TEXT, %5$s TEXT, %6$s TEXT, %7$s TEXT, %8$s TEXT, %9$s TEXT, %10$s TEXT, %11$s TEXT, %12$s TEXT, %13$s TEXT, %14$s TEXT, %15$s TEXT)";
		private static final String CREATE_SUBJECTS_TABLE = "CREATE TABLE %1$s (%2$s INTEGER PRIMARY KEY, %3$s TEXT)";

		public InternalHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(String.format(CREATE_ARTICLES_TABLE, ARTICLES_TABLE, ARTICLE_ID_COL, ARTICLE_TITLE_COL,
					ARTICLE_SUBTITLE_COL, ARTICLE_TAG_COL, ARTICLE_THUMB_COL, ARTICLE_CONTENT_COL, ARTICLE_PHOTO_COL,
					ARTICLE_PHOTO_CREDIT_COL, ARTICLE_PHOTO_TITLE_COL, ARTICLE_LINK_COL, ARTICLE_DATE_COL,
					ARTICLE_SECTION_COL, ARTICLE_PRODUCT_LINK_COL, ARTICLE_PRODUCT_DESCRIPTION_COL));
			db.execSQL(String.format(CREATE_SUBJECTS_TABLE, SUBJECTS_TABLE, SUBJECTS_ID_COL, SUBJECTS_NAME_COL));
		}

		/**
		 * No migration: every upgrade leaves both tables empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + ARTICLES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SUBJECTS_TABLE);

			onCreate(db);
		}

		/**
		 * Without this override, SQLiteOpenHelper throws when opening a database with a higher
		 * stored version; here a downgrade wipes both tables instead.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + ARTICLES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + SUBJECTS_TABLE);

			onCreate(db);
		}

	}
}
