/*
 * Opens the series details screen for a tapped item when the kind is 1; any other kind does
 * nothing and returns Unit.
 */
package app.internal;

import android.content.Context;
import android.content.Intent;

import com.lanvefen.SeriesDetailsActivity;
import com.talvotra.ui.HomeFeed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Series taps (VodFragment shelves, search results, the series category grid): 1 opens its details. */
public final class ItemClickHandler implements Function1<Object, Unit> {
    private final VodFragment fragment;
    private final Context context;
    private final int kind;

    public ItemClickHandler(VodFragment fragment, Context context, int kind) {
        this.fragment = fragment;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object item) {
        if (kind == 1) {
            Intent intent = new Intent(context, SeriesDetailsActivity.class);
            // HomeFeed reads the id and the text fields from the untyped item, so one handler
            // serves whichever item type the calling list holds; these extra keys are the ones the
            // details screen is started with.
            intent.putExtra("SERIES_ID", HomeFeed.id(item));
            intent.putExtra("SERIES_NAME", HomeFeed.text(item, "getName"));
            intent.putExtra("SERIES_COVER", HomeFeed.text(item, "getCover"));
            intent.putExtra("CATEGORY_ID", HomeFeed.text(item, "getCategoryId"));
            context.startActivity(intent);
        }
        return Unit.INSTANCE;
    }
}
