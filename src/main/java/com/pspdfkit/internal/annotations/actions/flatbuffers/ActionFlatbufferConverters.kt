/*
 * Converts PDF actions in both directions between the public action classes and the internal
 * FlatBuffers tables. Reading starts at toAction or readAdditionalActions: the Action table's
 * numeric type code selects which union table typeSafeAction unwraps, and sub-actions are
 * converted recursively first. Writing starts at toFbsActionOffset or
 * toFbsAnnotationActionsOffset. These write sub-actions and strings into the shared
 * FlatBufferBuilder before starting each parent table, because FlatBuffers does not allow nested
 * objects to be built while a table is open. Type and trigger-event codes are kept in paired
 * when-tables whose numbers must match on both sides.
 */
@file:JvmName("ActionFlatbufferConverters")

package com.pspdfkit.internal.annotations.actions.flatbuffers

import android.util.Pair
import com.pspdfkit.annotations.actions.ActionAccessors
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.internal.annotations.actions.AdditionalActions
import com.pspdfkit.internal.fbs.ActionType
import com.pspdfkit.internal.fbs.AnnotationAction
import com.pspdfkit.internal.fbs.AnnotationActions
import com.pspdfkit.internal.fbs.AnnotationProperties
import com.pspdfkit.internal.fbs.GoToAction
import com.pspdfkit.internal.fbs.GoToEmbeddedAction
import com.pspdfkit.internal.fbs.GoToRemoteAction
import com.pspdfkit.internal.fbs.HideAction
import com.pspdfkit.internal.fbs.JavaScriptAction
import com.pspdfkit.internal.fbs.LaunchAction
import com.pspdfkit.internal.fbs.NamedAction
import com.pspdfkit.internal.fbs.RenditionAction
import com.pspdfkit.internal.fbs.ResetFormAction
import com.pspdfkit.internal.fbs.RichMediaExecuteAction
import com.pspdfkit.internal.fbs.SubmitFormAction
import com.pspdfkit.internal.fbs.URIAction
import com.pspdfkit.internal.vendor.flatbuffers.FlatBufferBuilder
import com.pspdfkit.internal.vendor.flatbuffers.Table
import com.pspdfkit.utils.PdfLog

/**
 * Tag for the error logs written when an action type has no conversion.
 */
private val LOG_TAG = "PSPDF.ActFlatbuffConvs"

/**
 * Converts a read Action table into a public action, or returns null for a null input or an
 * unsupported type code. Sub-actions are converted first by recursion, so a chain is rebuilt
 * depth-first. Unsupported sub-actions are dropped rather than failing the parent.
 */
