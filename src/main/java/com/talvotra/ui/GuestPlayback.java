/*
 * Gates series playback for preview users and turns an episode id into a playable URL. The entry
 * points episode, next, full and allowCurrent work out a 1-based episode number and check it
 * against the guest limit of five; when it is blocked, they show a login dialog. Otherwise prepare
 * resolves the stream on a worker thread, caches the result for a minute and then runs the
 * caller's callback on the UI thread. Static maps keyed by server, user and id share episode
 * numbers, direct sources, resolved results and MIME types across activities. A per-activity
 * generation counter lets cancel, a newer prepare or a finishing activity discard late results.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.media3.exoplayer.ExoPlayer;

import com.talvotra.security.IntegrityChecker;
import com.lanvefen.Episode;
import com.lanvefen.MobileLoginActivity;
import com.lanvefen.PlayerActivity;
import com.lanvefen.SeriesDetailsActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GuestPlayback {
    public static final String ROOT = null;
    /**
     * At most two resolutions run at once across all activities; further requests wait in the
     * pool's queue.
     */
    private static final ExecutorService IO = Executors.newFixedThreadPool(2);
    /**
     * Weak keys let a destroyed activity's counter be collected; the explicit synchronized blocks
     * make increment-then-read atomic.
     */
    private static final Map<Activity, Integer> generations = Collections.synchronizedMap(new WeakHashMap<Activity, Integer>());
    /**
     * Resolved results keyed by key(); prepare reuses one only while it is under 60 s old, but
     * prepared returns one of any age.
     */
    static final Map<String, Result> ready = new ConcurrentHashMap<>();
    /**
     * MIME hints keyed by the final resolved URL, consulted first by mime().
     */
    static final Map<String, String> mimes = new ConcurrentHashMap<>();
    /**
     * 1-based episode number per key(), written by register and by next; position() reads it.
     */
    private static final Map<String, Integer> positions = new ConcurrentHashMap<>();
    /**
     * An episode's own source URL per key(); when present, prepare resolves it instead of the
     * play.php endpoint.
     */
    static final Map<String, String> direct = new ConcurrentHashMap<>();

    /**
     * url is the address after redirects, mime is the HLS type or null, and time stamps creation
     * for the 60 s freshness check.
     */
    static final class Result {
        final String url;
        final String mime;
        final long time;

        Result(String url, String mime) {
            this.url = url;
            this.mime = mime;
            time = System.currentTimeMillis();
        }
    }

    private static SharedPreferences prefs(Context c) {
        return c.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * Any of the three conditions makes the user a guest; for example, USER "demo" with an empty
     * PASS returns true.
     */
    public static boolean isGuest(Context c) {
        SharedPreferences p = prefs(c);
        String user = p.getString("USER", "");
        String pass = p.getString("PASS", "");
        return user == null || user.length() == 0
                || "__talvotra_preview__".equals(user)
                || pass == null || pass.length() == 0;
    }

    public static String base(String value) {
        if (value == null || value.length() == 0) {
            return IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7");
        }
        String dns = value;
        while (dns.endsWith("/")) dns = dns.substring(0, dns.length() - 1);
        if (dns.equals(IntegrityChecker.decryptConfig("b16d2ca48813d66461eb9c91ab9499da5b27e22fc4dfc92be0154cf436fc8849f9ea9d5a0a1a1975ce5f5a7f79df79a50c5044a08987d0edf9508b3035a80f02")))
            dns = IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7");
        return dns;
    }

    /**
     * Safe to call repeatedly. DNS is rewritten only when base changes it, and the
     * RB_GUEST_PLAYER_2 flag limits the cached-list deletion to a single run per app data.
     */
    public static void migrate(Context c) {
        SharedPreferences p = prefs(c);
        String raw = p.getString("DNS", "");
        String fixed = base(raw);
        SharedPreferences.Editor e = p.edit();
        if (!raw.equals(fixed)) e.putString("DNS", fixed);
        if (!p.getBoolean("RB_GUEST_PLAYER_2", false)) {
            String[] names = {"live_cat.json", "vod_cat.json", "series_cat.json", "live_streams.json", "vod_streams.json", "series_streams.json"};
            // delete's result is ignored, so missing files are not an error.
            for (String name : names) new File(c.getFilesDir(), name).delete();
            e.putBoolean("RB_GUEST_PLAYER_2", true);
        }
        e.apply();
    }

    static String key(Context c, String id) {
        SharedPreferences p = prefs(c);
        return base(p.getString("DNS", IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7")))
                + '|' + p.getString("USER", "") + '|' + id;
    }

    /**
     * A null value encodes as an empty string. UTF-8 is a charset every Java runtime must support,
     * so the catch is not expected to run.
     */
    private static String enc(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Credentials and id are URL-encoded into the series play.php query; for example, an id of "a
     * b" is sent as "a+b".
     */
    public static String endpoint(Context c, String id) {
        SharedPreferences p = prefs(c);
        return base(p.getString("DNS", IntegrityChecker.decryptConfig("b8eb9653f42bc87ac9dfd32cfa3776fd3948c9b8b89cc3e1003f8d8abaef587f4f28fc31a841a82c8d3182c23bd100a7")))
                + "/play.php?kind=series&username="
                + enc(p.getString("USER", "")) + "&password="
                + enc(p.getString("PASS", "")) + "&id=" + enc(id);
    }

    /**
     * The first call for an activity sets its counter to 1; each later call adds one. This
     * invalidates every prepare that captured an earlier value.
     */
    public static void cancel(Activity a) {
        synchronized (generations) {
            Integer value = generations.get(a);
            generations.put(a, value == null ? 1 : value + 1);
        }
    }

    /**
     * Bumps the counter and returns the new value, so starting a prepare cancels any earlier one
     * for the same activity. The nested cancel re-enters the same lock, which Java monitors allow.
     */
    private static int generation(Activity a) {
        synchronized (generations) {
            cancel(a);
            return generations.get(a);
        }
    }

    /**
     * A result is stale when the activity is finishing, its counter has moved on, or it has no
     * counter at all.
     */
    static boolean current(Activity a, int generation) {
        Integer value = generations.get(a);
        return !a.isFinishing() && value != null && value == generation;
    }

    /**
     * Numbers episodes in list order from 1. Entries with a null id are skipped without using up a
     * number, so ids [x, null, y] give y the number 2. Existing entries are overwritten.
     */
    private static void register(final SeriesDetailsActivity a) {
        List<Episode> all = a.getAllEpisodes();
        if (all == null) return;
        int index = 0;
        for (Episode episode : all) {
            if (episode.getId() == null) continue;
            positions.put(key(a, episode.getId()), ++index);
            String rawUrl = episode.rbDirectSource();
            if (rawUrl != null && rawUrl.length() > 0)
                direct.put(key(a, episode.getId()), rawUrl);
        }
    }

    // Guests may only watch the first five episodes.
    public static boolean allowed(Context c, int index) {
        // Signed-in users pass any index. For guests, an unknown position (-1) or any number
        // outside 1 to 5 is blocked.
        return !isGuest(c) || (index >= 1 && index <= 5);
    }

    /**
     * Returns -1 for an episode never registered or recorded, which allowed treats as blocked for
     * guests.
     */
    private static int position(Context c, String id) {
        Integer value = positions.get(key(c, id));
        return value == null ? -1 : value;
    }

    /**
     * Only these two activity types own a player here; for any other activity this does nothing.
     */
    private static void pause(Activity a) {
        if (a instanceof SeriesDetailsActivity) {
            ExoPlayer p = ((SeriesDetailsActivity) a).player;
            if (p != null) p.setPlayWhenReady(false);
        } else if (a instanceof PlayerActivity) {
            ExoPlayer p = ((PlayerActivity) a).player;
            if (p != null) p.setPlayWhenReady(false);
        }
    }

    /**
     * Preview credentials are cleared before the login screen opens, and this activity finishes.
     * CLEAR_TOP removes any activities above an existing login screen.
     */
    private static void login(Activity a) {
        GuestActivity.forgetPreview(a);
        Intent i = new Intent(a, MobileLoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        a.startActivity(i);
        a.finish();
    }

    /**
     * For example, at density 2.625, 38 dp gives 99.75 + 0.5, which truncates to 100 px.
     */
    private static int dp(Context c, int value) {
        // Rounds to the nearest pixel.
        return (int) (value * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static GradientDrawable panel(int color, int radius, Context c) {
        GradientDrawable g = new GradientDrawable();
        g.setColor(color);
        g.setCornerRadius(dp(c, radius));
        return g;
    }

    /**
     * Cancelling first makes any pending resolution callback for this activity drop its result.
     * Pausing and hiding the spinner then leave the screen idle behind the dialog, which is built
     * entirely in code.
     */
    public static void blocked(final Activity a) {
        cancel(a);
        pause(a);
        loading(a, false);

        final Dialog dialog = new Dialog(a);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(a);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(a, 24), dp(a, 24), dp(a, 24), dp(a, 18));
        GradientDrawable background = panel(0xff192438, 24, a);
        background.setStroke(dp(a, 1), 0xff3a455a);
        root.setBackgroundDrawable(background);

        LinearLayout brand = new LinearLayout(a);
        brand.setOrientation(LinearLayout.HORIZONTAL);
        brand.setGravity(Gravity.CENTER_VERTICAL);
        ImageView icon = new ImageView(a);
        // Uses the application's own launcher icon.
        icon.setImageResource(a.getApplicationInfo().icon);
        brand.addView(icon, new LinearLayout.LayoutParams(dp(a, 38), dp(a, 38)));
        TextView name = new TextView(a);
        name.setText("VIDEOHUB");
        name.setTextColor(0xffffae83);
        name.setTextSize(13);
        name.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        name.setPadding(dp(a, 12), 0, 0, 0);
        brand.addView(name);
        root.addView(brand);

        TextView title = new TextView(a);
        title.setText("Continue assistindo");
        title.setTextColor(0xfff8f9fc);
        title.setTextSize(25);
        title.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        title.setPadding(0, dp(a, 20), 0, dp(a, 10));
        root.addView(title);

        TextView message = new TextView(a);
        message.setText("Para continuar assistindo, entre com sua conta.\n\nAinda não tem uma conta? Fale com um de nossos representantes para ativar seu plano.");
        message.setTextColor(0xffced5e2);
        message.setTextSize(16);
        message.setLineSpacing(dp(a, 3), 1f);
        root.addView(message);

        Button login = new Button(a);
        login.setText("Entrar na minha conta");
        login.setAllCaps(false);
        login.setTextSize(16);
        login.setTextColor(0xff172033);
        login.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        login.setBackgroundDrawable(panel(0xffffaa7b, 15, a));
        LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(a, 52));
        loginParams.topMargin = dp(a, 24);
        root.addView(login, loginParams);
        login.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog is dismissed before login(), because login() finishes the activity
                // that owns it.
                dialog.dismiss();
                login(a);
            }
        });

        Button later = new Button(a);
        later.setText("Agora não");
        later.setAllCaps(false);
        later.setTextSize(15);
        later.setTextColor(0xffc7cedb);
        later.setBackgroundDrawable(panel(0x192438, 14, a));
        LinearLayout.LayoutParams laterParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(a, 46));
        laterParams.topMargin = dp(a, 8);
        root.addView(later, laterParams);
        later.setOnClickListener(new View.OnClickListener() {
            // Dismissing this way, or by tapping outside, changes no state; the player stays
            // paused and the earlier cancel still holds.
            @Override public void onClick(View v) { dialog.dismiss(); }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.70f;
            window.setAttributes(params);
        }
        dialog.show();
        // The size is applied after show() so the dialog's default sizing does not override it.
        if (window != null) {
            // The width is the screen width less 20 dp on each side, capped at 440 dp; for
            // example, a 360 dp wide screen gives 320 dp.
            int maxWidth = a.getResources().getDisplayMetrics().widthPixels - dp(a, 40);
            window.setLayout(Math.min(maxWidth, dp(a, 440)), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Registers the list first so the selected episode has a number. Returns false after showing
     * the dialog; the caller is expected to skip playback then.
     */
    public static boolean allowCurrent(SeriesDetailsActivity a) {
        register(a);
        if (allowed(a, position(a, a.episodeId))) return true;
        blocked(a);
        return false;
    }

    /**
     * migrate and register run on every tap so the server address and numbering are current before
     * the limit check.
     */
    public static void episode(final SeriesDetailsActivity a, final Episode episode) {
        migrate(a);
        register(a);
        final String id = episode.getId();
        if (!allowed(a, position(a, id))) {
            blocked(a);
            return;
        }
        // The selection is switched and the old stream URL cleared before resolution starts, and
        // the list is refreshed to reflect the new selection.
        a.episodeId = id;
        a.streamUrl = "";
        if (a.rvEpisodes != null && a.rvEpisodes.getAdapter() != null)
            a.rvEpisodes.getAdapter().notifyDataSetChanged();
        prepare(a, id, new Runnable() {
            @Override public void run() { a.rbPlayEpisode(episode); }
        });
    }

    /**
     * Gives the cached resolved URL when one exists, otherwise the unresolved play.php endpoint.
     */
    public static String episodeUrl(SeriesDetailsActivity a, Episode episode) {
        return prepared(a, episode.getId());
    }

    /**
     * index is 0-based; an index out of range, or a missing list, does nothing. The limit is
     * checked against index + 1.
     */
    public static void next(final PlayerActivity a, final int index) {
        if (a.episodes == null || index < 0 || index >= a.episodes.size()) return;
        final String id = a.episodes.get(index).getId();
        if (!allowed(a, index + 1)) {
            blocked(a);
            return;
        }
        // Records the number so later checks such as full() can find this episode's position.
        positions.put(key(a, id), index + 1);
        prepare(a, id, new Runnable() {
            @Override public void run() { a.rbNext(index); }
        });
    }

    public static String nextUrl(PlayerActivity a) {
        return prepared(a, a.episodeId);
    }

    public static void full(final PlayerActivity a, final String currentUrl, final long position) {
        // A downloaded file ("file:" URL) needs Offline.canPlay; when refused, an error is shown
        // and playback does not start.
        if (currentUrl != null && currentUrl.startsWith("file:") && !Offline.canPlay(a, currentUrl)) {
            error(a, "Entre com uma conta ativa para assistir aos downloads.");
            return;
        }
        if (currentUrl != null && currentUrl.startsWith("file:"))
            a.playerEngine = 1;
        // Non-series playback and downloaded files have no episode limit, and a file plays as it is.
        if (a.seriesId <= 0 || a.playerEngine == 1) {
            a.rbFull(currentUrl, position);
            return;
        }
        // The number comes from the episode's place in the player's own list when found there, and
        // otherwise from the shared positions map.
        int number = -1;
        if (a.episodes != null) {
            for (int i = 0; i < a.episodes.size(); i++) {
                if (a.episodes.get(i).getId().equals(a.episodeId)) {
                    number = i + 1;
                    break;
                }
            }
        }
        if (number < 0) number = position(a, a.episodeId);
        // A number still at -1 blocks guests.
        if (!allowed(a, number)) {
            blocked(a);
            return;
        }
        prepare(a, a.episodeId, new Runnable() {
            // Plays the resolved URL rather than currentUrl, keeping the requested position.
            @Override public void run() { a.rbFull(prepared(a, a.episodeId), position); }
        });
    }

    /**
     * Results of any age are used here; only prepare applies the 60 s freshness rule.
     */
    private static String prepared(Context c, String id) {
        Result result = ready.get(key(c, id));
        return result == null ? endpoint(c, id) : result.url;
    }

    /**
     * Both branches always hide the error text, so showing or hiding the spinner also clears an
     * earlier error.
     */
    static void loading(Activity a, boolean visible) {
        if (a instanceof SeriesDetailsActivity) {
            SeriesDetailsActivity s = (SeriesDetailsActivity) a;
            if (s.layoutLoading != null) s.layoutLoading.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (s.tvPlayerError != null) s.tvPlayerError.setVisibility(View.GONE);
        } else if (a instanceof PlayerActivity) {
            PlayerActivity p = (PlayerActivity) a;
            if (p.loadingIndicator != null) p.loadingIndicator.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (p.errorText != null) p.errorText.setVisibility(View.GONE);
        }
    }

    /**
     * The message appears inline where the activity has an error view, and always as a long toast.
     */
    static void error(Activity a, String text) {
        loading(a, false);
        TextView view = null;
        if (a instanceof SeriesDetailsActivity)
            view = ((SeriesDetailsActivity) a).tvPlayerError;
        else if (a instanceof PlayerActivity)
            view = ((PlayerActivity) a).errorText;
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
        Toast.makeText(a, text, Toast.LENGTH_LONG).show();
    }

    /**
     * A missing id fails at once. Otherwise a new generation is taken before anything else,
     * cancelling earlier requests for this activity. A result under 60 s old runs onReady
     * synchronously on the calling thread; for example, one made at time t is reused until just
     * before t + 60000 ms.
     */
    private static void prepare(final Activity a, final String id, final Runnable onReady) {
        if (id == null || id.length() == 0) {
            error(a, "Episódio sem identificador. Atualize a programação.");
            return;
        }
        final int generation = generation(a);
        final String cacheKey = key(a, id);
        Result result = GuestPlayback.ready.get(cacheKey);
        if (result != null && result.time + 60000 > System.currentTimeMillis()) {
            loading(a, false);
            onReady.run();
            return;
        }
        loading(a, true);
        pause(a);
        IO.execute(new Runnable() {
            @Override public void run() {
                // Checked again on the worker, because the request may have been cancelled while
                // it waited in the queue.
                if (!current(a, generation)) return;
                try {
                    String fast = direct.get(cacheKey);
                    final Result resolved = resolve(fast == null || fast.length() == 0
                            ? endpoint(a, id) : fast);
                    a.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Also requires the key to be unchanged: if DNS or USER changed while
                            // resolving, the result belongs to another server or account and is
                            // dropped.
                            if (!current(a, generation) || !cacheKey.equals(key(a, id))) return;
                            GuestPlayback.ready.put(cacheKey, resolved);
                            // The MIME type is stored against the final URL so mime() can answer
                            // for it later.
                            if (resolved.mime != null) mimes.put(resolved.url, resolved.mime);
                            loading(a, false);
                            onReady.run();
                        }
                    });
                } catch (final Exception exception) {
                    a.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            // Failures for cancelled requests are dropped silently. Otherwise the
                            // exception's message is shown, falling back to a generic one when it
                            // is null.
                            if (current(a, generation)) error(a, exception.getMessage() == null
                                    ? "Não foi possível abrir este vídeo. Tente novamente."
                                    : exception.getMessage());
                        }
                    });
                }
            }
        });
    }

    // Follows redirects by hand and sniffs the first bytes to detect HLS playlists or error pages.
    static Result resolve(String endpoint) throws Exception {
        // Three limits apply: 30 s for the whole chain, 8 s per connect and read, and at most 8
        // requests.
        URL url = new URL(endpoint);
        long deadline = System.currentTimeMillis() + 30000;
        for (int redirects = 0; redirects < 8; redirects++) {
            // The scheme is checked on every hop, redirect targets included.
            if (!"https".equals(url.getProtocol()) && !"http".equals(url.getProtocol()))
                throw new IOException("Endereço de vídeo inválido.");
            if (System.currentTimeMillis() > deadline)
                throw new IOException("O servidor demorou para abrir o vídeo. Tente novamente.");
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setInstanceFollowRedirects(false);
            con.setConnectTimeout(8000);
            con.setReadTimeout(8000);
            con.setRequestProperty("User-Agent", "VideoHub/1.0");
            // Only the first 1 KB is requested. A server that ignores Range and answers 200 still
            // has only 1024 bytes read.
            con.setRequestProperty("Range", "bytes=0-1023");
            try {
                int status = con.getResponseCode();
                if (status == 301 || status == 302 || status == 303 || status == 307 || status == 308) {
                    String location = con.getHeaderField("Location");
                    if (location == null) throw new IOException("O servidor não informou o endereço do vídeo.");
                    // A relative Location is resolved against the current URL.
                    url = new URL(url, location);
                    continue;
                }
                if (status != 200 && status != 206) {
                    String reason = status == 401 || status == 403
                            ? "O servidor recusou o acesso." : status == 404
                            ? "Atualize a programação e tente novamente." : "Tente novamente.";
                    throw new IOException("Não foi possível abrir o episódio (HTTP " + status + "). " + reason);
                }
                String type = con.getContentType();
                byte[] buffer = new byte[1024];
                int read;
                InputStream input = con.getInputStream();
                try {
                    // A single read may return fewer than 1024 bytes; sniffing uses whatever
                    // arrived, and -1 becomes an empty body.
                    read = input.read(buffer);
                } finally {
                    input.close();
                }
                String body = read > 0
                        ? new String(buffer, 0, read, "UTF-8").trim() : "";
                String lowerType = type == null ? "" : type.toLowerCase(Locale.US);
                // The response counts as HLS when the path ends in .m3u8, the content type
                // contains "mpegurl", or the body starts with "#EXTM3U". Otherwise mime stays null
                // and the player chooses the format.
                String mime = url.getPath().toLowerCase(Locale.US).endsWith(".m3u8")
                        || lowerType.contains("mpegurl") || body.startsWith("#EXTM3U")
                        ? "application/x-mpegURL" : null;
                // JSON or HTML is rejected only when the response was not already recognised as
                // HLS.
                if (mime == null && (body.startsWith("{") || body.startsWith("<html")
                        || body.startsWith("<!DOCTYPE") || lowerType.contains("json")
                        || lowerType.contains("text/html"))) {
                    throw new IOException("O servidor retornou uma mensagem em vez do vídeo. Atualize a programação ou confira o acesso de visitante.");
                }
                // The returned URL is the final one after redirects, so playback skips the
                // redirect chain.
                return new Result(url.toString(), mime);
            } finally {
                con.disconnect();
            }
        }
        throw new IOException("O vídeo excedeu o limite de redirecionamentos.");
    }

    /**
     * A cached type wins; otherwise the path's extension decides, and a malformed URL yields null.
     */
    public static String mime(String url) {
        String value = mimes.get(url);
        if (value != null) return value;
        try {
            String path = new URL(url).getPath().toLowerCase(Locale.US);
            return path.endsWith(".m3u8") ? "application/x-mpegURL" : null;
        } catch (Exception ignored) {
            return null;
        }
    }
}
