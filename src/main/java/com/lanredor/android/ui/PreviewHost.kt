package com.lanredor.android.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

/** Hosts a composable in the app's Material theme. */
@Composable
fun PreviewHost(content: @Composable () -> Unit) {
    MaterialTheme(content = content)
}
