/*
 * Resumes playback at positionMs on whichever details screen owns this action, with kind choosing
 * how the owner is cast. Any kind other than 0 or 2 does nothing and still returns Unit.
 */
package app.internal;

import androidx.appcompat.app.AlertDialog;

import com.lanvefen.MovieDetailsActivity;
import com.lanvefen.SeriesDetailsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The resume dialog's continue (button or finished countdown): closes the dialog and plays from the
 * saved position. 0 is movie details; 2 series details (opens the full-screen player there).
 */
public final class ResumeContinueAction implements Function0<Unit> {
    private final Object owner;
    private final AlertDialog dialog;
    private final long positionMs;
    private final int kind;

    public ResumeContinueAction(Object owner, AlertDialog dialog, long positionMs, int kind) {
        this.owner = owner;
        this.dialog = dialog;
        this.positionMs = positionMs;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        switch (kind) {
            case 0:
                MovieDetailsActivity a = (MovieDetailsActivity) owner;
                // The dialogs are closed and autoResume is set before the seek; the seek and play
                // run only when a player exists.
                a.cancelResumeDialogs();
                a.autoResume = true;
                if (a.player != null) {
                    a.player.seekTo(positionMs);
                    a.player.setPlayWhenReady(true);
                }
                break;
            case 2:
                SeriesDetailsActivity s = (SeriesDetailsActivity) owner;
                s.cancelResumeDialog();
                s.autoPlayOnResume = true;
                // Unlike the movie case, openPlayer runs even without a player, and
                // autoPlayOnResume is set before it.
                if (s.player != null) s.player.seekTo(positionMs);
                s.openPlayer();
                break;
        }
        return Unit.INSTANCE;
    }
}
