/*
 * Lists the download folders under Offline.root as rows built in code, each from the JSON that
 * Offline.meta reads from that folder: a title, a state line and buttons. A Runnable on the
 * main-thread Handler calls show and reposts itself one second later. onResume starts that loop
 * and onPause removes it. Every call to show clears the list and rebuilds it from disk, and the
 * cancel and remove buttons call show at once.
 */
package com.talvotra.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotra.series.apiteste.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * The account's downloads (files/offline/<owner>), newest first, with their state. A ready one
 * plays through Offline.play; a queued or running one can be cancelled; the others removed. The
 * list is rebuilt every second while the screen is in front, so progress shows as it is saved.
 */
public final class OfflineLibraryActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposting from inside run keeps the loop going until removeCallbacks. Because onPause
     * removes every pending post of this Runnable, each onResume starts only one loop.
     */
    private final Runnable refresh = new Runnable() {
        @Override public void run() {
            show();
            handler.postDelayed(this, 1000);
        }
    };
    LinearLayout list;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_library);
        list = findViewById(R.id.offline_list);
        empty = findViewById(R.id.offline_empty);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refresh);
    }

    @Override
    protected void onPause() {
        // Stopping the loop before super.onPause means no rebuild runs while the screen is in the
        // background.
        handler.removeCallbacks(refresh);
        super.onPause();
    }

    /**
     * Turns the saved status into the line under the title. bytes is divided by 1048576 and
     * truncated, so 5,500,000 bytes shows "Baixando · 5 MB". A missing or unknown status gives
     * "Desconhecido".
     */
    static String state(JSONObject meta) {
        String status = meta.optString("status");
        if ("ready".equals(status)) return "Pronto para assistir";
        if ("downloading".equals(status)) return "Baixando · " + (meta.optLong("bytes", 0) / 1048576) + " MB";
        if ("queued".equals(status)) return "Na fila";
        if ("cancelled".equals(status)) return "Cancelado";
        if ("error".equals(status)) return "Falhou: " + meta.optString("error");
        return "Desconhecido";
    }

    void show() {
        list.removeAllViews();
        File[] dirs;
        try {
            // A RuntimeException from Offline.root is treated like a missing folder: the list ends
            // up empty and the empty text shows.
            dirs = Offline.root(this).listFiles();
        } catch (RuntimeException e) {
            dirs = null;
        }
        // listFiles returns null when the path is not a readable directory.
        if (dirs == null) dirs = new File[0];
        // Sorts by modification time, descending, so the newest folder comes first.
        Arrays.sort(dirs, new Comparator<File>() {
            @Override public int compare(File a, File b) { return Long.compare(b.lastModified(), a.lastModified()); }
        });
        int shown = 0;
        for (final File dir : dirs) {
            final JSONObject meta = Offline.meta(dir);
            // Plain files and folders with empty metadata are skipped and not counted, so they
            // have no effect on the empty text.
            if (!dir.isDirectory() || meta.length() == 0) continue;
            shown++;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(0, Offline.dp(this, 10), 0, Offline.dp(this, 10));
            TextView title = new TextView(this);
            title.setText(meta.optString("series") + " · " + meta.optString("title"));
            title.setTextColor(Offline.WHITE);
            title.setTextSize(17);
            row.addView(title);
            TextView statusView = new TextView(this);
            statusView.setText(state(meta));
            // A ready entry gets Offline.ORANGE; every other state gets a fixed light grey ARGB
            // value.
            statusView.setTextColor("ready".equals(meta.optString("status")) ? Offline.ORANGE : 0xffced5e2);
            row.addView(statusView);
            LinearLayout actions = new LinearLayout(this);
            actions.setPadding(0, Offline.dp(this, 6), 0, 0);
            // The id and the dir are captured as finals for the click listeners, which run later.
            final String id = meta.optString("id");
            String status = meta.optString("status");
            if ("ready".equals(status)) {
                action(actions, "Assistir", new View.OnClickListener() {
                    @Override public void onClick(View v) { Offline.play(OfflineLibraryActivity.this, dir); }
                });
            }
            // A queued or downloading entry gets Cancelar; every other entry gets Remover, so a
            // ready entry shows both Assistir and Remover.
            if ("queued".equals(status) || "downloading".equals(status)) {
                action(actions, "Cancelar", new View.OnClickListener() {
                    // Calling show right after cancel redraws at once instead of waiting up to a
                    // second for the next tick.
                    @Override public void onClick(View v) { OfflineDownloadService.cancel(id); show(); }
                });
            } else {
                action(actions, "Remover", new View.OnClickListener() {
                    @Override public void onClick(View v) { Offline.remove(dir); show(); }
                });
            }
            row.addView(actions);
            list.addView(row);
        }
        empty.setVisibility(shown == 0 ? View.VISIBLE : View.GONE);
    }

    private void action(LinearLayout actions, String text, View.OnClickListener click) {
        Button b = Offline.button(this, text);
        // Each button is as wide as its text, 44dp tall, with an 8dp end margin.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Offline.dp(this, 44));
        p.setMarginEnd(Offline.dp(this, 8));
        actions.addView(b, p);
        b.setOnClickListener(click);
    }
}
