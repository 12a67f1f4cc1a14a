package com.lanredor.android.bean.event

import com.lanredor.android.bean.ImportBook

/** Asks for [books] to be imported into the library, one after another. */
class ImportBookEvent(val books: List<ImportBook>) {
    constructor(book: ImportBook) : this(listOf(book))
}
