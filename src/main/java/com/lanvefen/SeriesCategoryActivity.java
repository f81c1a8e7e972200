/*
 * Shows one series category as a poster grid under a horizontal strip of category tabs. onCreate
 * reads the server address and credentials from XTREAM_PREFS and builds the tab list from
 * AppState.categories. Two fixed tabs come first, followed by the anime categories in anime mode,
 * or otherwise by all categories with adult ones hidden until parental control is unlocked. That
 * list is expanded by SubcategoryTabs, and both lists get their adapters. loadSeries either runs
 * SeriesLoaderTask on a new thread for the "recent" tab or asks the repository for the category,
 * and both paths report through SeriesLoadCallback types. Adult categories first go through the
 * numeric password dialog built by promptPassword.
 */
package com.lanvefen;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.talvotra.series.apiteste.R;
import com.talvotra.ui.SubcategoryTabs;
import com.talvotra.ui.TopicHierarchy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.internal.ActivityClickListener;
import app.internal.ApiRepository;
import app.internal.AppState;
import app.internal.CategoryRules;
import app.internal.CategoryTabAdapter;
import app.internal.EntryAdapter;
import app.internal.PasswordCallback;
import app.internal.PasswordCancelCallback;
import app.internal.PasswordConfirmListener;
import app.internal.PasswordDismissListener;
import app.internal.PasswordNegativeListener;
import app.internal.PasswordVerifiedCallback;
import app.internal.SeriesLoadCallback;
import app.internal.SeriesLoaderTask;
import app.internal.ServiceLocator;
import kotlin.collections.CollectionsKt;

public final class SeriesCategoryActivity extends AppCompatActivity {
    // Lemos credenciais direto do prefs.

