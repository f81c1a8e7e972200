package com.talvotra.ui;

import android.content.Context;
import android.util.AttributeSet;
import androidx.core.widget.NestedScrollView;

import java.util.Collections;
import java.util.List;

/** Root of the phone home; HomeStyle reads the platforms it shows from {@code displayed}. */
public final class HomeRoot extends NestedScrollView {
    List<?> displayed = Collections.emptyList();

    public HomeRoot(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setDisplayed(List<?> platforms) { displayed = platforms; }
}
