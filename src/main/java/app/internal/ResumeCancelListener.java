package app.internal;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/**
 * Cancelling the resume dialog (back key) starts over, like its start-over button: 0 movie details,
 * 1 series details.
 */
public final class ResumeCancelListener implements DialogInterface.OnCancelListener {
    private final Object owner;
    private final Function0 startOver;
    private final int kind;

    public ResumeCancelListener(Object owner, Function0 startOver, int kind) {
        this.owner = owner;
        this.startOver = startOver;
        this.kind = kind;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        startOver.invoke();
    }
}
