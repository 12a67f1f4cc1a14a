package com.lanredor.android.widgets

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

/**
 * Invoking this renders the same sheet and host as bookFontPreview.
 */
internal object ReaderPreviewComposables {
    // Bottom sheet content shown inside the preview host.
    // The handle at the top of the reading settings sheet.
    val dragHandle: @Composable () -> Unit = {
        BottomSheetContent()
    }

    val dragHandlePreview: @Composable () -> Unit = {
        PreviewHost {
            BottomSheetContent()
        }
    }
}
