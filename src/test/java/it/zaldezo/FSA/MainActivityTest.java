/*
 * Checks MainActivity against the feed served under /app/magazines/. An online start stores three
 * magazines and downloads their covers, and the buttons open the catalogue, web and browser
 * screens. An offline start or a 404 feed shows the connection error toast. Each test calls
 * startApp after any setOnline or answerNotFound, then reads the result from UIApplication's
 * database and files folder. Stored magazines keep feed order (spring, autumn, winter), which the
 * index checks rely on.
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import it.common.Application.UIApplication;
import it.common.Models.Magazine;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTestCase {

	/**
	 * Local path of a magazine file, laid out as files/<name>/<revision>/<name><extension>;
	 * asset("spring", "rev03", ".jpg") gives <files>/spring/rev03/spring.jpg.
	 */
	private File asset(String name, String revision, String extension) {
		return new File(UIApplication.getFilesPath() + "/" + name + "/" + revision + "/" + name + extension);
	}

	@Test
	public void onlineStartStoresTheFeedAndDownloadsTheCovers() throws Exception {
		MainActivity main = startApp();
		assertEquals(app().getString(R.string.catalogue), ((Button) main.findViewById(R.id.btnCatalogue)).getText());
		assertEquals(app().getString(R.string.video_gallery), ((Button) main.findViewById(R.id.btnVideoGallery)).getText());
		assertEquals(app().getString(R.string.web_site), ((Button) main.findViewById(R.id.btnWebSite)).getText());

		List<Magazine> stored = UIApplication.getDatabase().fetchMagazines();
		assertEquals(3, stored.size());
		assertEquals("Spring catalogue", stored.get(0).getName());
		assertEquals(3, stored.get(0).getPages());
		assertEquals("garden", stored.get(0).getCategory());
		// The revision number is stored as a folder path with two digits and a trailing slash, so
		// revision 3 becomes "rev03/" and 12 becomes "rev12/".
		assertEquals("rev03/", stored.get(0).getRevisionPath());
		assertEquals("common", stored.get(1).getCategory());
		assertEquals("rev12/", stored.get(1).getRevisionPath());
		assertEquals("rev01/", stored.get(2).getRevisionPath());

		// Covers download in the background, so the test polls. Autumn's cover must reach the
		// served file's full length, which shows the download finished and did not merely start.
		long size = new File("stubs/data/app/catalogues/autumn/autumn.jpg").length();
		waitFor(() -> asset("spring", "rev03", ".jpg").length() > 0 && asset("winter", "rev01", ".jpg").length() > 0
				&& asset("autumn", "rev12", ".jpg").length() == size);

		main.btnCatalogue.performClick();
		assertEquals(CataloguePreviewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theImagePagerHandlerOpensThePagesOfTheFirstCatalogue() throws Exception {
		MainActivity main = startApp();
		// Called with a null view; the pager it opens must hold the first magazine's three pages,
		// the first URL ending in pagina1.jpg.
		main.onImagePagerClick(null);
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(3, pager.pager.getAdapter().getCount());
		assertEquals("http://publisher.example/app/catalogues/spring/pages/pagina1.jpg", pager.imageUrls[0]);
	}

	@Test
	public void theVideoButtonOpensTheChannelInAppAndTheSiteButtonTheBrowser() throws Exception {
		MainActivity main = startApp();
		// The video button stays inside the app in a WebActivity loading the channel URL, while
		// the site button hands its URL to an ACTION_VIEW intent.
		main.btnVideo.performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity screen = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals(Utility.URLYOUTUBE, shadowOf(screen.webView).getLastLoadedUrl());

		main.btnWebSite.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Utility.URLWEBSITE, browser.getDataString());
	}

	@Test
	public void offlineStartShowsTheToastAndTheCatalogueButtonDownloadsAgain() throws Exception {
		setOnline(false);
		MainActivity main = startApp();
		assertEquals(app().getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(UIApplication.getMagazinesFromDB().isEmpty());

		setOnline(true);
		// Back online with an empty store, the catalogue button starts no screen; instead it shows
		// loadingDialog and fetches the feed again, and the dialog closes once three magazines are
		// stored.
		main.btnCatalogue.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.loadingDialog.isShowing());
		waitFor(() -> !main.loadingDialog.isShowing());
		assertEquals(3, UIApplication.getMagazinesFromDB().size());
	}

	@Test
	public void aFeedThatFailsShowsTheErrorToast() throws Exception {
		// The feed request answers 404; the finally drops that context so it does not outlast this
		// test.
		answerNotFound("/app/magazines/");
		try {
			startApp();
			assertEquals(app().getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
		} finally {
			server.removeContext("/app/magazines/");
		}
	}

	@Test
	public void aRevisionTheFeedNoLongerListsIsDeletedAndAPdfOnDiskIsFlagged() throws Exception {
		// Builds a local list from the served feed with spring's revision set to 2, one behind the
		// feed's 3, and saves it as a previous run would have.
		JSONArray feed = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/app/magazines/index.json")), "UTF-8"));
		feed.getJSONObject(0).put("revision", 2);
		ArrayList<Magazine> local = new ArrayList<Magazine>();
		for (int i = 0; i < feed.length(); i++)
			local.add(new Magazine(feed.getJSONObject(i)));
		UIApplication.saveMagazinesListOnDisk(local);
		File oldPdf = asset("spring", "rev02", ".pdf"), pdf = asset("autumn", "rev12", ".pdf");
		// mkdirs returns false for a folder that already exists, so these asserts need a files
		// folder without these revisions.
		assertTrue(oldPdf.getParentFile().mkdirs() && oldPdf.createNewFile());
		assertTrue(pdf.getParentFile().mkdirs() && pdf.createNewFile());

		startApp();
		// The start must delete the rev02 folder the feed no longer lists, leave spring unflagged
		// since rev03 has no PDF, and flag autumn, whose rev12 PDF is on disk.
		assertFalse(oldPdf.getParentFile().exists());
		List<Magazine> stored = UIApplication.getDatabase().fetchMagazines();
		assertFalse(stored.get(0).getIsDownloaded());
		assertTrue(stored.get(1).getIsDownloaded());
		assertEquals(3, stored.size());
	}
}
