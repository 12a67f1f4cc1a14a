/*
 * Runs a reader screen around the ReaderViewModel. onCreate inflates the layout, adds the
 * navigator fragment on first creation, hands it to the view model, lays the Compose bars over it,
 * and then follows the model's flows. The orientation, screen-on and volume-key flows set window
 * state. The events flow of GoTo, OpenScreen and ShowToast actions is carried out only while the
 * activity is started. showScreen maps each menu screen to an activity, dialog or sheet. A
 * subclass adds its own screens by overriding it, handling some itself and passing the rest to
 * super.
 */
package com.lanredor.android.ui.reading

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.fragment.app.commitNow
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.annotations.AnnotationListActivity
import com.lanredor.android.ui.annotations.BookmarkList
import com.lanredor.android.ui.annotations.BookmarkListViewModel
import com.lanredor.android.ui.reading.toc.TocActivity
import com.lanredor.android.utils.ToastHelper
import com.lanredor.android.widgets.BookReadingBottomSheetDialogFragment
import com.lanredor.android.widgets.GoToPositionDialogFragment
import com.lanredor.android.widgets.ReadingOptionsDialogFragment
import com.lanredor.android.widgets.ReaderNavigator
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.Navigator
import org.readium.r2.navigator.databinding.ActivityR2EpubBinding
import org.readium.r2.shared.extensions.getPublicationOrNull
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.services.positions

/**
 * A reader: hosts the navigator fragment of [fragmentClass] (made by the fragment factory the
 * subclass sets before calling onCreate) with the reader's bars over it, and carries out what
 * the [ReaderViewModel] asks: moves, screens and messages.
 */
