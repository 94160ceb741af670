/*
 * Opens or creates the SQLite file that both activities share and defines its single alarm table,
 * which holds the alarm time, the flags and the music choice.
 */
package jp.melrelia.MorningRendaLite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelperCreate extends SQLiteOpenHelper {
	private SQLiteDatabase db;
	private int DB_MODE = 0;
	private static final String DB_NAME = "my.db";	
	private static final int DB_VERSION = 1;
	
	public DataBaseHelperCreate(Context c) {		
		super(c, DB_NAME, null, DB_VERSION);		
	}

	/*
	 * 1度しか実行されない
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {		
		// Column order fixes the cursor indexes used elsewhere: hour 1, minute 2, onoff_flag 4,
		// vib_flag 5, music 7.
		db.execSQL("create table if not exists alarm (_id integer primary key,hour,minute,snooze_flag,onoff_flag,vib_flag,repeat,music)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
