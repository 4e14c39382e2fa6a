/*
 * Gives a view pressed-state feedback while it is touched. It either swaps the background to a
 * pressed color or drops the background drawable to half alpha. The constructor chosen sets the
 * mode. onTouch applies the pressed look on down and move, and restores the normal look on up and
 * cancel.
 */
package it.common.Library;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

public class PressedStateOnTouchListener implements View.OnTouchListener {
	
	public static int CHANGE_COLOR = 1;
	public static int CHANGE_ALPHA = 2;
	public String normalCodeColor;
	public String pressedCodeColor;
	public int onTouchAction;
	
	public PressedStateOnTouchListener(){	
		this.onTouchAction = CHANGE_ALPHA;	
	}
	
	/**
	 * Both colors go through Color.parseColor on every event, so they must be strings such as
	 * "#RRGGBB"; a string it cannot parse throws when touched.
	 */
	public PressedStateOnTouchListener(String normalColor, String pressedColor) {
		super();
		this.normalCodeColor = normalColor;
		this.pressedCodeColor = pressedColor;
		this.onTouchAction = CHANGE_COLOR;
	}	
	
	public boolean onTouch(View theView, MotionEvent motionevent) {
		switch(motionevent.getAction()){
			case MotionEvent.ACTION_DOWN:
				if(this.onTouchAction == CHANGE_COLOR)
					theView.setBackgroundColor(Color.parseColor(this.pressedCodeColor));					
				else
					theView.getBackground().setAlpha(128);
				break;
			case MotionEvent.ACTION_UP:
				if(this.onTouchAction == CHANGE_COLOR)
					theView.setBackgroundColor(Color.parseColor(this.normalCodeColor));					
				else
					theView.getBackground().setAlpha(255);
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.onTouchAction == CHANGE_COLOR)
					theView.setBackgroundColor(Color.parseColor(this.pressedCodeColor));					
				else
					theView.getBackground().setAlpha(128);
				break;
			case MotionEvent.ACTION_CANCEL:
				if(this.onTouchAction == CHANGE_COLOR)
					theView.setBackgroundColor(Color.parseColor(this.normalCodeColor));					
				else
					theView.getBackground().setAlpha(255);
				break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling and click
		// listeners still run after this.
		return false;
	}	
		
}
