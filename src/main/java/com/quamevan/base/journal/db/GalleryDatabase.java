/*
 * Caches photo galleries and their photos in a local SQLite file with two tables whose column
 * names are fixed constants in this class. The constructor opens a writable connection through
 * InternalHelper, and the insert, select and delete methods all share that one db until close().
 * Photos are tied to a gallery only by the galleryID value stored in each photo row. selectGallery
 * reads one gallery row and then fills its photo list through selectPhotos.
 */
package com.quamevan.base.journal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quamevan.base.journal.model.Photo;
import com.quamevan.base.journal.model.PhotoGallery;

import java.util.ArrayList;

public class GalleryDatabase {
	
	public static final String TAG = GalleryDatabase.class.getSimpleName();
	
	private static final String DB_NAME = "galleries.db";
	private static final int DATABASE_VERSION = 7;
	
	private static final String GALLERIES_TABLE = "galleries";
	private static final String GALLERY_ID_COL = "galleryID";
	private static final String GALLERY_GROUP_COL = "galleryGroup";
	private static final String GALLERY_TITLE_COL = "title";
	private static final String GALLERY_THUMB_COL = "thumb";
	private static final String GALLERY_DESCRIPTION_COL = "description";
	private static final String GALLERY_DATE_COL = "date";

	/**
	 * This array only fixes which columns a query returns; values are read back by name, not by
	 * position.
	 */
	private static final String [] GALLERIES_COLUMNS = new String [] {GALLERY_ID_COL, GALLERY_GROUP_COL, GALLERY_TITLE_COL, GALLERY_THUMB_COL, GALLERY_DESCRIPTION_COL, GALLERY_DATE_COL};
	
	private static final String PHOTOS_TABLE = "photos";
	private static final String PHOTO_GALLERY_ID_COL = "galleryID";
	private static final String PHOTO_THUMB_COL = "thumb";
	private static final String PHOTO_URL_COL = "url";
	private static final String PHOTO_CREDIT_COL = "credit";
	private static final String PHOTO_TITLE_COL = "title";
	private static final String PHOTO_DATE_COL = "date";
	
	private static final String [] PHOTOS_COLUMNS = new String [] {PHOTO_GALLERY_ID_COL, PHOTO_THUMB_COL, PHOTO_URL_COL, PHOTO_CREDIT_COL, PHOTO_TITLE_COL, PHOTO_DATE_COL};
	
	private SQLiteDatabase db;
	private Context context; 	
		
	
	/**
	 * getWritableDatabase creates the file and tables on first open or rebuilds them after a
	 * version change; the helper is not kept, only the connection it returns.
	 */
	public GalleryDatabase(Context context) {
		this.context = context;
		InternalHelper helper = new InternalHelper(this.context);
		helper.close();
		this.db = helper.getWritableDatabase();
	}
	
	/**
	 * galleryID has no unique constraint, so inserting the same gallery twice stores two rows, and
	 * selectAll then returns both.
	 */
	public void insertGallery(PhotoGallery gallery) {
		ContentValues values = new ContentValues();
		values.put(GALLERY_ID_COL, gallery.getId());
		values.put(GALLERY_GROUP_COL, gallery.getGroup());
		values.put(GALLERY_TITLE_COL, gallery.getTitle());
		values.put(GALLERY_THUMB_COL, gallery.getThumb());
		values.put(GALLERY_DESCRIPTION_COL, gallery.getDescription());
		values.put(GALLERY_DATE_COL, gallery.getInputDate());
		
		db.insert(GALLERIES_TABLE, null, values);
	}
	
	/**
	 * The separately passed gallery ID is the only link between the photo row and its gallery; the
	 * photo's input date goes into the date column.
	 */
	public void insertPhoto(int galleryID, Photo photo) {
		ContentValues values = new ContentValues();
		values.put(PHOTO_GALLERY_ID_COL, galleryID);
		values.put(PHOTO_THUMB_COL, photo.getThumb());
		values.put(PHOTO_URL_COL, photo.getUrl());
		values.put(PHOTO_CREDIT_COL, photo.getCredit());
		values.put(PHOTO_TITLE_COL, photo.getTitle());
		values.put(PHOTO_DATE_COL, photo.getInputDate());
		
		db.insert(PHOTOS_TABLE, null, values);
	}
	
	/**
	 * The int ID is bound as text, and the column's INTEGER affinity makes SQLite convert it
	 * before comparing, so 12 matches a stored 12. An unknown ID gives an empty list.
	 */
	public ArrayList<Photo> selectPhotos(int galleryID) {
		ArrayList<Photo> photos = new ArrayList<Photo>();
		
		Cursor c = db.query(PHOTOS_TABLE, PHOTOS_COLUMNS, PHOTO_GALLERY_ID_COL + " = ?", new String[] { Integer.toString(galleryID) }, null, null, null);
		
		if(c.moveToFirst()) {
			do {
				Photo photo = new Photo();
				photo.setThumb(c.getString(c.getColumnIndex(PHOTO_THUMB_COL)));
				photo.setUrl(c.getString(c.getColumnIndex(PHOTO_URL_COL)));
				photo.setCredit(c.getString(c.getColumnIndex(PHOTO_CREDIT_COL)));
				photo.setTitle(c.getString(c.getColumnIndex(PHOTO_TITLE_COL)));
				photo.setDate(c.getString(c.getColumnIndex(PHOTO_DATE_COL)));
				
				photos.add(photo);
			}while(c.moveToNext());
		}
		
		c.close();
		
		return photos;
	}
	
