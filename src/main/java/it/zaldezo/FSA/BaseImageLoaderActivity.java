/*
 * Base activity that gives subclasses the shared ImageLoader singleton through a protected field.
 */
package it.zaldezo.FSA;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseImageLoaderActivity extends Activity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
