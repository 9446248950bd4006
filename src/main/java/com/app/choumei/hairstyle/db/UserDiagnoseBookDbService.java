/*
 * Caches one diagnose book and its same-style posters in the DiagnoseBookSqliteHelper database,
 * always under bookId 1. insertDatas replaces the book and its posters in one transaction,
 * getUserBookFromDb and getSameStylePoster read them back by column index, and clear empties both
 * tables. Every method that touches the database opens its own handle and closes it in finally, so
 * no connection is held between calls.
 */
package com.app.choumei.hairstyle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.app.choumei.hairstyle.bean.DiagnoseResultEntity;
import com.app.choumei.hairstyle.bean.PosterEntity;

import java.util.ArrayList;

public class UserDiagnoseBookDbService {

	/**
	 * Created once for each service instance. Each call gets a database from it and closes that
	 * database afterwards.
	 */
	public DiagnoseBookSqliteHelper dbOpenHelper;
	
	public UserDiagnoseBookDbService(Context context){
		dbOpenHelper = new DiagnoseBookSqliteHelper(context);
	}
	
	public void updateCollectNum(){
		
	}
	
	/**
	 * Deletes every row in both tables without a transaction. Exceptions are not caught here, but
	 * the database is still closed.
	 */
	public void clear(){
		SQLiteDatabase sdb = dbOpenHelper.getWritableDatabase();
		try{
			sdb.execSQL("DELETE FROM "+DiagnoseBookSqliteHelper.Same_Style_TABLE);
			sdb.execSQL("DELETE FROM "+DiagnoseBookSqliteHelper.Diagnose_Book_TABLE);
		}finally{
			if(sdb != null){
				sdb.close();
			}
		}
	}
	
