/*
 * A BaseDialog subclass that adds no views or behavior of its own; construction only passes the
 * context up to BaseDialog.
 */
package com.lorrera.recruit.widget;

import android.content.Context;

import com.app.lorrera.widget.BaseDialog;

/**
 * Personal-account verification dialog. LoginActivity only compares its simple name with the
 * "BindPersonalAccount" extra to tell that a personal account was bound.
 */
public class AuthDialog extends BaseDialog {

    public AuthDialog(Context context) {
        super(context);
    }
}
