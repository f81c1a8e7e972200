/*
 * Drives MainActivity's timed jobs on its main handler, with the kind chosen at construction. Each
 * kind reads and changes fields of the activity and shows the result through the activity's bind
 * methods and views. The banner, highlight and speed jobs post this same object again, so one run
 * keeps the loop going until the list it reads is empty. The rotations move a stored index through
 * their list and wrap with modulo. The focus job runs once. The speed job keeps the last byte
 * count and time on the activity between runs.
 */
package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;
import com.lanvefen.SeriesStream;
import com.lanvefen.VodStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * MainActivity's posted jobs: 0 anime, 1 movie, 2 highlights and 3 series banner rotations (each
 * shows the next item and posts itself again), 4 the first focus after onCreate, 5 the download
 * speed shown under the player, every 2 s.
 */
public final class MainRunnable implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public MainRunnable(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        switch (kind) {
            case 0: {
                List list = a.animeBannerList;
                // An empty list returns without posting again, which ends this rotation.
                if (list.isEmpty()) return;
                // The index moves before binding, so a run shows the item after the one on screen;
                // with 4 banners and index 3 it wraps to 0.
                a.animeBannerIndex = (a.animeBannerIndex + 1) % list.size();
                a.bindAnimeBanner((SeriesStream) list.get(a.animeBannerIndex));
                a.mainHandler.postDelayed(this, 6000L);
                return;
            }
            case 1: {
                List list = a.movieBannerList;
                if (list.isEmpty()) return;
                a.movieBannerIndex = (a.movieBannerIndex + 1) % list.size();
                a.bindMovieBanner((VodStream) list.get(a.movieBannerIndex), a.movieBannerIndex);
                a.mainHandler.postDelayed(this, 6000L);
                return;
            }
            case 2: {
                List list = a.highlightsList;
                if (list.isEmpty()) return;
                List next = new ArrayList();
                // Up to five cards are taken from highlightIndex, wrapping at the end: with 7
                // items and index 4 they are 4, 5, 6, 0, 1, and the index then becomes 9 % 7 = 2.
                for (int i = 0; i < 5 && i < list.size(); i++) {
                    next.add(list.get((a.highlightIndex + i) % list.size()));
                }
                a.bindFeaturedCards(next);
                a.highlightIndex = (a.highlightIndex + 5) % list.size();
                a.mainHandler.postDelayed(this, 8000L);
                return;
            }
            case 3: {
                List list = a.seriesBannerList;
                if (list.isEmpty()) return;
                a.seriesBannerIndex = (a.seriesBannerIndex + 1) % list.size();
                a.bindSeriesBanner((SeriesStream) list.get(a.seriesBannerIndex), a.seriesBannerIndex);
                a.mainHandler.postDelayed(this, 6000L);
                return;
            }
            case 4:
                // Not posted again; the focus request is skipped while focus is locked or the TV
                // layout is hidden.
                if (!a.isFocusLocked && a.tvLayout.getVisibility() == View.VISIBLE) {
                    a.rvChannels.requestFocus();
                }
                return;
            default: {
                long rx = InitTask.rxBytes();
                long now = System.currentTimeMillis();
                // The floor of 1 ms keeps the division defined, and a byte count lower than the
                // last one counts as 0.
                long elapsed = Math.max(1L, now - a.lastTrafficTime);
                // Example: 3,145,728 new bytes over 2000 ms give 3145728 * 1000 / 2000 / 1024 =
                // 1536 KB/s, which is shown as 1.5 MB/s.
                long kbPerSecond = Math.max(0L, rx - a.lastRxBytes) * 1000L / elapsed / 1024L;
                a.lastRxBytes = rx;
                a.lastTrafficTime = now;
                // Locale.ROOT keeps the decimal point a dot whatever the device language.
                a.tvLoadingSpeed.setText(kbPerSecond >= 1024L
                        ? String.format(Locale.ROOT, "%.1f MB/s", kbPerSecond / 1024f)
                        : kbPerSecond + " KB/s");
                a.mainHandler.postDelayed(this, 2000L);
            }
        }
    }
}
