/*
 * Checks Utility's two device probes: isTablet under a phone and a tablet screen qualifier, and
 * checkConnection before and after setOnline(false).
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilityTest extends AppTestCase {

	@Test
	public void aPhoneScreenIsNoTabletAndATabletScreenIs() {
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
		assertFalse(Utility.isTablet(app()));
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp-mdpi");
		assertTrue(Utility.isTablet(app()));
	}

	@Test
	public void checkConnectionFollowsTheActiveNetwork() {
		assertTrue(Utility.checkConnection(app()));
		setOnline(false);
		assertFalse(Utility.checkConnection(app()));
	}
}
