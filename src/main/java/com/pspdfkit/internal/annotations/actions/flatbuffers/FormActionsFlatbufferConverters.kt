/*
 * Converts reset-form and submit-form actions between the public action classes and their
 * FlatBuffers tables, in both directions. Reading walks each table's field vector and keeps every
 * non-null field name. Writing creates a string and an annotation reference per field name, then
 * the vector, then the table. Submit flags travel as a bit mask translated through one shared map,
 * so reading and writing agree on which bit stands for which flag.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction
import com.pspdfkit.annotations.actions.SubmitFormAction.SubmitFormActionFlag
import com.pspdfkit.internal.fbs.AnnotationReference
import com.pspdfkit.internal.fbs.ResetFormAction as FbsResetFormAction
import com.pspdfkit.internal.fbs.SubmitFormAction as FbsSubmitFormAction
import com.pspdfkit.internal.utilities.StringUtils
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import java.util.EnumSet

/**
 * Each public flag owns one bit. Bits with no entry here, such as 2048, are dropped when reading,
 * so a mask of 9 reads back as INCLUDE_EXCLUDE and GET_METHOD.
 */
private val SUBMIT_FORM_ACTION_FLAGS_MAPPING: Map<SubmitFormActionFlag, Long> = mapOf(
    SubmitFormActionFlag.INCLUDE_EXCLUDE to 1L,
    SubmitFormActionFlag.INCLUDE_NO_VALUE_FIELDS to 2L,
    SubmitFormActionFlag.EXPORT_FORMAT to 4L,
    SubmitFormActionFlag.GET_METHOD to 8L,
    SubmitFormActionFlag.SUBMIT_COORDINATES to 16L,
    SubmitFormActionFlag.XFDF to 32L,
    SubmitFormActionFlag.INCLUDE_APPEND_SAVES to 64L,
    SubmitFormActionFlag.INCLUDE_ANNOTATIONS to 128L,
    SubmitFormActionFlag.SUBMIT_PDF to 256L,
    SubmitFormActionFlag.CANONICAL_FORMAT to 512L,
    SubmitFormActionFlag.EXCLUDE_NON_USER_ANNOTATIONS to 1024L,
    SubmitFormActionFlag.EMBED_FORM to 8192L,
)

internal fun toAction(resetFormAction: FbsResetFormAction, triggerEvents: List<Action>?): Action {
    val fields = ArrayList<String>(resetFormAction.fieldsLength())
    for (i in 0 until resetFormAction.fieldsLength()) {
        // References without a field name are skipped, so the list can be shorter than the vector.
        resetFormAction.fields(i).fieldName()?.let { fields.add(it) }
    }
    // Only bit 1 is read; flags 3 gives excludeFields true.
    val excludeFields = resetFormAction.flags() and 1L != 0L
    return ResetFormAction(fields, excludeFields, triggerEvents)
}

internal fun toFbsActionOffset(builder: FlatBufferBuilder, action: ResetFormAction): Int {
    val annotationOffsets = IntArray(action.fieldNames.size)

    for ((index, fieldName) in action.fieldNames.withIndex()) {
        val stringOffset = builder.createString(fieldName)
        // The name string is created first because a table can only point at objects the builder
        // has already finished; object, generation and the last value are written as zero.
        annotationOffsets[index] = AnnotationReference.createAnnotationReference(
            builder, stringOffset, 0, 0, 0,
        )
    }

    // The fields vector is built as an argument, before the reset table itself is started, and
    // exclusion is stored as the same bit 1 the reader checks.
    return FbsResetFormAction.createResetFormAction(
        builder,
        FbsResetFormAction.createFieldsVector(builder, annotationOffsets),
        if (action.shouldExcludeFormFields()) 1L else 0L,
    )
}

private fun EnumSet<SubmitFormActionFlag>.toFbsSubmitFormActionFlags(): Long {
    // Same result as the loop on an empty set.
    if (isEmpty()) return 0

    var flags = 0L
    for (flag in this) {
        // A flag missing from the map contributes nothing, so it is lost on a round trip.
        val fbsFlag = SUBMIT_FORM_ACTION_FLAGS_MAPPING[flag] ?: 0L
        flags = flags or fbsFlag
    }

    return flags
}

internal fun Long.toSubmitFormActionFlagsEnumSet(): EnumSet<SubmitFormActionFlag> {
    val enumSet = EnumSet.noneOf(SubmitFormActionFlag::class.java)

    // Walking the map means only mapped bits can become flags.
    for ((enumFlag, fbsFlag) in SUBMIT_FORM_ACTION_FLAGS_MAPPING) {
        if (this and fbsFlag != 0L) {
            enumSet.add(enumFlag)
        }
    }

    return enumSet
}

internal fun toAction(submitFormAction: FbsSubmitFormAction, triggerEvents: List<Action>?): Action {
    val fields = ArrayList<String>(submitFormAction.fieldsLength())
    for (i in 0 until submitFormAction.fieldsLength()) {
        submitFormAction.fields(i).fieldName()?.let { fields.add(it) }
    }
    return SubmitFormAction(
        StringUtils.valueOrEmpty(submitFormAction.uri()),
        fields,
        submitFormAction.flags().toSubmitFormActionFlagsEnumSet(),
        triggerEvents,
    )
}

internal fun toFbsActionOffset(builder: FlatBufferBuilder, action: SubmitFormAction): Int {
    val annotationOffsets = IntArray(action.fieldNames.size)

    for ((index, fieldName) in action.fieldNames.withIndex()) {
        val stringOffset = builder.createString(fieldName)
        annotationOffsets[index] = AnnotationReference.createAnnotationReference(
            builder, stringOffset, 0, 0, 0,
        )
    }

    // The uri string and the fields vector must exist before the submit table is opened; flags
    // {GET_METHOD, XFDF} give 8 or 32 = 40.
    val uriOffset = builder.createString(action.uri)
    val fieldsOffset = FbsSubmitFormAction.createFieldsVector(builder, annotationOffsets)
    val flags = action.flags.toFbsSubmitFormActionFlags()

    return FbsSubmitFormAction.createSubmitFormAction(
        builder,
        uriOffset,
        fieldsOffset,
        flags,
    )
}
