package app.internal;

/**
 * The type of TvPlayerActivity.pendingLoad; nothing in the app sets that field.
 */
public final class PendingLoad {
}
