/*
 * One class serves two roles, chosen by which fields are filled. The network instance caches one
 * Retrofit service per base URL. The data instance reaches it through owner and builds every
 * backend or panel request on it. Asynchronous methods wrap their callbacks in deliver, so a
 * callback always receives either a body or a fallback and runs on the main thread via MAIN.
 * prefetch works instead with blocking execute calls and fills the shared AppState fields, so it
 * has to run off the main thread.
 */
package app.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvefen.Category;
import com.lanvefen.LiveStream;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import kotlin.jvm.functions.Function1;
import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * UnitVApp builds two of these. The network manager: owner = the app, primary = main OkHttp
 * client, secondary = stream client, store = Retrofit services by base URL. The data repository:
 * owner = the network manager, primary = backend base URL, secondary = Gson, store = its name,
 * cacheStore = the prefs holding the account cache, cacheKey = the key there.
 * Every callback given to a data-repository method runs on the main thread.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ApiRepository {
    // On the data repository this is the network instance that network() casts it to.
    public Object owner;
    // Receives the panel DNS in applyStartup, and only when it is non-null.
    public Object appConfig;
    public Object primary;
    public Object secondary;
    public Object store;
    public Object cacheStore;
    public Object cacheKey;

    // Posts to the main looper; given to Retrofit as the callback executor, so every enqueue
    // answer reaches the UI thread.
    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static OkHttpClient.Builder newClientBuilder() {
        return new OkHttpClient.Builder();
    }

    // ---- network manager ----

    /** A Retrofit service on the main client for this base URL ("/" is added when missing). */
    public ApiService createService(String baseUrl) {
        String url = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        // The cache map is created on first use.
        if (store == null) store = new ConcurrentHashMap<Object, Object>();
        Map<Object, Object> services = (Map<Object, Object>) store;
        ApiService service = (ApiService) services.get(url);
        // On a miss the service is built on the main client with the main-thread executor and a
        // Gson converter, and then cached for the URL.
        if (service == null) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .client((OkHttpClient) primary)
                    .callbackExecutor(MAIN)
                    .addConverterFactory(GsonConverterFactory.create(new Gson()))
                    .build()
                    .create(ApiService.class);
            services.put(url, service);
        }
        return service;
    }

    public ApiService forDns(String dns) {
        return createService(dns);
    }

    public ApiService serviceFor(String dns) {
        return createService(dns);
    }

    // ---- data repository ----

    private ApiRepository network() {
        return (ApiRepository) owner;
    }

    /** The backend's service at primary, which SecurityUtils.decrypt resolved from the setting at start. */
    public ApiService backend() {
        // primary holds the base URL here, and the service comes from the network instance's
        // cache.
        return network().createService((String) primary);
    }

    // Turns every outcome into a single invoke: a 2xx answer with a body passes the body, while an
    // error status, a null body or a network failure passes the fallback. For example, an HTTP 500
    // on loadCategories yields an empty list.
    private static Callback deliver(final Function1 callback, final Object fallback) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                Object body = response.isSuccessful() ? response.body() : null;
                callback.invoke(body != null ? body : fallback);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                callback.invoke(fallback);
            }
        };
    }

    public void register(Integer resellerCode, String packageName, String deviceId, Function1<? super JsonObject, ?> callback) {
        // The fallback is null, so the callback has to handle a null answer.
        backend().register("register", resellerCode, packageName, deviceId).enqueue(deliver(callback, null));
    }

    /** The start-up settings; the branding and the panel DNS in the answer are kept before the callback runs. */
    public void fetchStartupConfig(Integer resellerCode, String packageName, String mac, final Function1<? super JsonObject, ?> callback) {
        // Wraps the caller's callback so applyStartup updates AppState before the caller sees the
        // answer.
        backend().startup("startup", resellerCode, packageName, mac).enqueue(deliver(new Function1<JsonObject, Object>() {
            @Override
            public Object invoke(JsonObject answer) {
                applyStartup(answer);
                return callback.invoke(answer);
            }
        }, null));
    }

    public void applyStartup(JsonObject answer) {
        // Nothing changes on a null or unsuccessful answer, and each field below keeps its
        // previous value when its key is missing.
        if (answer == null || !bool(answer, "success")) return;
        AppState.appName = text(answer, "app_name", AppState.appName);
        AppState.logoUrl = text(answer, "logo_url", AppState.logoUrl);
        AppState.backgroundUrl = text(answer, "background_url", AppState.backgroundUrl);
        // The main background always follows the startup background.
        AppState.mainBgUrl = AppState.backgroundUrl;
        AppState.notification = text(answer, "notification", AppState.notification);
        JsonElement retro = answer.get("retro_enabled");
        // Only a primitive value is read.
        if (retro != null && retro.isJsonPrimitive()) AppState.retroEnabled = retro.getAsInt();
        String dns = text(answer, "dns", "");
        // An empty dns leaves the current panel address untouched.
        if (dns.length() > 0 && appConfig != null) ((AppConfig) appConfig).setDns(dns);
    }

    public void requestMacAuth(Integer resellerCode, String mac, String packageName, Function1<? super JsonObject, ?> callback) {
        backend().macAuth("mac_auth", mac, resellerCode, packageName).enqueue(deliver(callback, null));
    }

    public void loadPrefs(Integer resellerCode, String deviceId, String packageName, Function1<? super JsonObject, ?> callback) {
        backend().getPrefs("get_prefs", deviceId).enqueue(deliver(callback, null));
    }

    public void checkVersion(String versionName, String packageName, String deviceId, Function1<? super JsonObject, ?> callback) {
        backend().checkVersion("check_version", versionName, packageName, deviceId).enqueue(deliver(callback, null));
    }

    /** Reports a problem with what is watched: type movie, series (with the episode, if one is chosen) or live. */
    public void sendFeedback(String deviceId, String type, int itemId, String itemName, String episodeId, String episodeName,
                             Function1<? super JsonObject, ?> callback) {
        backend().sendFeedback("send_feedback", deviceId, type, itemId, itemName, episodeId, episodeName).enqueue(deliver(callback, null));
    }

    public void getEpg(String dns, String user, String pass, int streamId, Function1<? super JsonObject, ?> callback) {
        // EPG comes from the panel at dns rather than from the backend; Retrofit leaves the null
        // limit out of the query.
        network().createService(dns).getShortEpg(user, pass, "get_short_epg", streamId, null).enqueue(deliver(callback, null));
    }

    /** The series of a category; "", "0", "recent" or null ask for all of them. */
    public void fetchSeries(String dns, String user, String pass, String categoryId, Function1<? super List<SeriesStream>, ?> callback) {
        // Any of these values sends a null category, which Retrofit omits, so "recent" fetches
        // every series just as null does.
        boolean all = categoryId == null || categoryId.isEmpty() || categoryId.equals("0") || categoryId.equals("recent");
        network().createService(dns).getSeries(user, pass, "get_series", all ? null : categoryId)
                .enqueue(deliver(callback, new ArrayList<SeriesStream>()));
    }

    public void loadCategories(String dns, String user, String pass, Function1<? super List<Category>, ?> callback) {
        network().createService(dns).getCategories(user, pass, "get_live_categories")
                .enqueue(deliver(callback, new ArrayList<Category>()));
    }

    public void loadStreams(String dns, String user, String pass, Function1<? super List<LiveStream>, ?> callback) {
        network().createService(dns).getLiveStreams(user, pass, "get_live_streams")
                .enqueue(deliver(callback, new ArrayList<LiveStream>()));
    }

    /** Drops the account cache that older versions kept. */
    public void migrateCache(Context context) {
        // Clears every key in the prefs file named by cacheStore.
        context.getSharedPreferences((String) cacheStore, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * Blocking: loads the saved account's catalogue into AppState. False when no account is saved
     * or a list cannot be loaded; AppState is left as it was then.
     */
    public boolean prefetch(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
        String dns = prefs.getString("DNS", ""), user = prefs.getString("USER", ""), pass = prefs.getString("PASS", "");
        // Returns false before any request when any of the three saved values is empty.
        if (dns == null || dns.isEmpty() || user == null || user.isEmpty() || pass == null || pass.isEmpty()) return false;
        try {
            // Six blocking requests run in sequence; the first failure throws, and because nothing
            // is assigned until all six succeed, AppState keeps its old lists.
            ApiService panel = network().createService(dns);
            List<Category> liveCategories = list(panel.getCategories(user, pass, "get_live_categories"));
            List<LiveStream> liveStreams = list(panel.getLiveStreams(user, pass, "get_live_streams"));
            List<Category> vodCategories = list(panel.getCategories(user, pass, "get_vod_categories"));
            List<VodStream> vodStreams = list(panel.getVodStreams(user, pass, "get_vod_streams"));
            List<Category> seriesCategories = list(panel.getCategories(user, pass, "get_series_categories"));
            List<SeriesStream> series = list(panel.getSeries(user, pass, "get_series", null));
            Map<String, String> names = new HashMap<String, String>();
            // Series with no category name get one from their category id; a name already present
            // is kept, and an unknown id leaves it null.
            for (Category c : seriesCategories) names.put(c.getCategoryId(), c.getCategoryName());
            for (SeriesStream s : series) if (s.categoryName == null) s.categoryName = names.get(s.getCategoryId());
            AppState.liveCategories = liveCategories;
            AppState.liveStreams = liveStreams;
            AppState.vodCategories = vodCategories;
            AppState.vodStreams = vodStreams;
            // suggestions shares the vodStreams list and streams shares the series list;
            // categories is a separate copy of the series categories.
            AppState.suggestions = vodStreams;
            AppState.seriesCategories = seriesCategories;
            AppState.categories = new ArrayList<Category>(seriesCategories);
            AppState.seriesStreams = series;
            AppState.streams = series;
            AppState.loaded = true;
            AppState.isLoaded = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static <T> List<T> list(Call<List<T>> call) throws java.io.IOException {
        // Synchronous execute, so the caller's thread blocks until the answer arrives.
        Response<List<T>> response = call.execute();
        // An error status becomes an IOException carrying the code, so prefetch stops at the first
        // failing list.
        if (!response.isSuccessful()) throw new java.io.IOException("HTTP " + response.code());
        List<T> body = response.body();
        // A null body yields an empty list, and the result is always a new ArrayList.
        return body == null ? new ArrayList<T>() : new ArrayList<T>(body);
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // False when the key is missing or its value is not a primitive.
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static String text(JsonObject o, String key, String fallback) {
        JsonElement e = o.get(key);
        // The fallback covers a missing key, a JSON null, an object or an array; a number comes
        // back as its string form.
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? fallback : e.getAsString();
    }
}
