package app.internal;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Loads a live channel's short EPG through the repository and hands the callback its programmes
 * (List of Program, by start time as the panel lists them; empty when there are none or the call
 * failed), on the main thread.
 */
public final class EpgLoader {

    /** One programme: title and description as text, start and end in epoch ms. */
    public static final class Program {
        public final String title;
        public final String description;
        public final long startMs;
        public final long endMs;

        Program(String title, String description, long startMs, long endMs) {
            this.title = title;
            this.description = description;
            this.startMs = startMs;
            this.endMs = endMs;
        }
    }

    public static void loadPrograms(String dns, String user, String pass, int streamId, ApiRepository repository, Function1 callback) {
        repository.getEpg(dns, user, pass, streamId, (Function1<Object, Unit>) result -> {
            callback.invoke(parse(result));
            return Unit.INSTANCE;
        });
    }

    static List<Program> parse(Object result) {
        List<Program> programs = new ArrayList<>();
        if (!(result instanceof JsonObject)) return programs;
        JsonElement listings = ((JsonObject) result).get("epg_listings");
        if (listings == null || !listings.isJsonArray()) return programs;
        for (JsonElement e : listings.getAsJsonArray()) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("start_timestamp") || !entry.has("stop_timestamp")) continue;
            programs.add(new Program(text(entry, "title"), text(entry, "description"),
                    entry.get("start_timestamp").getAsLong() * 1000L, entry.get("stop_timestamp").getAsLong() * 1000L));
        }
        return programs;
    }

    // The panel sends titles and descriptions base64-encoded; some send plain text.
    private static String text(JsonObject entry, String key) {
        String value = entry.has(key) && !entry.get(key).isJsonNull() ? entry.get(key).getAsString() : "";
        try {
            return new String(Base64.decode(value, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException plain) {
            return value;
        }
    }
}
