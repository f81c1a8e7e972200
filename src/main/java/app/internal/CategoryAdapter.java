/*
 * Adapter over either Category objects or plain values, picked per row by the item's type. Each
 * row is the shared list row with only its title shown. The constructor chosen sets how the
 * selected row is matched and what a click hands back.
 */
package app.internal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvefen.Category;
import com.talvotra.series.apiteste.R;

import java.util.List;

import kotlin.jvm.functions.Function1;

/**
 * A list of category names. The TV screens give it Category items and get the chosen Category
 * back; the phone home gives it plain names and the selected index, and gets the position back.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final List items;
    public final Function1 onClick;
    public final String selectedId;
    public final int selected;

    public CategoryAdapter(List items, Function1 onClick, String selectedId) {
        this.items = items;
        this.onClick = onClick;
        this.selectedId = selectedId;
        // In Category mode no position is selected, and the match is made on selectedId instead.
        this.selected = -1;
    }

    public CategoryAdapter(List items, int selected, Function1 onClick) {
        this.items = items;
        this.onClick = onClick;
        this.selectedId = null;
        // In index mode selectedId is null, and the selected row is the one whose position equals
        // selected.
        this.selected = selected;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tv_list_row, parent, false);
        // The icon and subtitle of the shared row layout are hidden, so only the name shows.
        view.findViewById(R.id.iv_row_icon).setVisibility(View.GONE);
        view.findViewById(R.id.tv_row_subtitle).setVisibility(View.GONE);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Object item = items.get(position);
        // The position is boxed here so the click handler passes an Integer back to the callback.
        final Integer index = position;
        boolean isCategory = item instanceof Category;
        String name = isCategory ? ((Category) item).getCategoryName() : String.valueOf(item);
        ((TextView) holder.itemView.findViewById(R.id.tv_row_title)).setText(name);
        // A Category row is selected when its id equals selectedId. For example, a plain row at
        // position 2 with selected = 2 is marked.
        holder.itemView.setSelected(isCategory ? ((Category) item).getCategoryId().equals(selectedId) : position == selected);
        // The lambda captures the item and index from this bind. A recycled row gets a new
        // listener on its next bind.
        holder.itemView.setOnClickListener(v -> onClick.invoke(isCategory ? item : index));
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }
}
