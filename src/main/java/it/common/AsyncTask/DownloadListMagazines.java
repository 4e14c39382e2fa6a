/*
 * Requests the magazine list as a JSON array as soon as it is constructed and turns each element
 * into a Magazine. It then updates their assets, replaces the stored list through UIApplication
 * and posts UpdateDownloadListEvent(true). A JSON parse error or an HTTP failure posts
 * UpdateDownloadListEvent(false) instead.
 */
package it.common.AsyncTask;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import it.common.Application.UIApplication;
import it.common.Events.UpdateDownloadListEvent;
import it.common.Helpers.UpdateMagazinesAssetsHelper;
import it.common.Models.Magazine;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DownloadListMagazines {
	public ArrayList<Magazine> listMagazines;
	public Context context;
	public AsyncHttpClient client;
	public RequestParams params;

	public DownloadListMagazines(Context context) {
		this.context = context;

		client = new AsyncHttpClient();
		params = new RequestParams();

		// Construction alone starts the request; calling startDownload again sends another one.
		startDownload();
	}

	public void startDownload() {
		client.get("http://publisher.example/app/magazines/", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				try {
					// A fresh list for each response; saving happens only after the whole array
					// parses, so a parse error mid-array leaves the stored list untouched.
					listMagazines = new ArrayList<Magazine>();
					JSONArray tempList = new JSONArray(response);
					
					for (int i = 0; i < tempList.length(); i++) {
						listMagazines.add(new Magazine(tempList.getJSONObject(i)));
					}
					
					UpdateMagazinesAssetsHelper.updateMagazinesAssets(context, listMagazines);
					
					UIApplication.saveMagazinesListOnDisk(listMagazines);
					EventBus.getDefault().post(new UpdateDownloadListEvent(true));
				} catch (JSONException e) {
					e.printStackTrace();
					EventBus.getDefault().post(new UpdateDownloadListEvent(false));
				}
			}
			
			@Override
			public void onFailure(Throwable e, String response) {
				EventBus.getDefault().post(new UpdateDownloadListEvent(false));
				super.onFailure(e, response);
			}
		});
	}
}
