/*
 * Exercises MagazineDatabase through the app's shared instance. It covers a round trip of every
 * field, all-or-nothing batch writes, and how ids are numbered after the two kinds of delete-all.
 */
package it.common.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.common.Application.UIApplication;
import it.common.Helpers.ConverterHelper;
import it.common.Models.Magazine;
import it.zaldezo.FSA.AppTestCase;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MagazineDatabaseTest extends AppTestCase {

	private Magazine magazine(String name, int id) {
		Magazine magazine = new Magazine();
		magazine.setName(name);
		magazine.setId(id);
		return magazine;
	}

	@Test
	public void aSavedCatalogueComesBackWithEveryFieldAndItsNewId() {
		MagazineDatabase db = UIApplication.getDatabase();
		// ID_NEWOBJECT asks the database to assign the id. The save writes that id back into this
		// same object, so it reads 1 afterwards.
		Magazine saved = magazine("Spring catalogue", MagazineDatabase.ID_NEWOBJECT);
		saved.setCategory("garden");
		saved.setLang("en");
		saved.setRevision(3);
		saved.setPages(12);
		saved.setWeight("2 KB");
		saved.setDesc("Garden furniture");
		saved.setFormat("pdf");
		saved.setUrlPdf("http://publisher.example/spring.pdf");
		saved.setUrlPages("http://publisher.example/pages/");
		saved.setUrlImage("http://publisher.example/spring.jpg");
		saved.setIsDownloaded(true);
		saved.setAssetsDir("/files/spring/");
		saved.setLastSyncDate(ConverterHelper.parseDate("2024-05-06"));
		assertTrue(db.saveMagazine(saved));

		List<Magazine> fetched = db.fetchMagazines();
		assertEquals(1, fetched.size());
		// Prefixing both sides with id= keeps the failure message readable.
		assertEquals("id=1", "id=" + saved.getId());
		// Comparing the toString output checks every field in one assertion.
		assertEquals(saved.toString(), fetched.get(0).toString());
	}

	@Test
	public void saveMagazinesAndSynchroRollBackAndFailWhenOneSaveFails() {
		// A getter that throws makes the save of this one object fail partway through.
		Magazine failing = new Magazine() {
			@Override
			public String getCategory() {
				throw new IllegalStateException("unreadable");
			}
		};
		assertFalse(UIApplication.getDatabase().saveMagazines(Arrays.asList(magazine("A", -1), magazine("B", -1), failing)));
		// A and B were written before the failure, yet they must be gone: the batch is rolled back
		// as a whole.
		assertTrue(UIApplication.getDatabase().fetchMagazines().isEmpty());

		assertTrue(UIApplication.getDatabase().saveMagazine(magazine("C", -1)));
		assertFalse(UIApplication.getDatabase().performSynchro(Arrays.asList(magazine("D", -1), failing)));
		// performSynchro fails the same way and leaves the earlier row C in place.
		assertEquals("C", UIApplication.getDatabase().fetchMagazines().get(0).getName());
	}

	@Test
	public void deletingAllRenumbersFromOneAndOnlyTheFullDeleteRemovesRowZero() {
		MagazineDatabase db = UIApplication.getDatabase();
		// The row with id 0 is the one that the partial delete keeps.
		assertTrue(db.saveMagazines(Arrays.asList(magazine("fixed", 0), magazine("A", -1), magazine("B", -1))));

		assertTrue(db.deleteAllMagazines(false));
		assertEquals(Arrays.asList(0L), ids(db.fetchMagazines()));
		// After the partial delete, new rows are numbered from 1 again, next to the kept row 0.
		assertTrue(db.performSynchro(Arrays.asList(magazine("C", -1), magazine("D", -1))));
		assertEquals(Arrays.asList(0L, 1L, 2L), ids(db.fetchMagazines()));

		assertTrue(db.deleteAllMagazines(true));
		assertTrue(db.fetchMagazines().isEmpty());
		// After the full delete, numbering also starts at 1.
		assertTrue(db.saveMagazine(magazine("E", -1)));
		assertEquals(Arrays.asList(1L), ids(db.fetchMagazines()));
	}

	private List<Long> ids(List<Magazine> magazines) {
		return magazines.stream().map(Magazine::getId).collect(java.util.stream.Collectors.toList());
	}
}
