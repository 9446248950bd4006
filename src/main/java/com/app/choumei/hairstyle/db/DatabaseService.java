/*
 * Reads and writes three tables through HairSqliteHelper: asset files copied to disk, downloaded
 * hairstyles, and second-level hairstyle categories. Every method fetches the database from the
 * helper built in the constructor. Every cursor a method opens is closed in a finally block. List
 * queries return an empty list when nothing matches, and the existence checks return false.
 */
package com.app.choumei.hairstyle.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.bean.HairstyleVO;

/**
 * 试发型数据库（HairSqliteHelper）的读写：已复制到磁盘的asset发型文件、已下载的发型和发型分类。
 * 数据库由helper缓存并保持打开，所有取值都以参数传给SQL。
 */
public class DatabaseService {
	private HairSqliteHelper dbOpenHelper;

	public DatabaseService(Context context) {
		dbOpenHelper = new HairSqliteHelper(context);
	}

	private SQLiteDatabase db() {
		return dbOpenHelper.getWritableDatabase();
	}

	/**
	 * 记录一个已从assets复制到磁盘的文件：picName为md5后的文件名，picURL为磁盘上的路径。
	 * 同名的旧记录被替换。
	 */
	public void saveAssetFile(String picName, String picURL) {
		SQLiteDatabase sdb = db();
		// Deleting before inserting leaves at most one row per picName whether or not the table
		// has a unique key on it, so copying the same asset again does not add a duplicate row.
		sdb.delete(HairSqliteHelper.ASSET_FILES_TABLE, "picName=?", new String[] { picName });
		ContentValues values = new ContentValues();
		values.put("picName", picName);
		values.put("picURL", picURL);
		sdb.insert(HairSqliteHelper.ASSET_FILES_TABLE, null, values);
	}

