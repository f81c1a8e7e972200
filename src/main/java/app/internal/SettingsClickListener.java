/*
 * Handles the settings screen buttons by a fixed kind. Kind 0 finishes the activity and kind 1
 * opens the two-field password dialog. Kind 2 deletes the cache directory and recreates it empty.
 * Kind 3 sends the installed version name, package name and device id to the repository's version
 * check and turns the JSON answer into a toast. The password dialog reads and writes PARENTAL_PIN
 * in the XTREAM_PREFS preferences, and its static changePassword takes any Activity.
 */
package app.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.lanvefen.SettingsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * SettingsActivity buttons: 0 back, 1 change the parental password, 2 clear the cache folder,
 * 3 check for updates with the backend.
 */
public final class SettingsClickListener implements View.OnClickListener {
    private final SettingsActivity activity;
    private final int kind;

    public SettingsClickListener(SettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        SettingsActivity a = activity;
        switch (kind) {
            case 0:
                a.finish();
                return;
            case 1:
                changePassword(a);
                return;
            case 2:
                // The folder is created again right after deletion, so later cache writes find it
                // present.
                SettingsActivity.deleteRecursively(a.getCacheDir());
                a.getCacheDir().mkdirs();
                Toast.makeText(a, "Cache limpo", Toast.LENGTH_SHORT).show();
                return;
            case 3: {
                String current = "";
                try {
                    // If the package lookup throws, the version stays an empty string and is still
                    // sent.
                    current = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
                } catch (Exception ignored) {
                }
                // The lambda needs a final copy because it compares the backend's version_name
                // against it.
                final String installed = current;
                ServiceLocator.get().repository().checkVersion(installed, a.getPackageName(), DeviceIdentifier.get(a),
                        (Function1<JsonObject, Unit>) answer -> {
                            // The answer is checked in this order. A null answer gives the failure
                            // text, and a non-empty message is shown as it is. A version_name that
                            // differs from the installed one is announced: installed "1.2" and
                            // answer "1.3" show "Nova versão disponível: 1.3". Anything else,
                            // including a matching version, says the app is current.
                            String text;
                            if (answer == null) text = "Não foi possível verificar atualizações.";
                            else if (answer.has("message") && !answer.get("message").isJsonNull() && answer.get("message").getAsString().length() > 0)
                                text = answer.get("message").getAsString();
                            else if (answer.has("version_name") && !answer.get("version_name").getAsString().equals(installed))
                                text = "Nova versão disponível: " + answer.get("version_name").getAsString();
                            else text = "Você já tem a versão mais recente.";
                            Toast.makeText(a, text, Toast.LENGTH_LONG).show();
                            return Unit.INSTANCE;
                        });
                return;
            }
        }
    }

    /**
     * Asks the current and the new parental password (XTREAM_PREFS PARENTAL_PIN, "0000" when
     * unset) and saves the new one when the current one matches.
     */
    public static void changePassword(final Activity a) {
        // The stored PIN is read only when Save is pressed, so the compared value is the one saved
        // at that moment.
        final SharedPreferences prefs = a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        LinearLayout box = new LinearLayout(a);
        box.setOrientation(LinearLayout.VERTICAL);
        final EditText current = pinField(a, "Senha atual");
        final EditText next = pinField(a, "Nova senha");
        box.addView(current);
        box.addView(next);
        new AlertDialog.Builder(a).setTitle("Alterar senha").setView(box)
                .setPositiveButton("Salvar", (dialog, which) -> {
                    String pin = next.getText().toString().trim();
                    // The typed current PIN is compared without trimming, while the new PIN is
                    // trimmed; with no saved PIN, the stored value falls back to "0000".
                    if (!current.getText().toString().equals(prefs.getString("PARENTAL_PIN", "0000"))) {
                        Toast.makeText(a, "Senha atual incorreta", Toast.LENGTH_SHORT).show();
                    } else if (pin.length() < 4) {
                        Toast.makeText(a, "A nova senha precisa de 4 dígitos", Toast.LENGTH_SHORT).show();
                    } else {
                        // A new PIN of four or more characters is accepted, longer ones included;
                        // apply writes the preference in the background.
                        prefs.edit().putString("PARENTAL_PIN", pin).apply();
                        Toast.makeText(a, "Senha alterada", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancelar", null).show();
    }

    /**
     * Builds one numeric field whose input is masked as a password and that carries the given
     * hint.
     */
    private static EditText pinField(Activity a, String hint) {
        EditText field = new EditText(a);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        return field;
    }
}
