/*
 * Flips a shared ToggleState on click, saves it under the preference key chosen by the public
 * constructor that built the listener, and redraws the row's status text and icon. Both public
 * constructors take the activity only to tell the two overloads apart and do not keep it.
 */
package app.internal;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvefen.SettingsActivity;

/**
 * Flips a settings toggle, saves it and redraws its row. The argument order tells the toggle:
 * (state, prefs, activity, ...) is GROUP_DUPLICATES, (state, activity, prefs, ...) SHOW_ADULT_CHANNELS.
 */
public final class ToggleClickListener implements View.OnClickListener {
    private final ToggleState state;
    private final SharedPreferences prefs;
    private final String key;
    private final TextView status;
    private final ImageView icon;

    public ToggleClickListener(ToggleState state, SharedPreferences prefs, SettingsActivity activity, TextView status, ImageView icon) {
        this(state, prefs, "GROUP_DUPLICATES", status, icon);
    }

    public ToggleClickListener(ToggleState state, SettingsActivity activity, SharedPreferences prefs, TextView status, ImageView icon) {
        this(state, prefs, "SHOW_ADULT_CHANNELS", status, icon);
    }

    private ToggleClickListener(ToggleState state, SharedPreferences prefs, String key, TextView status, ImageView icon) {
        this.state = state;
        this.prefs = prefs;
        this.key = key;
        this.status = status;
        this.icon = icon;
    }

    @Override
    public void onClick(View view) {
        // The state changes first, so the saved value and the redrawn row show the same setting;
        // apply writes the preference in the background.
        state.enabled = !state.enabled;
        prefs.edit().putBoolean(key, state.enabled).apply();
        SettingsActivity.updateToggleView(state, status, icon);
    }
}
