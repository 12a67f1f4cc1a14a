/*
 * Packages a request to insert content that is referenced from a source text block into a
 * destination text block. The constructor folds the source id, index and optional cluster range
 * into a ContentRef. It pairs that with the destination block's id, its external control state and
 * an optional cursor in Input. The overrides expose Input, its serializer and INSERT_CONTENT_REF
 * to the base class.
 */
package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * destTextBlock and size go to the base class; cursor and clusterRange default to null and stay
 * null in the input.
 */
internal class InsertContentRef private constructor(
    destTextBlock: TextBlock,
    size: Size,
    cursor: Int? = null,
    srcTextBlockId: UUID,
    index: Int,
    clusterRange: ClusterRange? = null,
) : ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, size) {

    /**
     * Computed once at construction; the source block appears only by id inside ContentRef, while
     * the destination block supplies both its id and control state.
     */
    override val inputParameters: Input =
        Input(
            textBlockId = destTextBlock.id,
            externalControlState = destTextBlock.externalControlState,
            contentRef = ContentRef(
                srcTextBlockId = srcTextBlockId,
                index = index,
                clusterRange = clusterRange,
            ),
            cursor = cursor,
        )

    override val inputSerializer: KSerializer<Input> = Input.serializer()

    override val nativeCommand: NativeContentEditingCommand
        get() = NativeContentEditingCommand.INSERT_CONTENT_REF

    /**
     * Property names become the serialized keys; UUIDSerializer is required because kotlinx has no
     * built-in serializer for UUID, and cursor may be null.
     */
    @Serializable
    internal class Input(
        @Serializable(with = UUIDSerializer::class)
        val textBlockId: UUID,
        val externalControlState: ExternalControlState,
        val contentRef: ContentRef,
        val cursor: Int? = null,
    )
}
