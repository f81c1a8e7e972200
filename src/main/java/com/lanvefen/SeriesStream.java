/*
 * Holds one series entry from the panel's JSON, which Gson reads through the SerializedName keys.
 * last_modified and category_id go through LenientStringTypeAdapter into String fields.
 * categoryName is set later, and every getter returns its field as it is, null included.
 */
package com.lanvefen;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public final class SeriesStream {
    @SerializedName("series_id")
    public int seriesId;
    @SerializedName("name")
    public String name;
    @SerializedName("cover")
    public String cover;
    @SerializedName("plot")
    public String plot;
    @SerializedName("last_modified") @JsonAdapter(LenientStringTypeAdapter.class)
    public String lastModified;
    @SerializedName("category_id") @JsonAdapter(LenientStringTypeAdapter.class)
    public String categoryId;
    // Not in the panel's answer: filled from the series categories when the catalogue loads.
    public String categoryName;

    public int getSeriesId() { return seriesId; }

    /**
     * May be null; SearchActivity checks for that before matching.
     */
    public String getName() { return name; }

    public String getCover() { return cover; }

    public String getPlot() { return plot; }

    public String getLastModified() { return lastModified; }

    public String getCategoryId() { return categoryId; }

    public String getCategoryName() { return categoryName; }
}
