/*
 * Holds app-wide state in static fields. onCreate builds one MagazineDatabase, records the files
 * directory and initializes the global ImageLoader. The static helpers then serve callers without
 * an instance. The magazine list is read from the database once into a cache, lookups and filters
 * run over that cache, and saving a new list rewrites the database and reloads the cache. They
 * need onCreate to have run first, because getDatabase uses the static database without a null
 * check.
 */
package it.common.Application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.tellabex.mupdf.activity.MuPDFActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import it.common.DB.MagazineDatabase;
import it.common.Models.Magazine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UIApplication extends Application {
	private static MagazineDatabase mDatabase = null ;
	private static String filesPath;
	/**
	 * Cache of the stored rows; null means not loaded yet, and only loadMagazinesFromDB assigns
	 * it.
	 */
	private static List<Magazine> mMagazines = null;

	@Override
	public void onCreate() {
		super.onCreate();
		if ( mDatabase == null ) {
			mDatabase = new MagazineDatabase(getApplicationContext());
		}
		if(filesPath == null){
			filesPath = getFilesDir().getPath();
		}

		// Create global configuration and initialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.memoryCacheSize(1500000) // 1.5 Mb
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.enableLogging().build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * True only when an active network exists and reports both connected and available; with no
	 * active network the info is null and the result is false.
	 */
	public static boolean thereIsConnection(Context context){
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
		
		NetworkInfo i = conMgr.getActiveNetworkInfo();
		if (i == null)
		return false;
		if (!i.isConnected())
		return false;
		if (!i.isAvailable())
		return false;
		return true;
	}
	
	public SharedPreferences getPreferences() {
		return null;
	}
	
	/**
	 * Opens the file in MuPDFActivity as an ACTION_VIEW intent, with the magazine name under the
	 * "name" extra; a failure to start is logged and swallowed, so the caller gets no signal.
	 */
	public static void startPDFActivity(Context context, String filePath, String magazineName){
		try {
			Uri uri = Uri.parse(filePath);
			Intent intent = new Intent(context, MuPDFActivity.class);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);

			intent.putExtra("name", magazineName);
			context.startActivity(intent);
		} catch (Exception e) {
			Log.e("TEST", "Problem with starting PDF-activity, path: "+filePath , e);
		}
	}

	public static String getFilesPath() {
		return filesPath;
	}

	public static void setFilesPath(String filesPath) {
		UIApplication.filesPath = filesPath;
	}
	
	/**
	 * Reopens the shared database if it was closed, so callers can use the returned instance
	 * directly.
	 */
	public static MagazineDatabase getDatabase() {
		if ( ! mDatabase.isOpen() ) {
			mDatabase.open() ;
		}
		return mDatabase;
	}
	
	public static void loadMagazinesFromDB() {
		mMagazines = getDatabase().fetchMagazines();
	}
	
	public static List<Magazine> getMagazinesFromDB() {
		if ( mMagazines == null ) {
			loadMagazinesFromDB();
		}
		return mMagazines;
	}
	/**
	 * Linear scan of the cached list; returns the first magazine with a matching id, or null when
	 * none matches.
	 */
	public static Magazine getMagazineFromDBWithID(int idMagazine) {
		Magazine mMagazine = null ;
		List<Magazine> list = getMagazinesFromDB();
		Iterator<Magazine> iterator = list.iterator();
		while(iterator.hasNext()) {
			Magazine inList = iterator.next();
			if ( inList.getId() == idMagazine ) {
				mMagazine = inList;
				break;
			}
		}
		return mMagazine;
	}
	public static List<Magazine> getMagazinesFromDBWithFilter(String filterlang, String filtercategory) {
		ArrayList<Magazine> list = new ArrayList<Magazine>() ;
		ArrayList<Magazine> magazines = (ArrayList<Magazine>) getMagazinesFromDB();


		// A language of "all" drops the language test, so ("all", "news") keeps every news
		// magazine whatever its language; filterlang must not be null.
		if ( filterlang.equals("all") ) {
			Iterator<Magazine> iterator = magazines.iterator();
			while(iterator.hasNext()) {
				Magazine magazine = iterator.next();
				if ( magazine.getCategory().equals(filtercategory) ) list.add(magazine);
			}
		} else {
			Iterator<Magazine> iterator = magazines.iterator();
			while(iterator.hasNext()) {
				Magazine magazine = iterator.next();
				if ( magazine.getLang().equals(filterlang) && magazine.getCategory().equals(filtercategory) )
					list.add(magazine);
			}
		}
		return list;
	}

	/**
	 * Every stored magazine is deleted before the new list is saved, then the cache is reloaded so
	 * getMagazinesFromDB reflects the stored rows.
	 */
	public static void saveMagazinesListOnDisk(ArrayList<Magazine> listMagazines) {
		getDatabase().deleteAllMagazines(true);
		getDatabase().saveMagazines(listMagazines);
		loadMagazinesFromDB();
	}
}
