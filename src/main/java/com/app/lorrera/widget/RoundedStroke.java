package com.app.lorrera.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;

public class RoundedStroke {

	private final float strokeWidth;
	private final Paint paint;
	private final float radius;
	
	/**
	 * @param radiusDP
	 *            radius in DP
	 * @param strokeDP
	 *            stroke width in DP
	 * @param color
	 *            stroke color
	 */
	public RoundedStroke(Context context, float radiusDP, float strokeDP, int color) {
		// The stroke width is converted from dp to pixels for the screen's density.
		strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeDP, context
				.getResources().getDisplayMetrics());
		paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);

		// The radius is stored as given, in dp, and is not converted.
		radius = radiusDP;
	}
}
