/*
 * Binds a list of SearchActivity.SearchItem objects to a RecyclerView of poster cells. Each bound
 * cell gets the item's name as its title, a Glide-loaded icon with a placeholder, and an
 * ActionClickListener built from the activity, item and context. When a cell is recycled, its
 * Glide request is cleared so that an image arriving late cannot land in a reused view.
 */
package com.lanvefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.internal.ActionClickListener;
import app.internal.PosterViewHolder;

public final class SearchResultsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, not a copy, so later changes to it are seen
     * here. Every element must be a SearchActivity.SearchItem, or the cast in onBindViewHolder
     * throws.
     */
    public final List items;
    public final SearchActivity activity;

    public SearchResultsAdapter(SearchActivity activity, ArrayList items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_grid, parent, false)));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        PosterViewHolder vh = (PosterViewHolder) holder;

        // A new target wrapping the same ImageView is enough to cancel that view's pending request
        // and release its image before reuse.
        Glide.with(vh.itemView.getContext()).clear(new DrawableImageViewTarget(vh.posterImage));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PosterViewHolder vh = (PosterViewHolder) holder;
        ImageView iv = vh.posterImage;
        View itemView = vh.itemView;

        SearchActivity.SearchItem item = (SearchActivity.SearchItem) items.get(position);
        TextView titleText = vh.titleText;
        if (titleText != null) titleText.setText(item.getName());
        // Selection is what lets a TextView with marquee ellipsizing scroll a long title.
        if (titleText != null) titleText.setSelected(true);
        Context context = itemView.getContext();
        if (iv != null) {
            // Decodes at a fixed 400x600 pixels whatever the view size. dontAnimate skips the
            // crossfade, so reused cells don't flash the old poster.
            Glide.with(context).load(item.getIcon()).override(400, 600).centerCrop().placeholder(R.drawable.bg_placehoder).dontAnimate().into(iv);
        }

        // A fresh listener on each bind ties the click to the item currently at this position.
        itemView.setOnClickListener(new ActionClickListener(activity, item, context));
    }
}
