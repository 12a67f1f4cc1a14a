/*
 * Runs a closure and returns its result, or any Exception it throws, as a Try.
 */
package com.lanredor.android.utils.extensions.readium

import org.readium.r2.shared.util.Try

fun <S> Try.Companion.tryCatch(closure: () -> S): Try<S, Exception> {
    return try {
        success(closure())
    } catch (e: Exception) {
        failure(e)
    }
}
