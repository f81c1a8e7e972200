package app.internal;

/**
 * The type of TvPlayerActivity.pendingLoad, a field nothing sets yet.
 */
public final class PendingLoad {
}
