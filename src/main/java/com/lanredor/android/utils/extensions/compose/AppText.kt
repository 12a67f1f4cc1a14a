package com.lanredor.android.utils.extensions.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** A line of text in the app's style. */
@Composable
fun AppText(text: String) {
    Text(text = text)
}
