package app.internal;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Category;
import com.lanvefen.SeriesCategoryActivity;

import java.util.List;

/**
 * The category tab strip of the series category screen. The tab whose id is selected is filled; a
 * click selects another tab and hands its category to the callback, which loads its series.
 */
public final class CategoryTabAdapter extends RecyclerView.Adapter<EpisodeAdapter.Holder> {
    private final SeriesCategoryActivity activity;
    private final List<Category> categories;
    private String selectedId;
    private final SeriesLoadCallback onSelect;

    public CategoryTabAdapter(SeriesCategoryActivity activity, List<Category> categories, String selectedId,
                              SeriesLoadCallback onSelect) {
        this.activity = activity;
        this.categories = categories;
        this.selectedId = selectedId;
        this.onSelect = onSelect;
    }

    @Override
    public EpisodeAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EpisodeAdapter.Holder(EpisodeAdapter.chip(activity));
    }

    @Override
    public void onBindViewHolder(EpisodeAdapter.Holder holder, int position) {
        Category category = categories.get(position);
        boolean selected = category.getCategoryId() != null && category.getCategoryId().equals(selectedId);
        holder.label.setText(category.getCategoryName());
        EpisodeAdapter.mark(holder.label, selected);
        holder.label.setOnClickListener(v -> {
            selectedId = category.getCategoryId();
            notifyDataSetChanged();
            onSelect.invoke(category);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }
}
