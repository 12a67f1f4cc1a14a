package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.internal.annotations.actions.AnnotationReference as InternalAnnotationReference
import com.pspdfkit.internal.fbs.AnnotationReference as FbsAnnotationReference
import com.pspdfkit.internal.fbs.HideAction as FbsHideAction
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder

/*
    External
 */

internal fun toAction(action: FbsHideAction, triggerEvents: List<Action>?): HideAction {
    // Unlike the form conversions, every reference is kept, even one without a field name, since
    // it can still be identified by object and generation number.
    val annotationReferences = ArrayList<InternalAnnotationReference>(action.annotationReferenceLength())
    for (i in 0 until action.annotationReferenceLength()) {
        val referenceOffset = action.annotationReference(i)
        annotationReferences.add(referenceOffset.toAnnotationReference())
    }
    return ActionAccessors.createHideAction(annotationReferences, action.hide(), triggerEvents)
}

/*
    Internal
 */

private fun FbsAnnotationReference.toAnnotationReference(): InternalAnnotationReference {
    return InternalAnnotationReference(fieldName(), objectNumber(), genNumber())
}

/**
 * Add HideAction object to the provided builder.
 * [HideAction] can only be serialized using the ActionAccessors internal method to
 * access internal fields that are not exposed through public API.
 * @param builder [FlatBufferBuilder] to which the [HideAction]'s should be added.
 * @return Offset to the [FbsHideAction] within the [builder] buffer.
 */
internal fun toFbsActionOffset(builder: FlatBufferBuilder, action: HideAction): Int {
    val internalReferences = ActionAccessors.getAnnotationReferences(action)
    val offsets = IntArray(internalReferences.size)

    for ((index, reference) in internalReferences.withIndex()) {
        // With no field name, offset 0 is written, which leaves the string field absent rather
        // than empty.
        val fieldNameOffset = reference.fieldName?.let { builder.createString(it) } ?: 0
        offsets[index] = FbsAnnotationReference.createAnnotationReference(
            builder, fieldNameOffset, reference.objectNumber, reference.generationNumber, 0,
        )
    }

    // The vector must be finished before the HideAction table is started.
    val vectorOffset = FbsHideAction.createAnnotationReferenceVector(builder, offsets)
    val shouldHide = action.shouldHide()

    return FbsHideAction.createHideAction(
        builder,
        vectorOffset,
        shouldHide,
    )
}
