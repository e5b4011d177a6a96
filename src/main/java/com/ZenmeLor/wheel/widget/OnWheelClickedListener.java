package com.ZenmeLor.wheel.widget;

/**
 * Listener notified when an item of a wheel is tapped.
 */
public interface OnWheelClickedListener {
	/**
	 * Called when an item of the wheel is tapped.
	 * @param wheel the wheel that was tapped
	 * @param itemIndex the index of the tapped item
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
