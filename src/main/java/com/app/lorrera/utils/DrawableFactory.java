/*
 * Builds rounded GradientDrawable backgrounds from color resource ids. Colors are resolved through
 * the context from AppContext, and stroke width and corner radius are converted from dp to pixels
 * with CommonUtils.dip2px. createSolidDrawable hands its fill color and radius to
 * createStyledDrawable with no stroke.
 */
package com.app.lorrera.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.app.lorrera.callback.AppContext;

public class DrawableFactory {

    /**
     * 创建实心形状Drawable
     *
     * @param bgColor      背景色
     * @param cornerRadius 圆角dp
     */
    public static Drawable createSolidDrawable(@ColorRes int bgColor, int cornerRadius) {
        return createStyledDrawable(bgColor, /* nostroke */ 0, 0, cornerRadius);
    }

    public static Drawable createStyledDrawable(@ColorRes int bgColor, @ColorRes int strokeColor,
                                                int strokeDp, int cornerRadius) {
        Context context = AppContext.getContext();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(ContextCompat.getColor(context, bgColor));
        // The stroke is drawn only when both width and color are nonzero, so a 0 in either, as
        // createSolidDrawable passes, gives a fill-only shape.
        if (strokeDp != 0 && strokeColor != 0) {
            drawable.setStroke(CommonUtils.dip2px((float) strokeDp), ContextCompat.getColor(context, strokeColor));
        }
        drawable.setCornerRadius(CommonUtils.dip2px((float) cornerRadius));
        return drawable;
    }
}
