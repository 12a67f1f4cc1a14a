/*
 * Backs a book's annotation list screen. Sort order, color filter and search query live in one
 * `State` flow. Every state change, after a 100 ms debounce, re-runs the DAO query for this book,
 * and `flatMapLatest` drops the previous query's flow. Edit, go-to and share requests reach the UI
 * once each through a buffered channel. Export reads the publication and its annotations on the IO
 * dispatcher, writes the text to a share file, then emits `Share`.
 */
package com.lanredor.android.ui.annotations

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.lanredor.android.R
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.dao.AnnotationDao
import com.lanredor.android.data.database.dao.PublicationDao
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.FormatUtils
import com.lanredor.android.utils.extensions.android.edit
import com.lanredor.android.utils.extensions.android.getStringOrNull
import com.lanredor.android.utils.extensions.formatPercent
import java.io.File
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnnotationListViewModel(
    private val bookId: Int,
    private val annotationDao: AnnotationDao
) : ViewModel() {

    /**
     * One-shot requests for the UI, delivered through `actions` rather than kept in state.
     */
    sealed class Action {
        class Edit(val annotation: Annotation) : Action()
        class GoTo(val annotation: Annotation) : Action()
        class Share(val file: File) : Action()
    }

    data class State(
        val sortOrder: Annotation.SortOrder = Annotation.SortOrder.PROGRESSION,
        val filteredColor: Annotation.Color? = null,
        val searchQuery: String? = null,
    )

    /**
     * With a buffered channel, `send` suspends only when the buffer is full. `receiveAsFlow` hands
     * each action to a single collector, once.
     */
    private val actionChannel = Channel<Action>(Channel.BUFFERED)
    private val stateFlow = MutableStateFlow(State())

    val state: StateFlow<State> = stateFlow.asStateFlow()

    /**
     * Quick successive edits within 100 ms collapse into one query. Switching to a new DAO flow
     * cancels the old one, so stale results stop arriving.
     */
    val annotations: Flow<List<Annotation>> = state
        .debounce(100.milliseconds)
        .flatMapLatest { c ->
            annotationDao.annotationsOfBookFlow(bookId, c.filteredColor, c.sortOrder, c.searchQuery)
        }

    val actions: Flow<Action> = actionChannel.receiveAsFlow()

    /**
     * The color is copied into state as given, null included, and reaches the DAO unchanged.
     */
    fun setColorFilter(color: Annotation.Color?) {
        stateFlow.edit { copy(filteredColor = color) }
    }

    fun setSortOrder(sortOrder: Annotation.SortOrder) {
        stateFlow.edit { copy(sortOrder = sortOrder) }
    }

    fun onEdit(annotation: Annotation) = viewModelScope.launch {
        actionChannel.send(Action.Edit(annotation))
    }

    fun onDelete(annotation: Annotation) = viewModelScope.launch {
        annotationDao.deleteById(annotation.id)
    }

    fun onSaveNote(annotationId: Int, note: String?) = viewModelScope.launch {
        annotationDao.updateNote(annotationId, note)
    }

    fun onClick(annotation: Annotation) = viewModelScope.launch {
        actionChannel.send(Action.GoTo(annotation))
    }

    //region Search
    fun setSearchQuery(query: String) {
        stateFlow.edit { copy(searchQuery = query) }
    }
    //endregion

    //region Export
    fun onShare(context: Context, publicationDao: PublicationDao) = viewModelScope.launch {
        // Database reads and file writes run off the main thread. Any exception is printed and
        // swallowed, so no `Share` action follows a failure.
        withContext(Dispatchers.IO) {
            try {
                val publication = publicationDao.getPublicationById(bookId)
                // String templates render a null publication or null names as the text "null".
                val fileName = "${publication?.title} - ${publication?.getAuthorNames(context)}"

                val annotations = annotationDao.getAnnotationsOfBook(bookId)
                val exportText = buildExportText(context, fileName, annotations)
                if (exportText.isNotEmpty()) {
                    val exportFile = FileStorage(context).createWritableShareFile("$fileName.txt")
                    exportFile?.writeText(exportText)

                    // `Share` is sent only when the storage helper returned a file.
                    exportFile?.let { actionChannel.send(Action.Share(it)) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the export as plain text with Markdown-like marks. It starts with the file name, then
     * one block per annotation in the DAO's order: optional heading, quoted highlight, optional
     * note, and date, color and progression lines.
     */
    private fun buildExportText(
        context: Context,
        fileName: String,
        annotations: List<Annotation>
    ): String {
        var text = "$fileName\n\n"

        var lastTitle = ""
        // A title is printed as a heading only when it differs from the last one printed; repeats
        // become `---` separators. Titles A, A, B give "# A", "---", "# B". Untitled annotations
        // add neither.
        for (a in annotations) {
            // s'il y a un titre
            a.title?.let { title ->
                // ... inséré si différent du précédent
                if (title != lastTitle) {
                    text += "# $title\n\n"
                    lastTitle = title
                } else {
                    // ... ou une simple coupure sinon
                    text += "---\n\n"
                }
            }

            // surlignage
            text += "> ${a.locator.text.highlight}\n\n"

            // notes
            a.note?.let { note ->
                text += "$note\n\n"
            }

            // date
            text += "- " + context.getString(R.string.date_caption) + ": " +
                    FormatUtils.formatDateTime(a.created.time) + "\n"

            // couleur
            a.color?.value?.let {
                // The color's value is used as a string resource name. A result of 0 means no such
                // resource exists, so the color line is skipped.
                val resId = context.resources.getIdentifier(it, "string", context.packageName)
                if (resId != 0) {
                    text += "- " + context.getString(R.string.color_caption) + ": " +
                            context.resources.getStringOrNull(resId) + "\n"
                }
            }

            // progression
            text += "- " + context.getString(R.string.progression) + ": " +
                    String.formatPercent(a.locator.locations.totalProgression ?: 0.0) + "\n\n"
        }

        return text
    }
    //endregion

    companion object {
        /**
         * Builds a factory that passes `bookId` and the DAO into the constructor.
         */
        fun factory(bookId: Int, annotationDao: AnnotationDao): ViewModelProvider.Factory {
            return object : ViewModelProvider.Factory {
                /**
                 * The cast is sound because `isAssignableFrom` has just checked the requested
                 * class.
                 */
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    if (modelClass.isAssignableFrom(AnnotationListViewModel::class.java)) {
                        return AnnotationListViewModel(bookId, annotationDao) as T
                    }
                    // Any other requested class fails with `IllegalAccessException`.
                    throw IllegalAccessException("Unknown ViewModel class")
                }
            }
        }
    }
}
