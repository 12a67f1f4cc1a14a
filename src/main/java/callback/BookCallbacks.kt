package callback

/** Callbacks of the library's book screens. */
interface BookCallbacks {

    /** A library search by title: told when the search found no book. */
    interface BooksSearchCallback {
        fun onEmptyCallback()
    }
}
