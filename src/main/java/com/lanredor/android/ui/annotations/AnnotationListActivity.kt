/*
 * Shows one publication's annotations on a Compose screen driven by AnnotationListViewModel, with
 * dialogs for sorting and filtering and for editing a note. Two Compose state fields decide which
 * dialog is showing. The model's one-off actions arrive through a flow collected while the
 * activity is started, and each action becomes navigation, the edit dialog or a share chooser.
 * Going to an annotation returns its locator to the calling activity, or else opens the book at
 * that locator.
 */
package com.lanredor.android.ui.annotations

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.ui.PreviewHost
import com.lanredor.android.ui.common.TopAppBarWithBackButton
import com.lanredor.android.ui.reading.LocatorResultContract
import com.lanredor.android.utils.BookOpenUtilities
import kotlinx.coroutines.launch

/**
 * The highlights and notes of a book: search, sort and filter by colour, share as text. A tap on
 * one goes to it: back in the reader that asked for it (LocatorResultContract), else the book
 * opens there.
 */
class AnnotationListActivity : AppCompatActivity() {

    companion object {
        private const val bookIdExtra = "bookId"
        private const val titleExtra = "title"

        fun createIntent(context: Context, publication: MPublication): Intent =
            Intent(context, AnnotationListActivity::class.java)
                .putExtra(bookIdExtra, publication.id)
                .putExtra(titleExtra, publication.title)
    }

    /**
     * Lazy, so the intent is read on first use. A missing extra gives -1, which the model factory
     * then receives as the book id.
     */
    private val bookId by lazy { intent.getIntExtra(bookIdExtra, -1) }

    private val database by lazy { CantookDatabase.getInstance(this) }

    /**
     * viewModels keeps the model across configuration changes. The factory runs only when no model
     * exists yet, and it reads bookId at that moment.
     */
    private val model: AnnotationListViewModel by viewModels { AnnotationListViewModel.factory(bookId, database.annotationDao()) }

    /** The annotation whose note is being edited. */
    private var editing by mutableStateOf<Annotation?>(null)

    /**
     * Compose state, so setting it shows or hides the sort and filter dialog. As a plain field, it
     * starts false again after the activity is recreated.
     */
    private var sortingAndFiltering by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PreviewHost {
                Column {
                    // Falls back to the generic annotations title when no title extra was sent.
                    TopAppBarWithBackButton(
                        title = intent.getStringExtra(titleExtra) ?: stringResource(R.string.reader_annotations),
                        onBack = { finish() },
                        contentColor = MaterialTheme.colors.onSurface,
                        backgroundColor = MaterialTheme.colors.surface,
                        elevation = 0.dp,
                    ) {
                        val filter = stringResource(R.string.filter)
                        IconButton(
                            onClick = { sortingAndFiltering = true },
                            modifier = Modifier.semantics { contentDescription = filter },
                            content = ToolbarComposables.filterIconLambda,
                        )
                        IconButton(onClick = { model.onShare(this@AnnotationListActivity, database.publicationDao()) }) {
                            Icon(Icons.Filled.Share, contentDescription = stringResource(R.string.share_annotations))
                        }
                    }
                    AnnotationListScreen(model)
                }
                if (sortingAndFiltering) {
                    Dialog(onDismissRequest = { sortingAndFiltering = false }) {
                        // Each choice goes straight to the model, and the dialog stays open until
                        // it is dismissed.
                        Surface { SortAndFilterMenu(onSort = model::setSortOrder, onColor = model::setColorFilter) }
                    }
                }
                // The dialog shows while editing holds an annotation; both the dialog's close
                // callback and a dismissal set editing back to null.
                editing?.let { annotation ->
                    Dialog(onDismissRequest = { editing = null }) {
                        Surface { AnnotationDialog(annotation) { editing = null } }
                    }
                }
            }
        }

        lifecycleScope.launch {
            // Collection runs only between onStart and onStop and starts again on the next start,
            // so actions are handled while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // For a Share action, the file's name without its extension becomes the subject
                // and its whole text becomes the body.
                model.actions.collect { action ->
                    when (action) {
                        is AnnotationListViewModel.Action.GoTo -> goTo(action.annotation)
                        is AnnotationListViewModel.Action.Edit -> editing = action.annotation
                        is AnnotationListViewModel.Action.Share -> startActivity(Intent.createChooser(
                            Intent(Intent.ACTION_SEND)
                                .setType("text/plain")
                                .putExtra(Intent.EXTRA_SUBJECT, action.file.nameWithoutExtension)
                                .putExtra(Intent.EXTRA_TEXT, action.file.readText()),
                            getString(R.string.share_annotations)
                        ))
                    }
                }
            }
        }
    }

    private suspend fun goTo(annotation: Annotation) {
        // callingActivity is set only when this screen was started for a result, as through
        // LocatorResultContract. In that case the locator goes back as the result and the screen
        // closes.
        if (callingActivity != null) {
            LocatorResultContract.setLocatorResult(this, annotation.locator)
            finish()
        } else {
            // Otherwise the publication is looked up by bookId and opened at the annotation's
            // locator. That lookup runs inside this suspend function.
            BookOpenUtilities.getInstance(this).openBook(this, database.publicationDao().getPublicationById(bookId), annotation.locator)
        }
    }
}
