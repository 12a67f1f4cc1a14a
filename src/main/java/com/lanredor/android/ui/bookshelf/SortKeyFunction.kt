/*
 * Keys sort rows by enum ordinal, so reordering SortOption changes keys.
 */
package com.lanredor.android.ui.bookshelf

internal object SortKeyFunction: Function1<SortOption, Int> {
    override fun invoke(option : SortOption) : Int = option.ordinal
}
