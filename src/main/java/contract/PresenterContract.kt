package contract

/** What the screens driven by a [com.goat.kotlinbase.presenter.impl.BooksPresenter] are. */
interface PresenterContract {

    interface BooksView
}
