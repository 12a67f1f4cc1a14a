package com.lanredor.android.widgets

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

/**
 * Composable lambdas for previewing the reading options UI.
 */
object ReadingOptionsComposables {
    val toolbarPreview: @Composable () -> Unit = {
        BottomSheetContent()
    }

    /**
     * Wraps the toolbar preview in PreviewHost.
     */
    val optionsPreview: @Composable () -> Unit = {
        PreviewHost(toolbarPreview)
    }
}
