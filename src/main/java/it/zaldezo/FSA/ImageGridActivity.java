/*
 * Shows a grid of numbered page thumbnails for one catalogue and returns the tapped page to the
 * activity that started it. onCreate reads the page count and page URL base from the intent extras
 * and sets up the image loader. It installs the adapter half a second later through a posted
 * runnable. Each cell builds its thumbnail address from that base and its own position. A tap puts
 * the zero-based position into the result intent and finishes, so the caller has to start this
 * screen for a result.
 */
package it.zaldezo.FSA;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

/**
 * pagina delle miniature dei cataloghi
 */
public class ImageGridActivity extends BaseImageLoaderActivity {
	/**
	 * Intent extras; null when the activity was started without any.
	 */
	public Bundle extras;

	/**
	 * Cell count reported by the adapter; zero yields an empty grid.
	 */
	public int numberOfPages;
	/**
	 * Base that thumbnail addresses are built from; the thumbnails live in a jpg folder one level
	 * above it.
	 */
	public String urlPages;
	public ImageGridActivity instance;

	// puntatori agli oggetti della classe
	public GridView gridView;

	/**
	 * Caches each thumbnail in memory and on disc, so scrolling back to a cell does not download
	 * it again.
	 */
	public DisplayImageOptions options;
	public String magazineFolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Orientation is requested before super.onCreate: tablets follow the sensor and phones
		// stay in portrait.
		if (Utility.isTablet(getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		
		RelativeLayout customTopBar = (RelativeLayout)findViewById(R.id.customTopBar);
		RelativeLayout customTopBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_top_bar, null);
		Utility.createCustomTopBar(ImageGridActivity.this, customTopBar, customTopBarLayout);

		instance = this;

		extras = getIntent().getExtras();

		gridView = (GridView) findViewById(R.id.gridview);

        // Without extras the grid gets zero cells and an empty URL base.
        if (extras == null){
            urlPages = "";
			numberOfPages = 0;
        }
		else {
			numberOfPages = extras.getInt("magazine-pages");
			urlPages = extras.getString("magazine-url-pages");
		}
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();

		/* inizializzazione ImageAdapter con delay
		 * per il caricamento delle immagini
		 */
		Handler myHandler = new Handler();
		// Until this fires, about 500 ms later, the grid has no adapter and shows nothing;
		// gridView is already assigned by the time the runnable reads it.
		myHandler.postDelayed(setImageAdapterWithDelay, 500);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent returnIntent = new Intent();
				// The position is zero-based, so tapping the cell labelled 3 sends 2. The caller
				// reads the "result" key; the same value also goes under IMAGE_POSITION.
				returnIntent.putExtra("result", position);
				returnIntent.putExtra(Utility.IMAGE_POSITION, position);
				// The result must be set before finish so that it reaches the caller's
				// onActivityResult.
				setResult(RESULT_OK, returnIntent);

				instance = null;
				finish();
			}
		});

	}

	public class ImageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return numberOfPages;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled cell when one is passed in, keeping its child views in a ViewHolder
		 * tag to skip lookups. It then labels the cell with the one-based page number and starts
		 * loading its thumbnail.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_image, null);

				holder = new ViewHolder();
				holder.thumb = (ImageView) convertView.findViewById(R.id.image);
				holder.txtNumPage = (TextView) convertView.findViewById(R.id.numPage);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			holder.txtNumPage.setText("" + (position + 1));

			// For position 0 and a base of base/pages/, this gives base/pages/../jpg/pagina1.jpg.
			String thumbUrl = urlPages + "../jpg/" + "pagina" + (position+1) + ".jpg";
				
			// avvia l'operazione di download della miniatura
			imageLoader.displayImage(null, holder.thumb);
			// Only a completed load triggers the fade-in; the listener's other callbacks keep
			// their empty defaults.
			imageLoader.displayImage(thumbUrl, holder.thumb, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Animation anim = AnimationUtils.loadAnimation(ImageGridActivity.this, R.anim.fade_in);
					holder.thumb.setAnimation(anim);
					anim.start();
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView thumb;
			TextView txtNumPage;
		}
	}
	private Runnable setImageAdapterWithDelay = new Runnable() {
		@Override
		public void run() {
			gridView.setAdapter(new ImageAdapter());
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
		// Stops pending thumbnail loads once the grid is no longer visible.
		imageLoader.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		instance = null;
		// Detaching the adapter drops the grid's references to its cells and their loading
		// callbacks.
		gridView.setAdapter(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		instance = null;
		gridView.setAdapter(null);
	}
}
