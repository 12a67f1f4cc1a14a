package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.NonNull;

import com.pspdfkit.internal.undo.Edit;

/**
 * Simple interface for listening to annotation edit records.
 */
public interface OnEditRecordedListener {
    /**
     * Called once per recorded edit, with a non-null edit.
     */
    void onEditRecorded(@NonNull Edit undoEdit);
}
