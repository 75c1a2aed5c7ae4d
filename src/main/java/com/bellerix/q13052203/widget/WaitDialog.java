/*
 * Loading dialog with the app's dialog style and the easygame_custom_progress_dialog layout.
 * createDialog is a plain factory for the constructor. setLoadingText writes into the layout's
 * message TextView and works before or after show, because the layout is set at construction.
 */
package com.bellerix.q13052203.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bellerix.q13052203.R;

/**
 * 加载等待对话框
 */
public class WaitDialog extends Dialog {

    public WaitDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.easygame_custom_progress_dialog);
    }

    public static WaitDialog createDialog(Context context) {
        return new WaitDialog(context);
    }

    public void setLoadingText(String text) {
        ((TextView) findViewById(R.id.easygame_progress_message)).setText(text);
    }
}