	/**
	 * A null entity is ignored. The old book and posters with bookId 1 are deleted and then
	 * rewritten. The steps run in one transaction, so an SQLException midway is only logged and
	 * the old rows stay.
	 */
	public void insertDatas(DiagnoseResultEntity mEntity){
		if (mEntity != null){
			SQLiteDatabase sdb = null;
			try {
				sdb = dbOpenHelper.getWritableDatabase();
				sdb.beginTransaction();
				ContentValues contentValues = new ContentValues();
				// Because the book row always uses key 1 and the delete below uses the same key,
				// the table holds at most one book.
				contentValues.put("bookId", 1);
				contentValues.put("style", mEntity.getStyle());
				contentValues.put("style_id", mEntity.getStyle_id());
				contentValues.put("explain", mEntity.getExplain());
				contentValues.put("suggest", mEntity.getSuggest());
				contentValues.put("avoid", mEntity.getAvoid());
				contentValues.put("image", mEntity.getImage());
				contentValues.put("bookurl", mEntity.getBookUrl());
				contentValues.put("bookshareurl", mEntity.getBookCallBackUrl());
				// Deleting before insertOrThrow avoids a primary key conflict on bookId; without
				// it, every save after the first would throw and roll back.
				sdb.delete(DiagnoseBookSqliteHelper.Diagnose_Book_TABLE, "bookId=?", new String[]{"1"});
				sdb.insertOrThrow(DiagnoseBookSqliteHelper.Diagnose_Book_TABLE, null, contentValues);
				sdb.delete(DiagnoseBookSqliteHelper.Same_Style_TABLE, "bookId=?", new String[]{"1"});
				// getLists must not be null. An empty list saves the book with no posters, and
				// each poster row gets a new autoincrement id.
				for (int i=0;i<mEntity.getLists().size();i++){
					PosterEntity pe = mEntity.getLists().get(i);
					// The same ContentValues object is reused, so clear removes the book columns
					// before the poster columns go in.
					contentValues.clear();
					contentValues.put("bookId", 1);
					contentValues.put("groupId", pe.getGroupId());
					contentValues.put("name", pe.getName());
					contentValues.put("picUrl", pe.getImgUrl());
					contentValues.put("width", pe.getWid());
					contentValues.put("height", pe.getHeight());
					contentValues.put("readnum", pe.getReadnum());
					contentValues.put("praisenum", pe.getPraisenum());
					contentValues.put("commentnum", pe.getCommentnum());
					contentValues.put("add_time", pe.getAdd_time());
					sdb.insertOrThrow(DiagnoseBookSqliteHelper.Same_Style_TABLE, null, contentValues);
				}
				sdb.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally{
				if(sdb != null){
					// The inTransaction check is there because sdb can be set while no transaction
					// has started. A non-SQLException, such as one from a null list, also passes
					// through here: the transaction ends without being marked successful, so it
					// rolls back, and then the exception propagates.
					if (sdb.inTransaction()){
						sdb.endTransaction();
					}
					sdb.close();
				}
			}
		}
	}
	
	/**
	 * 从数据库获取用户健康宝典
	 * @param user_id
	 * @return
	 */
	public DiagnoseResultEntity getUserBookFromDb(String user_id){
		// Returns null when no book has been saved, because the loop body never runs.
		DiagnoseResultEntity mEntity = null;
		SQLiteDatabase sdb = null;
	    Cursor mCursor = null;
		// Unlike getSameStylePoster, this method does not catch errors; they reach the caller
		// after the cursor and database are closed.
		try {
			sdb = dbOpenHelper.getReadableDatabase();
			String sql = "select * from "+DiagnoseBookSqliteHelper.Diagnose_Book_TABLE+" WHERE bookId=?";
			// user_id is not used in the query: the row with bookId 1 is read whatever id is
			// passed.
			mCursor = sdb.rawQuery(sql, new String[]{"1"});
			while(mCursor.moveToNext()){
				// bookId|style|style_id|explain|suggest|avoid|bookurl|bookshareurl|image
				mEntity = new DiagnoseResultEntity();
				// Index 0, bookId, is not copied into the entity.
				mEntity.setStyle(mCursor.getString(1));
				mEntity.setStyle_id(mCursor.getString(2));
				
				mEntity.setExplain(mCursor.getString(3));
				mEntity.setSuggest(mCursor.getString(4));
				mEntity.setAvoid(mCursor.getString(5));
				mEntity.setBookUrl(mCursor.getString(6));
				mEntity.setBookCallBackUrl(mCursor.getString(7));
				mEntity.setImage(mCursor.getString(8));
			}
			return mEntity;
		} finally{
			if(mCursor != null){
				mCursor.close();
			}
			if(sdb != null){
				sdb.close();
			}
		}
	}

	/**
	 * 从数据库获取同款发型
	 * @return
	 */
	public ArrayList<PosterEntity> getSameStylePoster(){
		// The list returned is never null. If nothing is cached it is empty, and if a read fails
		// the exception is printed and the list holds only the rows read before the failure.
		ArrayList<PosterEntity> mLists = new ArrayList<PosterEntity>();
		SQLiteDatabase sdb = null;
	    Cursor mCursor = null;
		try {
			sdb = dbOpenHelper.getReadableDatabase();
			String sql = "SELECT * FROM "+DiagnoseBookSqliteHelper.Same_Style_TABLE+" WHERE bookId=?";
			mCursor = sdb.rawQuery(sql,new String[]{"1"});
			while(mCursor.moveToNext()){
				// Passes columns 2 to 10 (groupId, name, picUrl, width, height, readnum,
				// praisenum, commentnum, add_time) to the constructor in table order, skipping id
				// at 0 and bookId at 1.
				PosterEntity mPoster = new PosterEntity(mCursor.getString(2), mCursor.getString(3), mCursor.getString(4), mCursor.getString(5), mCursor.getString(6),mCursor.getString(7), mCursor.getString(8), mCursor.getString(9), mCursor.getString(10));
				mLists.add(mPoster);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(mCursor != null){
				mCursor.close();
			}
			if(sdb != null){
				sdb.close();
			}
		}
		return mLists;
	}
}
