package com.lanredor.android.bean

import com.lanredor.android.utils.extensions.readium.PublicationType

/** One entry of a detail page's strip of facts: what it tells ([type]), its label and value. */
class BookDetailParamModel(
    var type: Type? = null,
    var name: String? = null,
    var value: String? = null,
) {
    sealed class Type {
        data class MediaKind(val publicationType: PublicationType) : Type()
        object Format : Type()
        object Availability : Type()
        object Copies : Type()
        object Holds : Type()
        object PageCount : Type()
        object Duration : Type()
        object Language : Type()
        object Protection : Type()
    }
}
