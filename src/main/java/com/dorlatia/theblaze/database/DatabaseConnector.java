/*
 * Stores news stories in SQLite, one table per category, each with the column layout in
 * DB_CREATE_TABLE, and serves them through content-provider calls. The category name travels in a
 * different argument per call: the selection for query and delete, the last path segment for
 * insert, and the first selection argument for update. Query and insert create the category table
 * on demand. Insert keeps each table near DB_MAX_ENTRIES by dropping non-favorite rows first, and
 * skips a story whose link is already stored unless it sits under another category.
 */
package com.dorlatia.theblaze.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlatia.theblaze.Debug;

public class DatabaseConnector extends ContentProvider {

	/**
	 * Created in onCreate; every operation below takes its writable database from this helper.
	 */
	private DatabaseOpenHelper database;

	// Media column number for quick reference
	public static final int COL_ID = 0;
	/**
	 * These indexes follow the column order of DB_CREATE_TABLE, so they hold only for cursors from
	 * SELECT * on tables built by createTableName.
	 */
	public static final int COL_LINK = 1;
	public static final int COL_TITLE = 2;
	public static final int COL_DESCRIPTION = 3;
	public static final int COL_DATE = 4;
	public static final int COL_IMAGE = 5;
	public static final int COL_FAVORITE = 6;
	public static final int COL_READ = 7;
	public static final int COL_CATEGORY = 8;
	public static final int COL_CONTENT = 9;
	
	/**
	 * Before each insert, non-favorite rows are deleted until at most DB_MAX_ENTRIES - 1 remain,
	 * so only favorites can push a table past this cap.
	 */
	public static final int DB_MAX_ENTRIES = 100;
	
	private static final String DB_NAME = "storylistdb.db";
	private static final int DB_VERSION = 1;
	/**
	 * Only the column list: createTableName prefixes it with CREATE TABLE IF NOT EXISTS and the
	 * quoted category name, so every category table gets this same layout.
	 */
	public static final String DB_CREATE_TABLE =
			"(_id INTEGER PRIMARY KEY,"
			+ "link TEXT,"
			+ "title TEXT,"
			+ "description TEXT,"
			+ " date TEXT,"
			+ " image TEXT,"
			+ " favorite TEXT,"
			+ " read TEXT,"
			+ " category TEXT,"
			+ " content TEXT)";
	
	/**
	 * Column names for ContentValues and WHERE clauses; they must match the names in
	 * DB_CREATE_TABLE.
	 */
	public static final String KEY_LINK = "link";
	public static final String KEY_TITLE = "title";
	public static final String KEY_DESCRIPTION = "description";
	public static final String KEY_DATE = "date";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_FAVORITE = "favorite";
	public static final String KEY_READ = "read";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_CONTENT = "content";

	private static final String AUTHORITY = "com.dorlatia.theblaze.database.contentprovider";
	/**
	 * Callers append one of the GET_ or DEL_ path names below, or for insert a table name.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	// UriMatcher constants
	public static final int COUNT = 110;
	/**
	 * Codes returned by sURIMatcher; query accepts only the 11x codes and delete only the 21x
	 * codes, each throwing on the others.
	 */
	public static final int STORIES = 111;
	public static final int IMAGES = 112;
    public static final int FAVORITES = 113;
    public static final int CONTENT = 114;
	public static final int DELSINGLE = 210;
	public static final int DELALL = 211;

	public static final String GET_COUNT = "count";
	public static final String GET_STORIES = "stories";
	public static final String GET_IMAGES = "images";
    public static final String GET_FAVORITES = "favorites";
    public static final String GET_CONTENT = "storycontent";
	public static final String DEL_SINGLE = "delsingle";
	public static final String DEL_ALL = "delall";

	// setup UriMatcher
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	// Add some URIs to match against
	static {
		sURIMatcher.addURI(AUTHORITY, GET_COUNT, COUNT);
		sURIMatcher.addURI(AUTHORITY, GET_STORIES, STORIES);
		sURIMatcher.addURI(AUTHORITY, GET_IMAGES, IMAGES);
		sURIMatcher.addURI(AUTHORITY, GET_FAVORITES, FAVORITES);
		sURIMatcher.addURI(AUTHORITY, GET_CONTENT, CONTENT);

		sURIMatcher.addURI(AUTHORITY, DEL_SINGLE, DELSINGLE);
		sURIMatcher.addURI(AUTHORITY, DEL_ALL, DELALL);
	}
	
