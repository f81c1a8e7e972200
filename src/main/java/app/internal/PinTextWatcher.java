package app.internal;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.List;

/**
 * One of the four PIN digit fields: a typed digit moves the focus to the next field, clearing a
 * field moves it back to the previous one.
 */
public class PinTextWatcher implements TextWatcher {
    public final int index;
    public final List fields;

    public PinTextWatcher(int index, int kind, List fields) {
        this.index = index;
        this.fields = fields;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        if (s.length() == 1 && index < fields.size() - 1) {
            ((EditText) fields.get(index + 1)).requestFocus();
        } else if (s.length() == 0 && index > 0) {
            ((EditText) fields.get(index - 1)).requestFocus();
        }
    }
}
