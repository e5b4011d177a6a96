package com.ZenmeLor.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the items shown by a WheelView.
 */
public interface WheelViewAdapter {
	/**
	 * @return the number of items
	 */
	int getItemsCount();

	/**
	 * Returns the view showing the item at the given index.
	 * @param index the item index, from 0 to getItemsCount() - 1
	 * @param cachedView a view previously returned by this adapter that may be reused, or null
	 * @param parent the parent used for inflating layouts
	 * @return the item view, or null if the index is not valid
	 */
	View getItem(int index, View cachedView, ViewGroup parent);
}
