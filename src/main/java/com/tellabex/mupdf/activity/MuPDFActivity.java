/*
 * Builds the reader around one core object that owns the open document, and fails fast if that
 * object can't be built. After the core exists, onCreate sets the title and makes a ViewPager its
 * whole content. PagesAdapter asks the core for the page count, and then for each page as a bitmap
 * sized to the screen width. onDestroy passes the end of the activity on to the core.
 */
package com.tellabex.mupdf.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.tellabex.mupdf.MuPDFCore;

import it.zaldezo.FSA.R;

/**
 * Lettore del PDF scaricato: il percorso arriva come data dell'intent, il titolo nell'extra "name".
 * Mostra una pagina per schermata.
 */
public class MuPDFActivity extends AbstractLockRotationActivity {
	public MuPDFCore core;
	public ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			core = new MuPDFCore(getIntent().getData().getPath());
		} catch (Exception e) {
			Log.e("TEST", "Cannot open PDF " + getIntent().getData(), e);
			Toast.makeText(this, R.string.error_open_pdf, Toast.LENGTH_LONG).show();
			// The return matters: without it, onCreate would go on to build the pager around a
			// null core.
			finish();
			return;
		}

		setTitle(getIntent().getStringExtra("name"));
		pager = new ViewPager(this);
		pager.setAdapter(new PagesAdapter());
		setContentView(pager);
	}

	/**
	 * Ogni pagina e' un'immagine disegnata dal core alla larghezza dello schermo.
	 */
	private class PagesAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return core.countPages();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			ImageView page = new ImageView(MuPDFActivity.this);
			try {
				// A page that fails to draw still gets an empty ImageView, so the pager keeps one
				// view for every position.
				page.setImageBitmap(core.drawPage(position, getResources().getDisplayMetrics().widthPixels));
			} catch (Exception e) {
				Log.e("TEST", "Cannot draw page " + position, e);
			}
			((ViewPager) container).addView(page, 0);
			return page;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// core stays null when its constructor threw, and the finished activity still reaches
		// onDestroy.
		if (core != null)
			core.onDestroy();
	}
}
