/*
 * Saves the group switch's state to preferences each time it changes, so the setting needs no
 * separate save step.
 */
package app.internal;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

/** ProfileFragment: saves the group switch as XTREAM_PREFS GROUP_DUPLICATES. */
public final class GroupDuplicatesCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final SharedPreferences prefs;

    public GroupDuplicatesCheckListener(SharedPreferences prefs, ProfileFragment fragment) {
        this.prefs = prefs;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefs.edit().putBoolean("GROUP_DUPLICATES", checked).apply();
    }
}
