/*
 * Shows a cancelable WaitDialog whose text comes from a string resource, and hides it on request.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;

import com.bellerix.q13052203.widget.WaitDialog;

/**
 * Loading Dialog Helper.
 */
public class LoadingDialogHelper {
    private Context context;
    private WaitDialog dialog = null;

    public LoadingDialogHelper(Context context) {
        this.context = context;
    }

    public void showMessage(int msgId) {
        // Each call builds a new dialog and overwrites the field, so dismissDialog reaches only
        // the latest one.
        dialog = WaitDialog.createDialog(context);
        dialog.setLoadingText(context.getResources().getString(msgId));
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismissDialog() {
        // Before the first showMessage call, this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
