package com.lanvefen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.internal.ActionClickListener;
import app.internal.BaseViewHolder;
import app.internal.PosterImageTarget;
import app.internal.PosterViewHolder;
import app.internal.RecyclerAdapter;

/**
 * Poster grid for search results. Every item must be a SearchActivity.SearchItem, since bind casts
 * it.
 */
public final class SearchResultsAdapter extends RecyclerAdapter {

    public final List items;
    public final SearchActivity activity;

    public SearchResultsAdapter(SearchActivity activity, ArrayList items) {
        this.activity = activity;
        // The list is kept as passed, not copied, so the activity's changes appear after it
        // notifies the adapter.
        this.items = items;
    }

    @Override
    public final BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PosterViewHolder(Objects.requireNonNull(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_poster_grid, parent, false)));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onViewRecycled(BaseViewHolder holder) {
        PosterViewHolder vh = (PosterViewHolder) holder;

        // Clears the pending poster load so a late image does not land on a reused cell.
        com.bumptech.glide.a.g(vh.itemView.getContext()).clear(new PosterImageTarget(vh.posterImage));
    }

    @Override
    public final void onBindViewHolder(BaseViewHolder holder, int position) {
        PosterViewHolder vh = (PosterViewHolder) holder;
        ImageView iv = vh.posterImage;
        View itemView = vh.itemView;

        SearchActivity.SearchItem item = (SearchActivity.SearchItem) items.get(position);
        TextView titleText = vh.titleText;
        if (titleText != null) titleText.setText(item.getName());
        // Selection lets a marquee-configured title scroll when it is too long.
        if (titleText != null) titleText.setSelected(true);
        Context context = itemView.getContext();
        if (iv != null) {
            // Decoded at 400x600, a 2:3 poster ratio, with no transition, so reused cells swap
            // from placeholder to image without a fade.
            com.bumptech.glide.a.g(context).load(item.getIcon()).override(400, 600).centerCrop().placeholder(R.drawable.bg_placehoder).dontTransition().into(iv);
        }

        itemView.setOnClickListener(new ActionClickListener(activity, item, context));
    }
}
