package com.lanredor.android.widgets

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

/**
 * Composable lambdas of the sheets' drag handle.
 */
object ReadingOptionsComposables {
    val dragHandle: @Composable () -> Unit = {
        BottomSheetContent()
    }

    /**
     * Wraps the drag handle in PreviewHost.
     */
    val dragHandlePreview: @Composable () -> Unit = {
        PreviewHost(dragHandle)
    }
}
