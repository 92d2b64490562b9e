/*
 * Bottom sheet dialog built with BottomSheetDialogTheme that closes on outside touches. Each time
 * a layout resource is set, it makes its window full width and wrap-content high and removes the
 * background dim. setContentView also keeps the design_bottom_sheet container, so subclasses can
 * later fix its height in pixels through setBottomSheetHeight; that call has to come after
 * setContentView.
 */
package com.app.lorrera.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.app.lorrera.R;
import com.app.lorrera.utils.ErrorUtils;

/**
 * 使用方法：
 * 1.继承该类
 * 2.super(mContext);
 * 3.在继承类中使用 setContentView(R.layout.xxx);
 * 4.调用setBottomSheetHeight()设置高度
 */

public class BaseBottomSheetDialog extends BottomSheetDialog {

    public BaseBottomSheetDialog(Context context) {
        super(context, R.style.BottomSheetDialogTheme);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        //去除掉默认的规定dim值
        Window bottomSheetWindow = getWindow();
        if(bottomSheetWindow != null){
            WindowManager.LayoutParams layoutParams = bottomSheetWindow.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.dimAmount = 0.0f;
            bottomSheetWindow.setAttributes(layoutParams);
        }
        // Looked up after super.setContentView has placed the layout inside the sheet container.
        // Only this resource-id overload stores it.
        bottomSheet = findViewById(R.id.design_bottom_sheet);
    }

    private View bottomSheet;

    /**
     * 设置BottomSheet的高度
     *
     * @param px px值
     */
    protected void setBottomSheetHeight(int px){
        // Guards the case where setContentView has not run yet and bottomSheet is still unset, as
        // the logged message says.
        if(ErrorUtils.checkNullAndLog(bottomSheet, "请在setContentView后调用")){
            return;
        }
        // Edits the existing layout params in place, then sets them again so the new height is
        // applied.
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
        layoutParams.height = px;
        bottomSheet.setLayoutParams(layoutParams);

    }


}
