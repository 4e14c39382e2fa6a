/*
 * Checks the UIApplication lookups over a list written with saveMagazinesListOnDisk.
 */
package it.common.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import it.common.Models.Magazine;
import it.zaldezo.FSA.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UIApplicationTest extends AppTestCase {

	private Magazine magazine(String name, String lang, String category) {
		Magazine magazine = new Magazine();
		magazine.setName(name);
		magazine.setLang(lang);
		magazine.setCategory(category);
		return magazine;
	}

	private List<String> names(List<Magazine> magazines) {
		List<String> names = new ArrayList<String>();
		for (Magazine magazine : magazines)
			names.add(magazine.getName());
		return names;
	}

	@Test
	public void looksUpByIdAndByLanguageAndCategory() {
		ArrayList<Magazine> list = new ArrayList<Magazine>();
		list.add(magazine("A", "en", "garden"));
		list.add(magazine("B", "it", "garden"));
		list.add(magazine("C", "en", "home"));
		UIApplication.saveMagazinesListOnDisk(list);

		// Ids run from 1 in list order, so id 2 is B, and id 4, one past the last, finds nothing.
		assertEquals("B", UIApplication.getMagazineFromDBWithID(2).getName());
		assertNull(UIApplication.getMagazineFromDBWithID(4));
		// Language and category must both match, except that the language all matches every
		// language. all with garden gives A and B but not C, while en with garden gives only A.
		assertEquals(List.of("A"), names(UIApplication.getMagazinesFromDBWithFilter("en", "garden")));
		assertEquals(List.of("A", "B"), names(UIApplication.getMagazinesFromDBWithFilter("all", "garden")));
		assertEquals(List.of("C"), names(UIApplication.getMagazinesFromDBWithFilter("all", "home")));
	}
}
