/*
 * One class answers three callback interfaces and picks its work from the kind fixed by its
 * constructor. A SERIES instance serves the Retrofit answer, its failure and the cast session
 * events. Instances made with a LoginActivityBase serve the Function1 invoke. The owner is cast to
 * the activity type its kind implies, so an instance must only be handed to the interface that
 * matches its constructor. Most handlers first check whether the activity is finishing, and
 * seriesInfo writes its results straight into the activity's fields.
 */
package app.internal;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvefen.Episode;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.SynopsisFullActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Callbacks owned by an activity. SeriesDetailsActivity (no kind): the get_series_info answer
 * (header texts, seasons and their sorted episodes, the full synopsis on a tap) and its cast
 * session listener (a started or resumed session gets the current episode).
 * LoginActivityBase: 0 the backend's MAC authorisation (a linked MAC logs in with the answer's
 * account; otherwise the status shows while polling goes on), 2 the start-up answer (its panel
 * address is the one the login form uses).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ActivityCallback implements Callback, SessionManagerListener<CastSession>, Function1<JsonObject, Unit> {
    // Sentinel kept apart from the login kinds 0 and 2; the Retrofit and cast handlers act only
    // when kind equals it.
    private static final int SERIES = -1;
    // Typed Object and cast per kind: SeriesDetailsActivity for SERIES, LoginActivityBase for
    // every other kind.
    private final Object owner;
    private final int kind;

    public ActivityCallback(SeriesDetailsActivity owner) {
        this.owner = owner;
        this.kind = SERIES;
    }

    public ActivityCallback(LoginActivityBase owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    // Casts the owner to LoginActivityBase on entry, so only login-kind instances may be used as
    // this Function1.
    @Override
    public Unit invoke(JsonObject body) {
        LoginActivityBase a = (LoginActivityBase) owner;
        // A late answer for a closing screen is dropped before any view is touched.
        if (a.isFinishing()) return Unit.INSTANCE;
        // A null body, a missing "success" key or false all count as failure here.
        boolean success = body != null && body.has("success") && body.get("success").getAsBoolean();
        switch (kind) {
            case 0:
                // The loading flag and the progress bar are cleared whatever the answer was.
                a.loading = false;
                if (a.progressBar != null) a.progressBar.setVisibility(View.GONE);
                // On failure all three values are empty, so control always reaches the message
                // branch below.
                String dns = success ? text(body, "dns") : "", user = success ? text(body, "username") : "", pass = success ? text(body, "password") : "";
                // All three must be non-empty; for example a dns and username with a blank
                // password shows the status text and does not log in.
                if (dns.length() > 0 && user.length() > 0 && pass.length() > 0) {
                    a.performLogin(dns, user, pass, false);
                } else if (a.loadingInfo != null) {
                    // The server message is used even on failure; a null body or an empty message
                    // falls back to the fixed text.
                    String message = body == null ? "" : text(body, "message");
                    a.loadingInfo.setText(message.length() > 0 ? message : "Não foi possível verificar o MAC.");
                }
                break;
            case 2:
                // A non-empty panel address replaces the config's DNS; otherwise any server
                // message is shown, if the status view exists.
                String panel = success ? text(body, "dns") : "";
                if (panel.length() > 0) a.config.setDns(panel);
                else if (body != null && text(body, "message").length() > 0 && a.loadingInfo != null) a.loadingInfo.setText(text(body, "message"));
                break;
        }
        return Unit.INSTANCE;
    }

    @Override
    public void onResponse(Call call, Response response) {
        switch (kind) {
            case SERIES:
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                if (a.isFinishing()) return;
                // A non-2xx status or a body that is not a JSON object, such as null or an array,
                // ends in the same toast as a network failure.
                if (!response.isSuccessful() || !(response.body() instanceof JsonObject)) {
                    Toast.makeText(a, "Não foi possível carregar os episódios.", Toast.LENGTH_LONG).show();
                    return;
                }
                seriesInfo(a, (JsonObject) response.body());
                return;
        }
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        switch (kind) {
            case SERIES:
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                if (!a.isFinishing())
                    Toast.makeText(a, "Não foi possível carregar os episódios.", Toast.LENGTH_LONG).show();
                return;
        }
    }

    // Trimmed, with "" for a missing, null or non-primitive value, so the callers only need length
    // checks.
    private static String text(JsonObject o, String key) {
        return ApiRepository.text(o, key, "").trim();
    }

    /**
     * Fills the header from "info", groups "episodes" (an object of season -> list) per season,
     * each sorted by SeriesDetailsActivity.sortEpisodes, and selects the season of the restored
     * episode, else the first one.
     */
    static void seriesInfo(SeriesDetailsActivity a, JsonObject body) {
        // A missing "info" becomes an empty object, so every header field below reads as "".
        JsonObject info = body.has("info") && body.get("info").isJsonObject() ? body.getAsJsonObject("info") : new JsonObject();
        Gson gson = new Gson();
        // LinkedHashMap keeps the seasons in the order the JSON lists them.
        Map<String, List<Episode>> seasons = new LinkedHashMap<>();
        JsonElement episodes = body.get("episodes");
        if (episodes != null && episodes.isJsonObject()) {
            for (Map.Entry<String, JsonElement> season : episodes.getAsJsonObject().entrySet()) {
                // A season whose value is not an array is skipped and gets no key.
                if (!season.getValue().isJsonArray()) continue;
                List<Episode> list = new ArrayList<>();
                for (JsonElement e : season.getValue().getAsJsonArray()) list.add(gson.fromJson(e, Episode.class));
                seasons.put(season.getKey(), SeriesDetailsActivity.sortEpisodes(list));
            }
        }
        a.episodesBySeason = seasons;
        // The existing seasonKeys list is refilled in place, so anything holding a reference to it
        // sees the new keys.
        a.seasonKeys.clear();
        a.seasonKeys.addAll(a.getSeasonKeys());

        String year = text(info, "releaseDate");
        // Keeps only the year; "2019-05-03" becomes "2019", while a value of four characters or
        // fewer stays as it is.
        if (year.length() > 4) year = year.substring(0, 4);
        String genre = text(info, "genre"), rating = text(info, "rating"), plot = text(info, "plot");
        a.tvRating.setText(rating.length() > 0 ? "★ " + rating : "");
        a.tvSubtitle.setText(year);
        int count = a.seasonKeys.size();
        // One season reads singular; zero or several read plural.
        a.tvSeasonCount.setText(count + (count == 1 ? " temporada" : " temporadas"));
        a.tvGenres.setText(genre);
        String director = text(info, "director"), cast = text(info, "cast");
        a.tvDirector.setText(director.length() > 0 ? "Direção: " + director : "");
        a.tvCast.setText(cast.length() > 0 ? "Elenco: " + cast : "");
        a.tvSynopsis.setText(plot);
        // The separator appears only when both parts are present: "2019" and "Drama" give "2019 ·
        // Drama", and a genre alone gives "Drama".
        String meta = year + (year.length() > 0 && genre.length() > 0 ? " · " : "") + genre;
        a.tvSynopsis.setOnClickListener(v -> {
            Intent i = new Intent(a, SynopsisFullActivity.class);
            i.putExtra("TITLE", a.getIntent().getStringExtra("SERIES_NAME"));
            i.putExtra("META", meta);
            i.putExtra("SYNOPSIS", plot);
            a.startActivity(i);
        });

        // With no restored id an empty string is looked up; a null result means the first season,
        // index 0, is selected.
        String restored = a.findSeasonForEpisode(a.restoredEpisodeId != null ? a.restoredEpisodeId : "");
        a.selectSeason(restored != null ? a.seasonKeys.indexOf(restored) : 0);
        // The restored episode becomes current only when its season was found.
        if (restored != null) a.episodeId = a.restoredEpisodeId;
        a.updateNextButton();
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        // A newly started cast session is sent the current episode.
        if (kind == SERIES) SeriesDetailsActivity.castCurrentEpisode((SeriesDetailsActivity) owner, session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        // A resumed session also gets the current episode, whether or not it had been suspended.
        if (kind == SERIES) SeriesDetailsActivity.castCurrentEpisode((SeriesDetailsActivity) owner, session);
    }

    // The remaining session events need no action.
    @Override public void onSessionStarting(CastSession session) { }
    @Override public void onSessionStartFailed(CastSession session, int error) { }
    @Override public void onSessionEnding(CastSession session) { }
    @Override public void onSessionEnded(CastSession session, int error) { }
    @Override public void onSessionResuming(CastSession session, String sessionId) { }
    @Override public void onSessionResumeFailed(CastSession session, int error) { }
    @Override public void onSessionSuspended(CastSession session, int reason) { }
}
