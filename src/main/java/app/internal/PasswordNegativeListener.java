/*
 * Runs the shared cancel callback when the password dialog's Cancel button is pressed; with cancel
 * kind 3 that closes the screen that asked.
 */
package app.internal;

import android.content.DialogInterface;

/** Cancel button of the password dialog (1). */
public final class PasswordNegativeListener implements DialogInterface.OnClickListener {
    private final PasswordCancelCallback cancel;
    private final int kind;

    public PasswordNegativeListener(PasswordCancelCallback cancel, int kind) {
        this.cancel = cancel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // For any other kind the press only closes the dialog.
        switch (kind) {
            case 1:
                cancel.run();
                return;
        }
    }
}
