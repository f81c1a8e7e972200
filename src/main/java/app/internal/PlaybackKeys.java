package app.internal;

import com.google.gson.JsonObject;

import retrofit2.Call;

/** Keys and request shapes shared by the players. */
public final class PlaybackKeys {
    private PlaybackKeys() {}

    /** The progress key of a stream, e.g. forStream(1001, "vod_") is "vod_1001". */
    public static String forStream(int streamId, String prefix) {
        return prefix + streamId;
    }

    /** The stream id between a prefix and a suffix, e.g. concat(101, "/", ".ts") is "/101.ts". */
    public static String concat(int streamId, String prefix, String suffix) {
        return prefix + streamId + suffix;
    }

    /** The retro games page for this device and platform, from the backend service given. */
    public static Call<JsonObject> requestGames(ApiService service, String deviceId, String platform, int page) {
        return service.getGames("get_games", deviceId, platform, page);
    }
}