	/**
	 * Returns the galleries without their photos; photo lists are filled only by selectGallery.
	 */
	public ArrayList<PhotoGallery> selectAll() {
		ArrayList<PhotoGallery> galleries = new ArrayList<PhotoGallery>();
		
		Cursor c = db.query(GALLERIES_TABLE, GALLERIES_COLUMNS, null, null, null, null, null);
		
		if(c.moveToFirst()) {
			do {
				PhotoGallery gallery = new PhotoGallery();
				gallery.setId(c.getInt(c.getColumnIndex(GALLERY_ID_COL)));
				gallery.setGroup(c.getInt(c.getColumnIndex(GALLERY_GROUP_COL)));
				gallery.setTitle(c.getString(c.getColumnIndex(GALLERY_TITLE_COL)));
				gallery.setThumb(c.getString(c.getColumnIndex(GALLERY_THUMB_COL)));
				gallery.setDescription(c.getString(c.getColumnIndex(GALLERY_DESCRIPTION_COL)));
				gallery.setDate(c.getString(c.getColumnIndex(GALLERY_DATE_COL)));
				galleries.add(gallery);				
			}while(c.moveToNext());
		}
		c.close();		
		return galleries;
	}
	
	/**
	 * Returns null when no row matches; when duplicate IDs exist, only the first row is used.
	 */
	public PhotoGallery selectGallery(int galleryID) {
		PhotoGallery gallery = null;
		Cursor c = db.query(GALLERIES_TABLE, GALLERIES_COLUMNS, GALLERY_ID_COL + " = ?", new String[] { String.valueOf(galleryID) } , null, null, null);
		
		if(c.moveToFirst()) {
			gallery = new PhotoGallery();
			gallery.setId(c.getInt(c.getColumnIndex(GALLERY_ID_COL)));
			gallery.setGroup(c.getInt(c.getColumnIndex(GALLERY_GROUP_COL)));
			gallery.setTitle(c.getString(c.getColumnIndex(GALLERY_TITLE_COL)));
			gallery.setThumb(c.getString(c.getColumnIndex(GALLERY_THUMB_COL)));
			gallery.setDescription(c.getString(c.getColumnIndex(GALLERY_DESCRIPTION_COL)));
			gallery.setDate(c.getString(c.getColumnIndex(GALLERY_DATE_COL)));
			
			// The gallery cursor is closed before selectPhotos opens its own query, so only one
			// cursor is live at a time.
			c.close();
			
			gallery.setPhotos(selectPhotos(galleryID));			
		} else {
			c.close();
		}
		
		return gallery;
	}
	
	/**
	 * Clears only the galleries table; photo rows remain until deletePhotos is called for each
	 * gallery ID.
	 */
	public void deleteAll () {
		this.db.delete(GALLERIES_TABLE, null, null);
	}
	
	public void deletePhotos(int galleryID) {
		this.db.delete(PHOTOS_TABLE, PHOTO_GALLERY_ID_COL + " = ?", new String[] { Integer.toString(galleryID) });
	}

	/**
	 * Closes the shared connection, after which any further call on this object fails.
	 */
	public void close() {
		this.db.close();
	}
	
	/**
	 * Builds the two tables and wipes them whenever the stored version differs from
	 * DATABASE_VERSION, in either direction.
	 */
	private static class InternalHelper extends SQLiteOpenHelper {
	
		/**
		 * _id is an INTEGER PRIMARY KEY, so SQLite fills it with the rowid; the next six slots
		 * take galleryID and group as INTEGER, then four TEXT columns, in the order onCreate
		 * passes them.
		 */
		private static final String CREATE_GALERY_TABLE = "CREATE TABLE %1$s (_id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s INTEGER, %4$s TEXT, %5$s TEXT, %6$s TEXT, %7$s TEXT)";
		/**
		 * Same layout for photos, except that only galleryID is INTEGER and the five other columns
		 * are TEXT.
		 */
		private static final String CREATE_PHOTOS_TABLE = "CREATE TABLE %1$s (_id INTEGER PRIMARY KEY, %2$s INTEGER, %3$s TEXT, %4$s TEXT, %5$s TEXT, %6$s TEXT, %7$s TEXT)";
		
		public InternalHelper(Context context) {
			super(context, DB_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The arguments must follow the placeholder order: the table first, then the columns
			// in the order the template's types expect.
			db.execSQL(String.format(CREATE_GALERY_TABLE, GALLERIES_TABLE, GALLERY_ID_COL, GALLERY_GROUP_COL, GALLERY_TITLE_COL, GALLERY_THUMB_COL, GALLERY_DESCRIPTION_COL, GALLERY_DATE_COL ));
			db.execSQL(String.format(CREATE_PHOTOS_TABLE, PHOTOS_TABLE, PHOTO_GALLERY_ID_COL, PHOTO_THUMB_COL, PHOTO_URL_COL, PHOTO_CREDIT_COL, PHOTO_TITLE_COL, PHOTO_DATE_COL));
		}

		/**
		 * Upgrading discards every cached gallery and photo and recreates the tables empty.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + GALLERIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PHOTOS_TABLE);
			onCreate(db);
		}

		/**
		 * Overridden because SQLiteOpenHelper's default onDowngrade throws; a lower version
		 * rebuilds empty tables the same way an upgrade does.
		 */
		@Override
		public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + GALLERIES_TABLE);
			db.execSQL("DROP TABLE IF EXISTS " + PHOTOS_TABLE);
			onCreate(db);
		}
	}
}
