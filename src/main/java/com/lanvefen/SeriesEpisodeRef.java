package com.lanvefen;

/** An episode of the series being played: its id and container extension. */
public final class SeriesEpisodeRef {
    public final String id;
    public final String ext;

    public SeriesEpisodeRef(String id, String ext) {
        this.id = id;
        this.ext = ext;
    }

    public String getId() { return id; }
}
