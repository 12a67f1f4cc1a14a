package shinetechzz.com.vcleaders.presenter.base

/** A presenter: its results go to the view attached to it, and are dropped while none is. */
abstract class BasePresenter<V> {

    private var view: V? = null

    fun attachView(view: V) {
        this.view = view
    }

    fun detachView() {
        view = null
    }

    fun getView(): V? = view
}
