/*
 * Kinds of content; EntryAdapter.open picks the screen to open by this value.
 */
package app.internal;

public enum ContentType {
    LIVE, VOD, SERIES
}
