package com.pspdfkit.internal.views.contentediting

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.LeadingMarginSpan
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.core.view.ContentInfoCompat
import androidx.core.view.OnReceiveContentListener
import androidx.core.view.ViewCompat
import com.pspdfkit.R
import com.pspdfkit.internal.contentediting.ContentEditor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.DetectedStyle
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockStyleInfo
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.undo.Edit
import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener
import com.pspdfkit.internal.undo.contentediting.ContentEditingNativeChangeEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockAlignmentEdit
import com.pspdfkit.internal.undo.contentediting.ContentEditingTextBlockLineSpacingEdit
import com.pspdfkit.internal.undo.contentediting.UndoData
import com.pspdfkit.internal.undo.contentediting.getUndoData
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.annotations.BaseEditTextView
import com.pspdfkit.utils.PdfLog
import java.util.UUID
import kotlin.math.absoluteValue
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
internal class ContentEditingEditText(
    context: Context,
    val editor: ContentEditor,
    val pageIndex: Int,
    val textBlock: TextBlock,
    val listener: ContentEditingListener,
    private val editRecorder: OnEditRecordedListener?,
    private var scale: Float,
) : BaseEditTextView(context), TextWatcher, ContentEditingFormatter, OnReceiveContentListener {

    private var previousStyle: StyleInfo? = null
    private var inBatchEdit = false

    val textblockId: UUID = textBlock.id
    private val minLineHeightForMagnifier = ViewUtils.dpToPx(context, MIN_LINE_HEIGHT_FOR_MAGNIFIER)
    private val maxLineHeightForMagnifier = ViewUtils.dpToPx(context, MAX_LINE_HEIGHT_FOR_MAGNIFIER)
    var textMetrics = TextMetrics(textBlock, scale)
        private set
    private var boundingBox = RectF()
    private var undoDataToPropagate: UndoData? = null
    private var undoRedoInfoToPropagate: ContentEditingNativeChangeEdit? = null
    /**
     * This single filter replaces any filters the view had before.
     */
    private val inputFilters: Array<InputFilter> = arrayOf(ContentInputFilter())

    override val availableFontSizes: List<Int> by lazy {
        context.resources.getIntArray(R.array.pspdf__content_editing_standard_font_sizes).toList()
    }

    init {
        // Registering image types routes such content to onReceiveContent instead of the default
        // paste path.
        ViewCompat.setOnReceiveContentListener(this, arrayOf("image/*", "image/png", "image/gif", "image/jpeg"), this)
        refreshTextContentFromTextBlock()
        // Filters are installed after the first refresh, so the initial setText does not go
        // through ContentInputFilter.
        filters = inputFilters
    }

    /**
     * Checks if we should disable the magnification for the current text box.
     */
    private fun checkMagnifierStatus() {
        val lineIndex = if (textBlock.lineCount <= 1) {
            0
        } else {
            textBlock.characterIndexToLineIndex(selectionStart)
        }
        val metrics = textMetrics.getHeightMetricForCharIndex(lineIndex)
        // The bounds are 12 and 32 dp in pixels, both inclusive. At density 2, that is 24 to 64
        // px.
        val shouldHaveMagnifier = metrics.height in minLineHeightForMagnifier..maxLineHeightForMagnifier
        enableMagnifier(shouldHaveMagnifier)
    }

    private fun enableMagnifier(enable: Boolean) {
        // Hack to disable magnification through the rotation.
        rotation = if (enable) 0f else Float.MIN_VALUE
    }

    private fun propagateUndoInfo(edit: Edit?) {
        if (edit != null) {
            // Clears any pending text edit whenever an edit is recorded, including alignment or
            // spacing edits.
            editRecorder?.onEditRecorded(edit)
            undoRedoInfoToPropagate = null
        }
    }

    /**
     * Stores the current undo data, which the input filter uses as the state before the edit.
     */
    private fun storeUndoCheckpoint() {
        undoDataToPropagate = textBlock.getUndoData()
    }

    private fun syncSelectionWithNativeContentEditor(activeTextBlock: TextBlock?, start: Int, end: Int) {
        // Selection changes during a batch edit are not sent to the editor.
        if (activeTextBlock != null && !inBatchEdit) {
            val styleResult = editor.setSelectionByIndex(activeTextBlock, start, end).convertedJSONResult
            val styleInfo = activeTextBlock.updateStyle(styleResult)

            PdfLog.d(LOG_TAG, "active = $styleInfo")

            listener.onSelectionChanged(
                activeTextBlock,
                styleInfo,
                start,
                end,
                styleInfo != previousStyle,
            )

            activeTextBlock.updateSelection(styleResult)
            previousStyle = styleInfo
        }
    }

    private fun updateBoundingBox(updateInfo: UpdateInfo) {
        val rect = updateInfo.pageRect.pageRect
        boundingBox = rect
    }

    inner class ContentInputFilter : InputFilter {
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            PdfLog.d(LOG_TAG, "filter called with $source, $start, $end, $dest, $dstart, $dend")

            // Cleared first so that an early return or a caught exception leaves no stale edit for
            // afterTextChanged to record.
            undoRedoInfoToPropagate = null

            val sourceText = when (source) {
                is ContentSpannableStringBuilder -> {
                    PdfLog.d(
                        LOG_TAG,
                        "filter skipped since we already received a ContentSpannableStringBuilder",
                    )
                    // The refresh below builds a ContentSpannableStringBuilder and passes it to
                    // setText, which runs input filters; returning it unchanged keeps
                    // already-applied text from being sent to the editor a second time.
                    return source
                }
                // Strip surrogate and other symbol characters from the source.
                else -> {
                    val strippedSource = StringBuilder()
                    for (index in source.indices) {
                        val chr = source[index]
                        val type = chr.category
                        // Characters outside the basic plane arrive as surrogate pairs and are
                        // dropped along with other symbols. For example, "a😀b" becomes "ab". If
                        // everything is stripped and nothing is deleted, the edit falls through to
                        // the else branch.
                        if (type == CharCategory.SURROGATE || type == CharCategory.OTHER_SYMBOL) {
                            continue
                        }
                        strippedSource.append(chr)
                    }
                    strippedSource.toString()
                }
            }

            // This is the length after stripping, so the spans set below cover exactly the
            // returned characters.
            val insertLength = sourceText.length.absoluteValue
            val deleteLength = (dend - dstart).absoluteValue

            val isInsert = insertLength > 0
            val isDelete = deleteLength > 0

            try {
                val replace = isInsert && isDelete

                // A new sequence based on the changed input, which receives the element spans below.
                val sourceCopy = ContentSpannableStringBuilder(sourceText, 0, sourceText.length)
                val startTs = System.currentTimeMillis()

                // Prefer the undo data stored before the edit over recomputing it here.
                val preEditUndoData = undoDataToPropagate ?: textBlock.getUndoData()
                // Captured before the edit so that the style can be restored below if the edit
                // empties the block.
                val preEditStyle = textBlock.getActiveStyleForStylingBar()

                // dstart and dend index into the current text. Selecting "bc" in "abcd" and typing
                // "x" gives dstart 1 and dend 3, so the text is replaced. Typing with no selection
                // gives dstart equal to dend, so it is an insert.
                val newTextBlock = when {
                    replace -> editor.replaceTextByIndex(textBlock, sourceCopy.toString(), dstart, dend)
                    isInsert -> editor.insertTextByIndex(textBlock, sourceCopy.toString(), dstart)
                    isDelete -> editor.deleteRangeByIndex(textBlock, dstart, dend)
                    else -> {
                        // Neither insert nor delete: only go on when all indices are zero and there is text.
                        if (listOf(start, end, dstart, dend).any { it != 0 }) {
                            return ""
                        }
                        if (textBlock.textLength == 0) {
                            return ""
                        }

                        // Delete the whole text.
                        editor.deleteRangeByIndex(textBlock, 0, -1)
                    }
                }

                // The getter is evaluated only for its effect; the value is discarded.
                newTextBlock.convertedJSONResult

                val postEditUndoData = textBlock.getUndoData()
                // The edit is only stored here. afterTextChanged records it once the view text has
                // actually changed.
                undoRedoInfoToPropagate =
                    ContentEditingNativeChangeEdit(pageIndex, textblockId, preEditUndoData, postEditUndoData, textBlock.externalControlState)
                // The checkpoint is consumed so that the next edit takes a fresh pre-edit state.
                undoDataToPropagate = null

                listener.onTextBlockChanged(textBlock)

                PdfLog.d(LOG_TAG, "time to process input = ${System.currentTimeMillis() - startTs} ms")

                if (textBlock.textLength == 0) {
                    // All text was deleted, so the style has to be provided from the style before the edit.
                    textBlock.updateInfo.detectedStyle = DetectedStyle(textBlock.mergeCharacterStyles(preEditStyle))

                    val detectedStyle = textBlock.updateInfo.detectedStyle.modificationsCharacterStyle
                    if (detectedStyle != null) {
                        // The view text size is the font size times the page scale. For example,
                        // size 12 at scale 2 gives 24.
                        detectedStyle.fontRef?.size?.let { textSize = it * scale }
                    }
                }

                // Now set spans again
                for (index in 0 until insertLength) {
                    sourceCopy.setSpan(ContentEditingElementSpan(this@ContentEditingEditText), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                // A dirty flag makes afterTextChanged rebuild the text from the text block instead
                // of comparing strings.
                textMetrics.isDirty = true
                maxLines = textBlock.lineCount

                // Return the sequence to be used
                return sourceCopy
            } catch (ex: Exception) {
                // Silently ignore exceptions and return an empty string.
            }
            return ""
        }
    }

    override fun afterTextChanged(s: Editable) {
        PdfLog.d(LOG_TAG, "AfterTextChanged called with $s")

        // The change is handled once in onEndBatchEdit, which calls this method after clearing the
        // flag.
        if (inBatchEdit) {
            // Do not react to changes on the backing string while we are batch editing.
            return
        }

        // (re)record the undo/redo data if needed
        propagateUndoInfo(undoRedoInfoToPropagate)

        if (textMetrics.isDirty) {
            // Just refresh the text content with the retrieved update info
            refreshTextContentFromTextBlock(true)
            return
        }

        if (s is ContentSpannableStringBuilder) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because it's already a ContentSpannableStringBuilder")
            return
        }

        // Nothing to do if the text didn't change
        val oldText = textBlock.text
        val newText = s.toString()
        // Skipping identical text avoids a refresh that would set the same text again.
        if (newText == oldText) {
            PdfLog.d(LOG_TAG, "Ignoring afterTextChanged because the text didn't change")
            return
        }

        refreshTextContentFromTextBlock(true)
    }

    override fun applyFormat(styleInfo: StyleInfo) {
        PdfLog.d(LOG_TAG, "Applying new style ${styleInfo}")

        val selection = textBlock.updateInfo.selection
        // With a selection, the editor changes the text and an undo entry is recorded. Without
        // one, only the detected style for the next typed characters changes, and no undo entry is
        // made.
        if (selection != null) {
            // With an active selection, we can apply the style to only the selected area.
            val preEditUndoData = textBlock.getUndoData()
            val newTextBlock = editor.applyFormat(textBlock, styleInfo)
            newTextBlock.convertedJSONResult
            listener.onTextBlockChanged(textBlock, false)

            val postEditUndoData = textBlock.getUndoData()
            propagateUndoInfo(
                ContentEditingNativeChangeEdit(pageIndex, textblockId, preEditUndoData, postEditUndoData, textBlock.externalControlState),
            )
        } else {
            // No selection, so we apply it to the whole text block and to any new characters entered.
            val info = textBlock.updateInfo
            val newInfo = textBlock.mergeCharacterStyles(styleInfo)
            val mismatch = textBlock.updateInfo.detectedStyle.modificationsCharacterStyleFaceMismatch
            info.detectedStyle = DetectedStyle(
                newInfo,
                if (styleInfo.isFontResolved) null else mismatch,
                textBlock.updateInfo.detectedStyle.selectionStyleInfo,
            )
            val activeStyle = textBlock.getActiveStyleForStylingBar()
            listener.onSelectionChanged(textBlock, activeStyle, selectionStart, selectionEnd, true)
        }
    }

    override fun getBoundingBox(): RectF {
        // Returns a copy, so callers cannot change the stored box.
        return RectF(boundingBox)
    }

    override fun onBeginBatchEdit() {
        PdfLog.d(LOG_TAG, "onBeginBatchEdit called")
        // Set before super so that callbacks during the batch already see it.
        inBatchEdit = true
        super.onBeginBatchEdit()
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        // Assigning replaces every IME option rather than adding these flags.
        outAttrs.imeOptions =
            // No fullscreen IME.
            EditorInfo.IME_FLAG_NO_FULLSCREEN or
                // Don't go through extract text view.
                EditorInfo.IME_FLAG_NO_EXTRACT_UI
        val connection = super.onCreateInputConnection(outAttrs)
        connection?.let {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Mode 0 requests neither an immediate nor a monitored cursor update.
                it.requestCursorUpdates(0, 0)
            } else {
                // noinspection deprecation
                it.requestCursorUpdates(0)
            }
        }
        return connection
    }

    override fun onEndBatchEdit() {
        PdfLog.d(LOG_TAG, "onEndBatchEdit called")
        super.onEndBatchEdit()
        // Runs only if a batch was started here, so an unmatched end does not trigger a refresh.
        if (inBatchEdit) {
            inBatchEdit = false
            text?.let {
                afterTextChanged(it)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The pre-key state becomes the checkpoint that the filter uses as the undo starting
        // point.
        storeUndoCheckpoint()
        return super.onKeyDown(keyCode, event)
    }

    override fun onPageViewUpdated(pdfToViewMatrix: Matrix, pageScale: Float) {
        super.onPageViewUpdated(pdfToViewMatrix, pageScale)
        // Keep track of the scaling to be able to calculate the line height properly.
        val matrixValues = FloatArray(9)
        pdfToViewMatrix.getValues(matrixValues)
        // Only the x scale is read, and it is used as the scale for line heights and margins.
        scale = matrixValues[Matrix.MSCALE_X]
        textMetrics.rescale(scale)
        PdfLog.d(LOG_TAG, "EditText MatrixScale = $scale, PageScale = $pageScale")
        checkMagnifierStatus()
    }

    override fun onReceiveContent(view: View, payload: ContentInfoCompat): ContentInfoCompat? {
        // Items with a URI are consumed and only logged. The rest is returned for default
        // handling, and null means everything was consumed.
        val pair =
            payload.partition { item ->
                item.uri != null
            }
        val uriContent = pair.first
        val remaining = pair.second
        uriContent?.clip?.let {
            for (i in 0 until it.itemCount) {
                val uri = it.getItemAt(i).uri
                PdfLog.d(LOG_TAG, "Inserting ${view.context.contentResolver.getType(uri)} not supported")
            }
        }

        return remaining
    }

    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        PdfLog.d(LOG_TAG, "onSelectionChanged to $selStart, $selEnd")
        super.onSelectionChanged(selStart, selEnd)

        syncSelectionWithNativeContentEditor(textBlock, selStart, selEnd)
    }

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Menu actions such as paste or cut change text through the filter, so the checkpoint is
        // stored first.
        storeUndoCheckpoint()
        return super.onTextContextMenuItem(id)
    }

    /**
     * @param restoreSelection Flag indicating if the current selection should be restored or not. If true,
     *   then the cluster indices are used to attempt to restore the selection.
     */
    fun refreshTextContentFromTextBlock(restoreSelection: Boolean = false) {
        val updateInfo = textBlock.updateInfo
        textMetrics.refresh()
        updateBoundingBox(updateInfo)

        val contentSpannableText = ContentSpannableStringBuilder(updateInfo.text)
        var currentStart = 0

        val alignmentValue = textBlock.state.alignment
        for (line in updateInfo.layoutView.lines) {
            // Left-aligned lines get no indent. Otherwise the indent is the line's x offset
            // relative to the content rectangle.
            var offset = if (textBlock.isLeftAligned) {
                0f
            } else {
                line.offset.x - updateInfo.contentRect.offset.x
            }
            if (offset != 0f) {
                var endC = currentStart + 1
                val flags: Int =
                    if (line.text.isEmpty()) {
                        endC = currentStart
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                    } else {
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    }
                if (line.text.isNotEmpty()) {
                    // The margin span covers the line's first character, and the offset is scaled
                    // to view pixels. For example, 10 at scale 1.5 gives 15.
                    contentSpannableText.setSpan(LeadingMarginSpan.Standard((offset * scale).roundToInt()), currentStart, endC, flags)
                }
            }
            for (element in line.elements) {
                val length = element.text.length
                val span = element.getSpan(this)
                // Spans are placed by running length, so the element texts taken in order must add
                // up to updateInfo.text.
                contentSpannableText.setSpan(span, currentStart, currentStart + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                currentStart += length
            }
        }

        // Limit the view to the line count of the text block.
        maxLines = textBlock.lineCount

        if (restoreSelection) {
            // Restore the selection through the cluster indices, which don't change for a given character.
            val clusterStart = textBlock.updateInfo.selection?.begin ?: textBlock.updateInfo.cursor.cluster
            val clusterEnd = textBlock.updateInfo.selection?.end ?: textBlock.updateInfo.cursor.cluster

            val tempText = contentSpannableText

            setText(tempText)
            // Cluster indices are mapped to character indices after setText, because setText
            // resets the selection.
            setSelection(textBlock.clusterToCharacterIndex(clusterStart), textBlock.clusterToCharacterIndex(clusterEnd))
        } else {
            setText(contentSpannableText)
        }

        checkMagnifierStatus()
    }

    override fun scrollTo(x: Int, y: Int) {
        // Ignore attempts to scroll from the editor; the scroll always stays at 0,0.
        super.scrollTo(0, 0)
    }

    override fun setLineSpacing(factor: Float) {
        val oldLineSpacing = textBlock.state.lineSpacingFactor
        // Returns early when the value is unchanged, so no empty undo entry is recorded.
        if (oldLineSpacing == factor) {
            return
        }

        editor.setLineSpacingFactor(textBlock, factor)
        propagateUndoInfo(ContentEditingTextBlockLineSpacingEdit(pageIndex, textblockId, oldLineSpacing, factor))
        listener.onTextBlockChanged(textBlock, false)
    }

    override fun setTextAlignment(alignment: Alignment) {
        val oldAlignment = textBlock.state.alignment
        // Returns early when the value is unchanged, so no empty undo entry is recorded.
        if (oldAlignment == alignment) {
            return
        }

        editor.setAlignment(textBlock, alignment)
        propagateUndoInfo(ContentEditingTextBlockAlignmentEdit(pageIndex, textblockId, oldAlignment, alignment))
        listener.onTextBlockChanged(textBlock, false)
    }

    interface ContentEditingListener {
        /**
         * Called when the selection changes.
         * @param textBlock the content editing text block which has a selection changed.
         * @param styleInfo the updated style information.
         * @param selectionStart the starting character index of the selection.
         * @param selectionEnd the ending character index of the selection (non-inclusive);
         * @param styleChanged true if the styling changed.
         */
        @Suppress("UNUSED_PARAMETER")
        fun onSelectionChanged(
            textBlock: TextBlock,
            styleInfo: StyleInfo,
            selectionStart: Int,
            selectionEnd: Int,
            styleChanged: Boolean,
        ) = Unit

        /**
         * Called when a style was changed.
         * @param textBlock the content editing text block which has a style changed.
         * @param styleInfo information about the active style of the text block.
         */
        @Suppress("UNUSED_PARAMETER")
        fun onTextBlockStyleChanged(textBlock: TextBlock, styleInfo: TextBlockStyleInfo) = Unit

        /**
         * Called when a textblock was changed.
         * @param textBlock the updated text block.
         * @param propagate if the change should be propagated outside.
         * @param updateCursor if the cursor should be updated.
         */
        @Suppress("UNUSED_PARAMETER")
        fun onTextBlockChanged(textBlock: TextBlock, propagate: Boolean = true, updateCursor: Boolean = true) = Unit
    }

    companion object {
        private const val LOG_TAG = "PSPDF.ContEditingEText"
        private const val MIN_LINE_HEIGHT_FOR_MAGNIFIER = 12
        private const val MAX_LINE_HEIGHT_FOR_MAGNIFIER = 32
    }
}
