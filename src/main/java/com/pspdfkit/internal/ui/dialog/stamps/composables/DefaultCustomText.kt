/*
 * Each call creates a new mutable text state that starts empty.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object DefaultCustomText : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
