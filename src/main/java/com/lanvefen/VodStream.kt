/*
 * Holds one video-on-demand entry that Gson reads from JSON by its SerializedName keys.
 * category_id is read through LenientStringTypeAdapter, and four fields may be null.
 */
package com.lanvefen

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

data class VodStream(
    @SerializedName("name") val name: String,
    @SerializedName("stream_id") val streamId: Int,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("backdropPath") val backdropPath: List<String>? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    @SerializedName("category_id") @JsonAdapter(LenientStringTypeAdapter::class) val categoryId: String? = null
)
