package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;
import com.lanvefen.VodStream;

/**
 * A movie card of the home tabs (0 highlights/explore grid, 1 movie banner, 2 kids grid, 3 top
 * posters, 4 and 5 cinema cards): opens the movie's details.
 */
public final class VodClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final VodStream stream;
    public final int kind;

    public VodClickListener(MainActivity activity, VodStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.openMovieDetails(stream);
    }
}
