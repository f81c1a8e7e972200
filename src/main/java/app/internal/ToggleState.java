package app.internal;

/** The live value of one settings toggle, shared by the screen and its click listener. */
public final class ToggleState {
    public boolean enabled;
}