fun toAction(action: com.pspdfkit.internal.fbs.Action?): com.pspdfkit.annotations.actions.Action? {
    if (action == null) {
        return null
    }
    // Stays null when the table has no sub-actions, so the constructors below receive null instead
    // of an empty list.
    var subActions: MutableList<com.pspdfkit.annotations.actions.Action>? = null
    if (action.subActionsLength() != 0) {
        subActions = ArrayList(action.subActionsLength())
        for (i in 0 until action.subActionsLength()) {
            val subAction = toAction(action.subActions(i))
            if (subAction != null) {
                subActions.add(subAction)
            }
        }
    }
    // Action type values as stored in the flatbuffer schema.
    when (action.type().toInt()) {
        // Example: type 1 with pageIndex 3 yields GoToAction(3, subActions), and toFbsActionType
        // maps GOTO back to 1.
        1 -> {
            val nestedAction: com.pspdfkit.internal.fbs.GoToAction = action.typeSafeAction(GoToAction())
            val index = nestedAction.pageIndex().toInt()
            return com.pspdfkit.annotations.actions.GoToAction(index, subActions)
        }
        2 -> {
            val nestedAction = action.typeSafeAction(GoToRemoteAction())
            val relativePath = nestedAction.relativePath()
            val pageIndex = nestedAction.pageIndex().toInt()
            return com.pspdfkit.annotations.actions.GoToRemoteAction(relativePath, pageIndex, subActions)
        }
        3 -> {
            val nestedAction = action.typeSafeAction(GoToEmbeddedAction())
            // An openWhere of 0 is read as a new window. This matches the writer, which stores 0
            // when isNewWindow is true and 1 otherwise.
            return ActionAccessors.createGoToEmbeddedAction(
                nestedAction.relativePath(), nestedAction.pageIndex().toInt(),
                nestedAction.openWhere() == 0,
                subActions
            )
        }
        6 -> {
            val nestedAction = action.typeSafeAction(URIAction())
            return com.pspdfkit.annotations.actions.UriAction(nestedAction.uri(), subActions)
        }
        4 -> {
            val nestedAction = action.typeSafeAction(LaunchAction())
            return com.pspdfkit.annotations.actions.LaunchAction(nestedAction.filePath(), subActions)
        }
        // NamedActionFlatbufferConverters maps the stored name to the public named-action type,
        // and its inverse is used when writing.
        10 -> {
            val namedAction = action.typeSafeAction(NamedAction())
            return com.pspdfkit.annotations.actions.NamedAction(
                NamedActionFlatbufferConverters.pdfNamedActionTypeToNamedActionType(
                    namedAction.namedAction()
                ),
                subActions
            )
        }
        // Hide, reset-form and submit-form tables are handed, with the sub-actions, to the
        // toAction overloads that take the specific table.
        9 -> {
            val hideAction = action.typeSafeAction(HideAction())
            return toAction(hideAction, subActions)
        }
        12 -> {
            val resetAction = action.typeSafeAction(ResetFormAction())
            return toAction(resetAction, subActions)
        }
        11 -> {
            val submitAction = action.typeSafeAction(SubmitFormAction())
            return toAction(submitAction, subActions)
        }
        14 -> {
            val javaScriptAction = action.typeSafeAction(JavaScriptAction())
            return com.pspdfkit.annotations.actions.JavaScriptAction(javaScriptAction.script(), subActions)
        }
        // The operation type is mapped through RenditionActionType.fromValue, and only the object
        // number of the referenced annotation is kept.
        16 -> {
            val renditionAction = action.typeSafeAction(RenditionAction())
            return ActionAccessors.createRenditionAction(
                com.pspdfkit.annotations.actions.RenditionAction.RenditionActionType.fromValue(renditionAction.operationType()),
                renditionAction.annotationReference().objectNumber(),
                renditionAction.javaScript(),
                subActions
            )
        }
        // The command goes through pdfRichMediaActionTypeToActionType; as with renditions, the
        // target annotation is kept by object number only.
        19 -> {
            val mediaExecuteAction = action.typeSafeAction(RichMediaExecuteAction())
            return ActionAccessors.createRichMediaExecuteAction(
                pdfRichMediaActionTypeToActionType(mediaExecuteAction.command()),
                mediaExecuteAction.annotationReference().objectNumber(),
                subActions
            )
        }
        // Import-data actions read no fields of their own here; only the sub-actions are kept.
        13 -> {
            return ActionAccessors.createImportDataAction(subActions)
        }
        else -> {
            // Any other code is logged by its schema name and dropped, so the caller sees null,
            // just as for a null table.
            PdfLog.e(LOG_TAG, "Unsupported action type: " + ActionType.name(action.type()))
            return null
        }
    }
}

/**
 * Pairs the trigger event with its converted action for one AdditionalActions entry. The event is
 * decoded before the action, so an unknown event code throws even when the action itself would be
 * dropped. An unsupported action yields null, and the entry is then skipped.
 */
private fun toAdditionalAction(action: com.pspdfkit.internal.fbs.AnnotationAction?): Pair<AnnotationTriggerEvent, com.pspdfkit.annotations.actions.Action>? {
    if (action == null) {
        return null
    }
    val event = toAnnotationTriggerEvent(action.triggerEvent())
    val readAction = toAction(action.action()) ?: return null
    return Pair(event, readAction)
}

/**
 * Decodes stored trigger-event codes 0 to 12, and toFbsTriggerEvent is its inverse; for example,
 * MOUSE_UP is 3 both ways. Codes outside that range throw instead of being skipped.
 */
