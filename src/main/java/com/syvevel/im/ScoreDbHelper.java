/*
 * Creates scoreTable, with an autoincrement _id key and an untyped score column, when
 * SQLiteOpenHelper first creates the named database file.
 */
package com.syvevel.im;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ScoreDbHelper extends SQLiteOpenHelper {
	private String createSql="create table scoreTable(_id integer primary key autoincrement,score)";
	public ScoreDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createSql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

}
