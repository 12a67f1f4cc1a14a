package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.PublicationFilter
import com.lanredor.android.ui.bookshelf.BookshelfLayout
import com.lanredor.android.ui.bookshelf.PublicationFetcher

/** The books of one author, category or collection, titled with its name. */
class BookListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val item = BookshelfItemModel(
            BookshelfItemModel.Type.fromValue(intent.getStringExtra(EXTRA_TYPE)!!),
            intent.getIntExtra(EXTRA_ID, 0),
            intent.getStringExtra(EXTRA_NAME)!!,
        )
        title = item.name
        val database = CantookDatabase.getInstance(this)
        val fetcher = PublicationFetcher(
            database.publicationDao(),
            database.publicationContributorDao(),
            PublicationFetcher.Options(filter = item.toPublicationFilter()),
        )
        setContent {
            PreviewHost {
                val books by fetcher.publications.collectAsState(emptyList())
                // Opening a book is the reader's (BookOpenUtilities), not in the build yet.
                BookshelfLayout(books, onClickPublication = {}, onLongClickPublication = {})
            }
        }
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ID = "id"
        private const val EXTRA_NAME = "name"

        /** Lists the books of [item]; [filter] is the one the item gives ([BookshelfItemModel.toPublicationFilter]). */
        fun start(context: Context, item: BookshelfItemModel, filter: PublicationFilter) {
            context.startActivity(
                Intent(context, BookListActivity::class.java)
                    .putExtra(EXTRA_TYPE, item.type.value)
                    .putExtra(EXTRA_ID, item.id)
                    .putExtra(EXTRA_NAME, item.name)
            )
        }
    }
}