	@Override
	public boolean onCreate() {
		Debug.v();
		
		database = new DatabaseOpenHelper(getContext(), DB_NAME, null, DB_VERSION);
		
		return false;
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Debug.v();
        String query = null;
        String[] queryArgs = null;
        // The selection carries the table name, not a WHERE clause, and is quoted so a category
        // with spaces or quotes stays one identifier.
        String table = quoteIdentifier(selection);

		SQLiteDatabase db = database.getWritableDatabase();

		// The table name is passed in as the selection
		switch (sURIMatcher.match(uri)) {
			case COUNT:
				query = "SELECT COUNT(*) FROM " + table;
				break;
			case STORIES:
				query = "SELECT * FROM " + table;
				break;
			case IMAGES:
				// Matches rows whose image column is the empty string, not NULL ones.
				query = "SELECT * FROM " + table + " WHERE image=''";
				break;
			case FAVORITES:
				query = "SELECT * FROM " + table + " WHERE favorite='true'";
				break;
            case CONTENT:
                query = "SELECT * FROM " + table + " WHERE link=?";
                // Only the first selection argument is used, as the link to match.
                queryArgs = new String[] { String.valueOf(selectionArgs[0]) };
                break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		
		// The table is created after the query string is built but before it runs, so a category
		// never stored yet returns an empty cursor instead of a missing-table error.
		if(!TextUtils.isEmpty(selection)) {
            // Wont do it if something wrong is passed, a null selection for example
			createTableName(db, selection);
		}

		// Return the Cursor result
		Cursor cursor = db.rawQuery(query, queryArgs);
		
		// The cursor stays open; the caller must close it.
		return cursor;
	}

	private void createTableName(SQLiteDatabase db, String selection) {
		// IF NOT EXISTS makes this a no-op on an existing table, so it can run before every
		// access.
		String dbCreate = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(selection) + DB_CREATE_TABLE;
		db.execSQL(dbCreate);
	}

	private static String quoteIdentifier(String name) {
		if (name == null) {
			return null;
		}
		// Doubles embedded quotes and wraps the name in double quotes, e.g. my"cat becomes
		// "my""cat"; null passes through as null.
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Debug.v();

		SQLiteDatabase db = database.getWritableDatabase();

		// For insert the URI's last path segment is the table name itself, not a matcher path.
		String tableName = uri.getLastPathSegment();

		createTableName(db, tableName);
		String quotedTable = quoteIdentifier(tableName);

        // Perform removal of old records
		Cursor cursor = db.rawQuery("SELECT * FROM " + quotedTable, null);
		int count = cursor.getCount();
		Debug.v("count: " + count);

		// Deletes rows in cursor order, skipping favorites, until 99 remain or the cursor runs
		// out; with 105 rows and no favorites the first six go and count ends at 99, leaving room
		// for this insert.
		while (count > (DB_MAX_ENTRIES-1) && cursor.moveToNext()) {
			if(!cursor.getString(COL_FAVORITE).equals("true")) {
				// Dont delete if it is marked as a favourite
				long removeID = cursor.getLong(COL_ID);
				db.delete(quotedTable, "_id=" + removeID, null);
				count -= 1;
			}
		}
		cursor.close();
		
		// Check to see if this record exists
		cursor = db.rawQuery("SELECT * FROM " + quotedTable + " WHERE link = ?",
				new String[] { String.valueOf(values.getAsString("link")) });

		// Duplicates are found by link alone, and only the first matching row's category is
		// checked.
		if (!cursor.moveToFirst()) {
			// Record does not exist
			db.insert(quotedTable, null, values);
		} else {
			// Record exists, add it again only if it was stored under another category
			String category = cursor.getString(COL_CATEGORY);
			// A match stored with an empty category, or under this same table name, counts as a
			// duplicate and the new values are dropped.
			if(!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(category) && !category.equals(tableName)) {
				db.insert(quotedTable, null, values);
			}
		}
		
		cursor.close();
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,String[] selectionArgs) {
		SQLiteDatabase db = database.getWritableDatabase();

		Debug.v(selectionArgs[0] + ", " + values + ", link='" + selection +"'");

		// The table name is the first selection argument, the link is the selection
		db.update(quoteIdentifier(selectionArgs[0]), values, "link=?", new String[] { String.valueOf(selection) });
        return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Debug.v("selection: " + selection + ", selectionArgs: " + selectionArgs);

		int num = 0;

		SQLiteDatabase db = database.getWritableDatabase();
		
		switch (sURIMatcher.match(uri)) {
			case DELSINGLE:
				// Here selection is the table name and selectionArgs[0] the link; num is the
				// number of rows removed.
				num = db.delete(quoteIdentifier(selection), "link=?", new String[] { String.valueOf(selectionArgs[0]) });
				break;
			case DELALL:
				// A null WHERE clause empties the table but leaves it in place.
				num = db.delete(quoteIdentifier(selection), null, null);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI");
		}
		return num;
	}
}
