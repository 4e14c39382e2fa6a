/*
 * Wraps one SQLite database holding a magazine table whose file name, table name and create script
 * come from string resources. open() must run first: it builds the DatabaseHelper, which creates
 * or upgrades the schema, and sets mDb, which every other method uses. Reads turn cursor rows into
 * Magazine objects and writes map Magazine getters onto columns. Each write opens its own
 * transaction, so the batch methods nest those transactions inside an outer one that commits only
 * when every step succeeded.
 */
package it.common.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import it.common.Helpers.ConverterHelper;
import it.common.Models.Magazine;
import it.zaldezo.FSA.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class MagazineDatabase {

    private  SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mContext;
    private static final int DATABASE_VERSION = 1;
	
	/**
	 * Marks a magazine not yet stored: saveMagazine leaves the id column out so SQLite assigns
	 * one, then writes that id back into the magazine.
	 */
	public static final int ID_NEWOBJECT = -1;
    
    public MagazineDatabase(Context context) {
        this.mContext = context;
    }

    /**
     * getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version is
     * lower, and can throw SQLException.
     */
    public MagazineDatabase open() throws SQLException {
        mDbHelper = new DatabaseHelper(mContext);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }
    
    /**
     * Valid only after open(), because mDb and mDbHelper are null before it.
     */
    public void close() {
    	mDb.close();
        mDbHelper.close();
    }

	/**
	 * Any failure is swallowed and reported as false, so callers get no error detail.
	 */
	public boolean executeSQL(String sql) {
		try{
			mDb.execSQL(sql);
			return true;
		}catch(Exception ex){
			return false;
		}
	}
    
    /**
     * Rows come ordered by id. No rows give an empty list, but an exception while reading gives
     * null, so callers must handle both. The cursor is closed in every case.
     */
    public ArrayList<Magazine> fetchMagazines() {

        ArrayList<Magazine> magazinesArray = new ArrayList<Magazine>();
        Cursor cur = mDb.query(mContext.getString(R.string.sql_name_magazine), new String[]{
                "id", "category", "lang", "name", "revision", "pages", "weight", "desc", "magazine_format",
                "url_pdf", "url_pages", "url_image", "isDownloaded", "assetsDir", "lastSynchronyDate"
        }, null, null, null, null, "id", null);

        try {
            while(cur != null && cur.moveToNext()) {
            	Magazine mag = new Magazine();
            	mag.fillFromDb(cur);
                magazinesArray.add(mag);

            }
        } catch (Exception ex) {
            Log.d("TEST", "Exception: " + ex);

            magazinesArray = null;
        } finally {
            if(cur != null && !cur.isClosed()) {
                cur.close();
            }
        }

        return magazinesArray;
    }
    
    /**
     * replace() inserts the row, or deletes and reinserts a row with the same key, and returns the
     * row id or -1. Only a result other than -1 commits and is stored back into mag. formatDateISO
     * keeps only yyyy-MM-dd, so the sync time of day is lost.
     */
    public boolean saveMagazine(Magazine mag) {
    	boolean ok = true;
        ContentValues insVal = new ContentValues();
        mDb.beginTransaction();
        try{
        
            if(mag.getId() != ID_NEWOBJECT) {
            	insVal.put("id", mag.getId());
            }
            insVal.put("category",mag.getCategory());
            insVal.put("lang", mag.getLang());
            insVal.put("name", mag.getName());
            insVal.put("revision", mag.getRevision());
            insVal.put("pages", mag.getPages());
            insVal.put("weight", mag.getWeight());
            insVal.put("desc", mag.getDesc());
            insVal.put("magazine_format", mag.getFormat());
            insVal.put("url_pdf", mag.getUrlPdf());
            insVal.put("url_pages", mag.getUrlPages());
            insVal.put("url_image", mag.getUrlImage());
            insVal.put("isDownloaded", mag.getIsDownloaded());
            insVal.put("assetsDir", mag.getAssetsDir());
            insVal.put("lastSynchronyDate",ConverterHelper.formatDateISO(mag.getLastSyncDate()));
            
            long id = mDb.replace(mContext.getString(R.string.sql_name_magazine), null, insVal);
        
            if(id != -1){
            	mag.setId((int)id);
            	mDb.setTransactionSuccessful();
            }else{
            	ok = false;
            }
        }catch(Exception ex){
        	ok = false;
        	Log.d("TEST","Saving magazine " + mag + " (" + ex.getMessage() + ")");
        }finally{
        	mDb.endTransaction();	
        }
    	    
        return ok;
    }
    
    /**
     * Stops at the first failed save. On Android a nested transaction left unmarked rolls back the
     * outer one, so either all magazines are stored or none are.
     */
    public boolean saveMagazines(List<Magazine> mags) {
	    boolean ok = true;
	    
	    mDb.beginTransaction();
        try{
        	for(Magazine m : mags){
        		if(!saveMagazine(m)){
        			Log.d("TEST-DB","MAGAZINE NOT SAVED " + m.getName());
        			ok = false;
        			break;
        		}	
        	}	
	    
        	if(ok)
        		mDb.setTransactionSuccessful();	
        	
        }catch(Exception ex){
        	ok = false;
        }finally{
        	mDb.endTransaction();
        }
        return ok;
    }

    

    /**
     * Deleting an id that has no matching row still commits and returns true.
     */
    public boolean deleteMagazine(Magazine mag) {
        boolean ok = true;
        mDb.beginTransaction();
        try{
        	mDb.delete(mContext.getString(R.string.sql_name_magazine), "id = ?", new String[]{"" + mag.getId()});
            mDb.setTransactionSuccessful();
        } catch(Exception ex) {
            ok = false;
        } finally {
            mDb.endTransaction();
        }
        return ok;
    }

    public boolean deleteMagazines(List<Magazine> mags) {
        boolean ok = true;
        mDb.beginTransaction();
        try{
        	for(Magazine m : mags){
        		if(!deleteMagazine(m)){
        			ok = false;
        			break;
        		}	
        	}
        	if(ok)
        		mDb.setTransactionSuccessful();
        }catch(Exception ex){
        	ok = false;
        }finally{
        	mDb.endTransaction();
        }
        return ok;
    }
    
    /**
     * When includeFixProject is false, the row with id 0 is kept. The sqlite_sequence counter
     * named 'magazine' is then reset to 0, so later inserts without an id are numbered from 1
     * again.
     */
    public boolean deleteAllMagazines(boolean includeFixProject) {
        boolean ok = true;
        mDb.beginTransaction();
        try{
        	if(includeFixProject){
        		if(mDb.delete(mContext.getString(R.string.sql_name_magazine), null, null)==-1)
        			ok = false;	
        	}else if(mDb.delete(mContext.getString(R.string.sql_name_magazine), "id <> ?", new String[]{"0"})==-1)
        		ok = false;
        	
        	if(ok){
        		mDb.execSQL("update sqlite_sequence set seq = 0 where name='magazine' ");
                mDb.setTransactionSuccessful();
        	}
        }catch(Exception ex){
        	ok = false;
        }finally{
        	mDb.endTransaction();
        }
        return ok;
    }
    
    public boolean performSynchro(List<Magazine> mags){
    	boolean ok = false;
    	mDb.beginTransaction();
    	try{
    		// Runs nested in this transaction, so it commits or rolls back together with the saves
    		// below; a failed nested step rolls back the whole synchro, which then reports false.
    		ok = deleteAllMagazines(false);
    		// Unlike saveMagazines, this loop keeps saving after a failure, but any failure leaves
    		// ok false.
    		for(Magazine p : mags){
    			if(!saveMagazine(p))
    				ok = false;
    		}
    		if(ok)
    			mDb.setTransactionSuccessful();
    	}catch(Exception ex){
    		Log.d("TEST", "Error during synchro on DB: " + ex);
    	}finally{
    		mDb.endTransaction();
    	}
    	return ok;
    }

    /**
     * Opens the file named by the db_file resource at DATABASE_VERSION; raising that constant
     * makes the next open() run onUpgrade.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        private Context mContext;
        
        DatabaseHelper(Context context) {
            super(context, context.getString(R.string.db_file), null, DATABASE_VERSION);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
        	db.execSQL(mContext.getString(R.string.sql_create_magazine));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	upgradeTable(db, mContext.getString(R.string.sql_name_magazine), oldVersion, newVersion);
        }
        
        private void upgradeTable(SQLiteDatabase db,String tableName, int oldVersion, int newVersion){
        	// Example: table magazine going from 1 to 2 looks up the resource named
        	// sql_update_table_magazine_from_1_to_2 of type string. Only a direct old-to-new script is
        	// looked up; when none exists the upgrade does nothing.
        	String identifier = String.format(Locale.getDefault(), "sql_update_table_%s_from_%d_to_%d", tableName, oldVersion, newVersion);
        	// getIdentifier resolves the name at runtime and returns 0 when no such resource
        	// exists.
        	int resId = mContext.getResources().getIdentifier(identifier, "string", mContext.getPackageName());
        	if(resId !=0){
        		db.execSQL(mContext.getString(resId));
        	}
        }
    }

}
