/*
 * Available bookshelf sort orders; TITLE is the designated default option.
 */
package com.lanredor.android.ui.bookshelf

enum class SortOption {

    TITLE, AUTHOR, DATE_LAST_READ, DATE_CREATED, EXPIRES;

    companion object {

        val default: SortOption = TITLE
    }
}
