package app.internal;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lanvefen.TvPlayerActivity;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * 8: the full-screen player's PIN dialog confirm. The four digits must match the parental PIN
 * (XTREAM_PREFS "PARENTAL_PIN", "0000" by default); then the dialog closes and the protected action
 * runs. A wrong PIN clears the digits.
 */
public final class ConfirmClickListener implements View.OnClickListener {
    private final List pins;
    private final TvPlayerActivity activity;
    private final AlertDialog dialog;
    private final Function0 onConfirmed;
    private final int kind;

    public ConfirmClickListener(List pins, TvPlayerActivity activity, AlertDialog dialog, Function0 onConfirmed, int kind) {
        this.pins = pins;
        this.activity = activity;
        this.dialog = dialog;
        this.onConfirmed = onConfirmed;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        StringBuilder typed = new StringBuilder();
        for (Object pin : pins) {
            typed.append(((EditText) pin).getText());
        }
        String pin = activity.getSharedPreferences("XTREAM_PREFS", 0).getString("PARENTAL_PIN", "0000");
        if (typed.toString().equals(pin)) {
            dialog.dismiss();
            onConfirmed.invoke();
            return;
        }
        Toast.makeText(activity, "PIN incorreto", Toast.LENGTH_SHORT).show();
        for (Object field : pins) {
            ((EditText) field).setText("");
        }
        ((EditText) pins.get(0)).requestFocus();
    }
}
