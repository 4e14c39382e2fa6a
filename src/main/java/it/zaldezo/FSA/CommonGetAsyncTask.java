/*
 * Both fields are set once in the constructor and read by the two AsyncTask steps. doInBackground
 * turns the response into one UTF-8 string, and onPostExecute hands that string on.
 */
package it.zaldezo.FSA;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.io.IOUtils;

/**
 * Esegue una GET in background e consegna il corpo della risposta al Callback sul thread principale.
 * Una richiesta fallita consegna una stringa vuota.
 */
public class CommonGetAsyncTask extends AsyncTask<Void, Void, String> {
	public Callback callback;
	public String url;

	public CommonGetAsyncTask(Callback callback, String url, Context context) {
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... voids) {
		try {
			InputStream input = new URL(url).openStream();
			try {
				return IOUtils.toString(input, "UTF-8");
			} finally {
				input.close();
			}
		} catch (Exception e) {
			// Every failure ends here, from a malformed address to a broken read, so the callback
			// can't tell a failed request from an empty body.
			Log.d("TEST", "GET " + url + " failed: " + e);
			return "";
		}
	}

	@Override
	protected void onPostExecute(String result) {
		callback.onTaskComplete(result);
	}
}
