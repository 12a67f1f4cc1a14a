/*
 * Supplies a RowScope composable lambda that shows the localized profile string as Text, so it can
 * be passed as row content.
 */
package com.lanredor.android.ui.catalogs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.lanredor.android.R

object ProfileButtonComposables {
    val profileButtonLambda: @Composable RowScope.() -> Unit = {
        Text(text = stringResource(R.string.profile))
    }
}
