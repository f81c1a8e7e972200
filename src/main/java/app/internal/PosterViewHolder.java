/*
 * Holds the poster image and title views of one item_poster_grid cell. They are looked up once
 * when the holder is built, so each bind reuses them instead of searching the view again.
 */
package app.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

/** One cell of item_poster_grid: the poster and its title. */
public final class PosterViewHolder extends RecyclerView.ViewHolder {
    public final ImageView posterImage;
    public final TextView titleText;

    public PosterViewHolder(View itemView) {
        super(itemView);
        posterImage = itemView.findViewById(R.id.iv_poster);
        titleText = itemView.findViewById(R.id.tv_title);
    }
}
