/*
 * Four bookshelf item kinds: EPUB, PDF and audiobook formats, plus samples.
 */
package com.lanredor.android.ui.bookshelf

enum class BookshelfItemType {
    EPUB,
    PDF,
    AUDIOBOOK,
    SAMPLES
}
