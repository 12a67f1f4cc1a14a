/*
 * Base record for an undoable change to one annotation, identified by its page index and its
 * object number.
 */
package com.pspdfkit.internal.undo.annotations;

import androidx.annotation.IntRange;

import com.pspdfkit.internal.undo.PageEdit;

public abstract class AnnotationEdit extends PageEdit {

    public final int objectNumber;

    protected AnnotationEdit(@IntRange(from = 0) int pageIndex, int objectNumber) {
        super(pageIndex);
        this.objectNumber = objectNumber;
    }
}
