/*
 * Wraps the ImageLoader singleton with one fixed set of options that keeps every loaded image in
 * memory and on disc.
 */
package it.common.Library;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows remote images through the shared ImageLoader, cached in memory and on disc.
 */
public class ImageLoaderCache {

	public DisplayImageOptions options;

	public ImageLoaderCache(Context context) {
		this.options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().build();
	}

	/**
	 * Loads the image at url into view.
	 */
	public void DisplayImage(String url, ImageView view) {
		// Every view reuses the options object built once in the constructor.
		ImageLoader.getInstance().displayImage(url, view, options);
	}
}
