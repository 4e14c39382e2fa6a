/*
 * Tests the remote page viewer. Pages load from the server one by one, and a failing page must
 * show a toast and a delete icon. The grid screen must list every page and send the chosen one
 * back so that the pager turns to it.
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ImagePagerActivityTest extends AppTestCase {
	static final String PAGES = "http://publisher.example/app/catalogues/spring/pages/";

	/** Starts the pager the way the catalogue screen does, on the spring catalogue. */
	private ImagePagerActivity openPager() {
		// The extras match what the catalogue screen sends: the pages folder, a count of three and
		// the name.
		Intent intent = new Intent(app(), ImagePagerActivity.class);
		intent.putExtra("magazine-url-pages", PAGES);
		intent.putExtra("magazine-pages", 3);
		intent.putExtra("magazine-name", "Spring catalogue");
		return Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
	}

	/** The page the pager shows for a position. */
	private View page(ImagePagerActivity pager, int position) {
		for (int i = 0; i < pager.pager.getChildCount(); i++) {
			View child = pager.pager.getChildAt(i);
			// Pages are laid out side by side, one pager width apart, so position times width
			// finds a page. A page that isn't laid out gives null.
			if (child.getLeft() == position * pager.pager.getWidth())
				return child;
		}
		return null;
	}

	/** The width of the thumbnail a grid cell shows, 0 while none is loaded. */
	private int thumbWidth(View cell) {
		Drawable thumb = ((ImageView) cell.findViewById(R.id.image)).getDrawable();
		// Anything other than a loaded bitmap counts as 0, so waitFor keeps polling until the
		// thumbnail is there.
		return thumb instanceof BitmapDrawable && ((BitmapDrawable) thumb).getBitmap() != null ? ((BitmapDrawable) thumb).getBitmap().getWidth() : 0;
	}

	@Test
	public void eachPageIsLoadedFromTheServerAndAMissingOneShowsTheFailure() throws Exception {
		// Position 1 maps to pagina2.jpg, because file numbers start at 1 while positions start at
		// 0.
		answerNotFound("/app/catalogues/spring/pages/pagina2.jpg");
		try {
			ImagePagerActivity pager = openPager();
			assertEquals(3, pager.pager.getAdapter().getCount());
			View first = page(pager, 0), second = page(pager, 1);
			ImageViewTouch image = (ImageViewTouch) first.findViewById(R.id.image);
			// Waits for both outcomes: the first page decoded, and the toast from the failed
			// second page.
			waitFor(() -> image.getDrawable() instanceof FastBitmapDrawable && ShadowToast.getLatestToast() != null);
			assertEquals(150, ((FastBitmapDrawable) image.getDrawable()).getBitmap().getWidth());
			assertEquals(View.GONE, first.findViewById(R.id.loading).getVisibility());

			// The failure shows an input/output error toast and puts the platform delete icon in
			// place of the page.
			assertEquals("Input/Output error", ShadowToast.getTextOfLatestToast());
			ImageView failed = (ImageView) second.findViewById(R.id.image);
			assertEquals(android.R.drawable.ic_delete, shadowOf(failed.getDrawable()).getCreatedFromResId());
			assertEquals(View.GONE, second.findViewById(R.id.loading).getVisibility());
		} finally {
			server.removeContext("/app/catalogues/spring/pages/pagina2.jpg");
		}
	}

	@Test
	public void theGridShowsEveryPageAndATapTurnsThePagerToIt() throws Exception {
		ImagePagerActivity pager = openPager();
		pager.btnGridPages.performClick();
		// The grid is started for a result, and the test launches it from the recorded intent
		// itself.
		Intent grid = shadowOf(pager).getNextStartedActivityForResult().intent;
		ImageGridActivity gridScreen = Robolectric.buildActivity(ImageGridActivity.class, grid).setup().get();
		// Advancing the clock half a second runs any delayed work posted during setup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		ViewGroup cells = gridScreen.gridView;
		// All three cells must exist, each showing a 45-pixel-wide thumbnail, before the labels
		// are checked.
		waitFor(() -> cells.getChildCount() == 3 && thumbWidth(cells.getChildAt(0)) == 45
				&& thumbWidth(cells.getChildAt(1)) == 45 && thumbWidth(cells.getChildAt(2)) == 45);
		// Labels count from 1 while cell positions count from 0.
		for (int i = 0; i < 3; i++)
			assertEquals("" + (i + 1), ((TextView) cells.getChildAt(i).findViewById(R.id.numPage)).getText().toString());

		gridScreen.gridView.performItemClick(cells.getChildAt(2), 2, 2);
		assertTrue(gridScreen.isFinishing());
		// The two activities were built separately, so the grid's result intent is handed to the
		// pager by hand.
		shadowOf(pager).receiveResult(grid, Activity.RESULT_OK, shadowOf(gridScreen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The pager turns to position 2, the third page, and is visible.
		assertEquals(2, pager.pager.getCurrentItem());
		assertEquals(View.VISIBLE, pager.pager.getVisibility());
	}
}
