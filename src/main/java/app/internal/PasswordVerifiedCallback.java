package app.internal;

import com.lanvefen.SeriesCategoryActivity;

/** Accepted password on the series category screen: loads the category it was opened with. */
public final class PasswordVerifiedCallback implements PasswordCallback {
    private final SeriesCategoryActivity activity;
    private final boolean anime;

    public PasswordVerifiedCallback(SeriesCategoryActivity activity, boolean anime) {
        this.activity = activity;
        this.anime = anime;
    }

    @Override
    public void onVerified() {
        activity.loadSeries(activity.currentCategoryId, anime);
    }
}
