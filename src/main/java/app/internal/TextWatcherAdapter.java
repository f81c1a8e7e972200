package app.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * PIN digit field: once a digit is typed, focus moves to the next field; the field at index
 * {@code last} stays.
 */
public final class TextWatcherAdapter implements TextWatcher {
    private final int index;
    private final int last;
    private final List fields;

    public TextWatcherAdapter(int index, int last, List fields) {
        this.index = index;
        this.last = last;
        this.fields = fields;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() == 1 && index < last) {
            ((EditText) fields.get(index + 1)).requestFocus();
        }
    }
}
