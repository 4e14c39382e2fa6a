/*
 * Tests the catalogue screen as it is reached from the main menu, fed from the stubs folder. Each
 * test opens it through openCatalogues, then presses buttons, confirms dialogs and checks the UI,
 * the file on disc and the download map. Tests that change what the server sends register a
 * context for the PDF path and remove it in finally, so later tests get the normal file.
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tellabex.mupdf.activity.MuPDFActivity;

import it.common.Application.UIApplication;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CataloguePreviewActivityTest extends AppTestCase {
	static final String SPRING_PDF = "stubs/data/app/catalogues/spring/spring.pdf";

	/**
	 * Kept so that a test can drive lifecycle steps such as pause after setup.
	 */
	private ActivityController<CataloguePreviewActivity> controller;

	private CataloguePreviewActivity openCatalogues() throws Exception {
		MainActivity main = startApp();
		main.btnCatalogue.performClick();
		// The screen is built from the intent that the main activity recorded, as Android would
		// start it.
		controller = Robolectric.buildActivity(CataloguePreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return controller.get();
	}

	private File springPdf() {
		// Where a download of the first catalogue lands: its asset folder, then the rev03 folder,
		// then the file name.
		return new File(UIApplication.getFilesPath() + "/spring/rev03/spring.pdf");
	}

	private String confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the positive button posted before the test checks the result. The
		// message is returned so that a test can inspect it.
		shadowOf(Looper.getMainLooper()).idle();
		return message;
	}

	@Test
	public void opensOnTheFirstCatalogueAndATapSelectsAnother() throws Exception {
		CataloguePreviewActivity screen = openCatalogues();
		assertEquals("Spring catalogue", screen.title.getText().toString());
		assertEquals("3 " + app().getString(R.string.pages), screen.countPages.getText().toString());
		// The cover loads asynchronously, so the test waits for it.
		waitFor(() -> screen.cover.getDrawable() != null);

		// The three thumbnails sit inside the first child of listThumbs. Tapping the second one
		// switches the title and the page count to that catalogue.
		ViewGroup thumbs = (ViewGroup) screen.listThumbs.getChildAt(0);
		assertEquals(3, thumbs.getChildCount());
		thumbs.getChildAt(1).performClick();
		assertEquals("Autumn catalogue", screen.title.getText().toString());
		assertEquals("2 " + app().getString(R.string.pages), screen.countPages.getText().toString());

		screen.findViewById(R.id.backButton).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void downloadsThePdfAndSavesTheFlagOnPause() throws Exception {
		CataloguePreviewActivity screen = openCatalogues();
		screen.btnDownloadRemove.performClick();
		// The confirmation shows the catalogue's weight before the download begins.
		assertTrue(confirm().contains("2 KB"));

		// Waiting for the completion toast means the progress and the file can then be checked.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(String.format(app().getString(R.string.download_complete_message), "Spring catalogue"), ShadowToast.getTextOfLatestToast());
		assertEquals(100, screen.progressDownload.getProgress());
		assertEquals(new File(SPRING_PDF).length(), springPdf().length());
		assertEquals(app().getString(R.string.remove_catalogue), screen.btnDownloadRemove.getText().toString());

		// The test relies on pause to write the downloaded flag to the database.
		controller.pause();
		assertTrue(UIApplication.getDatabase().fetchMagazines().get(0).getIsDownloaded());
	}

	@Test
	public void anEmptyStoreOpensWithTheLoaderShown() {
		CataloguePreviewActivity screen = Robolectric.buildActivity(CataloguePreviewActivity.class).setup().get();
		assertEquals(View.VISIBLE, screen.progressBar.getVisibility());
	}

	@Test
	public void aFailedDownloadIsReportedAndTheCatalogueStaysToDownload() throws Exception {
		// Only the PDF path answers 404, so the feed and the covers still load and only the
		// download fails.
		answerNotFound("/app/catalogues/spring/spring.pdf");
		try {
			CataloguePreviewActivity screen = openCatalogues();
			screen.btnDownloadRemove.performClick();
			confirm();
			waitFor(() -> ShadowToast.getLatestToast() != null);
			assertEquals(app().getString(R.string.error_download_pdf), ShadowToast.getTextOfLatestToast());
			// The in-memory list must not mark the catalogue as downloaded, and both the button
			// row and the label return to the download state.
			assertFalse(screen.listMagazines.get(0).getIsDownloaded());
			assertEquals(View.VISIBLE, screen.layoutDownloadBrowseBtn.getVisibility());
			assertEquals(app().getString(R.string.download_catalogue), screen.btnDownloadRemove.getText().toString());
		} finally {
			server.removeContext("/app/catalogues/spring/spring.pdf");
		}
	}

	@Test
	public void offlineTheDownloadDoesNotStart() throws Exception {
		CataloguePreviewActivity screen = openCatalogues();
		setOnline(false);
		screen.btnDownloadRemove.performClick();
		confirm();
		assertEquals(app().getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
		// No entry was added to the download map, so nothing started.
		assertTrue(Utility.mapDownloadFiles.isEmpty());
		assertEquals(View.VISIBLE, screen.layoutDownloadBrowseBtn.getVisibility());
	}

	@Test
	public void stopCancelsTheDownloadAndDeletesThePartialFile() throws Exception {
		byte[] pdf = Files.readAllBytes(Paths.get(SPRING_PDF));
		CountDownLatch release = new CountDownLatch(1);
		// The handler announces the full length but sends only half, then blocks on the latch. The
		// download stays in progress with a partial file on disc.
		server.createContext("/app/catalogues/spring/spring.pdf", exchange -> {
			exchange.sendResponseHeaders(200, pdf.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(pdf, 0, pdf.length / 2);
				out.flush();
				release.await(20, TimeUnit.SECONDS);
				out.write(pdf, pdf.length / 2, pdf.length - pdf.length / 2);
			} catch (Exception e) {
				// the app has gone away
			}
		});
		try {
			CataloguePreviewActivity screen = openCatalogues();
			screen.btnDownloadRemove.performClick();
			confirm();
			// Waits until some bytes have arrived and the partial file exists before stopping.
			waitFor(() -> screen.progressDownload.getProgress() > 0 && springPdf().exists());
			assertEquals(View.VISIBLE, screen.layoutDownloadingBtn.getVisibility());

			screen.btnStopDownload.performClick();
			// Stopping deletes the partial file and removes the catalogue's entry, keyed by its
			// name, from the download map.
			assertFalse(springPdf().exists());
			assertNull(Utility.mapDownloadFiles.get("Spring catalogue"));
			assertEquals(View.VISIBLE, screen.layoutDownloadBrowseBtn.getVisibility());
			assertEquals(app().getString(R.string.download_catalogue), screen.btnDownloadRemove.getText().toString());
		} finally {
			// Releasing the latch lets the blocked handler thread finish before the route is
			// removed.
			release.countDown();
			server.removeContext("/app/catalogues/spring/spring.pdf");
		}
	}

	@Test
	public void aDownloadedCatalogueOpensInTheReaderAndCanBeRemoved() throws Exception {
		// Copying the PDF to the download path first makes the screen open with the catalogue
		// already counted as downloaded.
		assertTrue(springPdf().getParentFile().mkdirs());
		Files.copy(Paths.get(SPRING_PDF), springPdf().toPath());
		CataloguePreviewActivity screen = openCatalogues();
		assertEquals(app().getString(R.string.remove_catalogue), screen.btnDownloadRemove.getText().toString());

		screen.btnBrowse.performClick();
		Intent reader = shadowOf(screen).getNextStartedActivity();
		assertEquals(MuPDFActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets the local file as intent data and the title in the name extra.
		assertEquals(springPdf().getPath(), reader.getData().getPath());
		assertEquals("Spring catalogue", reader.getStringExtra("name"));

		screen.btnDownloadRemove.performClick();
		confirm();
		assertFalse(springPdf().exists());
		assertEquals(app().getString(R.string.download_catalogue), screen.btnDownloadRemove.getText().toString());
	}

	@Test
	public void browseStreamsACatalogueThatIsNotDownloaded() throws Exception {
		CataloguePreviewActivity screen = openCatalogues();
		screen.btnBrowse.performClick();
		// With no local file, browse opens the image pager with the remote pages folder, the page
		// count and the name.
		Intent pager = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals("http://publisher.example/app/catalogues/spring/pages/", pager.getStringExtra("magazine-url-pages"));
		assertEquals(3, pager.getIntExtra("magazine-pages", 0));
		assertEquals("Spring catalogue", pager.getStringExtra("magazine-name"));

		setOnline(false);
		screen.btnBrowse.performClick();
		// When offline, browse starts nothing and shows the connection error.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals(app().getString(R.string.error_connection_failed), ShadowToast.getTextOfLatestToast());
	}
}
