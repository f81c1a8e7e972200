/*
 * Dispatches MainActivity's button clicks by the kind given at construction. Each case either acts
 * on the activity directly or goes through a few helpers. Category buttons go through
 * chooseCategory, which filters categories by keyword with categoryIds and opens one match at once
 * or offers a list. Movie results end in showMovies, which fills the activity's poster grid.
 * Series results end in openSeries, which starts SeriesCategoryActivity with the category in its
 * extras. Catalogue data is read from AppState, and dialogs, toasts and the search field are built
 * on the activity.
 */
package app.internal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwnerKt;

import com.lanvefen.Category;
import com.lanvefen.HistoryActivity;
import com.lanvefen.MainActivity;
import com.lanvefen.SeriesCategoryActivity;
import com.lanvefen.SettingsActivity;
import com.lanvefen.VodStream;
import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * MainActivity's buttons, by case: 0 the "Séries" poster (series tab); movies 1 genre, 7 "2026",
 * 8 cinema, 9 all and 10 the kids card (the matching movies in the poster grid); series 11 genre,
 * 12 national, 13 on air, 14 top and anime 15 genre, 2 all, 3 dubbed, 4 subbed (a category opened
 * in SeriesCategoryActivity); 5 the category panel; 6 the full-screen player; top bar 16 reload,
 * 17 channel search, 18 history, 19 messages, 20 account, 21 VPN, 22 settings; retro 23 the four
 * filters (told apart by the view's id) and 24 the controller settings.
 */
public final class MenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Picks the action in onClick; any value without its own case opens the Bluetooth settings.
     */
    public final int kind;

    public MenuClickListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity a = activity;
        switch (kind) {
            case 0:
                // performClick runs the series tab's own listener, the same as a tap.
                a.findViewById(R.id.tab_series).performClick();
                return;
            case 1:
                // The empty keyword offers every non-adult movie category, and the chosen one
                // shows its movies in the grid.
                chooseCategory(AppState.vodCategories, "", false, false);
                return;
            case 2:
                // Series categories containing "anime" open with the anime flag; cases 3 and 4
                // differ from this one only in the keyword.
                chooseCategory(AppState.seriesCategories, "anime", true, true);
                return;
            case 3:
                chooseCategory(AppState.seriesCategories, "dublad", true, true);
                return;
            case 4:
                chooseCategory(AppState.seriesCategories, "legendad", true, true);
                return;
            case 5:
                a.setChannelPanelVisible(true);
                return;
            case 6:
                // currentStream is a static of MainActivity; when no channel has been chosen yet,
                // the click does nothing.
                if (MainActivity.currentStream != null) {
                    a.openTvPlayer(MainActivity.currentStream);
                }
                return;
            case 7:
                // Every non-adult movie whose name contains "2026".
                showMovies(null, "2026");
                return;
            case 8:
                showMovies(categoryIds(AppState.vodCategories, "cinema"), "");
                return;
            case 9:
                showMovies(null, "");
                return;
            case 10:
                showMovies(categoryIds(AppState.vodCategories, "infantil"), "");
                return;
            case 11:
            case 15:
                // Cases 11 and 15 share the chooser; 15 narrows it to "anime" and flags the series
                // as anime.
                chooseCategory(AppState.seriesCategories, kind == 15 ? "anime" : "", true, kind == 15);
                return;
            case 12:
                chooseCategory(AppState.seriesCategories, "nacion", true, false);
                return;
            case 13:
            case 14:
                // Both cases open the category id "recent" and differ only in the title passed
                // along.
                openSeries("recent", kind == 13 ? "No Ar" : "Top S\u00e9ries", false);
                return;
            case 16:
                // The flag is cleared before the reload coroutine starts, so code reading it
                // meanwhile sees the catalogue as not loaded; the coroutine runs in the activity's
                // lifecycle scope and is cancelled with it.
                AppState.isLoaded = false;
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(a), EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT, new TabLoaderCoroutine(a, null, 8));
                return;
            case 17:
                showSearch();
                return;
            case 18:
                a.startActivity(new Intent(a, HistoryActivity.class));
                return;
            case 19: {
                String message = AppState.notification;
                // The badge is hidden on every open, and a null or blank notification shows
                // "Nenhuma mensagem".
                a.notificationBadge.setVisibility(View.GONE);
                new AlertDialog.Builder(a).setTitle("Mensagens")
                        .setMessage(message == null || message.trim().isEmpty() ? "Nenhuma mensagem" : message)
                        .setPositiveButton("OK", null).show();
                return;
            }
            case 20: {
                // Status and expiry come from saved preferences, with "-" for a missing key.
                SharedPreferences prefs = a.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE);
                new AlertDialog.Builder(a).setTitle("Minha conta")
                        .setMessage("Usu\u00e1rio: " + a.username + "\nStatus: " + prefs.getString("USER_STATUS", "-")
                                + "\nVencimento: " + prefs.getString("USER_EXP_DATE", "-"))
                        .setPositiveButton("OK", null).show();
                return;
            }
            case 21:
                a.vpnController.open();
                return;
            case 22:
                a.startActivity(new Intent(a, SettingsActivity.class));
                return;
            case 23: {
                int id = view.getId();
                // Any id other than the snes, ps1 and neogeo buttons maps to "all".
                a.retroFilter = id == R.id.btn_retro_filter_snes ? "snes" : id == R.id.btn_retro_filter_ps1 ? "ps1"
                        : id == R.id.btn_retro_filter_neogeo ? "neogeo" : "all";
                // All four buttons are set, so only the clicked one stays selected before the
                // games are filtered again.
                a.btnRetroFilterAll.setSelected(id == R.id.btn_retro_filter_all);
                a.btnRetroFilterSnes.setSelected(id == R.id.btn_retro_filter_snes);
                a.btnRetroFilterPs1.setSelected(id == R.id.btn_retro_filter_ps1);
                a.btnRetroFilterNeogeo.setSelected(id == R.id.btn_retro_filter_neogeo);
                a.filterRetroGames();
                return;
            }
            default:
                // Case 24 and any other unlisted kind.
                openSettings(Settings.ACTION_BLUETOOTH_SETTINGS);
        }
    }

    // Ids of the non-adult categories whose name contains the keyword ("" takes them all).
    private static Set categoryIds(List categories, String keyword) {
        Set ids = new HashSet();
        for (Object o : categories) {
            Category c = (Category) o;
            // A null name is read as "", so it can match only the empty keyword.
            String name = c.getCategoryName() != null ? c.getCategoryName() : "";
            // The name is lowercased but the keyword is not, so keywords must be lowercase:
            // "dublad" matches "Séries Dubladas", while "Dublad" would match nothing.
            if (!CategoryRules.isAdult(name) && name.toLowerCase(Locale.ROOT).contains(keyword)) {
                ids.add(c.getCategoryId());
            }
        }
        return ids;
    }

    // The poster grid with the movies of the given categories (null: every non-adult one) whose name has the text.
    private void showMovies(Set ids, String text) {
        // null stands for every non-adult movie category, gathered with the empty keyword.
        Set allowed = ids != null ? ids : categoryIds(AppState.vodCategories, "");
        List found = new ArrayList();
        for (Object o : AppState.vodStreams) {
            VodStream v = (VodStream) o;
            // The name test is case-sensitive, unlike the category keyword, and "" accepts every
            // name.
            if (allowed.contains(v.getCategoryId()) && v.getName().contains(text)) {
                found.add(v);
            }
        }
        // When nothing is found, the current grid is left as it is and only a toast shows.
        if (found.isEmpty()) {
            Toast.makeText(activity, "Nenhum conte\u00fado encontrado", Toast.LENGTH_SHORT).show();
            return;
        }
        // The grid is shown before the cards are bound into it.
        activity.showMainGrid();
        activity.bindFeaturedCards(found);
    }

    // One matching category opens at once, several are offered in a list.
    private void chooseCategory(List categories, String keyword, final boolean series, final boolean anime) {
        final List matches = new ArrayList();
        Set ids = categoryIds(categories, keyword);
        // Walking the list rather than the HashSet keeps the categories' own order, and the
        // chooser shows them in that order.
        for (Object o : categories) {
            if (ids.contains(((Category) o).getCategoryId())) {
                matches.add(o);
            }
        }
        if (matches.isEmpty()) {
            Toast.makeText(activity, "Nenhuma categoria encontrada", Toast.LENGTH_SHORT).show();
            return;
        }
        // A single match skips the dialog.
        if (matches.size() == 1) {
            open((Category) matches.get(0), series, anime);
            return;
        }
        String[] names = new String[matches.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Category) matches.get(i)).getCategoryName();
        }
        // The tapped position indexes matches, because names was filled in the same order.
        new AlertDialog.Builder(activity).setTitle("Categorias")
                .setItems(names, (dialog, which) -> open((Category) matches.get(which), series, anime)).show();
    }

    private void open(Category category, boolean series, boolean anime) {
        if (series) {
            openSeries(category.getCategoryId(), category.getCategoryName(), anime);
        } else {
            // A movie category goes straight to the grid with no name filter.
            showMovies(java.util.Collections.singleton(category.getCategoryId()), "");
        }
    }

    private void openSeries(String categoryId, String name, boolean anime) {
        Intent intent = new Intent(activity, SeriesCategoryActivity.class);
        intent.putExtra("CATEGORY_ID", categoryId);
        intent.putExtra("CATEGORY_NAME", name);
        intent.putExtra("IS_ANIME", anime);
        activity.startActivity(intent);
    }

    private void openSettings(String action) {
        // A device with no screen for the action throws ActivityNotFoundException, a
        // RuntimeException, so the user gets a toast instead of a crash.
        try {
            activity.startActivity(new Intent(action));
        } catch (RuntimeException e) {
            Toast.makeText(activity, "Configura\u00e7\u00e3o indispon\u00edvel neste aparelho", Toast.LENGTH_SHORT).show();
        }
    }

    // A text field whose every change is handed to scheduleSearch; the live tab is shown first.
    private void showSearch() {
        // The live tab is clicked only when another tab is selected, so the channel list is
        // showing for the search.
        if (activity.selectedTabId != R.id.tab_live) {
            activity.findViewById(R.id.tab_live).performClick();
        }
        EditText input = new EditText(activity);
        input.setHint("Nome do canal");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including one that empties the field, so each keystroke
                // schedules the search again.
                activity.scheduleSearch(s.toString());
            }
        });
        // OK has no listener of its own and only closes the dialog, since the search already ran
        // while typing.
        new AlertDialog.Builder(activity).setTitle("Buscar canal").setView(input)
                .setPositiveButton("OK", null).show();
    }
}
