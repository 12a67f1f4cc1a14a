package com.lanredor.android.utils.extensions

/** Whether any element matches the predicate. */
fun <T> Iterable<T>.anyMatch(predicate: (T) -> Boolean): Boolean = any(predicate)
