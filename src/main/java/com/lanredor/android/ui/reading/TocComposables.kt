/*
 * Wraps the common bottom sheet content in a composable lambda, then passes that same lambda to
 * PreviewHost as a second composable.
 */
package com.lanredor.android.ui.reading

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

internal object TocComposables {
    val toolbarContent = @Composable {
        BottomSheetContent()
    }

    val iconContent = @Composable {
        PreviewHost(toolbarContent)
    }
}
