/*
 * Opens the SQLite database that caches one diagnose book and its list of same-style posters, and
 * creates the two tables if they are missing. When DATABASE_VERSION is raised, onUpgrade drops
 * both tables whatever the old version was and recreates them empty, so cached rows do not
 * survive. UserDiagnoseBookDbService reads and writes through this helper.
 */
package com.app.choumei.hairstyle.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiagnoseBookSqliteHelper extends SQLiteOpenHelper {

    // 数据库名称
    public static final String DATABASE_NAME = "UserDiagnoseBook";
    // 数据库版本
    public static final int DATABASE_VERSION = 8;
    // 用户健康宝典表
    public static final String Diagnose_Book_TABLE = "DiagnoseBook";
    // 同款发型表
    public static final String Same_Style_TABLE = "SameStyleHair";


    public DiagnoseBookSqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UserDiagnoseBookDbService reads this column order by index: bookId, style, style_id,
        // explain, suggest, avoid, bookurl, bookshareurl, image. Reordering the columns changes
        // what those reads return.
        String sql = "CREATE TABLE IF NOT EXISTS "+Diagnose_Book_TABLE+"(bookId varchar2(200) primary key,style varchar2(200) not null,style_id varchar2(200) not null,explain varchar2(200) not null,suggest varchar2(200) not null,avoid varchar2(200) not null,bookurl varchar2(200) not null,bookshareurl varchar2(200) not null,image varchar2(100) not null )";
        // Column 0 is the autoincrement id and column 1 is bookId, so poster fields are read from
        // index 2 onward in the order declared here.
        String sql2 = "CREATE TABLE IF NOT EXISTS "+Same_Style_TABLE+"(id integer primary key autoincrement,bookId varchar2(200) not null,groupId varchar2(10) not null,name varchar2(30) not null,picUrl varchar2(200) not null,width varchar2(10) not null,height varchar2(10) not null,readnum varchar2(10) not null,praisenum varchar2(10) not null,commentnum varchar2(10) not null,add_time varchar2(30) not null )";
        db.execSQL(sql);
        db.execSQL(sql2);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS "+ Same_Style_TABLE);
        db.execSQL("DROP TABLE IF EXISTS "+ Diagnose_Book_TABLE);
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }
}
