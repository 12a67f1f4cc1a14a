package com.lanredor.android.ui.home

import com.lanredor.android.R
import com.lanredor.android.data.database.bean.MPublicationWithAuthors

/**
 * [LocalPublicationCollection] is the model class that represents a collection of publications.
 */
data class LocalPublicationCollection(
    val type: SectionType,
    val publications: List<MPublicationWithAuthors>,
) {
    /**
     * Displayed sections on the home page.
     */
    enum class SectionType {
        EXPIRING_SOON,
        RECENTLY_READ,
        RECENTLY_ADDED;

        /**
         * Maps each section to its header title string; the exhaustive when means a new section
         * will not compile until it has a title.
         */
        fun getTitleRes(): Int {
            return when (this) {
                EXPIRING_SOON -> R.string.expiring_soon
                RECENTLY_READ -> R.string.recently_read
                RECENTLY_ADDED -> R.string.recently_added
            }
        }
    }
}
