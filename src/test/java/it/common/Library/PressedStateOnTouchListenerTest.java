/*
 * Drives PressedStateOnTouchListener in both of its modes with synthetic touch events, and reads
 * the view's background after each one.
 */
package it.common.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import it.zaldezo.FSA.AppTestCase;

import org.junit.Test;

public class PressedStateOnTouchListenerTest extends AppTestCase {

	private final View view = new View(app());

	private int touch(PressedStateOnTouchListener listener, int action) {
		// Every event must return false, which leaves the touch unconsumed for other handlers.
		assertFalse(listener.onTouch(view, MotionEvent.obtain(0, 0, action, 0, 0, 0)));
		ColorDrawable background = (ColorDrawable) view.getBackground();
		return listener.onTouchAction == PressedStateOnTouchListener.CHANGE_COLOR ? background.getColor() : background.getAlpha();
	}

	@Test
	public void colourModeShowsThePressedColourUntilReleased() {
		// The first colour is the released one and the second the pressed one. DOWN and MOVE show
		// red, while UP and CANCEL show blue.
		PressedStateOnTouchListener listener = new PressedStateOnTouchListener("#0000FF", "#FF0000");
		assertEquals(Color.RED, touch(listener, MotionEvent.ACTION_DOWN));
		assertEquals(Color.BLUE, touch(listener, MotionEvent.ACTION_UP));
		assertEquals(Color.RED, touch(listener, MotionEvent.ACTION_MOVE));
		assertEquals(Color.BLUE, touch(listener, MotionEvent.ACTION_CANCEL));
	}

	@Test
	public void alphaModeHalvesTheBackgroundUntilReleased() {
		view.setBackground(new ColorDrawable(Color.GREEN));
		PressedStateOnTouchListener listener = new PressedStateOnTouchListener();
		// A press sets alpha to 128, about half of 255, and a release restores the full 255.
		assertEquals(128, touch(listener, MotionEvent.ACTION_DOWN));
		assertEquals(255, touch(listener, MotionEvent.ACTION_UP));
		assertEquals(128, touch(listener, MotionEvent.ACTION_MOVE));
		assertEquals(255, touch(listener, MotionEvent.ACTION_CANCEL));
	}
}
