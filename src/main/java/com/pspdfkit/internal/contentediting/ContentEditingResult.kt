package com.pspdfkit.internal.contentediting

import com.pspdfkit.internal.jni.NativeContentEditingResult

/**
 * Wrapper for native results, returned after executing [ContentEditingCommand]s.
 *
 * @param T The result type that's expected to be encoded in the [nativeResult] json data.
 *
 */
internal class ContentEditingResult<T>(val convertedJSONResult: T, val nativeResult: NativeContentEditingResult) {
    /**
     * Returns true, if the [nativeResult] contains no error.
     */
    fun isSuccess(): Boolean = nativeResult.error == null

    /**
     * Returns true, if the [nativeResult] contains an error.
     */
    fun isError(): Boolean = !isSuccess()
}
