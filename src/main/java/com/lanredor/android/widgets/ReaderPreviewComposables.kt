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
    val WhiteTopBar: @Composable () -> Unit = {
        BottomSheetContent()
    }

    val progressionBarPreview: @Composable () -> Unit = {
        PreviewHost {
            BottomSheetContent()
        }
    }
}
