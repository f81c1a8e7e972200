/*
 * Callback for the full-screen player, shared by two requests and split by kind. The type of the
 * result depends on the kind: a List of Category for 0 and a List of EpgLoader.Program for 3. Once
 * the activity is destroyed, results are ignored so that no view of a dead screen is written.
 */
package app.internal;

import com.lanvefen.Category;
import com.lanvefen.TvPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The full-screen player's answers: 0 the live categories (listed in the sidebar; a click shows that
 * category's channels), 3 the EPG of the channel being opened (now and next on the info bar, with
 * the elapsed part of the programme).
 */
public final class ApiCallback implements Function1<Object, Unit> {
    private final int kind;
    private final TvPlayerActivity activity;

    public ApiCallback(int kind, TvPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Unit invoke(Object result) {
        TvPlayerActivity a = activity;
        if (a.isDestroyed()) return Unit.INSTANCE;
        switch (kind) {
            case 0:
                // The activity's own list is refilled in place and then handed to a new adapter.
                a.categories.clear();
                a.categories.addAll((List) result);
                // A category tap sets the title, closes the sidebar and loads that category's
                // channels with an empty filter.
                a.rvCategories.setAdapter(new CategoryAdapter(a.categories, item -> {
                    Category category = (Category) item;
                    a.tvCategoryTitle.setText(category.getCategoryName());
                    a.hideSidebar();
                    a.loadChannels(category.getCategoryId(), "");
                    return Unit.INSTANCE;
                }, a.selectedCategoryId));
                break;
            case 3: {
                List<EpgLoader.Program> programs = (List<EpgLoader.Program>) result;
                long now = System.currentTimeMillis();
                int current = -1;
                // Finds the first programme whose half-open range [start, end) contains the
                // present moment.
                for (int i = 0; i < programs.size(); i++) {
                    if (programs.get(i).startMs <= now && now < programs.get(i).endMs) {
                        current = i;
                        break;
                    }
                }
                // With no current programme, only the fallback text is set; the next, range and
                // timeline views keep their earlier values.
                if (current < 0) {
                    a.tvLoadingEpgCurrent.setText("Sem programação disponível");
                    break;
                }
                EpgLoader.Program on = programs.get(current);
                SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.getDefault());
                a.tvLoadingEpgCurrent.setText(on.title);
                // When the current programme is the last one listed, the "next" line is blank.
                a.tvLoadingEpgNext.setText(current + 1 < programs.size() ? "A seguir: " + programs.get(current + 1).title : "");
                a.tvLoadingEpgTimeRange.setText(hm.format(new Date(on.startMs)) + " - " + hm.format(new Date(on.endMs)));
                // Elapsed percentage: start 10:00, end 11:00 and now 10:15 give 100*15/60 = 25.
                // Math.max keeps a zero-length programme from dividing by zero.
                a.tvLoadingTimeline.setProgress((int) (100L * (now - on.startMs) / Math.max(1L, on.endMs - on.startMs)));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
