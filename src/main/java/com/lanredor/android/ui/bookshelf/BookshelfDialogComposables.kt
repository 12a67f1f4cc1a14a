/*
 * Holds shared composable lambdas for an edit dialog's icon, title and OK/cancel buttons, built
 * once so callers pass the same instances into dialog slots.
 */
package com.lanredor.android.ui.bookshelf

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object BookshelfDialogComposables {
    val iconLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = ""
        )
    }
    /**
     * The RowScope receiver matches Material button content slots; labels resolve from string
     * resources during composition, so they follow the current locale.
     */
    val okButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.ok))
    }
    val cancelButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(id = R.string.cancel))
    }
    val titleLambda: @Composable () -> Unit = {
        Text(text = stringResource(id = R.string.title))
    }
}
