package app.internal;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * Confirm button of the PIN dialog. The four digits must equal the saved PARENTAL_PIN (the
 * backend's parental_pin, "0000" until it has answered); then the dialog closes and the protected
 * action runs. A wrong PIN clears the fields and keeps the dialog open.
 */
public class PinConfirmListener implements View.OnClickListener {
    public final List fields;
    public final Context activity;
    public final AlertDialog dialog;
    public final Function0 onConfirmed;

    public PinConfirmListener(List fields, Context activity, AlertDialog dialog, Function0 onConfirmed, int kind) {
        this.fields = fields;
        this.activity = activity;
        this.dialog = dialog;
        this.onConfirmed = onConfirmed;
    }

    @Override
    public final void onClick(View view) {
        StringBuilder pin = new StringBuilder();
        for (Object field : fields) {
            pin.append(((EditText) field).getText().toString().trim());
        }
        String saved = activity.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getString("PARENTAL_PIN", "0000");
        if (pin.toString().equals(saved)) {
            dialog.dismiss();
            onConfirmed.invoke();
            return;
        }
        Toast.makeText(activity, "PIN incorreto", Toast.LENGTH_SHORT).show();
        for (Object field : fields) {
            ((EditText) field).setText("");
        }
        ((EditText) fields.get(0)).requestFocus();
    }
}
