package app.internal;

import android.app.Dialog;
import android.view.View;

/**
 * Closes a dialog: 17 is the PIN dialog's cancel button in the full-screen player.
 */
public final class DismissClickListener implements View.OnClickListener {
    private final Dialog dialog;
    private final int kind;

    public DismissClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
