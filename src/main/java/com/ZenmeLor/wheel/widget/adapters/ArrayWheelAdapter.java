/*
 * Serves the elements of an array as wheel texts, with the count being the array length, or 0 for
 * a null array. A CharSequence element is returned as it is, keeping any spans.
 */
package com.ZenmeLor.wheel.widget.adapters;

import android.content.Context;

/**
 * Adapter showing the items of an array, using their toString().
 * @param <T> the item type
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	/**
	 * Constructor
	 * @param context the current context
	 * @param items the items
	 */
	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		T item = items[index];
		if (item instanceof CharSequence) {
			return (CharSequence) item;
		}
		// Any other element goes through toString. A null element gives null, which getItem shows
		// as an empty item.
		return item == null ? null : item.toString();
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}
}
