// Stand-in for material-dialogs' MaterialDialog (not served by any registry at the version the
// code uses), built on the support library's AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class MaterialDialog {

    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }
    }

    public static class Builder {
        private final AlertDialog.Builder builder;
        private CharSequence positiveText;
        private ButtonCallback callback;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(CharSequence title) {
            builder.setTitle(title);
            return this;
        }

        public Builder content(CharSequence content) {
            builder.setMessage(content);
            return this;
        }

        public Builder positiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public MaterialDialog show() {
            // The MaterialDialog returned here has no link to the AlertDialog on screen, unlike
            // the library's, whose show() returns the shown dialog itself, so it cannot dismiss or
            // update it.
            final MaterialDialog shown = new MaterialDialog();
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callback != null) callback.onPositive(shown);
                }
            });
            builder.show();
            return shown;
        }
    }
}
