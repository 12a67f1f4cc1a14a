/*
 * Holds two composable lambdas for a search field, a search icon and a clear icon. Both are drawn
 * with padding from AppTheme and size from ChipIconColors, so the two icons share the same
 * dimensions.
 */
package com.lanredor.android.widgets

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R
import com.lanredor.android.ui.AppTheme
import com.lanredor.android.ui.ChipIconColors

object SearchFieldComposables {
    val searchIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = "",
            modifier = Modifier
                .padding(AppTheme.iconPadding)
                .size(ChipIconColors.iconSize)
        )
    }
    /**
     * Only the clear icon carries a localized description, read from the clear_search_field string
     * resource.
     */
    val clearIconContent: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = stringResource(R.string.clear_search_field),
            modifier = Modifier
                .padding(AppTheme.iconPadding)
                .size(ChipIconColors.iconSize)
        )
    }
}
