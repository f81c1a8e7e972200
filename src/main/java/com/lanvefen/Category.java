package com.lanvefen;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

public final class Category {
    // The fields are named id and name: TopicHierarchy and HomeStyle read them by reflection.
    @SerializedName("category_id") @JsonAdapter(LenientStringTypeAdapter.class)
    public String id;
    @SerializedName("category_name")
    public String name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getCategoryId() { return id; }

    public String getCategoryName() { return name; }
}
