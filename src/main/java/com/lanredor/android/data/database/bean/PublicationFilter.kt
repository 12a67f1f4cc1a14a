package com.lanredor.android.data.database.bean

import com.lanredor.android.ui.bookshelf.SortOption
import java.util.Date

/** What the bookshelf lists, each with the order it is shown in unless the user picks another. */
sealed class PublicationFilter(val defaultSort: SortOption) {
    data class Categories(val id: Int) : PublicationFilter(SortOption.TITLE)
    data class Author(val id: Int) : PublicationFilter(SortOption.TITLE)
    data class Collections(val id: Int) : PublicationFilter(SortOption.TITLE)

    /** Publications that expire before [endTime]. */
    data class ExpiringSoon(val endTime: Date) : PublicationFilter(SortOption.EXPIRES)

    /** Publications added in the week before [currentTime] and not opened since. */
    data class RecentlyAdded(val currentTime: Date) : PublicationFilter(SortOption.DATE_CREATED)

    data object RecentlyRead : PublicationFilter(SortOption.DATE_LAST_READ)
}
