package app.internal;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * Cancel buttons of the exit and PIN dialogs: only dismiss the dialog.
 */
public final class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final int kind;

    public DialogDismissListener(AlertDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
