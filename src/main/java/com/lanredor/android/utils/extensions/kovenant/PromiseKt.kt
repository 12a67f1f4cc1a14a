/*
 * Bridges a Kovenant promise into coroutines: the caller suspends until the promise settles, then
 * gets its value or has its failure rethrown.
 */
package com.lanredor.android.utils.extensions.kovenant

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

import nl.komponents.kovenant.Promise

suspend inline fun <V : Any, reified E : Exception> Promise<V, E>.awaitResult(): V =
    suspendCoroutine { continuation ->
        success {
            continuation.resume(it)
        }
        fail {
            continuation.resumeWithException(it)
        }
    }
