/*
 * Opens a local SQLite database and defines six tables: asset pictures, material, hair download
 * records, first- and second-level categories, and a hair-to-category list. Tables are created
 * only if missing. When DATABASE_VERSION is raised, all six are dropped and recreated empty, so
 * stored downloads and categories have to be filled again. The table name constants are public so
 * other code can query these tables.
 */
package com.app.choumei.hairstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class HairSqliteHelper extends SQLiteOpenHelper {
	// 数据库名称
	private static final String DATABASE_NAME = "choumei";
	// 数据库版本
	private static final int DATABASE_VERSION = 7;
	// asset文件表
	public static final String ASSET_FILES_TABLE = "assetdata";
	// 发型表
	public static final String MATERIAL_TABLE = "material";
	//发型下载表，isNew标志是否为服务器新发型
	public static final String HAIR_DOWNLOAD_TABLE = "hairdownload";
	
	//一级分类表
	public static final String HAIR_FIRST_CATEGORY_TABLE = "firstcategory";
	//二级分类表
	public static final String HAIR_SEOND_CATEGORY_TABLE = "secondcategory";
	
	//发型和二级分类对应的表
	public static final String HAIR_CATEGORY_TABLE = "haircategory";
	
	public HairSqliteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS "+ASSET_FILES_TABLE+"(assetId integer primary key autoincrement,picName varchar2(30) not null, picURL varchar2(80) not null )";
		String sql2 = "CREATE TABLE IF NOT EXISTS "+MATERIAL_TABLE+"(picId integer primary key autoincrement,picRealId varchar2(10),picSetName varchar2(64), picContent varchar2(260), picFace varchar2(120), picURL varchar2(64) not null)";
		// isNew is an integer flag, while hairX, hairY, localAddTime and hairCategoryId are stored
		// as text. SQLite does not enforce varchar lengths, so the sizes are not limits.
		String sql3 = "create table if not exists "+HAIR_DOWNLOAD_TABLE+"(id integer primary key autoincrement,hairID varchar2(12),hairTryPath varchar2(64),hairShowPath varchar2(64),hairX varchar2(4),hairY varchar2(4),localAddTime varchar2(32),isNew integer,hairCategoryId varchar2(12))";
		String sql4 = "create table if not exists "+HAIR_CATEGORY_TABLE+"(id integer primary key autoincrement,hairID varchar2(12),hairName varchar2(32))";
		// First-level rows are keyed by their text id, so a plain insert of an existing
		// firsthairID fails on the primary key.
		String sql5 = "create table if not exists "+HAIR_FIRST_CATEGORY_TABLE+"(firsthairID varchar2(12) primary key,firsthairName varchar2(32))";
		// parentID refers to a first-level id only by value, since no foreign key is declared.
		// totalCount and newCount are integers.
		String sql6 = "create table if not exists "+HAIR_SEOND_CATEGORY_TABLE+"(secondhairID varchar2(12) primary key,secondhairName varchar2(32),img varchar2(64),parentID varchar2(12),totalCount integer,newCount integer)";
		db.execSQL(sql);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
		db.execSQL(sql6);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are not read: every upgrade drops all six tables and then runs
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS "+ASSET_FILES_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+MATERIAL_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+HAIR_DOWNLOAD_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+HAIR_CATEGORY_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+HAIR_FIRST_CATEGORY_TABLE);
		db.execSQL("DROP TABLE IF EXISTS "+HAIR_SEOND_CATEGORY_TABLE);
		onCreate(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
	}

}
