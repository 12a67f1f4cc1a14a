/*
 * Maps each reading status to its localized chip label; it is composable because stringResource
 * reads resources during composition.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

internal val StatusItemLabel: @Composable (ReadingStatus) -> String = {
    val labelRes = when(it){
      ReadingStatus.READING -> R.string.reading
      ReadingStatus.NOT_STARTED -> R.string.not_started
      ReadingStatus.FINISHED -> R.string.finished
    }
    stringResource(labelRes)
}
