/*
 * Saves the parental-control switch state to the given preferences when the view is clicked.
 */
package app.internal;

import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

/** ProfileFragment case 3: saves the adult-content switch as app_prefs parental_control_unlocked. */
public final class ParentalLockClickListener implements View.OnClickListener {
    private final SwitchCompat toggle;
    private final ProfileFragment fragment;
    private final SharedPreferences prefs;
    private final int kind;

    public ParentalLockClickListener(SwitchCompat toggle, ProfileFragment fragment, SharedPreferences prefs, int kind) {
        this.toggle = toggle;
        this.fragment = fragment;
        this.prefs = prefs;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // isChecked is read at click time; kinds other than 3 save nothing.
        if (kind == 3) prefs.edit().putBoolean("parental_control_unlocked", toggle.isChecked()).apply();
    }
}
