/*
 * Applies one of two login-screen states on the calling thread, chosen by kind: 0 shows the
 * progress bar, sets the "Conectando..." text and disables the login button; 1 hides the bar and
 * clears the text. Any other kind changes nothing.
 */
package app.internal;

import android.view.View;
import android.widget.Button;

import com.talvotra.series.apiteste.R;

/**
 * Login screen states: 0 a login is running, 1 the idle form.
 */
public final class UiRunnable implements Runnable {
    private final LoginActivityBase activity;
    private final int kind;

    public UiRunnable(LoginActivityBase activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        LoginActivityBase a = activity;
        // Nothing happens until both views are bound, so a task run earlier returns without
        // effect.
        if (a.progressBar == null || a.loadingInfo == null) return;
        switch (kind) {
            case 0:
                a.progressBar.setVisibility(View.VISIBLE);
                a.loadingInfo.setText("Conectando...");
                ((Button) a.findViewById(R.id.btn_login)).setEnabled(false);
                return;
            case 1:
                a.progressBar.setVisibility(View.GONE);
                a.loadingInfo.setText("");
                return;
        }
    }
}
