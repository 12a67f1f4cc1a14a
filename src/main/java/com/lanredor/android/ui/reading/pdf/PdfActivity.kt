/*
 * Opens a PDF reader screen. Before the base activity initializes, it installs a fragment factory
 * built from the view model's reader state, so the navigator fragment is created with the stored
 * initial locator and preferences. If that state is absent or is not a ReaderFragmentConfig, the
 * activity finishes at once. Its navigator is the configurable target for the preference handling
 * in the base class.
 */
package com.lanredor.android.ui.reading.pdf

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lanredor.android.R
import com.lanredor.android.data.ReaderDataType
import com.lanredor.android.ui.reading.ReaderFragmentConfig
import com.lanredor.android.ui.reading.preferences.ConfigurableReadingActivity
import com.lanredor.android.utils.ToastUtils
import org.readium.adapter.pspdfkit.navigator.PsPdfKitPreferences
import org.readium.adapter.pspdfkit.navigator.PsPdfKitSettings
import org.readium.r2.navigator.pdf.PdfNavigatorFragment
import org.readium.r2.navigator.preferences.Configurable
import org.readium.r2.shared.ExperimentalReadiumApi

@OptIn(ExperimentalReadiumApi::class)
class PdfActivity :
    ConfigurableReadingActivity<PdfNavigatorFragment<PsPdfKitSettings, PsPdfKitPreferences>, PsPdfKitPreferences, PdfNavigatorFragment<*, *>>(
        PdfNavigatorFragment::class.java,
        ReaderDataType.NavigatorKind.PDF
    ),
    PdfNavigatorFragment.Listener {

    /**
     * requireNotNull throws if the navigator is still null, so this is only usable once the
     * navigator fragment exists.
     */
    override val configurableNavigator: Configurable<*, PsPdfKitPreferences>
        get() = requireNotNull(navigator)

    override fun onCreate(savedInstanceState: Bundle?) {
        // finish() does not return here; it makes isFinishing true, so the check below takes the
        // early-exit branch.
        if (getPdfMemoryStatus() == 0) {
            ToastUtils.showToast(this, R.string.pdf_oom_error_message)
            finish()
        }
        val readerState = viewModel.readerState
        if (
            isFinishing ||
            readerState == null ||
                readerState !is ReaderFragmentConfig
        ) {
            // Finish the activity and don't continue initializing the activity
            // if it's just about to be closed.
            super.onCreate(null)
            // super.onCreate must still run on this path. Passing null skips restoring saved
            // fragments, which would otherwise be recreated without the factory set below.
            setContentView(View(this))
            finish()
            return
        }

        // The factory has to be set before super.onCreate, because the fragment manager creates
        // and restores fragments during that call.
        supportFragmentManager.fragmentFactory =
            readerState.navigatorFactory.createFragmentFactory(
                readerState.initialLocator,
                readerState.initialPreferences,
                this
            )

        super.onCreate(savedInstanceState)
    }

    companion object {

        /**
         * Creates an intent to start the [PdfActivity] activity.
         */
        fun createIntent(context: Context): Intent =
            Intent(context, PdfActivity::class.java)
    }
}
