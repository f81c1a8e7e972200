package app.internal;

import android.app.Dialog;
import android.view.View;

/**
 * Closes a dialog: 17 is the PIN dialog's cancel button in the full-screen player.
 */
public final class DismissClickListener implements View.OnClickListener {
    private final Dialog dialog;

    public DismissClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
