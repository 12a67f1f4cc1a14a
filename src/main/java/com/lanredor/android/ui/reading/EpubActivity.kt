/*
 * Specializes BaseReadingActivity for EPUB. Before super.onCreate it picks the start locator and
 * installs the EpubNavigatorFragment factory. After that it attaches a selection menu that creates
 * highlights, and draws the annotation and search decorations. While started, it pushes theme
 * changes from ReaderThemeViewModel into the pages and the bars. It also opens the presentation
 * settings sheet that the base class leaves out. The highlight menu changes, annotates or deletes
 * an annotation through the ReaderViewModel.
 */
package com.lanredor.android.ui.reading

import android.graphics.PointF
import android.os.Bundle
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.databinding.ReaderHighlightBinding
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanredor.android.R
import com.lanredor.android.data.AppSettings
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.widgets.AnnotationNoteDialog
import kotlinx.coroutines.launch
import androidx.activity.viewModels
import com.lanredor.android.widgets.ReadingSettingsSheet
import kotlinx.coroutines.runBlocking
import org.readium.r2.navigator.epub.EpubNavigatorFragment
import org.readium.r2.shared.publication.Locator

/** The EPUB reader: the book opens at the locator it is given, else where it was last read. */
class EpubActivity : BaseReadingActivity<EpubNavigatorFragment>(
    EpubNavigatorFragment::class.java,
    AppSettings.PublicationKind.EPUB,
), EpubNavigatorFragment.Listener {

    /**
     * The extra keys are functions returning fixed strings. Callers put the base URL, title, cover
     * and locator under them.
     */
    companion object {
        fun baseUrlExtra() = "baseUrl"
        fun titleExtra() = "title"
        fun coverExtra() = "cover"
        fun locatorExtra() = "locator"
        /**
         * The id of the Highlight item, checked in onActionItemClicked to tell it from the
         * system's items.
         */
        private const val HIGHLIGHT_ITEM = Menu.FIRST
    }

    /**
     * Activity-scoped, so the theme survives recreation.
     */
    private val themeViewModel: ReaderThemeViewModel by viewModels()

    /** The reading settings: kept, so that the theme reaches the pages while the sheet is closed. */
    private val userSettings by lazy { ReadingSettingsSheet() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The intent's locator wins. Otherwise the current bookmark is read from the database,
        // blocking the main thread, before the fragment exists. With neither, null is passed to
        // the factory.
        val initialLocator = intent.getParcelableExtra<Locator>(locatorExtra())
            ?: runBlocking { CantookDatabase.getInstance(this@EpubActivity).publicationDao().getCurrentBookmark(bookId.toInt())?.locator }
        // Set before onCreate, which restores the navigator fragment through this factory.
        supportFragmentManager.fragmentFactory = EpubNavigatorFragment.createFactory(
            publication, intent.getStringExtra(baseUrlExtra()), initialLocator, this
        )
        // super.onCreate adds or restores the navigator through the factory above and sets
        // binding. That is why binding and navigator are used only after this line.
        super.onCreate(savedInstanceState)
        binding.bookTitle.text = intent.getStringExtra(titleExtra())
        // Set on every creation, because a restored fragment does not keep the callback.
        navigator.selectionActionModeCallback = selectionActionModeCallback
        // The highlights and notes of the book, and the search result gone to, drawn on the page.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The inner launch lets both collections run at once, since collect suspends. Each
                // set is applied under its own group name, so applying the search set does not
                // clear the annotations.
                launch { viewModel.annotationDecorations.collect { navigator.applyDecorations(it, "annotations") } }
                viewModel.decorations.collect { navigator.applyDecorations(it, "search") }
            }
        }
    }

    /** Adds Highlight to the menu of a text selection: it highlights the passage and opens its menu. */
    private val selectionActionModeCallback = object : ActionMode.Callback {
        // Returning true lets the action mode start with the added item.
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
            menu.add(Menu.NONE, HIGHLIGHT_ITEM, Menu.NONE, R.string.highlight)
            return true
        }

        // False: the menu is not changed when the mode is refreshed.
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem): Boolean {
            // Other items return false and keep their default handling.
            if (item.itemId != HIGHLIGHT_ITEM) return false
            lifecycleScope.launch {
                // Read inside the coroutine, because currentSelection suspends. Nothing happens if
                // the selection is already gone.
                val selection = navigator.currentSelection() ?: return@launch
                // The selection and its action mode are closed before the annotation is saved, so
                // the menu does not stay over the new highlight.
                navigator.clearSelection()
                mode?.finish()
                // Every new highlight starts yellow. The menu opens only when addAnnotation
                // returns an annotation.
                viewModel.addAnnotation(selection.locator, Annotation.Kind.HIGHLIGHT, Annotation.Color.YELLOW)?.let { showHighlightMenu(it) }
            }
            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {}
    }

    /** The menu of a highlight: its colour, highlight or underline, its note, delete. */
    private fun showHighlightMenu(annotation: Annotation) {
        val menu = ReaderHighlightBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(this).apply { setContentView(menu.root) }
        // kind and color hold the sheet's current choice, so each update sends both. For example,
        // picking red and then toggling the kind sends UNDERLINE with RED.
        var kind = annotation.kind
        var color = annotation.colorOrDefault
        mapOf(
            menu.red to Annotation.Color.RED,
            menu.green to Annotation.Color.GREEN,
            menu.blue to Annotation.Color.BLUE,
            menu.yellow to Annotation.Color.YELLOW,
        ).forEach { (button, buttonColor) ->
            button.isChecked = buttonColor == color
            // The checked state is set only when the sheet opens. A click saves the colour but
            // does not recheck the other buttons.
            button.setOnClickListener {
                color = buttonColor
                viewModel.updateStyleOfAnnotation(annotation.id, kind, color)
            }
        }
        menu.kindButton.setOnClickListener {
            // UNDERLINE turns into HIGHLIGHT, and any other kind turns into UNDERLINE.
            kind = if (kind == Annotation.Kind.UNDERLINE) Annotation.Kind.HIGHLIGHT else Annotation.Kind.UNDERLINE
            viewModel.updateStyleOfAnnotation(annotation.id, kind, color)
        }
        menu.annotation.setOnClickListener {
            // The sheet closes before the note dialog opens, so the two never show together.
            dialog.dismiss()
            AnnotationNoteDialog.newInstance(annotation.id, annotation.note).show(supportFragmentManager, AnnotationNoteDialog::class.java.name)
        }
        menu.del.setOnClickListener {
            // The sheet is closed right after the delete, because the annotation it edits is gone.
            viewModel.deleteAnnotation(annotation.id)
            dialog.dismiss()
        }
        dialog.show()
    }

    /** The reader's theme reaches the pages and the reader's bars. */
    override fun onStart() {
        super.onStart()
        // The sheet needs the pager the navigator shows now, so it is set again on start, on each
        // theme change and before the sheet opens.
        userSettings.resourcePager = navigator.resourcePager
        // Registered with this activity as owner, and removed in onStop.
        themeViewModel.setListener(object : ReaderThemeViewModel.OnThemeChangedListener {
            override fun onThemeChanged(theme: ReaderThemeViewModel.ReaderTheme) {
                userSettings.resourcePager = navigator.resourcePager
                userSettings.applyTheme(theme, this@EpubActivity)
                // Sends the same theme to the Compose bars through the view model.
                viewModel.theme.value = ReaderViewModel.Theme(theme.textColor, theme.backgroundColor, theme.isDark)
            }
        }, this)
    }

    override fun onStop() {
        // Cleared before super.onStop, so no theme is applied while the activity is stopped.
        themeViewModel.setListener(null, this)
        super.onStop()
    }

    override suspend fun showScreen(screen: ReaderViewModel.ReaderScreen) {
        when (screen) {
            // Only this subclass handles PresentationSettings. The base class ignores it.
            ReaderViewModel.ReaderScreen.PresentationSettings -> {
                userSettings.resourcePager = navigator.resourcePager
                userSettings.show(supportFragmentManager, "ReadingSettingsSheet")
            }
            else -> super.showScreen(screen)
        }
    }

    /** A tap in the middle of the page shows or hides the reader's bars. */
    override fun onTap(point: PointF): Boolean {
        // Returning true consumes the tap, so every tap that reaches this listener toggles the
        // bars.
        viewModel.toggleFullscreen()
        return true
    }
}
