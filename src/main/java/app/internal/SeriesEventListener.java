/*
 * Routes results from the series details screen by a fixed kind. Kind 0 fills the shared category
 * list while it is still empty and marks the series adult when its category id is an adult one.
 * While the app_prefs unlock flag is false, it then opens a numeric password dialog wired to the
 * Password* listeners. Kind 1 passes a season index to selectSeason and kind 2 passes an episode
 * to selectEpisode. Any other kind does nothing.
 */
package app.internal;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lanvefen.Category;
import com.lanvefen.Episode;
import com.lanvefen.SeriesDetailsActivity;

import java.util.List;

/**
 * Results on the series details: 0 the series categories (kept when none were loaded; an adult
 * series then asks the parental password unless it was unlocked), 1 a season index, 2 an episode.
 */
public final class SeriesEventListener {
    private final SeriesDetailsActivity activity;
    private final int kind;

    public SeriesEventListener(SeriesDetailsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @SuppressWarnings("unchecked")
    public void onResult(Object value) {
        SeriesDetailsActivity a = activity;
        switch (kind) {
            case 0:
                // Categories are added only while AppState holds none, so a repeated result never
                // duplicates them; a value that is not a List is ignored.
                if (AppState.categories.isEmpty() && value instanceof List)
                    AppState.categories.addAll((List<Category>) value);
                // Once true, isAdultSeries stays true; a null categoryId is checked as an empty
                // string.
                a.isAdultSeries = a.isAdultSeries
                        || SeriesDetailsActivity.isAdultCategory(a.categoryId != null ? a.categoryId : "");
                if (a.isAdultSeries && !a.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
                        .getBoolean("parental_control_unlocked", false)) {
                    askPassword(a);
                }
                return;
            case 1:
                // For kind 1 the value must be an Integer, and for kind 2 an Episode, or the cast
                // throws.
                a.selectSeason((Integer) value);
                return;
            case 2:
                a.selectEpisode((Episode) value);
                return;
        }
    }

    /** Same dialog as the category screen: a wrong PIN, Cancel or back closes the series. */
    private static void askPassword(SeriesDetailsActivity a) {
        EditText input = new EditText(a);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The Cancel button and the dialog's cancel listener share this one callback, so both ways
        // of closing the dialog end in the same call.
        PasswordCancelCallback cancel = new PasswordCancelCallback(a, 3);
        new AlertDialog.Builder(a)
                .setTitle("\uD83D\uDD12 Área Restrita")
                .setMessage("Digite a senha (padrão 0000):")
                .setView(input)
                .setPositiveButton("OK", new PasswordConfirmListener(a, input, () -> { }, cancel, 2))
                .setNegativeButton("Cancelar", new PasswordNegativeListener(cancel, 1))
                .setOnCancelListener(new PasswordDismissListener(cancel, 1))
                .show();
    }
}