	/**
	 * 按md5后的文件名查找已复制到磁盘的asset文件路径；没有记录或文件已不存在时返回null
	 */
	public String findAssetFileByName(String picName) {
		Cursor cursor = db().query(HairSqliteHelper.ASSET_FILES_TABLE,
				new String[] { "picURL" }, "picName=?", new String[] { picName },
				null, null, null);
		try {
			if (cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// A row whose file has been removed from disk gets the same null as a missing row.
				if (path != null && new File(path).exists()) {
					return path;
				}
			}
			return null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存一款已下载的发型。同一发型（hairID和试戴图都相同）只保留一条，再次保存时更新。
	 * isNew为1表示服务器新发型。
	 */
	public void saveHairDownload(HairstyleVO vo, int isNew) {
		ContentValues values = new ContentValues();
		values.put("hairID", vo.getId());
		values.put("hairTryPath", vo.getpTry());
		values.put("hairShowPath", vo.getpShow());
		values.put("hairX", vo.getPositionX());
		values.put("hairY", vo.getPositionY());
		// Stored as the decimal string of the current epoch milliseconds.
		values.put("localAddTime", String.valueOf(System.currentTimeMillis()));
		values.put("isNew", isNew);
		values.put("hairCategoryId", vo.getCategoryID());
		SQLiteDatabase sdb = db();
		// Nulls become "" to match the ifnull(...,'') in the where clause, because SQL '=' never
		// matches NULL. Without this, a hairstyle with a null id or try path would get a new row
		// on every save.
		String id = vo.getId() == null ? "" : vo.getId();
		String tryPath = vo.getpTry() == null ? "" : vo.getpTry();
		// Update first and insert only when no row matched. This keeps one row per (hairID,
		// hairTryPath) pair, and a re-save leaves the row's id, and so its list position,
		// unchanged while refreshing localAddTime and isNew.
		int updated = sdb.update(HairSqliteHelper.HAIR_DOWNLOAD_TABLE, values,
				"ifnull(hairID,'')=? and ifnull(hairTryPath,'')=?",
				new String[] { id, tryPath });
		if (updated == 0) {
			sdb.insert(HairSqliteHelper.HAIR_DOWNLOAD_TABLE, null, values);
		}
	}

	/**
	 * 是否已下载过该发型
	 */
	public boolean findHairDownload(String hairId) {
		// Android refuses null selection arguments, so a null id is answered false without a
		// query.
		if (hairId == null) {
			return false;
		}
		Cursor cursor = db().query(HairSqliteHelper.HAIR_DOWNLOAD_TABLE,
				new String[] { "id" }, "hairID=?", new String[] { hairId },
				null, null, null);
		try {
			// No column is read: moveToFirst is true exactly when at least one row matched.
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 某分类下已下载的全部发型（按保存先后）
	 */
	public List<HairstyleVO> queryAllHairstleByCategoryID(String categoryId) {
		List<HairstyleVO> hairs = new ArrayList<HairstyleVO>();
		Cursor cursor = db().query(HairSqliteHelper.HAIR_DOWNLOAD_TABLE,
				new String[] { "hairID", "hairTryPath", "hairShowPath", "hairX", "hairY", "hairCategoryId" },
				"hairCategoryId=?", new String[] { categoryId }, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				HairstyleVO vo = new HairstyleVO();
				vo.setId(cursor.getString(0));
				vo.setpTry(cursor.getString(1));
				vo.setpShow(cursor.getString(2));
				vo.setPositionX(cursor.getString(3));
				vo.setPositionY(cursor.getString(4));
				vo.setCategoryID(cursor.getString(5));
				hairs.add(vo);
			}
		} finally {
			cursor.close();
		}
		return hairs;
	}

	/**
	 * 发型分类（二级分类）是否已保存
	 */
	public boolean isHairCategoryExist(HairstyleCategory category) {
		// Same null guard as findHairDownload: a null id cannot be bound as an argument.
		if (category.getId() == null) {
			return false;
		}
		Cursor cursor = db().query(HairSqliteHelper.HAIR_SEOND_CATEGORY_TABLE,
				new String[] { "secondhairID" }, "secondhairID=?",
				new String[] { category.getId() }, null, null, null);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	/**
	 * 保存一个发型分类（二级分类），已存在时替换
	 */
	public void saveSingleHairCategory(HairstyleCategory category) {
		ContentValues values = new ContentValues();
		values.put("secondhairID", category.getId());
		values.put("secondhairName", category.getCateName());
		values.put("newCount", category.getNewAddCount());
		// newCount is written from the category too, so saving a category again overwrites any
		// count set by updateSecondCategoryNewCount.
		db().replace(HairSqliteHelper.HAIR_SEOND_CATEGORY_TABLE, null, values);
	}

	/**
	 * 更新分类中新发型的数量
	 */
	public void updateSecondCategoryNewCount(String categoryId, int newCount) {
		ContentValues values = new ContentValues();
		values.put("newCount", newCount);
		// Only updates: an unknown categoryId matches no row and creates nothing.
		db().update(HairSqliteHelper.HAIR_SEOND_CATEGORY_TABLE, values,
				"secondhairID=?", new String[] { categoryId });
	}

	/**
	 * 已保存的全部发型分类（二级分类）。返回的列表可修改，调用方会往里加入内置分类。
	 */
	public List<HairstyleCategory> querySavedHairCategory() {
		List<HairstyleCategory> categories = new ArrayList<HairstyleCategory>();
		Cursor cursor = db().query(HairSqliteHelper.HAIR_SEOND_CATEGORY_TABLE,
				new String[] { "secondhairID", "secondhairName", "newCount" },
				null, null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				HairstyleCategory category = new HairstyleCategory();
				category.setId(cursor.getString(0));
				category.setCateName(cursor.getString(1));
				category.setNewAddCount(cursor.getInt(2));
				categories.add(category);
			}
		} finally {
			cursor.close();
		}
		return categories;
	}
}
