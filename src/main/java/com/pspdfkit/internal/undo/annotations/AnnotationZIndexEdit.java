/*
 * Records an annotation's move from one z-index to another on its page, holding both positions so
 * the move can be replayed in either direction.
 */
package com.pspdfkit.internal.undo.annotations;

import java.util.Objects;

public final class AnnotationZIndexEdit extends AnnotationEdit {

    final int oldZIndex;
    final int newZIndex;

    public AnnotationZIndexEdit(int pageIndex, int objectNumber, int oldZIndex, int newZIndex) {
        super(pageIndex, objectNumber);

        this.oldZIndex = oldZIndex;
        this.newZIndex = newZIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnnotationZIndexEdit that = (AnnotationZIndexEdit) o;
        return oldZIndex == that.oldZIndex && newZIndex == that.newZIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(oldZIndex, newZIndex);
    }
}
