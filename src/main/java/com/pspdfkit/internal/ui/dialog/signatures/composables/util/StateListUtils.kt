package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.toMutableStateList
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList

/**
 * Creates a [SnapshotStateList] that is remembered across compositions.
 *
 * @param elements The initial items in the list.
 * @param key A unique key for the list.
 * @return A [SnapshotStateList] that is remembered across compositions.
 */
@Composable
internal fun <T : Any> rememberMutableStateListOf(
    vararg elements: T,
    key: String? = null
): SnapshotStateList<T> {
    // Only the first element's type is checked; an empty list always saves, and an unsaveable type
    // throws IllegalStateException on save.
    return rememberSaveable(
        saver = listSaver(
            save = {
                // Save the list's contents as a list
                check(it.isEmpty() || canBeSaved(it.first()))
                { "${it.first()::class} cannot be saved. By default only types which can be stored in the Bundle class can be saved." }
                it.toList()
            },
            restore = { it.toMutableStateList() }
        ),
        key = key
    ) {
        // Runs only without saved state; otherwise restore rebuilds the list.
        elements.asList().toMutableStateList()
    }
}
