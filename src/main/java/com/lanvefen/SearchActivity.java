/*
 * Finds series in the catalogue already held in AppState.seriesStreams whose name contains the
 * typed text, ignoring case, and shows them as a three-column grid. Every edit of the search field
 * reruns search. Search refills the one results list in place, and the adapter was built over that
 * list, so notifyDataSetChanged is enough to redraw it. No request is made here; when no catalogue
 * is loaded the grid stays empty.
 */
package com.lanvefen;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talvotra.series.apiteste.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.internal.AppState;

/** Phone search: series of the loaded catalogue whose name contains the query, as a poster grid. */
public final class SearchActivity extends AppCompatActivity {

    /** One result: what the grid shows and the series it opens. */
    public static final class SearchItem {
        private final String name;
        private final String icon;
        /**
         * Holds the matched SeriesStream as a plain Object; search always passes the series itself
         * here.
         */
        private final Object source;

        public SearchItem(String name, String icon, Object source) {
            this.name = name;
            this.icon = icon;
            this.source = source;
        }

        public String getName() { return name; }
        public String getIcon() { return icon; }
        public Object getSource() { return source; }
    }

    /**
     * The list is final and the adapter was given this same list, so search must clear and refill
     * it; assigning a new list would leave the grid showing the old one.
     */
    public final ArrayList<SearchItem> results = new ArrayList<>();
    public SearchResultsAdapter adapter;
    public TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        findViewById(R.id.btn_search_back).setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tv_search_empty);
        RecyclerView rv = findViewById(R.id.rv_search_results);
        rv.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new SearchResultsAdapter(this, results);
        rv.setAdapter(adapter);
        EditText query = findViewById(R.id.et_search);
        query.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // Only afterTextChanged reacts, so each edit, typed or pasted, runs one search over
            // the whole current text.
            @Override public void afterTextChanged(Editable s) { search(s.toString()); }
        });
    }

    /** An empty query clears the grid; a query with no match shows the "nothing found" text. */
    public void search(String query) {
        results.clear();
        // Trimming and Locale.ROOT lowercasing on both sides make the match independent of case
        // and device language, e.g. "  FORÇA " becomes "força" and matches "Força Tática".
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<SeriesStream> series = AppState.seriesStreams;
        if (q.length() > 0 && series != null) {
            for (SeriesStream s : series) {
                // A series with a null name is skipped instead of throwing.
                if (s.getName() != null && s.getName().toLowerCase(Locale.ROOT).contains(q))
                    results.add(new SearchItem(s.getName(), s.getCover(), s));
            }
        }
        adapter.notifyDataSetChanged();
        // A query of spaces only trims to empty, so it counts as blank and hides the text.
        tvEmpty.setVisibility(q.length() > 0 && results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
