/*
 * Renders items from a WheelViewAdapter and turns touches into item changes. currentItem and
 * scrollingOffset are the shared state: onDraw places seven cached slot views around the centre
 * from them, and touch handling updates them. A touch goes through trackDrag and scrollBy while
 * the finger moves. On release, finishScrolling settles a drag and handleTap turns a short touch
 * into a click. Measurement asks the adapter for every item, and the natural item height is cached
 * until the adapter changes.
 */
package com.ZenmeLor.wheel.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.ZenmeLor.wheel.widget.adapters.WheelViewAdapter;

/**
 * A vertical wheel showing the items of a WheelViewAdapter around the current item.
 *
 * The current item is drawn in the middle with a highlight band, with a few neighbours above
 * and below. A tap on an item notifies the clicking listeners with its index; a vertical drag
 * moves the current item by the dragged distance in items. Everything happens synchronously:
 * there is no fling or animation.
 */
public class WheelView extends View {
	// Number of items shown (the current one in the middle)
	private static final int VISIBLE_ITEMS = 5;

	// Item height used when no item can be measured, in dp
	private static final int DEFAULT_ITEM_HEIGHT_DP = 40;

	// Extra horizontal space added around the widest item, in dp
	private static final int ITEM_HORIZONTAL_MARGIN_DP = 8;

	/**
	 * The top byte is alpha: the fill is translucent and the lines are opaque.
	 */
	private static final int HIGHLIGHT_FILL_COLOR = 0x3033B5E5;
	private static final int HIGHLIGHT_LINE_COLOR = 0xFF33B5E5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean isCyclic;

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	// Parent passed to the adapter when building item views; never attached or shown
	private LinearLayout itemsParent;
	// Item views kept for reuse, one per drawn slot
	private View[] slotViews = new View[VISIBLE_ITEMS + 2];
	// Height of the tallest item when measured unconstrained, 0 if not computed yet
	private int naturalItemHeight;

	private Paint highlightFillPaint;
	private Paint highlightLinePaint;
	private int touchSlop;

	// Touch state
	private float downY;
	private float lastY;
	private boolean touchActive;
	private boolean isScrolling;
	// Dragged distance not yet turned into item changes, in pixels (positive means downwards)
	private int scrollingOffset;

	/**
	 * Constructor
	 */
	public WheelView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Constructor
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Constructor
	 */
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new LinearLayout(context);
		itemsParent.setOrientation(LinearLayout.VERTICAL);

		highlightFillPaint = new Paint();
		highlightFillPaint.setColor(HIGHLIGHT_FILL_COLOR);
		highlightFillPaint.setStyle(Paint.Style.FILL);