    public RecyclerView rvCategories, rvSeries;
    public TextView tvPath, tvSeriesCount;
    public ProgressBar progressBar;
    public TextView tvEmptyState;
    /**
     * The credentials are kept as empty strings rather than null so they can go straight into
     * fetchSeries. The id "0" matches the fixed "all" tab.
     */
    public String currentCategoryId = "0", dns = "", user = "", pass = "";
    /**
     * The same instance is given to CategoryTabAdapter, so it is refilled in place and never
     * replaced.
     */
    public final ArrayList<Category> categories = new ArrayList<>();
    public boolean parentalUnlocked;
    /**
     * This same list instance is handed to EntryAdapter for the poster grid.
     */
    public final ArrayList seriesItems = new ArrayList<>();
    /**
     * Resolved when the activity object is constructed, so the ServiceLocator must already be set
     * up by then.
     */
    public final ApiRepository repository = ServiceLocator.get().getRepository();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mantém a tela ligada
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_series_category);

        // Background da Activity
        ImageView bgImg = findViewById(R.id.main_bg);
        String bgUrl = AppState.backgroundUrl;
        // Falls back to the bundled bg_main drawable when no remote background URL is set. The
        // image is made visible in both branches.
        if (bgUrl != null && !bgUrl.isEmpty() && bgImg != null) {
            bgImg.setVisibility(View.VISIBLE);
            Glide.with(this).load(bgUrl).centerCrop().into(bgImg);
        } else if (bgImg != null) {
            bgImg.setVisibility(View.VISIBLE);
            bgImg.setImageResource(R.drawable.bg_main);
        }

        SharedPreferences prefs = getSharedPreferences("XTREAM_PREFS", MODE_PRIVATE);
        String rawDns = prefs.getString("DNS", "");
        // The null guards keep these fields non-null even if the stored value itself is null.
        dns = rawDns != null ? rawDns : "";
        String rawUser = prefs.getString("USER", "");
        user = rawUser != null ? rawUser : "";
        String rawPass = prefs.getString("PASS", "");
        pass = rawPass != null ? rawPass : "";

        rvCategories = findViewById(R.id.rv_series_categories_list);
        rvSeries = findViewById(R.id.rv_series_list);

        tvPath = findViewById(R.id.tv_series_category_path);
        tvSeriesCount = findViewById(R.id.tv_series_count);
        progressBar = findViewById(R.id.progress_bar);
        tvEmptyState = findViewById(R.id.tv_empty_state);

        View btnBack = findViewById(R.id.btn_back_series);
        btnBack.setOnClickListener(new ActivityClickListener(this, 0));
        findViewById(R.id.btn_series_search).setOnClickListener(new ActivityClickListener(this, 1));

        // Verifica se é modo anime
        boolean isAnimeMode = getIntent().getBooleanExtra("IS_ANIME", false);
        if (isAnimeMode) {
            TextView searchPlaceholder = findViewById(R.id.tv_search_placeholder_series);
            if (searchPlaceholder != null) searchPlaceholder.setText("Pesquisar animes...");
        }

        // A root topic made by TopicHierarchy.roots ("rbparent:" id) opens as the parent of its
        // subcategories.
        String openedId = getIntent().getStringExtra("CATEGORY_ID");
        // configure receives the intent before CATEGORY_ID is read again on the next line, so that
        // read sees the extras as they stand after configure.
        if (openedId != null && openedId.startsWith("rbparent:")) TopicHierarchy.configure(getIntent());
        currentCategoryId = getIntent().getStringExtra("CATEGORY_ID");
        // A missing id falls back to "0", the fixed "all" tab, and a missing name falls back to
        // "Categorias".
        if (currentCategoryId == null) currentCategoryId = "0";
        String currentCategoryName = getIntent().getStringExtra("CATEGORY_NAME");
        if (currentCategoryName == null) currentCategoryName = "Categorias";

        // Verifica se o controle parental já foi desbloqueado anteriormente
        SharedPreferences parentalPrefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
        // The unlock flag lives in app_prefs, a different preferences file from the credentials.
        parentalUnlocked = parentalPrefs.getBoolean("parental_control_unlocked", false);

        if (isAnimeMode) {
            // Anime mode skips the adult check for the header, so an adult-matching name still
            // gets the anime path here.
            tvPath.setText("🎌 Animes > " + CategoryRules.INSTANCE.displayName(currentCategoryName));
        } else {
            List<String> adultCats = CollectionsKt.listOf("XXX", "Adultos");
            // For example, a name matching "XXX" or "Adultos" gets the 🔞 prefix instead of the
            // "Séries >" path.
            if (CategoryRules.INSTANCE.matchesAny(currentCategoryName, adultCats)) {
                tvPath.setText("🔞 " + CategoryRules.INSTANCE.displayName(currentCategoryName));
            } else {
                tvPath.setText("Séries > " + CategoryRules.INSTANCE.displayName(currentCategoryName));
            }
        }

        // --- Categorias
        List<Category> sourceCats;
        if (isAnimeMode) {
            // buildIdSet picks the anime ids, and the loop keeps matching categories in their
            // AppState order.
            Set<String> animeIds = CategoryRules.INSTANCE.buildIdSet(AppState.categories);
            List<Category> animeOnly = new ArrayList<>();
            for (Category c : AppState.categories) {
                if (animeIds.contains(c.getCategoryId())) animeOnly.add(c);
            }
            List<Category> fixedAnime = CollectionsKt.listOf(
                    new Category("recent", "⏱ Recém Adicionados"),
                    new Category("0", "Todos os Animes")
            );
            sourceCats = new ArrayList<>(fixedAnime);
            sourceCats.addAll(animeOnly);
        } else {
            // When unlocked, the shared AppState list is only read and then copied into
            // sourceCats. When locked, a copy is filtered with isAdult on each category name.
            List<Category> baseCats = parentalUnlocked
                    ? AppState.categories
                    : new ArrayList<>(AppState.categories).stream()
                    .filter(c -> !CategoryRules.INSTANCE.isAdult(c.getCategoryName()))
                    .collect(java.util.stream.Collectors.toList());
            // The fixed tabs lead the strip: "recent" sends loadSeries to SeriesLoaderTask, while
            // "0" goes to fetchSeries like any other id.
            List<Category> fixedSeries = CollectionsKt.listOf(
                    new Category("recent", "⏱ Recém Adicionados"),
                    new Category("0", "Todas as Séries")
            );
            sourceCats = new ArrayList<>(fixedSeries);
            sourceCats.addAll(baseCats);
        }
        // categories is cleared and refilled rather than reassigned, so the adapter keeps seeing
        // the same list.
        List<Category> finalCategories = SubcategoryTabs.buildFor(this, sourceCats);
        categories.clear();
        categories.addAll(finalCategories);

        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCategories.setAdapter(new CategoryTabAdapter(this, categories, currentCategoryId,
                new SeriesLoadCallback(this, isAnimeMode, 1)));

        // --- Series List como GRID de posters (3 ou 5 colunas conforme o tamanho da tela) ---
        int screenSize = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // For example, a large or xlarge screen (size bits at or above SCREENLAYOUT_SIZE_LARGE)
        // gets 5 columns, and small or normal screens get 3.
        int colunas = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 5 : 3;
        rvSeries.setLayoutManager(new GridLayoutManager(this, colunas));
        rvSeries.setHasFixedSize(false);
        rvSeries.setAdapter(new EntryAdapter(this, seriesItems));

        // Verifica se precisa mostrar o PIN para categorias para adultos
        List<String> adultMatchers = CollectionsKt.listOf("XXX", "Adultos");
        // This gate also applies in anime mode. While locked, nothing loads until
        // PasswordVerifiedCallback runs; cancelling goes to PasswordCancelCallback.
        if (CategoryRules.INSTANCE.matchesAny(currentCategoryName, adultMatchers) && !parentalUnlocked) {
            promptPassword(new PasswordVerifiedCallback(this, isAnimeMode), new PasswordCancelCallback(this, 3));
        } else {
            loadSeries(currentCategoryId, isAnimeMode);
        }
    }

    /**
     * The spinner is shown and the empty state cleared before either loader starts. Every id
     * except "recent", including "0", goes to the repository with the saved credentials.
     */
    public final void loadSeries(String categoryId, boolean isAnimeMode) {
        progressBar.setVisibility(View.VISIBLE);
        setEmptyState(false);
        if ("recent".equals(categoryId)) {
            // This runs on a plain background thread, so any view changes it causes must be posted
            // to the UI thread.
            new Thread(new SeriesLoaderTask(this, isAnimeMode)).start();
        } else {
            repository.fetchSeries(dns, user, pass, categoryId,
                    new SeriesLoadCallback(this, isAnimeMode));
        }
    }

    public final void setEmptyState(boolean empty) {
        // The empty label and the grid are always shown one at a time, never both.
        tvEmptyState.setVisibility(empty ? View.VISIBLE : View.GONE);
        rvSeries.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /**
     * PasswordConfirmListener checks the entry and is given both ok and cancel. Both the Cancelar
     * button and dismissing the dialog route to cancel.
     */
    public final void promptPassword(PasswordCallback ok, PasswordCancelCallback cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\uD83D\uDD12 Área Restrita");
        builder.setMessage("Digite a senha (padrão 0000):");
        final EditText input = new EditText(this);
        // Shows a numeric keypad and masks the typed digits.
        input.setInputType(android.text.InputType.TYPE_CLASS_NUMBER | android.text.InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        builder.setView(input);
        builder.setPositiveButton("OK", new PasswordConfirmListener(this, input, ok, cancel, 2));
        builder.setNegativeButton("Cancelar", new PasswordNegativeListener(cancel, 1));
        builder.setOnCancelListener(new PasswordDismissListener(cancel, 1));
        builder.show();
    }

    /** Atualiza a contagem no título: "animes" no modo anime, "itens" em categorias adultas,
     *  caso contrário "séries". */
    public final void updateCount(int total) {
        String word;
        // IS_ANIME is re-read from the intent. The adult test runs on the header text, so tvPath
        // must already be set. For example, 0 in anime mode gives "Nenhum animes disponível", and
        // 12 in a normal category gives "12 séries".
        boolean isAnime = getIntent().getBooleanExtra("IS_ANIME", false);
        if (isAnime) {
            word = "animes";
        } else {
            List<String> adultWords = CollectionsKt.listOf("XXX", "Adulto", "Adultos");
            String headerText = tvPath.getText().toString();
            boolean isAdultCategory = CategoryRules.INSTANCE.matchesAny(headerText, adultWords);
            word = isAdultCategory ? "itens" : "séries";
        }
        tvSeriesCount.setText(total == 0
                ? "Nenhum " + word + " disponível"
                : total + " " + word);
    }
}
