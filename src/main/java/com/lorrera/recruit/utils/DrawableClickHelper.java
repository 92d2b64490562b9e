/*
 * Turns one compound drawable of an EditText into a tap target, and keeps the field's right-hand
 * close icon in step with its text. The touch listener fires the callback when the finger lifts
 * near the chosen edge. The text watcher shows the close icon on the right while there is text and
 * removes it when the field is empty.
 */
package com.lorrera.recruit.utils;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lorrera.recruit.R;

/**
 * 为 EditText 里面上下左右 drawable 设置点击监听
 */

public class DrawableClickHelper {

    public interface OnDrawableClickListener {
        /**
         * direction indexes getCompoundDrawables: 0 is left, 1 top, 2 right, 3 bottom.
         */
        void onDrawableClick(View v, Drawable drawable, int direction);
    }

    /**
     * Replaces any touch listener already set on the field. The text watcher installs the same
     * search and close icons whatever direction is passed.
     */
    public static void setDrawableClickListener(EditText editText, int direction, OnDrawableClickListener listener) {
        editText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
                // A direction outside 0 to 3 throws here, because the array has four slots.
                Drawable drawable = editText.getCompoundDrawables()[direction];
                if (drawable != null) {
                    switch (direction) {
                        case 0://Drawable left
                            if (event.getRawX() <= (editText.getLeft() + drawable.getBounds().width() + 20)) {
                                listener.onDrawableClick(v, drawable, direction);
                                return true;
                            }
                            break;
                        case 1://Drawable top
                            if (event.getRawY() <= (editText.getTop() + drawable.getBounds().height() + 20)) {
                                listener.onDrawableClick(v, drawable, direction);
                                return true;
                            }
                            break;
                        case 2://Drawable right
                            // The hit zone is the drawable's width plus 20 px in from the edge.
                            // For example, a right edge of 1000 and a 48 px icon accept a raw x of
                            // 932 or more.
                            if (event.getRawX() >= (editText.getRight() - drawable.getBounds().width() - 20)) {
                                listener.onDrawableClick(v, drawable, direction);
                                return true;
                            }
                            break;
                        case 3://Drawable bottom
                            if (event.getRawY() >= (editText.getBottom() - drawable.getBounds().height() - 20)) {
                                // Unlike the other cases, this one does not return true, so the
                                // touch still goes on to the EditText afterwards.
                                listener.onDrawableClick(v, drawable, direction);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            // Returning false leaves all other touches to the EditText, so cursor placement and
            // focus behave as usual.
            return false;
        });

        //清空/恢复输入框右侧删除按钮
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text shows the close icon on the right. Clearing the text leaves only the
                // left search icon.
                if (s.length() > 0) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_home_search_icon, 0, R.mipmap.enp_search_icon_close, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.enp_home_search_icon, 0, 0, 0);
                }
            }
        });

    }

}
