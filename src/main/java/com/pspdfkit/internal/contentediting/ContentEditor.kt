package com.pspdfkit.internal.contentediting

import android.graphics.Matrix
import com.pspdfkit.internal.contentediting.command.CursorColor
import com.pspdfkit.internal.contentediting.command.RenderTextBlockResult
import com.pspdfkit.internal.contentediting.command.SelectionColor
import com.pspdfkit.internal.contentediting.models.Alignment
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.FaceListEntry
import com.pspdfkit.internal.contentediting.models.StyleInfo
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.TextBlockEssentials
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.utils.Size
import java.util.UUID

/**
 * The default methods here convert character indices to clusters with characterIndexToCluster
 * before delegating. Implementations therefore receive cluster positions only. For example,
 * deleteRangeByIndex(block, 2, 5) becomes deleteRangeByCluster with the clusters of characters 2
 * and 5.
 */
internal interface ContentEditor {

    /**
     * Saves the edits to the document.
     */
    fun saveToDocument(): ContentEditingResult<Unit>

    /**
     * Saves the given [textBlocks] to the document at [path].
     */
    fun saveToDocument(path: String, textBlocks: List<TextBlock>): ContentEditingResult<Unit>

    /**
     * Returns essential information about all [TextBlock]s on the given [pageIndex].
     */
    fun detectTextParagraphsEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * Returns essential information about all [TextBlock]s on the given [pageIndex].
     */
    fun getTextBlocksEssentials(pageIndex: Int): ContentEditingResult<List<TextBlockEssentials>>

    /**
     * Creates a new [TextBlock] on the given [pageIndex] and returns it.
     */
    fun createTextBlock(pageIndex: Int): ContentEditingResult<TextBlock>

    /**
     * Unlike createTextBlock, this returns the block directly and may return null instead of
     * wrapping it in a ContentEditingResult.
     */
    fun createTextBlockAndStartEditing(pageIndex: Int): TextBlock?

    /**
     * Calls restore on the [TextBlock] for a given [pageIndex] and [ExternalControlState].
     */
    fun restore(textBlock: TextBlock, pageIndex: Int, externalControlState: ExternalControlState): ContentEditingResult<UpdateInfo>

    /**
     * Sets the [textBlock]'s alignment to the given [alignment].
     */
    fun setAlignment(textBlock: TextBlock, alignment: Alignment): ContentEditingResult<UpdateInfo>

    /**
     * Sets the [clusterRange] of the given [textBlock] and returns a value, that
     * indicates a change of the underlying [TextBlock] on the native side.
     *
     * A range that begins where it ends is set as a cursor position instead.
     */
    fun setSelection(textBlock: TextBlock, clusterRange: ClusterRange): ContentEditingResult<UpdateInfo> {
        // An empty range is sent as a cursor index, and only a non-empty range is sent as a range.
        // For example, ClusterRange(3, 3) becomes setSelection(textBlock, 3, null), while
        // ClusterRange(3, 7) becomes setSelection(textBlock, null, ClusterRange(3, 7)). A range
        // with begin greater than end is also passed on as a range.
        if (clusterRange.begin == clusterRange.end) {
            return setSelection(textBlock, clusterRange.begin, null)
        }
        return setSelection(textBlock, null, clusterRange)
    }

    /**
     * Sets either the cursor position [index] or the [clusterRange] of the given [textBlock].
     */
    fun setSelection(textBlock: TextBlock, index: Int?, clusterRange: ClusterRange?): ContentEditingResult<UpdateInfo>

    /**
     * Sets the cursor position of the given [textBlock] to the cluster [index].
     *
     * This just calls into: setSelection(textBlock, index, null).
     */
    fun setSelection(textBlock: TextBlock, index: Int): ContentEditingResult<UpdateInfo> =
        setSelection(textBlock, index, null)

    /**
     * Sets the cluster range of the given [textBlock] in form of a character range and returns a value, that
     * indicates a change of the underlying [TextBlock] on the native side. Equivalent to [setSelection].
     */
    fun setSelectionByIndex(textBlock: TextBlock, selectionStart: Int, selectionEnd: Int): ContentEditingResult<UpdateInfo> =
        setSelection(textBlock, ClusterRange(textBlock.characterIndexToCluster(selectionStart), textBlock.characterIndexToCluster(selectionEnd)))

