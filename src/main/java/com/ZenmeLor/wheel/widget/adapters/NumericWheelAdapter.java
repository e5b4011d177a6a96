/*
 * Maps item index i to the value minValue + i and turns it into text, through the String.format
 * pattern when one is given or as a plain decimal otherwise.
 */
package com.ZenmeLor.wheel.widget.adapters;

import android.content.Context;

/**
 * Adapter showing the whole numbers from a minimum to a maximum value, both included.
 * Item index 0 is the minimum value.
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {
	private int minValue;
	private int maxValue;
	// String.format pattern, e.g. "%02d"; null for plain numbers
	private String format;

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the value of the first item
	 * @param maxValue the value of the last item
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	/**
	 * Constructor
	 * @param context the current context
	 * @param minValue the value of the first item
	 * @param maxValue the value of the last item
	 * @param format the String.format pattern for the values, e.g. "%02d", or null
	 */
	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public CharSequence getItemText(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// For example, min 0 and max 59 with "%02d" give 60 items, and index 5 gives "05"; without
		// a format it gives "5".
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getItemsCount() {
		// The + 1 counts both ends of the range. Math.max turns a maximum below the minimum into
		// an empty wheel: min 10 and max 3 give 0 items rather than -6.
		return Math.max(0, maxValue - minValue + 1);
	}
}
