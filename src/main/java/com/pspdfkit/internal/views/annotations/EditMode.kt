package com.pspdfkit.internal.views.annotations

import android.graphics.RectF
import android.util.SparseArray
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.utils.Size
import kotlin.jvm.JvmStatic

/**
 * Represents the current edit-mode for one or more [annotations] and provides a method to [equals] for comparison between different instances.
 * @param editModeHandle: An [EditModeHandle] object representing the current selected scale or edit handle.
 * @param lockTop: Whether the top edge of the selection is locked.
 * @param lockRight: Whether the right edge of the selection is locked.
 * @param lockLeft: Whether the left edge of the selection is locked.
 * @param lockBottom: Whether the bottom edge of the selection is locked.
 * @param selectionBoundingBox: The bounding rectangle of this selection.
 * @param annotations: A list of selected annotations.
 */
internal class EditMode private constructor(
    val editModeHandle: EditModeHandle,
    val lockTop: Boolean,
    val lockRight: Boolean,
    val lockLeft: Boolean,
    val lockBottom: Boolean,
    val selectionBoundingBox: RectF,
    val annotations: List<Annotation>
) {

    var snappedDeltaX: Float = 0f
    var snappedDeltaY: Float = 0f

    private val originalBoundingBoxes: SparseArray<OriginalAnnotationBoundingBox> = SparseArray()

    private constructor(
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(EditModeHandle(), lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)

    private constructor(
        scaleHandle: AnnotationSelectionLayout.ScaleHandle,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF,
        annotations: List<Annotation>
    ) : this(EditModeHandle(scaleHandle), lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, annotations)

    constructor(
        editHandle: Int,
        lockTop: Boolean,
        lockRight: Boolean,
        lockLeft: Boolean,
        lockBottom: Boolean,
        selectionBoundingBox: RectF
    ) : this(EditModeHandle(editHandle = editHandle), lockTop, lockRight, lockLeft, lockBottom, selectionBoundingBox, emptyList())

    init {
        annotations.forEach { annotation: Annotation ->
            val boundingBox = annotation.boundingBox
            // Keyed by objectNumber, so a later annotation with the same number replaces the
            // earlier entry. The box is copied into a new RectF, which keeps later edits to the
            // annotation's box out of this snapshot.
            originalBoundingBoxes.put(
                annotation.objectNumber,
                OriginalAnnotationBoundingBox(RectF(boundingBox), calculateMinSizeForAnnotationResize(annotation, boundingBox))
            )
        }
    }

    /**
     * Only the handle and the four locks are compared. Modes with different selection boxes,
     * annotations or snapped deltas still compare equal.
     */
    override fun equals(other: Any?): Boolean {
        val editMode = other as? EditMode ?: return false
        return editMode.lockBottom == lockBottom
                && editMode.lockLeft == lockLeft
                && editMode.lockRight == lockRight
                && editMode.lockTop == lockTop
                && editMode.editModeHandle == editModeHandle
    }

    /**
     * Returns null for any annotation not passed at construction. Modes from drag() and
     * editWithHandle() have no annotations, so they always return null here.
     */
    fun getOriginalBoundingBox(annotation: Annotation): RectF? {
        return originalBoundingBoxes[annotation.objectNumber]?.originalBoundingBox
    }

    fun getMinSize(annotation: Annotation): Size? {
        return originalBoundingBoxes[annotation.objectNumber]?.minSizeForResizing
    }

    /**
     * -1 is the "no edit handle" value from EditModeHandle.
     */
    val isScaleOrEditHandleSet: Boolean
        get() = editModeHandle.scaleHandle != null || editModeHandle.editHandle != -1

    /**
     * Stores the original bounding box of an annotation together with its minimum size for resizing.
     */
    private class OriginalAnnotationBoundingBox(
        val originalBoundingBox: RectF,
        val minSizeForResizing: Size
    )

    companion object {

        fun calculateMinSizeForAnnotationResize(annotation: Annotation, bbox: RectF): Size {
            // sort() reorders the passed RectF in place so that width() and height() below are
            // never negative. The caller's rect is changed too.
            bbox.sort()
            // We have to compare the min size with the current bounding box
            // minSize is the min allowed size, bbox is the current size
            val minSize = annotation.minimumSize
            // Clamps the minimum to the current size. For example, a minimumSize of 50x20 with a
            // 30x40 box gives 30x20. A box that is already smaller than its minimum is never
            // reported as needing to grow.
            val width = if (minSize.width > bbox.width()) bbox.width() else minSize.width
            val height = if (minSize.height > bbox.height()) bbox.height() else minSize.height
            return Size(width, height)
        }
        @JvmStatic
        fun drag(): EditMode {
            // No handle and no locks, so isScaleOrEditHandleSet is false for a drag.
            return EditMode(false, false, false, false, RectF(), emptyList())
        }

        fun editWithHandle(editHandle: Int): EditMode {
            return EditMode(editHandle, false, false, false, false, RectF())
        }

        fun scaleWithHandle(
            touchedScaleHandle: AnnotationSelectionLayout.ScaleHandle,
            selectionBoundingBox: RectF,
            annotations: List<Annotation>
        ): EditMode {
            var lockTop = false
            var lockRight = false
            var lockLeft = false
            var lockBottom = false
            // Each handle locks the edges it does not move. A corner handle leaves its two
            // adjacent edges free. A center handle leaves only its own edge free.
            when (touchedScaleHandle) {
                AnnotationSelectionLayout.ScaleHandle.CENTER_LEFT -> {
                    lockTop = true
                    lockRight = true
                    lockBottom = true
                }

                AnnotationSelectionLayout.ScaleHandle.BOTTOM_LEFT -> {
                    lockTop = true
                    lockRight = true
                }

                AnnotationSelectionLayout.ScaleHandle.BOTTOM_RIGHT -> {
                    lockTop = true
                    lockLeft = true
                }

                AnnotationSelectionLayout.ScaleHandle.CENTER_RIGHT -> {
                    lockTop = true
                    lockLeft = true
                    lockBottom = true
                }

                AnnotationSelectionLayout.ScaleHandle.BOTTOM_CENTER -> {
                    lockTop = true
                    lockRight = true
                    lockLeft = true
                }

                AnnotationSelectionLayout.ScaleHandle.TOP_CENTER -> {
                    lockRight = true
                    lockLeft = true
                    lockBottom = true
                }

                AnnotationSelectionLayout.ScaleHandle.TOP_LEFT -> {
                    lockRight = true
                    lockBottom = true
                }

                AnnotationSelectionLayout.ScaleHandle.TOP_RIGHT -> {
                    lockLeft = true
                    lockBottom = true
                }
            }
            return EditMode(
                touchedScaleHandle,
                lockTop,
                lockRight,
                lockLeft,
                lockBottom,
                selectionBoundingBox,
                annotations
            )
        }
    }

}
