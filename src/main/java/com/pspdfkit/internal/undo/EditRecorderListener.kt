/*
 * Buffers edits reported to it during a recording session and forwards them, merged, to the
 * wrapped listener.
 */
package com.pspdfkit.internal.undo

import com.pspdfkit.internal.undo.annotations.OnEditRecordedListener

internal class EditRecorderListener(listener: OnEditRecordedListener) :
    EditRecorder<Edit>(listener), OnEditRecordedListener {
    override fun onEditRecorded(edit: Edit) {
        addEditToCurrentRecordingSession(edit)
    }
}
