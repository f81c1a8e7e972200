/*
 * Shows the stored watch history or the favorites in a grid and switches between them with two
 * side buttons. showHistory and showFavorites each set isHistoryMode, mark the matching side
 * button as selected, set the title and total, and install a new EntryAdapter over the freshly
 * loaded list. The static toggleEntry either deletes matching entries from the "history_list" JSON
 * or passes the item to HistoryStore.toggleFavorite, then re-runs the show method for the current
 * mode so the grid and total match the stored data. Both modes use the "APP_HISTORY_PREFS"
 * preferences file.
 */
package com.lanvefen;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvotra.series.apiteste.R;
import com.talvotra.ui.FavoritesUi;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.internal.AppState;
import app.internal.ClickListener;
import app.internal.ContentType;
import app.internal.EntryAdapter;
import app.internal.EntryComparator;
import app.internal.HistoryStore;
import kotlin.collections.CollectionsKt;

public final class HistoryActivity extends AppCompatActivity {

    /**
     * These views are looked up only in onCreate. The show methods and toggleEntry write to them,
     * so neither may run before onCreate has assigned them.
     */
    public RecyclerView rvContent;
    public TextView tvTitle;
    public TextView tvTotal;
    public TextView btnHistory;
    public TextView btnFavorites;
    public ImageView btnEdit;

    /**
     * Starts true to match the showHistory call at the end of onCreate. toggleEntry reads it to
     * choose between deleting from history and toggling a favorite.
     */
    public boolean isHistoryMode = true;
    /**
     * Set to true by toggleEntry after any change. Nothing in this class resets it.
     */
    public boolean anyRemoved;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        findViewById(R.id.btn_back).setOnClickListener(
                v -> {
                    finish();
                }
        );

        rvContent = findViewById(R.id.rv_history_content);
        tvTitle = findViewById(R.id.tv_page_title);
        btnHistory = findViewById(R.id.btn_side_history);
        btnFavorites = findViewById(R.id.btn_side_favorites);
        btnEdit = findViewById(R.id.btn_edit);

        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK gives the size class. Large and xlarge,
        // which are at or above LARGE, get 5 columns, and small and normal get 3. For example, a
        // device reporting xlarge gets a 5-column grid.
        int columns = ((getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE) ? 5 : 3;
        rvContent.setLayoutManager(new GridLayoutManager(this, columns));

        final ImageView mainBg =
                findViewById(R.id.main_bg);
        final String mainBackgroundUrl = AppState.mainBgUrl;
        // The shared background is loaded only when the URL is set and not empty, and the layout
        // contains main_bg.
        if (mainBackgroundUrl != null && mainBackgroundUrl.length() != 0 && mainBg != null) {
            Glide.with(this).load(mainBackgroundUrl).centerCrop().into(mainBg);
        }
        // Must be assigned before showHistory runs below, because both show methods write the
        // total into it.
        tvTotal = findViewById(R.id.tv_total_count);

        btnHistory.setOnClickListener(
                v -> {
                    showHistory();
                }
        );
        btnFavorites.setOnClickListener(
                v -> {
                    showFavorites();
                }
        );

        // The edit and clear buttons share one listener class that holds this activity, told apart
        // by the int argument.
        btnEdit.setOnClickListener(new ClickListener(this, 3));

        findViewById(R.id.btn_clear).setOnClickListener(new ClickListener(this, 4));

        // This runs last among the setup steps, because it writes to tvTitle, tvTotal and
        // rvContent, which must already be assigned.
        showHistory();
        FavoritesUi.history(this);
        // Initial focus goes to the side button of the mode just shown.
        btnHistory.requestFocus();
    }

    public final void showFavorites() {
        isHistoryMode = false;
        btnFavorites.setSelected(true);
        btnHistory.setSelected(false);
        tvTitle.setText("Meus Favoritos");

        // Favorites are parsed straight from the stored JSON. A missing key gives an empty list
        // and "Total 0".
        SharedPreferences prefs = getSharedPreferences("APP_HISTORY_PREFS", MODE_PRIVATE);
        String json = prefs.getString("favorites_list", null);
        List<HistoryItem> favorites;
        if (json == null) {
            favorites = Collections.emptyList();
        } else {
            Type type = new TypeToken<List<HistoryItem>>() {}.getType();
            favorites = new Gson().fromJson(json, type);
        }

        tvTotal.setText("Total " + favorites.size());
        // Each call replaces the previous adapter. The same adapter argument is used as in
        // showHistory.
        rvContent.setAdapter(new EntryAdapter(this, favorites, 2));
    }

    public final void showHistory() {
        isHistoryMode = true;
        btnHistory.setSelected(true);
        btnFavorites.setSelected(false);
        tvTitle.setText("Histórico");

        // The same list feeds both the count and the adapter, so the total shown always equals the
        // number of grid cells.
        ArrayList<HistoryItem> historyItems = HistoryStore.load(this);
        tvTotal.setText("Total " + historyItems.size());
        rvContent.setAdapter(new EntryAdapter(this, historyItems, 2));
    }

    /**
     * In history mode, the entries matching the item's id and type (EntryComparator) are removed
     * from a copy of the stored history, which is then written back and reloaded. In
     * favorites mode, HistoryStore.toggleFavorite handles the item. Either way, anyRemoved is set
     * and the edit button is tinted.
     */
    public static final void toggleEntry(HistoryActivity activity, HistoryItem item) {
        if (activity.isHistoryMode) {
            int id = item.getId();
            ContentType type = item.getType();
            SharedPreferences prefs = activity.getSharedPreferences("APP_HISTORY_PREFS", MODE_PRIVATE);
            // The key is read here directly, not through HistoryStore.load, and the updated list
            // is written back to the same key below.
            String historyJson = prefs.getString("history_list", null);
            List<HistoryItem> historyItems;
            if (historyJson == null) {
                historyItems = Collections.emptyList();
            } else {
                Type historyType =
                        new TypeToken<List<HistoryItem>>() {}.getType();
                historyItems = new Gson().fromJson(historyJson, historyType);
            }
            // A fresh list, so the immutable empty list is never passed to removeAll.
            ArrayList<HistoryItem> updatedHistory =
                    new ArrayList<HistoryItem>(historyItems);
            // If nothing matches, the unchanged list is still written back and the screen is still
            // refreshed.
            CollectionsKt.removeAll(updatedHistory, new EntryComparator(id, type));
            String updatedHistoryJson = new Gson().toJson(updatedHistory);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            prefs.edit().putString("history_list", updatedHistoryJson).apply();
            activity.showHistory();
        } else {
            HistoryStore.toggleFavorite(activity, item);
            activity.showFavorites();
        }
        // Set in both branches, whether the favorite toggle added or removed the item.
        activity.anyRemoved = true;
        activity.btnEdit.setColorFilter(Color.parseColor("#DFB15B"));
    }
}
