package com.lanredor.android.bean

import com.lanredor.android.data.database.bean.PublicationFilter

/**
 * A group on the bookshelf (an author, a category or a collection) with the number of its
 * publications. The DAOs fill [type] from the SQL constants 'author', 'category' and 'collection'.
 */
data class BookshelfItemModel(
    val type: Type,
    val id: Int,
    val name: String,
    val publicationCount: Int = 0,
) {
    enum class Type(val value: String) {
        Author("author"),
        Category("category"),
        Collection("collection");

        companion object {
            fun fromValue(value: String): Type = values().first { it.value == value }
        }
    }

    /** The bookshelf filter that lists this group's publications. */
    fun toPublicationFilter(): PublicationFilter = when (type) {
        Type.Author -> PublicationFilter.Author(id)
        Type.Category -> PublicationFilter.Categories(id)
        Type.Collection -> PublicationFilter.Collections(id)
    }
}
