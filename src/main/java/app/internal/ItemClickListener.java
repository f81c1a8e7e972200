/*
 * Handles VodFragment taps by kind: kind 0 selects a category tab and refreshes the chips, and
 * kind 3 opens a history entry; other kinds do nothing.
 */
package app.internal;

import com.lanvefen.HistoryItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * VodFragment item taps: 0 a category chip (its position or name; "Séries" opens every series),
 * 3 a continue-watching entry (opens it).
 */
public final class ItemClickListener implements Function1<Object, Unit> {
    private final VodFragment fragment;
    private final int kind;

    public ItemClickListener(VodFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public Unit invoke(Object value) {
        VodFragment f = fragment;
        switch (kind) {
            case 0: {
                // A tap can deliver either the position or the label. A label that is not found
                // gives -1, and the tap is then ignored instead of selecting an invalid tab.
                int index = value instanceof Integer ? (Integer) value : f.getCategories().indexOf(String.valueOf(value));
                if (index < 0) break;
                f.setSelectedTab(index);
                f.updateCategories();
                // The series chip also opens the full series listing.
                if ("Séries".equals(f.getCategories().get(index))) ButtonClickListener.allSeries(f.requireContext());
                break;
            }
            case 3:
                EntryAdapter.open(f.requireContext(), (HistoryItem) value);
                break;
        }
        return Unit.INSTANCE;
    }
}
