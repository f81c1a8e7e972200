/*
 * Checks the text typed in the password dialog against the stored parental PIN. A match calls the
 * success callback; anything else calls the cancel callback, and the cancel callback's own kind
 * decides what cancelling does.
 */
package app.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

/** OK of the password dialog (2): the typed digits must match the parental PIN, else it cancels. */
public final class PasswordConfirmListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final EditText input;
    private final PasswordCallback ok;
    private final PasswordCancelCallback cancel;
    private final int kind;

    public PasswordConfirmListener(Activity activity, EditText input, PasswordCallback ok,
                                   PasswordCancelCallback cancel, int kind) {
        this.activity = activity;
        this.input = input;
        this.ok = ok;
        this.cancel = cancel;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 2:
                // The text is compared exactly, without trimming, to PARENTAL_PIN, which reads
                // "0000" when no PIN is stored; a stray space fails the check. Kinds other than 2
                // do nothing.
                if (input.getText().toString().equals(activity.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE)
                        .getString("PARENTAL_PIN", "0000"))) {
                    ok.onVerified();
                } else {
                    Toast.makeText(activity, "Senha incorreta", Toast.LENGTH_SHORT).show();
                    // A wrong PIN takes the same path as Cancel, so with cancel kind 3 the screen
                    // that asked for it closes.
                    cancel.run();
                }
                return;
        }
    }
}
