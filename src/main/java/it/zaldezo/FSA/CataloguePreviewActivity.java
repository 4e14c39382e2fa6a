/*
 * Shows a catalogue of magazines as a horizontal strip of thumbnails and a detail panel (cover,
 * title, page count) for one entry, with buttons to read, download, remove or stop a download. The
 * list is first read from the local database; downloadList can replace it with a JSON array
 * fetched from url, and updateMagazineList then checks it against local files before
 * setMagazinesDefaults rebuilds the panel and the adapter. catalogueSelected indexes listMagazines
 * and is shared by every button handler, the adapter's click listeners and onEvent. Download tasks
 * run on the AsyncTask thread pool and are kept in Utility.mapDownloadFiles under the magazine
 * name. The activity receives UpdateMagazineEvent on the EventBus only between onResume and
 * onPause.
 */
package it.zaldezo.FSA;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.greenrobot.event.EventBus;

import it.common.Application.UIApplication;
import it.common.AsyncTask.DownloadFileAsyncTask;
import it.common.Base.BaseImageLoaderActivity;
import it.common.Events.UpdateMagazineEvent;
import it.common.Library.ImageLoaderCache;
import it.common.Models.Magazine;
import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class CataloguePreviewActivity extends BaseImageLoaderActivity {
	
	/**
	 * Static reference set in onCreate to the most recently created activity; it serves as the
	 * Context for dialogs, image loaders, toasts and intents.
	 */
	public static CataloguePreviewActivity instance;
	/**
	 * Address requested by downloadList together with the lang=en parameter; it must hold a usable
	 * URL before that call.
	 */
	public String url;
	/**
	 * catalogueSelected is the listMagazines index that the buttons act on; lastPosition is the
	 * index last drawn by updateInfoSelectedCatalogue, which changeCatalogueSelected compares
	 * against to skip redundant redraws. onCreate sets both to 0.
	 */
	public int catalogueSelected, lastPosition;
	public RelativeLayout progressBar, catalogueLayout;
	public LinearLayout layoutDownloadBrowseBtn, layoutDownloadingBtn;
	public AlertDialog alertDialogRegistration, alertDialogLogin;
	public ImageView cover;
	public TextView title, countPages;
	/**
	 * Working list that the adapter reads live through the outer field, so replacing the list
	 * object does not require a new adapter for getCount and getView to see it.
	 */
	public ArrayList<Magazine> listMagazines;
	/**
	 * Database snapshot taken in downloadList after a successful parse; it stays null until then,
	 * so compareLocalAndRemoteArrayMagazine and updateMagazineList need downloadList to have run
	 * first.
	 */
	public ArrayList<Magazine> localListMagazines;
	public Magazine catalogue;
	public HListView listThumbs;
	public ImageLoader imageLoader;
	public ProgressBar progressDownload;
	public ProgressDialog loadingDialog;
	public Button btnBrowse, btnStopDownload, btnDownloadRemove;
	/**
	 * Recreated by each setMagazinesDefaults call on a non-empty list; it is null while the list
	 * has never been non-empty.
	 */
	public CustomAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The orientation is requested before the layout is inflated, so the first layout already
		// matches it.
		if(Utility.isTablet(getApplicationContext()))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalogue_preview);
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.customTopBar);
        // The bar is inflated with no parent and then handed, together with its container rl, to
        // Utility.createCustomTopBar.
        RelativeLayout v = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_top_bar, null);
        Utility.createCustomTopBar(this, rl, v);
        
        // Must be set before the dialog and the image loader below, which take instance as their
        // Context.
        instance = this;
		catalogueSelected = 0;
		lastPosition = 0;
		
		progressBar = (RelativeLayout) findViewById(R.id.loaderLayout);
		catalogueLayout = (RelativeLayout) findViewById(R.id.catalogueLayout);
		layoutDownloadBrowseBtn = (LinearLayout) findViewById(R.id.layoutDownloadBrowseButtons);
		layoutDownloadingBtn = (LinearLayout) findViewById(R.id.layoutDownloadingButtons);
		progressDownload = (ProgressBar) findViewById(R.id.progressDownload);
		cover = (ImageView) findViewById(R.id.catalogueCover);
		title = (TextView) findViewById(R.id.catalogueTitle);
		countPages = (TextView) findViewById(R.id.catalogueDescription);
		
		btnBrowse = (Button) findViewById(R.id.btnBrowse);
		btnStopDownload = (Button) findViewById(R.id.btnStopDownload);
		btnDownloadRemove = (Button) findViewById(R.id.btnDownloadRemove);
		listThumbs = (HListView) findViewById(R.id.listview);
		
		loadingDialog = new ProgressDialog(instance);
		loadingDialog.setMessage(this.getResources().getString(R.string.loading));
		loadingDialog.setCancelable(false);    		
		loadingDialog.setIndeterminate(true);
		
		// The universal image loader singleton has to be initialised before setMagazinesDefaults
		// calls displayImage.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(instance));
        
		// The loader stays visible until a non-empty list reaches setMagazinesDefaults or
		// loadMagazinesListFromDisk hides it.
		progressBar.setVisibility(View.VISIBLE);
		
		// The cast requires the database helper to return an ArrayList; any other List type throws
		// ClassCastException here.
		listMagazines = (ArrayList<Magazine>) UIApplication.getMagazinesFromDB();
		setMagazinesDefaults();
	}
	
	/**
	 * A network that is still connecting counts as available. Only startPdfStreamingActivity calls
	 * this method; the other checks go through Utility.checkConnection.
	 */
	public boolean checkConnection() {
        final ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
	
	/**
	 * Reloads the list from the database and hides the loader whatever the result. If the list is
	 * empty, a long toast asks the user to connect so the lists can be downloaded, and the panel
	 * is left untouched.
	 */
	public void loadMagazinesListFromDisk(){
		
		listMagazines = (ArrayList<Magazine>) UIApplication.getMagazinesFromDB();
		
		progressBar.setVisibility(View.GONE);
		btnBrowse.setVisibility(View.VISIBLE);
		if(listMagazines.size() > 0)
			setMagazinesDefaults();
		else
			Toast.makeText(getApplicationContext(), "Non ci sono liste cataloghi sul dispositivo. Attiva la connessione per scaricarle", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Persists the in-memory list, including download flags set by the handlers and by
	 * updateMagazineList.
	 */
	public void saveMagazinesListOnDisk() {
		UIApplication.getDatabase().saveMagazines(listMagazines);
	}
	
	@Override
    protected void onPause() {
		super.onPause();
        // Unregistering comes before the save, so events that arrive while the activity is paused
        // are not delivered here.
        EventBus.getDefault().unregister(this);
        saveMagazinesListOnDisk();
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        // An empty list has no entry to show, and the loader stays up.
        if(listMagazines.size() > 0)
        	updateInfoSelectedCatalogue();
        // The panel is refreshed from the current list before events can start updating it.
        EventBus.getDefault().register(this);
    }
	
	/**
	 * Replaces each remote entry with a local entry of the same name that is flagged as
	 * downloaded. For example, remote [A, B] and local [B marked downloaded] become [A, local B].
	 * When several local entries qualify, the last one in the local list wins.
	 */
	public void compareLocalAndRemoteArrayMagazine() {
		
		// An empty local list leaves listMagazines unchanged; a null one throws.
		if(localListMagazines.size() > 0){
			for (int i = 0; i < listMagazines.size(); i++) {
				
				for (int j = 0; j < localListMagazines.size(); j++) {
				
					Magazine remoteMagazine = listMagazines.get(i);
					Magazine localMagazine = localListMagazines.get(j);
					
					if(remoteMagazine.getName().equals(localMagazine.getName()) && localMagazine.getIsDownloaded())
						listMagazines.set(i, localMagazine);
				}
				
			}
		}
	}
	
	/**
	 * Always shows entry 0 in the panel and does not change catalogueSelected. On an empty list it
	 * does nothing, so the loader stays visible.
	 */
	public void setMagazinesDefaults(){
		
		if(listMagazines.size() > 0){
			progressBar.setVisibility(View.GONE);
			catalogue = listMagazines.get(0);
			// The path is built by plain string concatenation of assets dir, revision path and
			// file name, so each part must carry its own separators; the same rule applies
			// wherever this path is built below.
			if(listMagazines.get(0).getIsDownloaded() || new File(listMagazines.get(0).getAssetsDir() + listMagazines.get(0).getRevisionPath() + listMagazines.get(0).getFileName()).exists())
				btnDownloadRemove.setText(this.getResources().getString(R.string.remove_catalogue));
			catalogueLayout.setVisibility(View.VISIBLE);
			title.setText(catalogue.getName());
			countPages.setText(catalogue.getPages() + " " + getResources().getString(R.string.pages));
			// When offline, the cover is decoded from the local assets; decodeFile returns null
			// for a missing file, and the view is then cleared.
			if(Utility.checkConnection(instance))
				imageLoader.displayImage(catalogue.getUrlImage(), cover);
			else{
				Bitmap bmp = BitmapFactory.decodeFile(catalogue.getAssetsDir() + catalogue.getRevisionPath() + catalogue.getCoverName());
				cover.setImageBitmap(bmp);	
			}
			// A fresh adapter is attached on each call, so the thumbnails are rebuilt after every
			// list reload.
			adapter = new CustomAdapter();
			listThumbs.setAdapter(adapter);
			listThumbs.setSmoothScrollbarEnabled(true);
			adapter.notifyDataSetChanged();
			listThumbs.invalidate();
			listThumbs.invalidateViews();
			
			// setOnClickListener replaces any earlier listener, so calling these again does not
			// stack handlers.
			setBtnDownloadRemove();
			setBtnBrowse();
			setBtnStopDownload();
			
			// make scrollable
	        TextView text = (TextView) findViewById(R.id.catalogueDescription);
	        // catalogueDescription is the same view as countPages; the movement method lets long
	        // text scroll inside it.
	        text.setMovementMethod(new ScrollingMovementMethod());
		}
	}
	
	public void startPdfStreamingActivity(){
		
		// Throws if catalogueSelected is outside the list.
		Magazine magazine = listMagazines.get(catalogueSelected);
		
		Intent intent = new Intent(instance, ImagePagerActivity.class);
		
		// Streaming needs a connection; the page URL, page count and name are passed as extras to
		// ImagePagerActivity.
		if(magazine != null && checkConnection()){
			
			intent.putExtra("magazine-url-pages", magazine.getUrlPages());
			intent.putExtra("magazine-pages", magazine.getPages());
			intent.putExtra("magazine-name", magazine.getName());
			
			instance.startActivity(intent);
		}
		else
			Toast.makeText(getApplicationContext(), R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * A click on an entry that is downloading does nothing. A downloaded entry gets a confirmation
	 * dialog and then its PDF is deleted. Any other entry gets a dialog showing its weight, and
	 * confirming starts a download.
	 */
	public void setBtnDownloadRemove() {
		
		btnDownloadRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The magazine is captured at click time, so the dialog callbacks act on that
				// object even if the selection changes while the dialog is open.
				final Magazine magazineSelected = listMagazines.get(catalogueSelected);
				
				if(!magazineSelected.getIsDownloading()){
					
					if(magazineSelected.getIsDownloaded()){
						
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(instance);
						alertDialog.setTitle(R.string.warning_title);
						alertDialog.setMessage(R.string.remove_pdf_message);
						
						alertDialog.setPositiveButton(R.string.continue_downlaod, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								File pdf = new File(magazineSelected.getAssetsDir() + magazineSelected.getRevisionPath() + magazineSelected.getFileName());
								
								// The downloaded flag and the label change only if the file was
								// actually deleted.
								if (pdf.delete()){
									magazineSelected.setIsDownloaded(false);
									btnDownloadRemove.setText(getResources().getString(R.string.download_catalogue));
								} else {
									Toast.makeText(getApplicationContext(), R.string.error_remove_pdf_message, Toast.LENGTH_SHORT).show();
								}
							}
						});
						
						alertDialog.setNegativeButton(android.R.string.cancel, null);
						AlertDialog alert = alertDialog.create();
						alert.show();
					}
					else{
						
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setTitle(R.string.warning_title);
						builder.setMessage(String.format(getResources().getString(R.string.warning_download_pdf_message), magazineSelected.getWeight()));
						builder.setPositiveButton(R.string.continue_downlaod, new DialogInterface.OnClickListener() {
					           // executeOnExecutor requires API level 11.
					           @SuppressLint("NewApi")
							public void onClick(DialogInterface dialog, int id) {
					        	   
					        	   if(Utility.checkConnection(instance)){ 
									   layoutDownloadBrowseBtn.setVisibility(View.INVISIBLE);
									   layoutDownloadingBtn.setVisibility(View.VISIBLE);
									   
									   magazineSelected.setIsToDownload(true);
									   
									   progressDownload.setProgress(0);
									   progressDownload.setVisibility(View.VISIBLE);
									   
									   // executeOnExecutor returns the task itself, so the map
									   // holds the instance that the stop button cancels. A second
									   // download of the same name replaces the earlier map entry.
									   Utility.mapDownloadFiles.put(
											   magazineSelected.getName(),
											   new DownloadFileAsyncTask(magazineSelected, catalogueSelected, getApplicationContext()).executeOnExecutor(
													   AsyncTask.THREAD_POOL_EXECUTOR)
									   );
									   listMagazines.set(catalogueSelected, magazineSelected);
									   // Redraws the thumbnails for the entry just marked for
									   // download.
									   adapter.notifyDataSetChanged();
									   
					        	   }
					        	   else
					        		   Toast.makeText(instance, getResources().getString(R.string.error_connection_failed), Toast.LENGTH_LONG).show(); 
					           }
					       });
					       builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					               // User cancelled the dialog
					           }
					       });
					       // Create the AlertDialog object
					       AlertDialog alert = builder.create();
					       alert.show();
					}
				}
			}
		});
	}
	
	/**
	 * Opens the local PDF if the entry is flagged as downloaded or its file exists; otherwise it
	 * streams the pages.
	 */
	public void setBtnBrowse() {
		
		btnBrowse.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Magazine magazineSelected = listMagazines.get(catalogueSelected);
				
				if(magazineSelected.getIsDownloaded() || new File(magazineSelected.getAssetsDir()+magazineSelected.getRevisionPath()+magazineSelected.getFileName()).exists()){
					String filePath = magazineSelected.getAssetsDir() + magazineSelected.getRevisionPath() + magazineSelected.getFileName();
					UIApplication.startPDFActivity(instance, filePath, magazineSelected.getName());
				}
				else{
					// get() above has already succeeded, so this size test always passes when it
					// is reached.
					if(listMagazines.size() > 0){
						startPdfStreamingActivity();
					}
				}
			}
		});
	}
	
	/**
	 * Works only if a task is registered under the selected name; otherwise the click leaves
	 * everything unchanged.
	 */
	public void setBtnStopDownload() {
		btnStopDownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String key = listMagazines.get(catalogueSelected).getName();
				Magazine magazine = listMagazines.get(catalogueSelected);
				DownloadFileAsyncTask task = (DownloadFileAsyncTask) Utility.mapDownloadFiles.get(key);
				
				if (task != null) {
					// cancel(true) may interrupt the worker thread. The partial file is deleted
					// right after, whether or not the task has stopped yet.
					task.cancel(true);
					
					Utility.mapDownloadFiles.remove(key);
					
					File pdf = new File(magazine.getAssetsDir() + magazine.getRevisionPath() + magazine.getFileName());
					pdf.delete();
					
					magazine.setIsDownloading(false);
					
					listMagazines.set(catalogueSelected, magazine);
					
					layoutDownloadBrowseBtn.setVisibility(View.VISIBLE);
					layoutDownloadingBtn.setVisibility(View.INVISIBLE);
					btnDownloadRemove.setText(getResources().getString(R.string.download_catalogue));
					progressDownload.setProgress(0);
					progressDownload.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Deletes the tree depth first and returns only the result of deleting path itself, so that
	 * call fails if any child was left behind. The results of deleting the children are ignored.
	 */
	public static boolean deleteDirectory(File path) {
   	 if( path.exists() ) {
 	    File[] files = path.listFiles();
 	    // listFiles gives null for a non-directory or on an I/O error; the method then returns
 	    // true without any delete.
 	    if (files == null) {
 	        return true;
 	    }
 	    for(int i=0; i<files.length; i++) {
 	       if(files[i].isDirectory()) {
 	         deleteDirectory(files[i]);
 	       }
 	       else {
 	         files[i].delete();
 	       }
 	    }
 	  }
 	  return( path.delete() );
 	}
	
	/**
	 * First removes the assets directory of each local entry that has no remote entry with the
	 * same name and revision; for example, local X rev 2 against remote X rev 3 loses its
	 * directory. Then every remote entry either has its downloaded flag set from the presence of
	 * its PDF, or, if its assets directory is missing, a DownloadFileAsyncTask is started for it.
	 * The panel is rebuilt at the end.
	 */
	@SuppressLint("NewApi")
	public void updateMagazineList() {
		
		Magazine localMagazine = null;
		
		// localListMagazines must be non-null here; downloadList sets it just before calling this
		// method.
		if(localListMagazines.size() > 0)
			for (int i = 0; i < localListMagazines.size(); i++) {
				Boolean isLocalMagazineOld = true;
				localMagazine = localListMagazines.get(i);
				for (int j = 0; j < listMagazines.size(); j++) {
				
					Magazine remoteMagazine = listMagazines.get(j);
					
					if (
						localMagazine.getName().equals(remoteMagazine.getName()) &&
						localMagazine.getRevision() == remoteMagazine.getRevision()) {
						
						isLocalMagazineOld = false;
					}					
				}
				if (isLocalMagazineOld) {
					File dir = new File(localMagazine.getAssetsDir());
    				deleteDirectory(dir);
				}
			}
		
		for (int i = 0; i < listMagazines.size(); i++) {
			
			Magazine magazine = listMagazines.get(i);
			
			File path = new File(magazine.getAssetsDir());
			// Because stale directories are deleted first, an entry that keeps the same assets dir
			// across revisions reaches the else branch here and a new task is started for it.
			if ( path.exists() ) {
				File pdf = new File(magazine.getAssetsDir() + magazine.getRevisionPath() + magazine.getFileName());
				if(pdf.exists() && pdf.isFile())
					magazine.setIsDownloaded(true);
				else
					magazine.setIsDownloaded(false);
				listMagazines.set(i, magazine);
			} else {
				new DownloadFileAsyncTask(magazine, catalogueSelected, getApplicationContext(), true).executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR
				);
			}
			listMagazines.set(i, magazine);
		}
		
		setMagazinesDefaults();
	}

	/**
	 * The handler callbacks touch views; the library delivers them on the thread that created the
	 * handler, so this method must be called from the UI thread.
	 */
	public void downloadList(){
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("lang", "en");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String result) {
				progressBar.setVisibility(View.GONE);
				// The browse button is shown only on success; on failure just the loader is
				// hidden.
				btnBrowse.setVisibility(View.VISIBLE);
				try {
					
					// The list is replaced before parsing. A malformed response therefore leaves
					// it empty or partly filled, and updateMagazineList is skipped; a toast tells of it.
					listMagazines = new ArrayList<Magazine>();
					JSONArray tempList = new JSONArray(result);
					for (int i = 0; i < tempList.length(); i++) {
						listMagazines.add(new Magazine(tempList.getJSONObject(i)));
					}
					
					// The snapshot is read from the database before any new state is saved, so it
					// still reflects the previous session's list.
					localListMagazines = (ArrayList<Magazine>) UIApplication.getMagazinesFromDB();
					updateMagazineList();
					
				} catch (JSONException e) {
					e.printStackTrace(); 
					Toast.makeText(instance, "ERRORE", Toast.LENGTH_LONG).show();
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(instance, "ERRORE", Toast.LENGTH_LONG).show();
				super.onFailure(error, content);
			}
		});
	}
	
	/**
	 * Redraws the panel for catalogueSelected. An entry that is downloading shows the progress bar
	 * at its stored progress; any other entry shows the normal buttons, with the label chosen by
	 * its flag or by the presence of its file. A new ImageLoaderCache is created on every call.
	 */
	public void updateInfoSelectedCatalogue() {
		
		final Magazine magazine = listMagazines.get(catalogueSelected);
		
		ImageLoaderCache imageLoader = new ImageLoaderCache(
				instance);
		if(Utility.checkConnection(instance))
			imageLoader.DisplayImage(magazine.getUrlImage(), cover);
		else{
			Bitmap bmp = BitmapFactory.decodeFile(magazine.getAssetsDir() + magazine.getRevisionPath() + magazine.getCoverName());
			cover.setImageBitmap(bmp);	
		}
		
		if(magazine.getIsDownloading()){
		   	layoutDownloadBrowseBtn.setVisibility(View.INVISIBLE);
		   	layoutDownloadingBtn.setVisibility(View.VISIBLE);
		   	progressDownload.setProgress(magazine.getDownloadProgress());
			progressDownload.setVisibility(View.VISIBLE);
			
		}
		else{
			layoutDownloadBrowseBtn.setVisibility(View.VISIBLE);
			layoutDownloadingBtn.setVisibility(View.INVISIBLE);
			
			if(magazine.getIsDownloaded() || new File(magazine.getAssetsDir()+magazine.getRevisionPath()+magazine.getFileName()).exists())
				btnDownloadRemove.setText(getResources().getString(R.string.remove_catalogue));
			else
				btnDownloadRemove.setText(getResources().getString(R.string.download_catalogue));
			
			progressDownload.setVisibility(View.INVISIBLE);
		}
		
		title.setText(magazine.getName());
		countPages.setText(magazine.getPages() + " " + getResources().getString(R.string.pages));
		
		// Recorded so that changeCatalogueSelected can skip taps on the entry already shown.
		lastPosition = catalogueSelected;
	}
	
	public class CustomAdapter extends BaseAdapter {
		
		LayoutInflater mInflater;
		
		ImageLoaderCache imageLoaderCache;
		
		public CustomAdapter() {
			
			mInflater = LayoutInflater.from(instance);
			imageLoaderCache = new ImageLoaderCache(instance);
		}
		public int getCount() {
			return listMagazines.size();
		}

		/**
		 * Returns the position, not the magazine; callers must index listMagazines themselves.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		/**
		 * Views are recycled through the ViewHolder stored in the tag, so the lookups run only
		 * when a row is first inflated.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_thumb_catalogue, null);
				holder = new ViewHolder();
				holder.titleThumb = (TextView) convertView.findViewById(R.id.titleThumb);
				holder.imageThumb = (ImageView) convertView.findViewById(R.id.imageThumb);
				holder.progressDownload = (ProgressBar)convertView.findViewById(R.id.progressDownload);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Magazine row_pos = listMagazines.get(position);
			
			holder.titleThumb.setText(row_pos.getName());
			
			// Gives each row's title its own id, position + 1001; for example, row 0 gets 1001 and
			// row 4 gets 1005. The id is reassigned on every bind.
			holder.titleThumb.setId((position + 1000) + 1);
			
			if(Utility.checkConnection(instance))
				imageLoaderCache.DisplayImage(row_pos.getUrlImage(), holder.imageThumb);
			else{
				Bitmap bmp = BitmapFactory.decodeFile(row_pos.getAssetsDir() + row_pos.getRevisionPath() + row_pos.getCoverName());
				holder.imageThumb.setImageBitmap(bmp);	
			}
			
			// The listener is set again on each bind, so a recycled view selects the row it
			// currently shows.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					changeCatalogueSelected(position);
				}
			});
			
			return convertView;
		}
		
		class ViewHolder {
			TextView titleThumb;
			ImageView imageThumb;
			ProgressBar progressDownload;
		}
	}
	
	/**
	 * Redraws only when the index changes. With lastPosition 0, a tap on row 0 does nothing; a tap
	 * on row 2 redraws the panel and sets lastPosition to 2.
	 */
	public void changeCatalogueSelected(int position) {
		catalogueSelected = position;
		Log.d("TEST","changeCatalogueSelected");
		if (catalogueSelected!=lastPosition) {
			updateInfoSelectedCatalogue();
		}
	}

	/**
	 * The event carries a magazine and its position. An event without a magazine is ignored. The
	 * rest of the method reads the selected entry, which may differ from the one just updated, so
	 * a finished download elsewhere still resets the panel buttons. It runs on the posting thread
	 * and touches views, so events must be posted from the UI thread.
	 */
	public void onEvent(UpdateMagazineEvent event) {
		
		if(event.getMagazine() != null){
			listMagazines.set(event.getPosMagazineSelected(), event.getMagazine());
			Magazine magazine = listMagazines.get(catalogueSelected);
			// While the selected entry is downloading, only the progress bar moves and the
			// thumbnails are not redrawn.
			if(magazine.getIsDownloading())
				progressDownload.setProgress(magazine.getDownloadProgress());
			else{
				adapter.notifyDataSetChanged();
				if(magazine.getIsDownloaded())
					btnDownloadRemove.setText(getResources().getString(R.string.remove_catalogue));
				layoutDownloadBrowseBtn.setVisibility(View.VISIBLE);
			   	layoutDownloadingBtn.setVisibility(View.INVISIBLE);
				progressDownload.setVisibility(View.INVISIBLE);
			}
		}
    }
}
