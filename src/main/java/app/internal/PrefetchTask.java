package app.internal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lanvefen.SeriesDetailsActivity;
import com.lanvefen.UnitVApp;

/**
 * Runnables built with an owner and a case. 14 (UnitVApp, on its own thread at start): the
 * backend's start-up settings (branding, panel DNS) and then the saved account's catalogue.
 * 7 (SeriesDetailsActivity, posted with a delay): opens the chosen episode full screen.
 */
public final class PrefetchTask implements Runnable {
    private final Object owner;
    private final int kind;

    public PrefetchTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 14: {
                UnitVApp app = (UnitVApp) owner;
                ApiRepository repository = app.repository;
                try {
                    int code = app.getSharedPreferences("XTREAM_PREFS", Context.MODE_PRIVATE).getInt("SAVED_RESELLER_CODE", 0);
                    JsonObject answer = repository.backend().startup("startup", code > 0 ? code : null,
                            app.getPackageName(), DeviceIdentifier.getMacAddress(app)).execute().body();
                    repository.applyStartup(answer);
                } catch (Exception ignored) {
                    // No backend answer: the bundled branding stays.
                }
                repository.prefetch(app);
                return;
            }
            case 7: {
                // Series details: the chosen episode goes to the full-screen player 2 s after it
                // was prepared in the mini player.
                SeriesDetailsActivity a = (SeriesDetailsActivity) owner;
                if (!a.isFinishing() && a.streamUrl.length() > 0) a.openPlayer();
                return;
            }
        }
    }
}
