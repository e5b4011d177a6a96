package com.ZenmeLor.wheel.widget;

/**
 * Listener notified when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	/**
	 * Called when the current item of the wheel has changed.
	 * @param wheel the wheel whose item changed
	 * @param oldValue the index of the previous current item
	 * @param newValue the index of the new current item
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
