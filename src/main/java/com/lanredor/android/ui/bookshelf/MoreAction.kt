/*
 * Pairs a string-resource title with a handler that receives the bookshelf item it acts on.
 */
package com.lanredor.android.ui.bookshelf

import androidx.annotation.StringRes
import com.lanredor.android.bean.BookshelfItemModel

data class MoreAction(@StringRes val title: Int, val onClick: (BookshelfItemModel) -> Unit)
