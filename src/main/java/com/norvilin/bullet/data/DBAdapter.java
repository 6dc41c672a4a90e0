/*
 * Keeps a SQLite table of FileItem rows holding name, path, size, completed and in flags, and an
 * insert time in milliseconds, behind one shared instance that getInstance creates and close
 * discards. The inner DBHelper creates the table and five indexes; on a version change it drops
 * them and builds them again, losing the stored rows. Writes insert a new row or update an
 * existing one, chosen by a path lookup through fileItemExists. Reads rebuild FileItem objects
 * newest first and take size from the file on disk. Booleans are stored as integers through
 * Base.booleanToInt and read back with Base.intToBoolean.
 */
package com.norvilin.bullet.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvilin.bullet.data.model.FileItem;
import com.norvilin.bullet.util.Base.Base;
import com.norvilin.bullet.util.Flog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DBAdapter {
	private final static String TAG = "Bullet_db_TAG";
	
	// Database
	private final static String DATABASE_NAME = "bullet.db";
	/**
	 * Raising this number makes DBHelper.onUpgrade drop and rebuild the table on devices with an
	 * older file, discarding every row.
	 */
	private final static int DATABASE_VERSION = 2;
	
	private Context mContext;
	private DBHelper mDbHelper;
	private SQLiteDatabase mDb;
	/**
	 * close sets this back to null, so the next getInstance call opens a fresh helper and
	 * database.
	 */
	private static DBAdapter INSTANCE;
	
	/**
	 * Once an instance exists it is returned whatever context is passed; the context only matters
	 * on the first call, or on the first call after close.
	 */
	public static DBAdapter getInstance(Context context){
		if (INSTANCE == null){
			INSTANCE = new DBAdapter(context);
		}
		
		return INSTANCE;
	}
	
	private DBAdapter (Context context){
		mContext = context;
		
		mDbHelper = new DBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Opening the writable database here creates or upgrades the file through DBHelper on the
		// calling thread, and the connection stays open until close.
		mDb = mDbHelper.getWritableDatabase();
	}
	
	/**
	 * Closing the helper also closes the database it opened, so callers must get a new instance
	 * through getInstance rather than keep using a reference to this one.
	 */
	public void close(){
		mDbHelper.close();
		INSTANCE = null;
	}
	
	private class DBHelper extends SQLiteOpenHelper {
		
		/**
		 * Declaring COL_ID as integer primary key makes it SQLite's rowid alias, so it is assigned
		 * automatically and is the value insertOrThrow returns. Name and path carry no unique
		 * constraint, so duplicates are kept out only by the existence checks made before each
		 * insert.
		 */
		private final String TABLE_FILE_ITEMS = "create table " + FileItem.TABLE + " (" +
					FileItem.COL_ID + " " + "integer" + " primary key, " +
					FileItem.COL_NAME + " text, " +
					FileItem.COL_PATH + " text, " +
					FileItem.COL_SIZE + " integer default 0, " +
					FileItem.COL_COMPLETED + " integer default 0, " +
					FileItem.COL_MILLIS_INSERTED + " integer default 0, " +
					FileItem.COL_IN + " integer default 0);";
		
		/**
		 * "if not exists" lets each index statement run again without an error.
		 */
		private final String TABLE_FILE_ITEMS_CREATE_INDEX_1 = "CREATE INDEX if not exists file_item_index_1 on " + FileItem.TABLE + " (" + FileItem.COL_ID + ");";
		private final String TABLE_FILE_ITEMS_CREATE_INDEX_2 = "CREATE INDEX if not exists file_item_index_2 on " + FileItem.TABLE + " (" + FileItem.COL_COMPLETED + ");";
		private final String TABLE_FILE_ITEMS_CREATE_INDEX_3 = "CREATE INDEX if not exists file_item_index_3 on " + FileItem.TABLE + " (" + FileItem.COL_IN + ");";
		private final String TABLE_FILE_ITEMS_CREATE_INDEX_4 = "CREATE INDEX if not exists file_item_index_4 on " + FileItem.TABLE + " (" + FileItem.COL_MILLIS_INSERTED + ");";
		private final String TABLE_FILE_ITEMS_CREATE_INDEX_5 = "CREATE INDEX if not exists file_item_index_5 on " + FileItem.TABLE + " (" + FileItem.COL_SIZE + ");";
		
		public DBHelper (Context context, String name, SQLiteDatabase.CursorFactory factory, int version){
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_FILE_ITEMS);
			db.execSQL(TABLE_FILE_ITEMS_CREATE_INDEX_1);
			db.execSQL(TABLE_FILE_ITEMS_CREATE_INDEX_2);
			db.execSQL(TABLE_FILE_ITEMS_CREATE_INDEX_3);
			db.execSQL(TABLE_FILE_ITEMS_CREATE_INDEX_4);
			db.execSQL(TABLE_FILE_ITEMS_CREATE_INDEX_5);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// IF EXISTS keeps each drop from failing when the object is absent. onCreate then
			// rebuilds the table and all indexes, so every old row is lost whatever the old and
			// new versions are.
			db.execSQL("DROP INDEX IF EXISTS file_item_index_1");
			db.execSQL("DROP INDEX IF EXISTS file_item_index_2");
			db.execSQL("DROP INDEX IF EXISTS file_item_index_3");
			db.execSQL("DROP INDEX IF EXISTS file_item_index_4");
			db.execSQL("DROP INDEX IF EXISTS file_item_index_5");
			db.execSQL("DROP TABLE IF EXISTS " + FileItem.TABLE);
			
			onCreate(db);
		}
	};
	
	/**
	 * Stores a batch in one transaction. A directory item is expanded one level: each entry
	 * returned by listFiles becomes its own row with the directory item's completed, in and time
	 * values, and the directory itself gets no row. For example, a directory holding a.txt and
	 * b.txt yields rows a.txt and b.txt with their absolute paths. The ContentValues object is
	 * reused, but all five keys are put again for every row.
	 */
	public void insertFileItems(List<FileItem> items) {
		final ContentValues initialValues = new ContentValues();
		
		mDb.beginTransaction();
		try {
			for (FileItem item : items) {
				if (Base.isNull(item) || Base.isNull(item.file)) return;
				
				if (item.file.isDirectory()) {
					final File[] arrayFiles = item.file.listFiles();
					if (Base.isNull(arrayFiles)) return;
					
					for (File f : arrayFiles) {
						initialValues.put(FileItem.COL_COMPLETED, Base.booleanToInt(item.completed));
						initialValues.put(FileItem.COL_IN, Base.booleanToInt(item.in));
						initialValues.put(FileItem.COL_MILLIS_INSERTED, item.inMillis);
						
						initialValues.put(FileItem.COL_NAME, f.getName());
						initialValues.put(FileItem.COL_PATH, f.getAbsolutePath());
						
						Flog.a("insertFileItemsTAG", "from dir -> " + FileItem.COL_NAME + " -> " + f.getName());

						// An existing row is detected by absolute path alone, then updated where
						// both name and path match; otherwise a new row is inserted.
						if (fileItemExists(f.getAbsolutePath()))
							mDb.update(FileItem.TABLE, initialValues, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?",
								new String[] {f.getName(), f.getAbsolutePath()});
						else
							mDb.insertOrThrow(FileItem.TABLE, null, initialValues);
					}
				} else {
					initialValues.put(FileItem.COL_COMPLETED, Base.booleanToInt(item.completed));
					initialValues.put(FileItem.COL_IN, Base.booleanToInt(item.in));
					initialValues.put(FileItem.COL_MILLIS_INSERTED, item.inMillis);
					
					// If either name or path is missing, both are replaced from the file, and the
					// new values are written back onto the caller's item.
					if (Base.isNull(item.name) || Base.isNull(item.path)) {
						item.name = item.file.getName();
						item.path = item.file.getAbsolutePath();
					}
					initialValues.put(FileItem.COL_NAME, item.name);
					initialValues.put(FileItem.COL_PATH, item.path);
					
					Flog.a("insertFileItemsTAG", FileItem.COL_NAME + " -> " + item.name);

					if (fileItemExists(item.path))
						mDb.update(FileItem.TABLE, initialValues, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?",
							new String[] {item.name, item.path});
					else
						mDb.insertOrThrow(FileItem.TABLE, null, initialValues);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}
	
	/**
	 * Single-item form of the plain-file branch above, with no directory expansion. An insert
	 * stores the new rowid in item.id, while an update leaves item.id as it was.
	 */
	public void insertFileItem(FileItem item) {
		final ContentValues initialValues = new ContentValues();
		
		mDb.beginTransaction();
		try {
			initialValues.put(FileItem.COL_COMPLETED, Base.booleanToInt(item.completed));
			initialValues.put(FileItem.COL_IN, Base.booleanToInt(item.in));
			initialValues.put(FileItem.COL_MILLIS_INSERTED, item.inMillis);

			if (!Base.isNull(item.name) && !Base.isNull(item.path)) {
				initialValues.put(FileItem.COL_NAME, item.name);
				initialValues.put(FileItem.COL_PATH, item.path);
			} else {
				item.name = item.file.getName();
				item.path = item.file.getAbsolutePath();
				initialValues.put(FileItem.COL_NAME, item.name);
				initialValues.put(FileItem.COL_PATH, item.path);
			}
			
			// Name and path are filled from the file when either is missing, and written back onto
			// the caller's item, so the lookup below finds a row saved earlier.
			Flog.a("fileItemExistsTAG", item.name + ", | exists -> " + fileItemExists(item.path) + ", size -> " + item.size);
			
			if (fileItemExists(item.path))
				mDb.update(FileItem.TABLE, initialValues, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?",
						new String[] {item.name, item.path});
			else
				item.id = mDb.insertOrThrow(FileItem.TABLE, null, initialValues);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}
	
	/**
	 * Returns every row, largest inMillis first. size is not read from the table; it is taken from
	 * the file's current length, and is left untouched when the file no longer exists. An
	 * exception midway is logged, and the rows built so far are returned.
	 */
	public List<FileItem> getAllFileItems() {
		List<FileItem> items = new ArrayList<FileItem>();

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("SELECT * FROM " + FileItem.TABLE + " ORDER BY " + FileItem.COL_MILLIS_INSERTED + " DESC ", null);
			// An empty result makes isAfterLast true at once, so the loop is skipped and an empty
			// list is returned.
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				FileItem item = new FileItem();
				
				item.id = cursor.getLong(cursor.getColumnIndex(FileItem.COL_ID));
				item.name = cursor.getString(cursor.getColumnIndex(FileItem.COL_NAME));
				item.path = cursor.getString(cursor.getColumnIndex(FileItem.COL_PATH));
				item.completed = Base.intToBoolean(cursor.getInt(cursor.getColumnIndex(FileItem.COL_COMPLETED)));
				item.inMillis = cursor.getLong(cursor.getColumnIndex(FileItem.COL_MILLIS_INSERTED));
				item.in = Base.intToBoolean(cursor.getInt(cursor.getColumnIndex(FileItem.COL_IN)));
				item.file = new File(item.path);
				
				Flog.a("getAllFilesTAG", "exists -> " + item.file.exists());
				
				if (item.file.exists())
					item.size = item.file.length();
				
				items.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			Flog.a("getAllFilesTAG", "Exception -> " + e.getMessage());
		} finally {
			closeCursor (cursor);
		}
		
		return items;
	}
	
	/**
	 * Builds rows the same way as getAllFileItems, but only for rows stored with completed as
	 * false. The quoted '0' still matches the stored 0 because the column's integer affinity
	 * converts the literal. Exceptions are dropped without logging, and whatever was collected is
	 * returned.
	 */
	public List<FileItem> getAllNotSentFileItems() {
		List<FileItem> items = new ArrayList<FileItem>();

		Cursor cursor = null;
		try {
			cursor = mDb.rawQuery("SELECT * FROM " + FileItem.TABLE + " WHERE " + FileItem.COL_COMPLETED + "='0' " + "ORDER BY " + FileItem.COL_MILLIS_INSERTED + " DESC ", null);
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {
				FileItem item = new FileItem();
				
				item.id = cursor.getLong(cursor.getColumnIndex(FileItem.COL_ID));
				item.name = cursor.getString(cursor.getColumnIndex(FileItem.COL_NAME));
				item.path = cursor.getString(cursor.getColumnIndex(FileItem.COL_PATH));
				item.completed = Base.intToBoolean(cursor.getInt(cursor.getColumnIndex(FileItem.COL_COMPLETED)));
				item.inMillis = cursor.getLong(cursor.getColumnIndex(FileItem.COL_MILLIS_INSERTED));
				item.in = Base.intToBoolean(cursor.getInt(cursor.getColumnIndex(FileItem.COL_IN)));
				item.file = new File(item.path);
				
				if (item.file.exists())
					item.size = item.file.length();
				
				items.add(item);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			closeCursor (cursor);
		}
		
		return items;
	}
	
	/**
	 * Updates the flags and time of rows matching both name and path; a pair with no row changes
	 * nothing. The read methods sort by the millis written here, so a larger value moves the item
	 * earlier in their lists.
	 */
	public void updateFileOperationMillis(String name, String path, long millis, boolean in, boolean completed) {
		mDb.beginTransaction();
		try {
			ContentValues initialValues = new ContentValues();
			
			initialValues.put(FileItem.COL_COMPLETED, Base.booleanToInt(completed));
			initialValues.put(FileItem.COL_IN, Base.booleanToInt(in));
			initialValues.put(FileItem.COL_MILLIS_INSERTED, millis);
			
			mDb.update(FileItem.TABLE, initialValues, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?",
					new String[] {name, path});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
	}
	
	/**
	 * Both name and path must match. Unlike the write methods, the deletes run without an explicit
	 * transaction.
	 */
	public void deleteFileItem(String name, String path) {
		mDb.delete(FileItem.TABLE, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?", new String[] {name, path});
	}
	
	public void deleteFileItem(long id) {
		// The id is bound as text; the rowid's integer affinity makes it compare equal to the
		// stored number, for example "5" matches 5.
		mDb.delete(FileItem.TABLE, FileItem.COL_ID + "=?", new String[] {id + ""});
	}
	
	public void deleteAllFileItems() {
		// A null where clause deletes all rows, but the table and its indexes remain.
		mDb.delete(FileItem.TABLE, null, null);
	}
	
	/**
	 * Selects only the constant 1, so no column data is read, and moveToFirst is true when at
	 * least one row has this path. Name plays no part in this check, and any query error yields
	 * false.
	 */
	private boolean fileItemExists(String path) {
		Cursor cursor = null;
		boolean result = false;
		
		try {
			cursor = mDb.query(FileItem.TABLE, new String[] {"1"}, FileItem.COL_PATH + "=?",
					new String[] {path}, null, null, null);
			result = cursor.moveToFirst();
		} catch (Exception e) {
		} finally {
			closeCursor (cursor);
		}
		
		return result;
	}
	
	/**
	 * Same check, but name and path must both match.
	 */
	private boolean fileItemExists(String name, String path) {
		Cursor cursor = null;
		boolean result = false;
		
		try {
			cursor = mDb.query(FileItem.TABLE, new String[] {"1"}, FileItem.COL_NAME + "=? AND " + FileItem.COL_PATH + "=?",
					new String[] {name, path}, null, null, null);
			result = cursor.moveToFirst();
		} catch (Exception e) {
		} finally {
			closeCursor (cursor);
		}
		
		return result;
	}
	
	/**
	 * Checks by rowid, returning false on a query error as well as when nothing matches.
	 */
	public boolean fileItemExists(long id) {
		Cursor cursor = null;
		boolean result = false;
		
		try {
			cursor = mDb.query(FileItem.TABLE, new String[] {"1"}, FileItem.COL_ID + "=?",
					new String[] {id + ""}, null, null, null);
			result = cursor.moveToFirst();
		} catch (Exception e) {
		} finally {
			closeCursor (cursor);
		}
		
		return result;
	}
	
	/**
	 * Accepts a cursor still null because its query threw before assignment, and skips one that is
	 * already closed.
	 */
	private void closeCursor (Cursor cursor) {
		if (!Base.isNull(cursor) && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
