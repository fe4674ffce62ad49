package com.alnerix.sinomogo.connect.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** Stand-in for the SDK's sign-in store: one token per network. */
public final class SqlOpenHelper extends SQLiteOpenHelper {

	public SqlOpenHelper(Context context) {
		super(context, "sinomogo_connect.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE token (type TEXT PRIMARY KEY, token TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void saveToken(String type, String token) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO token (type, token) VALUES (?, ?)", new Object[] { type, token });
	}
}
