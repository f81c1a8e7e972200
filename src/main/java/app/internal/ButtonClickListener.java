/*
 * Maps each VodFragment button kind to its action. Kinds 1, 2 and 4 open a screen, 3 opens the
 * fragment's VPN controller, and 0 and 5 open the series category screen for every series. Any
 * other kind does nothing.
 */
package app.internal;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanvefen.HistoryActivity;
import com.lanvefen.SearchActivity;
import com.lanvefen.SeriesCategoryActivity;

/**
 * VodFragment buttons: 1 search bar, 2 history, 3 VPN, 4 "see all" of continue watching (history),
 * 0 and 5 "see all" of the series shelves (every series).
 */
public final class ButtonClickListener implements View.OnClickListener {
    private final VodFragment fragment;
    private final int kind;

    public ButtonClickListener(VodFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // requireContext throws when the fragment is no longer attached, so a click after detach
        // ends here.
        Context c = fragment.requireContext();
        switch (kind) {
            case 1:
                c.startActivity(new Intent(c, SearchActivity.class));
                return;
            case 2:
            // Kinds 2 and 4 share one target, the history screen.
            case 4:
                c.startActivity(new Intent(c, HistoryActivity.class));
                return;
            case 3:
                fragment.vpnController.open();
                return;
            case 0:
            case 5:
                allSeries(c);
                return;
        }
    }

    /**
     * The screen receives category id "0" and a fixed title. Both buttons that show all series go
     * through this helper.
     */
    static void allSeries(Context c) {
        Intent intent = new Intent(c, SeriesCategoryActivity.class);
        intent.putExtra("CATEGORY_ID", "0");
        intent.putExtra("CATEGORY_NAME", "Todas as Séries");
        c.startActivity(intent);
    }
}
