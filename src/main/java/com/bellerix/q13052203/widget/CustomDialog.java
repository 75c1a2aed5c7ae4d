/*
 * Builds an app-styled dialog from the easygame_custom_dialog layout. CustomDialog itself only
 * applies the dialog style and sets the layout, so its views exist right after construction.
 * DialogBuilder records a title, an icon, a message and two buttons. create fills those views,
 * hiding the icon when none is set, the message when it is null, and each button whose listener is
 * null. A visible button calls its listener with the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE, then dismisses the dialog.
 */
package com.bellerix.q13052203.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerix.q13052203.R;

/**
 * 自定义对话框，布局 easygame_custom_dialog
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.easygame_custom_dialog);
    }

    public static class DialogBuilder {
        private Context context;
        /**
         * The title, icon and button texts are resource ids; an icon of 0 means no icon.
         */
        private int title;
        private int icon;
        private String message;
        private int positiveText;
        private int negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(int title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public DialogBuilder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            // Nothing is read until create, so the setters may be called in any order and one
            // builder can create several dialogs from the same settings.
            CustomDialog dialog = new CustomDialog(context);
            ((TextView) dialog.findViewById(R.id.title)).setText(title);
            ImageView iconView = (ImageView) dialog.findViewById(R.id.title_icon);
            if (icon != 0) {
                iconView.setImageResource(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            TextView content = (TextView) dialog.findViewById(R.id.content);
            if (message != null) {
                content.setText(message);
            } else {
                content.setVisibility(View.GONE);
            }
            bindButton(dialog, R.id.positiveButton, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.negativeButton, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, int id, int text,
                final DialogInterface.OnClickListener listener, final int which) {
            Button button = (Button) dialog.findViewById(id);
            // The button text resource is applied only when a listener is given, so a text set
            // without a listener is ignored.
            if (listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs while the dialog is still showing, and the dialog is
                    // dismissed afterwards whether or not the listener closed it.
                    listener.onClick(dialog, which);
                    dialog.dismiss();
                }
            });
        }
    }
}
