package callback

import io.reactivex.disposables.Disposable

/** Keeps the subscriptions it is given, to dispose of them with itself. */
interface DisposableOwner {
    fun addDisposable(disposable: Disposable)
}