abstract class BaseReadingActivity<F : Fragment>(
    private val fragmentClass: Class<F>,
    private val kind: AppSettings.PublicationKind,
    private val defaultReadingMode: ReadingMode = ReadingMode.PAGINATED,
    private val presentationProfiles: Map<ReadingMode, PresentationProfile> = mapOf(
        ReadingMode.SCROLLED to PresentationProfile(),
        ReadingMode.PAGINATED to PresentationProfile(),
    ),
) : AppCompatActivity() {

    /**
     * bookIdExtra is the key callers put the book id under. NAVIGATOR_TAG is how the navigator
     * fragment is found again, including after the activity is recreated.
     */
    companion object {
        const val bookIdExtra = "bookId"
        private const val NAVIGATOR_TAG = "navigator"
    }

    /** The publication BookOpenUtilities opened, handed over in the intent. */
    protected val publication: Publication by lazy { requireNotNull(intent.getPublicationOrNull()) }

    /**
     * This is -1 when the intent carries no id. It is used as the database key of the book's
     * bookmarks, through toInt.
     */
    protected val bookId: Long by lazy { intent.getLongExtra(bookIdExtra, -1) }

    /**
     * Set in onCreate before anything reads it, so subclasses may use it only after calling
     * super.onCreate.
     */
    protected lateinit var binding: ActivityR2EpubBinding

    /**
     * The factory runs only when the activity has no ReaderViewModel yet, on first access in
     * onCreate. runBlocking holds the main thread until the publication's positions are computed,
     * so the model is built knowing the position count.
     */
    protected val viewModel: ReaderViewModel by viewModels {
        val positionCount = runBlocking { publication.positions().size }
        ReaderViewModel.readerViewModelFactory(application, bookId, publication, positionCount, kind)
    }

    /** The reading mode and presentation settings of this kind of book, kept in AppSettings. */
    fun presentationState(): PresentationReaderViewModel = ViewModelProvider(
        this, PresentationReaderViewModel.createFactory(application, kind, defaultReadingMode, presentationProfiles)
    )[PresentationReaderViewModel::class.java]

    /**
     * The cast holds because onCreate adds only a fragment of fragmentClass under NAVIGATOR_TAG.
     * The getter looks the fragment up on every access, so after recreation it returns the
     * restored fragment.
     */
    @Suppress("UNCHECKED_CAST")
    protected val navigator: F
        get() = supportFragmentManager.findFragmentByTag(NAVIGATOR_TAG) as F

    /**
     * Registered as a field initializer, because the Activity Result API requires registration
     * before the activity is started. The table of contents and the annotation list both return
     * through it. A null result (nothing chosen) moves nowhere.
     */
    private val locatorLauncher = registerForActivityResult(LocatorResultContract()) { locator ->
        locator?.let { viewModel.go(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityR2EpubBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The fragment is added only on first creation, because on recreation the fragment manager
        // restores it and a second add would make a second navigator. commitNow makes the fragment
        // present at once, so the lookup on the next line finds it.
        if (savedInstanceState == null) {
            supportFragmentManager.commitNow {
                add(binding.epubNavigator.id, fragmentClass, null, NAVIGATOR_TAG)
            }
        }
        // This runs on every creation, so after recreation the view model holds the new fragment
        // instance. The cast needs fragmentClass to implement Navigator.
        viewModel.onCreateNavigator(navigator as Navigator)

        // The bars lie over the page: their theme, with no surface, leaves the page between them seen and tapped.
        addContentView(
            ComposeView(this).apply {
                // The lambda given to ReaderNavigator closes the reader.
                setContent { MaterialTheme(if (isSystemInDarkTheme()) darkColors() else lightColors()) { ReaderNavigator(viewModel, kind) { finish() } } }
            },
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )

        // The reading options: orientation, screen kept on, volume keys.
        viewModel.orientation.onEach { orientation ->
            requestedOrientation = when (orientation) {
                AppSettings.Orientation.PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                AppSettings.Orientation.LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                // With no orientation chosen, the system decides.
                null -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }.launchIn(lifecycleScope)
        // The flag is added or cleared on each value, so switching the option off takes effect at
        // once.
        viewModel.preventScreenTimeout.onEach { keepOn ->
            if (keepOn) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }.launchIn(lifecycleScope)
        // Stores the option in the field that dispatchKeyEvent reads.
        viewModel.turnPagesWithVolumeButtons.onEach { turnPagesWithVolumeButtons = it }.launchIn(lifecycleScope)

        // Leaving fullscreen with the bottom-sheet navigation preferred opens the reader's menu sheet.
        lifecycleScope.launch {
            // Collection stops when the activity drops below STARTED and restarts from the current
            // values when it is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // combine emits again when either value changes. For example, prefer true and
                // fullscreen false gives true, which shows the sheet. The tag check keeps a
                // repeated true from opening a second sheet.
                viewModel.state.combine(viewModel.preferBottomSheetNav) { state, prefer -> prefer && !state.fullscreen }
                    .collect { show ->
                        if (show && supportFragmentManager.findFragmentByTag(BookReadingBottomSheetDialogFragment.TAG) == null) {
                            BookReadingBottomSheetDialogFragment().showDialog(supportFragmentManager)
                        }
                    }
            }
        }

        // Actions are carried out only while the activity is started, so no screen or dialog is
        // opened while it is stopped.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        is ReaderViewModel.ReaderAction.GoTo -> {
                            // A jump is added to the history before the navigator reports it.
                            viewModel.updateLastLocator(event.locator)
                            (navigator as Navigator).go(event.locator)
                        }
                        is ReaderViewModel.ReaderAction.OpenScreen -> showScreen(event.screen)
                        is ReaderViewModel.ReaderAction.ShowToast -> ToastHelper.showLongMessage(this@BaseReadingActivity, getString(event.messageId))
                    }
                }
            }
        }
    }

    /** Opens a screen of the reader's menu; subclasses add the screens this one leaves out. */
    open suspend fun showScreen(screen: ReaderViewModel.ReaderScreen) {
        // Any screen not listed here is ignored. EpubActivity handles PresentationSettings before
        // it gets here.
        when (screen) {
            ReaderViewModel.ReaderScreen.TableOfContents -> locatorLauncher.launch(TocActivity.createIntent(this, publication))
            ReaderViewModel.ReaderScreen.GoToPosition -> GoToPositionDialogFragment().showDialog(supportFragmentManager)
            ReaderViewModel.ReaderScreen.Bookmarks -> showBookmarks()
            ReaderViewModel.ReaderScreen.Search -> PublicationSearchDialogFragment().show(supportFragmentManager, PublicationSearchDialogFragment::class.java.name)
            // Opens nothing until the view model's state has a book.
            ReaderViewModel.ReaderScreen.Annotations -> viewModel.state.value.book?.let { locatorLauncher.launch(AnnotationListActivity.createIntent(this, it)) }
            ReaderViewModel.ReaderScreen.ReadingOptions -> ReadingOptionsDialogFragment().showSheet(supportFragmentManager)
            // Reading aloud starts from the locator the navigator is showing now.
            ReaderViewModel.ReaderScreen.ReadAloud -> ReadAloud(this, publication).start((navigator as Navigator).currentLocator.value)
            else -> {}
        }
    }

    /**
     * False until the flow delivers its first value.
     */
    private var turnPagesWithVolumeButtons = false

    /** With the option on, the volume keys turn the pages, before the window's views see them: down goes forward, up goes back. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only key-down events are taken. Holding a volume key repeats ACTION_DOWN, so each repeat
        // turns one more page. Key-up events go on to super.
        if (turnPagesWithVolumeButtons && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                // Returning true consumes the event, so the window's views never see the key.
                KeyEvent.KEYCODE_VOLUME_DOWN -> return true.also { (navigator as Navigator).goForward() }
                KeyEvent.KEYCODE_VOLUME_UP -> return true.also { (navigator as Navigator).goBackward() }
            }
        }
        // Other keys, and every key while the option is off, get the normal handling.
        return super.dispatchKeyEvent(event)
    }

    /** The bookmarks of the book in a sheet: a tap on one goes to it. */
    private fun showBookmarks() {
        // The provider is scoped to this activity, so each later call returns the same
        // BookmarkListViewModel and the factory runs only the first time.
        val model = ViewModelProvider(
            this,
            BookmarkListViewModel.newFactory(bookId.toInt(), viewModel.positionCount, CantookDatabase.getInstance(this).bookmarkDao())
        )[BookmarkListViewModel::class.java]
        val sheet = BottomSheetDialog(this)
        sheet.setContentView(ComposeView(this).apply { setContent { PreviewHost { BookmarkList(model) } } })
        // The collector lives in the activity's scope, not the sheet's, so it is cancelled by hand
        // when the sheet is dismissed.
        val actions = lifecycleScope.launch {
            model.observeActions().collect { action ->
                when (action) {
                    is BookmarkListViewModel.Action.GoTo -> {
                        // Going through the view model turns the move into a GoTo action, so it is
                        // also added to the history.
                        viewModel.go(action.bookmark.locator)
                        sheet.dismiss()
                    }
                }
            }
        }
        // Every way of closing the sheet ends the collector, including a tap outside it or the
        // dismiss after a GoTo.
        sheet.setOnDismissListener { actions.cancel() }
        sheet.show()
    }
}
