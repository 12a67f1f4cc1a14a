/*
 * Shows a bookshelf layout of the publications that match one filter. The filter is built either
 * from a home section name or from a bookshelf item's type, id and name carried in the intent.
 * onCreate picks the filter and the title, PublicationFetcher turns the filter into a flow of
 * publications, and the Compose layout collects that flow. A tap opens the book and a long press
 * opens its info sheet. The companion's start functions write the extras that onCreate reads.
 */
package com.lanredor.android.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import androidx.activity.compose.setContent
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import com.lanredor.android.bean.BookshelfItemModel
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.PublicationFilter
import com.lanredor.android.ui.bookshelf.BookshelfLayout
import com.lanredor.android.ui.bookshelf.PublicationFetcher
import com.lanredor.android.ui.home.LocalPublicationCollection.SectionType
import com.lanredor.android.utils.BookOpenUtilities
import com.lanredor.android.utils.PublicationInteractionController
import com.lanredor.android.widgets.BookInfoBottomSheetDialogFragment
import java.util.Date

/** The books of one author, category or collection, titled with its name, or of a home section. */
class BookListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A section extra takes precedence over the item extras. valueOf throws on a name that is
        // not a SectionType; startSection writes section.name, which always matches.
        val section = intent.getStringExtra(EXTRA_SECTION)?.let { SectionType.valueOf(it) }
        val filter = if (section != null) {
            title = getString(section.getTitleRes())
            sectionFilter(section)
        } else {
            // Without a section, the type and name extras must be present, because !! throws
            // otherwise; start writes both. A missing id reads as 0.
            val item = BookshelfItemModel(
                BookshelfItemModel.Type.fromValue(intent.getStringExtra(EXTRA_TYPE)!!),
                intent.getIntExtra(EXTRA_ID, 0),
                intent.getStringExtra(EXTRA_NAME)!!,
            )
            title = item.name
            item.toPublicationFilter()
        }
        val database = CantookDatabase.getInstance(this)
        // The fetcher and its filter are built once per activity instance, so a recreated activity
        // computes a new filter.
        val fetcher = PublicationFetcher(
            database.publicationDao(),
            database.publicationContributorDao(),
            PublicationFetcher.Options(filter = filter),
        )
        setContent {
            PreviewHost {
                // The empty list is shown until the fetcher's flow first emits.
                val books by fetcher.publications.collectAsState(emptyList())
                BookshelfLayout(books, onClickPublication = { BookOpenUtilities.getInstance(this).openBook(this, it) }, onLongClickPublication = {
                    BookInfoBottomSheetDialogFragment.newInstanceForLocal(it, PublicationInteractionController(this)).show(supportFragmentManager, "Dialog")
                })
            }
        }
    }

    companion object {
        private const val EXTRA_TYPE = "type"
        private const val EXTRA_ID = "id"
        private const val EXTRA_NAME = "name"
        private const val EXTRA_SECTION = "section"

        /** The filter of a home section: expiring within the next 7 days, read, added lately. */
        private fun sectionFilter(section: SectionType): PublicationFilter = when (section) {
            // The cutoff is taken when the filter is built. For example, a screen opened at time t
            // gets t + 604,800,000 ms, which is 7 days.
            SectionType.EXPIRING_SOON -> PublicationFilter.ExpiringSoon(Date(System.currentTimeMillis() + DateUtils.WEEK_IN_MILLIS))
            SectionType.RECENTLY_READ -> PublicationFilter.RecentlyRead
            // Uses the moment the filter is built.
            SectionType.RECENTLY_ADDED -> PublicationFilter.RecentlyAdded(Date())
        }

        private fun startSection(context: Context, section: SectionType) {
            context.startActivity(Intent(context, BookListActivity::class.java).putExtra(EXTRA_SECTION, section.name))
        }

        fun startExpiringSoon(context: Context) = startSection(context, SectionType.EXPIRING_SOON)

        fun startRecentlyRead(context: Context) = startSection(context, SectionType.RECENTLY_READ)

        fun startRecentlyAdded(context: Context) = startSection(context, SectionType.RECENTLY_ADDED)

        /** Lists the books of [item]; [filter] is the one the item gives ([BookshelfItemModel.toPublicationFilter]). */
        fun start(context: Context, item: BookshelfItemModel, filter: PublicationFilter) {
            // Only the item's type value, id and name travel in the intent; onCreate rebuilds the
            // item from them and asks it for its filter.
            context.startActivity(
                Intent(context, BookListActivity::class.java)
                    .putExtra(EXTRA_TYPE, item.type.value)
                    .putExtra(EXTRA_ID, item.id)
                    .putExtra(EXTRA_NAME, item.name)
            )
        }
    }
}
