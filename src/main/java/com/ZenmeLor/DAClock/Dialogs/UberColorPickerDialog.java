/*
 * Builds a colour picker from plain views with no layout resource. PaletteView and the dialog
 * share one hsv array: touches on the palette write hue, saturation and value into it, and pick()
 * turns it into pickedColor and repaints the swatch. onDraw reads the same array to paint the
 * square for the current hue and the markers. The listener sees pickedColor only when OK is
 * pressed.
 */
package com.ZenmeLor.DAClock.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A small colour picker dialog built entirely in code. It shows a hue bar above a
 * saturation/value square, a swatch with the picked colour and OK/Cancel buttons. It opens on the
 * initial colour; OK hands the picked colour to the listener, Cancel just closes.
 */
public class UberColorPickerDialog extends Dialog
{
	public interface OnColorChangedListener
	{
		void colorChanged(int color);
	}

	// View ids, so a caller in this package can find the parts with findViewById.
	static final int ID_PALETTE = 0x0C010001;
	static final int ID_SWATCH = 0x0C010002;
	static final int ID_OK = 0x0C010003;
	static final int ID_CANCEL = 0x0C010004;

	// Fixed sizes in pixels, so the dialog does not depend on the screen.
	static final int PALETTE_WIDTH = 256;
	static final int HUE_HEIGHT = 32;
	static final int GAP = 8;
	/**
	 * SV_TOP is 32 + 8 = 40, so PALETTE_HEIGHT is 40 + 256 = 296.
	 */
	static final int SV_TOP = HUE_HEIGHT + GAP;
	static final int SV_SIZE = 256;
	static final int PALETTE_HEIGHT = SV_TOP + SV_SIZE;
	static final int SWATCH_HEIGHT = 40;

	private final OnColorChangedListener listener;
	/**
	 * Hue is in degrees 0..360, and saturation and value are 0..1. The array is written by touch
	 * and read by onDraw and pick().
	 */
	private final float[] hsv = new float[3];
	private int pickedColor;
	private View swatch;

	public UberColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor, boolean showTitle)
	{
		super(context);
		this.listener = listener;
		this.pickedColor = initialColor;
		// HSVToColor always yields an opaque colour, so an initial alpha survives only when OK is
		// pressed before any touch on the palette.
		Color.colorToHSV(initialColor, hsv);

		// requestWindowFeature must come before setContentView, which this constructor calls last.
		if(showTitle) setTitle("Pick a colour");
		else requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(8, 8, 8, 8);

		PaletteView palette = new PaletteView(context);
		palette.setId(ID_PALETTE);
		root.addView(palette, new LinearLayout.LayoutParams(PALETTE_WIDTH, PALETTE_HEIGHT));

		swatch = new View(context);
		swatch.setId(ID_SWATCH);
		swatch.setBackgroundColor(pickedColor);
		LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(PALETTE_WIDTH, SWATCH_HEIGHT);
		swatchParams.topMargin = GAP;
		root.addView(swatch, swatchParams);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);

		Button ok = new Button(context);
		ok.setId(ID_OK);
		ok.setText("OK");
		ok.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if(UberColorPickerDialog.this.listener != null)
					UberColorPickerDialog.this.listener.colorChanged(pickedColor);
				dismiss();
			}
		});

		Button cancel = new Button(context);
		cancel.setId(ID_CANCEL);
		cancel.setText("Cancel");
		cancel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});

		// Zero width with weight 1 splits the row evenly between OK and Cancel.
		buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(PALETTE_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	/**
	 * Called after every palette touch, so the swatch always shows what OK would hand over.
	 */
	private void pick()
	{
		pickedColor = Color.HSVToColor(hsv);
		swatch.setBackgroundColor(pickedColor);
	}

	private static float clamp(float v, float min, float max)
	{
		return v < min ? min : (v > max ? max : v);
	}

	/**
	 * Hue bar on rows 0..HUE_HEIGHT-1, saturation/value square on rows SV_TOP..SV_TOP+SV_SIZE-1.
	 * The part touched on ACTION_DOWN keeps the drag; coordinates outside it are clamped.
	 */
	private class PaletteView extends View
	{
		private final Paint huePaint = new Paint();
		private final Paint svPaint = new Paint();
		private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean draggingHue;

		PaletteView(Context context)
		{
			super(context);
			// Seven evenly spaced stops from red back to red map x linearly to hue: x = 128 shows
			// hue 180.
			int[] hues = new int[7];
			for(int i = 0; i < hues.length; i++)
				hues[i] = Color.HSVToColor(new float[] { i * 60f % 360f, 1f, 1f });
			hues[6] = hues[0];
			huePaint.setShader(new LinearGradient(0, 0, PALETTE_WIDTH, 0, hues, null, Shader.TileMode.CLAMP));
			markPaint.setStyle(Paint.Style.STROKE);
			markPaint.setStrokeWidth(2);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// The view ignores the parent's specs and always asks for the fixed palette size.
			setMeasuredDimension(PALETTE_WIDTH, PALETTE_HEIGHT);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			canvas.drawRect(0, 0, PALETTE_WIDTH, HUE_HEIGHT, huePaint);

			// The square's shaders are rebuilt on each draw because its right edge depends on the
			// current hue.
			int pure = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
			Shader sat = new LinearGradient(0, SV_TOP, PALETTE_WIDTH, SV_TOP, Color.WHITE, pure, Shader.TileMode.CLAMP);
			Shader val = new LinearGradient(0, SV_TOP, 0, SV_TOP + SV_SIZE, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			// MULTIPLY combines a horizontal white-to-pure gradient with a vertical white-to-black
			// one. The top row runs from white to pure hue, and the bottom row is black.
			svPaint.setShader(new ComposeShader(sat, val, PorterDuff.Mode.MULTIPLY));
			canvas.drawRect(0, SV_TOP, PALETTE_WIDTH, SV_TOP + SV_SIZE, svPaint);

			float hx = hsv[0] / 360f * PALETTE_WIDTH;
			markPaint.setColor(Color.BLACK);
			canvas.drawLine(hx, 0, hx, HUE_HEIGHT, markPaint);
			// Scaling by size - 1 keeps the marker inside the square: s = 1 gives x 255, and v = 0
			// gives y 40 + 255 = 295.
			float sx = hsv[1] * (PALETTE_WIDTH - 1);
			float sy = SV_TOP + (1f - hsv[2]) * (SV_SIZE - 1);
			// A black marker is used on bright areas (v > 0.5) and a white one on dark areas.
			markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
			canvas.drawCircle(sx, sy, 6, markPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			int action = event.getActionMasked();
			// The split is at 40 - 4 = 36. The upper half of the gap belongs to the hue bar and
			// the lower half to the square, and the choice holds for the whole drag.
			if(action == MotionEvent.ACTION_DOWN)
				draggingHue = event.getY() < SV_TOP - GAP / 2;
			else if(action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP)
				return true;

			float x = clamp(event.getX(), 0, PALETTE_WIDTH - 1);
			if(draggingHue)
			{
				// x = 128 gives hue 180. The largest x, 255, gives about 358.6, so hue never
				// reaches 360.
				hsv[0] = x * 360f / PALETTE_WIDTH;
			}
			else
			{
				float y = clamp(event.getY() - SV_TOP, 0, SV_SIZE - 1);
				// Touching the square's top-left corner gives s 0 and v 1, which is white. The
				// bottom row gives v 0, which is black.
				hsv[1] = x / (PALETTE_WIDTH - 1);
				hsv[2] = 1f - y / (SV_SIZE - 1);
			}
			pick();
			invalidate();
			return true;
		}
	}
}
