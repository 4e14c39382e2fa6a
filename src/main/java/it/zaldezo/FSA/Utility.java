/*
 * Static helpers shared by the activities: building the custom top bar with a back button,
 * checking network state and telling tablets from phones by screen diagonal. It also holds the
 * base addresses, the intent keys and the two static maps of download tasks that MainActivity
 * creates and reads.
 */
package it.zaldezo.FSA;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.Map;

/**
 * Classe con funzionalità di utilità
 */
public class Utility extends Activity {
	/**
	 * Holds the back button of the most recently built top bar; each call replaces it.
	 */
	public static Button backButton;
    public static final String URL = "http://catalog.example/app";
    public static final String URLWEBSITE = "http://www.shop.example";
    public static final String URLYOUTUBE = "https://www.youtube.com/user/ExampleChannel";
    public static final String IMAGES = "com.nostra13.example.universalimageloader.IMAGES";
	public static final String IMAGE_POSITION = "com.nostra13.example.universalimageloader.IMAGE_POSITION";

	/**
	 * Static and shared by all activities; mapDownloadFiles is created lazily by MainActivity.
	 */
	public static Map<String, AsyncTask<Void, Integer, Void>> mapDownloadFiles, mapDownloadCovers;
	
	public static void createCustomTopBar(Activity activityInstance, RelativeLayout customTopBar, RelativeLayout customTopBarLayout) {
		int numberOfSubviews = customTopBarLayout.getChildCount();

		for (int i = 0; i < numberOfSubviews; i++) {
			// Always index 0, because each removal shifts the remaining children down; indexing
			// with i would skip every other view and run past the end.
			View child = customTopBarLayout.getChildAt(0);

			((ViewGroup) child.getParent()).removeView(child);
			customTopBar.addView(child);
		}
		
		backButton = (Button) customTopBar.findViewById(R.id.backButton);
		
		backButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button acts like the hardware back key of the given activity and runs that
				// activity's onBackPressed override.
				activityInstance.onBackPressed();
			}
		});
		
		}
	public Map<String, AsyncTask<Void, Integer, Void>> getMapDownloadCoverList() {
		return mapDownloadCovers;
	}
	/**
	 * Controlla connessione alla rete
	 * 
	 * @param c
	 *            context dell'applicazione da controllare
	 * @return true se connessione disponibile, false altrimenti
	 */
	public static boolean checkConnection(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		// No active network yields false.
		if (ni != null)
			return ni.isConnectedOrConnecting();

		return false;
	}
	
	public static Boolean isTablet(Context context){
		  Boolean isTablet;
		  try {
		   DisplayMetrics dm = context.getResources().getDisplayMetrics();

		   // Pixels divided by dots per inch give the inches per side, and the diagonal follows
		   // from Pythagoras. For 1080 by 1920 at 480 dpi this gives 2.25 and 4 inches, a diagonal
		   // of about 4.59, so the device counts as a phone.
		   double x = Math.pow(dm.widthPixels/dm.xdpi,2);
		   double y = Math.pow(dm.heightPixels/dm.ydpi,2);
		   double screenInches = Math.sqrt(x+y);

		   if(screenInches >= 6.0)
		     isTablet=true;
		   else 
		    isTablet=false;
		  } catch(Throwable t) {
		    Log.d("ERRORE", "Failed to compute screen size");
		    // Any failure while reading the metrics makes the device count as a phone.
		    isTablet=false;
		  }

		  return isTablet;
		}
}
