package shinetechzz.com.vcleaders.presenter.base

/**
 * A presenter reports to its view while one is attached; results that come with no view attached
 * are dropped.
 */
abstract class BasePresenter<V> {

    protected var mView: V? = null

    fun attachView(view: V) {
        mView = view
    }

    fun getView(): V? = mView

    fun detachView() {
        mView = null
    }
}
