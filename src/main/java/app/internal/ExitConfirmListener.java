package app.internal;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.lanvefen.MainActivity;

/**
 * Confirm button of the exit dialog: closes the dialog and leaves the app.
 */
public final class ExitConfirmListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final MainActivity activity;
    public final int kind;

    public ExitConfirmListener(AlertDialog dialog, MainActivity activity, int kind) {
        this.dialog = dialog;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.finishAffinity();
    }
}
