/*
 * Sends a cancelled password dialog to the shared cancel callback, so Back or an outside tap has
 * the same effect as the Cancel button.
 */
package app.internal;

import android.content.DialogInterface;

/** Back or outside tap on the password dialog (1): same as Cancel. */
public final class PasswordDismissListener implements DialogInterface.OnCancelListener {
    private final PasswordCancelCallback cancel;
    private final int kind;

    public PasswordDismissListener(PasswordCancelCallback cancel, int kind) {
        this.cancel = cancel;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only kind 1 forwards; any other kind ignores the cancel.
        switch (kind) {
            case 1:
                cancel.run();
                return;
        }
    }
}
