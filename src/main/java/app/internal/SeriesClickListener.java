package app.internal;

import android.view.View;

import com.lanvefen.MainActivity;
import com.lanvefen.SeriesStream;

/**
 * A series card of the home tabs (0 anime banner, 1 novelas, 2 globoplay, 3 series banner): opens
 * the series' details.
 */
public final class SeriesClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final SeriesStream stream;
    public final int kind;

    public SeriesClickListener(MainActivity activity, SeriesStream stream, int kind) {
        this.activity = activity;
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        activity.openSeriesDetails(stream);
    }
}
