/*
 * Builds Magazine objects from one JSON feed entry and checks the defaults and derived paths that
 * the constructor fills in.
 */
package it.common.Models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.common.Application.UIApplication;
import it.zaldezo.FSA.AppTestCase;

import org.json.JSONObject;
import org.junit.Test;

public class MagazineTest extends AppTestCase {

	private JSONObject entry() throws Exception {
		return new JSONObject("{name: 'Spring', pages: 3, url: 'http://publisher.example/a/spring-2024.pdf',"
				+ " 'url-pages': 'p/', image: 'i.jpg', 'magazine-format': 'pdf', weight: '2 KB', desc: 'd', lang: 'en'}");
	}

	@Test
	public void aFeedEntryWithoutRevisionOrCategoryGetsTheDefaultsAndItsAssetsFolder() throws Exception {
		Magazine magazine = new Magazine(entry());
		// With no revision key the revision is 1, which becomes the two-digit folder rev01/.
		assertEquals(1, magazine.getRevision());
		assertEquals("rev01/", magazine.getRevisionPath());
		assertEquals("common", magazine.getCategory());
		// The asset folder is the files path plus the file name without .pdf. The file name is the
		// last segment of the url.
		assertEquals(UIApplication.getFilesPath() + "/spring-2024/", magazine.getAssetsDir());
		assertEquals("spring-2024.pdf", magazine.getFileName());
	}

	@Test
	public void aMissingKeyStopsTheParseWhereItIs() throws Exception {
		JSONObject entry = entry();
		entry.remove("weight");
		Magazine magazine = new Magazine(entry);
		// format is read before weight and stays set. Every field after the missing key stays
		// null, the category default included, and the constructor doesn't throw.
		assertEquals("pdf", magazine.getFormat());
		assertNull(magazine.getWeight());
		assertNull(magazine.getDesc());
		assertNull(magazine.getCategory());
		assertNull(magazine.getAssetsDir());
	}
}
