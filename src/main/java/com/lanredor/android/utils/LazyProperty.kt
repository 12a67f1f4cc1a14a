package com.lanredor.android.utils

import kotlin.reflect.KMutableProperty0

/**
 * The first read skips locking once the value is set. The second read, under the owner's lock,
 * keeps factory from running twice when callers share the same owner.
 */
internal inline fun <T : Any> getOrCreate(property: KMutableProperty0<T?>, owner: Any, factory: () -> T): T =
    property.get() ?: synchronized(owner) {
        // factory runs while holding the owner's lock, so it must not wait on another thread that
        // locks owner.
        property.get() ?: factory().also {
            property.set(it)
        }
    }
