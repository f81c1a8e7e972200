package app.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.lanvefen.HistoryActivity;

/**
 * HistoryActivity buttons: 3 the edit button (turns edit mode on and off; in edit mode a tap on an
 * entry removes it), 4 clear (empties the list on screen).
 */
public final class ClickListener implements View.OnClickListener {
    private final HistoryActivity activity;
    private final int kind;

    public ClickListener(HistoryActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        HistoryActivity a = activity;
        switch (kind) {
            case 3:
                a.btnEdit.setSelected(!a.btnEdit.isSelected());
                if (a.btnEdit.isSelected()) a.btnEdit.setColorFilter(Color.parseColor("#DFB15B"));
                else a.btnEdit.clearColorFilter();
                return;
            case 4:
                a.getSharedPreferences("APP_HISTORY_PREFS", Context.MODE_PRIVATE).edit()
                        .remove(a.isHistoryMode ? "history_list" : "favorites_list").apply();
                if (a.isHistoryMode) a.showHistory();
                else a.showFavorites();
                return;
        }
    }
}
