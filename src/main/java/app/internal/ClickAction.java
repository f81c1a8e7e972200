package app.internal;

import android.view.View;

import kotlin.jvm.functions.Function0;

/**
 * A button that runs a shared action: the resume dialog's start-over (4 movie, 14 series) and
 * continue (5 movie, 15 series) buttons run the same actions as its cancel and its countdown.
 */
public final class ClickAction implements View.OnClickListener {
    private final Function0 action;

    public ClickAction(Function0 action, int kind) {
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        action.invoke();
    }
}
