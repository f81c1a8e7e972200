package app.internal;

import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lanvefen.MainActivity;
import com.lanvefen.RetroGame;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Case 25: the backend's retro game list for MainActivity. The games replace retroGames and the
 * active filter is applied; a failed call leaves the list empty, so the empty text shows.
 * Case 29: the panel's series categories for the series details' listener (empty on failure).
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ResultCallback implements Callback {
    public final Object owner;
    public final int kind;

    public ResultCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        if (kind == 29) {
            Object list = response.body();
            ((SeriesEventListener) owner).onResult(list instanceof List ? list : Collections.EMPTY_LIST);
            return;
        }
        JsonObject body = (JsonObject) response.body();
        JsonElement games = body != null ? body.get("games") : null;
        List list = games != null && games.isJsonArray()
                ? new Gson().fromJson(games, new TypeToken<List<RetroGame>>() { }.getType())
                : Collections.EMPTY_LIST;
        showGames(list);
    }

    @Override
    public final void onFailure(Call call, Throwable t) {
        if (kind == 29) {
            ((SeriesEventListener) owner).onResult(Collections.EMPTY_LIST);
            return;
        }
        showGames(Collections.EMPTY_LIST);
    }

    private void showGames(List games) {
        MainActivity activity = (MainActivity) owner;
        activity.retroGames = games;
        activity.pbRetroLoading.setVisibility(View.GONE);
        activity.filterRetroGames();
    }
}
