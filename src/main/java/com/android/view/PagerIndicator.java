/*
 * Draws count dots in one horizontal row centred in the view, the one at index selection in white
 * and the rest in grey; both setters store the value and invalidate so the view redraws.
 */
package com.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of count dots, centred; the selected one is drawn white, the others grey.
 */
public class PagerIndicator extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;
	private int selection;

	public PagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setSelection(int selection) {
		this.selection = selection;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 4f;
		float step = radius * 3;
		// Dots are three radii apart, with the radius a quarter of the height: width 100, height
		// 20 and count 3 give radius 5, step 15 and a first centre at (100 - 30) / 2 = 35, then 50
		// and 65.
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == selection ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
