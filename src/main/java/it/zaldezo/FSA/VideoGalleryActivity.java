/*
 * Shows a list of videos fetched as a JSON array from a fixed URL, and opens VideoPlayer with an
 * item's "file_url" when its row is tapped. onCreate sets the orientation and top bar, stores the
 * activity in the static instance, initializes the shared image loader, shows the loader overlay
 * and calls downloadList. The request callback hides the overlay, parses the response into the
 * static items and attaches the adapter. The adapter and its click listeners read items,
 * imageLoader and instance statically, so all three must be set before rows are drawn.
 */
package it.zaldezo.FSA;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;

public class VideoGalleryActivity extends ListActivity {
	public String url;
	/**
	 * Each element is read by position for its "title", "desc", "icon" and "file_url" fields.
	 */
	public static JSONArray items;
	public static VideoGalleryActivity instance;
	public Callback requestCallBack;
	public static CommonGetAsyncTask request;
	public RelativeLayout progressBar;
	public static ImageLoader imageLoader;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// tablets follow the sensor, phones stay in portrait
		if (Utility.isTablet(this.getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_video);

		RelativeLayout customTopBar = (RelativeLayout) findViewById(R.id.customTopBar);
		RelativeLayout categoryTopBar = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_top_bar, null);
		Utility.createCustomTopBar(VideoGalleryActivity.this, customTopBar, categoryTopBar);

		// Set before the image loader and downloadList run, since both use it as their context.
		instance = this;

		url = "http://media.example/media/videos/";
		progressBar = (RelativeLayout) findViewById(R.id.loaderLayout);

		imageLoader = ImageLoader.getInstance();
		// Must happen before any getView call, because rows call displayImage on this loader.
		imageLoader.init(ImageLoaderConfiguration.createDefault(instance));

		progressBar.setVisibility(View.VISIBLE);
		downloadList();

	}

	public void downloadList() {
		requestCallBack = new Callback() {

			@Override
			public void onTaskComplete(String result) {
				progressBar.setVisibility(View.GONE);
				// An empty array attaches no adapter, so no rows are shown; an unparsable response
				// shows the toast instead.
				try {
					items = new JSONArray(result);
					if (items.length() > 0)
						setListAdapter(new EfficientAdapter(instance));

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(instance, R.string.error_connection_failed, Toast.LENGTH_LONG).show();
				}

			}
		};

		// The callback's onTaskComplete receives the response body as a string once the task
		// started by execute finishes.
		request = new CommonGetAsyncTask(requestCallBack, url, instance);
		request.execute();
	}

	static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return items.length();
		}

		/**
		 * The position itself is returned rather than the JSON object, so callers index items
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// The first inflation caches the row's child views in a holder stored as the view's
			// tag, and recycled rows reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row_activity_video_gallery, null);

				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			try {
				holder.title.setText(items.getJSONObject(position).getString("title"));
				holder.description.setText(items.getJSONObject(position).getString("desc"));
				// Clearing the icon first stops a recycled row from showing the previous item's
				// image while the new one loads.
				imageLoader.displayImage(null, holder.icon);
				imageLoader.displayImage(items.getJSONObject(position).getString("icon"), holder.icon);
				holder.icon.setTag(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// This is set again outside the try, so the tag holds the current position even when a
			// JSON field was missing.
			holder.icon.setTag(position);
			convertView.setOnClickListener(new View.OnClickListener() {
				private ViewHolder holderTouch;

				public void onClick(View v) {

					// The icon's tag always matches the row's current item: a row recycled from
					// position 0 to 7 carries 7, so it opens items[7]'s "file_url".
					holderTouch = (ViewHolder) v.getTag();
					int posVideo = (Integer) holderTouch.icon.getTag();

					Intent intent = new Intent(instance, VideoPlayer.class);

					try {
						intent.putExtra("urlVideo", items.getJSONObject(posVideo).getString("file_url"));
						instance.startActivity(intent);
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

		static class ViewHolder {
			TextView title;
			TextView description;
			ImageView icon;

		}

	}
}
