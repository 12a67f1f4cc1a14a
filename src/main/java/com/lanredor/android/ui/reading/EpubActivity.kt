package com.lanredor.android.ui.reading

import android.graphics.PointF
import android.os.Bundle
import androidx.activity.viewModels
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.widgets.ReadingSettingsSheet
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

    private val themeViewModel: ReaderThemeViewModel by viewModels()

    /** The reading settings: kept, so that the theme reaches the pages while the sheet is closed. */
    private val userSettings by lazy { ReadingSettingsSheet() }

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

    /** The reader's theme reaches the pages and the reader's bars. */
    override fun onStart() {
        super.onStart()
        userSettings.resourcePager = navigator.resourcePager
        themeViewModel.setListener(object : ReaderThemeViewModel.OnThemeChangedListener {
            override fun onThemeChanged(theme: ReaderThemeViewModel.ReaderTheme) {
                userSettings.resourcePager = navigator.resourcePager
                userSettings.applyTheme(theme, this@EpubActivity)
                viewModel.theme.value = ReaderViewModel.Theme(theme.textColor, theme.backgroundColor, theme.isDark)
            }
        }, this)
    }

    override fun onStop() {
        themeViewModel.setListener(null, this)
        super.onStop()
    }

    override suspend fun showScreen(screen: ReaderViewModel.ReaderScreen) {
        when (screen) {
            ReaderViewModel.ReaderScreen.PresentationSettings -> {
                userSettings.resourcePager = navigator.resourcePager
                userSettings.show(supportFragmentManager, "ReadingSettingsSheet")
            }
            else -> super.showScreen(screen)
        }
    }

    /** A tap in the middle of the page shows or hides the reader's bars. */
    override fun onTap(point: PointF): Boolean {
        viewModel.toggleFullscreen()
        return true
    }
}
