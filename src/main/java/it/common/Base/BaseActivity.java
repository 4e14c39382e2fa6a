package it.common.Base;

import android.app.Activity;

/**
 * Base class of the app's own activities.
 */
public abstract class BaseActivity extends Activity {

}
