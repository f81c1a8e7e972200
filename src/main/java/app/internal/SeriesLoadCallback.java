package app.internal;

import android.view.View;

import com.lanvefen.Category;
import com.lanvefen.SeriesCategoryActivity;
import com.lanvefen.SeriesStream;
import com.talvotra.ui.TopicHierarchy;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The series category screen's callbacks. Without a kind: a loaded series list, which is cut to
 * the parent topic (TopicHierarchy.filter), to anime categories in anime mode and, while parental
 * control is locked, to non-adult categories, then shown with its count. Kind 1: a tab was picked,
 * so its category becomes current and is loaded.
 */
public final class SeriesLoadCallback implements Function1<Object, Unit> {
    private final SeriesCategoryActivity activity;
    private final boolean anime;
    private final int kind;

    public SeriesLoadCallback(SeriesCategoryActivity activity, boolean anime) {
        this(activity, anime, 0);
    }

    public SeriesLoadCallback(SeriesCategoryActivity activity, boolean anime, int kind) {
        this.activity = activity;
        this.anime = anime;
        this.kind = kind;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Unit invoke(Object value) {
        SeriesCategoryActivity a = activity;
        switch (kind) {
            case 1:
                a.currentCategoryId = ((Category) value).getCategoryId();
                a.loadSeries(a.currentCategoryId, anime);
                break;
            default:
                if (a.isFinishing()) break;
                List<SeriesStream> shown = TopicHierarchy.filter(a,
                        value instanceof List ? (List<SeriesStream>) value : new ArrayList<SeriesStream>());
                Set<String> animeIds = anime ? CategoryRules.INSTANCE.buildIdSet(AppState.categories) : null;
                List<String> adultIds = new ArrayList<>();
                for (Category c : AppState.categories) {
                    if (CategoryRules.INSTANCE.isAdult(c.getCategoryName())) adultIds.add(c.getCategoryId());
                }
                a.seriesItems.clear();
                for (SeriesStream s : shown) {
                    if (animeIds != null && !animeIds.contains(s.getCategoryId())) continue;
                    if (!anime && !a.parentalUnlocked && adultIds.contains(s.getCategoryId())) continue;
                    a.seriesItems.add(s);
                }
                a.progressBar.setVisibility(View.GONE);
                if (a.rvSeries.getAdapter() != null) a.rvSeries.getAdapter().notifyDataSetChanged();
                a.updateCount(a.seriesItems.size());
                a.setEmptyState(a.seriesItems.isEmpty());
                break;
        }
        return Unit.INSTANCE;
    }
}
