/*
 * Gson model of one live channel. categoryId is read leniently as text, and alternativeStreams is
 * transient, so Gson neither reads nor writes it.
 */
package com.lanvefen;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class LiveStream {
    @SerializedName("name")
    public String name;
    @SerializedName("stream_id")
    public int streamId;
    @SerializedName("stream_icon")
    public String streamIcon;
    @SerializedName("category_id") @JsonAdapter(LenientStringTypeAdapter.class)
    public String categoryId;
    // Other sources of the same channel, set when duplicates are grouped; never read from JSON.
    public transient List<LiveStream> alternativeStreams;

    public String getName() { return name; }

    public int getStreamId() { return streamId; }

    public String getStreamIcon() { return streamIcon; }

    public String getCategoryId() { return categoryId; }

    /**
     * Creates the list on first read so callers can add to it without a null check.
     * setAlternativeStreams(null) resets it, and the next read creates an empty list again.
     */
    public List<LiveStream> getAlternativeStreams() {
        if (alternativeStreams == null) alternativeStreams = new ArrayList<LiveStream>();
        return alternativeStreams;
    }

    public void setAlternativeStreams(List<LiveStream> streams) { alternativeStreams = streams; }
}
