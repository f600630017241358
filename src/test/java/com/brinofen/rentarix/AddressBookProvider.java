/*
 * Each call matches the URI against URIS, then picks a table or view. It builds a WHERE clause by
 * joining, through and(), an id taken from the path, a fixed mimetype or number filter, and the
 * caller's selection. Reads of data URIs go through view_data so every row carries its raw
 * contact's columns. Writes touch only the base tables and then call changed().
 */
package com.brinofen.rentarix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Stands in for the phone's address book, the contacts provider (authority com.android.contacts) that Robolectric
 * lacks. Raw contacts, their data rows and groups are kept in SQLite; each raw contact is its own contact. It serves
 * the URIs the app uses: raw_contacts, data (with each row's contact_id, account_type, display_name and photo_id),
 * data/phones, data/emails, data/phones/filter/NUMBER, groups and groups_summary. As on a phone, a change reaches
 * the observers of ContactsContract.Data.CONTENT_URI.
 */
public class AddressBookProvider extends ContentProvider {

	private static final int RAW = 1, RAW_ID = 2, DATA = 3, DATA_ID = 4, PHONES = 5, PHONE_FILTER = 6, EMAILS = 7,
			GROUPS = 8, GROUP_ID = 9, GROUP_SUMMARY = 10;
	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		String a = ContactsContract.AUTHORITY;
		URIS.addURI(a, "raw_contacts", RAW);
		URIS.addURI(a, "raw_contacts/#", RAW_ID);
		URIS.addURI(a, "data", DATA);
		URIS.addURI(a, "data/#", DATA_ID);
		URIS.addURI(a, "data/phones", PHONES);
		URIS.addURI(a, "data/phones/filter/*", PHONE_FILTER);
		URIS.addURI(a, "data/emails", EMAILS);
		URIS.addURI(a, "groups", GROUPS);
		URIS.addURI(a, "groups/#", GROUP_ID);
		URIS.addURI(a, "groups_summary", GROUP_SUMMARY);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "contacts2.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				StringBuilder data = new StringBuilder();
				for (int i = 1; i <= 15; i++) {
					data.append(", data").append(i);
				}
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0,"
						+ " times_contacted INTEGER NOT NULL DEFAULT 0, custom_ringtone TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
						+ " mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0" + data + ")");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
						+ " deleted INTEGER NOT NULL DEFAULT 0, account_type TEXT, account_name TEXT)");
				// display_name and photo_id are subqueries on the same raw contact: the data1 of
				// its name row and the _id of its photo row. Either is NULL when that row is
				// missing.
				db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_type, r.account_name,"
						+ " r.times_contacted, (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id"
						+ " AND n.mimetype = 'vnd.android.cursor.item/name') AS display_name, (SELECT p._id FROM data p"
						+ " WHERE p.raw_contact_id = d.raw_contact_id AND p.mimetype = 'vnd.android.cursor.item/photo')"
						+ " AS photo_id FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
				// summ_count counts membership rows whose data1 holds the group's _id.
				db.execSQL("CREATE VIEW view_groups AS SELECT g.*, (SELECT COUNT(*) FROM data m WHERE m.mimetype ="
						+ " 'vnd.android.cursor.item/group_membership' AND m.data1 = g._id) AS summ_count FROM groups g");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// Every data, phones, emails and filter URI falls back to view_data, so its rows include
		// display_name and contact_id.
		String table = "view_data";
		String where = selection;
		switch (URIS.match(uri)) {
		case RAW:
		case RAW_ID:
			table = "raw_contacts";
			break;
		case GROUPS:
		case GROUP_ID:
			table = "groups";
			break;
		case GROUP_SUMMARY:
			table = "view_groups";
			break;
		case PHONE_FILTER:
			// Spaces and dashes are stripped from both the path number and the stored data1, so
			// "138 0013-8000" matches a stored "13800138000". Single quotes are doubled because
			// the number is inlined into the SQL.
			String number = uri.getLastPathSegment().replaceAll("[ -]", "");
			where = and("replace(replace(data1, ' ', ''), '-', '') = '" + number.replace("'", "''") + "'", where);
			// falls through: the number is looked up among the phone rows
		case PHONES:
			where = and("mimetype = 'vnd.android.cursor.item/phone_v2'", where);
			break;
		case EMAILS:
			where = and("mimetype = 'vnd.android.cursor.item/email_v2'", where);
			break;
		case DATA:
		case DATA_ID:
			break;
		default:
			return null;
		}
		// The id condition goes in front of the selection: data/7 with "is_primary = 1" becomes
		// "(_id = 7) AND (is_primary = 1)".
		Cursor c = helper.getReadableDatabase().query(table, projection, and(byId(uri), where), args, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id;
		switch (URIS.match(uri)) {
		case RAW:
			// The null-column hack lets an insert with no values still create a row, leaving
			// account_type NULL.
			id = db.insertOrThrow("raw_contacts", "account_type", values);
			// contact_id is filled after the insert because the autoincrement _id is known only
			// then.
			db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
			break;
		case DATA:
			id = db.insertOrThrow("data", null, values);
			break;
		case GROUPS:
			id = db.insertOrThrow("groups", null, values);
			break;
		default:
			throw new IllegalArgumentException("no insert into " + uri);
		}
		changed();
		// An insert into raw_contacts that gets id 12 returns raw_contacts/12; batch
		// back-references read the id from this URI.
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// table() throws for phones, emails, filter and summary URIs, so updates reach only base
		// tables.
		int rows = helper.getWritableDatabase().update(table(uri), values, and(byId(uri), selection), args);
		changed();
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String table = table(uri);
		String where = and(byId(uri), selection);
		db.beginTransaction();
		try {
			// Data rows go first, in the same transaction, because once the raw contacts are
			// deleted the subquery on raw_contacts would match none. A missing condition becomes
			// "1", selecting every raw contact, and the same args fill the subquery's
			// placeholders.
			if (table.equals("raw_contacts")) {
				// a contact goes with its data
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + (where == null ? "1" : where)
						+ ")", args);
			}
			int rows = db.delete(table, where, args);
			db.setTransactionSuccessful();
			return rows;
		} finally {
			// Runs even if a delete throws, in which case both deletes roll back; observers are
			// notified either way.
			db.endTransaction();
			changed();
		}
	}

	@Override
	public void shutdown() {
		helper.close();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static String table(Uri uri) {
		switch (URIS.match(uri)) {
		case RAW:
		case RAW_ID:
			return "raw_contacts";
		case DATA:
		case DATA_ID:
			return "data";
		case GROUPS:
		case GROUP_ID:
			return "groups";
		default:
			throw new IllegalArgumentException("no table for " + uri);
		}
	}

	private static String byId(Uri uri) {
		int match = URIS.match(uri);
		// Only the three id patterns give a condition, e.g. groups/3 gives "_id = 3"; every other
		// URI gives null.
		return match == RAW_ID || match == DATA_ID || match == GROUP_ID ? "_id = " + ContentUris.parseId(uri) : null;
	}

	private static String and(String a, String b) {
		// A blank second clause is dropped; both clauses are parenthesized so an OR inside either
		// keeps its grouping.
		if (b == null || b.trim().isEmpty()) {
			return a;
		}
		return a == null ? b : "(" + a + ") AND (" + b + ")";
	}

	private void changed() {
		getContext().getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
	}
}
