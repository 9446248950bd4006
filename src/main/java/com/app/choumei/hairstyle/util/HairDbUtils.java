/*
 * Collects every hairstyle a user can try into one list and hands out random picks from it.
 * getAllHairTryList walks the categories saved in the database, plus two built-in male and female
 * categories whose styles are loaded from assets. getNineRandomHairTry stores that list in the
 * instance field. getOneHairTry draws from the stored list, so getNineRandomHairTry must run
 * first.
 */
package com.app.choumei.hairstyle.util;

import android.content.Context;

import com.app.choumei.hairstyle.bean.HairstyleCategory;
import com.app.choumei.hairstyle.bean.HairstyleVO;
import com.app.choumei.hairstyle.db.DatabaseService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class HairDbUtils {
	/**
	 * Filled by getNineRandomHairTry and read by getOneHairTry; it stays empty until then.
	 */
	public ArrayList<HairstyleVO> allhairList = new ArrayList<HairstyleVO>();

	public  static ArrayList<HairstyleVO> getAllHairTryList(DatabaseService ds,Context context){
		ArrayList<HairstyleVO> allhairList = new ArrayList<HairstyleVO>();
		List<HairstyleCategory> categoryList = ds.querySavedHairCategory();
		HairstyleCategory category = new HairstyleCategory();
		// Integer.MAX_VALUE - 1 and Integer.MAX_VALUE are sentinel ids; the loop below loads the
		// male and female asset sets for them instead of querying the database.
		category.setId(String.valueOf(Integer.MAX_VALUE - 1));
		category.setCateName("男士");
		categoryList.add(category);
		category = new HairstyleCategory();
		category.setId(String.valueOf(Integer.MAX_VALUE));
		category.setCateName("女士");
		categoryList.add(category);
		for(int i=0;i<categoryList.size();i++){
			// Every saved category id must parse as an int; otherwise parseInt throws
			// NumberFormatException.
			int id = Integer.parseInt(categoryList.get(i).getId());
			if(id == (Integer.MAX_VALUE - 1)){
				List<HairstyleVO> maleList = Tools.loadHairsFromAsset(context, true);
				allhairList.addAll(maleList);
			}else if(id == (Integer.MAX_VALUE)){
				List<HairstyleVO> femaleList = Tools.loadHairsFromAsset(context, false);
				allhairList.addAll(femaleList);
			}else{
				List<HairstyleVO> otherList = ds.queryAllHairstleByCategoryID(String.valueOf(id));
				allhairList.addAll(otherList);
			}
		}
		return allhairList;
	}
	public  ArrayList<HairstyleVO> getNineRandomHairTry(DatabaseService ds,Context context){
		allhairList = getAllHairTryList(ds, context);
		ArrayList<HairstyleVO> selectList = new ArrayList<HairstyleVO>();
		Random random = new Random();
	    int rInt ;

		// Picks with replacement, so one style can appear more than once; a list of 4 gives 4
		// picks and a list of 20 gives 9.
		for(int j = 0;j<9&&j<allhairList.size();j++){
			rInt = random.nextInt(allhairList.size());
			selectList.add(allhairList.get(rInt));
		}
		return selectList;
	}
	public HairstyleVO getOneHairTry(){
		Random random = new Random();
		// nextInt throws IllegalArgumentException if allhairList is still empty.
		int randomLen = random.nextInt(allhairList.size());
		return allhairList.get(randomLen);
	}
	
	
}
