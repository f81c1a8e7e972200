package app.internal;

import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.lanvefen.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 3: the backend's prefs for this device (get_prefs) are the device's defaults, saved as
 * SHOW_ADULT_CHANNELS, GROUP_DUPLICATES and PARENTAL_PIN only while the user has not set them;
 * with the catalogue loaded the channel list is filtered again under them. A failed call keeps
 * the saved values.
 */
public final class PrefsCallback implements Function1<Object, Unit> {
    public final SharedPreferences prefs;
    public final int kind;
    public final MainActivity activity;

    public PrefsCallback(SharedPreferences prefs, int kind, MainActivity activity) {
        this.prefs = prefs;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object result) {
        if (!(result instanceof JsonObject)) return Unit.INSTANCE;
        JsonObject answer = (JsonObject) result;
        SharedPreferences.Editor editor = prefs.edit();
        if (answer.has("show_adult_channels") && !prefs.contains("SHOW_ADULT_CHANNELS")) {
            editor.putBoolean("SHOW_ADULT_CHANNELS", answer.get("show_adult_channels").getAsBoolean());
        }
        if (answer.has("group_duplicates") && !prefs.contains("GROUP_DUPLICATES")) {
            editor.putBoolean("GROUP_DUPLICATES", answer.get("group_duplicates").getAsBoolean());
        }
        if (answer.has("parental_pin") && !answer.get("parental_pin").isJsonNull() && !prefs.contains("PARENTAL_PIN")) {
            editor.putString("PARENTAL_PIN", answer.get("parental_pin").getAsString());
        }
        editor.apply();
        if (AppState.isLoaded && activity.rvChannels.getAdapter() != null && !activity.isFinishing()) {
            activity.filterChannels(activity.selectedCategoryId);
        }
        return Unit.INSTANCE;
    }
}
