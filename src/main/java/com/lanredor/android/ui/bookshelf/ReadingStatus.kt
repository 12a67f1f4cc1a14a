/*
 * Reading states offered as filter chips in the bookshelf sort sheet.
 */
package com.lanredor.android.ui.bookshelf

enum class ReadingStatus {

    READING, NOT_STARTED, FINISHED
}
