/*
 * Turns vertical drags on the clock into a brightness level. Each onScroll adds the step's
 * distance, scaled, to a level that lives only in this object, and then passes the result to the
 * listener.
 */
package com.ZenmeLor.DAClock;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener of the clock's GestureDetector: a vertical drag raises (up) or lowers (down) a
 * brightness level kept between MIN_LEVEL and 100, and hands it to the BrightnessListener.
 */
public class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	private static final float MIN_LEVEL = 10f;
	private static final float MAX_LEVEL = 100f;
	/** Pixels of drag for one step of the level. */
	private static final float PIXELS_PER_LEVEL = 4f;

	private BrightnessListener listener;
	private float level = MAX_LEVEL;

	public GestureListener(BrightnessListener listener)
	{
		this.listener = listener;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		// Mostly horizontal steps, ties included, are left unhandled.
		if (Math.abs(distanceY) <= Math.abs(distanceX))
		{
			return false;
		}
		// distanceY is positive when the finger moves up.
		level = Math.max(MIN_LEVEL, Math.min(MAX_LEVEL, level + distanceY / PIXELS_PER_LEVEL));
		listener.OnScreenBrightnessChanged(level);
		return true;
	}
}
