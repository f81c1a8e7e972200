package app.internal;

import android.os.CountDownTimer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;

/**
 * The resume dialog's 10 s countdown (0 movie details, 1 series details): it shows the seconds left
 * and, when nobody chose, continues from the saved position.
 */
public final class ResumeCountdownTimer extends CountDownTimer {
    private final TextView counter;
    private final AlertDialog dialog;
    private final Function0 onFinish;

    public ResumeCountdownTimer(TextView counter, AlertDialog dialog, Function0 onFinish, int kind) {
        super(10000L, 1000L);
        this.counter = counter;
        this.dialog = dialog;
        this.onFinish = onFinish;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        counter.setText("Continuando em " + ((millisUntilFinished + 999L) / 1000L) + "s");
    }

    @Override
    public void onFinish() {
        if (dialog.isShowing()) onFinish.invoke();
    }
}
