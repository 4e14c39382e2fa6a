/*
 * Base of the Robolectric tests. The first test starts one HttpServer serving the stubs/data
 * folder, and it is kept for the whole run. Helpers launch the app, switch connectivity, override
 * single routes and wait for background work. The server and the app's state are both static, so
 * each test must undo its route overrides, and resetStaticState clears the app's static fields
 * after every test.
 */
package it.zaldezo.FSA;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import de.greenrobot.event.EventBus;

import it.common.Application.UIApplication;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.PublisherServer;

/**
 * Runs the app as Android starts it, against the stand-in server on this machine's port 80.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Static so that the port is bound only once. Nothing stops it, so later tests reuse it.
	 */
	protected static HttpServer server;

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void startServer() throws Exception {
		if (server == null)
			server = PublisherServer.start("stubs/data", 80);
	}

	/** Makes the server answer 404 at path until the test removes that context. */
	protected static void answerNotFound(String path) {
		// HttpServer routes to the longest matching context path, so this path alone is
		// overridden. createContext rejects a path that is already registered, which is why
		// callers must remove it.
		server.createContext(path, exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
	}

	/** Starts the launcher activity from the manifest and waits until its dialog closes. */
	protected MainActivity startApp() throws Exception {
		assertTrue(app() instanceof UIApplication);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		waitFor(() -> !main.loadingDialog.isShowing());
		return main;
	}

	protected void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Being offline is modelled by having no active network at all.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** Runs the main looper until the condition holds, while background work goes on. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to twenty seconds. Idling the main looper on each turn runs the
		// callbacks that background threads posted, such as AsyncTask results.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The app keeps its state in static fields, which outlive one test. */
	@After
	public void resetStaticState() throws Exception {
		// Destroying the loader lets the next test initialise it from scratch.
		ImageLoader.getInstance().destroy();
		for (String name : new String[] { "mDatabase", "filesPath", "mMagazines" })
			setStatic(UIApplication.class, name);
		setStatic(EventBus.class, "defaultInstance");
		Utility.mapDownloadFiles = null;
		Utility.mapDownloadCovers = null;
	}

	/**
	 * setAccessible lets this reach fields that aren't public. Passing null as the target sets a
	 * static field.
	 */
	private static void setStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
