package com.lanredor.android.ui.reading

import android.graphics.PointF
import android.os.Bundle
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/** The EPUB reader: the book opens at the locator it is given, else where it was last read. */
class EpubActivity : BaseReadingActivity<EpubNavigatorFragment>(
    EpubNavigatorFragment::class.java,
    AppSettings.PublicationKind.EPUB,
), EpubNavigatorFragment.Listener {

    companion object {
        fun baseUrlExtra() = "baseUrl"
        fun titleExtra() = "title"
        fun coverExtra() = "cover"
        fun locatorExtra() = "locator"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val initialLocator = intent.getParcelableExtra<Locator>(locatorExtra())
            ?: runBlocking { CantookDatabase.getInstance(this@EpubActivity).publicationDao().getCurrentBookmark(bookId.toInt())?.locator }
        // Set before onCreate, which restores the navigator fragment through this factory.
        supportFragmentManager.fragmentFactory = EpubNavigatorFragment.createFactory(
            publication, intent.getStringExtra(baseUrlExtra()), initialLocator, this
        )
        super.onCreate(savedInstanceState)
        binding.bookTitle.text = intent.getStringExtra(titleExtra())
    }

    /** A tap in the middle of the page shows or hides the reader's bars. */
    override fun onTap(point: PointF): Boolean {
        viewModel.toggleFullscreen()
        return true
    }
}
