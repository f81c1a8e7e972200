package app.internal;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

/**
 * Cancelling the resume dialog (back key) starts over, like its start-over button: 0 movie details,
 * 1 series details.
 */
public final class ResumeCancelListener implements DialogInterface.OnCancelListener {
    private final Function0 startOver;

    public ResumeCancelListener(Object owner, Function0 startOver, int kind) {
        this.startOver = startOver;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        startOver.invoke();
    }
}
