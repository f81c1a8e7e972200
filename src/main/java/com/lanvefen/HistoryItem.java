package com.lanvefen;

import app.internal.ContentType;

/** An entry of the watch history or of the favourites, stored as JSON by HistoryStore. */
public final class HistoryItem {
    public int id;
    public String name;
    public String icon;
    public ContentType type;
    public long time;
    public String container;
    public String categoryId;

    /**
     * The callers pass every value and then a mask of the ones to default: bit 16 sets time to
     * now, bit 32 sets container to null. The last argument is unused.
     */
    public HistoryItem(int id, String name, String icon, ContentType type, long time, String container,
                       String categoryId, int defaults, Object unused) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.type = type;
        this.time = (defaults & 16) != 0 ? System.currentTimeMillis() : time;
        this.container = (defaults & 32) != 0 ? null : container;
        this.categoryId = categoryId;
    }

    public int getId() { return id; }

    public String getName() { return name; }

    public String getIcon() { return icon; }

    public ContentType getType() { return type; }

    public String getContainer() { return container; }

    public String getCategoryId() { return categoryId; }
}
