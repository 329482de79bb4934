package com.zaltetec.master;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DB helper class
 * @see
 * 로컬 DB를 초기화 해주는 class
 */
public class DBHelper extends SQLiteOpenHelper
{
	private static final int DB_VER = 1;
	private static final String DB_NAME = "hiddentag.db";
	
	/**
	 * 생성자
	 * @param Context context
	 */
	public DBHelper(Context context)
	{
		// Raising DB_VER triggers onUpgrade, which drops both tables and all their rows.
		super(context, DB_NAME, null, DB_VER);
	}

	 /**
	 * 테이블을 생성해 주는 메소드
	 * @param SQLiteDatabase db
	 */
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		StringBuilder sbSQL = new StringBuilder();
		
		// 이미지 정보 테이블
		sbSQL.append("CREATE TABLE ht_datainfo(");
		sbSQL.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sbSQL.append("type INTEGER NOT NULL, ");
		sbSQL.append("info TEXT, ");
		sbSQL.append("image BLOB, ");
		sbSQL.append("date TEXT, ");
		sbSQL.append("kind TEXT, ");
		sbSQL.append("width INTEGER NOT NULL, ");
		sbSQL.append("height INTEGER NOT NULL");
		sbSQL.append(");");
		
		db.execSQL(sbSQL.toString());
		
		// 서비스 설정 정보 테이블
		sbSQL = new StringBuilder();
		sbSQL.append("CREATE TABLE ht_serviceinfo(");
		sbSQL.append("id INTEGER PRIMARY KEY AUTOINCREMENT,");
		sbSQL.append("agree TEXT, ");
		sbSQL.append("vibration TEXT, ");
		sbSQL.append("beep TEXT, ");
		sbSQL.append("qrcode TEXT, ");
		sbSQL.append("barcode TEXT, ");
		sbSQL.append("userid TEXT, ");
		sbSQL.append("token TEXT, ");
		sbSQL.append("autologin TEXT");
		sbSQL.append(");");
		
		db.execSQL(sbSQL.toString());
	}

	/**
	 * Drop 처리 후 테이블을 생성해 주는 메소드
	 * @param SQLiteDatabase db
	 * @param int oldVersion
	 * @param int newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// No migration: upgrading deletes stored image data and service settings, then recreates
		// empty tables.
		db.execSQL("DROP TABLE IF EXISTS ht_datainfo;");
		db.execSQL("DROP TABLE IF EXISTS ht_serviceinfo;");
		onCreate(db);
	}
}
