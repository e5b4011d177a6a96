/*
 * Turns an index into a styled TextView item for a wheel. getItem checks the index against
 * getItemsCount, reuses the cached view or builds one in createView, and finds the text view
 * through getTextView. It then fills that view from the subclass's getItemText and styles it in
 * configureTextView. The layout id and text id decide both how a new view is built and where its
 * text is looked for. If they change while cached views exist, a view built under the old ids may
 * have no matching text view and stays unfilled. Colour and size are read on every call, so a new
 * text size applies to every item filled afterwards.
 */
package com.ZenmeLor.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Base adapter for wheels whose items are texts.
 * Each item is a TextView, either created directly or found inside an inflated item layout.
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** Default text colour */
	public static final int DEFAULT_TEXT_COLOR = 0xFF101010;

	/** Default text size, in scaled pixels */
	public static final int DEFAULT_TEXT_SIZE = 24;

	protected Context context;
	protected LayoutInflater inflater;

	private int textColor = DEFAULT_TEXT_COLOR;
	private int textSize = DEFAULT_TEXT_SIZE;

	// Layout of an item, 0 for a plain TextView
	private int itemResourceId;
	// Id of the TextView inside the item layout, 0 if the layout root is the TextView
	private int itemTextResourceId;

	/**
	 * Constructor
	 * @param context the current context
	 */
	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
		// The inflater is taken once from the context and used by createView for every layout
		// item.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Sets the text size used by configureTextView.
	 * @param textSize the text size, in scaled pixels
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Sets the layout inflated for each item.
	 * @param itemResourceId the layout id, 0 for a plain TextView
	 */
	public void setItemResource(int itemResourceId) {
		this.itemResourceId = itemResourceId;
	}

	/**
	 * Sets the id of the TextView inside the item layout.
	 * @param itemTextResourceId the TextView id, 0 if the layout root is the TextView
	 */
	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/**
	 * Returns the text of the item at the given index.
	 * @param index the item index
	 * @return the text, or null if the index is not valid
	 */
	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// An index outside 0 to getItemsCount() - 1 gives null before any view is built. With a
		// count of 12, index 12 is refused, and a count of 0 refuses every index.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = cachedView;
		if (view == null) {
			view = createView(parent);
		}
		// When no text view is found, the view is returned untouched, neither filled nor styled.
		// This happens with a wrong text id, or with text id 0 and a layout root that isn't a
		// TextView.
		TextView textView = getTextView(view);
		if (textView != null) {
			CharSequence text = getItemText(index);
			// A null text becomes an empty string, so a reused view never keeps the text of the
			// item it showed before.
			textView.setText(text == null ? "" : text);
			configureTextView(textView);
		}
		return view;
	}

	/**
	 * Styles an item TextView: text colour, size, centred gravity, one line and default typeface.
	 * Subclasses may override it to change the style, calling the super method first.
	 * @param view the item TextView
	 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setGravity(Gravity.CENTER);
		// The one-argument setTextSize takes scaled pixels, the unit of DEFAULT_TEXT_SIZE.
		view.setTextSize(textSize);
		view.setLines(1);
		// Items are drawn without being attached to a window, so a horizontally scrolling item (an
		// android:singleLine layout) never gets the scroll that brings its centred text into view.
		view.setHorizontallyScrolling(false);
		view.setTypeface(Typeface.DEFAULT);
	}

	private View createView(ViewGroup parent) {
		if (itemResourceId != 0) {
			// Passing parent with false gives the view layout params made from parent without
			// adding the view to it.
			return inflater.inflate(itemResourceId, parent, false);
		}
		// A TextView reads its layout params when its text changes after a measure, so a plain
		// item needs some, as an inflated one gets from the parent.
		TextView view = new TextView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	private TextView getTextView(View view) {
		if (itemTextResourceId != 0) {
			View found = view.findViewById(itemTextResourceId);
			// findViewById may return a view of another type under that id; the instanceof check
			// turns that into null rather than a ClassCastException.
			return found instanceof TextView ? (TextView) found : null;
		}
		return view instanceof TextView ? (TextView) view : null;
	}
}
