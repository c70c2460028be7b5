/*
 * The Qobuz client's own database: the streaming reports that the service has not accepted yet,
 * and the search history of each account, which also gives the search suggestions.
 */
package com.solrovia.playfi.sdk.qobuz;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrovia.playfi.sdk.qobuz.models.AutoComplete;
import com.solrovia.playfi.sdk.qobuz.models.QobuzReport;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two SQLite tables in one database file. The first holds pending streaming reports, keyed
 * so that the same report stored twice stays one row. The second is a search history keyed by
 * account and query. Every data method works on the handle that open sets and close clears. While
 * no handle is held, a method does nothing, returns false or returns an empty list. The data
 * methods are synchronized on this helper, so calls from different threads run one at a time.
 */
class ReportQueue extends SQLiteOpenHelper {

	private SQLiteDatabase db;

	ReportQueue(Context context) {
		// This is version 1 of the schema; onCreate builds both tables the first time the file is
		// opened.
		super(context, "qobuz_reports.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE report (report_key TEXT PRIMARY KEY, track_id TEXT, user_id TEXT, date TEXT, device_id TEXT,"
				+ " credential_id TEXT, duration INTEGER, intent INTEGER, format_id INTEGER, reporting_type INTEGER,"
				+ " online INTEGER, sample INTEGER, purchase INTEGER, local INTEGER)");
		db.execSQL("CREATE TABLE search_history (account TEXT, query TEXT, time INTEGER, PRIMARY KEY (account, query))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	synchronized void open() {
		if (db == null) {
			// Opened once; later calls keep the same handle until close.
			db = getWritableDatabase();
		}
	}

	@Override
	public synchronized void close() {
		// The handle is dropped first so that data methods after close see null and do nothing
		// instead of using a closed database.
		db = null;
		super.close();
	}

	private static String key(QobuzReport report) {
		// Joins track id, date and reporting type with slashes, so track 42, date D and type 1
		// give "42/D/1". Reports that differ only in duration or other columns share a key and
		// replace each other.
		return report.getTrackId() + "/" + report.getDate() + "/" + report.getReportingType();
	}

	/** @return true if the report is stored (or was already). */
	synchronized boolean add(QobuzReport report) {
		if (db == null) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("report_key", key(report));
		values.put("track_id", report.getTrackId());
		values.put("user_id", report.getUserId());
		values.put("date", report.getDate());
		values.put("device_id", report.getDeviceId());
		values.put("credential_id", report.getCredentialId());
		values.put("duration", report.getDuration());
		values.put("intent", report.getIntent());
		values.put("format_id", report.getFormatId());
		values.put("reporting_type", report.getReportingType());
		values.put("online", report.isOnline() ? 1 : 0);
		values.put("sample", report.isSample() ? 1 : 0);
		values.put("purchase", report.isPurchase() ? 1 : 0);
		values.put("local", report.isLocal() ? 1 : 0);
		// With CONFLICT_REPLACE, a report whose key exists replaces the old row.
		// insertWithOnConflict gives -1 only on failure.
		return db.insertWithOnConflict("report", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
	}

	synchronized void remove(QobuzReport report) {
		if (db != null) {
			db.delete("report", "report_key = ?", new String[]{key(report)});
		}
	}

	/** @return a copy of the stored reports, oldest first. */
	synchronized List<QobuzReport> getReports() {
		List<QobuzReport> reports = new ArrayList<>();
		if (db == null) {
			return reports;
		}
		// Ordered by rowid, which follows insertion. A replaced report is deleted and inserted
		// again, so it sorts as newest.
		try (Cursor c = db.query("report", null, null, null, null, null, "rowid")) {
			while (c.moveToNext()) {
				QobuzReport report = new QobuzReport();
				report.setTrackId(c.getString(c.getColumnIndexOrThrow("track_id")));
				report.setUserId(c.getString(c.getColumnIndexOrThrow("user_id")));
				report.setDate(c.getString(c.getColumnIndexOrThrow("date")));
				report.setDeviceId(c.getString(c.getColumnIndexOrThrow("device_id")));
				report.setCredentialId(c.getString(c.getColumnIndexOrThrow("credential_id")));
				report.setDuration(c.getInt(c.getColumnIndexOrThrow("duration")));
				report.setIntent(c.getInt(c.getColumnIndexOrThrow("intent")));
				report.setFormatId(c.getInt(c.getColumnIndexOrThrow("format_id")));
				// The stored reporting type is restored through setStartReporting.
				report.setStartReporting(c.getInt(c.getColumnIndexOrThrow("reporting_type")));
				report.setOnline(c.getInt(c.getColumnIndexOrThrow("online")) != 0);
				report.setSample(c.getInt(c.getColumnIndexOrThrow("sample")) != 0);
				report.setPurchase(c.getInt(c.getColumnIndexOrThrow("purchase")) != 0);
				report.setLocal(c.getInt(c.getColumnIndexOrThrow("local")) != 0);
				reports.add(report);
			}
		}
		return reports;
	}

	/** Stores a search under no account. */
	void addEntry(String query) {
		addEntry(query, "");
	}

	/** Stores a search of the account; a repeated search moves to the top. */
	synchronized void addEntry(String query, String account) {
		// Blank queries are not stored. A query is trimmed, so " jazz " and "jazz" are one entry,
		// while "Jazz" stays separate because text compares by case.
		if (db == null || query == null || query.trim().isEmpty()) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("account", account == null ? "" : account);
		values.put("query", query.trim());
		values.put("time", System.currentTimeMillis());
		// Replacing on the (account, query) key updates the time, which getAutoComplete sorts by.
		db.insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** @return the searches of the account, latest first. */
	synchronized List<AutoComplete> getAutoComplete(String account) {
		List<AutoComplete> entries = new ArrayList<>();
		if (db == null) {
			return entries;
		}
		// A null account is read as "" here, as in addEntry and clear, so searches stored without
		// an account are found under null.
		try (Cursor c = db.query("search_history", new String[]{"query"}, "account = ?", new String[]{account == null ? "" : account},
				null, null, "time DESC")) {
			while (c.moveToNext()) {
				AutoComplete entry = new AutoComplete();
				entry.setLabel(c.getString(0));
				entries.add(entry);
			}
		}
		return entries;
	}

	synchronized void clear(String account) {
		if (db != null) {
			db.delete("search_history", "account = ?", new String[]{account == null ? "" : account});
		}
	}
}
