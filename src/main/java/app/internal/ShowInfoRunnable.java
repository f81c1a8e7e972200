/*
 * Runs on the login screen to report a login result by kind. Only kind 1 acts: it hides the
 * progress bar, shows the text in the loading label and enables the login button again. Any other
 * kind does nothing.
 */
package app.internal;

import android.view.View;
import android.widget.Button;

import com.talvotra.series.apiteste.R;

/**
 * 1: a failed login; the message shows under the progress bar and the form is usable again.
 */
public final class ShowInfoRunnable implements Runnable {
    private final LoginActivityBase activity;
    private final String text;
    private final int kind;

    public ShowInfoRunnable(LoginActivityBase activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        LoginActivityBase a = activity;
        switch (kind) {
            case 1:
                // The progress bar and label are null-checked, but the button lookup is not, so
                // the current layout must contain btn_login.
                if (a.progressBar != null) a.progressBar.setVisibility(View.GONE);
                if (a.loadingInfo != null) a.loadingInfo.setText(text);
                ((Button) a.findViewById(R.id.btn_login)).setEnabled(true);
                return;
        }
    }
}
