package com.pspdfkit.internal.undo;

import androidx.annotation.NonNull;

import java.util.List;
import java.util.Objects;

/**
 * A special {@link Edit} type that keeps a set of edits as a single entity in order to make it work with undo-redo system.
 * Using this {@link Edit} you can make a group of edits 'undo-able' as if it was a single 'undo-redo' operation.
 */
public class CompoundEdit implements Edit {
    @NonNull
    private final List<? extends Edit> edits;

    /**
     * Creates a new compound edit object.
     *
     * @param edits A list of edits that must be undo-redone as a single operation.
     */
    public CompoundEdit(@NonNull List<? extends Edit> edits) {
        // The list is stored as passed, not copied, so later changes to it affect this edit and
        // its equality.
        this.edits = edits;
    }

    @NonNull
    public List<? extends Edit> getEdits() {
        return edits;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CompoundEdit)) {
            return false;
        }
        CompoundEdit that = (CompoundEdit) o;
        // Equal when both hold equal edits in the same order.
        return Objects.equals(edits, that.edits);
    }

    @Override
    public int hashCode() {
        return Objects.hash(edits);
    }
}
