/*
 * Fills the movie details screen from a get_vod_info answer and sends the movie to a cast device
 * when a cast session starts or resumes. onResponse reads the "info" object one field at a time
 * through text(), which uses an empty default, so each view gets either its value, a prefixed
 * value or blank. The backdrop comes from the first backdrop_path entry, else from cover_big. Both
 * cast callbacks pass the shared activity and the session to
 * MovieDetailsActivity.castCurrentStream; the other session events do nothing.
 */
package app.internal;


import com.bumptech.glide.Glide;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanvefen.MovieDetailsActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The movie details' listener for two things: the get_vod_info answer (title, rating, year and
 * duration, synopsis, genres, director, cast and backdrop on screen) and the cast sessions (a
 * started or resumed session receives the movie).
 */
public final class PlayerEventListener implements Callback<JsonObject>, SessionManagerListener<CastSession> {
    private final MovieDetailsActivity activity;

    public PlayerEventListener(MovieDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        MovieDetailsActivity a = activity;
        JsonObject body = response.body();
        // The answer is dropped when the screen is destroyed, has no body, or has no "info"
        // object, so whatever is already on screen stays.
        if (a.isDestroyed() || body == null || !body.has("info") || !body.get("info").isJsonObject()) return;
        JsonObject info = body.getAsJsonObject("info");
        String name = text(info, "name");
        // An empty name keeps the title already shown instead of blanking it.
        if (!name.isEmpty()) a.tvTitle.setText(name);
        String rating = text(info, "rating");
        a.tvRating.setText(rating.isEmpty() ? "" : "\u2605 " + rating);
        String year = text(info, "releasedate");
        // Only the first four characters of releasedate are kept, so "2019-05-31" becomes "2019".
        if (year.length() > 4) year = year.substring(0, 4);
        String duration = text(info, "duration");
        // The bullet appears only when both parts exist. "2019" and "120 min" give "2019 • 120
        // min"; if one is missing the other shows alone, and if both are missing the line is
        // empty.
        a.tvSubtitle.setText(year.isEmpty() || duration.isEmpty() ? year + duration : year + " \u2022 " + duration);
        a.tvSynopsis.setText(text(info, "plot"));
        a.tvGenres.setText(text(info, "genre"));
        String director = text(info, "director");
        a.tvDirector.setText(director.isEmpty() ? "" : "Direção: " + director);
        String cast = text(info, "cast");
        a.tvCast.setText(cast.isEmpty() ? "" : "Elenco: " + cast);
        JsonElement backdrops = info.get("backdrop_path");
        // A non-empty backdrop_path array wins and its first entry is used; an absent, non-array
        // or empty one falls back to cover_big.
        String backdrop = backdrops != null && backdrops.isJsonArray() && ((JsonArray) backdrops).size() > 0
                ? ((JsonArray) backdrops).get(0).getAsString() : text(info, "cover_big");
        // With no backdrop URL, ivBg keeps its current image.
        if (!backdrop.isEmpty()) Glide.with(a).load(backdrop).centerCrop().into(a.ivBg);
    }

    @Override
    public void onFailure(Call<JsonObject> call, Throwable t) {
        // The details keep what the intent gave (title and poster).
    }

    private static String text(JsonObject o, String key) {
        return ApiRepository.text(o, key, "");
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        // Starting a new session and resuming one both send the current stream the same way.
        MovieDetailsActivity.castCurrentStream(activity, session);
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        MovieDetailsActivity.castCurrentStream(activity, session);
    }

    @Override
    public void onSessionStarting(CastSession session) {
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}