		highlightLinePaint = new Paint();
		highlightLinePaint.setColor(HIGHLIGHT_LINE_COLOR);
		highlightLinePaint.setStyle(Paint.Style.STROKE);
		highlightLinePaint.setStrokeWidth(Math.max(1, dp(1)));

		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Sets the adapter supplying the items. The current item index is kept.
	 * @param viewAdapter the adapter
	 */
	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Dropping the cached views keeps views built by the old adapter from being passed to the
		// new one for reuse. Resetting the height forces the items to be measured again.
		slotViews = new View[slotViews.length];
		naturalItemHeight = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * @return the adapter, or null
	 */
	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	/**
	 * @return the index of the current item
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Sets the current item.
	 * @see #setCurrentItem(int, boolean)
	 */
	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Sets the current item. An index outside the items is ignored on a non-cyclic wheel and
	 * wrapped around on a cyclic one. The change is applied at once and the changing listeners
	 * are notified before this method returns, also when animated is true.
	 * @param index the item index
	 * @param animated whether the change may be animated (it is applied at once anyway)
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// On a cyclic wheel with 10 items, -1 becomes 9 and 12 becomes 2.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		// Setting the same index again notifies no one.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * Sets whether the wheel wraps around from the last item to the first one.
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * Adds a listener notified when the current item changes.
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Adds a listener notified when an item is tapped.
	 */
	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * Adds a listener notified when a drag starts and when it has settled.
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterating over a copy lets a listener add listeners during the callback without breaking
		// the loop.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void notifyClickingListeners(int itemIndex) {
		for (OnWheelClickedListener listener : new ArrayList<OnWheelClickedListener>(clickingListeners)) {
			listener.onItemClicked(this, itemIndex);
		}
	}

	private void notifyScrollingStarted() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingFinished() {
		for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private static int wrap(int index, int count) {
		// Java's % keeps the dividend's sign: -1 % 10 is -1, which becomes 9.
		int result = index % count;
		return result < 0 ? result + count : result;
	}

	private int dp(int value) {
		// At density 2, 40 dp is 80 px.
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	// Measuring and drawing

	/**
	 * Measures every item unconstrained.
	 * @return the largest width and height, {0, 0} if there are no items
	 */
	private int[] measureItems() {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getItemsCount();
		View view = null;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < count; i++) {
			// The previous item is passed back for reuse, so one view can serve the whole loop.
			// Every item is still measured on each call.
			View item = viewAdapter.getItem(i, view, itemsParent);
			if (item == null) {
				continue;
			}
			view = item;
			item.measure(unspecified, unspecified);
			maxWidth = Math.max(maxWidth, item.getMeasuredWidth());
			maxHeight = Math.max(maxHeight, item.getMeasuredHeight());
		}
		return new int[] {maxWidth, maxHeight};
	}

	private int getNaturalItemHeight() {
		if (naturalItemHeight <= 0) {
			naturalItemHeight = measureItems()[1];
			if (naturalItemHeight <= 0) {
				naturalItemHeight = dp(DEFAULT_ITEM_HEIGHT_DP);
			}
		}
		return naturalItemHeight;
	}

	/**
	 * @return the height of one item: the laid-out height divided among the visible items,
	 * or the natural item height before layout
	 */
	private int getItemHeight() {
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// A 300 px content height gives 60 per item. Before layout the height is 0, so the natural
		// height is used instead.
		if (contentHeight >= VISIBLE_ITEMS) {
			return contentHeight / VISIBLE_ITEMS;
		}
		return Math.max(1, getNaturalItemHeight());
	}

	/**
	 * @return the y of the middle of the current item
	 */
	private int getCenterY() {
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (contentHeight < VISIBLE_ITEMS) {
			// Before layout the centre comes from the item height: a natural height of 48 gives
			// 240 / 2 = 120.
			contentHeight = getItemHeight() * VISIBLE_ITEMS;
		}
		return getPaddingTop() + contentHeight / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int[] size = measureItems();
		if (size[1] > 0) {
			// The height is refreshed on each measure pass, but an empty adapter keeps the
			// previous value.
			naturalItemHeight = size[1];
		}
		int desiredWidth = size[0] + 2 * dp(ITEM_HORIZONTAL_MARGIN_DP)
				+ getPaddingLeft() + getPaddingRight();
		int desiredHeight = getNaturalItemHeight() * VISIBLE_ITEMS
				+ getPaddingTop() + getPaddingBottom();
		desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
		desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
		// resolveSize uses an exact spec as given and caps the desired size at an at-most limit.
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		int centerTop = getCenterY() - itemHeight / 2;

		// highlight band behind the centre item
		canvas.drawRect(left, centerTop, right, centerTop + itemHeight, highlightFillPaint);

		int count = getItemsCount();
		if (count > 0 && right > left) {
			canvas.save();
			// The clip keeps the edge slots and dragged items from painting into the padding.
			canvas.clipRect(left, getPaddingTop(), right, getHeight() - getPaddingBottom());
			// half is 3, so slot 3 is the current item and slots 0..6 show currentItem - 3 to
			// currentItem + 3.
			int half = slotViews.length / 2;
			int widthSpec = MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
			for (int slot = 0; slot < slotViews.length; slot++) {
				int index = currentItem + slot - half;
				if (index < 0 || index >= count) {
					if (!isCyclic) {
						continue;
					}
					index = wrap(index, count);
				}
				// A slot's cached view is reused even after currentItem moves and the slot shows a
				// different index.
				View item = viewAdapter.getItem(index, slotViews[slot], itemsParent);
				if (item == null) {
					continue;
				}
				slotViews[slot] = item;
				// Item views are never attached, so each one is measured and laid out here at the
				// content width and one item height before it is drawn.
				item.measure(widthSpec, heightSpec);
				item.layout(0, 0, right - left, itemHeight);
				canvas.save();
				// With itemHeight 60, centerTop 120, slot 4 and offset 20, the item's top is 120 +
				// 60 + 20 = 200.
				canvas.translate(left, centerTop + (slot - half) * itemHeight + scrollingOffset);
				item.draw(canvas);
				canvas.restore();
			}
			canvas.restore();
		}

		// lines around the centre item
		canvas.drawLine(left, centerTop, right, centerTop, highlightLinePaint);
		canvas.drawLine(left, centerTop + itemHeight, right, centerTop + itemHeight, highlightLinePaint);
	}

	// Touch handling

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			touchActive = true;
			isScrolling = false;
			// Clearing the offset here keeps a leftover from the last gesture out of this one.
			scrollingOffset = 0;
			downY = y;
			lastY = y;
			return true;

		case MotionEvent.ACTION_MOVE:
			if (touchActive) {
				trackDrag(y);
			}
			return true;

		case MotionEvent.ACTION_UP:
			if (!touchActive) {
				return true;
			}
			// The release point is tracked too, so its last movement counts before settling.
			trackDrag(y);
			touchActive = false;
			if (isScrolling) {
				finishScrolling();
			} else {
				handleTap(y);
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			// A cancel settles an active drag but never counts as a tap.
			if (touchActive && isScrolling) {
				finishScrolling();
			}
			touchActive = false;
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Starts a drag once the finger has moved beyond the touch slop, then scrolls by the
	 * movement since the last event.
	 */
	private void trackDrag(float y) {
		if (!isScrolling) {
			// The slop is measured from the down point, not from the previous event.
			if (Math.abs(y - downY) <= touchSlop) {
				return;
			}
			isScrolling = true;
			ViewParent parent = getParent();
			if (parent != null) {
				// This keeps a scrolling parent from taking over the vertical drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			notifyScrollingStarted();
		}
		int delta = Math.round(y - lastY);
		// lastY moves by the rounded delta rather than jumping to y, so rounding remainders carry
		// over. From 100, y 102.4 moves 2; the next y of 103.0 moves 1.
		lastY += delta;
		scrollBy(delta);
	}

	/**
	 * Moves the items by a distance. Each full item height moves the current item by one:
	 * dragging down shows earlier items. A non-cyclic wheel stops at its first and last items.
	 * @param dy the distance in pixels, positive downwards
	 */
	private void scrollBy(int dy) {
		int count = getItemsCount();
		if (count == 0 || dy == 0) {
			return;
		}
		int itemHeight = getItemHeight();
		scrollingOffset += dy;
		// Division truncates toward zero. With itemHeight 60, an offset of 130 gives 2 steps and
		// leaves 10; an offset of -70 gives -1 step and leaves -10.
		int steps = scrollingOffset / itemHeight;
		int target = currentItem - steps;
		scrollingOffset -= steps * itemHeight;
		if (!isCyclic) {
			// At the first item, a target past the end or a further downward pull is cut off. A
			// negative remainder is kept so the user can drag back up. The last item is handled
			// the same way, mirrored.
			if (target <= 0) {
				if (target < 0 || scrollingOffset > 0) {
					scrollingOffset = 0;
				}
				target = 0;
			} else if (target >= count - 1) {
				if (target > count - 1 || scrollingOffset < 0) {
					scrollingOffset = 0;
				}
				target = count - 1;
			}
		}
		// Listeners are notified once per event, even when one event jumps several items.
		setCurrentItem(target);
		invalidate();
	}

	/**
	 * Settles on the nearest item, then notifies the scrolling listeners.
	 */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		int target = currentItem;
		// This rounds to the nearest item: with itemHeight 60, an offset of 31 moves to the
		// previous item and 30 stays. On a non-cyclic wheel, setCurrentItem ignores a target past
		// either end.
		if (scrollingOffset > itemHeight / 2) {
			target = currentItem - 1;
		} else if (scrollingOffset < -itemHeight / 2) {
			target = currentItem + 1;
		}
		scrollingOffset = 0;
		setCurrentItem(target);
		isScrolling = false;
		invalidate();
		notifyScrollingFinished();
	}

	/**
	 * Notifies the clicking listeners about the item under the tap, if there is one.
	 */
	private void handleTap(float y) {
		performClick();
		int itemHeight = getItemHeight();
		int distance = Math.round(y) - getCenterY();
		// The distance is rounded to the nearest item, symmetric around zero. With itemHeight 60,
		// 100 px below the centre gives 130 / 60 = 2, and 25 px above gives -55 / 60 = 0, the
		// centre item.
		int items = (distance > 0 ? distance + itemHeight / 2 : distance - itemHeight / 2) / itemHeight;
		int index = currentItem + items;
		int count = getItemsCount();
		// On a non-cyclic wheel, a tap above the first item or below the last one notifies no one.
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = wrap(index, count);
		}
		notifyClickingListeners(index);
	}
}
