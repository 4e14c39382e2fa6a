/*
 * Home screen that fetches the catalogue list at start and routes its three buttons to the
 * catalogue preview, the video page or the external browser. A blocking progress dialog stays up
 * until an event reports how the list download ended, or until the last cover task is removed.
 * Events reach the activity through the default EventBus only while it is resumed, since it
 * registers in onResume and unregisters in onPause. Each button needs at least one magazine in the
 * database; otherwise the press starts the download again.
 */
package it.zaldezo.FSA;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import it.common.Application.UIApplication;
import it.common.AsyncTask.DownloadFileAsyncTask;
import it.common.AsyncTask.DownloadListMagazines;
import it.common.Base.BaseActivity;
import it.common.Events.UpdateDownloadCoverEvent;
import it.common.Events.UpdateDownloadListEvent;
import it.common.Models.Magazine;

import java.util.HashMap;

/**
 * Home Page
 */
public class MainActivity extends BaseActivity implements Button.OnClickListener{
	/**
	 * Not cancellable, so the screen stays blocked until an event or a failed connection check
	 * dismisses it.
	 */
	public ProgressDialog loadingDialog;
	public MainActivity instance;
	
	// puntatori agli oggetti della classe
	public Button btnCatalogue, btnVideo, btnWebSite;
	
	public String[] catalogue;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Utility.isTablet(getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		instance = this;
		
		btnCatalogue = (Button) findViewById(R.id.btnCatalogue);
		btnVideo = (Button) findViewById(R.id.btnVideoGallery);
		btnWebSite = (Button) findViewById(R.id.btnWebSite);

		btnCatalogue.setOnClickListener(instance);
		btnVideo.setOnClickListener(instance);
		btnWebSite.setOnClickListener(instance);

		loadingDialog = new ProgressDialog(instance);
		loadingDialog.setMessage(getResources().getString(R.string.loading));
		loadingDialog.setCancelable(false);
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		
		startToDownloadMagazines();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	
	public void startToDownloadMagazines(){
		loadingDialog.show();
		
		// Creates the shared task map on first use only, so later calls keep any entries already
		// in it.
		if (Utility.mapDownloadFiles == null)
			Utility.mapDownloadFiles = new HashMap<String, AsyncTask<Void, Integer, Void>>();
		
		// Without a network the dialog closes at once and a short toast is shown; no download is
		// started.
		if (Utility.checkConnection(instance))
			new DownloadListMagazines(instance);
		else{
			loadingDialog.dismiss();
			Toast.makeText(getApplicationContext(), R.string.error_connection_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Opens the pager on the first stored magazine. When the database is empty, the intent carries
	 * no page extras and the pager gets zero pages.
	 */
	public void onImagePagerClick(View v) {
		Intent intent = new Intent(instance, ImagePagerActivity.class);
		intent.putExtra(Utility.IMAGES, catalogue);
		// The pager reads a catalogue's pages: those of the first stored one, which the catalogue
		// screen shows first.
		if (UIApplication.getMagazinesFromDB().size() > 0) {
			Magazine magazine = UIApplication.getMagazinesFromDB().get(0);
			intent.putExtra("magazine-url-pages", magazine.getUrlPages());
			intent.putExtra("magazine-pages", magazine.getPages());
			intent.putExtra("magazine-name", magazine.getName());
		}
		startActivity(intent);
	}
	
	@SuppressWarnings("deprecation")
	public void onEvent(UpdateDownloadListEvent event) {
		// A null flag means the event carries no outcome and is ignored. True only closes the
		// dialog, while false also shows a long error toast.
		if (event.getIsDownloaded() != null) {
			// termina la visualizzazione del progress dialog
			loadingDialog.dismiss();

			// se in errore
			if (!event.getIsDownloaded()) {
				Toast toast = Toast.makeText(instance, getResources().getString(R.string.error_connection_failed),
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}
	
	/**
	 * Cancels and forgets the cover task stored under the event's key. A null key, or a key with
	 * no task, changes nothing.
	 */
	public void onEvent(UpdateDownloadCoverEvent event) {
		if (event.getKey() != null) {
			String key = event.getKey();
			DownloadFileAsyncTask dfa = (DownloadFileAsyncTask) Utility.mapDownloadCovers.get(key);

			// cancella l'operazione asincrona
			if (dfa != null) {
				// cancel(true) also interrupts the task's thread if it is running.
				dfa.cancel(true);
				Utility.mapDownloadCovers.remove(key);

				// chiude il progress dialog quando non restano copertine da scaricare
				if (Utility.mapDownloadCovers.size() == 0)
					loadingDialog.dismiss();
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		switch (v.getId()) {
			case R.id.btnCatalogue:
				intent = new Intent(instance, CataloguePreviewActivity.class);
				break;
			case R.id.btnVideoGallery:
				intent = new Intent(instance, WebActivity.class);
				intent.putExtra("url", Utility.URLYOUTUBE);
				intent.putExtra("isWebSite", true);
				break;
			case R.id.btnWebSite:
				// apri il browser
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.URLWEBSITE));
				break;
		}
		
		// The website button depends on the database as well. With no magazines stored, every
		// button starts the list download instead of opening its destination.
		if (intent != null){
			if (UIApplication.getMagazinesFromDB().size() > 0)
				startActivity(intent);
			else
				startToDownloadMagazines();
		}
	}
}
