/*
 * Holds a reusable composable lambda that draws the filled close icon, labelled with the localized
 * close string for accessibility services.
 */
package com.lanredor.android.widgets

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object CloseButtonComposables {
    val closeButtonContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = stringResource(R.string.close)
        )
    }
}
