/*
 * Maps each bookshelf item type to its localized label for the display chips; the exhaustive when
 * requires a string for every new type.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

internal val DisplayItemLabel: @Composable (BookshelfItemType) -> String = {
    val labelRes = when(it){
      BookshelfItemType.EPUB -> R.string.epub
      BookshelfItemType.PDF -> R.string.pdf
      BookshelfItemType.AUDIOBOOK -> R.string.audiobook
      BookshelfItemType.SAMPLES -> R.string.samples
    }
    stringResource(labelRes)
}
