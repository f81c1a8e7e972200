package app.internal;

import android.util.Base64;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvefen.MainActivity;

import java.nio.charset.StandardCharsets;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Case 3: the short EPG of the playing channel, shown under the player as the programme on now
 * and its "HH:mm - HH:mm" time; without an entry for now it says so.
 */
public final class ProgramGuideCallback implements Function1<Object, Unit> {
    public final MainActivity activity;
    public final TextView title;
    public final TextView time;
    public final int kind;

    public ProgramGuideCallback(MainActivity activity, TextView title, TextView time, int kind) {
        this.activity = activity;
        this.title = title;
        this.time = time;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object result) {
        String[] now = current(result);
        title.setText(now != null ? now[0] : "Sem programa\u00e7\u00e3o dispon\u00edvel");
        time.setText(now != null ? now[1] : "");
        return Unit.INSTANCE;
    }

    /**
     * The entry of epg_listings running now (else the first one) as {title, "HH:mm - HH:mm"}, or
     * null when the answer has none. Titles come base64-encoded from the panel.
     */
    public static String[] current(Object result) {
        if (!(result instanceof JsonObject)) return null;
        JsonElement listings = ((JsonObject) result).get("epg_listings");
        if (listings == null || !listings.isJsonArray() || listings.getAsJsonArray().size() == 0) return null;
        long nowSeconds = System.currentTimeMillis() / 1000L;
        JsonObject chosen = listings.getAsJsonArray().get(0).getAsJsonObject();
        for (JsonElement e : listings.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("start_timestamp") && entry.has("stop_timestamp")
                    && entry.get("start_timestamp").getAsLong() <= nowSeconds
                    && nowSeconds < entry.get("stop_timestamp").getAsLong()) {
                chosen = entry;
                break;
            }
        }
        String name = chosen.has("title") ? chosen.get("title").getAsString() : "";
        try {
            name = new String(Base64.decode(name, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException notBase64) {
            // Some panels send the title as plain text.
        }
        return new String[]{name, clock(chosen, "start") + " - " + clock(chosen, "end")};
    }

    // "2026-12-16 11:00:00" -> "11:00".
    private static String clock(JsonObject entry, String key) {
        String value = entry.has(key) ? entry.get(key).getAsString() : "";
        return value.length() >= 16 ? value.substring(11, 16) : value;
    }
}
