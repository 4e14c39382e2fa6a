/*
 * Tests the PDF reader from start to end. It is launched with the intent the app builds itself,
 * then its title, orientation, page count and first page are read back. A missing file must close
 * it with the error toast.
 */
package com.tellabex.mupdf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import it.common.Application.UIApplication;
import it.zaldezo.FSA.AppTestCase;
import it.zaldezo.FSA.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MuPDFActivityTest extends AppTestCase {

	/** Starts the reader the way the catalogue screen does. */
	private MuPDFActivity open(String path) {
		// A throwaway caller is needed because startPDFActivity is given an activity to start
		// from. The test then launches the recorded intent itself.
		Activity caller = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		UIApplication.startPDFActivity(caller, path, "Spring catalogue");
		Intent intent = shadowOf(caller).getNextStartedActivity();
		return Robolectric.buildActivity(MuPDFActivity.class, intent).setup().get();
	}

	@Test
	public void showsEachPageRenderedFromTheFileWithTheRotationLocked() {
		String path = new File("stubs/data/app/catalogues/spring/spring.pdf").getAbsolutePath();
		MuPDFActivity reader = open(path);
		assertEquals("Spring catalogue", reader.getTitle().toString());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, reader.getRequestedOrientation());
		// The sample PDF has three pages, so this count comes straight from the core.
		assertEquals(3, reader.pager.getAdapter().getCount());

		// Pages are inserted at index 0, so the last child is the first page the pager created.
		ImageView page = (ImageView) reader.pager.getChildAt(reader.pager.getChildCount() - 1);
		Bitmap bitmap = ((BitmapDrawable) page.getDrawable()).getBitmap();
		assertEquals(reader.getResources().getDisplayMetrics().widthPixels, bitmap.getWidth());
		// A pixel in the middle, a quarter of the way down, must be neither white nor transparent,
		// which shows the core drew content.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 4);
		assertNotEquals(Color.WHITE, pixel);
		assertNotEquals(Color.TRANSPARENT, pixel);

		// With the landscape qualifier, a newly opened reader must request landscape instead.
		RuntimeEnvironment.setQualifiers("+land");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open(path).getRequestedOrientation());
	}

	@Test
	public void aMissingFileShowsAToastAndCloses() {
		MuPDFActivity reader = open("/no/such/catalogue.pdf");
		assertTrue(reader.isFinishing());
		assertEquals(reader.getString(R.string.error_open_pdf), ShadowToast.getTextOfLatestToast());
	}
}
