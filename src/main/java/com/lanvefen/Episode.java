/*
 * Gson model of one series episode. The id goes through LenientStringTypeAdapter, so a numeric id
 * arrives as text. Plot and duration are read on demand from the nested info object.
 */
package com.lanvefen;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public final class Episode {
    @SerializedName("id") @JsonAdapter(LenientStringTypeAdapter.class)
    public String id;
    @SerializedName("episode_num")
    public Integer episodeNum;
    @SerializedName("title")
    public String title;
    @SerializedName("container_extension")
    public String containerExtension;
    @SerializedName("direct_source")
    public String directSource;
    @SerializedName("info")
    public JsonObject info;

    public String getId() { return id; }

    public Integer getEpisodeNum() { return episodeNum; }

    public String getTitle() { return title; }

    public String getContainerExtension() { return containerExtension; }

    public String rbDirectSource() { return directSource; }

    public String getPlot() { return infoText("plot"); }

    public String getDuration() { return infoText("duration"); }

    /**
     * Returns null when info is absent, lacks the key or holds JSON null. Otherwise it returns
     * getAsString, which turns a number into its text.
     */
    private String infoText(String key) {
        JsonElement value = info == null ? null : info.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
