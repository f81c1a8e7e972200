package app.internal;

import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Category;
import com.lanvefen.SeriesCategoryActivity;

import java.util.List;

/**
 * The category tab strip of the series category screen. The tab whose id is selected is filled; a
 * click selects another tab and hands its category to the callback, which loads its series.
 */
public final class CategoryTabAdapter extends RecyclerView.Adapter<CategoryTabAdapter.Holder> {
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

    static final class Holder extends RecyclerView.ViewHolder {
        final TextView label;

        Holder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(EpisodeAdapter.chip(activity));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Category category = categories.get(position);
        boolean selected = category.getCategoryId() != null && category.getCategoryId().equals(selectedId);
        holder.label.setText(category.getCategoryName());
        ((GradientDrawable) holder.label.getBackground()).setColor(selected ? EpisodeAdapter.ACCENT : EpisodeAdapter.CARD);
        holder.label.setTextColor(selected ? 0xFF172033 : 0xFFF4F6FA);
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
