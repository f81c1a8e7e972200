package com.lanvefen

import app.internal.jp0
import app.internal.jv1

/**
 * Only name and streamId are non-nullable; every other field may be null.
 */
data class VodStream(
    @jv1("name") val name: String,
    @jv1("stream_id") val streamId: Int,
    @jv1("stream_icon") val streamIcon: String?,
    @jv1("backdropPath") val backdropPath: List<String>? = null,
    @jv1("container_extension") val containerExtension: String? = null,
    @jv1("category_id") @jp0(LenientStringTypeAdapter::class) val categoryId: String? = null
)
