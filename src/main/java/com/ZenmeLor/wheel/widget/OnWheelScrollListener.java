package com.ZenmeLor.wheel.widget;

/**
 * Listener notified when the user starts and finishes dragging a wheel.
 */
public interface OnWheelScrollListener {
	/**
	 * Called when the user starts dragging the wheel.
	 * @param wheel the dragged wheel
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the drag has ended and the wheel has settled on an item.
	 * @param wheel the dragged wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