private fun toAnnotationTriggerEvent(triggerEvent: Short): AnnotationTriggerEvent {
    return when (triggerEvent.toInt()) {
        0 -> AnnotationTriggerEvent.CURSOR_ENTERS
        1 -> AnnotationTriggerEvent.CURSOR_EXITS
        2 -> AnnotationTriggerEvent.MOUSE_DOWN
        3 -> AnnotationTriggerEvent.MOUSE_UP
        4 -> AnnotationTriggerEvent.RECEIVE_FOCUS
        5 -> AnnotationTriggerEvent.LOOSE_FOCUS
        6 -> AnnotationTriggerEvent.PAGE_OPENED
        7 -> AnnotationTriggerEvent.PAGE_CLOSED
        8 -> AnnotationTriggerEvent.PAGE_VISIBLE
        9 -> AnnotationTriggerEvent.FORM_CHANGED
        10 -> AnnotationTriggerEvent.FIELD_FORMAT
        11 -> AnnotationTriggerEvent.FORM_VALIDATE
        12 -> AnnotationTriggerEvent.FORM_CALCULATE
        else -> throw IllegalStateException("Unknown trigger event: $triggerEvent")
    }
}

/**
 * Writes an action and its sub-actions into builder and returns the offset of the finished Action
 * table. It returns null for a null input or an unsupported type. Callers must not have a table
 * open on builder, because this method starts its own tables.
 */
fun toFbsActionOffset(
    action: com.pspdfkit.annotations.actions.Action?,
    builder: FlatBufferBuilder
): Int? {
    if (action == null) {
        return null
    }
    // Sub-actions are written first, depth-first, because their tables must be finished before the
    // parent's Action table starts. Any that return null are left out, so the vector can be
    // shorter than the list.
    val subActions = action.subActions
    val subActionArray = ArrayList<Int>(subActions.size)
    if (subActions.isNotEmpty()) {
        for (subAction in subActions) {
            val offset = toFbsActionOffset(subAction, builder)
            if (offset != null) {
                subActionArray.add(offset)
            }
        }
    }

    // Builds the type-specific union table; each string is created before its create call, because
    // that call opens a table.
    val actionOffset = when (action) {
        is com.pspdfkit.annotations.actions.GoToAction -> {
            // The destination is written as its type code plus left, top, width, height and zoom.
            GoToAction.createGoToAction(
                builder,
                action.pageIndex.toLong(),
                toFbsDestinationType(action.destination.type),
                action.destination.left,
                action.destination.top,
                action.destination.width,
                action.destination.height,
                action.destination.zoom
            )
        }
        is com.pspdfkit.annotations.actions.GoToRemoteAction -> {
            val pdfPathOffset = builder.createString(action.pdfPath)
            GoToRemoteAction.createGoToRemoteAction(
                builder,
                pdfPathOffset,
                action.pageIndex.toLong(),
                toFbsDestinationType(action.destination.type),
                action.destination.left,
                action.destination.top,
                action.destination.width,
                action.destination.height,
                action.destination.zoom
            )
        }
        is com.pspdfkit.annotations.actions.GoToEmbeddedAction -> {
            val pdfPathOffset = builder.createString(action.pdfPath)
            GoToEmbeddedAction.createGoToEmbeddedAction(
                builder,
                (if (action.isNewWindow) 0 else 1).toByte(),
                pdfPathOffset,
                action.pageIndex.toLong(),
                toFbsDestinationType(action.destination.type),
                action.destination.left,
                action.destination.top,
                action.destination.width,
                action.destination.height,
                action.destination.zoom,
                0x0.toByte()
            )
        }
        is UriAction -> {
            val uriOffset = builder.createString(action.uri)
            URIAction.createURIAction(builder, uriOffset)
        }
        is com.pspdfkit.annotations.actions.LaunchAction -> {
            val pathOffset = builder.createString(action.path)
            LaunchAction.createLaunchAction(builder, pathOffset)
        }
        is com.pspdfkit.annotations.actions.NamedAction -> {
            // The public named-action type is turned back into its stored name string.
            val namedActionTypeStringOffset =
                builder.createString(NamedActionFlatbufferConverters.namedActionTypeToPdfNamedActionType(
                    action.namedActionType
                ))
            NamedAction.createNamedAction(builder, namedActionTypeStringOffset, 0x0)
        }
        is com.pspdfkit.annotations.actions.JavaScriptAction -> {
            val scriptOffset = builder.createString(action.script)
            JavaScriptAction.createJavaScriptAction(builder, scriptOffset)
        }
        is com.pspdfkit.annotations.actions.HideAction -> {
            // Hide, reset-form and submit-form use the toFbsActionOffset overloads that take the
            // builder first, and these write the type-specific table.
            toFbsActionOffset(builder, action)
        }
        is com.pspdfkit.annotations.actions.ResetFormAction -> {
            toFbsActionOffset(builder, action)
        }
        is com.pspdfkit.annotations.actions.SubmitFormAction -> {
            toFbsActionOffset(builder, action)
        }
        else -> {
            // Types with no branch here, including rendition, rich media and import data, are
            // logged and return null, so they are not written even though toAction reads them.
            PdfLog.e(LOG_TAG, "Unsupported action type for writing to flatbuffers: " + action.type.name)
            return null
        }
    }

    // The sub-actions vector is created before startAction and is written even when it is empty.
    val subActionsVector = com.pspdfkit.internal.fbs.Action.createSubActionsVector(builder, subActionArray.toIntArray())

    // Fields are added between startAction and endAction. The type code from toFbsActionType tells
    // readers which union table actionOffset points to.
    com.pspdfkit.internal.fbs.Action.startAction(builder)
    com.pspdfkit.internal.fbs.Action.addType(builder, toFbsActionType(action.type))
    com.pspdfkit.internal.fbs.Action.addAction(builder, actionOffset)
    com.pspdfkit.internal.fbs.Action.addSubActions(builder, subActionsVector)
    return com.pspdfkit.internal.fbs.Action.endAction(builder)
}

