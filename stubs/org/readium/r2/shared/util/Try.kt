/*
 * Stand-in for Readium's Try (org.readium.kotlin-toolkit, which no registry serves): the members the
 * app calls, written from its callers.
 */
package org.readium.r2.shared.util

/** The result of an operation: a success holding its value, or a failure holding its exception. */
sealed class Try<out S, out F : Throwable> {

    class Success<out S, out F : Throwable>(val value: S) : Try<S, F>()

    class Failure<out S, out F : Throwable>(val value: F) : Try<S, F>()

    companion object {
        fun <S> success(value: S): Try<S, Nothing> = Success(value)
        fun <F : Throwable> failure(exception: F): Try<Nothing, F> = Failure(exception)
    }

    val isSuccess: Boolean get() = this is Success

    val isFailure: Boolean get() = this is Failure

    fun getOrThrow(): S = when (this) {
        is Success -> value
        is Failure -> throw value
    }

    fun getOrNull(): S? = (this as? Success)?.value

    fun exceptionOrNull(): F? = (this as? Failure)?.value

    inline fun <R> map(transform: (S) -> R): Try<R, F> = when (this) {
        is Success -> Success(transform(value))
        is Failure -> Failure(value)
    }

    inline fun <G : Throwable> mapFailure(transform: (F) -> G): Try<S, G> = when (this) {
        is Success -> Success(value)
        is Failure -> Failure(transform(value))
    }

    inline fun <R> fold(onSuccess: (S) -> R, onFailure: (F) -> R): R = when (this) {
        is Success -> onSuccess(value)
        is Failure -> onFailure(value)
    }

    inline fun <R> flatMap(transform: (S) -> Try<R, @UnsafeVariance F>): Try<R, F> = when (this) {
        is Success -> transform(value)
        is Failure -> Failure(value)
    }

    inline fun getOrElse(onFailure: (F) -> @UnsafeVariance S): S = when (this) {
        is Success -> value
        is Failure -> onFailure(value)
    }

    inline fun onSuccess(action: (S) -> Unit): Try<S, F> = also { if (it is Success) action(it.value) }

    inline fun onFailure(action: (F) -> Unit): Try<S, F> = also { if (it is Failure) action(it.value) }
}
