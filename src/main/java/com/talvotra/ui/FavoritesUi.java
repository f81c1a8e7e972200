package com.talvotra.ui;

import com.lanvefen.HistoryActivity;
import com.lanvefen.SeriesDetailsActivity;

/** Gives the favourites buttons of the history and series screens the chip look of the phone home. */
public final class FavoritesUi {
    private FavoritesUi() {
    }

    public static void history(HistoryActivity a) {
        HomeStyle.chip(a.btnHistory);
        HomeStyle.chip(a.btnFavorites);
    }

    public static void attach(SeriesDetailsActivity a) {
        sync(a);
    }

    /** Called again after the favourite state changed, so the chip follows the button's text. */
    public static void sync(SeriesDetailsActivity a) {
        if (a.btnFavorite != null) HomeStyle.chip(a.btnFavorite);
    }
}
