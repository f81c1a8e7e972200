package app.internal;

/** What runs once the restricted-area password is accepted. */
public interface PasswordCallback {
    void onVerified();
}
