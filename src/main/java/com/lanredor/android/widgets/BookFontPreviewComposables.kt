package com.lanredor.android.widgets

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

/**
 * The preview is held as a composable lambda value, not a function.
 */
internal object BookFontPreviewComposables {
    // Bottom sheet content shown inside the preview host.
    val bookFontPreview: @Composable () -> Unit = {
        PreviewHost {
            BottomSheetContent()
        }
    }
}