/**
 * Must stay in step with the type codes in toAction; for example, URI is 6 both ways. Types not
 * listed throw.
 */
private fun toFbsActionType(type: com.pspdfkit.annotations.actions.ActionType): Short {
    return when (type) {
        com.pspdfkit.annotations.actions.ActionType.GOTO -> 1
        com.pspdfkit.annotations.actions.ActionType.GOTO_REMOTE -> 2
        com.pspdfkit.annotations.actions.ActionType.GOTO_EMBEDDED -> 3
        com.pspdfkit.annotations.actions.ActionType.LAUNCH -> 4
        com.pspdfkit.annotations.actions.ActionType.URI -> 6
        com.pspdfkit.annotations.actions.ActionType.HIDE -> 9
        com.pspdfkit.annotations.actions.ActionType.NAMED -> 10
        com.pspdfkit.annotations.actions.ActionType.SUBMIT_FORM -> 11
        com.pspdfkit.annotations.actions.ActionType.RESET_FORM -> 12
        com.pspdfkit.annotations.actions.ActionType.RENDITION -> 16
        com.pspdfkit.annotations.actions.ActionType.RICH_MEDIA_EXECUTE -> 19
        com.pspdfkit.annotations.actions.ActionType.IMPORT_DATA -> 13
        com.pspdfkit.annotations.actions.ActionType.JAVASCRIPT -> 14
        else -> throw IllegalStateException("Unknown action type: " + type.name)
    }
}

/**
 * Writes an AdditionalActions map as a vector of AnnotationAction tables, one per written trigger
 * event. It returns the vector's offset for the caller to add to its own table, or null when there
 * is nothing to write.
 */
fun toFbsAnnotationActionsOffset(
    actions: com.pspdfkit.internal.annotations.actions.AdditionalActions?,
    builder: FlatBufferBuilder
): Int? {
    if (actions.isNullOrEmpty()) {
        return null
    }
    val offsets = ArrayList<Int>()
    for ((triggerEvent, action) in actions!!.entries) {
        // Each action tree is finished before startAnnotationAction, since a FlatBuffers table
        // cannot be built while another is open.
        val actionOffset = toFbsActionOffset(action, builder)
        // An unsupported action is logged, and its trigger event is left out of the vector.
        if (actionOffset == null) {
            PdfLog.e(LOG_TAG, "Unsupported action type for writing to flatbuffers: " + action.type.name)
            continue
        }
        AnnotationAction.startAnnotationAction(builder)
        AnnotationAction.addTriggerEvent(builder, toFbsTriggerEvent(triggerEvent))
        AnnotationAction.addAction(builder, actionOffset)
        offsets.add(AnnotationAction.endAnnotationAction(builder))
    }
    // If every entry was skipped, null is returned instead of an empty vector.
    if (offsets.isEmpty()) {
        return null
    }
    val vector = AnnotationProperties.createAdditionalActionsVector(
        builder,
        offsets.toIntArray()
    )
    return vector
}

