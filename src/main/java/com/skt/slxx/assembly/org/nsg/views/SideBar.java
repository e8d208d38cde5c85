/*
 * Draws the 27 index labels in equal cells down the view's height, each centred across the width
 * in grey; its only state is its paint.
 */
package com.skt.slxx.assembly.org.nsg.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Narrow column listing the letters A-Z (and #) top to bottom, for a contact list index.
 */
public class SideBar extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Each label gets height/27 pixels; a zero height gives a cell of 0, and nothing is drawn.
		float cell = (float) getHeight() / LETTERS.length;
		if (cell <= 0) {
			return;
		}
		paint.setColor(0xFF888888);
		// Text size is 80% of the smaller of cell height and width, so labels fit both ways.
		paint.setTextSize(Math.min(cell * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			float x = (width - paint.measureText(LETTERS[i])) / 2f;
			// The baseline sits 80% down its cell: with a height of 540 the cell is 20, "A" sits
			// at y 16 and "B" at 36.
			float y = cell * i + cell * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}
}
