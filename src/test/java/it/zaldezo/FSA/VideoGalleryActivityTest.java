/*
 * Checks VideoGalleryActivity against the list served under /media/videos/. Each row shows a
 * video's title and description, and a tap starts VideoPlayer with that video's URL. A failed
 * request hides the progress bar without ever setting an adapter.
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class VideoGalleryActivityTest extends AppTestCase {

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheVideosAndATapPlaysOne() throws Exception {
		VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
		ListView list = gallery.getListView();
		// The list loads in the background; the wait ends only once the progress bar is gone and
		// both rows exist.
		waitFor(() -> gallery.progressBar.getVisibility() == View.GONE && list.getChildCount() == 2);
		assertEquals("Inside the factory", text(list.getChildAt(0), R.id.title));
		assertEquals("How the furniture is made", text(list.getChildAt(0), R.id.description));
		assertEquals("The showroom", text(list.getChildAt(1), R.id.title));
		assertEquals("A walk through the new showroom", text(list.getChildAt(1), R.id.description));

		// Tapping the second row must pass its file URL to VideoPlayer in the urlVideo extra; the
		// player hands that URL to its VideoView and starts playing.
		list.getChildAt(1).performClick();
		Intent play = shadowOf(gallery).getNextStartedActivity();
		assertEquals(VideoPlayer.class.getName(), play.getComponent().getClassName());
		String video = "http://media.example/media/videos/files/showroom.mp4";
		assertEquals(video, play.getStringExtra("urlVideo"));

		VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, play).setup().get();
		assertEquals(video, shadowOf(player.videoView).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(player.videoView).getCurrentVideoState());
	}

	@Test
	public void aFailedRequestHidesTheLoaderAndLeavesTheListEmpty() throws Exception {
		answerNotFound("/media/videos/");
		try {
			VideoGalleryActivity gallery = Robolectric.buildActivity(VideoGalleryActivity.class).setup().get();
			waitFor(() -> gallery.progressBar.getVisibility() == View.GONE);
			// With the request failing no adapter is set, so the list stays empty rather than
			// showing zero rows.
			assertNull(gallery.getListAdapter());
		} finally {
			server.removeContext("/media/videos/");
		}
	}
}
