package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;


import it.common.Application.UIApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startsFromTheManifestAndShowsTheHomeButtons() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof UIApplication);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertEquals(app.getString(R.string.catalogue), ((Button) main.findViewById(R.id.btnCatalogue)).getText());
		assertEquals(app.getString(R.string.video_gallery), ((Button) main.findViewById(R.id.btnVideoGallery)).getText());
		assertEquals(app.getString(R.string.web_site), ((Button) main.findViewById(R.id.btnWebSite)).getText());
	}
}
