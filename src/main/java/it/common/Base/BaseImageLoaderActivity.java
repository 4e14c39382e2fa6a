/*
 * Base activity that gives subclasses the shared Universal Image Loader singleton through
 * imageLoader.
 */
package it.common.Base;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseImageLoaderActivity extends Activity {

    protected ImageLoader imageLoader = ImageLoader.getInstance();

}
