/*
 * Base activity that, once created, sets its requested orientation to whatever
 * SystemHelper.getScreenOrientation returns for it.
 */
package com.tellabex.mupdf.activity;

import android.os.Bundle;

import it.common.Base.BaseActivity;
import it.common.Helpers.SystemHelper;

public abstract class AbstractLockRotationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(SystemHelper.getScreenOrientation(this));
	}
}
