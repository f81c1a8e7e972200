package app.internal;

import android.net.TrafficStats;

import com.lanvefen.TvPlayerActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The full-screen player's start-up tasks: 0 ticks the clock every second, 1 applies the aspect
 * mode again once the views have their size, 2 shows the download speed every second (measured
 * from the baseline onCreate takes).
 */
public final class InitTask implements Runnable {
    private final int kind;
    private final TvPlayerActivity activity;

    public InitTask(int kind, TvPlayerActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        TvPlayerActivity a = activity;
        switch (kind) {
            case 0:
                a.tvFullClock.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()));
                a.mainHandler.postDelayed(this, 1000L);
                return;
            case 1:
                a.applyAspectMode();
                return;
            case 2:
                long rx = rxBytes();
                long now = System.currentTimeMillis();
                String speed = speed(rx - a.rxBytesAtStart, now - a.startTimeMillis);
                a.tvFullSpeed.setText(speed);
                a.tvLoadingSpeed.setText(speed);
                a.rxBytesAtStart = rx;
                a.startTimeMillis = now;
                a.mainHandler.postDelayed(this, 1000L);
                return;
        }
    }

    /** Bytes the app has received so far (the device's total where per-app counts are unsupported). */
    static long rxBytes() {
        long rx = TrafficStats.getUidRxBytes(android.os.Process.myUid());
        return rx == TrafficStats.UNSUPPORTED ? TrafficStats.getTotalRxBytes() : rx;
    }

    /** The rate of so many bytes received in so many ms: "850 Kbps" or "1.2 Mbps". */
    static String speed(long bytes, long millis) {
        long kbps = Math.max(0L, bytes) * 8L / Math.max(1L, millis);
        return kbps >= 1000L ? String.format(Locale.US, "%.1f Mbps", kbps / 1000.0) : kbps + " Kbps";
    }
}
