/*
 * Inserts and updates scoreTable rows, binding each value as a "?" argument rather than placing it
 * in the SQL text.
 */
package com.syvevel.im;

import android.database.sqlite.SQLiteDatabase;

public class ScoreDao {
	public static void insertScore(SQLiteDatabase db,String score){
		db.execSQL("insert into scoreTable(score) values(?)", new String[]{score});
	}
	public static void updateScore(SQLiteDatabase db,String userId,String score){
		// Matches the row by its _id column, using the userId argument as that key.
		db.execSQL("update scoreTable set score=? where _id=?", new String[]{score,userId});
	}
}
