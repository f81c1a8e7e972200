package com.lanvefen;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class LiveStream {
    @SerializedName("num")
    public int num;
    @SerializedName("name")
    public String name;
    @SerializedName("stream_id")
    public int streamId;
    @SerializedName("stream_icon")
    public String streamIcon;
    @SerializedName("epg_channel_id")
    public String epgChannelId;
    @SerializedName("category_id") @JsonAdapter(LenientStringTypeAdapter.class)
    public String categoryId;
    @SerializedName("direct_source")
    public String directSource;
    // Other sources of the same channel, set when duplicates are grouped; never read from JSON.
    public transient List<LiveStream> alternativeStreams;

    public int getNum() { return num; }

    public String getName() { return name; }

    public int getStreamId() { return streamId; }

    public String getStreamIcon() { return streamIcon; }

    public String getEpgChannelId() { return epgChannelId; }

    public String getCategoryId() { return categoryId; }

    public String getDirectSource() { return directSource; }

    public List<LiveStream> getAlternativeStreams() {
        if (alternativeStreams == null) alternativeStreams = new ArrayList<LiveStream>();
        return alternativeStreams;
    }

    public void setAlternativeStreams(List<LiveStream> streams) { alternativeStreams = streams; }
}
