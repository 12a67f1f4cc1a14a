/*
 * Gathers edits made between startRecording and stopRecording and reports them to the listener as
 * a single edit: the lone edit itself, or a CompoundEdit over several. Edits added while not
 * recording are dropped.
 */
package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener

internal open class EditRecorder<T : Edit>(
    private val onEditRecordedListener: OnEditRecordedListener
) {

    private var isRecording = false
    protected var edits: MutableList<T> = mutableListOf()

    /** Add edit to the current recording session if there is one. */
    fun addEditToCurrentRecordingSession(edit: T) {
        if (isRecording) {
            edits.add(edit)
        }
    }

    open fun startRecording() {
        isRecording = true
    }

    open fun stopRecording() {
        isRecording = false

        if (edits.isEmpty()) {
            return
        }

        // The subclass hook runs before the single edit is chosen, so any change it makes to the
        // list shapes what the listener gets.
        processEditsBeforeNotifyingListener()

        val finalEdit = if (edits.size == 1) edits.single() else CompoundEdit(edits)
        onEditRecordedListener.onEditRecorded(finalEdit)
        edits = mutableListOf()
    }

    protected open fun processEditsBeforeNotifyingListener() { }
}
