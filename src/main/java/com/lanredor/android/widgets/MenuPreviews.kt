/*
 * Defines a composable that shows BottomSheetContent, and a second one that passes the first to
 * PreviewHost as its content.
 */
package com.lanredor.android.widgets

import androidx.compose.runtime.Composable
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.BottomSheetContent

private val handleLambda = @Composable {
    BottomSheetContent()
}

private val themedHandleLambda = @Composable {
    PreviewHost(content = handleLambda)
}
