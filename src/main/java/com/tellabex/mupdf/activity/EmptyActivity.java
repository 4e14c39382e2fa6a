/*
 * Bare activity with no layout; its only action on creation is writing a debug log entry.
 */
package com.tellabex.mupdf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class EmptyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TEST","EMPTY ACTIVITY");
	}
}
