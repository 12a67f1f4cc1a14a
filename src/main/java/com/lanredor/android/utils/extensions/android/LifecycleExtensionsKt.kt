package com.lanredor.android.utils.extensions.android

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/**
 * Checks if LifecycleOwner's Lifecycle has [Lifecycle.State.CREATED] state or higher in this
 * [Lifecycle.State].
 */
fun LifecycleOwner.isCreated(): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)

/**
 * Checks if LifecycleOwner's Lifecycle has [Lifecycle.State.STARTED] state or higher in this
 * [Lifecycle.State].
 */
fun LifecycleOwner.isStarted(): Boolean =
    lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
