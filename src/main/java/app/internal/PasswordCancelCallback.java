package app.internal;

import android.app.Activity;

/** Refused or dismissed password: 3 closes the screen that asked for it. */
public final class PasswordCancelCallback implements Runnable {
    private final Object owner;
    private final int kind;

    public PasswordCancelCallback(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                ((Activity) owner).finish();
                return;
        }
    }
}
