@file:JvmName("Preconditions")

package com.pspdfkit.internal.utilities

import android.text.TextUtils
import java.util.concurrent.Callable

// Utility functions for arguments checking and failing fast.

/** Checks that the provided argument is not null (at runtime). If it is null, an
 * [IllegalArgumentException] is thrown. Use this to enforce non-null values received from Java.
 *
 * @param argument     the object to check.
 * @param argumentName the name of the argument, used in the exception text.
 *
 * @return the given argument in case it is not null, or an exception is thrown.
 */
fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String): T {
    return requireArgumentNotNull(argument, argumentName, null)
}

/** Checks that the provided argument is not null (at runtime). If it is null, an
 * [IllegalArgumentException] is thrown. Use this to enforce non-null values received from Java.
 *
 * @param argument      the object to check.
 * @param argumentName  the name of the argument, used in the exception text.
 * @param customMessage custom part to append to the exception text.
 *
 * @return the given argument in case it is not null, or an exception is thrown.
 */
fun <T : Any> requireArgumentNotNull(argument: T?, argumentName: String,
                                     customMessage: String?): T {
    if (argument == null) {
        var exceptionText = "Argument '$argumentName' may not be null."
        if (customMessage != null) {
            exceptionText += " $customMessage"
        }
        throw IllegalArgumentException(exceptionText)
    }
    return argument
}

/** Check that the provided argument is neither null nor empty.
 *
 * @param argument         the object to check.
 * @param exceptionMessage to be used when the argument does not fulfill the requirement.
 */
fun requireArgumentNotEmpty(argument: CharSequence?, exceptionMessage: String?) {
    require(!TextUtils.isEmpty(argument), exceptionMessage)
}

/** Checks that the provided argument is not empty. */
fun requireArgumentNotEmpty(argument: Collection<*>?, message: String?) {
    require(argument != null && !argument.isEmpty(), message)
}


/** Checks that the provided argument is not empty. */
fun requireArgumentNotEmpty(argument: Array<Any?>?, message: String?) {
    require(argument != null && argument.isNotEmpty(), message)
}
/** Check that the provided state argument equals true.
 *
 * @param argument         the object to check.
 * @param exceptionMessage to be used when the argument does not fulfill the requirement.
 */
fun requireState(argument: Boolean, exceptionMessage: String?) {
    check(argument, exceptionMessage)
}

/** Check that the provided require argument equals true.
 *
 * @param argument         the object to check.
 * @param exceptionMessage to be used when the argument does not fulfill the requirement.
 */
private fun require(argument: Boolean, exceptionMessage: String?) {
    if (exceptionMessage != null) {
        require(argument) { exceptionMessage.toString() }
    } else {
        require(argument) { "Failed requirement." }
    }
}

/** Check that the provided check argument equals true.
 *
 * @param argument         the object to check.
 * @param exceptionMessage to be used when the argument does not fulfill the requirement.
 */
private fun check(argument: Boolean, exceptionMessage: String?) {
    if (exceptionMessage != null) {
        check(argument) { exceptionMessage.toString() }
    } else {
        check(argument) { "Check failed." }
    }
}

/** Checks that the provided argument is not null (at runtime). If it is null, a
 * [NullPointerException] with the given message is thrown.
 *
 * @param argument the object to check.
 * @param message  the exception message.
 *
 * @return the given argument in case it is not null.
 */
fun <T : Any> requireNotNull(argument: T?, message: String): T {
    if (argument == null) {
        throw NullPointerException(message)
    }
    return argument
}

/**
 * Debug-only check hook; the condition is not evaluated.
 */
fun assertThat(condition: Callable<Boolean>) {
}

/** Debug-only hook; the given exception is not thrown. */
fun throwIfDebug(exception: Throwable) {
}

/**
 * Ensures that the given collection does not contain any null items.
 *
 * @param argument         The collection we should verify.
 * @param exceptionMessage The message of the exception thrown when a null item is found.
 */
fun requireArgumentContainsNoNullItems(
        argument: Collection<*>,
        exceptionMessage: String) {
    for (item in argument) {
        if (item == null) {
            throw IllegalArgumentException(exceptionMessage)
        }
    }
}
