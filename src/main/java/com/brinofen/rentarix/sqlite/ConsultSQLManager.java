/*
 * Singleton data-access layer over an SQLCipher database for consult reference data, display names
 * and several small permission and setting tables. Reference lists (provinces with their cities,
 * hospitals, departments with sub-departments, duties) are replaced wholesale: an update method
 * deletes the table, then inserts the new rows in one transaction, and the matching query rebuilds
 * bean arrays from the rows. Name lookups chain a Patients-table query with in-memory contact
 * caches and other storage classes, falling back to the raw number or id. The key-value, role,
 * hidden-department and managing-voip tables are checked before a row is inserted. Most queries
 * print exceptions and return empty results, while the bulk replace methods rethrow an outer
 * failure as SQLException.
 */
package com.brinofen.rentarix.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brinofen.rentarix.consult.bean.ConsultInfo;
import com.brinofen.rentarix.consult.bean.Hospital;
import com.brinofen.rentarix.consult.bean.ResCity;
import com.brinofen.rentarix.consult.bean.ResDepart;
import com.brinofen.rentarix.consult.bean.ResDepartToken;
import com.brinofen.rentarix.consult.bean.ResDuty;
import com.brinofen.rentarix.consult.bean.ResProvice;
import com.brinofen.rentarix.consult.bean.ShowPhone;
import com.brinofen.rentarix.core.ContactsCache;
import com.brinofen.rentarix.model.ClientAuthInfo;
import com.brinofen.rentarix.model.ContactState;
import com.brinofen.rentarix.model.list.SimpleContact;
import com.brinofen.rentarix.utils.Global;
import com.brinofen.rentarix.utils.LogUtil;
import com.brinofen.rentarix.utils.TextUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class ConsultSQLManager extends AbstractSQLManager{
	
	private static final String TAG = "ConsultSQLManager";
	/**
	 * Created lazily on the first getInstance call; callers then share this one instance.
	 */
	private static ConsultSQLManager instance;
	
	private ConsultSQLManager(){}
	public static ConsultSQLManager getInstance(){
		if(instance == null){
			instance = new ConsultSQLManager();
		}
		return instance;
	}
	
	/**
	 * Creates nothing; every method below reads and writes its tables by name only.
	 */
	@Override
	protected void createTable(SQLiteDatabase sqliteDB) {
	}
	
	/**
	 * Runs one province query, then one city query per province row through queryCityInfo, so N
	 * provinces cost N+1 queries. Returns an empty list when the table is empty or the first query
	 * throws; provinces read before a later exception are kept.
	 */
	public List<ResProvice> queryProvinces(){
		List<ResProvice> province = new ArrayList<ResProvice>();
		if(province != null)
			province.clear();
		Cursor pCursor = null;
		try {
			pCursor = sqliteDB().query("province", 
					new String[]{"SSID", "VALUE"},
					null, null, null, null, null);
			if(pCursor != null && pCursor.getCount() > 0){
				while(pCursor.moveToNext()){
					String pid = null;
					String pname = null;
					
					int columnId = pCursor.getColumnIndexOrThrow("SSID");
					pid = pCursor.getString(columnId);
					int columnName = pCursor.getColumnIndexOrThrow("VALUE");
					pname = pCursor.getString(columnName);
					
					ResProvice model = new ResProvice();
					model.setId(pid);
					model.setName(pname);
					// City rows are linked to a province by storing the province SSID in their SID
					// column, as updateCityInfo writes them.
					model.setCity(queryCityInfo(pid));
					province.add(model);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return province;
	}
	
	/**
	 * Returns the cities whose SID equals pid, as an array that is empty rather than null when
	 * nothing matches. String.valueOf turns a null pid into the text "null", so a null argument
	 * matches only rows holding that literal.
	 */
	public ResCity[] queryCityInfo(String pid){
		List<ResCity> cities = new ArrayList<ResCity>();
		if(cities != null)
			cities.clear();
		Cursor pCursor = null;
		
		try {
			pCursor = sqliteDB().query("city",
					new String[]{"SID",
								 "SSID",
								 "VALUE"},
					"SID = ?",
					new String[]{String.valueOf(pid)}, null, null, null);
			if(pCursor != null && pCursor.getCount() > 0){
				while(pCursor.moveToNext()){
					String id = null;
					String name = null;
					
					int columnId = pCursor.getColumnIndexOrThrow("SSID");
					id = pCursor.getString(columnId);
					
					int columnName = pCursor.getColumnIndexOrThrow("VALUE");
					name = pCursor.getString(columnName);
					ResCity city = new ResCity();
					// The pid argument, not a column value, is copied into each city, so the bean
					// carries the province id used for the lookup.
					city.setPid(pid);
					city.setSid(id);
					city.setSname(name);
					cities.add(city);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return cities.toArray(new ResCity[]{});
	}
	
	/**
	 * Builds the filter from the ids given: without a province id only the city id is matched,
	 * otherwise both must match.
	 */
	public Hospital[] queryHospitalInfo(String pid, String sid){
		List<Hospital> hospitals = new ArrayList<Hospital>();
		if(hospitals != null)
			hospitals.clear();
		Cursor pCursor = null;
		String selection = "";
		String[] selectionArgs;
		if(TextUtils.isEmpty(pid)){
			selection = "SID = ?";
			selectionArgs = new String[]{String.valueOf(sid)};
		}else{
			selection = "PID = ? and SID = ?";
			selectionArgs = new String[]{pid, String.valueOf(sid)};
		}
		
		// SQL AND binds tighter than OR, so for pid "3" and sid "12" the filter reads (PID = '3'
		// and SID = '12') or SSID = '0'. Any hospital row whose SSID is '0' is returned whichever
		// city was asked for.
		selection = selection + " or SSID = '0' ";
		
		try {
			pCursor = sqliteDB().query("hospital",
					new String[]{"PID", 
								 "SID",
								 "SSID",
								 "PROPERTY",
								 "LEVEL",
								 "VALUE",
								 "AREA"},
					 selection, selectionArgs, null, null, null);
			// Each row becomes one Hospital; PROPERTY goes to hosAttr, LEVEL to hosLevel and AREA
			// to areaName.
			if(pCursor != null && pCursor.getCount() > 0){
				while (pCursor.moveToNext()) {
					String pro_id = null;
					String city_id = null;
					String id = null;
					String hosAttr = null;
					String level = null;
					String hosName = null;
					String area = null;
					
					int columnPid = pCursor.getColumnIndexOrThrow("PID");
					pro_id = pCursor.getString(columnPid);
					
					int columnSid = pCursor.getColumnIndexOrThrow("SID");
					city_id = pCursor.getString(columnSid);
					
					int columnSsid = pCursor.getColumnIndexOrThrow("SSID");
					id = pCursor.getString(columnSsid);
					
					int columnProperty = pCursor.getColumnIndexOrThrow("PROPERTY");
					hosAttr = pCursor.getString(columnProperty);
					
					int columnLevel = pCursor.getColumnIndexOrThrow("LEVEL");
					level = pCursor.getString(columnLevel);
					
					int columnValue = pCursor.getColumnIndexOrThrow("VALUE");
					hosName = pCursor.getString(columnValue);
					
					int columnArea = pCursor.getColumnIndexOrThrow("AREA");
					area = pCursor.getString(columnArea);
					
					Hospital hospital = new Hospital();
					hospital.setProId(pro_id);
					hospital.setCityId(city_id);
					hospital.setId(id);
					hospital.setName(hosName);
					hospital.setHosAttr(hosAttr);
					hospital.setHosLevel(level);
					hospital.setAreaName(area);
					hospitals.add(hospital);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		
		return hospitals.toArray(new Hospital[]{});
	}
	
	/**
	 * Lists top-level departments only, without sub-departments; queryHospitalDepart returns the
	 * nested form.
	 */
	public ResDepart[] queryHospitalDepartInfo(){
		List<ResDepart> departs = new ArrayList<ResDepart>();
		if(departs != null)
			departs.clear();
		Cursor pCursor = null;
		try {
			pCursor = sqliteDB().query("hospital_depart",
					new String[]{"SSID", "VALUE"},
					null, null, null, null, null);
			if(pCursor != null && pCursor.getCount() > 0){
				while (pCursor.moveToNext()) {
					String id = null;
					String name = null;
					
					int columnId = pCursor.getColumnIndexOrThrow("SSID");
					id = pCursor.getString(columnId);
					
					int columnName = pCursor.getColumnIndexOrThrow("VALUE");
					name = pCursor.getString(columnName);
					
					ResDepart depart = new ResDepart();
					depart.setPid(id);
					depart.setPname(name);
					departs.add(depart);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return departs.toArray(new ResDepart[]{});
	}
	
	/**
	 * Left-joins departments to sub-departments and folds the flat rows back into one ResDepart
	 * per department id, collecting its sub-departments in mSDepart.
	 */
	public ResDepart[] queryHospitalDepart(){
		List<ResDepart> departs = new ArrayList<ResDepart>();
		HashMap<String, ResDepart> myMap = new HashMap<String, ResDepart>();
		String sql = "select A.SSID as pid,"
				+ "A.VALUE as pvalue,"
				+ "B.SSID as sid," 
				+ "B.VALUE as svalue" 
				+ " from "
				+ "hospital_depart as A" 
				+" left join "
				+"hospital_sub_depart as B"
				+" on A.SSID=B.SID ";
		Cursor pCursor = null;
		try {
			pCursor = sqliteDB().rawQuery(sql, null);
			if(pCursor != null && pCursor.getCount() > 0){
				while (pCursor.moveToNext()) {
					String pid = pCursor.getString(pCursor.getColumnIndexOrThrow("pid"));
					String pvalue = pCursor.getString(pCursor.getColumnIndexOrThrow("pvalue"));
					String sid = pCursor.getString(pCursor.getColumnIndexOrThrow("sid"));
					String svalue = pCursor.getString(pCursor.getColumnIndexOrThrow("svalue"));
					
					// Because of the left join, a department without sub-departments yields a row
					// with null sid and svalue, so it still gets one token whose fields are null.
					ResDepartToken sdepart = new ResDepartToken();
					sdepart.setSid(sid);
					sdepart.setSname(svalue);
					// Example: rows (1,A,10,x), (1,A,11,y), (2,B,null,null) give department 1 with
					// tokens 10 and 11, and department 2 with one null token.
					if(myMap.containsKey(pid)){
						ResDepart d = myMap.get(pid);
						d.mSDepart.add(sdepart);
					}else{
						ResDepart d = new ResDepart();
						d.setPid(pid);
						d.setPname(pvalue);
						d.mSDepart.add(sdepart);
						myMap.put(pid, d);
					}
				}
				// Values come out of a HashMap, so the returned order follows hashing, not table
				// order.
				Iterator<ResDepart> iterator = myMap.values().iterator();
				while (iterator.hasNext()) {
					ResDepart o = iterator.next();
					departs.add(o);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return departs.toArray(new ResDepart[]{});
	}
	
	/**
	 * The DESC column is read into the bean's loveNum field; updatePositionInfo writes it back
	 * from the same field.
	 */
	public ResDuty[] queryDutyInfo(){
		List<ResDuty> dutys = new ArrayList<ResDuty>();
		if(dutys != null)
			dutys.clear();
		Cursor pCursor = null;
		try {
			pCursor = sqliteDB().query("duty",
					new String[]{"SSID",
								 "VALUE",
								 "DESC"},
								 null, null, null, null, null);
			if(pCursor != null && pCursor.getCount() > 0){
				while (pCursor.moveToNext()) {
					String id = null;
					String name = null;
					String duty = null;
					
					int columnId = pCursor.getColumnIndexOrThrow("SSID");
					id = pCursor.getString(columnId);
					
					int columnName = pCursor.getColumnIndexOrThrow("VALUE");
					name = pCursor.getString(columnName);
					
					int columnDuty = pCursor.getColumnIndexOrThrow("DESC");
					duty = pCursor.getString(columnDuty);
					
					ResDuty rduty = new ResDuty();
					rduty.setId(id);
					rduty.setName(name);
					rduty.setLoveNum(duty);
					dutys.add(rduty);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return dutys.toArray(new ResDuty[]{});
	}
	
	/**
	 * A null array leaves both tables untouched; any non-null array, even an empty one, clears
	 * province and city before inserting.
	 */
	public void updateProvinceInfo(ResProvice[] pros){
		if(pros != null){
			// These deletes run before beginTransaction, outside the transaction that holds the
			// inserts.
			deleteProvinceTable();
			deleteCityTable();
			try {
				sqliteDB().beginTransaction();
				for (ResProvice p : pros) {
					if(p != null){
						try{
							ContentValues values = new ContentValues();
							values.put("SSID", p.getId());
							values.put("VALUE", p.getName());
							// UPDATE_TIME is written as 0 for each row in these reference tables.
							values.put("UPDATE_TIME", 0);
							sqliteDB().insertOrThrow("province", null, values);
							if(p.getCity() != null){
								// Cities are inserted while this transaction is open, keyed by the
								// province id.
								updateCityInfo(p.getCity(), p.getId());
							}
						}catch (Exception e) {
							// A failing row is only printed, so the loop goes on and the
							// transaction is still marked successful with the rows that did
							// insert.
							e.printStackTrace();
						}
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				// Reached when a step outside the per-row catch fails, such as starting or marking
				// the transaction; the cause is rewrapped as an SQLCipher SQLException carrying
				// only its message.
				throw new SQLException(e.getMessage());
			}finally {
                // Commits only if setTransactionSuccessful was reached; otherwise the inserts are
                // rolled back.
                sqliteDB().endTransaction();
            }
		}
	}
	
	/**
	 * Opens no transaction of its own and deletes no cities first; called from updateProvinceInfo
	 * it runs while that method's transaction is open. Each failing city is printed and skipped.
	 */
	public void updateCityInfo(ResCity[] citys, String pid){
		if(citys != null){
			for(int j = 0; j < citys.length; j++){
				try{
					if(citys[j] != null){
						ContentValues values = new ContentValues();
						values.put("SID", pid);
						values.put("SSID", citys[j].getSid());
						values.put("VALUE", citys[j].getSname());
						values.put("UPDATE_TIME", 0);
						sqliteDB().insertOrThrow("city", null, values);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same replace pattern as updateProvinceInfo for the hospital table; PID and SID keep each
	 * hospital's province and city ids for queryHospitalInfo.
	 */
	public void updateHospitalInfo(Hospital[] hos){
		if(hos != null){
			deleteHospitalTable();
			try {
				sqliteDB().beginTransaction();
				for (Hospital p : hos) {
					if(p != null){
						try{
							ContentValues values = new ContentValues();
							values.put("PID", p.getProId());
							values.put("SID", p.getCityId());
							values.put("SSID", p.getId());
							values.put("PROPERTY", p.getHosAttr());
							values.put("LEVEL", p.getHosLevel());
							values.put("VALUE", p.getName());
							values.put("AREA", p.getAreaName());
							values.put("UPDATE_TIME", 0);
							sqliteDB().insertOrThrow("hospital", null, values);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}finally {
                sqliteDB().endTransaction();
            }
		}
	}
	
	public void updateHospitalDepartInfo(ResDepart[] groups){
		if(groups != null){
			// Both tables are cleared because sub-department rows are written only below, through
			// their parent department.
			deleteHospitalSubDepartTable();
			deleteHospitalDepartTable();
			try {
				sqliteDB().beginTransaction();
				for (ResDepart d : groups) {
					if(d != null){
						try{
							ContentValues values = new ContentValues();
							values.put("SSID", d.getPid());
							values.put("VALUE", d.getPname());
							values.put("UPDATE_TIME", 0);
							sqliteDB().insertOrThrow("hospital_depart", null, values);
							
							if(d.getSdepart() != null){
								// Each sub-department row stores its parent's SSID in SID, the
								// join key queryHospitalDepart uses. If one sub-department insert
								// throws, the rest of that department's sub-departments are
								// skipped, since the catch sits outside this loop.
								for(ResDepartToken dt : d.getSdepart()){
									if(dt != null){
										ContentValues values1 = new ContentValues();
										values1.put("SID", d.getPid());
										values1.put("SSID", dt.getSid());
										values1.put("VALUE", dt.getSname());
										values1.put("UPDATE_TIME", 0);
										sqliteDB().insertOrThrow("hospital_sub_depart", null, values1);
									}
								}
							}
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}finally {
                sqliteDB().endTransaction();
            }
			
		}
	}
	
	/**
	 * Replaces the duty table with the given array, using the delete-then-transactional-insert
	 * pattern of updateProvinceInfo.
	 */
	public void updatePositionInfo(ResDuty[] dutys){
		if(dutys != null){
			deletePositionTable();
			try {
				sqliteDB().beginTransaction();
				for (ResDuty d : dutys) {
					if(d != null){
						try{
							ContentValues values = new ContentValues();
							values.put("SSID", d.getId());
							values.put("VALUE", d.getName());
							values.put("DESC", d.getLoveNum());
							values.put("UPDATE_TIME", 0);
							sqliteDB().insertOrThrow("duty", null, values);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}finally {
                sqliteDB().endTransaction();
            }
		}
	}
	
	/**
	 * Returns the photo URLs stored under the phone number from Global.getPhoneNum(), in query
	 * order; empty on no rows or on error.
	 */
	public List<String> queryIdPhoto(){
		List<String> patients = new ArrayList<String>();
		Cursor pCursor = null;
		try {
			pCursor = sqliteDB().query("id_photo", 
					new String[]{"PHOTO_URL"}, 
					 "PHONE = ? ", 
					 new String[]{Global.getPhoneNum()}, 
					 null, null, null);
			if (pCursor != null && pCursor.getCount() > 0) {
				
				while (pCursor.moveToNext()) {
					String t = null;
					
					int columnId = pCursor.getColumnIndexOrThrow("PHOTO_URL");
					t = pCursor.getString(columnId);
					patients.add(t);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            if (pCursor != null) {
            	pCursor.close();
            }
        }
		return patients;
	}
	
	/**
	 * Empty or null URLs are ignored. The insert has its own catch, so the transaction is
	 * committed even when the insert failed, and nothing reaches the caller.
	 */
	public void insertIdPhoto(String url){
		if(!TextUtils.isEmpty(url)){
			try {
				sqliteDB().beginTransaction();
				try{
					ContentValues values = new ContentValues();
					values.put("PHONE", Global.getPhoneNum());
					values.put("PHOTO_URL", url);
					
					sqliteDB().insertOrThrow("id_photo", null, values);
				}catch (Exception e) {
					e.printStackTrace();
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
                sqliteDB().endTransaction();
            }
		}
	}
	
	/**
	 * The delete has no where clause, so rows of every phone number are removed before the list is
	 * written under the current number. Null entries are skipped; a null list changes nothing.
	 */
	public void updateIdPhoto(List<String> listPatients){
		if(listPatients != null){
			try {
				sqliteDB().delete("id_photo", null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				sqliteDB().beginTransaction();
				for (String d : listPatients) {
					if(d != null){
						try{
							ContentValues values = new ContentValues();
							values.put("PHONE", Global.getPhoneNum());
							values.put("PHOTO_URL", d);
							
							sqliteDB().insertOrThrow("id_photo", null, values);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}
				sqliteDB().setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
				throw new SQLException(e.getMessage());
			}finally {
                sqliteDB().endTransaction();
            }
		}
	}
	
	/**
	 * 检查表内是否存在数据 
	 */
	public boolean checkTableIsEmpty(String tablename){
		// Returns true when the table has at least one row, false when it has none. The name is
		// concatenated into the SQL text, so it must be a plain table name.
		String sql = "select * from " + tablename;
		Cursor c = sqliteDB().rawQuery(sql, null);
		if(c.getCount() != 0)
			return true;
		else
			return false;
	}
	
	/**
	 * 检查医生相关的数据表是否已存在数据
	 */
	public boolean checkDoctorReletiveTable(){
		// Returns true only when all six tables have at least one row; any query error yields
		// false.
		String sqlProvince = "select * from province";
		String sqlCity = "select * from city";
		String sqlHospital = "select * from hospital";
		String sqlDepart = "select * from hospital_depart";
		String sqlSubDepart = "select * from hospital_sub_depart";
		String sqlDuty = "select * from duty";
		boolean flag = false;
		Cursor cPro = null;
		Cursor cCity = null;
		Cursor cHos = null;
		Cursor cDepart = null;
		Cursor cSubDepart = null;
		Cursor cDuty = null;
		try{
			cPro = sqliteDB().rawQuery(sqlProvince, null);
			cCity = sqliteDB().rawQuery(sqlCity, null);
			cHos = sqliteDB().rawQuery(sqlHospital, null);
			cDepart = sqliteDB().rawQuery(sqlDepart, null);
			cDuty = sqliteDB().rawQuery(sqlDuty, null);
			cSubDepart = sqliteDB().rawQuery(sqlSubDepart, null);
			if(cPro.getCount() != 0 && cCity.getCount() != 0 && cHos.getCount() != 0 
					&& cDepart.getCount() != 0 && cDuty.getCount() != 0 && cSubDepart.getCount() != 0)
				flag = true;
		}catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}finally {
            if (cPro != null) {
            	cPro.close();
            }
            if (cCity != null) {
            	cCity.close();
            }
            if (cHos != null) {
            	cHos.close();
            }
            if (cDepart != null) {
            	cDepart.close();
            }
            if(cDuty != null){
            	cDuty.close();
            }
        }
		return flag;
	}
	
	
	
	/**
	 * This and the following delete methods each empty one whole table and only print failures, so
	 * callers cannot tell whether a delete succeeded.
	 */
	public void deleteProvinceTable(){
		try {
			sqliteDB().delete("province", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteCityTable(){
		try {
			sqliteDB().delete("city", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteHospitalTable(){
		try {
			sqliteDB().delete("hospital", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteHospitalDepartTable(){
		try {
			sqliteDB().delete("hospital_depart", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void deleteHospitalSubDepartTable(){
		try {
			sqliteDB().delete("hospital_sub_depart", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deletePositionTable(){
		try {
			sqliteDB().delete("duty", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 根据voip或者手机号码查询
	 */
	public String queryDisplayName(String voip, String phone, String name){
		// A phone number takes priority over the voip id; the caller's name is used when both ids
		// are empty or the chosen lookup returns empty. Example: voip "v1" with phone "" goes to
		// getNameBySip("v1").
		String displayName = "";
		if(TextUtils.isEmpty(voip)  && TextUtils.isEmpty(phone)){
			LogUtil.e("ConsultSQLManager", "queryDisplayName fail , both voip and mobile are null  " + phone);
			displayName = name;
		}else{
			if(TextUtils.isEmpty(phone)){
				displayName = getNameBySip(voip);
			}else{
				displayName = getNameByMobile(phone);
			}
			if(TextUtils.isEmpty(displayName))
				displayName = name;
		}
		return displayName;
	}
	
	/***
	 * 根据手机号查询
	 */
	public String getNameByMobile(String mobile){
		// An empty mobile logs an error and returns an empty string.
		String name = "";
		if(TextUtils.isEmpty(mobile)){
			LogUtil.e("ConsultSQLManager", "getNameByMobile fail , mobile is null  " + mobile);
		}else{
			// When the number equals the signed-in user's id, the literal "我" is returned instead
			// of a looked-up name.
			ClientAuthInfo clienUser = Global.clientInfo();
			//我的手机号
			if(clienUser != null  &&  mobile.equals(clienUser.getUserid())){ 
				name = "我";
			}else{
				/** 通过手机号码从患者列表中获取名称 */
				name = queryPatientNameByMobile(mobile);
				// After the Patients table misses, the contacts cache is tried only if it has been
				// loaded; stored contact state and finally the number itself follow.
				if(TextUtils.isEmpty(name) && ContactsCache.getInstance().getContacts() != null){
					/** 通过手机号码从通讯录中获取名称 */
					SimpleContact contact = ContactsCache.getInstance().getContacts().getValueByPhone(mobile);
					if(contact != null )
						name = contact.getName();
				}
				if(TextUtil.isEmpty(name)){
					/** 通过手机号码从联系人页面状态信息中获取名称 */
					ContactState.Entry detailInfo = UserSipInfoStorage.getInstance().queryContactState(mobile);
					if(detailInfo != null)
						name = detailInfo.getRealName();
				}
				if(TextUtil.isEmpty(name))
					name = mobile;
			}
		}
		return name;
	}
	
	

	/***
	 * 根据sip获取显示的名称
	 * 查询规则：
	 * 1. 若是群聊，去群表中查询，查不到则直接用sip作为名称
	 * 2. 从患者表获取，若获取不到
	 * 3. 从sip对应的手机号码中查询，若获取不到
	 * 4. 从sip对应的企业名称中查询，若获取不到
	 * 5. 直接用sip作为名称返回
	 */
	public String getNameBySip(String sip){
		String name = "";
		if(TextUtils.isEmpty(sip)){
			LogUtil.e("ConsultSQLManager", "getNameBySip fail , sip is null  " + sip);
		}else{
			// The signed-in user's voip yields "我". Group ids are tested before the Patients
			// table, so a group never reaches the patient, contact or enterprise lookups.
			ConsultInfo clienUser = Global.consultUserInfo();
			//我的voip
			if(clienUser != null  &&  sip.equals(clienUser.getVoipId())){
				name = "我";
			}else if(TextUtil.isGroupContact(sip)){/**群聊*/
				name = SQLiteManager.getInstance().queryGroupName(sip);
				if(TextUtils.isEmpty(name))
					name = sip;
			}else{
				name = queryPatientNameByVoip(sip);
				if(TextUtils.isEmpty(name)){
					// The sip is first mapped to a mobile number, and the cached contact for that
					// number supplies the name.
					String mobile = UserSipInfoStorage.getInstance().getMobilePhoneBySip(sip);
					SimpleContact contact = Global.getCacheContact(mobile);
					if(contact != null)
						name = contact.getName();
				}
				if(TextUtils.isEmpty(name)){
					name = UserSipInfoStorage.getInstance().getEnterpriseNameBySip(sip);
				}
				if(TextUtils.isEmpty(name))
					name = sip;
			}
		}
		return name;
	}
	
	
	/**根据voip查询患者名称*/
	public String queryPatientNameByVoip(String voip){
		// Reads only the first Patients row whose voipID matches; an empty voip or any error
		// returns an empty string.
		Cursor cursor = null; 
    	String name = ""; 
    	if(!TextUtils.isEmpty(voip)){
	    	String selection = "voipID = ?";
	    	String[] selectionArgs = {voip};
	    	try {
				cursor = sqliteDB().query("Patients",
						null, selection, selectionArgs, null, null, null);
				if(cursor!=null&&cursor.moveToNext()){
					int nameId = cursor.getColumnIndex("name");
					name = cursor.getString(nameId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
    	}
    	return name;
	}
	
	/***
	 * 根据手机查询患者名称
	 */
	public String queryPatientNameByMobile(String mobile){
		// Same as queryPatientNameByVoip, but matches the sickPhone column.
		Cursor cursor = null; 
    	String name = ""; 
    	if(!TextUtils.isEmpty(mobile)){
	    	String selection = "sickPhone = ?";
	    	String[] selectionArgs = {mobile};
	    	try {
				cursor = sqliteDB().query("Patients",
						null, selection, selectionArgs, null, null, null);
				if(cursor!=null&&cursor.moveToNext()){
					int nameId = cursor.getColumnIndex("name");
					name = cursor.getString(nameId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
    	}
    	return name;
	}
	
	/***
	 * 查询IM记录
	 */
	public String getNameFromImThread(String sip){
		// Returns the USER_NAME of the first im_thread row whose CONTACT_ID equals the sip, or an
		// empty string for an empty sip, no row or an error.
		String name = "";
		if(TextUtils.isEmpty(sip))
			return name;
		Cursor cursor = null;
		String nameColumn = "";
		String selection = "CONTACT_ID = ?";
		try {
			cursor = sqliteDB().query("im_thread", null, selection, new String[]{sip}, null, null, null);
			if(cursor != null && cursor.moveToNext()){
				if(sip.contains("g")){
					nameColumn = "USER_NAME";
				}else{
					nameColumn = "USER_NAME";
				}
				int nameId = cursor.getColumnIndex(nameColumn);
				name = cursor.getString(nameId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return name;
	}
	
	/**
	 * 插入权限角色
	 */
	public void insertJurisdiction(String voipId, String content) {
		// Plain insert with no existence check, so two calls for one voip id store two rows;
		// updateJuristdiction checks first.
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("VOIP_ID", voipId);
			values.put("ROLE", content);
			sqliteDB().insert("jurisdiction", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
				values.clear();
			}
        }
	}
	
	/**
	 * 查询展示号码信息
	 */
	public ShowPhone queryNumDisplay(){
		// Makes three separate key lookups; a missing key leaves that field as an empty string.
		ShowPhone m = new ShowPhone();
		m.setUserPhone(queryNumDisplay("userPhone"));
		m.setCompanyPhone(queryNumDisplay("companyPhone"));
		m.setDepartPhone(queryNumDisplay("departPhone"));
		return m;
	}
	
	/**
	 * 根据键查询号码展示类型
	 * 键的可选项为：
	 * userPhone, companyPhone, departPhone
	 */
	public String queryNumDisplay(String k){
		// number_display is a key-value table with columns k and v. Only the first row for the key
		// is read, and an empty key returns "" without a query.
		Cursor cursor = null;
		String nameColumn = "";
		String selection = "k" + " = ?";
	 	String selectionArgs[] = {k};
		String dv = "";
		if(TextUtils.isEmpty(k))
			return dv;
		try {
			cursor = sqliteDB().query("number_display" , null, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				if(cursor.moveToNext()){
					nameColumn = "v";
					int nameId = cursor.getColumnIndex(nameColumn);
					dv = cursor.getString(nameId);
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return dv;
	}
	
	
	/**
	 * An empty value is stored as "", so after this call each of the three keys has a row. A null
	 * ShowPhone changes nothing.
	 */
	public void updateNumDisplay(ShowPhone sp){
		if(sp != null){
			if(!TextUtils.isEmpty(sp.getUserPhone()))
				updateNumDisplay("userPhone", sp.getUserPhone());
			else
				updateNumDisplay("userPhone", "");
			if(!TextUtils.isEmpty(sp.getCompanyPhone()))
				updateNumDisplay("companyPhone", sp.getCompanyPhone());
			else
				updateNumDisplay("companyPhone", "");
			if(!TextUtils.isEmpty(sp.getDepartPhone()))
				updateNumDisplay("departPhone", sp.getDepartPhone());
			else
				updateNumDisplay("departPhone", "");
		}
	}
	
	
	/**
	 * 更新号码展示类型
	 */
	public void updateNumDisplay(String numName,String numValue) {
		// Upsert: a select finds whether the key exists, then insertNumDisplay adds it or update
		// rewrites v. Only SQLCipher's SQLException is caught here; other runtime exceptions reach
		// the caller.
		Cursor c = null;
		ContentValues values = null;
		try {
			if(TextUtils.isEmpty(numName)){
				LogUtil.e("update error,numName is null");
				return;
			}
			c = sqliteDB().rawQuery("select * from number_display"
					+ " where " + "k" + " = ? ", new String[] { numName });
			if (c == null || c.getCount() <= 0) {
				insertNumDisplay(numName, numValue);
				return;
			}
			String where = "k" + " = ?";
			values = new ContentValues();
			values.put("v", numValue);
			sqliteDB().update("number_display", values, where, new String[] { numName });
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(e.toString());
		}finally{
			if(c != null){
                c.close();
			}
			if(values != null){
                values.clear();
			}
		}
	}
	
	/**
	 * 插入号码展示类型
	 */
	public void insertNumDisplay(String numName, String numValue) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("k", numName);
			values.put("v", numValue);
			sqliteDB().insert("number_display", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
                values.clear();
			}
        }
	}
	
	/**
	 * 删除全部号码展示类型
	 */
	public void deleteNumDisplay(){
		try {
			// Removes every key, so queryNumDisplay returns "" for all keys until updateNumDisplay
			// runs again.
			sqliteDB().execSQL("delete from number_display");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 *删除权限角色
	 */
	public void deleteJuristedictionByRole(String role) {
		try {
			// Removes every row with this role, whichever voip id it belongs to.
			sqliteDB().execSQL("delete from jurisdiction where ROLE = ? ",
					new Object[] {role});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新权限角色
	 */
	public void updateJuristdiction(String voipId, String content) {
		// Upsert keyed by VOIP_ID: with no row, insertJurisdiction adds one, otherwise the ROLE of
		// the matching rows is overwritten with content.
		Cursor c = null;
		ContentValues values = null;
		try {
			if(TextUtils.isEmpty(voipId)){
				LogUtil.e("update error,voipId is null");
				return;
			}
			c = sqliteDB().rawQuery("select * from jurisdiction"
					+ " where VOIP_ID = ? ", new String[] { voipId });
			if (c == null || c.getCount() <= 0) {
				insertJurisdiction(voipId, content);
				return;
			}
			String where = "VOIP_ID = ?";
			values = new ContentValues();
			values.put("ROLE", content);
			sqliteDB().update("jurisdiction", values, where, new String[] { voipId });
		} catch (SQLException e) {
			e.printStackTrace();
			LogUtil.e(e.toString());
		}finally{
			if(c != null){
                c.close();
			}
			if(values != null){
                values.clear();
			}
		}
	}
	
	/**
	 * Example: "a,b" first removes every black_user row, then stores a and b with that role. An
	 * empty string splits into one empty id, which updateJuristdiction rejects, so the call only
	 * clears the list. A listed voip id loses any other role it had.
	 */
	public void updateBlackList(String blackList) {
		if (blackList != null) {
			getInstance().deleteJuristedictionByRole("black_user");
			String[] blacks = blackList.split(",");
			for (String voipId : blacks) {
				getInstance().updateJuristdiction(voipId, "black_user");
			}
		}
	}
	
	/**
	 * 判断是否为黑名单用户
	 */
	public boolean isBlackList(String voipId) {
		// Starts true, so a query that throws reports the voip as blacklisted; no row gives false,
		// and otherwise the first row's ROLE must equal black_user.
		boolean flag = true;
		Cursor cursor = null;
		String nameColumn = "";
		String selection = "VOIP_ID = ?";
	 	String selectionArgs[] = {voipId};
		try {
			cursor = sqliteDB().query("jurisdiction", null, selection, selectionArgs, null, null, null);
			if(cursor != null && cursor.getCount() > 0){
				if(cursor.moveToNext()){
					nameColumn = "ROLE";
					int nameId = cursor.getColumnIndex(nameColumn);
					String role = cursor.getString(nameId);
					flag = "black_user".equals(role);
				}	
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return flag;
	}
	
	/**
	 * No duplicate check here; updateHiddenId adds one.
	 */
	public void insertHiddenId(String hiddenDepartId) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("hiddenDepartId", hiddenDepartId);
			sqliteDB().insert("HiddenIdTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
                values.clear();
			}
        }
	}
	
	public void updateHiddenId(String hiddenDepartId) {
		// Inserts only when isHiddenId reports the id absent; since isHiddenId returns true on a
		// query error, a failed lookup skips the insert.
		if (!isHiddenId(hiddenDepartId)) {
			insertHiddenId(hiddenDepartId);
		}
	}
	
	/**
	 * Each id goes through updateHiddenId, so ids repeated in the list or already stored are not
	 * inserted again.
	 */
	public void insertHiddenIdList(List<String> listHiddenDepartId) {
		ContentValues values = null;
		try {
			if (listHiddenDepartId != null && listHiddenDepartId.size() != 0) {
				for (String hiddenDepartId : listHiddenDepartId) {
					updateHiddenId(hiddenDepartId);
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
                values.clear();
			}
        }
	}
	
	/**
	 *删除屏蔽部门id
	 */
	public void deleteHiddenId(String id) {
		try {
			if (!TextUtils.isEmpty(id)) {
				sqliteDB().execSQL("delete from HiddenIdTable where hiddenDepartId = ? ",
						new Object[] {id});
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否为需要屏蔽的id
	 */
	public boolean isHiddenId(String departId) {
		// Returns false for an empty id or no matching row, true for a match, and true when the
		// query throws.
		boolean flag = true;
		Cursor cursor = null;
		String selection = "hiddenDepartId = ?";
	 	String selectionArgs[] = {departId};
		try {
			if (!TextUtils.isEmpty(departId)) {
				cursor = sqliteDB().query("HiddenIdTable", null, selection, selectionArgs, null, null, null);
				if(cursor != null && cursor.getCount() > 0){
					if(cursor.moveToNext()){
						flag = true;
					}	
				} else {
					flag = false;
				}	
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return flag;
	}
	
	/**
	 * Returns every stored hidden id in query order; empty on no rows or on error.
	 */
	public List<String> getAllHiddenId() {
		List<String> ids = new ArrayList<String>();
		if(ids!= null)
			ids.clear();
		Cursor pCursor = null;
		try {	
			pCursor = sqliteDB().query("HiddenIdTable", new String[]{"hiddenDepartId"},
					null, null, null, null, null);
			if (pCursor != null && pCursor.getCount() > 0) {
				while (pCursor.moveToNext()) {
					String id = null;				
					int columnId = pCursor.getColumnIndexOrThrow("hiddenDepartId");	
					id = pCursor.getString(columnId);
					ids.add(id);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return ids;
	}
	
	/**
	 * Returns null when the input is null, empty or contains "0"; otherwise a list of department
	 * ids linked to the inputs by one parent-child level, without the inputs themselves.
	 */
	public List<String> getAllHiddenId(List<String> inDeptId) {
		List<String> ids = null;
		if(inDeptId==null || inDeptId.size()==0)
			return ids;
		for(String id: inDeptId) {
			if("0".equals(id))
				return ids;
		}
		ids = new ArrayList<String>();
		List<String> deptArgs = new ArrayList<String>();
		StringBuilder selection = new StringBuilder();
		// Empty ids are dropped and one placeholder is added per remaining id; setLength below
		// trims the trailing comma.
		for(String id: inDeptId){
			if(!TextUtils.isEmpty(id)){
				selection.append("?,");
				deptArgs.add(id);
			}
		}
		selection.setLength(selection.length() - 1);
		int argCount = deptArgs.size();
		// The ids are bound twice because the placeholder list appears in two IN clauses. Example:
		// inputs "5" and "7" give "?,?" and bind args 5, 7, 5, 7.
		String[] bindArgs = new String[argCount * 2];
		for(int i = 0; i < argCount; i++){
			bindArgs[i] = deptArgs.get(i);
			bindArgs[i + argCount] = deptArgs.get(i);
		}
		String sql = "select a.department_id,b.department_id from department as a "
				+ "join department as b on a.department_id=b.parent_dept_id and (a.department_id in ("
				+ selection.toString() + ") or b.parent_dept_id in (" + selection.toString() + "))";
		Cursor pCursor = null;
		try {	
			// Each row is a parent-child pair. Example: rows (5,8), (5,9), (7,10) for inputs 5 and
			// 7 give [8, 9, 10]; 5 and 7 are skipped as inputs, and the contains checks keep each
			// id once.
			pCursor = sqliteDB().rawQuery(sql, bindArgs);
			if (pCursor != null && pCursor.getCount() > 0) {
				while (pCursor.moveToNext()) {
					String a,b;			
					a = pCursor.getString(0);
					b = pCursor.getString(1);
					if(!ids.contains(a) && !inDeptId.contains(a))
						ids.add(a);
					if(!ids.contains(b) && !inDeptId.contains(b))
						ids.add(b);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return ids;
	}
	
	/**
	 * No duplicate check here; updateManageVoip adds one.
	 */
	public void insertManageVoip(String manageVoip) {
		ContentValues values = null;
		try {
			values = new ContentValues();
			values.put("manageVoip", manageVoip);
			sqliteDB().insert("ManageVoipTable", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
                values.clear();
			}
        }
	}
	
	public void updateManageVoip(String manageVoip) {
		// Unlike the hidden-id check, isManageVoip returns false on a query error, so a failed
		// lookup leads to an insert.
		if (!isManageVoip(manageVoip)) {
			insertManageVoip(manageVoip);
		}
	}
	
	/**
	 * Goes through updateManageVoip per voip, so voips already stored are skipped.
	 */
	public void insertManageVoipList(List<String> listVoip) {
		ContentValues values = null;
		try {
			if (listVoip != null && listVoip.size() != 0) {
				for (String voip : listVoip) {
					updateManageVoip(voip);
				}
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			if(values != null){
                values.clear();
			}
        }
	}
	
	/**
	 *删除管理VOIP
	 */
	public void deleteManageVoip(String voip) {
		// An empty voip is ignored; otherwise every row with that value is removed.
		try {
			if (!TextUtils.isEmpty(voip)) {
				sqliteDB().execSQL("delete from ManageVoipTable" 
						+ " where manageVoip" 
						+ " = ? ", new Object[] {voip});
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否为具备管理权限的VOIP
	 */
	public boolean isManageVoip(String manageVoip) {
		// Returns true only when a row matches; an empty voip, no row or an error all give false.
		boolean flag = false;
		Cursor cursor = null;
		String selection = "manageVoip = ?";
	 	String selectionArgs[] = {manageVoip};
		try {
			if (!TextUtils.isEmpty(manageVoip)) {
				cursor = sqliteDB().query("ManageVoipTable", null, selection, selectionArgs, null, null, null);
				if(cursor != null && cursor.getCount() > 0){
					if(cursor.moveToNext()){
						flag = true;
					}	
				} else {
					flag = false;
				}	
			}			
		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return flag;
	}
	
	/**
	 * Returns every stored managing voip in query order; empty on no rows or on error.
	 */
	public List<String> getAllManageVoip() {
		List<String> ids = new ArrayList<String>();
		if(ids!= null)
			ids.clear();
		Cursor pCursor = null;
		try {	
			pCursor = sqliteDB().query("ManageVoipTable", 
					new String[]{"manageVoip"},
					null, null, null, null, null);
			if (pCursor != null && pCursor.getCount() > 0) {
				while (pCursor.moveToNext()) {
					String id = null;				
					int columnId = pCursor.getColumnIndexOrThrow("manageVoip");	
					id = pCursor.getString(columnId);
					ids.add(id);
				}
			}			
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			if(pCursor != null)
				pCursor.close();
		}
		return ids;
	}
	
	/**
	 * Empties ManageVoipTable; failures are only printed.
	 */
	public void deleteManageTable() {
		try {
			sqliteDB().delete("ManageVoipTable", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties HiddenIdTable; failures are only printed.
	 */
	public void deleteHiddenIdTable() {
		try {
			sqliteDB().delete("HiddenIdTable", null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
