/*
 * Collects flows while a lifecycle is started and rewrites MutableStateFlow values from their
 * current value. edit calls updateValue, which reads value once and stores the transformed result.
 */
package com.lanredor.android.utils.extensions.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect

fun <T> Flow<T>.collectWhenStartedIn(scope: LifecycleCoroutineScope, action: suspend (value: T) -> Unit) {
    // launchWhenStarted suspends collection while the lifecycle is below STARTED, rather than
    // cancelling it.
    scope.launchWhenStarted {
        collect(action)
    }
}

fun <T> Flow<T>.collectWhenStartedIn(lifecycleOwner: LifecycleOwner, action: suspend (value: T) -> Unit) {
    lifecycleOwner.lifecycleScope.launchWhenStarted {
        collect(action)
    }
}

fun <T> MutableStateFlow<T>.updateValue(changes: T.() -> T) {
    // For example, a value of 2 with changes { this + 1 } becomes 3.
    value = value.changes()
}

/**
 * Returns a lifecycle-aware [Flow] with a given minimum [Lifecycle.State].
 */
@Composable
fun <T> Flow<T>.rememberFlowWithLifecycle(
    lifecycleState: Lifecycle.State = Lifecycle.State.STARTED
): Flow<T> {
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the flow and the owner, so the lifecycle-bound flow is rebuilt only when one of
    // them changes between recompositions.
    return remember(this, lifecycleOwner) {
        flowWithLifecycle(lifecycleOwner.lifecycle, lifecycleState)
    }
}

fun MutableStateFlow<Boolean>.toggle() {
    value = !value
}

/** Sets the value to [changes] applied to the current value. */
fun <T> MutableStateFlow<T>.edit(changes: T.() -> T) {
    updateValue(changes)
}
