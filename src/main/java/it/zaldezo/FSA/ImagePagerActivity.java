/*
 * Shows the pages of one catalogue full screen as a swipeable, zoomable pager and lets the user
 * jump to a page through the thumbnail grid. onCreate turns the page count and URL base from the
 * intent into one address per page. It then configures the image loader with size-capped caches
 * and hands the addresses to the pager adapter. The grid button passes the same count and base on
 * to ImageGridActivity for a result under request code 1. When a page index comes back, the pager
 * is hidden and, half a second later, shown again directly at that page.
 */
package it.zaldezo.FSA;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Visualizzazione pagine del catalogo scaricato
 */
public class ImagePagerActivity extends BaseImageLoaderActivity {
	public Bundle extras;
	/**
	 * Library-wide singleton loader, configured below in onCreate.
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();
	
	public DisplayImageOptions options;

	/**
	 * Page count from the intent; it also sets the length of imageUrls.
	 */
	public int pages;
	/**
	 * Zero-based page index returned by the grid, kept here so the delayed runnable can read it.
	 */
	public int result;

	/**
	 * Base URL of the full-size pages; null when no extras were passed.
	 */
	public String url;
	public String[] imageUrls;

	// puntatori agli oggetti della classe
	public ImagePagerActivity instance;
	public Button btnGridPages;
	public ViewPager pager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Same rule as the grid screen: orientation follows the sensor on tablets and stays
		// portrait on phones, and it is requested before super.onCreate.
		if (Utility.isTablet(getApplicationContext()))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		
		RelativeLayout customTopBar = (RelativeLayout)findViewById(R.id.customTopBar);
		RelativeLayout customTopBarLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.custom_top_bar, null);
		Utility.createCustomTopBar(ImagePagerActivity.this, customTopBar, customTopBarLayout);

		instance = this;

		extras = getIntent().getExtras();

		btnGridPages = (Button) findViewById(R.id.btnGridPages);
		pager = (ViewPager) findViewById(R.id.pager);

		// inizializzazione elementi in base all'intent
		if (extras == null){
            url = null;
			pages = 0;
        }
		else{
			url =  extras.getString("magazine-url-pages");
			pages = extras.getInt("magazine-pages");
		}

		// One address per page. With pages 3 and base base/pages/, the entries run from
		// base/pages/pagina1.jpg to base/pages/pagina3.jpg at indexes 0 to 2, matching the pager
		// positions.
		imageUrls = new String[pages];
		for (int i = 0; i < pages; i++)
			imageUrls[i] = url + "pagina" + (i+1) + ".jpg";

		// Decodes with power-of-two downsampling and caches each page in memory and on disc.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

		// Bitmaps kept in memory are capped at 768 by 1024 pixels, and disc copies are saved at
		// that size as JPEG at quality 100.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions).memoryCacheExtraOptions(768, 1024)
				.discCacheExtraOptions(768, 1024, Bitmap.CompressFormat.JPEG, 100)
				.build();
		imageLoader.init(config);

		pager.setAdapter(new ImagePagerAdapter(imageUrls));
		pager.setCurrentItem(0);

		btnGridPages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(instance, ImageGridActivity.class);
				intent.putExtra("magazine-pages", pages);
				intent.putExtra("magazine-url-pages", url);
				// Request code 1 is the one onActivityResult checks.
				startActivityForResult(intent, 1);
			}
		});
	}
	// gestione callback activity con selezione pagina
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Leaving the grid with back gives RESULT_CANCELED and keeps the current page. The -1 is
		// only the fallback for a result that carries no index.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			result = data.getIntExtra("result", -1);

			if (result != -1) {
				pager.setVisibility(View.INVISIBLE);

				Handler myHandler = new Handler();
				// The jump happens 500 ms later in showImageWithDelay, and the pager stays
				// invisible until then.
				myHandler.postDelayed(showImageWithDelay, 500);
			}
		}
	}

	private Runnable showImageWithDelay = new Runnable() {
		@Override
		public void run() {
			pager.setVisibility(View.VISIBLE);
			// Passing false turns off smooth scrolling, so the pager lands directly on the chosen
			// page. For example, the third thumbnail gives 2, which shows pagina3.jpg.
			pager.setCurrentItem(result, false);
		}
	};

	/**
	 * Each page is a freshly inflated layout with a zoomable image and a spinner. instantiateItem
	 * adds it to the pager and returns it as the page key, destroyItem removes it, and
	 * isViewFromObject matches the two by equality. No state is saved or restored.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private String[] images;
		private LayoutInflater inflater;

		ImagePagerAdapter(String[] images) {
			this.images = images;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(View view, int position) {
			View imageLayout = inflater.inflate(R.layout.item_pager_image, null);
			final ImageViewTouch imageView = (ImageViewTouch) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);

			imageLoader.displayImage(null, imageView);
			// The listener keeps the spinner and double-tap zoom in step with the load. While
			// loading, the spinner is on and zoom is off; when the load completes, the spinner
			// goes off and zoom comes back on.
			imageLoader.displayImage(images[position], imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					imageView.setDoubleTapEnabled(false);
					spinner.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					String message = null;
					
					switch (failReason.getType()){
					case IO_ERROR:
						message = "Input/Output error";
						break;
					case OUT_OF_MEMORY:
						message = "Out Of Memory error";
						break;
					case UNKNOWN:
						message = "Unknown error";
						break;
					}
					
					Toast.makeText(ImagePagerActivity.this, message,
							Toast.LENGTH_SHORT).show();
					
					// On failure the page shows the platform delete icon instead of the scan. Zoom
					// stays off, because only a completed load turns it back on.
					spinner.setVisibility(View.GONE);
					imageView.setImageResource(android.R.drawable.ic_delete);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
					imageView.setDoubleTapEnabled(true);
					
					Animation anim = AnimationUtils.loadAnimation(ImagePagerActivity.this, R.anim.fade_in);
					imageView.setAnimation(anim);
					anim.start();
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {}

			});

			((ViewPager) view).addView(imageLayout, 0);
			// Returning the layout makes it the key that isViewFromObject compares with the
			// pager's child views.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Halts running page loads while the activity is stopped.
		imageLoader.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		instance = null;
		// Clearing the adapter releases the page layouts.
		pager.setAdapter(null);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		instance = null;
		pager.setAdapter(null);
	}
}