    /**
     * Inserts the [text] into the [textBlock] at the given [insertionIndex] or, if it is omitted,
     * at the text block's current cursor position.
     */
    fun insertText(textBlock: TextBlock, text: String, insertionIndex: Int? = null): ContentEditingResult<UpdateInfo>

    /**
     * Inserts the [text] into the [textBlock] at the given [index]. Equivalent to [insertText].
     */
    fun insertTextByIndex(textBlock: TextBlock, text: String, index: Int): ContentEditingResult<UpdateInfo> = insertText(textBlock, text, textBlock.characterIndexToCluster(index))

    /**
     * Deletes a whole range of content inside the edit block. Works with clusters, so some code
     * point sequences like base character + combining accent that a user may think is two characters,
     * are only one character from a text editor's view point
     * (e.g. "ñ" [U+006E U+0303] vs "ñ" [U+00F1]).
     */
    fun deleteRangeByCluster(textBlock: TextBlock, begin: Int, end: Int): ContentEditingResult<UpdateInfo>

    /**
     * Deletes a whole range of content inside the edit block, given as character indices that are
     * converted to clusters first.
     *
     * Equivalent to [deleteRangeByCluster].
     */
    fun deleteRangeByIndex(textBlock: TextBlock, begin: Int, end: Int): ContentEditingResult<UpdateInfo> = deleteRangeByCluster(textBlock, textBlock.characterIndexToCluster(begin), textBlock.characterIndexToCluster(end))

    /**
     * Applies the format described by [style] to the given [textBlock].
     */
    fun applyFormat(textBlock: TextBlock, style: StyleInfo): ContentEditingResult<UpdateInfo>

    /**
     * Replaces the given range of clusters with [text]: the range is selected first,
     * then the [text] is inserted.
     */
    fun replaceTextByCluster(textBlock: TextBlock, text: String, begin: Int, end: Int): ContentEditingResult<UpdateInfo> {
        // The selection must be set first, because the insert below passes no index and so targets
        // the current selection. The selection's UpdateInfo is applied to the block's style before
        // the insert. Only that converted value is used, and this ContentEditingResult is not
        // returned.
        setSelection(textBlock, ClusterRange(begin, end)).convertedJSONResult.let {
            textBlock.updateStyle(it)
        }
        // No insertionIndex is passed, so the text goes to the selection set just above. Passing
        // an index here would bypass that selection. Only the insert's result reaches the caller.
        return insertText(textBlock, text)
    }

    /**
     * Replaces the given range of clusters with [text]. Equivalent to [replaceTextByCluster].
     */
    fun replaceTextByIndex(textBlock: TextBlock, text: String, begin: Int, end: Int): ContentEditingResult<UpdateInfo> = replaceTextByCluster(textBlock, text, textBlock.characterIndexToCluster(begin), textBlock.characterIndexToCluster(end))

    /**
     * Renders the given [textBlock] in the size specified by [rectSize].
     */
    fun renderTextBlock(
        pageIndex: Int,
        textBlock: TextBlock,
        transform: Matrix,
        rectSize: Size,
        isCursorVisible: Boolean,
        selectionColor: SelectionColor? = null,
        cursorColor: CursorColor? = null,
    ): ContentEditingResult<RenderTextBlockResult>

    /**
     * Sets the factor of the spaces between lines of the [textBlock].
     */
    fun setLineSpacingFactor(textBlock: TextBlock, factor: Float?): ContentEditingResult<UpdateInfo>

    /**
     * Sets the width for the [TextBlock].
     */
    fun setWidth(textBlock: TextBlock, width: Float?): ContentEditingResult<UpdateInfo>

    /**
     * Provides a list of [FaceListEntry]s available for use with the document.
     */
    val faceList: List<FaceListEntry>

    /**
     * Calls the native side to insert a [ContentRef] into the [TextBlock].
     */
    fun insertContentRef(textBlock: TextBlock, destinationCharIndex: Int? = null, uuid: UUID, objectRefType: Int, customClusterRange: ClusterRange? = null): ContentEditingResult<UpdateInfo>
}
