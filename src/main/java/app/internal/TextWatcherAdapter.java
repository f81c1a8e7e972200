package app.internal;

import java.util.List;

/** The full-screen player's PIN digit fields: the focus moves of PinTextWatcher. */
public final class TextWatcherAdapter extends PinTextWatcher {
    public TextWatcherAdapter(int index, int kind, List fields) {
        super(index, kind, fields);
    }
}
