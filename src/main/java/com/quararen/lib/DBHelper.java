/*
 * Opens the local SQLite database szb.db at schema version 1 through SQLiteOpenHelper. The helper
 * calls onCreate when the file is first created, and that builds the uploadimages table.
 */
package com.quararen.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{

	private static final String DATABASE_NAME 	= "szb.db";
	private static final int	DATABASE_VERSION = 1;

	public DBHelper(Context context) 
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		// Apart from the autoincrement _id, every column uses VARCHAR or TEXT, so SQLite stores
		// the values with text affinity.
		db.execSQL("CREATE TABLE IF NOT EXISTS uploadimages(" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				" waybill_id VARCHAR, " +
				" category VARCHAR, " +
				" map_source VARCHAR, " +
				" longitude VARCHAR, " +
				" latitude VARCHAR, " +
				" image TEXT, " +
				"isUpload VARCHAR)");


	}

	/**
	 * Raising DATABASE_VERSION runs this empty method, so existing tables keep their current
	 * columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

}
