package app.internal;

/**
 * A mutable int that a posted runnable reads after the poster has changed it.
 */
public final class IndexHolder {
    public int value;
}
