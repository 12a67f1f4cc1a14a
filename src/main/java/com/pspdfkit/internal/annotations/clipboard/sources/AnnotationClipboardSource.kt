package com.pspdfkit.internal.annotations.clipboard.sources

import android.content.ClipData
import android.content.ClipDescription.MIMETYPE_TEXT_PLAIN
import android.text.TextUtils
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.StampAnnotation

/**
 * Annotation Source for the [ClipboardManager].
 */
internal open class AnnotationClipboardSource private constructor(
    annotation: Annotation?
) {
    /**
     * Current [Annotation] that can be pasted into the document.
     */
    open var currentAnnotation: Annotation? = annotation
        /**
         * Subclasses call the no-argument constructor and assign the annotation afterwards, which
         * is why the setter stays protected.
         */
        protected set

    constructor() : this(null)


    /**
     * Checks if this source wraps an annotation.
     */
    open val hasAnnotation: Boolean
        get() = currentAnnotation != null

    /**
     * Clears the current annotation.
     */
    open fun reset() {
        currentAnnotation = null
    }

    /**
     * Updates the platform's system clipboard if supported.
     *
     * @return True if the system clipboard was updated.
     */
    open fun updateSystemClipboard(): Boolean {
        return false
    }


    companion object {
        /**
         * Creates an annotation source from a given annotation. The annotation must be detached from its document.
         */
        fun createFromAnnotation(annotation: Annotation): AnnotationClipboardSource {
            if (annotation.isAttached) {
                throw IllegalStateException("Annotation must be detached from document before it can be added to clipboard!")
            }

            return when (annotation) {
                is FreeTextAnnotation -> FreeTextAnnotationClipboardSource(annotation)
                is StampAnnotation -> StampAnnotationClipboardSource(annotation)
                else -> {
                    // Types without a dedicated source get the base class, whose
                    // updateSystemClipboard always returns false.
                    return AnnotationClipboardSource(annotation)
                }
            }
        }

        /**
         * Creates an annotation clipboard source from a given clip data item.
         */
        fun createFromClip(clipData: ClipData, oldSources: List<AnnotationClipboardSource>): AnnotationClipboardSource? {
            return when {
                // Image is checked before plain text, so a clip offering both types becomes a
                // stamp source. Only the first item is read.
                clipData.description.hasMimeType("image/*") -> {
                    val imageUri = clipData.getItemAt(0).uri
                    if (imageUri != null) {
                        // Never create the same StampAnnotationClipboardSource twice.
                        val oldSource = oldSources.find { (it as? StampAnnotationClipboardSource)?.imageFileUri == imageUri }
                        return oldSource ?: StampAnnotationClipboardSource(imageUri)
                    }
                    return null
                }
                clipData.description.hasMimeType(MIMETYPE_TEXT_PLAIN) -> {
                    val text = clipData.getItemAt(0).text
                    // Empty or null text yields null rather than an empty free text annotation.
                    if (!TextUtils.isEmpty(text)) {
                        // Any existing free text source is reused and its text overwritten, so
                        // earlier holders of that source see the new text.
                        val oldSource = oldSources.find { it is FreeTextAnnotationClipboardSource }
                        if (oldSource != null) {
                            // We can reuse the old source and not create a new one.
                            (oldSource as FreeTextAnnotationClipboardSource).setText(text.toString())
                            return oldSource
                        }
                        return FreeTextAnnotationClipboardSource(text.toString())
                    }
                    return null
                }
                else -> {
                    // Not supported.
                    return null
                }
            }
        }
    }
}
