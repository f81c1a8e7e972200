package app.internal;

import android.view.View;
import android.widget.Toast;

import com.lanvefen.Category;
import com.lanvefen.MainActivity;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kotlin.Unit;

/**
 * Cards 1 to 4 of the anime tab (kind = card index; they show list items 1 to 4) open that series.
 * The "Adultos" poster (built with the VOD categories) asks the PIN first, then shows the movies
 * of the adult categories in the poster grid.
 */
public final class AnimeClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final List list;
    public final int kind;
    public final boolean adult;

    public AnimeClickListener(MainActivity activity, List list, int kind) {
        this.activity = activity;
        this.list = list;
        this.kind = kind;
        this.adult = false;
    }

    public AnimeClickListener(List categories, MainActivity activity) {
        this.activity = activity;
        this.list = categories;
        this.kind = -1;
        this.adult = true;
    }

    @Override
    public final void onClick(View view) {
        if (!adult) {
            activity.openSeriesDetails((SeriesStream) list.get(kind + 1));
            return;
        }
        activity.showPinDialog(() -> {
            Set ids = new HashSet();
            for (Object o : list) {
                if (CategoryRules.isAdult(((Category) o).getCategoryName())) {
                    ids.add(((Category) o).getCategoryId());
                }
            }
            List movies = new ArrayList();
            for (Object o : AppState.vodStreams) {
                if (ids.contains(((VodStream) o).getCategoryId())) {
                    movies.add(o);
                }
            }
            if (movies.isEmpty()) {
                Toast.makeText(activity, "Nenhum conte\u00fado encontrado", Toast.LENGTH_SHORT).show();
            } else {
                activity.showMainGrid();
                activity.bindFeaturedCards(movies);
            }
            return Unit.INSTANCE;
        });
    }
}