/**
 * Destination types map to codes 0 to 7 in the order listed; for example, FitWidth is 2. Any other
 * type throws.
 */
private fun toFbsDestinationType(type: com.pspdfkit.document.DestinationType): Short {
    return when (type) {
        com.pspdfkit.document.DestinationType.FitPage -> 0
        com.pspdfkit.document.DestinationType.OriginAndZoom -> 1
        com.pspdfkit.document.DestinationType.FitWidth -> 2
        com.pspdfkit.document.DestinationType.FitHeight -> 3
        com.pspdfkit.document.DestinationType.FitRectangle -> 4
        com.pspdfkit.document.DestinationType.FitPageBoundingBox -> 5
        com.pspdfkit.document.DestinationType.FitPageBoundingBoxWidth -> 6
        com.pspdfkit.document.DestinationType.FitPageBoundingBoxHeight -> 7
        else -> throw IllegalStateException("Unknown destination type: $type")
    }
}

/**
 * Encodes trigger events as the codes toAnnotationTriggerEvent reads, so an event is unchanged
 * after a write and a read.
 */
private fun toFbsTriggerEvent(event: AnnotationTriggerEvent): Short {
    return when (event) {
        AnnotationTriggerEvent.CURSOR_ENTERS -> 0
        AnnotationTriggerEvent.CURSOR_EXITS -> 1
        AnnotationTriggerEvent.MOUSE_DOWN -> 2
        AnnotationTriggerEvent.MOUSE_UP -> 3
        AnnotationTriggerEvent.RECEIVE_FOCUS -> 4
        AnnotationTriggerEvent.LOOSE_FOCUS -> 5
        AnnotationTriggerEvent.PAGE_OPENED -> 6
        AnnotationTriggerEvent.PAGE_CLOSED -> 7
        AnnotationTriggerEvent.PAGE_VISIBLE -> 8
        AnnotationTriggerEvent.FORM_CHANGED -> 9
        AnnotationTriggerEvent.FIELD_FORMAT -> 10
        AnnotationTriggerEvent.FORM_VALIDATE -> 11
        AnnotationTriggerEvent.FORM_CALCULATE -> 12
        else -> throw IllegalStateException("Unknown trigger event: $event")
    }
}

/**
 * Reads the additional actions stored on annotation properties and returns null when there are
 * none. Entries whose action cannot be converted are skipped, so the result can be empty yet still
 * non-null.
 */
fun readAdditionalActions(properties: AnnotationProperties): AdditionalActions? {
    val nativeElementCount = properties.additionalActionsLength()
    if (nativeElementCount == 0) {
        // No additional actions.
        return null
    }
    val array = AdditionalActions(nativeElementCount)

    for (i in 0 until nativeElementCount) {
        val readEntry = toAdditionalAction(properties.additionalActions(i))
        if (readEntry != null) {
            array.setAction(readEntry.first, readEntry.second)
        }
    }
    return array
}

/**
 * Works like the overload above, but reads from the actions vector of an AnnotationActions table.
 */
fun readAdditionalActions(annotationActions: AnnotationActions): AdditionalActions? {
    val nativeElementCount = annotationActions.actionsLength()
    if (nativeElementCount == 0) {
        // No additional actions.
        return null
    }
    val array = AdditionalActions(nativeElementCount)

    for (i in 0 until nativeElementCount) {
        val readEntry = toAdditionalAction(annotationActions.actions(i))
        if (readEntry != null) {
            array.setAction(readEntry.first, readEntry.second)
        }
    }
    return array
}

/**
 * Unwraps the Action table's union into obj and casts it to T. The caller must pass the table
 * class that matches type(), as each branch in toAction does by type code.
 */
fun <T : Table> com.pspdfkit.internal.fbs.Action.typeSafeAction(obj: T): T {
    return action(obj) as T
}
