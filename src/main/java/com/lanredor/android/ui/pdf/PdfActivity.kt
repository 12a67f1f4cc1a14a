/*
 * Shows a stored book in the Readium PDF navigator. Scrolled mode forces top-to-bottom
 * progression, and paginated mode sets only paginated overflow. createIntent packs the
 * publication, the base URL, the book id and an optional start locator into the intent. onCreate
 * reads them back and installs a fragment factory before super.onCreate, so the navigator fragment
 * is built with the publication and the current presentation settings. It then attaches the
 * navigator to the presentation state. Taps toggle fullscreen, and the presentation settings
 * screen opens a dialog. A failed resource load is reported to Crashlytics, shown as a toast, and
 * closes the activity.
 */
package com.lanredor.android.ui.pdf

import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.reading.BaseReadingActivity
import com.lanredor.android.ui.reading.PresentationProfile
import com.lanredor.android.ui.reading.ReadingMode
import com.lanredor.android.ui.reading.ReaderViewModel
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.PresentationSettingsDialog
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.navigator.presentation.PresentationSettings
import org.readium.r2.shared.extensions.putPublication
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.ReadingProgression
import org.readium.r2.shared.publication.toLocator
import org.readium.r2.shared.publication.presentation.Presentation

/** The implementation of [BaseReadingActivity] for the PDF reader. */
class PdfActivity : BaseReadingActivity<PdfNavigatorFragment>(
    PdfNavigatorFragment::class.java,
    kind = AppSettings.PublicationKind.PDF,
    defaultReadingMode = ReadingMode.PAGINATED,
    presentationProfiles = mapOf(
        ReadingMode.SCROLLED to PresentationProfile(
            requiredSettings = PresentationSettings(
                overflow = Presentation.Overflow.SCROLLED,
                readingProgression = ReadingProgression.TTB
            )
        ),
        ReadingMode.PAGINATED to PresentationProfile(
            requiredSettings = PresentationSettings(
                overflow = Presentation.Overflow.PAGINATED
            )
        )
    )
), PdfNavigatorFragment.Listener {

    companion object {

        private const val EXTRA_BASE_URL = "baseUrl"
        private const val EXTRA_LOCATOR = "locator"


        fun createIntent(
            context: Context,
            book: MPublication,
            publication: Publication,
            baseUrl: String,
            initialLocator: Locator?
        ): Intent {
            return Intent(context, PdfActivity::class.java).apply {
                putPublication(publication)
                putExtra(EXTRA_BASE_URL, baseUrl)
                // The book id uses the key shared with BaseReadingActivity, so the base class
                // reads it under the same name.
                putExtra(BaseReadingActivity.bookIdExtra, book.id.toLong())
                // The locator is added only when present. Without it, onCreate falls back to the
                // first item of the reading order.
                if (initialLocator != null) {
                    putExtra(EXTRA_LOCATOR, initialLocator)
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        val initialLocator =
            if (intent.hasExtra(EXTRA_LOCATOR)) {
                // A parcelable of another type becomes null through the safe cast, and the check
                // below then closes the activity.
                intent.getParcelableExtra<Parcelable>(EXTRA_LOCATOR) as? Locator
            } else {
                publication.readingOrder.firstOrNull()?.toLocator()
            }

        // With no start position, or when already finishing, super.onCreate still runs, because an
        // Android activity must call it. It gets null state so no fragment is restored, and an
        // empty view is set before finish.
        if (isFinishing || initialLocator == null) {
            super.onCreate(null)
            setContentView(View(this))
            finish()
            return
        }

        val factory = PdfNavigatorFragment.createFactory(
            publication = publication,
            initialLocator = initialLocator,
            listener = this,
            configuration = PdfNavigatorFragment.Configuration(
                presentationState().currentSettings(),
                PresentationSettings(
                    readingProgression = ReadingProgression.LTR
                )
            )
        )
        // The factory must be in place before super.onCreate, because that call recreates saved
        // fragments through the fragment manager.
        supportFragmentManager.fragmentFactory = factory

        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, once the base activity has set up the navigator.
        presentationState().attachNavigator(navigator)
    }

    override fun onNavigatorUpdate() {}

    /** A tap in the middle of the page shows or hides the reader's bars. */
    override fun onTap(point: PointF): Boolean {
        viewModel.toggleFullscreen()
        return true
    }

    override suspend fun showScreen(screen: ReaderViewModel.ReaderScreen) {
        // A screen request can arrive after the activity has begun finishing. Showing a dialog
        // then could fail, so the request is dropped.
        if (isFinishing || isDestroyed) {
            return
        }

        when (screen) {
            ReaderViewModel.ReaderScreen.PresentationSettings -> PresentationSettingsDialog().show(
                supportFragmentManager
            )
            else -> super.showScreen(screen)
        }
    }

    override fun onResourceLoadFailed(link: Link, error: Resource.Exception) {
        FirebaseCrashlytics.getInstance().apply {
            setCustomKey("publicationTitle", publication.metadata.title)
            setCustomKey("publicationAuthors", publication.metadata.authors.joinToString(", "))
            setCustomKey("resourceHref", link.href)
            recordException(error)
        }
        val msg = getString(
            if (error is Resource.Exception.OutOfMemory) R.string.pdf_oom_error_message else R.string.rendering_error
        )
        ToastHelper.showLongMessage(this, msg)
        finish()
    }
}
