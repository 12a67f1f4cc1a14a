/*
 * Hosts the Compose table of contents for a publication passed in the intent. onCreate wraps that
 * publication in openedBook before it sets any content. The TocViewModel is built only when a
 * composable first reads the Lazy through viewModelOf, and by then openedBook is set.
 * tocListViewModel is keyed by class in this activity's ViewModelStore, so the list and the top
 * bar share one TocListViewModel.
 */
package com.lanredor.android.ui.reading.toc

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.lifecycle.ViewModelProvider
import com.lanredor.android.ui.reading.LocatorResultContract
import com.lanredor.android.ui.reading.ReaderState
import com.lanredor.android.ui.reading.TocListViewModel
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.toLocator

/** The table of contents of an opened book; a tap on an entry returns its locator (LocatorResultContract). */
class TocActivity : AppCompatActivity() {

    /**
     * The factory lambda runs on the first read of the Lazy, not at construction, so nothing may
     * read it before onCreate sets openedBook.
     */
    private val viewModel: Lazy<TocViewModel> = viewModels(factoryProducer = { TocViewModelFactory(openedBook)() })

    private lateinit var openedBook: ReaderState

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a publication the activity finishes before any content is set, so openedBook
        // stays unset and the view model is never created.
        val publication = intent.getPublicationOrNull() ?: return finish()
        openedBook = ReaderState(publication)
        setContent {
            MaterialTheme(colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme()) {
                TocScaffoldContent(this, viewModel).invoke()
            }
        }
    }

    /** The list of [toc] with its filter and expanded state, kept with this screen. */
    fun tocListViewModel(toc: List<Link>): TocListViewModel =
        ViewModelProvider(this, TocListViewModel.TocListViewModelFactory(toc))[TocListViewModel::class.java]

    fun select(link: Link) {
        LocatorResultContract.setLocatorResult(this, link.toLocator())
        finish()
    }

    companion object {
        fun createIntent(context: Context, publication: Publication): Intent =
            Intent(context, TocActivity::class.java).apply { putPublication(publication) }

        fun viewModelOf(delegate: Lazy<TocViewModel>): TocViewModel = delegate.value
    }
}
